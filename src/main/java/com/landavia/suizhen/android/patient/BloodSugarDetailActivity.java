/*
 * Lists one patient's blood sugar readings in an expandable list whose groups stand for time
 * stages, with one group open at a time. Each load starts runnable on a new thread, which asks
 * URLServer for page, size and the current timeStage. The reply is routed on the main looper to
 * mHandler. mHandler turns result.items into ItemsVO objects and gives them, with the query
 * parameters, to BloodSugarAdapter. Clicking a closed group clears the adapter, picks that group's
 * stage and loads again.
 */
package com.landavia.suizhen.android.patient;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.entity.ItemsVO;
import com.landavia.suizhen.android.patient.adapter.BloodSugarAdapter;
import com.landavia.suizhen.android.service.URLServer;

import java.util.ArrayList;

import org.json.JSONObject;

public class BloodSugarDetailActivity extends BaseMenuActivity implements OnGroupExpandListener,OnGroupClickListener,OnChildClickListener{
	
	private ExpandableListView elistview;
	private BloodSugarAdapter adapter;
	private int page = 0;
	private int size = 30;					//请求的 size 默认为 30
	/**
	 * -1 is the stage for group 0, which initView opens first, so the first load matches the open
	 * group.
	 */
	private int timeStage = -1;
	private String patientId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("具体数据");
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		initView();
		initData();
		
	}
	
	private void initView() {
		patientId = getIntent().getStringExtra("patient_id");
		elistview = (ExpandableListView) findViewById(R.id.blood_detail_listview);
		adapter = new BloodSugarAdapter(this);
		elistview.setAdapter(adapter);
		// Group 0 opens before the listeners are set, so this reaches neither onGroupExpand nor
		// onGroupClick; initData then loads it with the starting stage.
		elistview.expandGroup(0);
		setListener();
	}
	
	private void initData() {
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	private void setListener() {
		elistview.setOnGroupExpandListener(this);
		elistview.setOnChildClickListener(this);
		elistview.setOnGroupClickListener(this);
	}
	
	/**
	 * page, size and timeStage are read when the thread runs, so a request uses the stage set by
	 * the latest group click. Its reply reaches mHandler only while that stage is still the open
	 * group's: a later click makes earlier replies stale, whatever order they come back in.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			final int stage = timeStage;
			// Built on the main looper, so the forwarded handleMessage, and with it the adapter
			// update, runs on the UI thread although this runnable runs on a worker thread.
			URLServer server = new URLServer(new Handler(getMainLooper()) {
				public void handleMessage(Message msg) {
					if (stage == timeStage) {
						mHandler.handleMessage(msg);
					}
				}
			});
			server.getBloodsugarInfo(AppToolKit.token, AppToolKit.doctor.getId(), patientId, page, size, stage);
			Log.d("msg", "doctorId= "+AppToolKit.doctor.getId()+", id = " +patientId+" , page = "+page+" , size" +size+" ,timestage = "+stage);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}
		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				Log.d("anan", msgJson.toString());
				// A code other than "0" leaves the list as it is, with no message. Any exception
				// while parsing, such as a missing key or an item Gson cannot map, shows the
				// load-failure toast.
				if (msgJson.get("code").toString().equals("0")) {
					
					Gson gson = new Gson();
					JsonParser parser = new JsonParser();
					JsonArray items = parser.parse(msgJson.getString("result")).getAsJsonObject()
							.getAsJsonArray("items");
					
					ArrayList<ItemsVO> itemList = new ArrayList<ItemsVO>();
					for(JsonElement obj : items) {
						ItemsVO itemsVO = gson.fromJson(obj, ItemsVO.class);
						itemList.add(itemsVO);
					}
					
					adapter.setListData(itemList);
					// timeStage is read at reply time. The check in runnable passes a reply only
					// while timeStage still equals the stage it was sent with, so the adapter gets
					// the stage the items belong to.
					adapter.setParams(patientId, page, size, timeStage);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "血糖数据加载失败", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapsing every other group leaves only the newly expanded one open.
		int count = elistview.getExpandableListAdapter().getGroupCount();
		for(int i = 0; i < count; i++) {
			if(groupPosition != i) {
				elistview.collapseGroup(i);
			}
		}
	}



	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Work is done only when the group is about to open. Clicking an open group just lets it
		// collapse, with no request.
		if(!parent.isGroupExpanded(groupPosition)) {
			adapter.clearData();
			// Each stage is the group position minus one; for example, group 3 gives stage 2 and
			// group 0 gives -1. A position above 8 keeps the previous stage and reloads it.
			switch (groupPosition) {
			case 0:
				timeStage = -1;
				break;
			case 1:
				timeStage = 0;
				break;
			case 2:
				timeStage = 1;
				break;
			case 3:
				timeStage = 2;
				break;
			case 4:
				timeStage = 3;
				break;
			case 5:
				timeStage = 4;
				break;
			case 6:
				timeStage = 5;
				break;
			case 7:
				timeStage = 6;
				break;
			case 8:
				timeStage = 7;
				break;

			default:
				break;
			}
			mThread = new Thread(runnable);
			mThread.start();
				
		}
		// Returning false lets the list run its default expand or collapse afterwards, which then
		// calls onGroupExpand.
		return false;
	}



	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return false;
	}
	
	

}
