/*
 * Shows one invited patient's photo, name and sex/age, all taken from the launching intent's
 * extras, and lets the doctor accept the invitation. A confirm tap disables the button and starts
 * commitRunnable on a new thread. That runnable hands mCommitHandler to URLServer and sends the
 * token, the doctor's id and the patientId extra. mCommitHandler re-enables the button, toasts the
 * reply's message and, when the reply's code is "0", returns to NewPatientActivity.
 */
package com.landavia.suizhen.android.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.manager.ImageLoaderManager;
import com.landavia.suizhen.android.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者邀请
 * 
 */
public class AcceptNewPatientActivity extends BaseMenuActivity {

	/** 头像 */
	private ImageView imgHeader;
	/** 用户名称 */
	private TextView txtUserName;
	/** 用户性别 */
	private TextView txtUserSex;
	/**
	 * 提交Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler mCommitHandler = new Handler() {
		// Only what == 0 is handled; any other message code is dropped without feedback. Either way
		// the confirm button takes taps again.
		public void handleMessage(Message msg) {
			findViewById(R.id.btnEnter).setEnabled(true);
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		/**
		 * 请求结果
		 * 
		 * @param msg
		 */
		private void execute(Message msg) {
			try {
				// The message is toasted before the code is checked, so it shows on success and on
				// failure alike. A reply with no "message" or "code" key throws JSONException, and
				// then no navigation happens.
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				Toast.makeText(getApplicationContext(),
						msgJson.get("message").toString(), Toast.LENGTH_LONG)
						.show();
				if (msgJson.get("code").toString().equals("0")) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							NewPatientActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP clears this screen off a NewPatientActivity already
					// in the task. In the standard launch mode that activity is then created anew,
					// so its onCreate fetches the invite list again.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 提交线程
	 */
	private Runnable commitRunnable = new Runnable() {
		public void run() {
			URLServer server = new URLServer(mCommitHandler);
			// The extra comes from NewPatientActivity's row click, where patientId is that row's
			// ItemId.
			server.acceptPatient(AppToolKit.token, AppToolKit.doctor.getId(),
					getIntent().getStringExtra("patientId"));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 定制标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_accept);
		// The custom title was requested before setContentView; only after it can the title bar
		// layout be installed, and txtTitle below lives in that layout.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.checkInfo);
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		imgHeader = (ImageView) this.findViewById(R.id.imgMan);
		// NewPatientActivity passes "" when a patient has no headThumb, which lands in the
		// default-icon branch.
		if (!getIntent().getStringExtra("headThumb").isEmpty()) {
			ImageLoader.getInstance().displayImage(
					getIntent().getStringExtra("headThumb"), imgHeader,
					ImageLoaderManager.getInstance().getDefaultOptions());
		} else {
			imgHeader.setBackgroundResource(R.drawable.icon_patient);
		}
		// 用户名称
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		txtUserName.setText(getIntent().getStringExtra("patientName"));
		// 用户性别
		txtUserSex = (TextView) findViewById(R.id.txtUserSex);
		txtUserSex.setText(getIntent().getStringExtra("patientSexAge"));

		Button btnEnter = (Button) findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays off until the reply comes back, so a second tap cannot send
				// the accept again.
				v.setEnabled(false);
				mThread = new Thread(commitRunnable);
				mThread.start();
			}
		});
	}

}
