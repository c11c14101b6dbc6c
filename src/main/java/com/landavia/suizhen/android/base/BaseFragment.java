/*
 * Base for the app's fragments. It keeps the attached activity for toasts, finds the title view
 * once the activity exists, and keeps the fragment registered with EventBus from onActivityCreated
 * until onDestroyView. Subclasses override onEventMainThread to receive events, and use the view
 * helpers.
 */
package com.landavia.suizhen.android.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.R;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment 
{
	protected TextView mTitleView;
	//线程
	protected Thread mThread;
	
	private Activity mActivity;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		this.mActivity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The fragment's layout must contain txtTitle, or mTitleView is null.
		this.mTitleView = (TextView) this.getView().findViewById(R.id.txtTitle);
		
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * EventBus delivers posted events here on the main thread; with an Object parameter every
	 * posted event matches.
	 */
	public void onEventMainThread(Object obj)
	{
		
	}

	/**
	 * 设置Back控件是否显示
	 * @param isVisibled
	 */
	protected void setBackVisibled(boolean isVisibled)
	{
		// Unlike the activity version there are no null checks, so the layout must hold both
		// imgBack and txtBack. INVISIBLE keeps their space in the layout.
		ImageView imgBackView = (ImageView)this.getView().findViewById(R.id.imgBack);
		TextView txtBackView = (TextView)this.getView().findViewById(R.id.txtBack);
		
		if(isVisibled)
		{
			imgBackView.setVisibility(View.VISIBLE);
			txtBackView.setVisibility(View.VISIBLE);
		}
		else
		{
			imgBackView.setVisibility(View.INVISIBLE);
			txtBackView.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void log(final Object log) {
    	if(log != null) {
    		Log.d(this.getClass().getSimpleName(), log.toString());
    	}
    }
	
	protected void show(final Object str) {
    	if(str != null) {
    		// Before onAttach mActivity is null.
    		Toast.makeText(mActivity, str.toString(), Toast.LENGTH_SHORT).show();
    	}
    }
    
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
    	// An id of zero or below returns null; the cast is unchecked, so a view of the wrong type
    	// fails with ClassCastException where the caller assigns it.
    	return (id > 0) ? (T) this.getView().findViewById(id) : null;
    }
	
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(View view, int id) {
    	return (view != null && id > 0) ? (T) view.findViewById(id) : null;
    }
}
