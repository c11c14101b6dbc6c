/*
 * Shows a patient's medication records in a list whose pull-to-refresh is switched off. Each
 * onResume starts a worker thread that hands URLServer the current token, the doctor's id and
 * patientId, along with mHandler. Messages with what 0 that reach mHandler carry JSON text that
 * execute parses into mRecords, the same list the adapter holds, and then the adapter is told to
 * redraw. setPatientId must be called before the fragment resumes, or the request is made with a
 * null id.
 */
package com.landavia.suizhen.android.patient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseFragment;
import com.landavia.suizhen.android.entity.Antidiabetic;
import com.landavia.suizhen.android.entity.Insulin;
import com.landavia.suizhen.android.entity.MedRecord;
import com.landavia.suizhen.android.patient.adapter.MedRecordAdapter;
import com.landavia.suizhen.android.service.URLServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientMedRecordFragment extends BaseFragment {
    private View mRootView;
    private PullToRefreshListView mRefreshListView;
    private MedRecordAdapter mAdapter;
    /**
     * This list is shared with the adapter built in onActivityCreated, so execute changes it in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<MedRecord> mRecords = new ArrayList<>();
    private String patientId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_data_medrecord, container, false);
        mRefreshListView = (PullToRefreshListView) findView(mRootView, R.id.medRecord_listview);
        // Mode DISABLED turns off pull gestures, so fresh data comes only from the reload in
        // onResume.
        mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        return mRootView;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This relies on onCreateView having already set mRefreshListView.
        mAdapter = new MedRecordAdapter(getActivity(), mRecords);
        mRefreshListView.setAdapter(mAdapter);
    }

    //Get data form server in runnable
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // This runs on the worker thread, and URLServer is handed mHandler, the only route by
            // which execute is reached.
            URLServer server = new URLServer(mHandler);
            server.getPatientBloodsugar(AppToolKit.token, AppToolKit.doctor.getId(), patientId);
        }
    };
    /**
     * The Handler(Callback) constructor binds this handler to the looper of the thread that builds
     * the fragment, so execute and the adapter update run there rather than on the request thread.
     * Any what other than 0 is ignored, and returning false lets the Handler's own handleMessage
     * run as well.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    execute(msg.obj.toString());
                    break;

            }
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // A new Thread is made on every resume, since a Thread cannot be started twice.
        mThread = new Thread(runnable);
        mThread.start();
    }

    private void execute(String jsonStr) {
        try {
            JSONObject msgJson = new JSONObject(jsonStr);
            // Only code "0" replaces the list. Any other code leaves mRecords as it was, yet the
            // adapter is still notified below.
            if (msgJson.get("code").toString().equals("0")) {
                JSONArray jsonArray = new JSONArray(msgJson.getString("result"));
                // Each resume reloads the full list, so drop the previous records
                mRecords.clear();
                // Each element becomes one MedRecord whose insulin and drug arrays map to
                // name/value pairs, and a missing array gives an empty list. For example,
                // {"currentTime":"t","insulin":[{"name":"a","value":"4"}]} yields one Insulin a=4
                // and no Antidiabetic entries.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    List<Insulin> insulins = new ArrayList<>();
                    JSONArray insulinArr = obj.optJSONArray("insulin");
                    if (insulinArr != null) {
                        for (int j = 0; j < insulinArr.length(); j++) {
                            JSONObject insulinObj = insulinArr.optJSONObject(j);
                            Insulin insulin = new Insulin();
                            insulin.setName(insulinObj.optString("name"));
                            insulin.setValue(insulinObj.optString("value"));
                            insulins.add(insulin);
                        }
                    }
                    List<Antidiabetic> antidiabetics = new ArrayList<>();
                    JSONArray drugArr = obj.optJSONArray("drug");
                    if (drugArr != null) {
                        for (int j = 0; j < drugArr.length(); j++) {
                            JSONObject drugObj = drugArr.optJSONObject(j);
                            Antidiabetic antidiabetic = new Antidiabetic();
                            antidiabetic.setName(drugObj.optString("name"));
                            antidiabetic.setValue(drugObj.optString("value"));
                            antidiabetics.add(antidiabetic);
                        }
                    }
                    MedRecord record = new MedRecord();
                    record.setCurrentTime(obj.optString("currentTime"));
                    record.setInsulins(insulins);
                    record.setAntidiabetics(antidiabetics);
                    mRecords.add(record);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the view refreshes even when parsing stops partway.
        // Records added before a JSONException stay in the list.
        mAdapter.notifyDataSetChanged();
    }
}
