/*
 * Drives sign-in, registration, password reset, fast login and the credential review end to end
 * under Robolectric, against the backend each test starts. Activities are chained by hand:
 * nextStarted waits for the intent an activity started and checks its class, then start builds the
 * next activity from that intent. Replies from worker threads are awaited through waitFor, which
 * idles the main looper between checks. The tests share AppToolKit's static state, which
 * AppTestCase resets before each one.
 */
package com.landavia.suizhen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.landavia.suizhen.android.common.DepartmentSelectorActivity;
import com.landavia.suizhen.android.common.HospitalSelectorActivity;
import com.landavia.suizhen.android.common.PositionSelectorActivity;
import com.landavia.suizhen.android.info.InformationActivity;
import com.landavia.suizhen.android.system.CheckFaileActivity;
import com.landavia.suizhen.android.system.FastLoginActivity;
import com.landavia.suizhen.android.system.ForgetPasswordActivity;
import com.landavia.suizhen.android.system.InfoCheckActivity;
import com.landavia.suizhen.android.system.LoginActivity;
import com.landavia.suizhen.android.system.ProtocolActivity;
import com.landavia.suizhen.android.system.RegisterActivity;
import com.landavia.suizhen.android.system.WaitingCheckActivity;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTestCase {

	private MainActivity launch() {
		// setup() takes the activity through create, start and resume before the clock is moved
		// on.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The splash waits 100 ms, then reads the saved login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return main;
	}

	/**
	 * This does not wait. The caller waits on the started activity or the toast, because blank
	 * fields toast at once while a real login needs the server's reply.
	 */
	private static LoginActivity login(String mobile, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.txtUserName, mobile);
		type(login, R.id.txtPassword, password);
		click(login, R.id.btnEnter);
		return login;
	}

	/** Clicks the row of that name in a selector's list once the server's rows are in. */
	private static void pick(final Activity selector, int listId, final String name) {
		final ListView list = (ListView) selector.findViewById(listId);
		// A one-element array lets the lambda hand the index out. It stays -1 only if waitFor
		// gives up, and that fails the test first.
		final int[] row = {-1};
		waitFor(() -> {
			// The adapter is null until the first rows arrive, so it is checked on every round.
			// Each row is read as a map keyed by "name".
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
					row[0] = i;
					return true;
				}
			}
			return false;
		});
		// The row view is built and clicked through performItemClick, so the list's item listener
		// runs as it would on a tap.
		list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
	}

	/** Starts the selector that the row opens, picks the names in turn and hands its result back. */
	private static void select(InfoCheckActivity info, int rowId, Class<? extends Activity> cls, int listId, String... names) {
		click(info, rowId);
		Intent intent = nextStarted(info, cls);
		// The selector is built from the very intent the form started, so it sees whatever the
		// form passed.
		Activity selector = start(cls, intent);
		for (String name : names) {
			pick(selector, listId, name);
		}
		// Each selector must finish itself after the last pick. Its result code and intent are
		// then handed to the form, as the system would deliver them to onActivityResult.
		assertTrue(selector.isFinishing());
		shadowOf(info).receiveResult(intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
	}

	@Test
	public void openTheAppWithoutLoginShowsLogin() {
		LoginActivity login = start(LoginActivity.class, nextStarted(launch(), LoginActivity.class));
		assertEquals("登录", text(login, R.id.txtTitle));
		assertNotNull(login.findViewById(R.id.txtUserName));
		assertEquals("suizhen", new File(AppToolKit.rootPath).getName());
	}

	@Test
	public void openTheAppWithSavedLoginRunsInitUser() throws Exception {
		// A real token from the backend is saved the way the app saves it, so launch takes the
		// saved-login path.
		String token = call("login", "mobile", MOBILE, "password", PASSWORD).getString("token");
		AppToolKit.sharedPrefer.edit().putString(AppToolKit.KEY_TOKEN, token).putString(AppToolKit.KEY_MOBILE, MOBILE).commit();
		start(InformationActivity.class, nextStarted(launch(), InformationActivity.class));
		assertEquals("1", AppToolKit.doctor.getId());
		assertEquals(token, AppToolKit.token);
	}

	@Test
	public void openTheAppWithRejectedLoginClearsItAndShowsLogin() {
		AppToolKit.sharedPrefer.edit().putString(AppToolKit.KEY_TOKEN, "00000000-0000-0000-0000-000000000000")
				.putString(AppToolKit.KEY_MOBILE, MOBILE).commit();
		nextStarted(launch(), LoginActivity.class);
		// The rejected token is overwritten with "" rather than removed; otherwise the default
		// null would come back.
		assertEquals("", AppToolKit.sharedPrefer.getString(AppToolKit.KEY_TOKEN, null));
	}

	@Test
	public void openTheAppLeavesTheSplashOnAReplyWithoutDoctorInfoOrThatCannotBeRead() {
		AppToolKit.mobile = MOBILE;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The private handler is reached to feed replies directly. A success with a null
		// doctorInfo still opens the tabs, while an empty result falls back to login.
		Handler handler = ReflectionHelpers.getField(main, "mHandler");
		handler.obtainMessage(0, "{\"code\":\"0\",\"result\":{\"status\":0,\"userId\":1,\"doctorInfo\":null,"
				+ "\"token\":\"00000000-0000-0000-0000-000000000000\"}}").sendToTarget();
		nextStarted(main, InformationActivity.class);
		handler.obtainMessage(0, "{\"code\":\"0\",\"result\":{}}").sendToTarget();
		nextStarted(main, LoginActivity.class);
	}

	@Test
	public void signInSavesTheLoginAndOpensTheTabs() {
		signIn(MOBILE, PASSWORD);
		assertEquals(36, AppToolKit.sharedPrefer.getString("KEY_TOKEN", "").length());
		assertEquals(MOBILE, AppToolKit.sharedPrefer.getString("KEY_MOBILE", ""));
		assertEquals("李明华", AppToolKit.doctor.getName());
	}

	@Test
	public void signInOpensTheScreenOfTheReviewStatus() {
		// Each of these accounts opens a different screen: the failed review, the waiting screen,
		// or the credential form.
		nextStarted(login("13800000001", PASSWORD), CheckFaileActivity.class);
		nextStarted(login("13800000002", PASSWORD), WaitingCheckActivity.class);
		nextStarted(login("13800000003", PASSWORD), InfoCheckActivity.class);
	}

	@Test
	public void signInRefusesBlankFieldsAndShowsTheServersMessage() {
		// Blank fields toast at once, so the latest toast is read without waiting; a single space
		// counts as blank as well.
		login("", PASSWORD);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		login(MOBILE, " ");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		LoginActivity login = login(MOBILE, "wrong1");
		waitForToast("密码错误");
		// A refused password starts no activity.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithTheCodeOpensInfoCheck() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.btnRegister);
		RegisterActivity register = start(RegisterActivity.class, nextStarted(login, RegisterActivity.class));
		type(register, R.id.txtUserName, "13700000009");
		click(register, R.id.btnValidateCode);
		// Waits both for the code to exist on the backend and for the button to show its
		// countdown.
		waitFor(() -> backend.lastCode("13700000009") != null && text(register, R.id.btnValidateCode).endsWith("秒后重新获取"));
		type(register, R.id.txtValidateCode, backend.lastCode("13700000009"));
		type(register, R.id.txtPassword, "abc123");
		type(register, R.id.txtComfirmPassword, "abc123");
		((CheckBox) register.findViewById(R.id.chkAgreeProtocol)).setChecked(true);
		click(register, R.id.btnEnter);
		nextStarted(register, InfoCheckActivity.class);
		assertEquals(36, AppToolKit.token.length());
		click(register, R.id.tv_yixin);
		nextStarted(register, ProtocolActivity.class);
	}

	@Test
	public void registerChecksTheNumberAndTheForm() {
		RegisterActivity register = start(RegisterActivity.class, new Intent());
		type(register, R.id.txtUserName, MOBILE);
		click(register, R.id.btnValidateCode);
		waitForToast("手机号码已注册");
		// A number that is already registered gets no code sent.
		assertEquals(null, backend.lastCode(MOBILE));
		type(register, R.id.txtValidateCode, "123456");
		type(register, R.id.txtPassword, "abc123");
		type(register, R.id.txtComfirmPassword, "abc124");
		click(register, R.id.btnEnter);
		// The form checks run in order: mismatched passwords are reported before the unticked
		// agreement.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(register, R.id.txtComfirmPassword, "abc123");
		click(register, R.id.btnEnter);
		assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgottenPasswordIsResetWithTheCode() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.btnForgetPwd);
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, nextStarted(login, ForgetPasswordActivity.class));
		type(forget, R.id.txtUserName, MOBILE);
		click(forget, R.id.btnForgetCode);
		waitFor(() -> backend.lastCode(MOBILE) != null);
		type(forget, R.id.txtPassword, "newpass1");
		type(forget, R.id.txtConfirm_Password, "newpass1");
		// Picks whichever of the two codes the backend did not send, so the first attempt is sure
		// to be wrong.
		type(forget, R.id.txtCode, "000000".equals(backend.lastCode(MOBILE)) ? "111111" : "000000");
		click(forget, R.id.btnEnter);
		waitForToast("验证码错误");
		type(forget, R.id.txtCode, backend.lastCode(MOBILE));
		click(forget, R.id.btnEnter);
		// The reset screen closes on success, and signing in with the new password then proves the
		// change.
		waitFor(forget::isFinishing);
		signIn(MOBILE, "newpass1");
	}

	@Test
	public void fastLoginWithTheCodeOpensTheTabs() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.btnFastLoin);
		FastLoginActivity fast = start(FastLoginActivity.class, nextStarted(login, FastLoginActivity.class));
		assertEquals("快速登录", text(fast, R.id.txtTitle));
		type(fast, R.id.txtUserName, MOBILE);
		click(fast, R.id.btnValidateCode);
		waitFor(() -> backend.lastCode(MOBILE) != null);
		type(fast, R.id.txtValidateCode, backend.lastCode(MOBILE));
		click(fast, R.id.btnEnter);
		nextStarted(fast, InformationActivity.class);
		assertEquals(MOBILE, AppToolKit.sharedPrefer.getString("KEY_MOBILE", ""));
	}

	@Test
	public void credentialsPickedThroughTheSelectorsAreSentForReview() {
		InfoCheckActivity info = start(InfoCheckActivity.class, nextStarted(login("13800000003", PASSWORD), InfoCheckActivity.class));
		type(info, R.id.txtRealName, "赵医生");
		// One tap sets the sex, which leaves the hospital as the first missing field.
		click(info, R.id.txtSex);
		click(info, R.id.tv_commit);
		assertEquals("请选择医院", ShadowToast.getTextOfLatestToast());
		// The hospital selector goes one level per pick: province, city, district, then hospital,
		// where it finishes.
		select(info, R.id.ll_infocheck_hospital, HospitalSelectorActivity.class, R.id.hospital_lv, "浙江省", "杭州市", "西湖区", "西湖区人民医院");
		select(info, R.id.ll_infocheck_deparment, DepartmentSelectorActivity.class, R.id.department_lv, "内分泌科");
		select(info, R.id.ll_infocheck_post, PositionSelectorActivity.class, R.id.post_lv, "主治医师");
		assertEquals("西湖区人民医院", text(info, R.id.txtHospital));
		click(info, R.id.tv_commit);
		// Commit now passes every check and opens the waiting screen. Signing in again lands there
		// too, so the submission reached the server.
		nextStarted(info, WaitingCheckActivity.class);
		nextStarted(login("13800000003", PASSWORD), WaitingCheckActivity.class);
	}

	@Test
	public void hospitalSelectorKeepsItsLevelOnASecondTapAndOnAFailedLevel() throws Exception {
		String token = call("login", "mobile", MOBILE, "password", PASSWORD).getString("token");
		// The selector reads AppToolKit.token for its requests, so it is set directly here.
		AppToolKit.token = token;
		HospitalSelectorActivity selector = start(HospitalSelectorActivity.class, new Intent());
		ListView list = (ListView) selector.findViewById(R.id.hospital_lv);
		pick(selector, R.id.hospital_lv, "浙江省");
		// A second tap on the province list before the cities come.
		list.performItemClick(null, 1, 1);
		pick(selector, R.id.hospital_lv, "杭州市");
		waitFor(() -> "西湖区".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("name")));
		// With an expired token the district request fails with a toast, and the list stays on
		// districts. The same pick then works once the token is restored.
		AppToolKit.token = "expired";
		pick(selector, R.id.hospital_lv, "西湖区");
		waitForToast("登录已失效");
		AppToolKit.token = token;
		pick(selector, R.id.hospital_lv, "西湖区");
		pick(selector, R.id.hospital_lv, "西湖区人民医院");
		// The id of the chosen hospital travels back in the HospitalId extra.
		assertEquals("1001", shadowOf(selector).getResultIntent().getStringExtra("HospitalId"));
	}

	@Test
	public void failedReviewLeadsBackToInfoCheck() {
		CheckFaileActivity failed = start(CheckFaileActivity.class, nextStarted(login("13800000001", PASSWORD), CheckFaileActivity.class));
		click(failed, R.id.tv_check_change);
		nextStarted(failed, InfoCheckActivity.class);
	}

	@Test
	public void backKeyOnAMainScreenAsksAndRelaunchesMainToExit() {
		InformationActivity tabs = signIn(MOBILE, PASSWORD);
		// onKeyDown is called directly, since no window delivers keys here.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = nextStarted(tabs, MainActivity.class);
		assertTrue(AppToolKit.isExit);
		// Confirming exit sets isExit and relaunches MainActivity with CLEAR_TOP.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
