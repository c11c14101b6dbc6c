/*
 * Shows the doctor's finished follow-ups in a pull-to-refresh list. A fetch thread calls
 * URLServer.getFlupList with status "1". mHandler's execute parses the reply into FlupRecord
 * objects in mFlupPatientList and hands them to FlupRecordAdapter. Fetches start on every onResume
 * and on each pull-down, while pull-up does nothing. Tapping a row opens FlupProcessActivity for
 * that follow-up.
 */
package com.landavia.suizhen.android.flup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseFragment;
import com.landavia.suizhen.android.entity.FlupRecord;
import com.landavia.suizhen.android.service.URLServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成随访
 */
public class FlupFinishedFragment extends BaseFragment {
	
	private TextView txtInformation;
	private PullToRefreshListView mPullRefreshListView;
	private ArrayList<FlupRecord> mFlupPatientList;
	private FlupRecordAdapter mFlupRecordAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_flup_finished, container, false);
	}
	
	@Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        
		super.onActivityCreated(savedInstanceState); 
		
		mPullRefreshListView = (PullToRefreshListView)getView().findViewById(R.id.pull_refresh_list);  
		txtInformation = (TextView)getView().findViewById(R.id.txtInformation);
		
		ListView actualListView = mPullRefreshListView.getRefreshableView(); 
		mFlupRecordAdapter = new FlupRecordAdapter(getActivity());
		
	    actualListView.setAdapter(mFlupRecordAdapter);  
	    mFlupPatientList = new ArrayList<FlupRecord>();
	    mFlupRecordAdapter.setData(mFlupPatientList);
		
	    mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					// Here position runs one ahead of the list index, so position 1 reads element
					// 0. An out-of-range index, such as position 0, throws, and the catch drops
					// the tap.
					FlupRecord flupRecord = mFlupPatientList.get(position - 1);
					
					Intent intent = new Intent();
					intent.setClass(getView().getContext(), FlupProcessActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The id is sent as a String, as in the executing list, but no flupStatus
					// extra is put here.
					intent.putExtra("followupId", String.valueOf(flupRecord.getId()));
		            intent.putExtra("patientName", flupRecord.getName());
		            intent.putExtra("patientHeadThumb",flupRecord.getHeadThumb());
		            startActivity(intent);
				}catch(Exception ex){
					
				}
			}
	    });
	    
	    mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

	    	/**
			 * 下拉刷新
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
								
				// Each pull-down starts its own fetch thread and overwrites mThread with the
				// newest one.
				mThread = new Thread(runnable);
				mThread.start();
			}

			/**
			 * 上拉刷新
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}  
	    }); 
    }
	
	@Override
	public void onResume() {

		super.onResume();
		
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	/**
	 * 数据获取
	 */
    private Runnable runnable = new Runnable(){

		public void run(){  

			URLServer server = new URLServer(mHandler);
			server.getFlupList(AppToolKit.token, AppToolKit.doctor.getId(), "1");
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override  
		public void handleMessage(Message msg) {  
			switch (msg.what) {
			
				case 0: 
					execute(msg);
					break;
				
			} 
		}
		
		private void execute(Message msg){  
			 
			// The adapter sees new data through setData in the non-empty branch, and is notified
			// at the end of every reply. The refresh ends on every reply, refused ones included.
			mPullRefreshListView.onRefreshComplete();
			// Cleared before parsing, so a refused or failed reply leaves the list empty. An item
			// that fails partway through the array keeps only the rows parsed before it.
			mFlupPatientList.clear();  
	    	
			JSONObject jsonObj;
			
			try {
				
				jsonObj = new JSONObject(msg.obj.toString());
				
				if(jsonObj.get("code").toString().equals("0")){
					
					JSONObject result = new JSONObject(jsonObj.get("result").toString());
					JSONArray array =new JSONArray(result.get("followupList").toString());  
					
					for(int i = 0;i < array.length();i++){ 
						
					    JSONObject item = array.getJSONObject(i);
					    
					    FlupRecord flupRecord = new FlupRecord();
						flupRecord.setId(item.getInt("followupId"));
						flupRecord.setName(item.getString("name"));
						flupRecord.setAge(item.getString("age"));
						// Any sex value other than 1 is shown as 女.
						if(item.getInt("sex") == 1)
							flupRecord.setSex("男");
						else
							flupRecord.setSex("女");
						
						flupRecord.setHeadThumb(item.getString("headThumb"));
						
						// A missing or empty finishTime gives the placeholder text instead of a
						// label with a blank time.
						if(item.has("finishTime") && !item.getString("finishTime").isEmpty())
							flupRecord.setOperateTime("结束时间：" + item.getString("finishTime"));
						else
							flupRecord.setOperateTime("无结束时间");
					    
					    mFlupPatientList.add(flupRecord);  
					}  
					
					// When the reply holds no items, the pull list is hidden. While it is hidden
					// it cannot be pulled, so only onResume can start another fetch.
					if(mFlupPatientList == null || mFlupPatientList.isEmpty()){
						mPullRefreshListView.setVisibility(View.GONE);
						txtInformation.setVisibility(View.VISIBLE);
						txtInformation.setText("无已完成的随访数据");
					}else {
						mPullRefreshListView.setVisibility(View.VISIBLE);
						txtInformation.setVisibility(View.GONE);
						
						mFlupRecordAdapter.setData(mFlupPatientList); 
					}
				}else{	
					// The message comes from the reply's message field and is shown through the
					// application context.
					Toast.makeText(AppToolKit.getInstance(), jsonObj.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mFlupRecordAdapter.notifyDataSetChanged();
		 }
	};
}
