package com.landavia.suizhen.android.system;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码: a code sent to the mobile sets a new password, then the login screen is back.
 */
public class ForgetPasswordActivity extends BaseMenuActivity {
	private EditText txtUserName;
	private EditText txtCode;
	private EditText txtPassword;
	private EditText txtConfirmPassword;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {
					Toast.makeText(getApplicationContext(), R.string.change_success, Toast.LENGTH_LONG).show();
					// LoginActivity opened this screen and is beneath it.
					finish();
				} else {
					Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.forgetPassword(txtUserName.getText().toString().trim(), txtCode.getText().toString().trim(),
					txtPassword.getText().toString().trim());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		setTitle(R.string.forgetpassword);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtCode = (EditText) findViewById(R.id.txtCode);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtConfirmPassword = (EditText) findViewById(R.id.txtConfirm_Password);

		final Button btnForgetCode = (Button) findViewById(R.id.btnForgetCode);
		btnForgetCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtUserName.getText().toString().trim().isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
				} else {
					sendValidateCode(btnForgetCode, txtUserName.getText().toString().trim());
				}
			}
		});

		findViewById(R.id.btnEnter).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The register screen's checks, in its order; the first failure shows its hint.
				String password = txtPassword.getText().toString().trim();
				if (txtUserName.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
				} else if (txtCode.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_validateCode, Toast.LENGTH_LONG).show();
				} else if (password.equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_password, Toast.LENGTH_LONG).show();
				} else if (txtConfirmPassword.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_confirmPassword, Toast.LENGTH_LONG).show();
				} else if (password.length() < 6 || password.length() > 18) {
					Toast.makeText(getApplicationContext(), R.string.hint_comfirm_password_check, Toast.LENGTH_LONG).show();
				} else if (!password.equals(txtConfirmPassword.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), R.string.hint_passwordNoMatch, Toast.LENGTH_LONG).show();
				} else {
					mThread = new Thread(runnable);
					mThread.start();
				}
			}
		});
	}
}
