/*
 * Feeds an expandable list with nine fixed blood-sugar groups. Each group opens to a single line
 * chart drawn from one shared list of daily records. Group 0 plots every reading of every day,
 * with eight x slots per day; groups 1 to 8 each plot one stage, found as groupPosition minus 1.
 * Tapping the previous or next text in a group header moves the shared page and calls requestData,
 * which makes the network call on a new thread. The reply goes to the main looper, is dropped if
 * page or stage changed in the meantime, is parsed by mHandler, and ends in setListData, which
 * redraws every chart.
 */
package com.landavia.suizhen.android.patient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.entity.BloodSugarVO;
import com.landavia.suizhen.android.entity.ItemsVO;
import com.landavia.suizhen.android.patient.MyMarkerView2;
import com.landavia.suizhen.android.service.URLServer;
import com.landavia.suizhen.android.utils.TimeFormater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 血糖Adapter
 */
public class BloodSugarAdapter extends BaseExpandableListAdapter {

	// 声明上下文对象
	private Context mContext;
	// 一级条目的标题
	private String[] groupList = {"全天血糖数据",
								  "空腹血糖数据",
								  "早餐后血糖数据",
								  "午餐前血糖数据",
								  "午餐后血糖数据",
								  "晚餐前血糖数据",
								  "晚餐后血糖数据",
								  "睡前血糖数据",
								  "随机血糖数据"};

	// 二级条目内容（图表数据）
	private List<ItemsVO> itemList;
	/**
	 * Set only through setParams and sent with every request.
	 */
	private String patientId ;
	/**
	 * Page sent to the server. It is changed by the header taps and by setParams, and read again
	 * when a reply arrives to tell whether that reply is stale.
	 */
	private int page = 0 ;
	//默认每次请求的数据条数
	private int size = 31 ;
	/**
	 * Stage filter sent to the server; it stays -1 until setParams sets it, and it is also
	 * compared when a reply arrives.
	 */
	private int timeStage = -1 ;
	// 已读取的全部血糖值，用于日志输出
	List<Float> readValues = new ArrayList<>();


	/**
	 * Keeps only the context: no data shows until setListData is called, and no request is made
	 * until a header is tapped.
	 */
	public BloodSugarAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getGroupCount() {

		return groupList == null ? 0 : groupList.length ;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Each group has exactly one child row, which holds its chart.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList == null ? null : groupList[groupPosition] ;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The chart is built in getChildView straight from itemList, so no per-child object is
		// returned.
		return null ;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions themselves, which stay stable because groupList is fixed.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_blood_group, null);
			groupHolder.titleTv = (TextView) convertView.findViewById(R.id.blood_group_title);
			groupHolder.imageView = (ImageView) convertView.findViewById(R.id.blood_group_iv);
			groupHolder.preTv = (TextView) convertView.findViewById(R.id.blood_group_previous);
			groupHolder.nextTv = (TextView) convertView.findViewById(R.id.blood_group_next);
			// These listeners change the adapter-wide page, not anything tied to this group, so a
			// tap in any expanded header reloads the data behind every chart. A recycled view
			// keeps the listeners it was created with, which still works because they touch only
			// adapter fields.
			groupHolder.preTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moves one page further from page 0, the newest, then reloads.
					page ++;
					requestData();
				}
			});
			groupHolder.nextTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Page 0 is the newest, so there is no next page before it.
					if (page > 0) {
						page --;
						requestData();
					}
				}
			});
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		//绑定数据
		groupHolder.titleTv.setText(groupList[groupPosition]);
		// The paging controls show only on expanded groups.
		if (isExpanded) {
			groupHolder.imageView.setImageResource(R.drawable.icon_up);
			groupHolder.preTv.setVisibility(View.VISIBLE);
			groupHolder.nextTv.setVisibility(View.VISIBLE);
		} else {
			groupHolder.imageView.setImageResource(R.drawable.icon_down);
			groupHolder.preTv.setVisibility(View.GONE);
			groupHolder.nextTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// 每次都重新创建图表视图
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_blood_child, null);
		LineChart mChart = (LineChart) view.findViewById(R.id.blood_child_chart);
		//不显示边框
		mChart.setDrawBorders(false);
		// no description text
		mChart.setDescription("");
		mChart.setNoDataTextDescription("无血糖数据");
		mChart.setDrawGridBackground(false);
		// enable touch gestures
		mChart.setTouchEnabled(true);
		// enable scaling and dragging
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		// Only horizontal zoom is allowed, so the fixed y range set below stays as it is.
		mChart.setScaleYEnabled(false);
		// if disabled, scaling can be done on x- and y-axis separately
		mChart.setPinchZoom(false);
		mChart.setDoubleTapToZoomEnabled(false);
		//设置选中数值监听器
		mChart.setOnChartValueSelectedListener(new MySelectListener());
		// 设置x轴显示属性
		XAxis xAxis = mChart.getXAxis();
		//设置x轴坐标的位置
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		//设置x轴的虚线
		xAxis.enableGridDashedLine(3f, 8f, 0f);
		//不避免首尾标签被裁剪
		xAxis.setAvoidFirstLastClipping(false);
		//设置显示x轴的线
		xAxis.setDrawAxisLine(true);
		//设置要绘制的标签之间的间隔
		xAxis.setSpaceBetweenLabels(1);
		//设置不跳过任何标签
		xAxis.setLabelsToSkip(0);

		// 设置y轴的最大值和最小值
		final YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setStartAtZero(false);
		leftAxis.setDrawZeroLine(false);
		// The y range is pinned to 0–33 mmol/L with 12 evenly forced labels, so every chart shares
		// one scale whatever its data.
		leftAxis.setAxisMaxValue(33.0f);
		leftAxis.setAxisMinValue(0.0f);
		leftAxis.setLabelCount(12, true);
		leftAxis.setSpaceBottom(0);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false);

		LimitLine min = null;
		LimitLine max = null;
		//赋值最大值和最小值
		switch (groupPosition) {
			case 0 :
			case 8 :
				//全天、随机血糖
				min = new LimitLine(3.9f, "3.9mmol/L");
				max = new LimitLine(7.8f, "7.8mmol/L");
				mChart.setMarkerView(new MyMarkerView2(mContext, R.layout.view_marker_view,7.8f,3.9f));
				break;
			case 1 :
			case 3 :
			case 5 :
			case 7 :
				//空腹、午餐前、晚餐前、睡前血糖
				min = new LimitLine(3.9f, "3.9mmol/L");
				max = new LimitLine(6.1f, "6.1mmol/L");
				mChart.setMarkerView(new MyMarkerView2(mContext, R.layout.view_marker_view,6.1f,3.9f));
				break;
			case 2 :
			case 4 :
			case 6 :
				//早、中、晚饭后血糖
				min = new LimitLine(4.4f, "4.4mmol/L");
				max = new LimitLine(7.8f, "7.8mmol/L");
				mChart.setMarkerView(new MyMarkerView2(mContext, R.layout.view_marker_view,7.8f,4.4f));
				break;
		}
		min.setLineColor(Color.RED);
		min.setTextColor(Color.RED);
		min.setTextSize(12);
		max.setLineColor(Color.RED);
		max.setTextColor(Color.RED);
		max.setTextSize(12);
		leftAxis.addLimitLine(max);
		leftAxis.addLimitLine(min);
		Legend l = mChart.getLegend();
		l.setEnabled(false);
		// Drops any earlier data before setData; getLineData returns null if no list has been set
		// yet.
		mChart.clear();
		// Subtracting one sends group 0 to -1, the all-day layout, and groups 1 to 8 to stages 0
		// to 7; for example, group 3 asks for stage 2.
		LineData mLineData = getLineData(groupPosition-1);
		if (groupPosition == 0){
			mChart.setData(mLineData);
			// 25 slots show a little over three days at eight slots each, while the per-stage
			// charts show eight days.
			mChart.setVisibleXRangeMaximum(25);
		}else {
			mChart.setData(mLineData);
			mChart.setVisibleXRangeMaximum(8);
		}
		mChart.notifyDataSetChanged();
		// Scrolls back to slot 0, the first record in itemList.
		mChart.moveViewToX(0);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupHolder {
		TextView titleTv;
		ImageView imageView;
		TextView preTv;
		TextView nextTv;
	}

	class ChildHolder {
		LineChart lineChart;
	}

	/**
	 * Builds the chart data from itemList, either for one stage (0 to 7) or, when given -1, for
	 * all stages. Every value it reads in the all-day layout is also added to readValues for
	 * logging.
	 */
	private LineData getLineData(int position) {
		LineData mLineData = null;
		if (null == itemList){
			return mLineData;
		}
		ArrayList<String> xValues = new ArrayList<>();
		ArrayList<String> xIndex = new ArrayList<>();
		ArrayList<Entry> yValues = new ArrayList<>();
		ArrayList<ILineDataSet> dataSets = new ArrayList<>();
		//循环获取数据
		if (position == -1){
			for (int i = 0; i < itemList.size(); i ++){
				xValues.add(TimeFormater.formatForChart(itemList.get(i).getQueryDate()));
				xIndex.add(TimeFormater.formatForChart(itemList.get(i).getQueryDate()));
				// 每天占8个刻度，日期之后补7个空标签
				for (int j = 0 ; j<7; j++){
					xIndex.add("");
				}
			}
			for (int i = 0; i < xValues.size(); i ++){
				//xIndex索引
				int k = -1;
				//获取单日的X轴
				String date = xValues.get(i);
				// Finds the slot holding this day's date label. If two days format to the same
				// label, the last match wins, and both days' points go to that later slot.
				for (int j = 0 ; j < xIndex.size(); j++){
					if (date.equals(xIndex.get(j))){
						k = j;
					}
				}

				// Keyed by stage, so a second reading of the same stage on one day replaces the
				// first.
				HashMap<Integer,Float> mMap = new HashMap<>();
				int j = -1;
				List<BloodSugarVO> vos;
				if (itemList.get(i).getBloodSugarDTOs() != null) {
					vos = itemList.get(i).getBloodSugarDTOs();
					for (int m = 0 ; m < vos.size() ; m++){
						int stage = vos.get(m).getStage();
						float value  = vos.get(m).getValue();
						mMap.put(stage,value);
						readValues.add(value);
					}
					// Sorting the stages adds each day's entries in rising x order.
					Object[] key = mMap.keySet().toArray();
					Arrays.sort(key);
					for (int l = 0; l<key.length;l++){
						Log.d("msg","key"+key[l]+"====value"+mMap.get(key[l])+"===日期:"+xIndex.get(k));
						// Stages 0 to 7 become the offset j within the day's eight slots; for
						// example, day 2 (k = 16) with stage 5 gives x = 21.
						switch ((Integer) key[l]){
							case 0 :
								j = 0;
								break;
							case 1 :
								j = 1;
								break;
							case 2 :
								j = 2;
								break;
							case 3 :
								j = 3;
								break;
							case 4 :
								j = 4;
								break;
							case 5 :
								j = 5;
								break;
							case 6 :
								j = 6;
								break;
							case 7 :
								j = 7;
								break;
						}
						// The stage offset is also stored as the entry's data, which
						// MySelectListener logs.
						yValues.add(new Entry(mMap.get(key[l]),j+k,j));
					}
				}
			}
		}else {
			// Per-stage charts plot one point per day at x = day index. Only the day's first reading
			// of this stage is used. Days with no such reading get no point, so the line bridges them.
			for (int i = 0; i < itemList.size(); i ++){
				xValues.add(TimeFormater.formatForChart(itemList.get(i).getQueryDate()));
				List<BloodSugarVO> vos;
				if (itemList.get(i).getBloodSugarDTOs() != null) {
					vos = itemList.get(i).getBloodSugarDTOs();
					for (int m = 0 ; m < vos.size() ; m++){
						if (vos.get(m).getStage() == position) {
							float value = vos.get(m).getValue();
							// x is the day index, and the stage is kept as the entry's data.
							yValues.add(new Entry(value,i,position));
							break;
						}
					}
				}
			}
		}
		// One dataset holds all points; its label is empty and the legend is disabled.
		LineDataSet lineDataSet = new LineDataSet(yValues,"");
		lineDataSet.setDrawValues(false);
		lineDataSet.setCircleColor(mContext.getResources().getColor(R.color.title_bar));
		lineDataSet.setColor(mContext.getResources().getColor(R.color.title_bar));
		lineDataSet.setDrawHighlightIndicators(false);
		lineDataSet.setCircleSize(2f);
		lineDataSet.setDrawCircleHole(false);
		dataSets.add(lineDataSet);
		// The all-day chart uses the padded slot labels and per-stage charts use one label per
		// day, matching the x indexes given to the entries above.
		if (position == -1) {
			mLineData = new LineData(xIndex, dataSets);
		}else {
			mLineData = new LineData(xValues, dataSets);
		}
		//输出数值
		Log.d("msg","size == "+readValues.size());
		for (int i = 0 ; i<readValues.size(); i ++){
			Log.d("msg","集合数据"+i+" = " + readValues.get(i));
		}
		return mLineData;
	}

	/**
	 * Keeps the caller's list itself and rebuilds all views, which redraws every open chart.
	 */
	public void setListData(List<ItemsVO> list){
		itemList = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the list that was passed to setListData, so the caller's list is emptied too; it
	 * does nothing before a list has been set.
	 */
	public void clearData(){
		if (itemList != null){
			itemList.clear();
			notifyDataSetChanged();
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is acted on; any other message is ignored.
			switch (msg.what) {
				case 0:
					execute(msg);

					break;
				default:
					break;
			}
		}
		// Expects msg.obj to be JSON with code and result; code "0" means success, and result
		// holds a JSON string whose items array maps to ItemsVO objects. Any other code leaves the
		// shown data as it is. Any exception, such as a missing key or a null msg.obj, shows a
		// load-failure toast and keeps the old data.
		private void execute(Message msg) {
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				Log.d("msg", msgJson.toString());
				if (msgJson.get("code").toString().equals("0")) {

					Gson gson = new Gson();
					JsonParser parser = new JsonParser();  //创建json解析器
					JsonObject resultObject = parser.parse(msgJson.getString("result")).getAsJsonObject();
					JsonArray items = resultObject.getAsJsonArray("items");
					// This local list shadows the field, and it reaches the adapter only through
					// setListData after every item has parsed, so one bad item leaves the old list
					// showing.
					List<ItemsVO> itemList = new ArrayList<>();
					for(JsonElement obj : items ) {
						ItemsVO itemsVO = gson.fromJson(obj, ItemsVO.class);
						itemList.add(itemsVO);
					}
					setListData(itemList);

				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "血糖数据加载失败", Toast.LENGTH_LONG).show();
			}

		}
	};
	/**
	 * Runs on a new thread for each request; URLServer gets a Handler on the main looper, so its
	 * reply is handled on the UI thread.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			// The reply reaches mHandler only while page and stage are still the ones asked for, so a
			// reply to an earlier tap cannot replace a later page, whatever order they come back in.
			final int requestedPage = page, requestedStage = timeStage;
			URLServer mServer = new URLServer(new Handler(mContext.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (requestedPage == page && requestedStage == timeStage) {
						mHandler.handleMessage(msg);
					}
				}
			});
			// Sends the captured page and stage, not the live fields, so the request matches the
			// values its reply is checked against.
			mServer.getBloodsugarInfo(AppToolKit.token, AppToolKit.doctor.getId(), patientId, requestedPage, size,requestedStage);
			Log.d("msgJson", "doctorId= " + AppToolKit.doctor.getId() +", id = "+ patientId+" , page = " + requestedPage +" , size" + size + " ,timestage = "+requestedStage);
		}
	};

	private void requestData()
	{

		// Each call starts a new thread, so rapid taps can overlap, and the stale check in
		// runnable decides which reply is used.
		Thread mThread = new Thread(runnable);
		mThread.start();
	}
	/**设置请求参数
	 *
	 **/
	public void setParams(String patientId,int page,int size,int timeStage){
		// Only stores the values, with size replacing the default 31; no request is made until a
		// header is tapped.
		this.patientId = patientId ;
		this.page = page ;
		this.size = size ;
		this.timeStage = timeStage;
	}

	//图表Item点点击事件
	private class MySelectListener implements OnChartValueSelectedListener{

		@Override
		public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
            // Logs the tapped entry; its data is the stage set in getLineData.
            Log.d("msg","data = "+ e.getData() + " dataSetIndex = "+dataSetIndex + "  e = "+e.getVal() + " x = "+e.getXIndex() + "  h.range = "+h.getRange());

		}

		@Override
		public void onNothingSelected() {

		}

	}

	//图表手势事件
	private class MyGestureListener implements OnChartGestureListener{

		@Override
		public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
			// Only the start and end of a gesture are logged; the other callbacks do nothing.
			Log.d("msg","-----onChartGestureStart-----");
		}

		@Override
		public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
			Log.d("msg","-----onChartGestureEnd-----");

		}

		@Override
		public void onChartLongPressed(MotionEvent me) {

		}

		@Override
		public void onChartDoubleTapped(MotionEvent me) {

		}

		@Override
		public void onChartSingleTapped(MotionEvent me) {

		}

		@Override
		public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

		}

		@Override
		public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

		}

		@Override
		public void onChartTranslate(MotionEvent me, float dX, float dY) {

		}
	}
}
