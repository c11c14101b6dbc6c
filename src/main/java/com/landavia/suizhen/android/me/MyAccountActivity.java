/*
 * Account screen that shows the stored mobile number with its middle digits hidden and opens the
 * password change screen. The activity itself is the single click listener for both the password
 * row and the back button.
 */
package com.landavia.suizhen.android.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.utils.CommonUtil;

public class MyAccountActivity extends BaseMenuActivity implements View.OnClickListener {
	/** 手机号码显示 **/
	private TextView id_myself_tv_phone;
	/** 修改密码点击布局 **/
	private RelativeLayout id_myself_rl_modify_password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before super.onCreate and setContentView;
		// setFeatureInt afterwards installs the title bar whose txtTitle is set below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_account);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);

		((TextView) findViewById(R.id.txtTitle)).setText(R.string.account_number);
		/** 手机号码显示 **/
		id_myself_tv_phone = (TextView) findViewById(R.id.id_myself_tv_phone);
		/** 修改密码点击布局 **/
		id_myself_rl_modify_password = (RelativeLayout) findViewById(R.id.id_myself_rl_modify_password);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(this);

		id_myself_rl_modify_password.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		// Re-run on every resume. An 11-character number such as 13812345678 shows as 138****5678;
		// a shorter one throws in substring, and the field keeps its earlier text.
		if (!CommonUtil.isNull(AppToolKit.mobile)) {
			try {
				id_myself_tv_phone.setText(AppToolKit.mobile.substring(0, 3) + "****" + AppToolKit.mobile.substring(7, 11));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.id_myself_rl_modify_password:

				Intent intentPassword = new Intent();
				// Passes modify=password as an extra to MyModifyActivity.
				intentPassword.putExtra("modify", "password");
				intentPassword.setClass(this, MyModifyActivity.class);
				intentPassword.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentPassword);
				break;

			case R.id.backContainer:
				finish();
				break;
			default:
				break;
		}
	}
}
