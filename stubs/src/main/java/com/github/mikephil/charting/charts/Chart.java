// Stand-in for MPAndroidChart 2.x: a chart keeps the data it is given and is a plain view; nothing is drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Keeps the data, axes, legend, marker and selection listener it is given, but never draws or
 * handles touches, so the listener is never called. MPAndroidChart, by contrast, renders the data
 * and reports taps on values.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

	private T mData;
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Legend mLegend = new Legend();
	private MarkerView mMarkerView;
	private OnChartValueSelectedListener mSelectionListener;

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
	}

	public T getData() {
		return mData;
	}

	/** Drops the data. */
	public void clear() {
		mData = null;
	}

	public void notifyDataSetChanged() {
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setMarkerView(MarkerView markerView) {
		mMarkerView = markerView;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mSelectionListener = listener;
	}

	public void setDescription(String description) {
	}

	public void setNoDataTextDescription(String text) {
	}

	public void setDrawBorders(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setScaleYEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}

	public void setVisibleXRangeMaximum(float maxXRange) {
	}

	public void moveViewToX(float xIndex) {
	}
}
