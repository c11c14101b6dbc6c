package com.landavia.suizhen.android.patient;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.landavia.suizhen.android.R;

import java.text.DecimalFormat;
import java.text.ParsePosition;

/**
 * Chart marker that also colours the value red-flagged when it lies outside the range given at
 * construction.
 */
public class MyMarkerView2 extends MarkerView{
	
	private TextView mContentTv ;
	private TextView mTimeStageTv ;
	private RelativeLayout mRl;
	
	private float mMax;
	private float mMin;
	
	public MyMarkerView2(Context context, int layoutResource,float max, float min) {
		super(context, layoutResource);
		mContentTv  = (TextView)findViewById(R.id.marker_view_tv);
        mTimeStageTv = (TextView)findViewById(R.id.timestage_tv);
        mMax = max;
        mMin = min;
        mRl = (RelativeLayout)findViewById(R.id.rl);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		DecimalFormat mFormat = new DecimalFormat("#0.0");
		
		float value = e.getVal();
		String mValue = mFormat.format(value);
		// The value is rounded to one decimal before the range check, so the check matches the
		// shown text. With max 7.0, 7.04 shows "7.0" and counts as in range, while 7.08 shows
		// "7.1" and is flagged. The text is read back with the same format, so a locale that writes
		// "7,1" reads it too.
		value = mFormat.parse(mValue, new ParsePosition(0)).floatValue();
		
		/** 当前值 小于最小值 或者 大于最大值 将改变背景颜色*/
		if(value < mMin || value >mMax) {
			mRl.setBackground(getResources().getDrawable(R.drawable.markview_bg_bad));
			mRl.postInvalidate();
		} else {
			mRl.setBackground(getResources().getDrawable(R.drawable.markview_bg));
			mRl.postInvalidate();
		}
		
        mContentTv.setText(mFormat.format(e.getVal()));
        String timeStage = null;
        // Entry data must be an Integer stage code, or the cast or unboxing throws.
        int stage = (Integer) e.getData();

        switch (stage) {
		case 0:
			timeStage = "空腹";
			break;
		case 1:
			timeStage = "早餐后";
			break;
		// Stages outside 0 to 7 leave the label empty.
		case 2:
			timeStage = "午餐前";
			break;
		case 3:
			timeStage = "午餐后";
			break;
		case 4:
			timeStage = "晚餐前";
			break;
		case 5:
			timeStage = "晚餐后";
			break;
		case 6:
			timeStage = "睡前";
			break;
		case 7:
			timeStage = "随机";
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
