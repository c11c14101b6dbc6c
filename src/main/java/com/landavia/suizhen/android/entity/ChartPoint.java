package com.landavia.suizhen.android.entity;

/**
 * One chart point: an x-axis label and the value plotted at it.
 */
public class ChartPoint {

	//x轴标签
	private String xLabel;
	//y值
	private float yLabel;
	public String getxLabel() {
		return xLabel;
	}
	public void setxLabel(String xLabel) {
		this.xLabel = xLabel;
	}
	public float getyLabel() {
		return yLabel;
	}
	public void setyLabel(float yLabel) {
		this.yLabel = yLabel;
	}
}
