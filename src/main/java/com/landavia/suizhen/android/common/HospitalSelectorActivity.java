/*
 * Walks the user down province, city, county and hospital lists in one list view and returns the
 * hospital chosen. Each level is fetched on a new thread by a runnable that calls URLServer with
 * the token and the names chosen so far. Each reply reaches its own handler, which parses the JSON
 * array and redraws the rows through setJsonData. The three name fields and the loading flag are
 * the shared state: taps fill the fields in order, and a failed fetch clears the last one through
 * stepBack.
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

/**
 * 选择医院
 */
public class HospitalSelectorActivity extends BaseMenuActivity {
	/**
	 * The three fields are null until their level is tapped; the first null field tells which
	 * level is on screen.
	 */
	private String strProvince;// 省份
	private String strCity;// 城市
	private String strCounty;// 县区

	/**
	 * This handler loads the first level at start. Unlike the later handlers it never calls
	 * stepBack, since no field has been set yet and loading is still false.
	 */
	private Handler getProvinceHandler = new Handler() {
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
				JSONObject resultJson = new JSONObject(msg.obj.toString());
				if (resultJson.get("code").toString().equals("0")) {
					JSONObject detailJson = new JSONObject(resultJson.get("result").toString());
					JSONArray array = new JSONArray(detailJson.get("provinceList").toString());
					setJsonData(array);
				}
				else {
					Toast.makeText(getApplication(), resultJson.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Runnable getProvince = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(getProvinceHandler);
			server.getProvinceList(AppToolKit.token);
		}
	};

	private Handler getCityHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					execute(msg);
					break;
				default:
					// A message other than what 0 counts as a failed load, so the last choice is
					// undone and taps are accepted again.
					stepBack();
					break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// For city, county and hospital replies, a non-zero code shows the server's
				// message; on any failure the previous level stays listed and chosen again.
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject detailJson = new JSONObject(msgJson.get("result").toString());
					JSONArray array = new JSONArray(detailJson.get("cityList").toString());
					setJsonData(array);
				}
				else {
					Toast.makeText(getApplication(), msgJson.getString("message"), Toast.LENGTH_SHORT).show();
					stepBack();
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				stepBack();
			}
		}
	};

	private Runnable getCityInfo = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(getCityHandler);
			// strProvince is written on the main thread before start(), and Thread.start makes
			// that write visible to the new thread.
			server.getCityList(AppToolKit.token, strProvince);
		}
	};

	private Handler getCountyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					execute(msg);
					break;
				default:
					stepBack();
					break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject detailJson = new JSONObject(msgJson.get("result").toString());
					JSONArray array = new JSONArray(detailJson.get("countyList").toString());
					setJsonData(array);
				}
				else {
					Toast.makeText(getApplication(), msgJson.getString("message"), Toast.LENGTH_SHORT).show();
					stepBack();
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				stepBack();
			}
		}
	};

	private Handler getHospitalHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					execute(msg);
					break;
				default:
					stepBack();
					break;
			}
		}

		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject detailJson = new JSONObject(msgJson.get("result").toString());
					JSONArray array = new JSONArray(detailJson.get("hospitalList").toString());
					setJsonData(array);
				}
				else {
					Toast.makeText(getApplication(), msgJson.getString("message"), Toast.LENGTH_SHORT).show();
					stepBack();
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				stepBack();
			}
		}
	};

	private Runnable getHospitalList = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(getHospitalHandler);
			// This runs with all three names set, and the hospitalList rows in its reply carry the
			// ids that the last tap returns.
			server.getHospitalList(AppToolKit.token, strProvince, strCity, strCounty);
		}
	};

	private Runnable getCountyList = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(getCountyHandler);
			server.getCountyList(AppToolKit.token, strProvince, strCity);
		}
	};

	private ListView lv;
	private Thread mThread;
	/**
	 * Set by a tap that starts a fetch. It is cleared only by setJsonData after a successful fill
	 * or by stepBack, so every reply path must reach one of them or taps stay blocked.
	 */
	private boolean loading;// 下一级正在加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hospital);

		lv = (ListView) findViewById(R.id.hospital_lv);

		((TextView) findViewById(R.id.txtTitle)).setText(R.string.hospitalSelector);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		strProvince = null;
		strCity = null;
		strCounty = null;

		// The same mThread field is reused by the taps. Each fetch gets a new Thread, and the
		// field holds only the latest one.
		mThread = new Thread(getProvince);
		mThread.start();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View parent, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) adapterView.getItemAtPosition(position);

				// Each tap fills the first null field with the chosen name and loads the next
				// level into the same list. Region levels send names, not ids. The fourth tap, on
				// a hospital, returns its id and name with result code 1. Taps wait for the level
				// to load.
				if (loading) {
					return;
				}
				// The flag is set before the thread starts, so a second tap during the fetch
				// returns early instead of filling two fields from one list.
				loading = true;
				if (strProvince == null) {
					strProvince = map.get("name").toString();
					mThread = new Thread(getCityInfo);
					mThread.start();
				}
				else {
					if (strCity == null) {
						strCity = map.get("name").toString();
						mThread = new Thread(getCountyList);
						mThread.start();
					}
					else {
						if (strCounty == null) {
							strCounty = map.get("name").toString();
							mThread = new Thread(getHospitalList);
							mThread.start();
						}
						else {
							Intent intent = new Intent();
							intent.putExtra("HospitalId", map.get("id").toString());
							intent.putExtra("Hospital", map.get("name").toString());

							setResult(1, intent);

							finish();
						}
					}
				}
			}
		});
	}

	/**
	 * The whole adapter is rebuilt from the array each time, so the new level replaces the old
	 * rows. An empty array leaves no rows to tap, and then only the back container leaves the
	 * screen.
	 */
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
		// Cleared only after the rows are in place. If getJSONObject or getString throws earlier,
		// the caller's catch runs stepBack instead.
		loading = false;
	}

	/**
	 * The next level did not load: the field chosen last is cleared, so the listed level is
	 * chosen from again.
	 */
	private void stepBack() {
		// Example: province and city are chosen and the county fetch fails. strCounty is still
		// null, so strCity is cleared, and the next tap on the cities still listed sets it again.
		if (strCounty != null) {
			strCounty = null;
		}
		else if (strCity != null) {
			strCity = null;
		}
		else {
			strProvince = null;
		}
		loading = false;
	}
}
