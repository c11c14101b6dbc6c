/*
 * Collects a reason for refusing a patient and sends it from a worker thread. Pressing the enter
 * button passes the token, the launching intent's relationId extra and the typed reason to
 * URLServer.refusePatient, together with mHandler. Messages with what 0 at mHandler are parsed,
 * and their message text is toasted; on code "0", NewPatientActivity is brought forward with
 * CLEAR_TOP. The back container only finishes this activity.
 */
package com.landavia.suizhen.android.patient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.base.BaseMenuActivity;
import com.landavia.suizhen.android.service.URLServer;

import org.json.JSONException;
import org.json.JSONObject;

public class RefuseNewPatientActivity extends BaseMenuActivity {

    private Button btnEnter;
    private EditText editReason;

    /**
     * SuppressLint hides the lint warning that this anonymous Handler keeps a reference to the
     * activity. The no-argument constructor binds it to the looper of the thread that builds the
     * activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // No break is needed because case 0 is the last label; other what values are
                // dropped.
                case 0:
                    execute(msg);
            }
        }

        private void execute(Message msg) {
            JSONObject msgJson;
            try {
                msgJson = new JSONObject(msg.obj.toString());
                // The server message is shown whatever the code, so a refusal that fails is
                // reported too.
                Toast.makeText(getApplicationContext(), msgJson.get("message").toString(),
                        Toast.LENGTH_LONG).show();
                if (msgJson.get("code").toString().equals("0")) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), NewPatientActivity.class);
                    // If NewPatientActivity is already in the task, CLEAR_TOP closes the
                    // activities above it, this one included; otherwise a new instance starts.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            URLServer server = new URLServer(mHandler);
            // The reason text is read when the thread runs, not when the button is pressed.
            server.refusePatient(AppToolKit.token, getIntent().getStringExtra("relationId"), editReason.getText().toString());
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to precede setContentView; setFeatureInt then installs the
        // custom title bar layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_refuse);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.component_titlebar);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.checkRefuse);
        mBackContainer = (LinearLayout) findViewById(R.id.backContainer);
        mBackContainer.setVisibility(View.VISIBLE);
        mBackContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        editReason = (EditText) findViewById(R.id.txtCheckContent);
        btnEnter = (Button) findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press starts a separate thread and request, so repeated taps send the
                // refusal more than once.
                mThread = new Thread(runnable);
                mThread.start();
            }
        });
    }
}
