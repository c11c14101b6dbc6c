// Stand-in for MPAndroidChart 2.x: a chart keeps the data it is given and is a plain view; nothing is drawn.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

	public LineDataSet(List<Entry> entries, String label) {
		super(entries, label);
	}

	public void setDrawValues(boolean enabled) {
	}

	public void setCircleColor(int color) {
	}

	public void setCircleSize(float size) {
	}

	public void setCircleRadius(float radius) {
	}

	public void setDrawCircleHole(boolean enabled) {
	}

	public void setLineWidth(float width) {
	}

	public void setDrawHighlightIndicators(boolean enabled) {
	}
}
