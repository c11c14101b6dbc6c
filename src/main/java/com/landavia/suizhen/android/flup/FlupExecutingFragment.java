/*
 * Shows the doctor's in-progress follow-ups as a list and keeps it current. Each fetch runs on a
 * new thread that calls URLServer.getFlupList with status "0". mHandler's execute method handles
 * the reply: it rebuilds flupRecordList and refreshes the SimpleAdapter. A fetch starts on every
 * onResume, and also whenever the push receiver gets a payload equal to its constant. The receiver
 * is registered in onActivityCreated and unregistered in onDestroyView, so those two calls must
 * stay paired. Tapping a row opens FlupProcessActivity with that row's id, name and thumbnail.
 */
package com.landavia.suizhen.android.flup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseFragment;
import com.landavia.suizhen.android.manager.ImageLoaderManager;
import com.landavia.suizhen.android.service.URLServer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行中随访
 */
public class FlupExecutingFragment extends BaseFragment {

	private ListView flupRecordListView;
	/**
	 * Backing rows for the adapter, keyed ItemId, ItemName, ItemAge, ItemSex, ItemDate and
	 * ItemHeadThumb. SimpleAdapter keeps this same list object, so it is cleared and refilled in
	 * place rather than replaced.
	 */
	private ArrayList<HashMap<String,Object>> flupRecordList;  
	private SimpleAdapter listItemAdapter;
	/**
	 * Empty-state label, shown only when a successful reply holds no follow-ups.
	 */
	private TextView txtInformation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_flup_executing, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		flupRecordListView = (ListView)getView().findViewById(R.id.listView);
		flupRecordList = new ArrayList<HashMap<String,Object>>();
		
		// The two arrays pair up by position: ItemHeadThumb goes to imgHeadThumb, ItemName to the
		// title view, and so on. ItemId stays in each map but is bound to no view.
		listItemAdapter = new SimpleAdapter(getActivity(),flupRecordList,
    		R.layout.adapter_flup_executing_item,
    		new String[] {"ItemHeadThumb","ItemName","ItemAge","ItemSex","ItemDate"},
    		new int[] {R.id.imgHeadThumb,R.id.id_flup_initiating_title,R.id.id_flup_initiating_age,R.id.id_flup_initiating_sex,R.id.id_flup_initiating_time}
    	);
		flupRecordListView.setAdapter(listItemAdapter);
		
		listItemAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {  
            
            @Override  
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // The thumbnail value is a URL string, so image views load it through ImageLoader.
                // Returning true skips SimpleAdapter's own binding; returning false lets it set
                // the text on the TextViews.
                if (view instanceof ImageView && data != null) {  
                	
                	ImageView imageView = (ImageView)view;
                   
            		ImageLoader.getInstance().displayImage(data.toString(), imageView, ImageLoaderManager.getInstance().getDefaultOptions());
                    return true;  
                }  
                return false;  
            }  
        });  
		
		flupRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            	
            	// The item is the HashMap built in execute. ItemId was stored as an Integer, so
            	// toString gives its decimal text; for example 42 becomes "42".
            	HashMap<?,?> map = (HashMap<?, ?>) parent.getItemAtPosition(position);
            	String followupId = map.get("ItemId").toString();
                String patientName = map.get("ItemName").toString();
                String patientHeadThumb = map.get("ItemHeadThumb").toString();
            	
            	Intent intent = new Intent();
                intent.setClass(getActivity(), FlupProcessActivity.class);
                // If FlupProcessActivity is already in the task, the activities above it are
                // closed before it is shown.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("flupStatus", 0);
                intent.putExtra("followupId",followupId);
                intent.putExtra("patientName",patientName);
                intent.putExtra("patientHeadThumb",patientHeadThumb);
                startActivity(intent);
            }
        });
		
		txtInformation = (TextView)getView().findViewById(R.id.txtInformation);
		
		// Listens for a push broadcast action; onReceive reacts only to pass-through payloads that
		// arrive on it.
		IntentFilter filter = new IntentFilter("com.igexin.sdk.action.wC2qj4BivA6YPHzWorcJW3"); 
		getActivity().registerReceiver(patientInquiryReceiver, filter); 
		
	}
	
	@Override
	public void onResume() {

		super.onResume();
		
		// Starting a new thread on each resume means every return to this screen refetches;
		// mThread only keeps the latest thread.
		mThread = new Thread(runnable);
		mThread.start();
		
	}
	
	/**
     * 随访信息变动广播接收器
     *
     */
    public BroadcastReceiver patientInquiryReceiver = new BroadcastReceiver() {  
    	
        private static final String PATIENT_START_INQUIRY = "2003";
    	
        @Override  
        public void onReceive(Context context, Intent intent) {  
            
            Bundle bundle = intent.getExtras();          
            
            if(bundle != null){  
                
                // Action values other than 10001 fall to default and do nothing.
                switch(bundle.getInt("action")){  

                    // 推送透传消息
                    case 10001: 
                    	
                        byte [] payload = bundle.getByteArray("payload");
                               
                        if(payload != null){  
                             
                            // The bytes are decoded with the platform default charset. Only a
                            // payload whose text equals PATIENT_START_INQUIRY starts a refetch.
                            String data = new String(payload);  
                            
                            if(PATIENT_START_INQUIRY.equals(data)){
                            	mThread = new Thread(runnable);
                        		mThread.start();
                        	} 
                            
                        }  
                        break;  
                   default:
                       break;  
                }  
            }  
         }  
    }; 
	
	/**
	 * 数据获取
	 */
    private Runnable runnable = new Runnable(){

		public void run(){  

			URLServer server = new URLServer(mHandler);
			// The third argument is "0" here and "1" in the finished fragment.
			server.getFlupList(AppToolKit.token, AppToolKit.doctor.getId(), "0");
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override  
		public void handleMessage(Message msg) {  
			// Only what == 0 is handled, with msg.obj parsed as the JSON reply text; other codes
			// are dropped.
			switch (msg.what) {
			
				case 0: 
					execute(msg);
					break;
				
			} 
		}
		
		/***
		 * 重复查询的时候先清空,以免数据虚增
		 * @param msg
		 */
		private void execute(Message msg){  
			 
			flupRecordList.clear();  
			// Notifying right after the clear keeps the adapter in step on a refused reply, since
			// that branch notifies nothing and leaves the list empty.
			listItemAdapter.notifyDataSetChanged();
	    	
			JSONObject jsonObj;
			
			try {
				
				jsonObj = new JSONObject(msg.obj.toString());
				
				// Only code "0" counts as success. Any other code shows the reply's message and
				// leaves the empty-state label as it was.
				if(jsonObj.get("code").toString().equals("0")){
					
					JSONObject result = new JSONObject(jsonObj.get("result").toString());
					JSONArray array =new JSONArray(result.get("followupList").toString());  
					
					if(array == null || array.length() == 0){
						txtInformation.setText("无进行中的随访数据");
						txtInformation.setVisibility(View.VISIBLE);
					}else{
						txtInformation.setVisibility(View.GONE);
						txtInformation.setText("");
					}
					
					for(int i = 0;i < array.length();i++){ 
						
					    JSONObject item = array.getJSONObject(i);
					    
					    HashMap<String,Object> map = new HashMap<String,Object>();
					   
					    map.put("ItemId",item.getInt("followupId"));
					    map.put("ItemName",item.getString("name"));
					    map.put("ItemAge",item.getString("age"));
					    
					    // Any sex value other than 1 is shown as 女, so 0, 2 or an unknown value
					    // all read 女.
					    if(item.getInt("sex") == 1)
					    	map.put("ItemSex","男");
					    else
					    	map.put("ItemSex","女");
					    
					    // A missing or empty createTime gives the placeholder text instead of a
					    // label with a blank time.
					    if(item.has("createTime") && !item.getString("createTime").isEmpty())
					    	map.put("ItemDate", "发起时间：" +item.getString("createTime"));
					    else
					    	map.put("ItemDate", "无发起时间");
					  
					    map.put("ItemHeadThumb",item.getString("headThumb"));
					    
					    flupRecordList.add(map);
					    
					}  
					
					listItemAdapter.notifyDataSetChanged();
					
				}else{	
				
					// The application, as the fragment may be detached by the time the reply comes.
					Toast.makeText(AppToolKit.getInstance(), jsonObj.get("message").toString(), Toast.LENGTH_LONG).show();
				}
			
			} catch (JSONException e) {
				// If an item fails to parse, rows added before it stay in the list and are shown.
				e.printStackTrace();
				listItemAdapter.notifyDataSetChanged();
			}
		 }
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(patientInquiryReceiver);
	}
	
}
