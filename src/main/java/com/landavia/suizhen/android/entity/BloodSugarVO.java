package com.landavia.suizhen.android.entity;

public class BloodSugarVO {

	private int stage;
	private float value;
	/**
	 * Kept as a string with no format check here.
	 */
	private String currentTime;
	private boolean qualified;
	
	public int getStage() {
		return stage;
	}
	/**
	 * The setter parameter names differ from the fields. type sets stage and date sets
	 * currentTime.
	 */
	public void setStage(int type) {
		this.stage = type;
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
	public void setCurrentTime(String date) {
		this.currentTime = date;
	}
	public boolean isQualified() {
		return qualified;
	}
	public void setQualified(boolean qualified) {
		this.qualified = qualified;
	}
	
}
