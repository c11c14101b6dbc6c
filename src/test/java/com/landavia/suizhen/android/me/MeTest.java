/*
 * Robolectric tests for the "me" tab and the screens behind it. They cover the doctor's name and a
 * head picture change through a gallery provider defined here, sign-out, and the password and
 * mobile change forms with their local checks and the server's refusals. They also cover the
 * notice list with its dialog and the feedback form. Tests that change the password or mobile
 * check the result by logging in with call. Where a change is refused, they log in with the
 * original password to show it still works.
 */
package com.landavia.suizhen.android.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landavia.suizhen.android.AppTestCase;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.info.InformationActivity;
import com.landavia.suizhen.android.system.LoginActivity;
import com.landavia.suizhen.android.utils.CommonDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeTest extends AppTestCase {
	/**
	 * The number the mobile change moves to. The verification code must go to this number, not to
	 * MOBILE.
	 */
	private static final String NEW_MOBILE = "13900000009";

	/**
	 * Holds the head image file for the picture test. The rule removes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The gallery: answers any query with one row whose DATA column is {@link #path}. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri, projection and selection are ignored: every query returns a single DATA
			// column holding path.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private MeFragment meTab(InformationActivity info) {
		click(info, R.id.myself_layout);
		// Idling the main looper runs the pending fragment transaction, so the MeFragment exists
		// before the search. If none is found, the method throws an AssertionError.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : info.getFragmentManager().getFragments()) {
			if (f instanceof MeFragment) {
				return (MeFragment) f;
			}
		}
		throw new AssertionError("no MeFragment");
	}

	private static View view(MeFragment me, int id) {
		return me.getView().findViewById(id);
	}

	/**
	 * The "modify" extra chooses the form, either "password" or "phone". Both use the same three
	 * fields.
	 */
	private MyModifyActivity modify(String what) {
		return start(MyModifyActivity.class, new Intent().putExtra("modify", what));
	}

	/**
	 * Fills the old value, the new value and its repeat, in that order.
	 */
	private static void fill(Activity activity, String old, String neu, String again) {
		type(activity, R.id.id_et_old, old);
		type(activity, R.id.id_et_new, neu);
		type(activity, R.id.id_et_re_new, again);
	}

	@Test
	public void meTabShowsNameAndChangesHeadPicture() throws Exception {
		ActivityController<InformationActivity> tabs = signedIn(MOBILE, PASSWORD);
		InformationActivity info = tabs.get();
		MeFragment me = meTab(info);
		// The name in the login reply is the value the tab must show.
		String name = call("login", "mobile", MOBILE, "password", PASSWORD).getJSONObject("doctorInfo").getString("name");
		assertEquals(name, ((TextView) view(me, R.id.txtDrName)).getText().toString());

		view(me, R.id.btnChangeHeadThumb).performClick();
		// The change button asks for a picture with request code 0. The test then answers that
		// request itself.
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(0, pick.requestCode);

		// The image holds the listed bytes. Gallery.path points at the file, and the result's
		// content URI points at Gallery, so the app can find the file through the DATA column.
		File image = folder.newFile("head.png");
		byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff, '\r', '\n'};
		Files.write(image.toPath(), bytes);
		Gallery.path = image.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/7")));

		View save = view(me, R.id.btnSaveHeadThumb);
		// Once the picture is chosen, the save button shows and the change button hides, until the
		// save finishes.
		waitFor(() -> save.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(me, R.id.btnChangeHeadThumb).getVisibility());
		save.performClick();
		// The reply comes after the tabs are gone.
		tabs.pause().stop().destroy();
		waitForToast("保存成功");
		assertEquals(View.GONE, save.getVisibility());

		// The uploaded picture is fetched from the new headThumb URL and must match the written
		// bytes exactly.
		String url = call("login", "mobile", MOBILE, "password", PASSWORD).getJSONObject("doctorInfo").getString("headThumb");
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void signOutClearsTheLoginAndOpensLogin() {
		InformationActivity info = signIn(MOBILE, PASSWORD);
		assertEquals(MOBILE, AppToolKit.sharedPrefer.getString(AppToolKit.KEY_MOBILE, ""));
		view(meTab(info), R.id.btnExit).performClick();
		nextStarted(info, LoginActivity.class);
		// Sign-out empties both the stored token and the stored mobile, and opens the login
		// screen.
		assertEquals("", AppToolKit.sharedPrefer.getString(AppToolKit.KEY_TOKEN, ""));
		assertEquals("", AppToolKit.sharedPrefer.getString(AppToolKit.KEY_MOBILE, ""));
	}

	@Test
	public void changePasswordFromTheAccountRow() throws Exception {
		InformationActivity info = signIn(MOBILE, PASSWORD);
		view(meTab(info), R.id.id_myself_rl_account_number).performClick();
		MyAccountActivity account = start(MyAccountActivity.class, nextStarted(info, MyAccountActivity.class));
		// The account row shows the mobile with its middle four digits masked.
		assertEquals("138****0000", text(account, R.id.id_myself_tv_phone));
		click(account, R.id.id_myself_rl_modify_password);
		Intent next = nextStarted(account, MyModifyActivity.class);
		assertEquals("password", next.getStringExtra("modify"));

		MyModifyActivity modify = start(MyModifyActivity.class, next);
		fill(modify, PASSWORD, "654321", "654321");
		click(modify, R.id.id_tv_submit);
		waitFor(modify::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The new password logs in, and the old one is now answered with code "1".
		call("login", "mobile", MOBILE, "password", "654321");
		assertEquals("1", reply("login", "mobile", MOBILE, "password", PASSWORD).getString("code"));
	}

	@Test
	public void passwordFormChecksAndWrongOldPassword() throws Exception {
		signIn(MOBILE, PASSWORD);
		MyModifyActivity modify = modify("password");
		// Each row lists the old value, the new value, the repeat and the expected toast. The
		// checks run in this order: old blank, new blank (a single space counts as blank), new
		// equal to old, repeat blank, repeat different, and then length, where both 5 and 19
		// characters get the same hint. No request is made, so each toast is read without waiting.
		String[][] cases = {
				{"", "654321", "654321", "请输入旧密码"},
				{PASSWORD, " ", "654321", "请输入新密码"},
				{PASSWORD, PASSWORD, PASSWORD, "旧密码与新密码不能一样"},
				{PASSWORD, "654321", "", "请输入确认密码"},
				{PASSWORD, "654321", "654320", "新密码和确认密码不一致"},
				{PASSWORD, "12345", "12345", modify.getString(R.string.hint_comfirm_password_check)},
				{PASSWORD, "1234567890123456789", "1234567890123456789", modify.getString(R.string.hint_comfirm_password_check)}};
		for (String[] c : cases) {
			fill(modify, c[0], c[1], c[2]);
			click(modify, R.id.id_tv_submit);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// A well-formed form with a wrong old password does reach the server. The refusal shows as
		// a toast, the screen stays open, and the real password still logs in.
		fill(modify, "000000", "654321", "654321");
		click(modify, R.id.id_tv_submit);
		waitForToast("原密码错误");
		assertFalse(modify.isFinishing());
		call("login", "mobile", MOBILE, "password", PASSWORD);
	}

	@Test
	public void changeMobileWithCodeSentToTheNewMobile() throws Exception {
		signIn(MOBILE, PASSWORD);
		MyModifyActivity modify = modify("phone");
		fill(modify, MOBILE, NEW_MOBILE, NEW_MOBILE);
		// The code is requested for the new number only, never for the current one. The send
		// button then shows a countdown from 59 and is disabled.
		click(modify, R.id.id_tv_fm_register_tel);
		TextView send = modify.findViewById(R.id.id_tv_fm_register_tel);
		waitFor(() -> backend.lastCode(NEW_MOBILE) != null);
		assertNull(backend.lastCode(MOBILE));
		waitFor(() -> modify.getString(R.string.s_tv_fm_register_resend, 59).equals(send.getText().toString()));
		assertFalse(send.isEnabled());

		type(modify, R.id.id_et_code, backend.lastCode(NEW_MOBILE));
		click(modify, R.id.id_tv_submit);
		waitFor(modify::isFinishing);
		// A successful change also updates the mobile held in AppToolKit.
		assertEquals(NEW_MOBILE, AppToolKit.mobile);
		call("login", "mobile", NEW_MOBILE, "password", PASSWORD);
		assertEquals("1", reply("login", "mobile", MOBILE, "password", PASSWORD).getString("code"));
	}

	@Test
	public void wrongCodeShowsServerMessageAndUnlocksSend() throws Exception {
		signIn(MOBILE, PASSWORD);
		MyModifyActivity modify = modify("phone");
		// A repeat that does not match the new number is rejected on the device, and no code is
		// requested.
		fill(modify, MOBILE, NEW_MOBILE, "13900000008");
		click(modify, R.id.id_tv_fm_register_tel);
		assertEquals("新手机号码和确认号码不一致", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.id_et_re_new, NEW_MOBILE);
		click(modify, R.id.id_tv_fm_register_tel);
		waitFor(() -> backend.lastCode(NEW_MOBILE) != null);
		TextView send = modify.findViewById(R.id.id_tv_fm_register_tel);
		waitFor(() -> !send.isEnabled());

		// The leading "x" makes the code wrong. After the server's refusal, the send button is
		// enabled again and shows its normal label instead of the countdown.
		type(modify, R.id.id_et_code, "x" + backend.lastCode(NEW_MOBILE));
		click(modify, R.id.id_tv_submit);
		waitForToast("验证码错误");
		assertTrue(send.isEnabled());
		assertEquals(modify.getString(R.string.s_tv_fm_register_tel), send.getText().toString());
		assertFalse(modify.isFinishing());
		call("login", "mobile", MOBILE, "password", PASSWORD);
	}

	@Test
	public void noticesListAndOpenInDialog() throws Exception {
		InformationActivity info = signIn(MOBILE, PASSWORD);
		view(meTab(info), R.id.me_notice).performClick();
		MyNoticeActivity notices = start(MyNoticeActivity.class, nextStarted(info, MyNoticeActivity.class));
		assertEquals("通知", text(notices, R.id.txtTitle));

		// The expected notices come straight from backend.call with the same token and userId, and
		// are read from its "result" array.
		Map<String, String> p = new HashMap<String, String>();
		p.put("token", AppToolKit.token);
		p.put("userId", AppToolKit.userID);
		JSONArray expected = new JSONObject(backend.call("getNotice", p)).getJSONArray("result");
		ListView lv = notices.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == expected.length());
		String second = expected.getJSONObject(1).getString("content");
		assertEquals(second, ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv)).getText().toString());

		// Clicking a notice opens a CommonDialog that shows the full content of that notice.
		shadowOf(lv).performItemClick(1);
		CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(second, ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
	}

	@Test
	public void feedbackRefusesBlankAndSendsText() {
		signIn(MOBILE, PASSWORD);
		MyFeedbackActivity feedback = start(MyFeedbackActivity.class, new Intent());
		// Text made only of spaces is refused on the device, and the screen stays open.
		type(feedback, R.id.id_tv_feedback, "  ");
		click(feedback, R.id.id_tv_submit);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		type(feedback, R.id.id_tv_feedback, "血糖图表很好用");
		click(feedback, R.id.id_tv_submit);
		waitFor(feedback::isFinishing);
		assertEquals("反馈意见提交成功", ShadowToast.getTextOfLatestToast());
	}
}
