/*
 * Shows one patient's profile, blood-sugar average and three charts of recent records (sport,
 * diet, blood pressure). onActivityCreated finds the views and fixes each chart's axes and
 * empty-data text. setPatientId then stores the id and starts three background threads, each
 * giving a URLServer one of three Handlers, so each reply is handled on the main thread. Each
 * handler parses its JSON reply and fills only its own views, so the replies may arrive in any
 * order. The views must already be found when a reply arrives, because the handlers write to them
 * directly.
 */
package com.landavia.suizhen.android.patient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseFragment;
import com.landavia.suizhen.android.common.RoundProgressBar;
import com.landavia.suizhen.android.entity.BloodAverageBean;
import com.landavia.suizhen.android.entity.ChartPoint;
import com.landavia.suizhen.android.entity.PressureChartPoint;
import com.landavia.suizhen.android.manager.ImageLoaderManager;
import com.landavia.suizhen.android.service.URLServer;
import com.landavia.suizhen.android.utils.PersonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientInfoFragment extends BaseFragment {

	private ImageView imgPatient;
	private TextView txtUserName;
	private TextView txtBMI;
	TextView goodTv;
	TextView badTv;
	private LineChart sportChart;
	private BarChart dinnerChart;
	private BarChart pressureChart;

	/**
	 * Set only by setPatientId; read by the three request runnables and by the detail icon's
	 * intent, so it is null until setPatientId runs.
	 */
	private String patientId;
	/**
	 * avaTv and detailIv are looked up in the host activity's views by initView, not in this
	 * fragment's layout.
	 */
	private TextView avaTv;
	private RoundProgressBar roundBar;
	private ImageView detailIv;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_patient_infodetails,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView searches the activity's view hierarchy, so blood_ava_tv and blood_detail_tv
		// must be in the activity's layout by now, or setting the click listener fails.
		initView();
		imgPatient = (ImageView) getView().findViewById(R.id.imgPatient);
		txtUserName = (TextView) getView().findViewById(R.id.labUserName);
		txtBMI = (TextView) getView().findViewById(R.id.labBMI);
		roundBar = (RoundProgressBar) getView().findViewById(R.id.proBar);
		goodTv = (TextView) getView().findViewById(R.id.tv_good);
		badTv = (TextView) getView().findViewById(R.id.tv_bad);
		
		sportChart = (LineChart) getView().findViewById(R.id.sportChart);
		// An empty description hides the chart's description text; the no-data text is what shows
		// until setData is called or after clear().
		sportChart.setDescription("");
		sportChart.setNoDataTextDescription("无运动数据");
		sportChart.getLegend().setEnabled(false);
		
		XAxis xSportAxis = sportChart.getXAxis();
		xSportAxis.setTextSize(6f);
		xSportAxis.setTextColor(Color.BLACK);
		xSportAxis.setDrawGridLines(false);
		xSportAxis.setDrawAxisLine(false);
		xSportAxis.setAxisLineWidth(0f);
		xSportAxis.setPosition(XAxisPosition.BOTTOM);
		// Zero labels to skip draws every x label, one per record.
		xSportAxis.setLabelsToSkip(0);

		YAxis ySportLeftAxis = sportChart.getAxisLeft();
		ySportLeftAxis.setTextColor(ColorTemplate.getHoloBlue());
		ySportLeftAxis.setXOffset(10f);
		// A fixed 0 to 200 scale keeps the axis from rescaling to each patient's data.
		ySportLeftAxis.setAxisMaxValue(200f);
		ySportLeftAxis.setAxisMinValue(0f);

		// The right axis is hidden, so only the left axis carries labels.
		YAxis ySportRightAxis = sportChart.getAxisRight();
		ySportRightAxis.setDrawAxisLine(false);
		ySportRightAxis.setDrawGridLines(false);
		ySportRightAxis.setDrawLabels(false);
		
		dinnerChart = (BarChart)getView().findViewById(R.id.dinnerChart);
		dinnerChart.setDescription("");
		dinnerChart.setNoDataTextDescription("无餐饮数据");
		XAxis xDinnerAxis = dinnerChart.getXAxis();
		xDinnerAxis.setTextSize(6f);
		xDinnerAxis.setTextColor(Color.BLACK);
		xDinnerAxis.setDrawGridLines(false);
		xDinnerAxis.setDrawAxisLine(false);
		xDinnerAxis.setAxisLineWidth(0f);
		xDinnerAxis.setPosition(XAxisPosition.BOTTOM);
		xDinnerAxis.setLabelsToSkip(0);
		
		YAxis yDinnerLeftAxis = dinnerChart.getAxisLeft();
		yDinnerLeftAxis.setTextColor(ColorTemplate.getHoloBlue());
		// The diet chart uses a fixed 0 to 500 scale.
		yDinnerLeftAxis.setAxisMaxValue(500f);
		yDinnerLeftAxis.setAxisMinValue(0f);

		YAxis yDinnerRightAxis = dinnerChart.getAxisRight();
		yDinnerRightAxis.setDrawAxisLine(false);
		yDinnerRightAxis.setDrawGridLines(false);
		yDinnerRightAxis.setDrawLabels(false);
		
		pressureChart = (BarChart)getView().findViewById(R.id.pressureChart);
		pressureChart.setDescription("");
		pressureChart.setNoDataTextDescription("无血压数据");
		XAxis pressureXAxis = pressureChart.getXAxis();
		pressureXAxis.setTextSize(6f);
		pressureXAxis.setTextColor(Color.BLACK);
		pressureXAxis.setDrawGridLines(false);
		pressureXAxis.setDrawAxisLine(false);
		pressureXAxis.setAxisLineWidth(0f);
		// Unlike the other two charts, labels to skip is left at the library default here.
		pressureXAxis.setPosition(XAxisPosition.BOTTOM);
		
		YAxis pressureAxisLeft = pressureChart.getAxisLeft();
		pressureAxisLeft.setTextColor(ColorTemplate.getHoloBlue());
		pressureAxisLeft.setAxisMinValue(0f);
		// The pressure chart uses a fixed 0 to 300 scale.
		pressureAxisLeft.setAxisMaxValue(300f);
		
		YAxis pressureAxisRight = pressureChart.getAxisRight();
		pressureAxisRight.setDrawAxisLine(false);
		pressureAxisRight.setDrawGridLines(false);
		pressureAxisRight.setDrawLabels(false);
		
	}

	private void initView() {
		avaTv = (TextView) getActivity().findViewById(R.id.blood_ava_tv);
		detailIv = (ImageView) getActivity().findViewById(R.id.blood_detail_tv);
		detailIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(getActivity(),BloodSugarDetailActivity.class);
				 // Sends the current patientId, which is null if setPatientId has not run yet.
				 intent.putExtra("patient_id", patientId);
				 getActivity().startActivity(intent);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what == 0 is handled; any other message is ignored, as in the other two
			// handlers.
			switch (msg.what) {
			case 0: {
				execute(msg);
				break;
			}
			default:
				break;
			}
		}

		// The reply is JSON. Code "0" means success; any other code shows the server message as a
		// toast. JSON errors are only logged and leave the views unchanged. A reply that comes
		// after the fragment has left its activity (the user left the screen) is dropped, here and
		// in the other two handlers.
		private void execute(Message msg) {
			if (getActivity() == null) return;
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				// The code is compared as text, so both a numeric 0 and the string "0" count as
				// success.
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject resultJson = new JSONObject(msgJson.get("result")
							.toString());

					txtUserName.setText(resultJson.getString("name"));
					
					// isNull covers both a missing key and a JSON null; an empty string also falls
					// back to the default icon.
					if(resultJson.isNull("headThumb") || resultJson.getString("headThumb").isEmpty())
					{
						imgPatient.setBackgroundResource(R.drawable.icon_patient);
					}
					else
					{
						ImageLoader.getInstance()
							.displayImage(resultJson.getString("headThumb"), imgPatient,
									ImageLoaderManager.getInstance().getDefaultOptions());
					}

					// The BMI is computed from the height and weight strings and appended to the
					// label text.
					txtBMI.setText(getActivity().getString(R.string.label_BMI) + PersonUtil.getBMI(resultJson.getString("height"),resultJson.getString("weight")));
				} else {
					Toast.makeText(getActivity(),
							msgJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 *  运动、餐饮、血压图表数据 Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler mGetBloodsugarHandler = new Handler() {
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

		private void execute(Message msg) {
			if (getActivity() == null) return;
			// Clearing before parsing means an error code or a parse failure leaves the three
			// charts showing their no-data text instead of earlier data.
			sportChart.clear();
			dinnerChart.clear();
			pressureChart.clear();
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					JSONArray jsonArray = new JSONArray(msgJson.getString("result"));
					
					List<ChartPoint> points = new ArrayList<ChartPoint>();
					// The i <= 5 bound caps each series at six records (indexes 0 to 5), the same
					// in all four loops.
					for (int i = 0; i < jsonArray.length() && i <= 5; i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						ChartPoint point = new ChartPoint();
						point.setxLabel(getDateTime(jsonObject.getString("currentTime")));
						point.setyLabel(Float.parseFloat(jsonObject.getString("value")));
						
						// Inserting at index 0 reverses the reply's order: records a, b, c become
						// c, b, a, so the last record read is drawn leftmost.
						points.add(0,point);
					}
					
					points = new ArrayList<ChartPoint>();
					for (int i = 0; i < jsonArray.length() && i <= 5; i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						ChartPoint point = new ChartPoint();
						point.setxLabel(getDateTime(jsonObject.getString("currentTime")));
						// A missing or non-array "sport" is logged and treated as no sport, and
						// the point keeps ChartPoint's own default y, as it does when the first
						// entry has no number as its value. Only the first sport entry's value is
						// plotted.
						JSONArray sportArray = null;
						try {
							sportArray = jsonObject.getJSONArray("sport");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(sportArray != null && sportArray.length() > 0){
							point.setyLabel((float) sportArray.getJSONObject(0).optDouble("value", point.getyLabel()));
						}
						
						points.add(0,point);
					}
					setLineChart(sportChart, points);
					
					List<ChartPoint> dietPoints = new ArrayList<ChartPoint>();
					for (int i = 0; i < jsonArray.length() && i <= 5; i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						ChartPoint point = new ChartPoint();
						point.setxLabel(getDateTime(jsonObject.getString("currentTime")));
						// Same rule as sport: a missing "diet" is logged, a first entry without a
						// number keeps the default y, and only its first entry's value is used.
						JSONArray dietArray = null;
						try {
							dietArray = jsonObject.getJSONArray("diet");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(dietArray != null && dietArray.length() > 0){
							point.setyLabel((float) dietArray.getJSONObject(0).optDouble("value", point.getyLabel()));
						}
						dietPoints.add(0,point);
					}
					setBarChart(dinnerChart, dietPoints);
					
					List<PressureChartPoint> pointList = new ArrayList<PressureChartPoint>();
					for (int i = 0;i< jsonArray.length() && i <= 5; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						PressureChartPoint point = new PressureChartPoint();
						point.setxLabel(getDateTime(jsonObject.getString("currentTime")));
						// optString gives an empty string for a missing key, and parsing it throws
						// NumberFormatException; a missing systolic value leaves both values at
						// their defaults, while a missing diastolic one keeps only the diastolic
						// default.
						String sbp = jsonObject.optString("pressureSbp");
						String dbp = jsonObject.optString("pressureDbp");
						try {
							point.setySbp(Float.parseFloat(sbp));
							point.setyDbp(Float.parseFloat(dbp));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						pointList.add(0, point);
						
					}
					setPressureChart(pressureChart,pointList);
				} else {
					Toast.makeText(getActivity(),
							msgJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mAverageHandler = new Handler() {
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

		private void execute(Message msg) {
			if (getActivity() == null) return;
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					// Gson maps the result object onto BloodAverageBean, whose averageNumber is
					// parsed from text to a float.
					String json = msgJson.getString("result");
					Gson gson = new Gson();
					
					BloodAverageBean average = gson.fromJson(json, BloodAverageBean.class);
					// The "#0.0" pattern keeps one decimal and at least one whole digit: 12.34
					// shows as "12.3" and 0.5 as "0.5".
					DecimalFormat mFormat = new DecimalFormat("#0.0");
					float f = Float.parseFloat(average.averageNumber);
					String value=mFormat.format(f);
					
					avaTv.setText(value + "mmol/L");
					
					goodTv.setText(average.qualifiedNumber + "次");
					badTv.setText(average.unQualifiedNumber + "次");
					// The ring's maximum is the total count and its progress the unqualified
					// count; 8 qualified and 2 unqualified give 2 of 10.
					roundBar.setMax(average.qualifiedNumber + average.unQualifiedNumber);
					roundBar.setProgress(average.unQualifiedNumber);
				} else {
					Toast.makeText(getActivity(),
							msgJson.get("message").toString(), Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the thread started in setPatientId; the reply comes back through mHandler.
			URLServer server = new URLServer(mHandler);
			server.getPatientInfo(AppToolKit.token, AppToolKit.doctor.getId(),
					patientId);
		}
	};
	
	private Runnable getBloodsugarRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mGetBloodsugarHandler);
			server.getPatientBloodsugar(AppToolKit.token,AppToolKit.doctor.getId(),patientId);
		}
	};
	
	private Runnable getBloodAverageRunnable = new Runnable() {
		@Override
		public void run() {
			URLServer server = new URLServer(mAverageHandler);
			// The third argument is passed to the server as the literal 30.
			server.getBloodAvarage(AppToolKit.token,patientId,30);
		}
	};

	/**
	 * Each call starts three new requests; calling it again for another patient lets whichever
	 * reply arrives last fill each view.
	 */
	public void setPatientId(String patientId) {
		this.patientId = patientId;
		mThread = new Thread(runnable);
		mThread.start();
		
		mThread = new Thread(getBloodsugarRunnable);
		mThread.start();
		
		mThread = new Thread(getBloodAverageRunnable);
		mThread.start();
	}
	
	/**
	 * Labels and entries are built in the same pass, and each entry's x index is the indexOf the
	 * point, the position of the first equal point in the list, which pairs it with the label
	 * added at that position.
	 */
	private void setLineChart(LineChart lineChart,List<ChartPoint> pointList){
		ArrayList<String> xVals = new ArrayList<String>();

		ArrayList<Entry> yVals = new ArrayList<Entry>();
		for (ChartPoint point : pointList) {
			xVals.add(point.getxLabel());
			yVals.add(new Entry(point.getyLabel(), pointList.indexOf(point)));
		}
		LineDataSet set1 = new LineDataSet(yVals, "");
		set1.setCircleColor(Color.RED);
		set1.setLineWidth(2f);
		set1.setCircleRadius(3f);
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(set1);
		
		LineData data = new LineData(xVals,dataSets);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
		lineChart.setData(data);
	}
	
	/**
	 * Fills a single bar series the same way setLineChart fills its line, using the list's order
	 * for the x axis.
	 */
	private void setBarChart(BarChart barChart,List<ChartPoint> pointList){
		ArrayList<String> xVals = new ArrayList<String>();

		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		for (ChartPoint point : pointList) {
			xVals.add(point.getxLabel());
			yVals.add(new BarEntry(point.getyLabel(), pointList.indexOf(point)));
		}
		BarDataSet set1 = new BarDataSet(yVals, "餐饮");
		ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
		dataSets.add(set1);
		
		BarData data = new BarData(xVals,dataSets);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        barChart.setData(data);
	}
	
	/**
	 * Builds two bar series over the same x labels, diastolic first and systolic second, so each
	 * record gets a pair of bars; only the systolic series is given a color, and the diastolic one
	 * keeps the library default.
	 */
	private void setPressureChart(BarChart barChart,List<PressureChartPoint> points){
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> dbps = new ArrayList<BarEntry>();
		ArrayList<BarEntry> sbps = new ArrayList<BarEntry>();
		ArrayList<IBarDataSet> barSets = new ArrayList<IBarDataSet>();
		
		for (PressureChartPoint point : points) {
			xVals.add(point.getxLabel());
			dbps.add(new BarEntry(point.getyDbp(), points.indexOf(point)));
			sbps.add(new BarEntry(point.getySbp(), points.indexOf(point)));
		}
		
		BarDataSet dbpSet = new BarDataSet(dbps, "舒张压");
		BarDataSet sbpSet = new BarDataSet(sbps, "收缩压");
		
		
		sbpSet.setColor(Color.rgb(243, 95, 83));
		barSets.add(dbpSet);
		barSets.add(sbpSet);
		
		BarData data = new BarData(xVals,barSets);
        data.setValueTextColor(Color.BLACK);
        data.setValueTextSize(9f);
        barChart.setData(data);
	}
	
	/**
	 * Returns null for a null or empty string; otherwise drops the first five characters, so
	 * "abcdefg" becomes "fg" and a five-character string becomes an empty label.
	 */
	private String getDateTime(String dateTime){
		if(TextUtils.isEmpty(dateTime)){
			return null;
		}
		return dateTime.substring(5);
	}
}
