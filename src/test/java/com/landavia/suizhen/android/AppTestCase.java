package com.landavia.suizhen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landavia.suizhen.android.entity.Doctor;
import com.landavia.suizhen.android.info.InformationActivity;
import com.landavia.suizhen.android.system.LoginActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh backend stand-in on a free port, with URLServer pointed at it, and a
 * signed-out app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String MOBILE = "13800000000";
	protected static final String PASSWORD = "123456";

	protected BackendServer backend;

	@Before
	public void startBackend() {
		backend = BackendServer.start(0);
		System.setProperty("suizhen.server", "http://127.0.0.1:" + backend.port() + "/");
		AppToolKit.isExit = false;
		AppToolKit.token = "";
		AppToolKit.mobile = "";
		AppToolKit.userID = "";
		AppToolKit.doctor = new Doctor();
		// MainActivity keeps the login in its own preferences.
		AppToolKit.sharedPrefer = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds: replies come back from worker threads. */
	protected static void waitFor(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 500; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not reached");
	}

	protected static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the activity to start another one, checks its class and returns the intent. */
	protected static Intent nextStarted(final Activity activity, Class<?> expected) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** A finger dragging the list down from its top and letting go. */
	protected static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** Signs in through LoginActivity and returns the InformationActivity it opens. */
	protected InformationActivity signIn(String mobile, String password) {
		return signedIn(mobile, password).get();
	}

	/** signIn, keeping the controller so the test can pause and resume the tabs. */
	protected ActivityController<InformationActivity> signedIn(String mobile, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.txtUserName, mobile);
		type(login, R.id.txtPassword, password);
		click(login, R.id.btnEnter);
		return Robolectric.buildActivity(InformationActivity.class, nextStarted(login, InformationActivity.class)).setup();
	}

	/** Calls the backend as the app does and returns the whole reply. */
	protected JSONObject reply(String name, String... params) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return new JSONObject(backend.call(name, map));
	}

	/** Calls the backend as the app does, checks it succeeded and returns the reply's result. */
	protected JSONObject call(String name, String... params) throws Exception {
		JSONObject reply = reply(name, params);
		assertEquals(reply.toString(), "0", reply.getString("code"));
		return reply.optJSONObject("result");
	}
}
