/*
 * Feedback screen. Submitting non-empty text starts a worker thread that sends it with the token
 * and user id through URLServer. mHandler reads the JSON reply, closing the screen when the code
 * is 0 and showing a failure toast otherwise. A reply that is not valid JSON is only logged.
 */
package com.landavia.suizhen.android.me;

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
import com.landavia.suizhen.android.service.URLServer;
import com.landavia.suizhen.android.utils.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFeedbackActivity extends BaseMenuActivity implements View.OnClickListener {

	private EditText id_tv_feedback;
	private TextView id_tv_submit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_feedback);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.component_titlebar);
		
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.myself_feedback);
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(this);
		id_tv_feedback = (EditText) findViewById(R.id.id_tv_feedback);
		id_tv_submit = (TextView) findViewById(R.id.id_tv_submit);
		id_tv_submit.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_tv_submit:
			String comment = id_tv_feedback.getText().toString();
			// When CommonUtil.isNull reports the text as empty, a toast asks for content and no
			// request is made.
			if(!CommonUtil.isNull(comment)){
				mThread =  new Thread(runnable);
				mThread.start();
			}else{
				Toast.makeText(MyFeedbackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.backContainer:
			finish();
			break;
		default:
			break;
		}

	}
	  /**
	   * Built with a Callback on the looper of the creating thread, and only what 0 is handled.
	   * Returning false lets the Handler's own handleMessage run as well.
	   */
	  private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
			return false;
		}
		/**
		 * 反馈单数据解析
		 * @param msg
		 */
		private void execute(Message msg) {
			try {
				// The code is compared as text, so 0 as a number or as a string both mean success;
				// on failure the server's message is not shown.
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
	 			String code = jsonObject.get("code").toString();
				if(code.equals("0")){
					// finish only schedules closing, so the success toast still shows with this
					// activity as its context.
					finish();
					Toast.makeText(MyFeedbackActivity.this, "反馈意见提交成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(MyFeedbackActivity.this, "反馈意见提交失败", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	});
	  private Runnable runnable = new Runnable() {

			@Override
			public void run() {
				URLServer server = new URLServer(mHandler);
				// The text is read again when the thread runs, not taken from the value checked in
				// onClick.
				server.sendFeedBack(AppToolKit.token,AppToolKit.userID,id_tv_feedback.getText().toString());
			}
		};
}
