/*
 * The loading screen that opens the app, shown for about 3.1 seconds before the user is sent on.
 * When AppToolKit.isExit is set it instead clears image caches and ends the process. Otherwise it
 * starts push messaging, reads the saved token and mobile into AppToolKit, and sends the user to
 * LoginActivity unless both pass a length check. If they pass, a worker thread asks URLServer to
 * verify the user, and the reply reaches mHandler, which updates the shared AppToolKit session and
 * the doctor fields, then picks LoginActivity or InformationActivity.
 */
package com.landavia.suizhen.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.info.InformationActivity;
import com.landavia.suizhen.android.listener.SmartImageDisplayListener;
import com.landavia.suizhen.android.service.URLServer;
import com.landavia.suizhen.android.system.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	private static Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);

		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			// Only what 0, the reply to initUser, is handled; any other message is ignored.
			switch(msg.what)
			{
			case 0:
				this.execute(msg);
				break;
			}
		}

		private void execute(Message msg)
		{
			try
			{
				// msg.obj must be non-null. A reply that cannot be read opens LoginActivity.
				JSONObject jsonObject=new JSONObject(msg.obj.toString());
				//是否有权限
				if(!jsonObject.get("code").toString().equals("0"))
				{
					// A nonzero code clears the token and mobile both in memory and in the saved
					// preferences, so the length check below always sends the user to
					// LoginActivity and the next launch starts from login too.
					AppToolKit.mobile = "";
					AppToolKit.token = "";
					SharedPreferences.Editor editor = AppToolKit.sharedPrefer.edit();
					editor.putString(AppToolKit.KEY_TOKEN,AppToolKit.token);
					editor.putString(AppToolKit.KEY_MOBILE,AppToolKit.mobile);
					editor.commit();
				}
				else
				{
					JSONObject userObject=new JSONObject(jsonObject.get("result").toString());
					int authority=userObject.getInt("status");
					// Only status 0 loads the session; for any other status the token and mobile
					// read from preferences stay, and both already passed the length check before
					// this request was sent, so the user still goes to InformationActivity.
					if(authority==AppToolKit.STATUS_PASS)
					{
						AppToolKit.token=userObject.get("token").toString();
						AppToolKit.userID=userObject.get("userId").toString();
						AppToolKit.status=userObject.get("status").toString();
						// A missing or JSON-null doctorInfo leaves AppToolKit.doctor as it was;
						// headThumb is optional in the same way.
						if(!userObject.isNull("doctorInfo")){
							jsonObject=new JSONObject(userObject.get("doctorInfo").toString());
							AppToolKit.doctor.setId(jsonObject.get("id").toString());
							AppToolKit.doctor.setName(jsonObject.get("name").toString());
							AppToolKit.doctor.setSex(jsonObject.get("sex").toString());
							AppToolKit.doctor.setBarCode(jsonObject.get("qrCode").toString());
							if (!jsonObject.isNull("headThumb")) {
								AppToolKit.doctor.setHeadThumb(jsonObject.get("headThumb").toString());
							}
						}
					}
				}
				Intent intent =new Intent();
				// The token must have at least 36 characters and the mobile at least 11; a
				// 32-character token from the server therefore sends the user to login. The mobile
				// is never taken from the reply.
				if(AppToolKit.token.length()<36||AppToolKit.mobile.length()<11){
					intent.setClass(MainActivity.this.getApplicationContext(), LoginActivity.class);	
				}else{
					intent.setClass(MainActivity.this.getApplicationContext(), InformationActivity.class);
				}	
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);	
			}
			catch (JSONException e)
			{
				// get and getInt also throw JSONException when code, result, status, token or
				// userId is missing, so such replies open LoginActivity too.
				e.printStackTrace();
				Intent intent = new Intent(MainActivity.this.getApplicationContext(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * URLServer is given mHandler, whose case 0 parses its reply; this runs only after
	 * sharedPrefer was set, so the editor in execute has preferences to write to.
	 */
	private Runnable initRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.initUser(AppToolKit.token, AppToolKit.mobile);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		
		// showExitAlert in BaseMenuActivity sets isExit and brings this activity back with
		// CLEAR_TOP; System.exit(0) ends the process, so nothing below runs.
		if(AppToolKit.isExit)
		{
			finish();		
			SmartImageDisplayListener.displayedList.clear();
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().stop();
			System.exit(0);
		}
		
		//初始化个推引擎
		PushManager.getInstance().initialize(this.getApplicationContext());
		
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				try{
					Thread.sleep(3000);
					// These preferences belong to this activity; storing them in AppToolKit lets
					// execute write back to the same file.
					AppToolKit.sharedPrefer = getPreferences(MODE_PRIVATE);
					AppToolKit.token=AppToolKit.sharedPrefer.getString(AppToolKit.KEY_TOKEN, "");
					AppToolKit.mobile=AppToolKit.sharedPrefer.getString(AppToolKit.KEY_MOBILE, "");
					if(AppToolKit.token.length()<36||AppToolKit.mobile.length()<11){
						Intent intent=new Intent();
						intent.setClass(MainActivity.this.getApplicationContext(), LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);	
					}else{
						// The saved credentials look complete, so they are checked with the server
						// on another thread.
						new Thread(initRunnable).start();
					}
				}
				catch(InterruptedException e){
					// If interrupted, no screen is started and the loading layout stays shown.
					e.printStackTrace();
				}
			}
		};
		
		// After 100 ms a worker thread sleeps 3000 ms, so the loading screen shows for about 3.1 s
		// before preferences are read, and the main thread is not held up meanwhile.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				new Thread(runnable).start();
			}
		},100);
	
	}
}
