/*
 * Hosts two tabs, in-progress and finished follow-ups, under the follow-up menu title, and opens
 * on the in-progress tab.
 */
package com.landavia.suizhen.android.flup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseTabFragment;

/**
 * 随访任务列表页
 */
public class FlupFragment extends BaseTabFragment {
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_flup, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTitleView.setText(R.string.menuFlup);

		tabHost = (TabHost)getView().findViewById(android.R.id.tabhost);
		// setup() must run before addTab, because this TabHost is found by id rather than supplied
		// by a TabActivity.
		tabHost.setup();

		tabWidget = tabHost.getTabWidget();

		// Each tab's content is a view id in fragment_flup: tab1 shows executingFragment and tab2
		// shows finishedFragment.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(createView(R.string.executing)).setContent(R.id.executingFragment));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(createView(R.string.finished)).setContent(R.id.finishedFragment));

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
			}
		});

		// Index 0 is tab1, the in-progress list.
		tabHost.setCurrentTab(0);

	}
}
