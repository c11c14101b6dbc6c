package com.landavia.suizhen.android.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseFragment;
import com.landavia.suizhen.android.manager.ImageBrowerActivity;
import com.landavia.suizhen.android.manager.ImageLoaderManager;
import com.landavia.suizhen.android.service.URLServer;
import com.landavia.suizhen.android.utils.PersonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者: the doctor's patients, the new-patient requests and the doctor's QR code. The list reloads
 * each time the tab resumes, and when an event arrives, which PatientListAdapter posts after an
 * accept.
 */
public class PatientFragment extends BaseFragment implements View.OnClickListener {

	private ArrayList<HashMap<String, Object>> patientList = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter listItemAdapter;
	private TextView txtInformation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_patient, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTitleView.setText(R.string.menuPatient);

		ListView patientListView = findView(R.id.patientListView);
		listItemAdapter = new SimpleAdapter(getActivity(), patientList, R.layout.component_patient,
				new String[] {"ItemImage", "ItemName", "ItemSexAge"},
				new int[] {R.id.imgIcon, R.id.txtPatientName, R.id.txtPatientAge});
		// Head pictures are urls, loaded by ImageLoader; the texts keep SimpleAdapter's binding.
		listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (!(view instanceof ImageView)) {
					return false;
				}
				ImageLoader.getInstance().displayImage(textRepresentation, (ImageView) view,
						ImageLoaderManager.getInstance().getDefaultOptions());
				return true;
			}
		});
		patientListView.setAdapter(listItemAdapter);
		patientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> map = patientList.get(position);
				Intent intent = new Intent(getActivity(), PatientDetailsActivity.class);
				intent.putExtra("patientId", map.get("ItemId").toString());
				intent.putExtra("patientName", map.get("ItemName").toString());
				startActivity(intent);
			}
		});

		findView(R.id.imgNewPatient).setOnClickListener(this);
		findView(R.id.txtNewPatient).setOnClickListener(this);
		findView(R.id.imgBarCode).setOnClickListener(this);
		txtInformation = findView(R.id.txtInformation);
	}

	@Override
	public void onResume() {
		super.onResume();
		mThread = new Thread(runnable);
		mThread.start();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.getId() == R.id.imgBarCode) {
			// 我的二维码
			intent.setClass(getActivity(), ImageBrowerActivity.class);
			intent.putExtra("strBitmap", AppToolKit.doctor.getBarCode());
		} else {
			intent.setClass(getActivity(), NewPatientActivity.class);
		}
		startActivity(intent);
	}

	@Override
	public void onEventMainThread(Object obj) {
		mThread = new Thread(runnable);
		mThread.start();
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.getPatientList(AppToolKit.token, AppToolKit.doctor.getId());
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				execute(msg);
				break;
			}
		}

		// Each reply replaces the whole list. A reply that comes after the tab has left its
		// activity is dropped.
		private void execute(Message msg) {
			if (getActivity() == null) return;
			patientList.clear();
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					JSONArray array = msgJson.getJSONObject("result").getJSONArray("patientList");
					txtInformation.setText("无患者数据");
					txtInformation.setVisibility(array.length() == 0 ? View.VISIBLE : View.GONE);
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ItemId", item.get("patientId"));
						map.put("ItemName", item.getString("name"));
						map.put("ItemSexAge", PersonUtil.getSex(item.getString("sex")) + " " + item.get("age")
								+ getString(R.string.age));
						map.put("ItemImage", item.optString("headThumb"));
						patientList.add(map);
					}
				} else {
					Toast.makeText(getActivity(), msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			listItemAdapter.notifyDataSetChanged();
		}
	};
}
