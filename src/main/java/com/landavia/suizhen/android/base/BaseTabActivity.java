/*
 * Base for activities with tabs, adding the TabHost and TabWidget fields for subclasses to fill in
 * and a builder for tab labels.
 */
package com.landavia.suizhen.android.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.landavia.suizhen.android.R;

/**
 * 包含TabHost的Activity
 *
 */
public abstract class BaseTabActivity extends BaseMenuActivity
{
	protected TabHost tabHost;
	protected TabWidget tabWidget;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    }
	
	/**
     * 创建Tab标签视图
     */
    protected View createView(int titleID)
    {
    	// The layout is inflated without a parent, and tab_indicator must contain tvTabTitle;
    	// titleID is a string resource id.
    	View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.tab_indicator, null);	
		TextView textView = (TextView) view.findViewById(R.id.tvTabTitle);
		textView.setText(titleID);
    	return view;
	}
}
