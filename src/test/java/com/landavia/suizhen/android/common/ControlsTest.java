/*
 * Checks RefreshListView's pull-to-refresh and load-more, and the chart markers' text and range
 * background. All of these views are built from the application context with no activity. Touches
 * go straight to onTouchEvent, and an idle scroll is simulated by calling the list's stored scroll
 * listener through reflection. The refreshed and loaded fields count the listener's calls.
 */
package com.landavia.suizhen.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.landavia.suizhen.android.AppTestCase;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.patient.MyMarkerView;
import com.landavia.suizhen.android.patient.MyMarkerView2;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ControlsTest extends AppTestCase {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so both counters start at 0.
	 */
	private int refreshed, loaded;

	@Test
	public void refreshListViewRefreshesPastTheHeaderAndLoadsMoreAtTheEnd() {
		RefreshListView list = listOf("a", "b", "c");
		// A 500 px pull goes past the header, so one refresh starts and its spinner stays visible
		// until refreshFinished.
		drag(list, 500);
		assertEquals(1, refreshed);
		View spinner = list.findViewById(R.id.iv_refreshheader);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		list.refreshFinished(true);
		// The header hides through the looper rather than at once, hence waitFor.
		waitFor(() -> spinner.getVisibility() == View.GONE);

		// All three rows are in view, so a scroll coming to rest counts as reaching the end and
		// asks for more.
		scrollStops(list);
		assertEquals(1, loaded);
	}

	@Test
	public void refreshListViewIgnoresShortPullsAndRepeatsOnlyWhenFinished() {
		RefreshListView list = listOf("a", "b", "c");
		// A 40 px pull stops short of the threshold: no refresh, and the spinner stays gone.
		drag(list, 40);
		assertEquals(0, refreshed);
		assertEquals(View.GONE, list.findViewById(R.id.iv_refreshheader).getVisibility());
		drag(list, 500);
		// A second pull during a refresh does not call the listener again; only after
		// refreshFinished does the next pull count.
		drag(list, 500);
		assertEquals(1, refreshed);
		list.refreshFinished(true);
		waitFor(() -> list.findViewById(R.id.iv_refreshheader).getVisibility() == View.GONE);
		drag(list, 500);
		assertEquals(2, refreshed);

		scrollStops(list);
		// Load more likewise fires once and stays blocked until loadMoreFinished.
		scrollStops(list);
		assertEquals(1, loaded);
		list.loadMoreFinished();
		scrollStops(list);
		assertEquals(2, loaded);
	}

	@Test
	public void refreshListViewHeaderAndFooterTakeNoRoomUntilPulledOrLoading() {
		RefreshListView list = listOf("a", "b", "c");
		View header = (View) list.findViewById(R.id.iv_refreshheader).getParent();
		View footer = (View) list.findViewById(R.id.iv_refreshfooter).getParent();
		// Header and footer start at height 0 and take room only once pulled or loading.
		assertEquals(0, header.getHeight());
		assertEquals(0, footer.getHeight());
		drag(list, 500);
		scrollStops(list);
		// The new heights appear only after another measure and layout.
		layOut(list);
		assertTrue(header.getHeight() > 0);
		assertTrue(footer.getHeight() > 0);
	}

	@Test
	public void markersShowValueStageAndFlagValuesOutOfRange() {
		MyMarkerView plain = new MyMarkerView(context, R.layout.view_marker_view);
		// The value is shown to one decimal, so 5.26 becomes 5.3. The entry's third argument picks
		// the meal-time label: 1 here, then 2 and 3 below.
		plain.refreshContent(new Entry(5.26f, 0, 1), null);
		assertEquals("5.3", text(plain, R.id.marker_view_tv));
		assertEquals("早餐后", text(plain, R.id.timestage_tv));

		// The marker is built with the range 3.9 to 7.8.
		MyMarkerView2 ranged = new MyMarkerView2(context, R.layout.view_marker_view, 7.8f, 3.9f);
		ranged.refreshContent(new Entry(9.04f, 0, 2), null);
		assertEquals("9.0", text(ranged, R.id.marker_view_tv));
		assertEquals("午餐前", text(ranged, R.id.timestage_tv));
		assertEquals(R.drawable.markview_bg_bad, background(ranged));
		ranged.refreshContent(new Entry(5.5f, 1, 3), null);
		assertEquals("午餐后", text(ranged, R.id.timestage_tv));
		assertEquals(R.drawable.markview_bg, background(ranged));
	}

	@Test
	public void markerRangeJudgesTheShownValueAndKeepsItsEdges() {
		MyMarkerView2 marker = new MyMarkerView2(context, R.layout.view_marker_view, 7.8f, 3.9f);
		// The range is judged on the shown one-decimal value. 7.84 shows 7.8 and 3.86 shows 3.9,
		// both inside, while 7.86 shows 7.9 and 3.84 shows 3.8, both outside; the edges themselves
		// count as inside.
		for (float inside : new float[] {3.9f, 7.8f, 7.84f, 3.86f}) {
			marker.refreshContent(new Entry(inside, 0, 0), null);
			assertEquals(inside + "", R.drawable.markview_bg, background(marker));
		}
		for (float outside : new float[] {7.86f, 3.84f}) {
			marker.refreshContent(new Entry(outside, 0, 0), null);
			assertEquals(outside + "", R.drawable.markview_bg_bad, background(marker));
		}
		// A locale that writes a decimal comma.
		Locale locale = Locale.getDefault();
		// German formatting writes a decimal comma, yet the range check must still read the value
		// correctly.
		Locale.setDefault(Locale.GERMANY);
		try {
			marker.refreshContent(new Entry(7.86f, 0, 0), null);
			assertEquals("7,9", text(marker, R.id.marker_view_tv));
			assertEquals(R.drawable.markview_bg_bad, background(marker));
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** A laid-out list whose rows are all in view and whose listener counts its calls. */
	private RefreshListView listOf(String... rows) {
		RefreshListView list = new RefreshListView(context, null);
		list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
		list.setOnRefreshingListener(new RefreshListView.OnRefreshingListener() {
			@Override
			public void onRefreshing() {
				refreshed++;
			}

			@Override
			public void onLoadingMore() {
				loaded++;
			}
		});
		// Laid out at 480 by 800 so all three rows fit and the header and footer get their
		// measured sizes.
		layOut(list);
		return list;
	}

	private static void layOut(View list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private static void drag(View list, int distance) {
		long t = SystemClock.uptimeMillis();
		// The list's own onTouchEvent is called, skipping interception, so one move across the
		// full distance stands for the whole drag.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
	}

	private static void scrollStops(AbsListView list) {
		// The list keeps its scroll listener in AbsListView's private field. Calling it with
		// SCROLL_STATE_IDLE acts as the scroll coming to rest.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static int background(MarkerView marker) {
		// Returns the drawable resource the marker's background was created from, which tells the
		// normal and out-of-range looks apart.
		return shadowOf(marker.findViewById(R.id.rl).getBackground()).getCreatedFromResId();
	}
}
