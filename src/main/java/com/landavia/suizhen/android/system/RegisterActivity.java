/*
 * Runs the sign-up screen, where a phone number is checked, a validation code is requested and an
 * account is registered. Each network call runs on a worker thread through URLServer, and its
 * reply comes back to one of the Handler fields, which act only on what == 0. The code button
 * starts a chain: checkMobileRunnable, then checkMobileHandler, then getValidateRunnable only if
 * the number is free, then getValidateCodeHandler. That last handler starts countDownThread, which
 * drives the button label through handler. The enter button validates every field locally before
 * registerRunnable runs, and a successful reply stores the session in AppToolKit and opens
 * InfoCheckActivity.
 */
package com.landavia.suizhen.android.system;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseMenuActivity {
	/**
	 * Holds the phone number, which is trimmed and sent to checkMobile, getValidateCode and
	 * register.
	 */
	private EditText txtUserName;
	private EditText txtValidateCode;
	private EditText txtPassword;
	private EditText txtComfirmPassword;
	/**
	 * Shows the underlined agreement text; tapping it opens ProtocolActivity.
	 */
	private TextView tv_yixin;
	private CheckBox agreeCheckbox;
	private Button btnValidateCode;
	private Button btnEnter;
	// 倒计时线程: a newer countdown or leaving the screen interrupts it
	private Thread countDownThread;
	
	/**
	 * Receives countdown ticks from countDownThread on the main thread, and msg.obj must be an
	 * Integer. At 0 the button is clickable again with its original label and color. Any other
	 * value, e.g. 42, locks it and shows "42秒后重新获取".
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String str = msg.obj + "";
			if ((Integer) msg.obj == 0) {
				btnValidateCode.setClickable(true);
				btnValidateCode.setText("获取验证码");
				btnValidateCode.setTextColor(Color.parseColor("#0394a6"));
				
			} else {
				btnValidateCode.setClickable(false);
				btnValidateCode.setTextColor(Color.parseColor("#898989"));
				btnValidateCode.setText(str + "秒后重新获取");
			}
		}
	};
	/**
	 * Handles the getValidateCode reply; a missing "code" key or unparsable text raises
	 * JSONException and shows the generic failure toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getValidateCodeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}
		
		private void execute(Message msg)
		{
			

			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0"))
				{
					Toast.makeText(getApplicationContext(), R.string.vcode_success, Toast.LENGTH_LONG).show();
					
					// Starts the 60-second cooldown only after the server accepts the request.
					// Until the countdown reaches 0, the button cannot be clicked again. A second
					// accepted request restarts it.
					if (countDownThread != null) countDownThread.interrupt();
					// Sends 61 ticks (60 down to 0) one second apart, so the button unlocks about
					// 60 seconds later; an interrupt during sleep ends the loop without sending 0.
					countDownThread = new Thread(){
						@Override
						public void run() {
							for(int i = 60; i>=0; i--){
								// Uses a fresh Message per tick, because a sent Message belongs to
								// the queue until it is handled.
								Message msg = new Message();
								msg.obj = i;
								handler.sendMessage(msg);
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									return;
								}
							}
						}
					};
					countDownThread.start();
				}
				else 
				{
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Runs on the worker thread started by checkMobileHandler, so a code is requested only after
	 * the number check.
	 */
	private Runnable getValidateRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(getValidateCodeHandler);
			server.getValidateCode(txtUserName.getText().toString().trim(), AppToolKit.APP_TYPE);
		}
	};


	/**
	 * Shows the server "message" whatever the code. Only code "0" parses the nested "result" and
	 * stores token and userId in AppToolKit's static fields before InfoCheckActivity starts with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	@SuppressLint("HandlerLeak")
	private Handler registerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		
		private void execute(Message msg)
		{
			JSONObject resultJson = null;
			try {
				resultJson = new JSONObject(msg.obj.toString());
				Toast.makeText(getApplicationContext(), resultJson.getString("message"), Toast.LENGTH_LONG).show();
				
				if (resultJson.getString("code").equals("0"))
				{
					JSONObject detailJson = new JSONObject(resultJson.getString("result"));
					AppToolKit.token = detailJson.getString("token");
					AppToolKit.userID = detailJson.getString("userId");
					
					Intent mIntent = new Intent();
					mIntent.setClass(getApplicationContext(), InfoCheckActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
				}   
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * The fourth register argument is passed as null.
	 */
	private Runnable registerRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(registerHandler);
			server.register(txtUserName.getText().toString().trim(),txtValidateCode.getText().toString().trim(),txtPassword.getText().toString().trim(),null);
		}
	};
	
	/**
	 * Code "0" from checkMobile means the number already exists, and "type" 1 versus any other
	 * value picks the toast text. Any other code treats the number as free and goes on to request
	 * the code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkMobileHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		
		private void execute(Message msg)
		{
			JSONObject resultJson = null;
			JSONObject detailJson = null;
			try {
				resultJson = new JSONObject(
						msg.obj.toString());
				if (!resultJson.get("code").toString().equals("0"))
				{
					// mThread is the base-class field; each new thread overwrites the previous
					// reference.
					mThread=new Thread(getValidateRunnable);
					mThread.start();	
				}else{
					detailJson=new JSONObject(
							resultJson.getString("result"));
					String info="";
					if(detailJson.getInt("type")==1)
					{
						info="手机号码已注册";
					}else{
						
						info="手机号码已注册为患者";
					}
					
					Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Uses the same text as a failed code request, since this check is that request's
				// first step.
				Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	private Runnable checkMobileRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(checkMobileHandler);
			server.checkMobile(txtUserName.getText().toString().trim());
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView for the custom title feature to apply; the title layout is
		// set afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		setProgressBarVisibility(true);
		
		// mBackContainer comes from the base class and is shown here so the back area can finish
		// the screen.
		mBackContainer = (LinearLayout)findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		TextView mTitleTextView = (TextView) findViewById(R.id.txtTitle);
		mTitleTextView.setText(R.string.register);
		txtUserName = (EditText)findViewById(R.id.txtUserName);
		txtValidateCode = (EditText)findViewById(R.id.txtValidateCode);
		txtPassword = (EditText)findViewById(R.id.txtPassword);
		txtComfirmPassword = (EditText)findViewById(R.id.txtComfirmPassword);
		tv_yixin = (TextView)findViewById(R.id.tv_yixin);
		agreeCheckbox = (CheckBox)findViewById(R.id.chkAgreeProtocol);
		String s = "同意" + "<u>《拇指随诊服务协议》</u>";
		tv_yixin.setText(Html.fromHtml(s)); 
		tv_yixin.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(getApplicationContext(),ProtocolActivity.class);
				startActivity(intent);
			}
		});
		btnValidateCode = (Button)findViewById(R.id.btnValidateCode);
		btnEnter = (Button)findViewById(R.id.btnEnter);
		
		btnEnter.setEnabled(true);
		
		//返回事件
		mBackContainer.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnValidateCode.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; whether the number is usable is decided by the
				// server check.
				if(!txtUserName.getText().toString().trim().isEmpty())
				{
					mThread=new Thread(checkMobileRunnable);
					mThread.start();
				}else
				{
					Toast.makeText(getApplication(), "请输入手机号", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		btnEnter.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure shows its toast and stops. For
				// example, a 5-character password with a matching confirmation fails the length
				// rule before the match rule. Length must be 6–18 after trimming. The comparison
				// also trims, so " abc123" matches "abc123". Registration starts only when every
				// check passes, including the agreement box.
				if (txtUserName.getText().toString().trim().equals(""))
				{
					Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
				} else if (txtValidateCode.getText().toString().trim().equals(""))
				{
					Toast.makeText(getApplicationContext(), R.string.hint_validateCode, Toast.LENGTH_LONG).show();
				}
				else if (txtPassword.getText().toString().trim().equals(""))
				{
					Toast.makeText(getApplicationContext(), R.string.hint_password, Toast.LENGTH_LONG).show();
				}
				else if (txtComfirmPassword.getText().toString().trim().equals(""))
				{
					Toast.makeText(getApplicationContext(), R.string.hint_confirmPassword, Toast.LENGTH_LONG).show();
				} 
				else if(txtPassword.getText().toString().trim().length() < 6 || txtPassword.getText().toString().trim().length() > 18)
				{
					Toast.makeText(getApplicationContext(), R.string.hint_comfirm_password_check, Toast.LENGTH_LONG).show();
				}  
				else if(!txtPassword.getText().toString().trim().equals(txtComfirmPassword.getText().toString().trim()))
				{
					Toast.makeText(getApplicationContext(), R.string.hint_passwordNoMatch, Toast.LENGTH_LONG).show();
				} 
				else if(!agreeCheckbox.isChecked()){
					Toast.makeText(getApplicationContext(), R.string.checkProtocol, Toast.LENGTH_LONG).show();
				}
				else
				{
					mThread=new Thread(registerRunnable);
					mThread.start();
				}
				
			}
			
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Delegates unchanged to the base class.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer posts ticks once the screen is gone.
		if (countDownThread != null) countDownThread.interrupt();
	}

	
}
