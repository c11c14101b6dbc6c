/*
 * Runs the login screen: the login button checks that both fields are non-empty, then runs
 * URLServer.login on a new thread with mHandler, which parses the JSON reply. A non-zero "code"
 * only shows the server's message. Otherwise the token, userId, status and any doctor details go
 * into static AppToolKit fields, and the reply's status picks one of four next screens. The other
 * buttons open the forgot-password, fast-login and register screens, and the back key asks before
 * exiting.
 */
package com.landavia.suizhen.android.system;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.entity.LoginInfo;
import com.landavia.suizhen.android.info.InformationActivity;
import com.landavia.suizhen.android.service.URLServer;
import com.landavia.suizhen.android.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseMenuActivity {
	/**
	 * Gson copy of the last successful reply; the status field and, in the final branch,
	 * result.doctorId are read from it.
	 */
	private LoginInfo loginInfo;
	//result->status 用于判定登录跳转
	private int status;
	private EditText txtName;
	private EditText txtPassword;
	// FastLoginActivity sends its sign-in replies here too.
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled; any other message is ignored.
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			//1、主要对返回结果的reslut->status进行判定 2、根据status状态的不同,做相关的跳转页面
			try {
                //转化成json对象
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// Comparing as strings lets both a numeric 0 and the text "0" count as success.
				if(!resultJson.get("code").toString().equals("0")){
                	Toast.makeText(getApplicationContext(),
                			resultJson.get("message").toString(), Toast.LENGTH_LONG)
					.show();
                }
				else{
				Gson gson = new Gson();
				loginInfo = gson.fromJson(msg.obj.toString(), LoginInfo.class);
				status = loginInfo.result.status;
				if (status == AppToolKit.STATUS_PASS) {
					//先分为0,2,3,其它四种状态
					Toast.makeText(getApplicationContext(),
							R.string.login_success, Toast.LENGTH_LONG)
							.show();
					//获取内部的值
					JSONObject detailJson = new JSONObject(resultJson.get("result").toString());
					// These static fields are shared with the rest of the app; status is stored as
					// text even though the branch was chosen from the int parsed by Gson.
					AppToolKit.token = detailJson.get("token").toString();		
					AppToolKit.userID= detailJson.get("userId").toString();
					AppToolKit.status=detailJson.get("status").toString();
					// isNull is true both for an absent key and for JSON null, so doctorInfo is
					// optional; inside it id, name, sex and qrCode are required, while headThumb
					// is optional only in this branch.
					if(!detailJson.isNull("doctorInfo")){
						JSONObject doctor = new JSONObject(detailJson.get("doctorInfo").toString());
						AppToolKit.doctor.setId(doctor.get("id").toString());
						AppToolKit.doctor.setName(doctor.get("name")
								.toString());
						AppToolKit.doctor.setSex(doctor.get("sex")
								.toString());
						AppToolKit.doctor.setBarCode(doctor.get("qrCode")
								.toString());
						if(!doctor.isNull("headThumb")){
							AppToolKit.doctor.setHeadThumb(doctor.get("headThumb")
								.toString());
						}
					}						
					
				    // 判断已经登录 登录
					SharedPreferences.Editor editor = AppToolKit.sharedPrefer.edit();
					// Saves the token with AppToolKit.mobile, which the login button sets to the
					// trimmed username before the request thread starts.
					editor.putString(AppToolKit.KEY_TOKEN, AppToolKit.token);
					editor.putString(AppToolKit.KEY_MOBILE, AppToolKit.mobile);
					// commit writes synchronously; its boolean result is not checked.
					editor.commit();// 提交数据
					// 「推送」绑定alias
					PushManager.getInstance().bindAlias(LoginActivity.this,
						 AppToolKit.mobile);
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							InformationActivity.class);
					// 插入标志位效果跟在manifest.xml中加入一样 不同的是！！！这里只对当前Activity起作用
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else if(status == AppToolKit.STATUS_CHECKING){
					//准备挂号成功
					JSONObject detailJson = new JSONObject(resultJson.get("result").toString());
					AppToolKit.token = detailJson.get("token").toString();		
					AppToolKit.userID = detailJson.get("userId").toString();
					AppToolKit.status = detailJson.get("status").toString();
					if(!detailJson.isNull("doctorInfo")){
						JSONObject doctor = new JSONObject(detailJson.get("doctorInfo").toString());
						AppToolKit.doctor.setId(doctor.get("id").toString());
						AppToolKit.doctor.setName(doctor.get("name").toString());
						// Unlike the pass branch, headThumb and birthday are required here; either
						// one missing throws and stops before WaitingCheckActivity opens.
						AppToolKit.doctor.setHeadThumb(doctor.get("headThumb").toString());
						AppToolKit.doctor.setBirthday(doctor.get("birthday").toString());						
					}
						
					Intent intent = new Intent(getApplication(),
							WaitingCheckActivity.class);
					startActivity(intent);
				}
				else if(status==AppToolKit.STATUS_NO_CHECK)
				{
					JSONObject detailJson = new JSONObject(resultJson.get("result").toString());
					AppToolKit.token = detailJson.get("token").toString();		
					AppToolKit.userID = detailJson.get("userId").toString();
					AppToolKit.status = detailJson.get("status").toString();
					if(!detailJson.isNull("doctorInfo")){
						JSONObject doctor = new JSONObject(detailJson.get("doctorInfo").toString());
						AppToolKit.doctor.setId(doctor.get("id").toString());
						// Only id and birthday are taken from doctorInfo in this state.
						AppToolKit.doctor.setBirthday(doctor.get("birthday").toString());
						
					}
						
					Intent intent = new Intent(getApplication(),
							InfoCheckActivity.class);
					startActivity(intent);
				}
				else {
					//审核未过（信息失败，挂号失败，审核失败）
					JSONObject detailJson = new JSONObject(resultJson.get("result").toString());
					AppToolKit.token = detailJson.get("token").toString();		
					AppToolKit.userID = detailJson.get("userId").toString();
					AppToolKit.status = detailJson.get("status").toString();
					if(!detailJson.isNull("doctorInfo")){
						JSONObject doctor = new JSONObject(detailJson.get("doctorInfo").toString());
						AppToolKit.doctor.setName(doctor.get("name").toString());
						AppToolKit.doctor.setHeadThumb(doctor.get("headThumb").toString());
						AppToolKit.doctor.setBirthday(doctor.get("birthday").toString());						
					}
					// Any status other than the three above ends here, and the doctor id comes
					// from the Gson result rather than doctorInfo, set after that block; for
					// example, a doctorId of 15 becomes "15".
					AppToolKit.doctor.setId(loginInfo.result.doctorId + "");
					Intent intent = new Intent(getApplication(),
							CheckFaileActivity.class);
					startActivity(intent);					
				}

			}
			} catch (JSONException e) {			
				e.printStackTrace();
			}
		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Passing mHandler lets URLServer post its reply back; the Handler was created in a
			// field initializer on the main thread, so handleMessage runs there and may touch
			// views.
			URLServer server = new URLServer(mHandler);
			// The fields are read again on this worker thread, after the click handler has already
			// validated them.
			server.login(txtName.getText().toString().trim(), txtPassword.getText().toString().trim());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 这个必须在setContentView（）之前，否则无效
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The custom title feature is requested before super.onCreate and setContentView, as the
		// existing note requires.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The custom title layout can only be installed after setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		setProgressBarVisibility(true);
		// 设置自定title布局
		TextView lblTitle = (TextView) findViewById(R.id.txtTitle);
		lblTitle.setText(R.string.login);
		txtName = (EditText) findViewById(R.id.txtUserName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		Button btnForgetPwd = (Button) findViewById(R.id.btnForgetPwd);
		Button btnFastLoin = (Button) findViewById(R.id.btnFastLoin);
		Button btnRegister = (Button) findViewById(R.id.btnRegister);
		Button btnLogin = (Button) findViewById(R.id.btnEnter);
		// 忘记密码点击
		btnForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
		// 快速登录点击
		btnFastLoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// 设置跳转类
				intent.setClass(getApplicationContext(),
						FastLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// 注册点击
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 设置跳转类
				intent.setClass(getApplicationContext(), RegisterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// 登录按钮
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is trimmed first, so a field holding only spaces counts as empty; the
				// username is checked before the password.
				if (txtName.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.hint_username, Toast.LENGTH_LONG).show();
				} else if (txtPassword.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(),
							R.string.hint_password, Toast.LENGTH_LONG).show();
				} else {
					AppToolKit.mobile = txtName.getText().toString().trim();
					// Each valid tap starts a new thread, so tapping again before a reply arrives
					// sends another request.
					mThread = new Thread(runnable);
					mThread.start();
				}
			}
		});
		// The network check only warns; the buttons stay active.
		if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.chkNetworkConn,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key is taken, not auto-repeats; returning true stops
		// the default behaviour of finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 退出程序界面
			showExitAlert(LoginActivity.this);
			return true;
		}
		// Other keys, and repeated back presses, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
