/*
 * Loads the doctor's patients who are waiting for acceptance and lists them; tapping a row opens
 * AcceptNewPatientActivity for that patient. onCreate builds the adapter over patientList and
 * starts runnable on a new thread, which hands mHandler to URLServer with the token and doctor id.
 * mHandler reads result.patientList, turns each entry into a map of Item keys, appends it to
 * patientList and refreshes the adapter. The row click handler reads the same keys back into
 * intent extras.
 */
package com.landavia.suizhen.android.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.service.URLServer;
import com.landavia.suizhen.android.utils.PersonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者邀请
 * 
 */
public class NewPatientActivity extends BaseMenuActivity {

	/** 患者列表 */
	private ListView patientListView;
	/** 提示信息 */
	private TextView txtInformation;
	/** 患者列表数据 */
	private ArrayList<Map<String, Object>> patientList;
	/** 适配器 */
	private SimpleAdapter listItemAdapter;

	/**
	 * Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		/**
		 * 请求结果
		 * 
		 * @param msg
		 */
		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject resultJson = new JSONObject(msgJson.get("result")
							.toString());

					JSONArray jsonArray = new JSONArray(resultJson.getString(
							"patientList"));
					// The "no new patients" text is shown for an empty array and hidden otherwise,
					// before any rows are added.
					if (jsonArray == null || jsonArray.length() == 0) {
						txtInformation.setText("无新患者数据");
						txtInformation.setVisibility(View.VISIBLE);
					} else {
						txtInformation.setVisibility(View.GONE);
						txtInformation.setText("");
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject detailJson = new JSONObject(jsonArray.get(i)
								.toString());
						// Each row holds ItemId, ItemRelationId, ItemName, ItemSexAge and
						// ItemImage. ItemSexAge joins PersonUtil's sex text, a space, the age and
						// the age string resource into one line, which AcceptNewPatientActivity
						// shows as it is.
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("ItemId", detailJson.get("patientId"));
						// 关联ID
						map.put("ItemRelationId", detailJson.get("relationId"));
						// 用户名称
						map.put("ItemName", detailJson.get("name"));
						// 用户性别
						map.put("ItemSexAge",
								PersonUtil.getSex(detailJson.get("sex")
										.toString())
										+ " "
										+ detailJson.get("age")
										+ getResources().getString(R.string.age));
						if (detailJson.has("headThumb")) {
							map.put("ItemImage",
									detailJson.getString("headThumb"));
						} else {
							// An empty string rather than a missing key keeps the click handler's
							// toString() call working, and it makes AcceptNewPatientActivity show
							// the default icon.
							map.put("ItemImage", "");
						}
						// Rows go into the same list the adapter was built on, so
						// notifyDataSetChanged is enough to show them.
						patientList.add(map);
					}
					listItemAdapter.notifyDataSetChanged();
				} else {

					// A code other than "0" toasts the server's message and leaves the list
					// unchanged.
					Toast.makeText(getApplicationContext(),
							msgJson.get("message").toString(),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Rows added before the failing one are shown, and the failure is reported.
				listItemAdapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "新患者数据加载失败",
						Toast.LENGTH_LONG).show();
			}
		}

	};

	/**
	 * 线程
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.getInvitePatientList(AppToolKit.token,
					AppToolKit.doctor.getId());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 定制标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_invite);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.component_titlebar);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.newPatient);
		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 初始化
		patientListView = (ListView) findViewById(R.id.patientListView);
		// 生成动态数组，并且转化数据
		if (patientList == null)
			patientList = new ArrayList<Map<String, Object>>();
		// 生成适配器的Item和动态数组对应的元素
		listItemAdapter = new PatientListAdapter(this, patientList);
		// 添加并且显示
		patientListView.setAdapter(listItemAdapter);
		// position indexes patientList, the list that was handed to the adapter, so the map read
		// is the tapped row's.
		patientListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				Map<String, Object> map = patientList.get(position);
				Intent intent = new Intent(NewPatientActivity.this, AcceptNewPatientActivity.class);
				intent.putExtra("patientId", map.get("ItemId").toString());
				intent.putExtra("patientName", map.get("ItemName").toString());
				intent.putExtra("patientSexAge", map.get("ItemSexAge").toString());
				intent.putExtra("headThumb", map.get("ItemImage").toString());
				startActivity(intent);
			}
		});

		txtInformation = (TextView) findViewById(R.id.txtInformation);
		// txtInformation is looked up before the request starts because mHandler writes to it when
		// the reply arrives.
		mThread = new Thread(runnable);
		mThread.start();
	}

}
