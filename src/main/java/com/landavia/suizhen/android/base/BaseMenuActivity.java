/*
 * Base for the app's activities, with title and back-button helpers, a verification-code request,
 * and the exit dialog. sendValidateCode stores its countdown in a field that onDestroy cancels, so
 * the timer lives no longer than the screen. The exit dialog sets AppToolKit.isExit and brings
 * back MainActivity with CLEAR_TOP, and MainActivity then ends the process.
 */
package com.landavia.suizhen.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.MainActivity;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMenuActivity extends Activity 
{
	protected LinearLayout mBackContainer;
	
	//线程
	protected Thread mThread;
	
	//验证码倒计时
	private CountDownTimer countDownTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Without this the timer would keep ticking and updating the button after the screen is
		// gone.
		if (countDownTimer != null) countDownTimer.cancel();
	}

	/**
	 * 设置标题
	 * @param title
	 */
	protected void setTitle(String title)
	{
		// Both setTitle overloads need a txtTitle view in the layout, or setText throws on null.
		TextView txtView = (TextView)this.findViewById(R.id.txtTitle);
		txtView.setText(title);
	}
	
	/**
	 * 设置标题
	 */
	@Override
	public void setTitle(int resourceId)
	{
		TextView txtView = (TextView)this.findViewById(R.id.txtTitle);
		txtView.setText(resourceId);
	}
	
	/**
	 * 设置Back控件是否显示
	 * @param isVisibled
	 */
	protected void setBackVisibled(boolean isVisibled)
	{
		ImageView imgBackView = (ImageView)this.findViewById(R.id.imgBack);
		TextView txtBackView = (TextView)this.findViewById(R.id.txtBack);
		
		if(isVisibled)
		{
			// The null checks let layouts without back views call this safely.
			if(imgBackView != null) imgBackView.setVisibility(View.VISIBLE);
			if(txtBackView != null) txtBackView.setVisibility(View.VISIBLE);
		}
		else
		{
			if(imgBackView != null) imgBackView.setVisibility(View.INVISIBLE);
			if(txtBackView != null) txtBackView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 获取验证码: asks the server to send a code to the mobile. Once it is sent, the button stays
	 * locked for 60 seconds and shows the seconds left; a refusal shows the server's message. A
	 * newer code restarts the countdown, and leaving the screen stops it.
	 */
	protected void sendValidateCode(final Button button, final String mobile)
	{
		// new Handler() binds to the calling thread's Looper, so this method must be called from
		// the main thread for the button and toasts to be touched there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 0 is treated as the reply; msg.obj must then be non-null.
				if (msg.what != 0) return;
				try {
					JSONObject resultJson = new JSONObject(msg.obj.toString());
					if (!resultJson.get("code").toString().equals("0")) {
						Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(getApplicationContext(), R.string.vcode_success, Toast.LENGTH_LONG).show();
					button.setEnabled(false);
					// Cancelling the previous timer stops two countdowns from writing to the same
					// button.
					if (countDownTimer != null) countDownTimer.cancel();
					countDownTimer = new CountDownTimer(60000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							// Adding 999 rounds up: with 59,400 ms left it shows 60, with 400 ms
							// left it shows 1, never 0.
							button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
						}
						@Override
						public void onFinish() {
							button.setEnabled(true);
							button.setText(R.string.getValidateCode);
						}
					}.start();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		// The network call runs off the main thread; each call replaces mThread with a new thread.
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				new URLServer(handler).getValidateCode(mobile, AppToolKit.APP_TYPE);
			}
		});
		mThread.start();
	}

	public void onEventMainThread(Object obj)
	{
		
	}
	
	
	
	/**
     * 显示退出提示
     * @param context
     */
	public void showExitAlert(Context context)
	{
    	AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.exit_ask);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        
        dialog.setPositiveButton(R.string.enter, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				AppToolKit.isExit = true;
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP removes the activities above MainActivity, whose onCreate then sees
				// isExit and exits.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
        dialog.show();
    }
}
