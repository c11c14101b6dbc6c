// Stand-in for MPAndroidChart 2.x: a chart keeps the data it is given and is a plain view; nothing is drawn.
package com.github.mikephil.charting.components;

public class LimitLine {

	private final float mLimit;
	private final String mLabel;

	public LimitLine(float limit, String label) {
		mLimit = limit;
		mLabel = label;
	}

	public float getLimit() {
		return mLimit;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLineColor(int color) {
	}

	public void setTextColor(int color) {
	}

	public void setTextSize(float size) {
	}
}
