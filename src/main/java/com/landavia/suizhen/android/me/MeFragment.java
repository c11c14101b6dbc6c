/*
 * Shows the signed-in doctor's name and head thumbnail on a tab, and lets the user replace the
 * thumbnail in two steps. After an image is picked, onActivityResult reads its file path and a
 * worker thread uploads it. mChangeHeadThumbHandler then keeps the returned thumbnail URL and
 * swaps the change button for a save button. Pressing save sends that URL in a second background
 * request, whose handler swaps the buttons back. currentImagePath and currentImageURL carry state
 * between these steps, so saving depends on a successful upload first. The tab also opens the
 * account and notice screens and signs the user out.
 */
package com.landavia.suizhen.android.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseFragment;
import com.landavia.suizhen.android.manager.ImageLoaderManager;
import com.landavia.suizhen.android.service.URLServer;
import com.landavia.suizhen.android.system.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment {

	private TextView txtDrName;
	
	private ImageView imgHeadThumb;
	private Button btnChangeHeadThumb;
	private Button btnSaveHeadThumb;
	private LinearLayout noticeLayout;
	/**
	 * Local file path of the picked image; set in onActivityResult and read by
	 * changeHeadThumbRunnable.
	 */
	private String currentImagePath;
	/**
	 * Thumbnail URL taken from the upload reply; it is the value saveHeadThumbRunnable sends.
	 */
	private String currentImageURL;
	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that created the fragment; any message whose what is not 0 is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mChangeHeadThumbHandler = new Handler() {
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
				// msg.obj must be a JSON string. A code of "0" means success; anything else shows
				// the server's message. Toasts use the application, as the tab may be gone by the
				// time the reply comes.
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				// The code is compared as text, so both a JSON number 0 and a string "0" count as
				// success.
				if (!resultJson.get("code").toString().equals("0")) {
					Toast.makeText(AppToolKit.getInstance(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				} else {
					// result is turned back into text and parsed again, so it may be a nested
					// object or a string holding one; its thumbnail field becomes the URL that
					// save sends.
					currentImageURL = new JSONObject(resultJson.get("result").toString()).getString("thumbnail");
					ImageLoader.getInstance().displayImage(currentImageURL, imgHeadThumb,
							ImageLoaderManager.getInstance().getDefaultOptions());
					// Save is made visible only here, after a successful upload, so the user
					// cannot save before a URL exists.
					btnChangeHeadThumb.setVisibility(View.GONE);
					btnSaveHeadThumb.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mSaveHeadThumbHandler = new Handler() {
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
				// Same code check as the upload reply; on success the buttons return to their
				// first state so another image can be chosen.
				if (!resultJson.get("code").toString().equals("0")) {
					Toast.makeText(AppToolKit.getInstance(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(AppToolKit.getInstance(), "保存成功", Toast.LENGTH_LONG).show();
					btnChangeHeadThumb.setVisibility(View.VISIBLE);
					btnSaveHeadThumb.setVisibility(View.GONE);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on a worker thread started from onActivityResult; the URLServer is built with the
	 * upload handler, which parses its reply.
	 */
	private Runnable changeHeadThumbRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mChangeHeadThumbHandler);
			server.updateImage(AppToolKit.token, currentImagePath);
		}
	};
	/**
	 * Sends the doctor id together with currentImageURL, so it only makes sense after an upload
	 * has set that URL.
	 */
	private Runnable saveHeadThumbRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mSaveHeadThumbHandler);
			server.modifyHeadThumb(AppToolKit.token, AppToolKit.doctor.getId(), currentImageURL);
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_me, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((TextView) getView().findViewById(R.id.txtTitle)).setText(R.string.menuMe);
		
		txtDrName = (TextView) getView().findViewById(R.id.txtDrName);
		// AppToolKit.doctor is dereferenced without a check, so it must already be set when this
		// tab's activity is created.
		txtDrName.setText(AppToolKit.doctor.getName());
		
		imgHeadThumb = (ImageView) getView().findViewById(R.id.imgHeadThumb);
		btnChangeHeadThumb = (Button) getView().findViewById(R.id.btnChangeHeadThumb);
		btnChangeHeadThumb.setOnClickListener(new ChangeHeadThumbClickListener(this));
		btnSaveHeadThumb = (Button) getView().findViewById(R.id.btnSaveHeadThumb);
		btnSaveHeadThumb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press starts a new thread and replaces the reference held in mThread.
				mThread = new Thread(saveHeadThumbRunnable);
				mThread.start();
			}
		});

		// 帐户和密码
		RelativeLayout id_myself_rl_account_number = (RelativeLayout) getView().findViewById(R.id.id_myself_rl_account_number);
		id_myself_rl_account_number.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyAccountActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
			}
		});
		
		Button btnExit = (Button) getView().findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signing out blanks the stored token and mobile, unbinds the push alias with the
				// in-memory AppToolKit.mobile, which is still set, and then opens the login
				// screen.
				SharedPreferences.Editor editor = AppToolKit.sharedPrefer.edit();
		        editor.putString(AppToolKit.KEY_TOKEN, "");
		        editor.putString(AppToolKit.KEY_MOBILE, "");
		        // commit writes synchronously, so the blanked values are saved before the login
		        // screen starts.
		        editor.commit();
		        
		        //退出登录时解绑 userId = mobile
		        PushManager.getInstance().unBindAlias(getActivity(), AppToolKit.mobile, true);
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// A null or blank stored thumbnail leaves the layout's own image in place.
		if (AppToolKit.doctor.getHeadThumb() != null && !AppToolKit.doctor.getHeadThumb().trim().equals("")) {
			ImageLoader.getInstance().displayImage(AppToolKit.doctor.getHeadThumb(), imgHeadThumb,
					ImageLoaderManager.getInstance().getDefaultOptions());
		}
		
		
		noticeLayout = (LinearLayout) getView().findViewById(R.id.me_notice);
		noticeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(), MyNoticeActivity.class);
				startActivity(intent);
			}
		});
		
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns before data is touched; request code 0 is the only one acted
		// on.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				// The picked content URI is resolved to a file path by querying its DATA column
				// and reading the first row.
				String[] proj = {MediaColumns.DATA};
				Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
				cursor.moveToFirst();
				currentImagePath = cursor.getString(column_index);
				cursor.close();
				

				// Once currentImagePath is set, the upload runs on a new thread.
				mThread = new Thread(changeHeadThumbRunnable);
				mThread.start();

			}
		}
	}

	
}
