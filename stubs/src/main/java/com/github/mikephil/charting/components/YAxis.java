// Stand-in for MPAndroidChart 2.x: a chart keeps the data it is given and is a plain view; nothing is drawn.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {

	private final List<LimitLine> mLimitLines = new ArrayList<LimitLine>();

	/** Keeps the line; see getLimitLines(). */
	public void addLimitLine(LimitLine line) {
		mLimitLines.add(line);
	}

	/** The limit lines added so far, in order. */
	public List<LimitLine> getLimitLines() {
		return mLimitLines;
	}

	public void setEnabled(boolean enabled) {
	}

	public void setDrawLabels(boolean enabled) {
	}

	public void setXOffset(float offset) {
	}

	public void setStartAtZero(boolean startAtZero) {
	}

	public void setDrawZeroLine(boolean enabled) {
	}

	public void setAxisMaxValue(float max) {
	}

	public void setAxisMinValue(float min) {
	}

	public void setLabelCount(int count, boolean force) {
	}

	public void setSpaceBottom(float percent) {
	}
}
