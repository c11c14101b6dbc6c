/*
 * Shows a list of departments fetched from the server and hands the tapped one back to the caller.
 * onCreate starts a background thread whose runnable asks URLServer for the list with the app
 * token. The reply comes back as a message to a handler, which parses the JSON and fills the list
 * through setJsonData. A tap puts the row's id and name into an intent and finishes with result
 * code 2.
 */
package com.landavia.suizhen.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.service.URLServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 选择科室 Activity
 */
public class DepartmentSelectorActivity extends BaseMenuActivity {

	/**
	 * The handler is created with no looper while the activity is being built, so it runs on the
	 * main thread and may touch the list view. Only messages with what 0 are parsed; any other
	 * message is dropped.
	 */
	private Handler getDepartmentHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					execute(msg);
					break;
				default:
					break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// The reply must hold a "code"; "0" means "result.departmentList" holds the rows,
				// and any other code shows "message". A JSONException, including one from a
				// missing key, is only printed and leaves the list empty.
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject detailJson = new JSONObject(msgJson.get("result").toString());
					JSONArray array = new JSONArray(detailJson.get("departmentList").toString());
					setJsonData(array);
				}
				else {
					Toast.makeText(getApplication(), msgJson.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable getDepartment = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(getDepartmentHandler);
			server.getDepartmentList(AppToolKit.token);
		}
	};

	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_department_list);

		((TextView) findViewById(R.id.txtTitle)).setText(R.string.departmentSelector);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The thread starts before lv is found. This works because the handler's reply waits in
		// the main queue until onCreate has returned.
		mThread = new Thread(getDepartment);
		mThread.start();

		lv = (ListView) findViewById(R.id.department_lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Rows are the maps built in setJsonData, and their values came from getString, so
				// the cast and the toString calls hold.
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) adapterView.getItemAtPosition(position);

				Intent intent = new Intent();
				intent.putExtra("DepartmentId", map.get("id").toString());
				intent.putExtra("Department", map.get("name").toString());

				setResult(2, intent);

				finish();
			}
		});
	}

	private void setJsonData(JSONArray array) throws JSONException {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject objectJson = array.getJSONObject(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", objectJson.getString("id"));
			map.put("name", objectJson.getString("name"));
			list.add(map);
		}

		CommonListViewAdapter adapter = new CommonListViewAdapter(getApplicationContext(), list);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
