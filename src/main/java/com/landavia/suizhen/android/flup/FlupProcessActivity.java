/*
 * Shows the message thread of one follow-up as a chat, and lets the doctor send messages or stop
 * the follow-up. A Timer polls the server every five seconds through URLServer with mHandler,
 * which rebuilds mDataArrays from the returned contentList and refreshes mAdapter. Sending and
 * stopping each run on a new thread with their own handler. The send handler only toasts a
 * non-zero code. The stop handler does the same, or closes the screen on success.
 * currentFollowupId is read from the intent in onCreate before the timer is scheduled, and all
 * three requests use it.
 */
package com.landavia.suizhen.android.flup;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.entity.ChatMessage;
import com.landavia.suizhen.android.service.URLServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FlupProcessActivity extends BaseMenuActivity {
	private Button btnSend;
	/**
	 * The adapter is built on this same list, so changes here show after notifyDataSetChanged. The
	 * poll handler and the send click both change it on the main thread.
	 */
	private List<ChatMessage> mDataArrays = new ArrayList<ChatMessage>();
	private ListView mListView;
	private ChatMessageAdapter mAdapter;
	private String currentFollowupId;
	private EditText editSendMessage;
	/**
	 * The send click writes this before starting the send thread, and sendMessageRunnable reads it
	 * on that thread.
	 */
	private String currentSendMessage = "";
	
	/**
	 * Holds the single polling task and is cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	
	/**
	 * Created with the activity on the main thread, so execute runs there and may touch views. Any
	 * message whose what is not 0 is ignored.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) { 
            switch (msg.what) {
	            case 0:
	            	execute(msg);
	                break;
            }
        } 
        
        private void execute(Message msg) {
        	
        	// Cleared first so each poll replaces the whole thread with the server's copy, which
        	// drops messages the send button echoed locally.
        	mDataArrays.clear();
        	
        	try{
        		JSONObject resultJson = new JSONObject(msg.obj.toString());
        		
        		// The code is compared as text, so a number 0 and the string "0" both count as
        		// success. Any other code shows the server's message.
        		if(!resultJson.get("code").toString().equals("0")){
            		Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
        		} else {
        			JSONObject detailJson = new JSONObject(resultJson.get("result").toString());
        			if(detailJson.get("contentList") != null) {
        				SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        				JSONArray flupArray = new JSONArray(detailJson.get("contentList").toString());
        				ChatMessage entity; JSONObject messageJson;
        				for(int i=0; i < flupArray.length(); i++) {
        					messageJson = flupArray.getJSONObject(i);
        					entity = new ChatMessage();
        					
							// createTime is taken as epoch milliseconds and formatted to the
							// minute in the device's locale and time zone.
							entity.setDate(dateFormat.format(new Date(messageJson.getLong("createTime"))));
							// Any type other than 0 is treated as the patient, whose name and head
							// come from the launching intent.
							if(messageJson.getInt("type") == 0) { //0：医生发送，1：患者发送
								entity.setName("我");
								entity.setHead(AppToolKit.doctor.getHeadThumb());
								entity.setMsgType(false);
							} else {
								entity.setName(getIntent().getStringExtra("patientName"));
								entity.setHead(getIntent().getStringExtra("patientHeadThumb"));
								entity.setMsgType(true);
							}
							entity.setText(messageJson.getString("content"));
        					
        					mDataArrays.add(entity);
        				}
        			}
        			
        		} 
           	} catch (JSONException e) {
        		e.printStackTrace();
           	}
        	// Notified once, after the whole array is parsed, so the list is redrawn a single time
        	// per poll; a refused or broken reply has emptied the list too.
        	mAdapter.notifyDataSetChanged();
        }
	};
	
	private Handler mSendMessageHandler = new Handler() {
        public void handleMessage(Message msg) { 
            switch (msg.what) {
	            case 0:
	            	execute(msg);
	                break;
            }
        } 
        
        private void execute(Message msg) {
        	try{
        		JSONObject resultJson = new JSONObject(msg.obj.toString());
        		
        		// On failure the toast is the only effect. The locally echoed message stays until
        		// the next poll rebuilds the list.
        		if(!resultJson.get("code").toString().equals("0")){
            		Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
        		} 
           	} catch (JSONException e) {
        		e.printStackTrace();
           	}
        }
	};
	
	private Handler mStopFlupHandler = new Handler() {
        public void handleMessage(Message msg) { 
            switch (msg.what) {
	            case 0:
	            	execute(msg);
	                break;
            }
        } 
        
        private void execute(Message msg) {
        	try{
        		JSONObject resultJson = new JSONObject(msg.obj.toString());
        		
        		if(!resultJson.get("code").toString().equals("0")){
            		Toast.makeText(getApplicationContext(), resultJson.get("message").toString(), Toast.LENGTH_LONG).show();
        		} else {
        			// Closing the screen leads to onDestroy, which cancels the polling.
        			finish();
        		} 
           	} catch (JSONException e) {
        		e.printStackTrace();
           	}
        }
	};
	
	/**
	 * Runs on the Timer's own thread. A new URLServer is built on each tick, with mHandler as the
	 * target for the reply.
	 */
	private TimerTask runnable = new TimerTask() {

		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.getFlupContent(AppToolKit.token, AppToolKit.doctor.getId(), currentFollowupId);
		}
	};
	
	private Runnable sendMessageRunnable = new Runnable() {
		@Override
		public void run() {
			// currentSendMessage is read when the thread runs, not when the button was tapped.
			URLServer server = new URLServer(mSendMessageHandler);
			server.sendFlupMessage(AppToolKit.token, AppToolKit.doctor.getId(), currentFollowupId, currentSendMessage);
		}
	};
	
	private Runnable stopFlupRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mStopFlupHandler);
			server.stopFollowUp(AppToolKit.token, AppToolKit.doctor.getId(), currentFollowupId);
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before setContentView. setFeatureInt, after
		// setContentView, then installs the title bar layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flup_process);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);
		
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.flupProcess);
		
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Empties the title bar container so the stop button added below is its only child.
		LinearLayout titleContainer = (LinearLayout) findViewById(R.id.container);
		if (titleContainer != null && titleContainer.getChildCount() > 0) {
			titleContainer.removeAllViews();
		}
		
		TextView txtFunction = new TextView(getApplicationContext());
		txtFunction.setPadding(0, 0, 30, 0);
		txtFunction.setTextColor(this.getResources().getColor(R.color.white));
		setFlupFunction(txtFunction);
		
		titleContainer.addView(txtFunction);

		// Only flupStatus 0 offers the stop button and the message input. A missing extra defaults
		// to -1, which hides both.
		if(getIntent().getIntExtra("flupStatus", -1) == 0) 
			txtFunction.setVisibility(View.VISIBLE);
		else { 
			txtFunction.setVisibility(View.GONE);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.bottomLayout);
			layout.setVisibility(View.GONE);
		}
		
		
		currentFollowupId = getIntent().getStringExtra("followupId");
		
		editSendMessage = (EditText) findViewById(R.id.editSendMessage);
		
		// 发送信息
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The trimmed text is used for both the local echo and the request. Blank text sends
				// nothing.
				currentSendMessage = editSendMessage.getText().toString().trim();
				if(currentSendMessage.isEmpty()) return;
				
				ChatMessage entity = new ChatMessage();
				SimpleDateFormat  dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
				entity.setDate(dateFormat.format(new Date()));
				entity.setName("我");
				entity.setHead(AppToolKit.doctor.getHeadThumb());
				entity.setMsgType(false);
				entity.setText(currentSendMessage);
				
				mDataArrays.add(entity);
				
				mAdapter.notifyDataSetChanged();
				// Scrolls to the newly added last row.
				mListView.setSelection(mListView.getCount() - 1);
				editSendMessage.setText("");
				
				// The network call runs off the main thread, and the reply is meant for
				// mSendMessageHandler.
				mThread = new Thread(sendMessageRunnable);
				mThread.start();
				
				
			}
		});

		mAdapter = new ChatMessageAdapter(this, mDataArrays);
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter);
		
		// Polling starts only with a non-blank followupId. The first request goes after 100 ms,
		// then every 5000 ms.
		if(currentFollowupId != null && !currentFollowupId.trim().equals("")) {
			timer.schedule(runnable, 100, 5000); 
		}
	}
	
	/**
	 * 初始化随访相关项
	 * @param textView
	 */
	private void setFlupFunction(TextView textView) {
		textView.setText(R.string.stopFlup);
		
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each tap starts a new thread, so repeated taps send repeated stop requests.
				mThread = new Thread(stopFlupRunnable);
				mThread.start();
			}
		});
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further polls. A cancelled Timer cannot be scheduled again.
        timer.cancel();
        
    }
}
