/*
 * Builds one list row per map, showing its id, relation id, image, name and sex/age, with accept
 * and refuse buttons. Accept queues the row's patient id and starts a thread that sends it through
 * URLServer; the reply comes back on the main thread in mHandler. Any reply that parses as JSON is
 * shown as a toast, an event is posted on the default EventBus, and the context is cast to
 * Activity and finished, so the context must be an Activity. Refuse opens RefuseNewPatientActivity
 * with the row's relation id instead.
 */
package com.landavia.suizhen.android.patient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.manager.ImageLoaderManager;
import com.landavia.suizhen.android.service.URLServer;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

class PatientListAdapter extends SimpleAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * A concurrent queue, because clicks add to it on the main thread while worker threads poll
	 * from it.
	 */
	private Queue<String> patientIds = new ConcurrentLinkedQueue<String>();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				execute(msg);
				break;
			}
			default:
				break;
			}
		}

		// The code field is never checked: a success or an error reply alike is shown and then
		// closes the activity; only a reply that is not JSON, or has no "message", shows the
		// failure toast and leaves the activity open.
		private void execute(Message msg) {
			try {
				JSONObject resultJson = new JSONObject(msg.obj.toString());

				Toast.makeText(context,
						resultJson.get("message").toString(),
						Toast.LENGTH_LONG).show();
				
			    // The posted event is a bare Object that carries no data.
			    EventBus.getDefault().post(new Object());
				
				((Activity)context).finish();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "接受患者失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Each accept click queues its row's patient before starting a thread, and each thread takes one
	 * from the queue, so quick taps on two rows send both patients once.
	 */
	private Runnable acceptRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.acceptPatient(AppToolKit.token, AppToolKit.doctor.getId(),
					patientIds.poll());
		}
	};

	public PatientListAdapter(Context context, List<Map<String, Object>> list) {
		// Each map in the list is read by the keys given here.
		super(context, list, R.layout.component_patient_invite, new String[] {
				"ItemId", "ItemRelationId","ItemImage", "ItemName", "ItemSexAge" }, new int[] {
				R.id.txtPatientId, R.id.txtRelationId, R.id.imgIcon, R.id.txtPatientName, R.id.txtPatientSexAge });
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The count follows the list passed in, which is kept by reference, so later changes to
		// that list change the rows.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers get no row data from getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position, so item ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row view is inflated on every call; convertView is never reused.
		View view = inflater.inflate(R.layout.component_patient_invite, null);

		Object headThumb = list.get(position).get("ItemImage");

		ImageView imgPatientItem = (ImageView) view
				.findViewById(R.id.imgIcon);
		// An empty image string shows the default patient icon; any other value is loaded as an
		// image URL.
		if (list.get(position).get("ItemImage").toString().isEmpty()) {
			imgPatientItem
					.setBackgroundResource(R.drawable.icon_patient);
		} else {
			ImageLoader.getInstance().displayImage(
					headThumb.toString(), imgPatientItem,
					ImageLoaderManager.getInstance().getDefaultOptions());
		}

		TextView txtPatientId = (TextView) view
				.findViewById(R.id.txtPatientId);
		txtPatientId.setText(list.get(position).get("ItemId")
				.toString());
		// Remember this row's patient and request so its buttons act on them
		final String itemId = list.get(position).get("ItemId").toString();
		final String relationId = list.get(position).get("ItemRelationId").toString();
		
		TextView txtRelationId = (TextView) view
				.findViewById(R.id.txtRelationId);
		txtRelationId.setText(list.get(position).get("ItemRelationId")
				.toString());

		TextView txtPatientName = (TextView) view
				.findViewById(R.id.txtPatientName);
		txtPatientName.setText(list.get(position).get("ItemName")
				.toString());

		TextView txtPatientAge = (TextView) view
				.findViewById(R.id.txtPatientSexAge);
		txtPatientAge.setText(list.get(position).get("ItemSexAge")
				.toString());

		Button operButton = (Button) view.findViewById(R.id.btnAccept);
		operButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				patientIds.add(itemId);
				new Thread(acceptRunnable).start();
			}
		});

		Button btnRefuse = (Button) view.findViewById(R.id.btnRefuse);
		btnRefuse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refusing is handled entirely by the opened activity, which receives only the
				// relation id.
				Intent intent = new Intent(context, RefuseNewPatientActivity.class);
				intent.putExtra("relationId", relationId);
				context.startActivity(intent);
			}
		});

		return view;
	}
}
