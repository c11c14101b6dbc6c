package com.landavia.suizhen.android.system;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.service.URLServer;

/**
 * 快速登录: signs in with a code sent to the mobile. The reply is the login reply, so
 * LoginActivity's handler takes it and opens the same screens.
 */
public class FastLoginActivity extends LoginActivity {
	private EditText txtUserName;
	private EditText txtValidateCode;

	private Runnable fastLoginRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.fastLogin(AppToolKit.mobile, txtValidateCode.getText().toString().trim());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// LoginActivity sets up the title bar; this screen then puts its own content in.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fastlogin);
		setTitle(R.string.fastlogin);

		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtValidateCode = (EditText) findViewById(R.id.txtValidateCode);
		final Button btnValidateCode = (Button) findViewById(R.id.btnValidateCode);
		btnValidateCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtUserName.getText().toString().trim().isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
				} else {
					sendValidateCode(btnValidateCode, txtUserName.getText().toString().trim());
				}
			}
		});
		findViewById(R.id.btnEnter).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (txtUserName.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_username, Toast.LENGTH_LONG).show();
				} else if (txtValidateCode.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), R.string.hint_validateCode, Toast.LENGTH_LONG).show();
				} else {
					// Saved with the login on success, as LoginActivity does.
					AppToolKit.mobile = txtUserName.getText().toString().trim();
					mThread = new Thread(fastLoginRunnable);
					mThread.start();
				}
			}
		});
		findViewById(R.id.btnRegister).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
			}
		});
	}
}
