// Stand-in for MPAndroidChart 2.x: a chart keeps the data it is given and is a plain view; nothing is drawn.
package com.github.mikephil.charting.components;

public abstract class AxisBase {

	public void setTextColor(int color) {
	}

	public void setTextSize(float size) {
	}

	public void setDrawGridLines(boolean enabled) {
	}

	public void setDrawAxisLine(boolean enabled) {
	}

	public void setAxisLineWidth(float width) {
	}
}
