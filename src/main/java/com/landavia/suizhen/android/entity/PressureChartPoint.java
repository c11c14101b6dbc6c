/*
 * One point for a blood pressure chart: an x-axis label plus the systolic and diastolic values as
 * floats, each with a getter and setter.
 */
package com.landavia.suizhen.android.entity;

public class PressureChartPoint {

	//x轴标签
	private String xLabel;
	//收缩压
	private float ySbp;
	//舒张压
	private float yDbp;
	public String getxLabel() {
		return xLabel;
	}
	public void setxLabel(String xLabel) {
		this.xLabel = xLabel;
	}
	public float getySbp() {
		return ySbp;
	}
	public void setySbp(float ySbp) {
		this.ySbp = ySbp;
	}
	public float getyDbp() {
		return yDbp;
	}
	public void setyDbp(float yDbp) {
		this.yDbp = yDbp;
	}	
	
	
}
