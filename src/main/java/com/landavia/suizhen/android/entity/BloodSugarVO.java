/*
 * Mutable record of one blood sugar reading: its stage, its value, the time as text and whether it
 * is qualified, with a getter and setter for each field.
 */
package com.landavia.suizhen.android.entity;

public class BloodSugarVO {

	private int stage;
	private float value;
	private String currentTime;
	private boolean qualified;
	
	public int getStage() {
		return stage;
	}
	public void setStage(int stage) {
		this.stage = stage;
	}
	public float getValue() {
		return value;
	}
	public void setValue(float value) {
		this.value = value;
	}
	public String getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}
	public boolean isQualified() {
		return qualified;
	}
	public void setQualified(boolean qualified) {
		this.qualified = qualified;
	}
	
}
