/*
 * Lets the user change either their phone number or their password on one screen; the "modify"
 * intent extra picks the mode. onCreate relabels the three fields and sets their input types.
 * onClick checks the form and then starts a worker thread running one of three Runnables, each
 * calling URLServer with a matching Handler. Each Handler reads a JSON reply whose "code" of "0"
 * means success. In phone mode, a verification-code request also starts a countdown on the code
 * label. A java.util.Timer drives the countdown and hands each tick to the UI thread, and
 * reSetTimeTask ends it, including from onDestroy.
 */
package com.landavia.suizhen.android.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.service.URLServer;
import com.landavia.suizhen.android.utils.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MyModifyActivity extends BaseMenuActivity implements View.OnClickListener {
	/**
	 * Start value of the countdown. Each tick shows the current value and then decrements it, so
	 * the label counts 60 down to 1, and the next tick restores the send text, about 61 seconds in
	 * all.
	 */
	private static final int INPUT_CODE_TIME_SET = 60; // 定义验证码输入的时间

	private EditText id_et_old, id_et_new, id_et_re_new, id_et_code;
	private TextView id_tv_old, id_tv_new, id_tv_re_new, id_tv_submit,id_tv_fm_register_tel;
	private RelativeLayout id_rl_code;
	// 定义修改标识
	private String modify;
	/**
	 * Created and discarded as a pair with sendTimerTask; both are null whenever no countdown is
	 * running.
	 */
	private Timer mSendTimer;
	private SendTimerTask sendTimerTask;
	/**
	 * Only read or changed on the UI thread, either in the runOnUiThread block of SendTimerTask or
	 * in reSetTimeTask and refreshTime, so it needs no locking.
	 */
	private int input_code_time = INPUT_CODE_TIME_SET; // 当前输入的时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this call
		// has to come before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_modify);
		// The custom title layout is installed after the content view, and txtTitle is looked up
		// after it because that view comes from this title layout.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		TextView title = (TextView) findViewById(R.id.txtTitle);

		id_tv_old = (TextView) findViewById(R.id.id_tv_old);
		id_tv_fm_register_tel = (TextView) findViewById(R.id.id_tv_fm_register_tel);
		id_et_old = (EditText) findViewById(R.id.id_et_old);
		id_tv_new = (TextView) findViewById(R.id.id_tv_new);
		id_et_new = (EditText) findViewById(R.id.id_et_new);
		id_tv_re_new = (TextView) findViewById(R.id.id_tv_re_new);
		id_et_re_new = (EditText) findViewById(R.id.id_et_re_new);
		id_tv_submit = (TextView) findViewById(R.id.id_tv_submit);
		id_rl_code=(RelativeLayout) findViewById(R.id.id_rl_code);
		id_et_code=(EditText)findViewById(R.id.id_et_code);
		// Only the exact string "phone" selects phone mode; a missing extra (null) or any other
		// value falls through to password mode.
		modify = getIntent().getStringExtra("modify");
		if ("phone".equals(modify)) {
			title.setText(R.string.myself_modify_phone);

			id_tv_old.setText("原手机号:");
			id_tv_new.setText("新手机号:");
			id_tv_re_new.setText("确认手机号:");
			id_rl_code.setVisibility(View.VISIBLE);
			id_et_code.setText("");
			// onClick compares the label against this same string to decide whether a tap should
			// request a code, so setting it here arms the first request.
			id_tv_fm_register_tel.setText(R.string.s_tv_fm_register_tel);
			id_et_old.setInputType(InputType.TYPE_CLASS_PHONE);
			id_et_new.setInputType(InputType.TYPE_CLASS_PHONE);
			id_et_re_new.setInputType(InputType.TYPE_CLASS_PHONE);
		} else {
			title.setText(R.string.myself_modify_password);

			id_tv_old.setText("旧密码:");
			id_tv_new.setText("新密码:");
			id_tv_re_new.setText("确认新密码:");
			id_rl_code.setVisibility(View.GONE);
			// The password variation masks the typed characters in all three fields.
			id_et_old.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			id_et_new.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			id_et_re_new.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(this);
		id_tv_submit.setOnClickListener(this);
		id_tv_fm_register_tel.setOnClickListener(this);
	}

	/**
	 * Runs on the worker thread started by onClick and reads the trimmed field texts there; the
	 * result reaches passwordHandler.
	 */
	private Runnable passwordRunnable = new Runnable() {
		public void run() {
			URLServer service = new URLServer(passwordHandler);
			service.modifyPassword(AppToolKit.userID, AppToolKit.token,
					id_et_old.getText().toString().trim(),
					id_et_new.getText().toString().trim());
		}
	};
	/**
	 * Sends the old number, the new number and the entered verification code; the result reaches
	 * phoneHandler.
	 */
	private Runnable phoneRunnable = new Runnable() {
		public void run() {
			URLServer service = new URLServer(phoneHandler);
			service.modifyMobile(AppToolKit.userID, AppToolKit.token,
					id_et_old.getText().toString().trim(),
					id_et_new.getText().toString().trim(),
					id_et_code.getText().toString().trim());
		}
	};
	/**
	 * Requests a verification code for the number in the new-number field, not the old one.
	 */
	private Runnable getValidateRunnable=new Runnable() {
		public void run() {
			URLServer service = new URLServer(getValidateCodeHandler);
			service.getValidateCode(id_et_new.getText().toString().trim(), AppToolKit.APP_TYPE);
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and show toasts. Only messages with what == 0 are processed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getValidateCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// The code is compared as text, so a numeric 0 and the string "0" both count as
				// success.
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(),
							R.string.vcode_success, Toast.LENGTH_LONG).show();
				} else {
					// A failed request stops the countdown and re-enables the label, so the user
					// can ask again at once.
					reSetTimeTask();
					Toast.makeText(getApplicationContext(),
							resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Any exception lands here, such as a null msg.obj, text that is not JSON or a
				// missing "code" or "message" key.
				Toast.makeText(getApplicationContext(), "获取验证码失败",
						Toast.LENGTH_LONG).show();
			}

		}
	};
	@SuppressLint("HandlerLeak")
	private Handler phoneHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), "手机号码修改成功",
							Toast.LENGTH_LONG).show();
					// Stores the confirmation field, which validation has already made equal to
					// the new number after trimming.
					AppToolKit.mobile = id_et_re_new.getText().toString()
							.trim();
					MyModifyActivity.this.finish();
				} else {
					// Stops any countdown so a fresh code can be requested after a rejected
					// change.
					reSetTimeTask();
					Toast.makeText(getApplicationContext(),
							resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "手机号码修改失败",
						Toast.LENGTH_LONG).show();
			}

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler passwordHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), "密码修改成功",
							Toast.LENGTH_LONG).show();
					MyModifyActivity.this.finish();
				} else {
					reSetTimeTask();
					Toast.makeText(getApplicationContext(),
							resultJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "密码修改失败",
						Toast.LENGTH_LONG).show();
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tv_submit:
			// The checks run in order, and the first failure shows a toast and stops. A worker
			// thread starts only when every check passes.
			if ("phone".equals(modify)) {
				if (CommonUtil.isNull(id_et_old.getText().toString())) {
					Toast.makeText(MyModifyActivity.this, "请输入原手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (CommonUtil.isNull(id_et_new.getText().toString())) {
					Toast.makeText(MyModifyActivity.this, "请输入新手机号码",
							Toast.LENGTH_SHORT).show();

				} else if (id_et_old
						.getText()
						.toString()
						.trim()
						.equals(id_et_new.getText().toString().trim())) {
					Toast.makeText(MyModifyActivity.this, "原手机号码和新号码不能一样",
							Toast.LENGTH_SHORT).show();
				} else if (CommonUtil.isNull(id_et_re_new.getText().toString())) {
					Toast.makeText(MyModifyActivity.this, "请输入确认手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (!id_et_new
						.getText()
						.toString()
						.trim()
						.equals(id_et_re_new.getText().toString().trim())) {
					Toast.makeText(MyModifyActivity.this, "新手机号码和确认号码不一致",
							Toast.LENGTH_SHORT).show();
				}else if(CommonUtil.isNull(id_et_code.getText().toString())){
					Toast.makeText(MyModifyActivity.this, "请输入验证码",
							Toast.LENGTH_SHORT).show();
				} else {
					// Each valid submit starts a new thread, so repeated taps can send repeated
					// requests.
					mThread = new Thread(phoneRunnable);
					mThread.start();
				}
			} else {

				if (CommonUtil.isNull(id_et_old.getText().toString())) {
					Toast.makeText(MyModifyActivity.this, "请输入旧密码",
							Toast.LENGTH_SHORT).show();
				} else if (CommonUtil.isNull(id_et_new.getText().toString())) {
					Toast.makeText(MyModifyActivity.this, "请输入新密码",
							Toast.LENGTH_SHORT).show();

				} else if (id_et_old
						.getText()
						.toString()
						.trim()
						.equals(id_et_new.getText().toString().trim())) {
					Toast.makeText(MyModifyActivity.this, "旧密码与新密码不能一样",
							Toast.LENGTH_SHORT).show();
				} else if (CommonUtil.isNull(id_et_re_new.getText().toString())) {
					Toast.makeText(MyModifyActivity.this, "请输入确认密码",
							Toast.LENGTH_SHORT).show();
				} else if (!id_et_new
						.getText()
						.toString()
						.trim()
						.equals(id_et_re_new.getText().toString().trim())) {
					Toast.makeText(MyModifyActivity.this, "新密码和确认密码不一致",
							Toast.LENGTH_SHORT).show();
				} else if (id_et_new.getText().toString().trim().length() < 6
						|| id_et_new.getText().toString().trim().length() > 18) {
					Toast.makeText(getApplicationContext(),
							R.string.hint_comfirm_password_check,
							Toast.LENGTH_LONG).show();
				} else {
					mThread = new Thread(passwordRunnable);
					mThread.start();
				}
			}
			break;
		case R.id.id_tv_fm_register_tel:
			// While the countdown runs, the label shows the resend text, so this comparison fails
			// and the tap is ignored even if it gets through.
			if(id_tv_fm_register_tel.getText().equals(getString(R.string.s_tv_fm_register_tel))){
				if(CommonUtil.isNull(id_et_old.getText().toString())){
					Toast.makeText(MyModifyActivity.this, "请输入原手机号码",
							Toast.LENGTH_SHORT).show();
				}else if(CommonUtil.isNull(id_et_new.getText().toString())){
					Toast.makeText(MyModifyActivity.this, "请输入新手机号码",
							Toast.LENGTH_SHORT).show();
				}else if(CommonUtil.isNull(id_et_re_new.getText().toString())){
					Toast.makeText(MyModifyActivity.this, "请输入确认手机号码",
							Toast.LENGTH_SHORT).show();
				}else if(!id_et_new.getText().toString().trim().equals(id_et_re_new.getText().toString().trim())){
					Toast.makeText(MyModifyActivity.this, "新手机号码和确认号码不一致",
							Toast.LENGTH_SHORT).show();
				}else{
					// The countdown starts right away, before any reply. getValidateCodeHandler
					// stops it again if the server reports a failure.
					mThread = new Thread(getValidateRunnable);
					mThread.start();
					refreshTime();
				}
			}
			break;
		case R.id.backContainer:
			this.finish();
			break;
		}
	}
	/**
	 * This can be called whether or not a countdown is running. The fields are nulled because a
	 * cancelled java.util.Timer or TimerTask cannot be scheduled again, so refreshTime must build
	 * fresh ones.
	 */
	private void reSetTimeTask() {
		if(mSendTimer != null){
			mSendTimer.cancel();
			mSendTimer.purge();
			mSendTimer = null;
		}
		if(sendTimerTask != null){
			sendTimerTask.cancel();
			sendTimerTask = null;
		}
		// Restores the label after reSetTimeTask ends a countdown early or at zero.
		id_tv_fm_register_tel.setEnabled(true);
		id_tv_fm_register_tel.setText(R.string.s_tv_fm_register_tel);
		input_code_time = INPUT_CODE_TIME_SET;
	}
	private void refreshTime(){
		// Clears any running countdown first, because a cancelled Timer or TimerTask cannot be
		// scheduled again.
		reSetTimeTask();
		mSendTimer = new Timer();
		sendTimerTask = new SendTimerTask();
		input_code_time = INPUT_CODE_TIME_SET;
		// The first tick comes after 10 ms, so "60" shows almost at once, and then one tick
		// follows per second.
		mSendTimer.schedule(sendTimerTask, 10, 1000);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no more ticks are posted to a destroyed activity.
		reSetTimeTask();
	}
	/**
	 * run() executes on the Timer's own background thread, so every view change is handed to the
	 * UI thread through runOnUiThread.
	 */
	private class SendTimerTask extends TimerTask {
		@Override
		public void run() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Trace: at 1 the label shows 1 and the counter drops to 0; on the next tick
					// the else branch cancels the timer and restores the label.
					if(input_code_time > 0){
						id_tv_fm_register_tel.setEnabled(false);
						id_tv_fm_register_tel.setText(String.format(getString(R.string.s_tv_fm_register_resend), input_code_time));
						input_code_time--;
					}else{
						reSetTimeTask();
						id_tv_fm_register_tel.setEnabled(true);
						id_tv_fm_register_tel.setText(R.string.s_tv_fm_register_tel);
					}
				}
			});
		}
	}

}
