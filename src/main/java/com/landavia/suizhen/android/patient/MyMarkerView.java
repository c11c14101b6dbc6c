/*
 * Shows a chart marker above a touched data point, with the point's value to one decimal and a
 * time-stage label taken from the entry's data. The offsets move the marker left by half its width
 * and up by its full height, so it sits centered just above the point.
 */
package com.landavia.suizhen.android.patient;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.landavia.suizhen.android.R;

import java.text.DecimalFormat;

/**
 * 自定义图表内部标签MarkerView类，在数据点上方出现的标签
 * 
 */
public class MyMarkerView extends MarkerView {

    private TextView mContentTv;// 显示数值
    private TextView mTimeStageTv;// 显示时段

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        mContentTv = (TextView) findViewById(R.id.marker_view_tv);
        mTimeStageTv = (TextView) findViewById(R.id.timestage_tv);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // "#0.0" keeps at least one integer digit and rounds to one decimal; for example, 5.26
        // shows "5.3" and 0.44 shows "0.4".
        DecimalFormat mFormat = new DecimalFormat("#0.0");
        mContentTv.setText(mFormat.format(e.getVal()));
        String timeStage = null;
        // The entry's data must be an Integer. Null data fails on unboxing, and any other type
        // fails the cast.
        int stage = (Integer) e.getData();

        switch (stage) {
		case 0:
			timeStage = "空腹";
			break;
		case 1:
			timeStage = "早餐后";
			break;
		case 3:
			timeStage = "午饭后";
			break;
		case 4:
			timeStage = "晚饭前";
			break;
		}

        mTimeStageTv.setText(timeStage);
    }

    @Override
    public int getXOffset(float xpos) {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        return -getHeight();
    }
}
