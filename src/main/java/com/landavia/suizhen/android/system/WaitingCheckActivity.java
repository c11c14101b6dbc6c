/*
 * Shows the screen a doctor sees while credentials are in review, under the shared title bar. Its
 * back button only closes the screen.
 */
package com.landavia.suizhen.android.system;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;

/**
 * 审核中: the doctor's credentials are in review.
 */
public class WaitingCheckActivity extends BaseMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView as Android requires; the title layout itself is set
		// after the content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waitcheck);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		setTitle(R.string.checkinfo);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
