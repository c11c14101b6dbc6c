/*
 * Loads one patient's course records from the server on a worker thread and draws each record as a
 * timeline row inside the activity's patientCourseContainer. setPatientId starts the request, and
 * mHandler receives the reply, parses it and builds one row per record through
 * getMedicalItemLayout. A row holds a date column, a dot-and-line marker and content. The content
 * has an optional description and image thumbnails, sorted into three type buckets and wrapped
 * into rows that fit the screen width. Tapping a thumbnail opens ImageViewActivity with that
 * image's path.
 */
package com.landavia.suizhen.android.patient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseFragment;
import com.landavia.suizhen.android.common.ImageViewActivity;
import com.landavia.suizhen.android.entity.MedicalItem;
import com.landavia.suizhen.android.manager.ImageLoaderManager;
import com.landavia.suizhen.android.service.URLServer;
import com.landavia.suizhen.android.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientCourseFragment extends BaseFragment {
	
	/**
	 * 确诊宽度
	 */
	private static final int WIDTH_DIAGNOSIS = 80;
	// 隔离宽度
	private static final int WIDTH_PROCESS_GAP = 5;
	/**
	 * 每个图片的宽度
	 */
	private static final int WIDTH_IMAGE_ITEM = 60;
	/**
	 * Shows the no-records message; it stays null until onActivityCreated runs.
	 */
	private TextView txtInformation;
	/**
	 * Set by setPatientId just before the request thread starts, and read by runnable on that
	 * thread.
	 */
	private String patientId;
	
	/**
	 * A Handler runs its messages on the thread that created it. That lets execute touch views,
	 * although the network call ran on a worker thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what 0 is rendered; any other what is ignored.
			switch (msg.what) {
			case 0:
				execute(msg);
			default:
				break;
			}
		}

		// Expects msg.obj to hold the response JSON text. Code "0" renders result.medicalList and
		// any other code shows the server's message. A JSONException in any record stops rendering
		// at that record, and rows already added stay. A reply that comes after the fragment has
		// left its activity (the user left the screen) is dropped.
		private void execute(Message msg) {
			if (getActivity() == null) return;
			try {
				JSONObject msgJson = new JSONObject(msg.obj.toString());
				if (msgJson.get("code").toString().equals("0")) {
					JSONObject resultJson = new JSONObject(msgJson.get("result").toString());
					// getString yields the array's JSON text, which is parsed again here. If
					// medicalList is missing, this throws and nothing is drawn.
					JSONArray medicalList = new JSONArray(resultJson.getString("medicalList"));
					if(medicalList == null || medicalList.length() == 0){
						txtInformation.setText("无患者病程记录数据");
						txtInformation.setVisibility(View.VISIBLE);
					}else{
						txtInformation.setVisibility(View.GONE);
						txtInformation.setText("");
					}
					// Rows are appended to the container without clearing it, so a second reply
					// adds its rows after those already shown.
					for(int i = 0; i < medicalList.length(); i ++){
						JSONObject json = medicalList.getJSONObject(i);
						LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.patientCourseContainer);
						LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						layout.setOrientation(LinearLayout.VERTICAL);
						layout.addView(getMedicalItemLayout(getActivity(), json), params);
					}
				} else {
					Toast.makeText(getActivity(), msgJson.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the thread that setPatientId starts. It reads patientId together with the shared
	 * token and doctor id, and the reply goes to mHandler.
	 */
	private Runnable runnable = new Runnable(){
		@Override
		public void run() {
			URLServer server = new URLServer(mHandler);
			server.getPatientCourse(AppToolKit.token, AppToolKit.doctor.getId(), patientId);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_patient_coursedetails, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		txtInformation = (TextView) getView().findViewById(R.id.txtInformation);
	}
	
	/**
	 * Nothing is loaded until this is called. Each call starts a new request thread, stored in the
	 * inherited mThread, and that thread's records are added below any already shown.
	 */
	public void setPatientId(String patientId){
		this.patientId = patientId;
		this.mThread = new Thread(runnable);
		this.mThread.start();
	}
	
	
	/**
	 * Builds one horizontal record row from left to right: the date column, a 10dp timeline strip,
	 * then the content column that fills the rest. A JSONException from any field goes back to
	 * execute and stops rendering there.
	 */
	private LinearLayout getMedicalItemLayout(Context context, JSONObject jsonObject) throws JSONException{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(context.getResources().getColor(R.color.white));
		
		String treatTime = "";
		if (jsonObject.has("treatTime")) {
			// Keeps only the text before the first space, so a value of the form "date time" shows
			// just its date part.
			treatTime = jsonObject.getString("treatTime").split(" ")[0];
		}
		
		// 添加时间及标题条目
		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		// The date column is fixed at WIDTH_DIAGNOSIS dp, and recordWidth subtracts the same width
		// when sizing the image rows.
		LayoutParams params = new LayoutParams(LayoutUtil.dip2px(context, WIDTH_DIAGNOSIS), LayoutParams.WRAP_CONTENT);
		TextView titleView = new TextView(context);
		titleView.setHeight(LayoutUtil.dip2px(context, 20f));
		titleView.setText(R.string.treatment);
		titleView.setTextColor(context.getResources().getColor(R.color.sysblue));
		titleView.setTextSize(16);
		titleView.setGravity(Gravity.END);
		titleView.setPadding(0, 0, 20, 0);
		titleLayout.addView(titleView,params);
		TextView dateView = new TextView(context);
		dateView.setHeight(LayoutUtil.dip2px(context, 20f));
		dateView.setText(treatTime);
		dateView.setTextColor(context.getResources().getColor(R.color.sysgray));
		dateView.setTextSize(12);
		dateView.setGravity(Gravity.END);
		dateView.setPadding(0, 0, 20, 0);
		titleLayout.addView(dateView,params);
		// The same fixed-width params size both text lines and the whole column, so each one is
		// WIDTH_DIAGNOSIS dp wide.
		layout.addView(titleLayout, params);
		
		// 图片线及圆点线
		RelativeLayout processLayout = new RelativeLayout(context);
		processLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		View borderView = new View(context);
		borderView.setBackgroundColor(getResources().getColor(R.color.sysgray));
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutUtil.dip2px(
				context, 1f), LayoutParams.MATCH_PARENT);
		lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The 1dp line is centred and spans the strip's full height, and the dot added next sits
		// over it near the top.
		processLayout.addView(borderView, lineParams);
		
		ImageView imgProcess = new ImageView(context);
		RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(LayoutUtil.dip2px(
				context, 10f), LayoutUtil.dip2px(context, 10f));
		// Margins are in pixels here, not dp, so the dot's distance from the top changes with
		// screen density.
		borderParams.setMargins(0, 30, 0, 0);
		borderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imgProcess.setImageResource(R.drawable.dot_solid_blue);
		processLayout.addView(imgProcess,borderParams);
		
		RelativeLayout.LayoutParams processParams = new RelativeLayout.LayoutParams(LayoutUtil.dip2px(
				context, 10f), LayoutParams.FILL_PARENT);
		layout.addView(processLayout, processParams);
		
		// 添加描述或检查单条目
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setPadding(20, 0, 0, 0);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Description and images are each optional. A record with neither gives a row with an
		// empty content column.
		if (jsonObject.has("description")) {
			contentLayout.addView(getDescriptionLayout(context, jsonObject.getString("description")));
		}
		if(jsonObject.has("medicalDetailList")){
			@SuppressWarnings("rawtypes")
			List[] medicalDetailArray = getMedicalDetailMap(jsonObject.getJSONArray("medicalDetailList"));
			contentLayout.addView(getMedicalDetailLayout(context, medicalDetailArray));
		}
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.addView(contentLayout, contentParams);
		return layout;
	}

	
	private LinearLayout getDescriptionLayout(Context context, String description){
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setBackgroundColor(context.getResources().getColor(R.color.white));
		TextView labelView = new TextView(context);
		labelView.setText(context.getResources().getString(R.string.patientDesc));
		labelView.setTextColor(0xff666666);
		layout.addView(labelView, params);
		
		TextView titleView = new TextView(context);
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleView.setText(description);
		layout.addView(titleView, params);
		return layout;
	}
	
	/**
	 *  获取检查单集合
	 */
	@SuppressWarnings("unchecked")
	private List<?>[] getMedicalDetailMap(JSONArray jsonArray) throws JSONException{
		// Only slots 0 to 2 are filled, with type 0, 1 and 2 items; the other slots stay null. An
		// item of any other type is dropped, and an item missing id, path or type throws. Items
		// keep their array order within each bucket.
		@SuppressWarnings({ "rawtypes" })
		List[] array = new List[7];
		List<MedicalItem> diseaseCaseList = new ArrayList<MedicalItem>();
		List<MedicalItem> labSheetList = new ArrayList<MedicalItem>();
		List<MedicalItem> recipeList = new ArrayList<MedicalItem>();

		for(int i = 0; i < jsonArray.length(); i ++){
			JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
			MedicalItem item = new MedicalItem();
			item.setId(jsonObject.getString("id"));
			item.setPath(jsonObject.getString("path"));
			item.setDescription("");
			switch(jsonObject.getInt("type")){
				case 0: //病历资料
					diseaseCaseList.add(item);
					break;
				case 1: //检验单
					labSheetList.add(item);
					break;
				case 2: //处方单
					recipeList.add(item);
					break;
			}
		}
		
		array[0] = diseaseCaseList;
		array[1] = labSheetList;
		array[2] = recipeList;
		return array;
	}
	
	/**
	 *  拼装检查单试图
	 */
	@SuppressWarnings("rawtypes")
	private LinearLayout getMedicalDetailLayout(Context context, List[] array
			) throws JSONException {
		
		// Stacks up to three titled thumbnail groups in bucket order. A bucket with no items gets
		// no title at all.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params0 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setBackgroundColor(context.getResources().getColor(R.color.white));
		
		// 设置图片尺寸
		WindowManager winManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);      
		   
        DisplayMetrics displayMetrics = new DisplayMetrics();                    
        
        winManager.getDefaultDisplay().getMetrics(displayMetrics);               
        // Width in dp left for thumbnails: the screen width converted to dp, minus the date column
        // and the gap. A 360dp-wide screen gives 360 - 80 - 5 = 275.
        int recordWidth=LayoutUtil.px2dip(getActivity(), displayMetrics.widthPixels)-WIDTH_DIAGNOSIS-WIDTH_PROCESS_GAP;
		//病历资料
		if(array[0].size() > 0){
			View diseaseCaseLayout = createMedicalItemLayout(context, array[0],
					getResources().getText(R.string.diseaseCase).toString(),recordWidth);
			layout.addView(diseaseCaseLayout, params0);
		}
		//检验单
		if(array[1].size() > 0){
			View labSheetLayout = createMedicalItemLayout(context, array[1],
					getResources().getText(R.string.labSheet).toString(),recordWidth);
			layout.addView(labSheetLayout,params0);
		}
		//处方单
		if(array[2].size() > 0){
			View recipeLayout = createMedicalItemLayout(context, array[2],
					getResources().getText(R.string.recipe).toString(),recordWidth);
			layout.addView(recipeLayout, params0);
		}
		
		return layout;
	}
	
	/**
	 *  创建病历单LinearLayout
	 */
	private LinearLayout createMedicalItemLayout(Context context, List<?> medicalItemList, String title,int recordWidth){
		LinearLayout itemLayout = new LinearLayout(context);
		LayoutParams params0 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		itemLayout.setLayoutParams(params0);
		LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout titleLayout = new LinearLayout(context);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(0xff666666);
		titleLayout.addView(titleView);
		itemLayout.addView(titleLayout,params1);
		LinearLayout imagesLayout = new LinearLayout(context);
		imagesLayout.setOrientation(LinearLayout.VERTICAL);
		// 每个图片占宽度加10的间距
		int itemPerRowCount = (int)Math.floor(recordWidth/(WIDTH_IMAGE_ITEM+10f));
		// Seven items at three per row give ceil(7 / 3) = 3.
		int rowCount = (int)Math.ceil(((float)medicalItemList.size()/itemPerRowCount));
		LinearLayout currentRowLayout = null;
		for(int j = 0 ; j < medicalItemList.size(); j++){
			MedicalItem item = (MedicalItem)medicalItemList.get(j);
			// A new row is made when there is none yet or the current one holds itemPerRowCount
			// images. Once a row is made, the check fails for the remaining passes. With 7 items
			// and 3 per row, items 0-2, 3-5 and 6 fill three rows.
			for(int i = 0; i < rowCount; i++){
				if(null==currentRowLayout || currentRowLayout.getChildCount()>=itemPerRowCount){
					currentRowLayout = new LinearLayout(context);
					currentRowLayout.setOrientation(LinearLayout.HORIZONTAL);
					LayoutParams rowParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					imagesLayout.addView(currentRowLayout,rowParams);	
				}
			}
			ImageView imageView = new ImageView(context);
			LayoutParams imageParams = new LayoutParams(LayoutUtil.dip2px(context, WIDTH_IMAGE_ITEM),LayoutUtil.dip2px(context, WIDTH_IMAGE_ITEM));
			// The 10px right padding sits inside the 60dp square, so the picture shrinks slightly
			// and leaves a gap before the next thumbnail.
			imageView.setPadding(0, 0, 10, 0);//左右间距 
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			currentRowLayout.addView(imageView,imageParams);
			// Copied into a final local so that the click listener can capture it.
			final String path=item.getPath();
			//设置点击事件
			imageView.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), ImageViewActivity.class);
					intent.putExtra("path", path);
					startActivity(intent);
				}
			});  
			// Universal Image Loader fetches the image asynchronously and sets it on the view when
			// it arrives, using the shared default display options.
			ImageLoader.getInstance().displayImage(item.getPath(), imageView, ImageLoaderManager.getInstance().getDefaultOptions());
		}
		itemLayout.addView(imagesLayout, params0);
		return itemLayout;	
	}
}
