// Stand-in for MPAndroidChart 2.x: a chart keeps the data it is given and is a plain view; nothing is drawn.
package com.github.mikephil.charting.data;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

	private final List<T> mEntries;
	private final String mLabel;

	public DataSet(List<T> entries, String label) {
		mEntries = entries;
		mLabel = label;
	}

	@Override
	public String getLabel() {
		return mLabel;
	}

	@Override
	public int getEntryCount() {
		return mEntries.size();
	}

	@Override
	public T getEntryForIndex(int index) {
		return mEntries.get(index);
	}

	public void setColor(int color) {
	}
}
