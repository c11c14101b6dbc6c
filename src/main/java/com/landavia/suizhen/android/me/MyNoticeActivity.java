/*
 * Shows the user's notices in a list and opens a notice's full content in a dialog when its row is
 * tapped. onCreate starts a worker thread that asks URLServer for the notices, and mHandler
 * receives the reply. On a "code" of "0" the handler replaces the list field with the Gson-parsed
 * "result" array and attaches a new adapter; otherwise it shows the server message. The adapter
 * reads the list field on every call, so it always shows the current list.
 */
package com.landavia.suizhen.android.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.entity.NoticeBean;
import com.landavia.suizhen.android.service.URLServer;
import com.landavia.suizhen.android.utils.CommonDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心 - 我的通知
 */
public class MyNoticeActivity extends BaseMenuActivity implements
		View.OnClickListener {

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		((TextView) findViewById(R.id.txtTitle))
				.setText(R.string.notice);

		mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
		mBackContainer.setVisibility(View.VISIBLE);
		mBackContainer.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		initData();
	}

	private ListView lv;
	/**
	 * Replaced as a whole when a reply succeeds rather than added to; starts empty until the first
	 * successful reply.
	 */
	List<NoticeBean> list = new ArrayList<NoticeBean>();

	private void initData() {
		mThread = new Thread(runnable);
		mThread.start();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is a valid index because the adapter's count is list.size().
				String msg = list.get(position).content;

				CommonDialog dialog = new CommonDialog(MyNoticeActivity.this,
						msg, "确定", new CommonDialog.DialogClickListener() {
							@Override
							public void onClick(CommonDialog dialog) {
								dialog.dismiss();
							}
						});
				dialog.setShouldUserProcess(true);
				dialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backContainer:
			this.finish();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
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
				Log.d("msgJson", msgJson.toString());
				// The code is compared as text, so both 0 and "0" count as success.
				if (msgJson.get("code").toString().equals("0")) {
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic type List<NoticeBean>,
					// which Gson needs in order to build typed elements.
					list = gson
							.fromJson(
									msgJson.getString("result"),
									new TypeToken<List<NoticeBean>>() {
									}.getType());
					// A new adapter is set on each success, so the ListView rebuilds its rows from
					// the new list.
					lv.setAdapter(new MyAdapter());
				} else { // 如果请求失败
					Toast.makeText(MyNoticeActivity.this,
							msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// Only JSONException is caught here, for example when the "code" or "result" key
				// is missing.
				e.printStackTrace();
			}
		}
	};

	private Runnable runnable = new Runnable() {
		public void run() {
			URLServer service = new URLServer(mHandler);
			service.getNotice(AppToolKit.token, AppToolKit.userID);
			Log.d("myParams", AppToolKit.userID);
		}
	};

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id, since notices carry no id that the list uses.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates a new one only when none is.
			if (convertView == null) {
				convertView = View.inflate(MyNoticeActivity.this,
						R.layout.item_notice, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText(list.get(position).content);

			return convertView;
		}

	}
}
