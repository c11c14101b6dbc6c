package com.landavia.suizhen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.landavia.suizhen.android.info.InformationActivity;
import com.landavia.suizhen.android.system.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTestCase {

	private MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The splash waits 100 ms, then reads the saved login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return main;
	}

	@Test
	public void openTheAppWithoutLoginShowsLogin() {
		LoginActivity login = start(LoginActivity.class, nextStarted(launch(), LoginActivity.class));
		assertEquals("登录", ((TextView) login.findViewById(R.id.txtTitle)).getText().toString());
		assertNotNull(login.findViewById(R.id.txtUserName));
	}

	@Test
	public void openTheAppWithSavedLoginRunsInitUser() throws Exception {
		String token = call("login", "mobile", MOBILE, "password", PASSWORD).getString("token");
		AppToolKit.sharedPrefer.edit().putString(AppToolKit.KEY_TOKEN, token).putString(AppToolKit.KEY_MOBILE, MOBILE).commit();
		start(InformationActivity.class, nextStarted(launch(), InformationActivity.class));
		assertEquals("1", AppToolKit.doctor.getId());
		assertEquals(token, AppToolKit.token);
	}
}
