/*
 * Collects a doctor's credentials, checks them on the UI thread, and sends them from a worker
 * thread. The hospital, department and title ids are filled only by onActivityResult when a
 * selector returns. Submission is refused while the name, the sex or any of those ids is still
 * missing. The server's reply comes back to mHandler as message 0. Its JSON then decides between
 * toasting the server's message and replacing this screen with WaitingCheckActivity.
 */
package com.landavia.suizhen.android.system;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.common.DepartmentSelectorActivity;
import com.landavia.suizhen.android.common.HospitalSelectorActivity;
import com.landavia.suizhen.android.common.PositionSelectorActivity;
import com.landavia.suizhen.android.service.URLServer;
import com.landavia.suizhen.android.utils.CommonUtil;
import com.landavia.suizhen.android.utils.PersonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资质认证: the doctor's real name, sex, hospital, department, title and summary, sent for review.
 * The hospital, department and title come back from the three selectors with result codes 1, 2
 * and 3.
 */
public class InfoCheckActivity extends BaseMenuActivity implements View.OnClickListener {
	private EditText txtRealName;
	private TextView txtSex;
	private TextView txtHospital;
	private TextView txtDepartment;
	private TextView txtPost;
	private EditText txtSummary;
	// "1" man, "0" woman, "" not chosen yet
	private String sex = "";
	/**
	 * Starts as "" and stays so until the hospital selector returns. The commit check reads "" as
	 * not chosen, and the value is sent unchanged.
	 */
	private String hospitalId = "";
	private String departmentId = "";
	private String postId = "";

	/**
	 * The handler is created with this activity on the UI thread, so its replies are handled there
	 * and may touch views and start activities.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 0 is acted on; any other message is ignored.
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			try {
				// A reply that isn't JSON, or lacks "code", ends in the catch below with no toast
				// and no navigation. The same happens when "message" is missing on a failure.
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// The code is compared as text, so {"code":0} and {"code":"0"} both give "0" and
				// both count as success.
				if (!resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				} else {
					// The doctor is now in review.
					Intent intent = new Intent(getApplicationContext(), WaitingCheckActivity.class);
					// If a WaitingCheckActivity is already in the task, the activities above it
					// are cleared. finish() then drops this form, so Back cannot return to it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable commitRunnable = new Runnable() {
		@Override
		public void run() {
			// This runs on the worker thread started by the commit button. The fields are read
			// here, after they were checked on the UI thread.
			URLServer server = new URLServer(mHandler);
			// The name and summary are trimmed before sending. The summary may be empty, since it
			// is never checked.
			server.commitCheckInfo(AppToolKit.token, AppToolKit.userID, txtRealName.getText().toString().trim(), sex,
					hospitalId, departmentId, postId, txtSummary.getText().toString().trim());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkinfo);
		// The custom title layout is applied only once the content exists, and every findViewById
		// below runs after both are in place.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.infocheck_title);
		setTitle(R.string.checkinfo);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(this);
		findViewById(R.id.tv_commit).setOnClickListener(this);

		txtRealName = (EditText) findViewById(R.id.txtRealName);
		txtSex = (TextView) findViewById(R.id.txtSex);
		txtHospital = (TextView) findViewById(R.id.txtHospital);
		txtDepartment = (TextView) findViewById(R.id.txtDepartment);
		txtPost = (TextView) findViewById(R.id.txtPost);
		txtSummary = (EditText) findViewById(R.id.txtSummary);
		txtSex.setOnClickListener(this);
		findViewById(R.id.ll_infocheck_hospital).setOnClickListener(this);
		findViewById(R.id.ll_infocheck_deparment).setOnClickListener(this);
		findViewById(R.id.ll_infocheck_post).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backContainer:
			finish();
			break;
		case R.id.txtSex:
			// Each tap switches between man and woman.
			sex = "1".equals(sex) ? "0" : "1";
			txtSex.setText(PersonUtil.getSex(sex));
			break;
		case R.id.ll_infocheck_hospital:
			// Request codes 1 to 3 are passed here, but onActivityResult branches on the result
			// code that each selector sets.
			startActivityForResult(new Intent(this, HospitalSelectorActivity.class), 1);
			break;
		case R.id.ll_infocheck_deparment:
			startActivityForResult(new Intent(this, DepartmentSelectorActivity.class), 2);
			break;
		case R.id.ll_infocheck_post:
			startActivityForResult(new Intent(this, PositionSelectorActivity.class), 3);
			break;
		case R.id.tv_commit:
			// Checks run in order and only the first failure is shown, as on the register screen.
			if (CommonUtil.isNull(txtRealName.getText().toString())) {
				Toast.makeText(getApplicationContext(), R.string.hint_realname, Toast.LENGTH_LONG).show();
			} else if (sex.equals("")) {
				Toast.makeText(getApplicationContext(), "请选择性别", Toast.LENGTH_LONG).show();
			} else if (hospitalId.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.hint_selector_hospital, Toast.LENGTH_LONG).show();
			} else if (departmentId.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.hint_selector_department, Toast.LENGTH_LONG).show();
			} else if (postId.equals("")) {
				Toast.makeText(getApplicationContext(), R.string.hint_selector_work, Toast.LENGTH_LONG).show();
			} else {
				// Each valid tap starts a new thread, which keeps the network call off the UI
				// thread.
				mThread = new Thread(commitRunnable);
				mThread.start();
			}
			break;
		}
	}

	/**
	 * The selectors answer with their own result codes; a cancelled selector (code 0) changes
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For example, the position selector finishing with 3 fills postId and the Post text,
		// whatever request code it was started with.
		switch (resultCode) {
		case 1:
			// The id and the display name arrive as separate extras: the id is what gets sent, and
			// the name is only shown.
			hospitalId = data.getStringExtra("HospitalId");
			txtHospital.setText(data.getStringExtra("Hospital"));
			break;
		case 2:
			departmentId = data.getStringExtra("DepartmentId");
			txtDepartment.setText(data.getStringExtra("Department"));
			break;
		case 3:
			postId = data.getStringExtra("PostId");
			txtPost.setText(data.getStringExtra("Post"));
			break;
		}
	}
}
