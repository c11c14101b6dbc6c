/*
 * Feeds a ListView with follow-up records passed in through setData, one row per record showing
 * head image, name, age, sex and operate time. Rows are inflated once and then reused, with their
 * child views cached in a ViewHolder set as the row's tag.
 */
package com.landavia.suizhen.android.flup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.entity.FlupRecord;
import com.landavia.suizhen.android.manager.ImageLoaderManager;

import java.util.ArrayList;

public class FlupRecordAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<FlupRecord> flupRecordList;
	
	/**
	 * No list is set yet, so the count stays 0 until setData is called.
	 */
	public FlupRecordAdapter(Context context) {
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		int returnCount = 0;
		if(flupRecordList != null && !flupRecordList.isEmpty()) 
			returnCount = flupRecordList.size();
		
		return returnCount;
	}

	@Override
	public Object getItem(int position) {
		FlupRecord flupRecord = null;
		if(flupRecordList != null && !flupRecordList.isEmpty()) {
			// Positions past the end are clamped to the last item: with size 3, position 5 gives
			// index 2.
			int currentPosition = position > flupRecordList.size() -1 ? flupRecordList.size() -1 : position;
			flupRecord = flupRecordList.get(currentPosition);
		}
		
		return flupRecord;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Stores the given list reference and redraws. A null or empty list shows no rows, because
	 * getCount returns 0.
	 */
	public void setData(ArrayList<FlupRecord> flupRecordList) {
		this.flupRecordList = flupRecordList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		
		// A new row is inflated and tagged with its holder. Recycled rows get their holder back
		// from the tag.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_flup_executing_item, null);
			
			mViewHolder = new ViewHolder();
			convertView.setTag(mViewHolder);
			
			mViewHolder.imgHeadThumb = (ImageView) convertView.findViewById(R.id.imgHeadThumb);
			mViewHolder.id_flup_name = (TextView) convertView.findViewById(R.id.id_flup_initiating_title);
			mViewHolder.id_flup_age = (TextView) convertView.findViewById(R.id.id_flup_initiating_age);
			mViewHolder.id_flup_sex = (TextView) convertView.findViewById(R.id.id_flup_initiating_sex);
			mViewHolder.id_flup_time = (TextView) convertView.findViewById(R.id.id_flup_initiating_time);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Indexes directly, unlike getItem, so the position must be below getCount.
		FlupRecord flupRecord = flupRecordList.get(position);
		// A null or empty thumb shows the default drawable, which also replaces the image left on
		// a recycled row.
		if(flupRecord.getHeadThumb() != null && !flupRecord.getHeadThumb().equals(""))
			ImageLoader.getInstance().displayImage(flupRecord.getHeadThumb(), mViewHolder.imgHeadThumb, ImageLoaderManager.getInstance().getDefaultOptions());
		else
			mViewHolder.imgHeadThumb.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_doctor));
		
		mViewHolder.id_flup_name.setText(flupRecord.getName());
		mViewHolder.id_flup_age.setText(flupRecord.getAge());
		mViewHolder.id_flup_sex.setText(flupRecord.getSex());
		mViewHolder.id_flup_time.setText(flupRecord.getOperateTime());
		
		return convertView;
	}
	
	// 控件整合类，提高list
	private class ViewHolder{
		ImageView imgHeadThumb;
		TextView id_flup_name;
		TextView id_flup_age;
		TextView id_flup_sex;
		TextView id_flup_time;
	}
}
