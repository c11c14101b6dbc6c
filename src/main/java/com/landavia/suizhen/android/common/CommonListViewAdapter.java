/*
 * Binds each row map's "id" and "name" values to the two text views of the item_text row layout,
 * giving the selector lists in this package their rows.
 */
package com.landavia.suizhen.android.common;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.landavia.suizhen.android.R;

import java.util.List;
import java.util.Map;

/*
 * 通用SimpleAdapter
 */
public class CommonListViewAdapter extends SimpleAdapter {
	public CommonListViewAdapter(Context context, List<? extends Map<String, ?>> data) {
		super(context, data, R.layout.item_text, new String[] {"id","name"}, new int[] {R.id.txtItemId,R.id.tv_data_hospital});
	}
}
