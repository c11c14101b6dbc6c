/*
 * Serializable record pairing a time string with lists of Insulin and Antidiabetic entries; each
 * setter stores the given list reference directly.
 */
package com.landavia.suizhen.android.entity;

import java.io.Serializable;
import java.util.List;

public class MedRecord implements Serializable{
    /**
     * A fixed serialVersionUID keeps stored forms readable by later builds as long as the class
     * stays compatible.
     */
    private static final long serialVersionUID = -866409238280378041L;
	private String currentTime;
    private List<Insulin> insulins;
    private List<Antidiabetic> antidiabetics;
	public String getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}
	public List<Insulin> getInsulins() {
		return insulins;
	}
	public void setInsulins(List<Insulin> insulins) {
		this.insulins = insulins;
	}
	public List<Antidiabetic> getAntidiabetics() {
		return antidiabetics;
	}
	public void setAntidiabetics(List<Antidiabetic> antidiabetics) {
		this.antidiabetics = antidiabetics;
	}
  
	
}
