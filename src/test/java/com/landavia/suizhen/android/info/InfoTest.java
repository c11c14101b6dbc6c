/*
 * Robolectric tests for the news tab. They check that the list loads three titles and keeps them
 * across a pull refresh, even when the server refuses the request or is down. Opening an item
 * starts the detail screen, which loads the item's contentUrl, and the server's read count then
 * goes up.
 */
package com.landavia.suizhen.android.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavia.suizhen.android.AppTestCase;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class InfoTest extends AppTestCase {
	/**
	 * The expected titles, in the order the list must show them.
	 */
	private static final List<String> TITLES = Arrays.asList("糖尿病患者冬季血糖管理要点", "新版2型糖尿病防治指南解读", "如何指导患者正确注射胰岛素");

	@Test
	public void readTheNewsListsRefreshesAndOpensAnItemCountingARead() throws Exception {
		InformationActivity main = signIn(MOBILE, PASSWORD);
		PullToRefreshListView news = newsList(main);
		ListView list = news.getRefreshableView();
		waitFor(() -> titles(list).equals(TITLES));

		pull(news);
		assertTrue(news.isRefreshing());
		waitFor(() -> !news.isRefreshing());
		assertEquals(TITLES, titles(list));

		// Position 2 opens news item 0 because two rows come before the news. So position 2 minus
		// 2 gives index 0.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent detail = nextStarted(main, InfoDetailActivity.class);
		JSONObject first = item(0);
		assertEquals(first.getString("contentUrl"), detail.getStringExtra("url"));
		WebView page = start(InfoDetailActivity.class, detail).findViewById(R.id.webview);
		assertEquals(first.getString("contentUrl"), shadowOf(page).getLastLoadedUrl());
		// The read count is raised by a separate request, so the test waits until the server
		// reports 37.
		waitFor(() -> item(0).getInt("readCount") == 37);
	}

	@Test
	public void refusedReloadKeepsTheListAndHeaderRowsOpenNothing() throws Exception {
		InformationActivity main = signIn(MOBILE, PASSWORD);
		PullToRefreshListView news = newsList(main);
		ListView list = news.getRefreshableView();
		waitFor(() -> titles(list).equals(TITLES));
		// From here on the server refuses requests, so the pull's reload fails and the old titles
		// must stay.
		AppToolKit.token = "expired";
		pull(news);
		assertTrue(news.isRefreshing());
		waitFor(() -> !news.isRefreshing());
		assertEquals(TITLES, titles(list));

		// The rows ahead of the news open nothing.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void pullWithTheServerDownEndsTheRefreshAndKeepsTheNews() {
		InformationActivity main = signIn(MOBILE, PASSWORD);
		PullToRefreshListView news = newsList(main);
		waitFor(() -> titles(news.getRefreshableView()).equals(TITLES));
		// With the backend stopped, the pull fails without any reply, yet the refresh must still
		// end.
		backend.stop();
		pull(news);
		assertTrue(news.isRefreshing());
		waitFor(() -> !news.isRefreshing());
		assertEquals(TITLES, titles(news.getRefreshableView()));
	}

	/** The news tab's list: the fragment's root view (its layout id is not pinned in R). */
	private static PullToRefreshListView newsList(InformationActivity main) {
		// A one-element array lets the lambda keep the fragment it found once waitFor succeeds.
		Fragment[] news = new Fragment[1];
		waitFor(() -> (news[0] = main.getFragmentManager().findFragmentById(R.id.content)) != null);
		return (PullToRefreshListView) news[0].getView();
	}

	/**
	 * Asks the server afresh on each call, so waitFor sees the current readCount.
	 */
	private JSONObject item(int index) throws Exception {
		return call("getInfoList", "token", AppToolKit.token).getJSONArray("infoList").getJSONObject(index);
	}

	private static List<String> titles(ListView list) {
		// The cast assumes the list has a header adapter. The title of each row is read from its
		// R.id.content text.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.content)).getText().toString());
		}
		return titles;
	}
}
