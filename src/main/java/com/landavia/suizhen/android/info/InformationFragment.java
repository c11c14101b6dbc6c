/*
 * Shows a pull-to-refresh list of information items beneath a header view. initdata makes a
 * request on a background thread through a URLServer built with handler. handleMessage stops the
 * refresh spinner and parses the JSON text of each message it gets. When code is "0", it replaces
 * mList with result.infoList decoded by Gson and tells the adapter to redraw. Both the first load
 * and every pull call initdata. Tapping an item opens InfoDetailActivity with that item's
 * contentUrl and sends a read-count call on another thread.
 */
package com.landavia.suizhen.android.info;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.service.URLServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯列表
 */
public class InformationFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {


    /**
     * Replaced wholesale on each successful load rather than appended to; the adapter reads it on
     * every call, so the new data appears after notifyDataSetChanged.
     */
    private List<InfoVO> mList = new ArrayList<InfoVO>();



    private PullToRefreshListView lv_tabdetail_list;

    private InfoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        lv_tabdetail_list = (PullToRefreshListView) View.inflate(getActivity(), R.layout.fragment_info, null);

        return lv_tabdetail_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        topNews = View.inflate(getActivity(), R.layout.fragment_info_topview, null);
        // The header occupies a list position, which onItemClick allows for in its offset.
        lv_tabdetail_list.getRefreshableView().addHeaderView(topNews);

        adapter = new InfoAdapter();
        lv_tabdetail_list.setAdapter(adapter);

        lv_tabdetail_list.setOnItemClickListener(this);
        lv_tabdetail_list.setOnRefreshListener(this);

        initdata();

    }

    public void initdata() {

        // Network work runs off the UI thread; no reference to the thread is kept, so a pull
        // during a running load starts a second request.
        Thread thread = new Thread() {

            public void run() {

                URLServer server = new URLServer(handler);
                server.getInfoList(AppToolKit.token);
            }

        };

        thread.start();
    }

    /**
     * Bound to the thread that constructs the fragment, so handleMessage runs there and can touch
     * views.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            // Ends the spinner first, so it stops even when the reply has another code or fails to
            // parse.
            lv_tabdetail_list.onRefreshComplete();

            try {
                JSONObject result = new JSONObject(msg.obj.toString());
                // Any other code leaves the old list in place.
                if (result.get("code").toString().equals("0")) {
                    JSONObject res = result.getJSONObject("result");
                    String infoList = res.getString("infoList");

                    Gson gson = new Gson();
                    mList = gson.fromJson(infoList, new TypeToken<List<InfoVO>>() {
                    }.getType());

                    adapter.notifyDataSetChanged();

                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the list stays as it was.
                e.printStackTrace();
            }

        }
    };

    public class InfoAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;

            // A recycled row keeps its TextView in the tag, which avoids inflating and searching
            // again.
            if (convertView == null) {

                convertView = View.inflate(getActivity(), R.layout.fragment_info_item, null);
                tv = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(tv);
            } else {
                tv = (TextView) convertView.getTag();
            }

            InfoVO info = mList.get(position);

            tv.setText(info.getTitle());
            return convertView;
        }
    }

    /**
     * 对条目的单击事件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 come before the data, so data item k sits at position k + 2; a tap at
        // position 3 opens mList.get(1).
        if (position > 1) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), InfoDetailActivity.class);

            intent.putExtra("url", mList.get(position - 2).getContentUrl());

            startActivity(intent);

            addReadCount(mList.get(position - 2).getId());
        }

    }

    /**
     * id is final so the anonymous thread can capture it; the result of the call is ignored.
     */
    private void addReadCount(final int id){
        Thread t = new Thread(){
            public void run(){
                new URLServer().perusalCount(AppToolKit.token,id);
            }
        };
        t.start();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        initdata();
    }

    private View topNews;
}
