// Stand-in for MPAndroidChart 2.x: a chart keeps the data it is given and is a plain view; nothing is drawn.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

	private final List<String> mXVals;
	private final List<T> mDataSets;

	public ChartData(List<String> xVals, List<T> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	/** The x labels, as given. */
	public List<String> getXVals() {
		return mXVals;
	}

	/** The data sets, as given. */
	public List<T> getDataSets() {
		return mDataSets;
	}

	public void setValueTextColor(int color) {
	}

	public void setValueTextSize(float size) {
	}
}
