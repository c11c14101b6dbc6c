/*
 * Robolectric tests for the patient tab and the screens it leads to. They cover switching between
 * the four bottom tabs, the patient list and the doctor's QR code, and answering new patient
 * requests by accepting or refusing. They also cover a patient's record with its charts, course
 * images and medication rows, the blood sugar detail with stage groups and 30-day pages, and
 * starting a follow-up. Some tests hold the backend's monitor or join worker threads, so a reply
 * arrives at a chosen point, for example after its screen is destroyed. Tests that check late
 * replies pass as long as nothing throws and no extra toast shows.
 */
package com.landavia.suizhen.android.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landavia.suizhen.android.AppTestCase;
import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;
import com.landavia.suizhen.android.common.ImageViewActivity;
import com.landavia.suizhen.android.flup.FlupFragment;
import com.landavia.suizhen.android.flup.FlupProcessActivity;
import com.landavia.suizhen.android.info.InformationActivity;
import com.landavia.suizhen.android.info.InformationFragment;
import com.landavia.suizhen.android.manager.ImageBrowerActivity;
import com.landavia.suizhen.android.me.MeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PatientTest extends AppTestCase {

	@Test
	public void moveBetweenTheFourTabs() {
		InformationActivity main = signIn(MOBILE, PASSWORD);
		int[] layouts = {R.id.patient_layout, R.id.flup_layout, R.id.myself_layout, R.id.info_layout};
		int[] labels = {R.id.txtPatient, R.id.txtFlup, R.id.txtMyself, R.id.txtInfo};
		Class<?>[] fragments = {PatientFragment.class, FlupFragment.class, MeFragment.class, InformationFragment.class};
		int blue = main.getResources().getColor(R.color.sysblue);
		int gray = main.getResources().getColor(R.color.sysgray);
		// Each click must leave exactly one fragment visible. It must also color that tab's label
		// blue and the other three labels gray.
		for (int i = 0; i < layouts.length; i++) {
			click(main, layouts[i]);
			assertEquals(Arrays.asList(fragments[i]), visibleTabs(main));
			for (int label : labels) {
				assertEquals(label == labels[i] ? blue : gray, ((TextView) main.findViewById(label)).getCurrentTextColor());
			}
		}
	}

	@Test
	public void recreatedTabsShowOneTab() {
		ActivityController<InformationActivity> tabs = signedIn(MOBILE, PASSWORD);
		click(tabs.get(), R.id.flup_layout);
		assertEquals(Arrays.asList(FlupFragment.class), visibleTabs(tabs.get()));
		// After the activity is recreated, only the news fragment is visible, not the follow-up
		// tab that was open before.
		assertEquals(Arrays.asList(InformationFragment.class), visibleTabs(tabs.recreate().get()));
	}

	@Test
	public void seeMyPatients() throws Exception {
		InformationActivity main = patientTab(signIn(MOBILE, PASSWORD), 3);
		ListView list = main.findViewById(R.id.patientListView);
		// The rows must match the server's patient names in the same order.
		assertEquals(names(call("getPatientList", "token", AppToolKit.token, "doctorId", "1")), rowNames(list, R.id.txtPatientName));
		clickRow(list, 0);
		Intent details = nextStarted(main, PatientDetailsActivity.class);
		// Row 0 is patient 201. The id and the name are passed as string extras.
		assertEquals("201", details.getStringExtra("patientId"));
		assertEquals("张伟", details.getStringExtra("patientName"));

		click(main, R.id.imgNewPatient);
		nextStarted(main, NewPatientActivity.class);

		click(main, R.id.imgBarCode);
		Intent code = nextStarted(main, ImageBrowerActivity.class);
		// The doctor's link is sent to the image browser as a string extra. It must also survive a
		// round trip through the rendered image.
		assertEquals("suizhen://doctor/1", code.getStringExtra("strBitmap"));
		ImageView image = start(ImageBrowerActivity.class, code).findViewById(R.id.imageView);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The bitmap's pixels are copied out and decoded with ZXing's QRCodeReader, which must
		// give back the same link.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		BinaryBitmap qr = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
		assertEquals("suizhen://doctor/1", new QRCodeReader().decode(qr).getText());
	}

	@Test
	public void answerNewPatientRequests() throws Exception {
		InformationActivity main = patientTab(signIn(MOBILE, PASSWORD), 3);
		click(main, R.id.imgNewPatient);
		NewPatientActivity requests = newPatients(nextStarted(main, NewPatientActivity.class), 2);

		ListView list = requests.findViewById(R.id.patientListView);
		// The row is found by name, so the test does not depend on the order of the requests.
		int row = rowNames(list, R.id.txtPatientName).indexOf("吴国庆");
		clickRow(list, row);
		Intent open = nextStarted(requests, AcceptNewPatientActivity.class);
		assertEquals("205", open.getStringExtra("patientId"));
		assertEquals("吴国庆", open.getStringExtra("patientName"));
		assertEquals(rowNames(list, R.id.txtPatientSexAge).get(row), open.getStringExtra("patientSexAge"));
		assertEquals("", open.getStringExtra("headThumb"));
		AcceptNewPatientActivity accept = start(AcceptNewPatientActivity.class, open);
		assertEquals("吴国庆", ((TextView) accept.findViewById(R.id.txtUserName)).getText().toString());
		click(accept, R.id.btnEnter);
		// Accepting returns to the request list, which now holds only the other request.
		requests = newPatients(nextStarted(accept, NewPatientActivity.class), 1);

		list = requests.findViewById(R.id.patientListView);
		assertEquals(List.of("周丽"), rowNames(list, R.id.txtPatientName));
		// The row's own accept button accepts the request without opening the accept screen, and
		// the list screen then finishes.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnAccept).performClick();
		NewPatientActivity answered = requests;
		waitFor(answered::isFinishing);

		assertEquals(List.of(), names(call("getInvitePatientList", "token", AppToolKit.token, "doctorId", "1")));
		assertTrue(names(call("getPatientList", "token", AppToolKit.token, "doctorId", "1")).containsAll(List.of("周丽", "吴国庆")));
		// PatientListAdapter's EventBus post reloads the patient tab.
		ListView patients = main.findViewById(R.id.patientListView);
		// Nothing is clicked on the patient tab, yet its count grows from 3 to 5 once both
		// requests are accepted.
		waitFor(() -> patients.getAdapter().getCount() == 5);

		// With no requests left, the list screen shows its empty-state text.
		NewPatientActivity empty = newPatients(new Intent(), 0);
		TextView info = empty.findViewById(R.id.txtInformation);
		waitFor(() -> info.getVisibility() == View.VISIBLE);
		assertEquals("无新患者数据", info.getText().toString());
	}

	@Test
	public void patientAcceptedOnTheAcceptScreenIsListedWhenTheTabComesBack() throws Exception {
		ActivityController<InformationActivity> tabs = signedIn(MOBILE, PASSWORD);
		ListView patients = patientTab(tabs.get(), 3).findViewById(R.id.patientListView);
		// The patient is accepted while the tabs are paused, and resuming the tabs makes the list
		// reload and show the new patient.
		tabs.pause();
		AcceptNewPatientActivity accept = start(AcceptNewPatientActivity.class, new Intent().putExtra("patientId", "205")
				.putExtra("patientName", "吴国庆").putExtra("patientSexAge", "").putExtra("headThumb", ""));
		click(accept, R.id.btnEnter);
		nextStarted(accept, NewPatientActivity.class);
		tabs.resume();
		waitFor(() -> rowNames(patients, R.id.txtPatientName).contains("吴国庆"));

		// A reload whose reply comes after the tabs are gone.
		Fragment tab = null;
		for (Fragment f : tabs.get().getFragmentManager().getFragments()) {
			if (f instanceof PatientFragment) {
				tab = f;
			}
		}
		// The last resume starts one more reload, and the tabs are destroyed before its reply.
		// Joining the fragment's mThread and idling the looper deliver that late reply.
		tabs.pause().resume().pause().stop().destroy();
		ReflectionHelpers.<Thread>getField(tab, "mThread").join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refuseARequestAndAnswerItAgain() throws Exception {
		signIn(MOBILE, PASSWORD);
		NewPatientActivity requests = newPatients(new Intent(), 2);
		ListView list = requests.findViewById(R.id.patientListView);
		int row = rowNames(list, R.id.txtPatientName).indexOf("周丽");
		// The row's view is taken before the click, so the refuse button belongs to the same
		// request.
		View view = list.getAdapter().getView(row, null, list);
		clickRow(list, row);
		Intent open = nextStarted(requests, AcceptNewPatientActivity.class);

		view.findViewById(R.id.btnRefuse).performClick();
		Intent refuse = nextStarted(requests, RefuseNewPatientActivity.class);
		// The refuse screen receives the request's relationId, not the patientId.
		assertEquals("304", refuse.getStringExtra("relationId"));
		RefuseNewPatientActivity reason = start(RefuseNewPatientActivity.class, refuse);
		type(reason, R.id.txtCheckContent, "不在本科室诊治范围");
		click(reason, R.id.btnEnter);
		nextStarted(reason, NewPatientActivity.class);
		// After the refusal, only the other request is pending, and the refused patient was not
		// added to the list.
		assertEquals(List.of("吴国庆"), names(call("getInvitePatientList", "token", AppToolKit.token, "doctorId", "1")));
		assertFalse(names(call("getPatientList", "token", AppToolKit.token, "doctorId", "1")).contains("周丽"));

		// The answered request can no longer be accepted: the server's message shows, nothing opens.
		AcceptNewPatientActivity accept = start(AcceptNewPatientActivity.class, open);
		click(accept, R.id.btnEnter);
		waitFor(() -> "没有该患者的申请".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(accept).getNextStartedActivity());
	}

	@Test
	public void aPatientsRecord() throws Exception {
		signIn(MOBILE, PASSWORD);
		PatientDetailsActivity details = details("201", "张伟");
		assertEquals("张伟", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());
		TextView name = details.findViewById(R.id.labUserName);
		TextView average = details.findViewById(R.id.blood_ava_tv);
		LineChart sport = details.findViewById(R.id.sportChart);
		BarChart diet = details.findViewById(R.id.dinnerChart);
		BarChart pressure = details.findViewById(R.id.pressureChart);
		// The name, the average and the pressure chart each come from their own reply, so the test
		// waits for all three.
		waitFor(() -> "张伟".contentEquals(name.getText()) && average.getText().length() > 0 && pressure.getData() != null);
		assertEquals("BMI：26.4", ((TextView) details.findViewById(R.id.labBMI)).getText().toString());
		JSONObject avg = call("getBloodAvarage", "token", AppToolKit.token, "patientId", "201", "days", "30");
		// The three labels are built from the server's average reply: the number plus the unit,
		// and the two counts plus the same suffix.
		assertEquals(avg.getString("averageNumber") + "mmol/L", average.getText().toString());
		assertEquals(avg.getInt("qualifiedNumber") + "次", ((TextView) details.findViewById(R.id.tv_good)).getText().toString());
		assertEquals(avg.getInt("unQualifiedNumber") + "次", ((TextView) details.findViewById(R.id.tv_bad)).getText().toString());
		// Six newest days, today's (sport 20, diet 250, 120/77) plotted rightmost.
		assertEquals(20f, lastEntry(sport, 0), 0f);
		assertEquals(250f, lastEntry(diet, 0), 0f);
		// lastEntry also requires six entries. Data set 0 holds 77 and data set 1 holds 120.
		assertEquals(77f, lastEntry(pressure, 0), 0f);
		assertEquals(120f, lastEntry(pressure, 1), 0f);

		// Tab 1 is the course tab. Its two records hold five clickable images in total, found by
		// walking the views.
		tab(details, 1);
		ViewGroup course = details.findViewById(R.id.patientCourseContainer);
		waitFor(() -> course.getChildCount() == 2);
		List<View> images = new ArrayList<View>();
		clickableImages(course, images);
		assertEquals(5, images.size());
		images.get(0).performClick();
		Intent image = nextStarted(details, ImageViewActivity.class);
		// The first image opens the image viewer with the file's URL on the backend's port.
		assertEquals("http://127.0.0.1:" + backend.port() + "/files/case-201-a.png", image.getStringExtra("path"));
		start(ImageViewActivity.class, image);

		tab(details, 2);
		PullToRefreshListView meds = details.findViewById(R.id.medRecord_listview);
		// Tab 2 holds the medication records, and 21 data rows are counted after the header is
		// left out.
		waitFor(() -> rows(meds.getRefreshableView().getAdapter()) == 21);
	}

	@Test
	public void aPatientWithoutRecordsShowsEmptyStates() {
		signIn(MOBILE, PASSWORD);
		// Patient 203 has no records. Every part must show its empty state: a zero average, a zero
		// count, an empty sport chart and the course message.
		PatientDetailsActivity details = details("203", "孙建军");
		TextView average = details.findViewById(R.id.blood_ava_tv);
		TextView noCourse = details.findViewById(R.id.txtInformation);
		LineChart sport = details.findViewById(R.id.sportChart);
		waitFor(() -> average.getText().length() > 0 && noCourse.getVisibility() == View.VISIBLE && sport.getData() != null);
		assertEquals("0.0mmol/L", average.getText().toString());
		assertEquals("0次", ((TextView) details.findViewById(R.id.tv_bad)).getText().toString());
		assertEquals(0, sport.getData().getDataSets().get(0).getEntryCount());
		assertEquals("无患者病程记录数据", noCourse.getText().toString());
		assertEquals(0, ((ViewGroup) details.findViewById(R.id.patientCourseContainer)).getChildCount());

		// A day whose first sport and diet entries carry no value plots them at 0.
		Handler charts = ReflectionHelpers.getField(details.getFragmentManager().findFragmentById(R.id.infoFragment), "mGetBloodsugarHandler");
		charts.obtainMessage(0, "{\"code\":\"0\",\"result\":[{\"currentTime\":\"2024-05-01\",\"value\":5.2,\"sport\":[{}],\"diet\":[{}]}]}").sendToTarget();
		waitFor(() -> entries(sport) == 1);
		assertEquals(0f, sport.getData().getDataSets().get(0).getEntryForIndex(0).getVal(), 0f);
	}

	@Test
	public void leavingARecordBeforeItsRepliesComeBack() throws Exception {
		signIn(MOBILE, PASSWORD);
		// The destroyed screens must add no toast, not even the refusals for patient 204.
		int toasts = ShadowToast.shownToastCount();
		// 201's record, and 204's refusals (not the doctor's patient), come back once the screen is gone.
		for (String id : new String[] {"201", "204"}) {
			// Threads that did not exist before the screen was built and are named "Thread-" count
			// as its request threads. Each one is joined, and the looper is then idled so their
			// replies are handled after the destroy.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			// Holding the backend's monitor while the screen is built and destroyed makes the
			// replies come back only after it is gone.
			synchronized (backend) {
				Robolectric.buildActivity(PatientDetailsActivity.class, new Intent().putExtra("patientId", id)).setup().destroy();
			}
			for (Thread request : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(request) && request.getName().startsWith("Thread-")) {
					request.join();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void bloodSugarDetail() throws Exception {
		signIn(MOBILE, PASSWORD);
		PatientDetailsActivity details = details("201", "张伟");
		click(details, R.id.blood_detail_tv);
		Intent intent = nextStarted(details, BloodSugarDetailActivity.class);
		assertEquals("201", intent.getStringExtra("patient_id"));
		BloodSugarDetailActivity detail = start(BloodSugarDetailActivity.class, intent);
		ExpandableListView groups = detail.findViewById(R.id.blood_detail_listview);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();

		// Group 0 starts expanded. Its chart has 8 x values for each day of the all-stage list, so
		// 21 days give 168.
		assertTrue(groups.isGroupExpanded(0));
		waitFor(() -> entries(chart(groups, 0)) > 0);
		int days = bloodSugarInfo("-1").length();
		assertEquals(8 * days, chart(groups, 0).getData().getXVals().size());
		// A stage's chart plots that stage's readings, also from rows that hold every stage.
		JSONArray stage = bloodSugarInfo("2");
		assertStage(chart(groups, 3), stage);

		// Opening group 3 closes group 0, so only one group is open at a time. Its chart then
		// reloads to one point for each day of stage "2".
		clickGroup(groups, 3);
		assertTrue(groups.isGroupExpanded(3));
		assertFalse(groups.isGroupExpanded(0));
		waitFor(() -> entries(chart(groups, 3)) == stage.length());
		assertStage(chart(groups, 3), stage);

		// Pages of 30 days: the 21 days fill page 0, the older page 1 is empty.
		View group = adapter.getGroupView(3, true, null, groups);
		group.findViewById(R.id.blood_group_previous).performClick();
		waitFor(() -> entries(chart(groups, 3)) == 0);
		group.findViewById(R.id.blood_group_next).performClick();
		waitFor(() -> entries(chart(groups, 3)) == stage.length());

		// Group 1 is opened, then group 5 before group 1's rows are shown: those rows stay out of group 5.
		clickGroup(groups, 1);
		// Joining mThread ensures group 1's reply has been posted but not yet handled. While the
		// monitor is held, group 5 is opened and the looper idled, so group 1's rows arrive with
		// group 5 open and must be ignored.
		ReflectionHelpers.<Thread>getField(detail, "mThread").join();
		synchronized (backend) {
			clickGroup(groups, 5);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, chart(groups, 5).getData().getXVals().size());
		}
		JSONArray stage4 = bloodSugarInfo("4");
		waitFor(() -> chart(groups, 5).getData().getXVals().size() == stage4.length());
		assertStage(chart(groups, 5), stage4);
	}

	@Test
	public void startAFollowUp() throws Exception {
		signIn(MOBILE, PASSWORD);
		PatientDetailsActivity details = details("201", "张伟");
		// The start button is the first view in the container and carries the startFlup label.
		TextView start = (TextView) ((ViewGroup) details.findViewById(R.id.container)).getChildAt(0);
		assertEquals(details.getString(R.string.startFlup), start.getText().toString());
		start.performClick();
		Intent flup = nextStarted(details, FlupProcessActivity.class);
		String id = flup.getStringExtra("followupId");
		// The id handed to the chat must be among the server's running follow-ups.
		JSONArray list = call("getFlupList", "token", AppToolKit.token, "doctorId", "1", "status", "0").getJSONArray("followupList");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			ids.add(list.getJSONObject(i).getString("followupId"));
		}
		assertTrue(ids + " lacks " + id, ids.contains(id));
	}

	@Test
	public void aFollowUpWithSomeoneNotMyPatientShowsTheServerMessage() throws Exception {
		signIn(MOBILE, PASSWORD);
		int toasts = ShadowToast.shownToastCount();
		PatientDetailsActivity details = details("204", "周丽");
		// The info and course tabs report the refusal first.
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 4);
		assertEquals("该患者不是您的患者", ShadowToast.getTextOfLatestToast());
		((ViewGroup) details.findViewById(R.id.container)).getChildAt(0).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 5);
		assertEquals("该患者不是您的患者", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(details).getNextStartedActivity());
		assertEquals(1, call("getFlupList", "token", AppToolKit.token, "doctorId", "1", "status", "0").getJSONArray("followupList").length());
	}

	/**
	 * Idling the looper first runs any pending fragment transaction. The method then lists the
	 * classes of the fragments that are visible at that moment.
	 */
	private static List<Class<?>> visibleTabs(InformationActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		List<Class<?>> visible = new ArrayList<Class<?>>();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (f.isVisible()) {
				visible.add(f.getClass());
			}
		}
		return visible;
	}

	/**
	 * Waits until the list exists and its adapter holds exactly the given number of rows.
	 */
	private static InformationActivity patientTab(InformationActivity main, int rows) {
		click(main, R.id.patient_layout);
		waitFor(() -> main.findViewById(R.id.patientListView) != null
				&& ((ListView) main.findViewById(R.id.patientListView)).getAdapter().getCount() == rows);
		return main;
	}

	private NewPatientActivity newPatients(Intent intent, int rows) {
		NewPatientActivity requests = start(NewPatientActivity.class, intent);
		ListView list = requests.findViewById(R.id.patientListView);
		waitFor(() -> list.getAdapter().getCount() == rows);
		return requests;
	}

	private PatientDetailsActivity details(String id, String name) {
		return start(PatientDetailsActivity.class, new Intent().putExtra("patientId", id).putExtra("patientName", name));
	}

	private static void tab(Activity activity, int index) {
		// Robolectric's TabHost keeps no indicator views to click.
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(index);
	}

	private static void clickRow(ListView list, int row) {
		// Passes the adapter's item id, so click handlers that read the id get the real value.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
	}

	/**
	 * Reads the text view with the given id from each row. Tests use it for names and for the
	 * sex-age column.
	 */
	private static List<String> rowNames(ListView list, int id) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return names;
	}

	/**
	 * Reads the names from the server's patientList in the server's order.
	 */
	private static List<String> names(JSONObject result) throws Exception {
		JSONArray array = result.getJSONArray("patientList");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			names.add(array.getJSONObject(i).getString("name"));
		}
		return names;
	}

	/**
	 * Asks for page 0 of patient 201 with 30 days per page. Stage "-1" is used as the all-stage
	 * list whose length gives the day count.
	 */
	private JSONArray bloodSugarInfo(String stage) throws Exception {
		return call("getBloodsugarInfo", "token", AppToolKit.token, "doctorId", "1", "patientId", "201",
				"page", "0", "size", "30", "timeStage", stage).getJSONArray("items");
	}

	private static void clickGroup(ExpandableListView groups, int group) {
		// performItemClick takes a flat position, which differs from the group index once a group
		// above is expanded. For example, with group 0 open and showing its one chart, group 3
		// sits at flat position 4.
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		groups.performItemClick(groups.getExpandableListAdapter().getGroupView(group, false, null, groups), flat, group);
	}

	/** One point a day: the day's first reading of the stage. */
	private static void assertStage(LineChart chart, JSONArray stage) throws Exception {
		assertEquals(stage.length(), entries(chart));
		for (int i = 0; i < stage.length(); i++) {
			double value = stage.getJSONObject(i).getJSONArray("bloodSugarDTOs").getJSONObject(0).getDouble("value");
			// The stored value is a double and the chart's is a float, so they are compared with a
			// small tolerance.
			assertEquals(value, chart.getData().getDataSets().get(0).getEntryForIndex(i).getVal(), 1e-6);
		}
	}

	private static LineChart chart(ExpandableListView groups, int group) {
		// Builds child 0 of the group afresh, even when the group is collapsed, and returns its
		// chart.
		return groups.getExpandableListAdapter().getChildView(group, 0, true, null, groups).findViewById(R.id.blood_child_chart);
	}

	private static int entries(Chart<?> chart) {
		// A chart with no data counts as zero entries. Only the first data set is counted.
		return chart.getData() == null ? 0 : chart.getData().getDataSets().get(0).getEntryCount();
	}

	private static float lastEntry(Chart<?> chart, int set) {
		int count = chart.getData().getDataSets().get(set).getEntryCount();
		// Fails unless the data set holds exactly six entries, one for each day plotted.
		assertEquals(6, count);
		return chart.getData().getDataSets().get(set).getEntryForIndex(count - 1).getVal();
	}

	private static int rows(ListAdapter adapter) {
		// Leaves out header rows when the list wraps its adapter. Otherwise it counts the adapter
		// as it is.
		return (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter).getCount();
	}

	private static void clickableImages(View view, List<View> found) {
		// Walks the view tree depth-first and collects only image views that have a click
		// listener.
		if (view instanceof ImageView && view.hasOnClickListeners()) {
			found.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickableImages(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}
}
