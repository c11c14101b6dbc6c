/*
 * Shows one patient in three tabs: info, course and medical records. Each tab's fragment receives
 * the patientId from the launching intent. A start-follow-up button sits in a custom title bar.
 * Tapping it runs startFollowUp on a worker thread, and mStartFlupHandler takes the reply. When
 * the server returns code "0" with a non-empty followupId, the handler opens FlupProcessActivity
 * for that follow-up.
 */
package com.landavia.suizhen.android.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseTabActivity;
import com.landavia.suizhen.android.flup.FlupProcessActivity;
import com.landavia.suizhen.android.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientDetailsActivity extends BaseTabActivity {
	/**
	 * Read from the launching intent and passed both to the three fragments and to the follow-up
	 * request.
	 */
	private String patientId;
	// True from a start-follow-up tap until its reply comes back
	private boolean startingFlup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.fragment_patient_details);
		// requestWindowFeature has to run before content is set, and setFeatureInt after
		// setContentView, for the custom title layout to apply.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);  
		setTitle(getIntent().getStringExtra("patientName"));
		patientId = getIntent().getStringExtra("patientId");
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout titleContainer=(LinearLayout)findViewById(R.id.container);
		// The title container is emptied first, so only the function button shows in it.
		if(titleContainer!=null && titleContainer.getChildCount()>0)
		{
			titleContainer.removeAllViews();
		}
		final TextView txtFunction=new TextView(getApplicationContext());
		txtFunction.setPadding(0, 0, 30, 0);
		txtFunction.setTextColor(getResources().getColor(R.color.white));
		setFlupFunction(txtFunction);
		titleContainer.addView(txtFunction);
		tabHost = (TabHost)findViewById(android.R.id.tabhost); 
		tabHost.setup();
		tabWidget=tabHost.getTabWidget();
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(createView(R.string.patientInfo)).setContent(R.id.infoFragment));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(createView(R.string.courseInfo)).setContent(R.id.courseFragment));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(createView(R.string.patientMedRecord)).setContent(R.id.medRecordFragment));
		// On tab1 the start-follow-up text and action come back. On tab2 the button is blanked and
		// its clicks do nothing. Any other tab leaves the button as it was.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
            	if(tabId=="tab1")
            	{
            		setFlupFunction(txtFunction);
            	}
            	else if(tabId=="tab2")
            	{
            		txtFunction.setText(R.string.empty);
            		txtFunction.setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					
        				}
        			});
            	}
            }
        });
		tabHost.setCurrentTab(0);

		// 初始化病例信息
		PatientInfoFragment infoFragment = (PatientInfoFragment)getFragmentManager().findFragmentById(R.id.infoFragment);
		infoFragment.setPatientId(patientId);
		// 初始化病程记录
		PatientCourseFragment courseFragment = (PatientCourseFragment)getFragmentManager().findFragmentById(R.id.courseFragment);
		courseFragment.setPatientId(patientId);
		//初始化病历资料
		PatientMedRecordFragment recordFragment = (PatientMedRecordFragment)getFragmentManager().findFragmentById(R.id.medRecordFragment);
		recordFragment.setPatientId(patientId);
	}

	private void setFlupFunction(TextView textView)
	{
		textView.setText(R.string.startFlup);
		// 开始随访
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click while a start request is still out is ignored, so one follow-up is started.
				if (startingFlup) return;
				// Set on the main thread before the worker starts, and cleared only when
				// mStartFlupHandler gets a message.
				startingFlup = true;
				mThread = new Thread(startFlupRunnable);
				mThread.start();
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mStartFlupHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Cleared for every message, whatever its what or code, so a failed start enables the
			// button again.
			startingFlup = false;
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			default:
				break;
			}
		}
		
		private void execute(android.os.Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject resultJson = new JSONObject(msgJson.get("result").toString());
					String followupId = resultJson.getString("followupId");
					// An empty followupId on a successful reply opens nothing and shows no
					// message.
					if(followupId!=null&&!followupId.equals("")){
						Intent intent = new Intent();  
				        intent.setClass(getApplicationContext(),FlupProcessActivity.class);  
				    	// CLEAR_TOP reuses an existing FlupProcessActivity in this task, closing
				    	// the activities above it. flupStatus 0 is passed along with the patient's
				    	// id, name and the new followupId.
				    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				        intent.putExtra("flupStatus", 0);
				        intent.putExtra("patientId", patientId);
				        intent.putExtra("patientName", getIntent().getStringExtra("patientName") );
				        intent.putExtra("followupId", followupId);
						startActivity(intent);
					}
				} else {
					Toast.makeText(getApplicationContext(), msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private Runnable startFlupRunnable = new Runnable(){
		@Override
		public void run() {
			// The server reply is delivered to mStartFlupHandler, which runs on the thread that
			// created it.
			URLServer server = new URLServer(mStartFlupHandler);
			server.startFollowUp(AppToolKit.token, AppToolKit.doctor.getId(), patientId);
		}
	};
}
