/*
 * Robolectric tests for the follow-up screens: the ongoing and finished follow-up lists on the
 * main tabs, and the follow-up chat activity. Each test drives the UI, changes or reads server
 * state through call, then uses waitFor until the views catch up. Several tests swap
 * AppToolKit.token for "expired" so the next request is refused, and check that the refusal shows
 * as a toast and ends any running refresh. Every chat opened through openChat is kept in chats and
 * destroyed after the test, so its polling cannot spill into the next one.
 */
package com.landavia.suizhen.android.flup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavia.suizhen.android.AppTestCase;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.info.InformationActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FlupTest extends AppTestCase {
	private final List<ActivityController<?>> chats = new ArrayList<>();

	@After
	public void stopPolling() {
		for (ActivityController<?> chat : chats) {
			chat.destroy();
		}
	}

	@Test
	public void followUpListsLoadAndReloadOnPushPullAndResume() throws Exception {
		ActivityController<InformationActivity> tabs = openTabs();
		ListView executing = tabs.get().findViewById(R.id.listView);
		PullToRefreshListView finished = tabs.get().findViewById(R.id.pull_refresh_list);
		// Both lists must show their first contents before the test changes anything on the
		// server. Otherwise a later wait could pass on the first load instead of the reload under
		// test.
		waitFor(() -> names(executing).equals(Arrays.asList("张伟")) && names(finished.getRefreshableView()).equals(Arrays.asList("刘芳")));

		// Starting a follow-up on the server does not refresh the list by itself. The broadcast
		// with action 10001 is what makes the ongoing list reload, and the new follow-up then
		// appears ahead of the old one.
		call("startFollowUp", "token", AppToolKit.token, "doctorId", "1", "patientId", "202");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.wC2qj4BivA6YPHzWorcJW3")
				.putExtra("action", 10001).putExtra("payload", "2003".getBytes()));
		waitFor(() -> names(executing).equals(Arrays.asList("刘芳", "张伟")));

		// Stopping follow-up 401 moves it to the finished list, but only the pull refreshes that
		// list. The wait also requires the refresh indicator to end.
		call("stopFollowUp", "token", AppToolKit.token, "doctorId", "1", "followupId", "401");
		pull(finished);
		waitFor(() -> names(finished.getRefreshableView()).equals(Arrays.asList("张伟", "刘芳")) && !finished.isRefreshing());

		// Pausing and resuming the tabs reloads the ongoing list, which has lost the stopped
		// follow-up and keeps only the one started above.
		tabs.pause().resume();
		waitFor(() -> names(executing).equals(Arrays.asList("刘芳")));
	}

	@Test
	public void refusedReloadAfterTheTabsCloseShowsTheMessage() {
		ActivityController<InformationActivity> tabs = openTabs();
		waitFor(() -> names(tabs.get().findViewById(R.id.listView)).size() == 1);
		tabs.pause();
		AppToolKit.token = "expired";
		// The resume starts a reload with the expired token, and the activity is torn down before
		// its reply comes back. The refusal toast must still appear.
		tabs.resume().pause().stop().destroy();
		waitForToast("登录已失效");
	}

	@Test
	public void followUpChatPollsSendsAndStops() throws Exception {
		InformationActivity main = flupTab(signIn(MOBILE, PASSWORD));
		ListView executing = main.findViewById(R.id.listView);
		waitFor(() -> executing.getCount() == 1);
		// Clicks the only ongoing row. The chat is then opened from the intent that the click
		// started.
		executing.performItemClick(executing.getAdapter().getView(0, null, executing), 0, 0);
		FlupProcessActivity chat = openChat(nextStarted(main, FlupProcessActivity.class));
		ListView messages = chat.findViewById(R.id.listView);
		waitFor(() -> messages.getCount() == 4);
		// Row 0 is the doctor's own message, with the head on the right and the label shown. Row 1
		// is the patient's, with the head on the left.
		View doctor = row(messages, 0), patient = row(messages, 1);
		assertTrue(onRight(doctor));
		assertEquals("我", text(doctor, R.id.tv_username));
		assertFalse(onRight(patient));
		assertEquals("张伟", text(patient, R.id.tv_username));
		assertEquals("每天都按时打了，但早上还是7点多。", text(patient, R.id.tv_chatcontent));

		// The leading and trailing spaces are dropped. The message shows at once, as a fifth row
		// with no wait, and it reaches the server later.
		type(chat, R.id.editSendMessage, " 收到，继续监测 ");
		click(chat, R.id.btnSend);
		assertEquals(5, messages.getCount());
		assertEquals("收到，继续监测", text(row(messages, 4), R.id.tv_chatcontent));
		waitFor(() -> content(401).length() == 5);
		assertEquals("收到，继续监测", content(401).getJSONObject(4).getString("content"));

		// A message that only the next 5 s poll can bring in.
		call("sendFlupMessage", "token", AppToolKit.token, "doctorId", "1", "followupId", "401", "content", "三天后复查");
		waitFor(() -> messages.getCount() == 6);
		assertEquals("三天后复查", text(row(messages, 5), R.id.tv_chatcontent));

		// The stop control is the only view in the chat's container. Clicking it finishes the
		// chat, and 401 then comes first in the server's status 1 list.
		View stop = stopView(chat);
		assertEquals("结束随访", ((TextView) stop).getText().toString());
		stop.performClick();
		waitFor(chat::isFinishing);
		assertEquals(401, call("getFlupList", "token", AppToolKit.token, "doctorId", "1", "status", "1")
				.getJSONArray("followupList").getJSONObject(0).getInt("followupId"));
	}

	@Test
	public void finishedFollowUpOpensReadOnly() {
		InformationActivity main = flupTab(signIn(MOBILE, PASSWORD));
		ListView finished = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> names(finished).size() == 1);
		// Position 1 is the first data row because the pull-to-refresh list puts a header at
		// position 0; names() skips that header by unwrapping the adapter.
		finished.performItemClick(finished.getAdapter().getView(1, null, finished), 1, 0);
		Intent intent = nextStarted(main, FlupProcessActivity.class);
		assertEquals("402", intent.getStringExtra("followupId"));
		FlupProcessActivity chat = openChat(intent);
		ListView messages = chat.findViewById(R.id.listView);
		waitFor(() -> messages.getCount() == 4);
		assertEquals("刘芳", text(row(messages, 1), R.id.tv_username));
		// A finished follow-up opens read-only: both the input bar and the stop control are
		// hidden.
		assertEquals(View.GONE, chat.findViewById(R.id.bottomLayout).getVisibility());
		assertEquals(View.GONE, stopView(chat).getVisibility());
	}

	@Test
	public void refusedSendAndStopShowTheServerMessage() throws Exception {
		signIn(MOBILE, PASSWORD);
		// Opens the chat for follow-up 401 as still running (flupStatus 0), then stops it on the
		// server behind the chat's back. Both the send and the stop are refused as a result.
		FlupProcessActivity chat = openChat(new Intent().putExtra("flupStatus", 0).putExtra("followupId", "401")
				.putExtra("patientName", "张伟").putExtra("patientHeadThumb", ""));
		call("stopFollowUp", "token", AppToolKit.token, "doctorId", "1", "followupId", "401");
		type(chat, R.id.editSendMessage, "还在吗");
		click(chat, R.id.btnSend);
		waitFor(() -> "随访已结束".equals(ShadowToast.getTextOfLatestToast()));
		// Without this reset, the second wait would pass on the toast left by the refused send.
		ShadowToast.reset();
		stopView(chat).performClick();
		waitFor(() -> "随访已结束".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(chat.isFinishing());
		// The refused send added nothing: the server still holds the original four messages.
		assertEquals(4, content(401).length());
	}

	@Test
	public void refusedPollShowsTheMessageAndEmptiesTheChat() {
		signIn(MOBILE, PASSWORD);
		// The chat is opened with only a followupId. After the token expires, the next poll is
		// refused, the toast shows, and the message list is emptied.
		ListView messages = openChat(new Intent().putExtra("followupId", "402")).findViewById(R.id.listView);
		waitFor(() -> messages.getCount() == 4);
		AppToolKit.token = "expired";
		waitForToast("登录已失效");
		assertEquals(0, messages.getCount());
	}

	@Test
	public void refusedPullOnFinishedFollowUpsShowsTheMessageAndEnds() {
		InformationActivity main = flupTab(signIn(MOBILE, PASSWORD));
		PullToRefreshListView finished = main.findViewById(R.id.pull_refresh_list);
		waitFor(() -> names(finished.getRefreshableView()).size() == 1);
		AppToolKit.token = "expired";
		pull(finished);
		// The pull starts the refresh at once. The refusal must both show the toast and end the
		// refresh.
		assertTrue(finished.isRefreshing());
		waitForToast("登录已失效");
		waitFor(() -> !finished.isRefreshing());
	}

	/**
	 * Returns the controller rather than the activity, so a test can drive pause, resume and
	 * destroy itself.
	 */
	private ActivityController<InformationActivity> openTabs() {
		ActivityController<InformationActivity> tabs = signedIn(MOBILE, PASSWORD);
		flupTab(tabs.get());
		return tabs;
	}

	private static InformationActivity flupTab(InformationActivity main) {
		click(main, R.id.flup_layout);
		// The finished list only exists once the follow-up fragment's view is inflated.
		waitFor(() -> main.findViewById(R.id.pull_refresh_list) != null);
		return main;
	}

	/**
	 * setClass makes both kinds of intent work: those caught from nextStarted and those built by
	 * hand. setup runs the create, start and resume steps, and the controller is recorded for
	 * teardown.
	 */
	private FlupProcessActivity openChat(Intent intent) {
		ActivityController<FlupProcessActivity> chat = Robolectric.buildActivity(FlupProcessActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), FlupProcessActivity.class)).setup();
		chats.add(chat);
		return chat.get();
	}

	/**
	 * Returns the follow-up's whole message list as the server holds it, so its length is the
	 * message count.
	 */
	private JSONArray content(int followupId) throws Exception {
		return call("getFlupContent", "token", AppToolKit.token, "doctorId", "1", "followupId", String.valueOf(followupId))
				.getJSONArray("contentList");
	}

	/**
	 * Unwraps the header adapter when there is one, so only data rows are read. Each row comes
	 * from getView with no view to reuse, so rows that are off screen are read as well.
	 */
	private static List<String> names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(text(adapter.getView(i, null, list), R.id.id_flup_initiating_title));
		}
		return names;
	}

	/**
	 * Builds a new view for the position instead of looking up the one on screen.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static boolean onRight(View row) {
		RelativeLayout.LayoutParams head = (RelativeLayout.LayoutParams) row.findViewById(R.id.iv_userhead).getLayoutParams();
		// A non-zero rule means the head image is aligned to the parent's right edge, which is how
		// the doctor's own messages are laid out.
		return head.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0;
	}

	private static View stopView(FlupProcessActivity chat) {
		ViewGroup container = chat.findViewById(R.id.container);
		// Fails unless the container holds exactly one view, the stop control.
		assertEquals(1, container.getChildCount());
		return container.getChildAt(0);
	}
}
