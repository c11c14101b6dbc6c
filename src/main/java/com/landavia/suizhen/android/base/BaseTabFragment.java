package com.landavia.suizhen.android.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.landavia.suizhen.android.R;

/**
 * 包含TabHost的Fragment, as BaseTabActivity is for activities.
 */
public abstract class BaseTabFragment extends BaseFragment
{
	protected TabHost tabHost;
	protected TabWidget tabWidget;

	/**
	 * 创建Tab标签视图
	 */
	protected View createView(int titleID)
	{
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator, null);
		TextView textView = (TextView) view.findViewById(R.id.tvTabTitle);
		textView.setText(titleID);
		return view;
	}
}
