package com.landavia.suizhen.android.flup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.entity.ChatMessage;
import com.landavia.suizhen.android.manager.ImageLoaderManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 随访聊天: the patient's messages on the left, the doctor's on the right.
 */
public class ChatMessageAdapter extends BaseAdapter {
	private Context mContext;
	private List<ChatMessage> mList;

	public ChatMessageAdapter(Context context, List<ChatMessage> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getMsgType() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMessage entity = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(entity.getMsgType()
					? R.layout.component_chat_item_left : R.layout.component_chat_item_right, null);
		}
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(entity.getDate());
		((TextView) convertView.findViewById(R.id.tv_username)).setText(entity.getName());
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(entity.getText());
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
		ImageLoader.getInstance().displayImage(entity.getHead(), head, ImageLoaderManager.getInstance().getDefaultOptions());
		return convertView;
	}
}
