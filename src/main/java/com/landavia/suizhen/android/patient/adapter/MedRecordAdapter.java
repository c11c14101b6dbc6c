/*
 * Shows medication records, one row each, with the record time and two optional blocks for
 * insulins and antidiabetics. getView reuses rows through a ViewHolder kept in the view's tag, and
 * builds each block as one "name value" line per item. A block and its hint label are hidden when
 * the record has no such items.
 */
package com.landavia.suizhen.android.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.entity.Antidiabetic;
import com.landavia.suizhen.android.entity.Insulin;
import com.landavia.suizhen.android.entity.MedRecord;

import java.util.List;

/**
 * 用药记录adapter
 *
 */
public class MedRecordAdapter extends BaseAdapter{
	/**
	 * Held by reference; a null list counts as empty.
	 */
	private List<MedRecord> mMedRecords;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holder of the row being bound, reassigned on every getView call.
	 */
	private ViewHolder mHolder = null;

	public MedRecordAdapter(Context context, List<MedRecord> medRecords){
		mContext = context;
		mMedRecords = medRecords;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}
	
	@Override
	public int getCount() {
		return mMedRecords == null ? 0 : mMedRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mMedRecords == null ? null : mMedRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			mHolder = new ViewHolder();
			// A new row is inflated against the parent without being attached, and its five text
			// views are cached in the tag.
			convertView = mInflater.inflate(R.layout.item_med_record, parent, false); 
			mHolder.timeTv = (TextView) convertView.findViewById(R.id.med_record_time);
			mHolder.insulinHintTv = (TextView) convertView.findViewById(R.id.med_record_insulin_hint);
			mHolder.insulinTv = (TextView) convertView.findViewById(R.id.med_record_insulins);
			mHolder.antidiabeticHintTv = (TextView) convertView.findViewById(R.id.med_record_antidiabetic_hint);
			mHolder.antidiabeticTv = (TextView) convertView.findViewById(R.id.med_record_antidiabetic);
			convertView.setTag(mHolder);
		}else{ 
            mHolder = (ViewHolder) convertView.getTag();  
        } 
		MedRecord mr = (MedRecord) getItem(position);
		StringBuffer sb;
		if(null!=mr){
			mHolder.timeTv.setText(mr.getCurrentTime());
			List<Insulin> insulins = mr.getInsulins();
			if(null!=insulins && insulins.size()>0){
				sb = new StringBuffer();
				for(Insulin insulin: insulins){
					// For example, two insulins give "A 10\nB 6\n" before the trim below.
					sb.append(insulin.getName()).append(" ").append(insulin.getValue()).append("\n");
				}
				// Removes the final newline so the text has no trailing blank line; the list is
				// non-empty here, so sb always has one to remove.
				sb.deleteCharAt(sb.length()-1);	
				mHolder.insulinHintTv.setVisibility(View.VISIBLE);
				mHolder.insulinTv.setText(sb);
				mHolder.insulinTv.setVisibility(View.VISIBLE);
			}else{
				// Both views must be hidden here too, because a recycled row may still show
				// another record's block.
				mHolder.insulinHintTv.setVisibility(View.GONE);
				mHolder.insulinTv.setVisibility(View.GONE);
			}
			List<Antidiabetic> antidiabetics = mr.getAntidiabetics();
			if(null!=antidiabetics && antidiabetics.size()>0){
				sb = new StringBuffer();
				for(Antidiabetic antidiabetic: antidiabetics){
					sb.append(antidiabetic.getName()).append(" ").append(antidiabetic.getValue()).append("\n");
				}
				sb.deleteCharAt(sb.length()-1);
				mHolder.antidiabeticHintTv.setVisibility(View.VISIBLE);
				mHolder.antidiabeticTv.setText(sb);
				mHolder.antidiabeticTv.setVisibility(View.VISIBLE);
			}else{
				mHolder.antidiabeticHintTv.setVisibility(View.GONE);
				mHolder.antidiabeticTv.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private final class ViewHolder{
		private TextView timeTv;
		private TextView insulinHintTv;
		private TextView insulinTv;
		private TextView antidiabeticHintTv;
		private TextView antidiabeticTv;
	}
}
