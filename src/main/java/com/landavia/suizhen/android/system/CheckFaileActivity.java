package com.landavia.suizhen.android.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;

/**
 * 审核未通过: the review failed; tv_check_change opens InfoCheckActivity to send the credentials
 * again.
 */
public class CheckFaileActivity extends BaseMenuActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_failed);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		setTitle(R.string.checkinfo);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(this);
		findViewById(R.id.tv_check_change).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_check_change:
			startActivity(new Intent(this, InfoCheckActivity.class));
			finish();
			break;
		case R.id.backContainer:
			finish();
			break;
		}
	}
}
