/*
 * Drives the app's home tab end to end under Robolectric through an AppDriver: each test logs in
 * from the launcher and checks the dashboard, the history charts, the filter and fault dialogs,
 * the QR admin scan, the Bluetooth link and the IoT Hub upload, mostly against what the cloud
 * answers for the same account. Cloud setup goes through post(), which sends a JSON body built
 * from an optional session plus key/value pairs; session() and certified() use it to create
 * accounts and bound purifiers before logIn() walks the login screen. Tests that need a purifier
 * in Bluetooth range call purifier() first, and tearDown undoes it. Several tests read private
 * fields by reflection to observe state the screen does not show.
 */
package com.galdavo.purification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.galdavo.ble.BleController;
import cn.com.galdavo.ble.callback.BleConnectionListener;
import cn.com.galdavo.ble.codec.CommandBuilder;
import cn.com.galdavo.ble.codec.PacketAssembler;
import cn.com.galdavo.ble.codec.PacketParser;
import cn.com.galdavo.widget.mpandroidchar.charts.Chart;

import com.galdavo.purification.activity.HistoryAmountActivity;
import com.galdavo.purification.activity.HistoryQualityActivity;
import com.galdavo.purification.activity.HistoryTemperActivity;
import com.galdavo.purification.activity.LoginActivity;
import com.galdavo.purification.activity.QRCodeActivity;
import com.galdavo.purification.activity.WebViewActivity;
import com.galdavo.purification.dao.PurificationUser;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.fragment.HomeFragment;
import com.galdavo.purification.presenter.DeviceController;
import com.galdavo.purification.widget.FilterWave;
import com.google.zxing.BarcodeFormat;
import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.Message;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import purifier.PurifierStandIn;

/**
 * Home tab jobs, from the launcher, logged in as the demo account or as this class's own users
 * (phones 139000110xx) of AGL10003 and AGL10004 and, as a plain user, of AGL10001.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Fresh driver per test; its app is the context every helper and PurifierStandIn use.
	 */
	private AppDriver d;

	@Before
	public void setUp() {
		d = new AppDriver();
	}

	@After
	public void tearDown() {
		// Runs after every test so a purifier installed by one test cannot answer the next; the
		// three keys are exactly the ones purifier() sets.
		PurifierStandIn.uninstall();
		for (String key : new String[] {"purifier.btid", "purifier.warns", "purifier.cacheDays"}) {
			System.clearProperty(key);
		}
	}

	/** Bluetooth on and the purifier btid in range, with the given fault codes and past days waiting in it. */
	private void purifier(String btid, String warns, int cacheDays) {
		// The properties must be set before install, since PurifierStandIn is installed with
		// whatever they hold at that moment.
		System.setProperty("purifier.btid", btid);
		System.setProperty("purifier.warns", warns);
		// Concatenation with "" turns the int into its decimal string, e.g. 2 becomes "2".
		System.setProperty("purifier.cacheDays", "" + cacheDays);
		PurifierStandIn.install(d.app);
	}

	/** The system's part when Bluetooth is switched on or off. */
	private void bluetooth(boolean on) {
		// The adapter is switched first so that receivers handling the broadcast already see the
		// new state when they query it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
		d.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
		// Idling the main looper delivers the broadcast before the caller goes on to check the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PurificationActivity main() {
		// Logs in as the demo account; the dashboard shows "0" for TDS until its first reading
		// arrives, so waiting for any other value means the cloud data has been drawn.
		PurificationActivity main = logIn("13800000000");
		// the user waits for the dashboard to fill
		d.waitFor(() -> !"0".equals(text(main, R.id.home_quailty_text_tds)));
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A reading of the cloud's as the app shows it: whole values without decimals. */
	private static String shown(JSONObject list, String key) throws Exception {
		// The cloud value is narrowed to float before formatting, matching the app's display: 24.0
		// gives "24" (v % 1 is 0), while 24.5 gives "24.5".
		float v = (float) list.getDouble(key);
		return v % 1 == 0 ? "" + (int) v : "" + v;
	}

	/** What the cloud answers the app's own session, as a second look at the same account. */
	private JSONObject cloud(String path, String... kv) throws Exception {
		// The session parameters come from the app's own stored user, so the request is made with
		// the same session the app is using.
		return post("iotapi/" + path, new JSONObject(new UserRepository(d.app).toParamMap()), kv);
	}

	private static JSONObject post(String path, JSONObject session, String... kv) throws Exception {
		// Copies the session into a new object so the added pairs never change the caller's
		// session; a null session starts from an empty body.
		JSONObject body = new JSONObject(session == null ? "{}" : session.toString());
		// kv is read as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < kv.length; i += 2) {
			body.put(kv[i], kv[i + 1]);
		}
		// All calls go to one host with the path appended; setDoOutput makes this a request with a
		// body, which the connection sends as a POST.
		HttpURLConnection c = (HttpURLConnection) new URL("http://iot.purifier.example/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The whole response is read and parsed as one JSON object; a non-JSON answer makes the
		// test fail here.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Setup through the cloud: registers the phone when new (its SMS code read from the log) and opens a session. */
	private JSONObject session(String phone) throws Exception {
		// The password is encrypted the way the app's repository does it, so the login screen's
		// plain "123456" matches this account.
		String pass = new UserRepository(d.app).encrypt("123456");
		// Any type other than "1" from checkPhone leads to the SMS and registration steps;
		// otherwise only the login below runs, so calling this twice for one phone is harmless.
		if (!"1".equals(post("api/checkPhone", null, "userPhone", phone).getString("type"))) {
			post("api/getSmsCode", null, "userPhone", phone);
			post("api/checkSmsCode", null, "userPhone", phone, "code", AppDriver.sms(phone));
			post("api/user/userRegist", null, "userPhone", phone, "userPass", pass);
		}
		JSONObject r = post("iotapi/userLogin", null, "userPhone", phone, "userPass", pass);
		// Keeps only userId and token: the two fields post() copies into each later body.
		return new JSONObject().put("userId", r.getJSONObject("user").getString("userId")).put("token", r.getString("token"));
	}

	/** Setup: binds the purifier and certifies it with fresh filters (steps already done are refused). */
	private static void certified(JSONObject s, String btid, String barcode) throws Exception {
		// Order matters: bind, then get the auth code, then verify with a location, before any
		// filter is replaced against the barcode.
		post("iotapi/device/bindDevice", s, "btid", btid);
		post("iotapi/device/getAuthCode", s, "btid", btid, "barcodeid", barcode);
		post("iotapi/device/verifyDevice", s, "btid", btid, "barcodeid", barcode, "latitude", "22.5", "longitude", "113.9");
		// Five filter replacements, numbered 1 to 5 after the barcode, e.g. the barcode followed
		// by "-1" through "-5".
		for (int i = 1; i <= 5; i++) {
			post("iotapi/device/replaceFilter", s, "barcodeid", barcode, "deviceInventId", barcode + "-" + i);
		}
	}

	/** User B of this class: a user of certified AGL10003 (outlet TDS only), whose admin is user A; logged in from the launcher. */
	private PurificationActivity mainOfB() throws Exception {
		// A certifies AGL10003 first, and B binds it before A calls changeToAdmin, so the cloud
		// has B as a user of the device when the admin change is made.
		JSONObject a = session("13900011001");
		certified(a, "AGL10003", BARCODE3);
		JSONObject b = session("13900011002");
		post("iotapi/device/bindDevice", b, "btid", "AGL10003");
		post("iotapi/device/changeToAdmin", a, "btid", "AGL10003", "barcodeid", BARCODE3);
		PurificationActivity main = logIn("13900011002");
		// B's dashboard is ready once the TDS name shows the outlet label, the only probe this
		// purifier has.
		d.waitFor(() -> "出水TDS".equals(text(main, R.id.home_quailty_text_tds_name)));
		return main;
	}

	/** From the launcher, logged in with the phone and password 123456. */
	private PurificationActivity logIn(String phone) {
		// An empty Runnable, so the plain login does nothing in between.
		return logIn(phone, () -> { });
	}

	/** As logIn; meanwhile runs once the account is stored, before the main screen opens. */
	private PurificationActivity logIn(String phone, Runnable meanwhile) {
		// Launches, lets the splash time pass, then expects the login screen to have been started
		// next.
		d.launch();
		d.pass(6000);
		LoginActivity login = d.follow(LoginActivity.class);
		d.type(login, R.id.login_edit_number, phone);
		d.type(login, R.id.login_edit_password, "123456");
		d.click(login, R.id.login_btn_start);
		// The login is done once the next activity is queued; meanwhile runs at that point, so
		// changes it makes to the stored user are in place before PurificationActivity is created
		// below.
		d.waitFor(() -> shadowOf(d.app).peekNextStartedActivity() != null);
		meanwhile.run();
		return d.follow(PurificationActivity.class);
	}

	/**
	 * The barcode that certified() and changeToAdmin use for AGL10003, and the text the successful
	 * QR scan must hold.
	 */
	private static final String BARCODE3 = "690100000000010003";

	/**
	 * Demo account: one certified purifier with both TDS probes, so the inlet label and its ranges
	 * are shown first.
	 */
	@Test
	public void dashboardShowsTheCertifiedPurifierAndItsLastReadings() throws Exception {
		PurificationActivity main = main();
		// The cloud's latest readings for the demo purifier, fetched with the app's own session,
		// give the values the dashboard must match.
		JSONObject list = cloud("dataCollection/getLastHisData", "btid", "AGL10001").getJSONObject("list");
		assertEquals("型号：AGL-RO400", text(main, R.id.home_device_single_text_model));
		assertEquals("已认证", text(main, R.id.home_device_single_button_state));
		assertEquals("管理员", text(main, R.id.home_device_single_button_toadmin));
		assertEquals("进水TDS", text(main, R.id.home_quailty_text_tds_name));
		assertEquals(shown(list, "tdsInWater"), text(main, R.id.home_quailty_text_tds));
		assertEquals(shown(list, "temperature"), text(main, R.id.home_quailty_temper));
		assertEquals("100以下 100~300 大于300", ranges(main));
		String screen = d.screen(main);
		// The whole screen text is passed as the message so a failure shows what was on screen.
		assertTrue(screen, screen.contains("蓝牙：未开启") && screen.contains("PP棉") && screen.contains("后置活性炭"));
	}

	/**
	 * The three range labels joined by spaces, e.g. "100以下 100~300 大于300" for the inlet probe.
	 */
	private static String ranges(Activity main) {
		return text(main, R.id.home_quailty_range1) + " " + text(main, R.id.home_quailty_range2) + " " + text(main, R.id.home_quailty_range3);
	}

	/** Starts the history screen the app started, as AppDriver.follow does but without holding the main queue. */
	private <T extends Activity> T history(Class<T> type) {
		// Reads the intent the app started and checks it targets the expected class before
		// building the activity from it.
		Intent next = d.nextStarted();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// setup() runs the activity's whole lifecycle up to resumed, so its chart requests are
		// under way when the caller starts waiting.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Taps tab i of a tab row. */
	private static void tab(Activity a, int id, int i) {
		((ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0)).getChildAt(i).performClick();
	}

	/** Taps the tabs (row id, index pairs) and lets the screen re-centre its tab row: only the main thread scrolls it. */
	private void scrollsOnMainThread(Activity a, int row, int... taps) {
		// A concurrent set, since the scroll listener may fire on any thread that scrolls the row.
		Set<Thread> scrolling = ConcurrentHashMap.newKeySet();
		// Records the thread of every scroll of the tab row; a scroll from another thread would
		// add a second entry.
		a.findViewById(row).setOnScrollChangeListener((v, x, y, oldX, oldY) -> scrolling.add(Thread.currentThread()));
		// taps holds (row id, index) pairs, so an odd count throws on the last row id.
		for (int i = 0; i < taps.length; i += 2) {
			tab(a, taps[i], taps[i + 1]);
		}
		d.pass(500);
		// Equality with a one-element set also fails when nothing scrolled at all, so the taps
		// must make the row re-centre at least once.
		assertEquals(Set.of(Thread.currentThread()), scrolling);
	}

	/** Points of the chart's first line, -1 while it shows the no-data text. */
	private static int points(Activity a, int id) {
		// A chart with no data set draws its no-data text, and -1 stands for that state.
		Chart<?> chart = a.findViewById(id);
		return chart.getData() == null ? -1 : chart.getData().getDataSetByIndex(0).getEntryCount();
	}

	/** The points the cloud has for the demo purifier at date; the current month's last one is not shown. */
	private int expected(String what, String date) throws Exception {
		// The same cloud request the screen makes, counted by the length of its list.
		int n = cloud("dataCollection/" + what, "btid", "AGL10001", "date", date).getJSONArray("list").length();
		// For the current month (e.g. "2025-06" against today's first seven characters) one point
		// fewer is expected, so 10 points give 9; otherwise an empty list gives -1, matching
		// points() for the no-data text, and n points give n.
		return date.equals(LocalDate.now().toString().substring(0, 7)) ? n - 1 : n == 0 ? -1 : n;
	}

	/**
	 * Month series, then year series via the second select tab, then the first year tab with no
	 * data, then the tab row's scrolling.
	 */
	@Test
	public void qualityHistoryShowsMonthAndYearSeriesAndNoDataForAnEmptyYear() throws Exception {
		PurificationActivity main = main();
		d.click(main, R.id.home_quailty_tds_his);
		HistoryQualityActivity his = history(HistoryQualityActivity.class);
		// The month is today's "yyyy-MM" and the year its first four characters.
		String month = LocalDate.now().toString().substring(0, 7), year = month.substring(0, 4);
		int inMonth = expected("getTds", month);
		d.waitFor(() -> points(his, R.id.history_chart_quality) == inMonth);
		tab(his, R.id.history_tab_select, 1);
		int inYear = expected("getTds", year);
		d.waitFor(() -> points(his, R.id.history_chart_quality) == inYear);
		// Index 0 of the year tab row is a year with no data, so the chart must fall back to its
		// no-data text.
		tab(his, R.id.history_tab_year, 0);
		d.waitFor(() -> points(his, R.id.history_chart_quality) == -1);
		// Taps month view, the sixth month tab, year view and month view again, each of which may
		// re-centre the month row.
		scrollsOnMainThread(his, R.id.history_tab_month, R.id.history_tab_select, 0, R.id.history_tab_month, 5,
				R.id.history_tab_select, 1, R.id.history_tab_select, 0);
	}

	/**
	 * Starts on yesterday's day series, then the month and year series containing yesterday via
	 * select tabs 1 and 2.
	 */
	@Test
	public void amountHistoryShowsDayMonthAndYearSeries() throws Exception {
		PurificationActivity main = main();
		d.click(main, R.id.home_amount_his);
		HistoryAmountActivity his = history(HistoryAmountActivity.class);
		// Yesterday is used so its day series is complete; its month and year are taken from the
		// same string, so they agree with it across a month's end.
		String day = LocalDate.now().minusDays(1).toString();
		int inDay = expected("getWater", day);
		d.waitFor(() -> points(his, R.id.history_chart_amount) == inDay);
		tab(his, R.id.history_tab_select, 1);
		int inMonth = expected("getWater", day.substring(0, 7));
		d.waitFor(() -> points(his, R.id.history_chart_amount) == inMonth);
		tab(his, R.id.history_tab_select, 2);
		int inYear = expected("getWater", day.substring(0, 4));
		d.waitFor(() -> points(his, R.id.history_chart_amount) == inYear);
		scrollsOnMainThread(his, R.id.history_tab_month, R.id.history_tab_select, 1, R.id.history_tab_month, 5,
				R.id.history_tab_select, 2, R.id.history_tab_select, 1);
	}

	/**
	 * Same flow as the quality history with the temperature chart, without the empty-year step.
	 */
	@Test
	public void temperatureHistoryShowsMonthAndYearSeries() throws Exception {
		PurificationActivity main = main();
		d.click(main, R.id.home_quailty_temper_his);
		HistoryTemperActivity his = history(HistoryTemperActivity.class);
		String month = LocalDate.now().toString().substring(0, 7);
		int inMonth = expected("getTemperature", month);
		d.waitFor(() -> points(his, R.id.history_chart_temper) == inMonth);
		tab(his, R.id.history_tab_select, 1);
		int inYear = expected("getTemperature", month.substring(0, 4));
		d.waitFor(() -> points(his, R.id.history_chart_temper) == inYear);
		scrollsOnMainThread(his, R.id.history_tab_month, R.id.history_tab_select, 0, R.id.history_tab_month, 5,
				R.id.history_tab_select, 1, R.id.history_tab_select, 0);
	}

	/** Taps the chart at (x, y) of its own. */
	private static void tap(View chart, float x, float y) {
		// A down then an up at the same point with zero time between them, which the chart takes
		// as a tap in its own coordinates.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
	}

	/**
	 * The marker drawn after a tap must have the width it measures at for the value it shows.
	 */
	@Test
	public void theChartMarkerIsSizedForTheValueItShows() throws Exception {
		PurificationActivity main = main();
		d.click(main, R.id.home_quailty_temper_his);
		HistoryTemperActivity his = history(HistoryTemperActivity.class);
		int inMonth = expected("getTemperature", LocalDate.now().toString().substring(0, 7));
		d.waitFor(() -> points(his, R.id.history_chart_temper) == inMonth);
		Chart<?> chart = his.findViewById(R.id.history_chart_temper);
		// The chart is drawn once before the tap so its content rectangle is computed; the centre
		// of that rectangle then lands on the plotted series.
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		RectF plot = chart.getViewPortHandler().getContentRect();
		tap(chart, plot.centerX(), plot.centerY());
		// Drawing after the tap lays out and draws the marker for the highlighted value.
		chart.draw(canvas);
		Field field = Chart.class.getDeclaredField("marker");
		field.setAccessible(true);
		// The marker is a private field of Chart, read by reflection.
		View marker = (View) field.get(chart);
		int shown = marker.getWidth();
		// Measures with unspecified width and height, giving the width the marker's content wants;
		// the shown width must equal it, so a marker sized for an earlier value fails.
		marker.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(marker.getMeasuredWidth(), shown);
	}

	/**
	 * Tapping the outlet label switches to outlet values and narrower ranges, and tapping the TDS
	 * name switches back.
	 */
	@Test
	public void inletAndOutletTdsToggleTheValueAndRanges() throws Exception {
		PurificationActivity main = main();
		// Fetched before the clicks so both probes' values come from one cloud reading.
		JSONObject list = cloud("dataCollection/getLastHisData", "btid", "AGL10001").getJSONObject("list");
		d.click(main, R.id.home_tds_out);
		assertEquals("出水TDS", text(main, R.id.home_quailty_text_tds_name));
		assertEquals(shown(list, "tdsOutWater"), text(main, R.id.home_quailty_text_tds));
		assertEquals("50以下 50~100 大于100", ranges(main));
		d.click(main, R.id.home_quailty_text_tds_name);
		assertEquals("进水TDS", text(main, R.id.home_quailty_text_tds_name));
		assertEquals(shown(list, "tdsInWater"), text(main, R.id.home_quailty_text_tds));
		assertEquals("100以下 100~300 大于300", ranges(main));
	}

	/**
	 * The dialog's item starts selected: one tap clears it and the submit is refused, a second tap
	 * selects it again and the submit opens the repair page.
	 */
	@Test
	public void dueFiltersOfferARepairOrderAndAnEmptySelectionIsRefused() throws Exception {
		main();
		// Waits for the due-filter entry text in the texts of any window, the dialog included.
		d.waitFor(() -> d.texts(null).contains("PP棉(即将到期)"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.item_filter_life_over_layout).performClick();
		dialog.findViewById(R.id.filter_life_over_submit).performClick();
		assertEquals("当前没有选择任何滤芯", d.toast());
		dialog.findViewById(R.id.item_filter_life_over_layout).performClick();
		dialog.findViewById(R.id.filter_life_over_submit).performClick();
		d.waitFor(() -> shadowOf(d.app).peekNextStartedActivity() != null);
		String url = d.follow(WebViewActivity.class).getIntent().getStringExtra("url");
		// The URL must carry a request id of digits after "BX", the demo phone and SATE=1.
		assertTrue(url, url.matches("http://repair.example/Mobile/WXBX.aspx\\?reqid=BX\\d+&Mobile=13800000000&SATE=1"));
	}

	/**
	 * A user of two purifiers sees two cards; selecting the second changes the app's selected btid
	 * and the dashboard's probes.
	 */
	@Test
	public void swipingTheDevicePagerSelectsTheNextPurifier() throws Exception {
		// user C of this class, a plain user of the demo's AGL10001 (both probes) and of AGL10003
		JSONObject c = session("13900011004");
		// AGL10003 must be certified by A before C binds it, otherwise C would bind an uncertified
		// device.
		certified(session("13900011001"), "AGL10003", BARCODE3);
		post("iotapi/device/bindDevice", c, "btid", "AGL10001");
		post("iotapi/device/bindDevice", c, "btid", "AGL10003");
		PurificationActivity main = logIn("13900011004");
		d.waitFor(() -> !"0".equals(text(main, R.id.home_quailty_text_tds)));
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager_device);
		// The pager holds one card for each of C's two bound purifiers.
		assertEquals(2, pager.getChildCount());
		pager.setCurrentItem(1);
		JSONObject list = cloud("dataCollection/getLastHisData", "btid", "AGL10003").getJSONObject("list");
		d.waitFor(() -> "出水TDS".equals(text(main, R.id.home_quailty_text_tds_name)));
		assertEquals(shown(list, "tdsOutWater"), text(main, R.id.home_quailty_text_tds));
		// The app keeps the selected btid, which the rest of the app reads.
		assertEquals("AGL10003", ((PurificationApplication) d.app).getSelectedBtId());
		// outlet TDS only: the name does not toggle
		d.click(main, R.id.home_quailty_text_tds_name);
		assertEquals("出水TDS", text(main, R.id.home_quailty_text_tds_name));
		pager.setCurrentItem(0);
		// Going back to the first card restores the inlet label at once, without a wait.
		assertEquals("进水TDS", text(main, R.id.home_quailty_text_tds_name));
		// both probes again: the inlet and outlet labels show again
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_tds_in).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_tds_out).getVisibility());
	}

	/** Touches the water chart on the given page of the pager, 30 px right of and below its corner; where the chart got each touch. */
	private List<String> touchChart(Activity main, int pagerId, int page) {
		// Selects the page and lets the pager settle before the chart's position is read.
		ViewPager pager = (ViewPager) main.findViewById(pagerId);
		pager.setCurrentItem(page);
		d.pass(1000);
		// The first view with the water chart's id inside this pager.
		View chart = pager.findViewById(R.id.home_amount_chart);
		List<String> got = new ArrayList<>();
		// Returning false leaves the chart's own handling of the touch in place.
		chart.setOnTouchListener((v, ev) -> {
			got.add(ev.getX() + " " + ev.getY());
			return false;
		});
		// c and p receive the screen positions of the chart and the pager, so the touch point is
		// built in screen terms.
		int[] c = new int[2], p = new int[2];
		chart.getLocationOnScreen(c);
		pager.getLocationOnScreen(p);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// 30 px right of and below the chart's top-left corner in screen coordinates.
			MotionEvent ev = MotionEvent.obtain(0, 0, action, c[0] + 30, c[1] + 30, 0);
			ev.offsetLocation(-p[0], -p[1]); // as the touch reaches the pager
			pager.dispatchTouchEvent(ev);
		}
		// Each touch the chart got, as "x y" in its own coordinates; a correct route gives "30.0
		// 30.0" for both down and up.
		return got;
	}

	/**
	 * The touch must arrive at the same point on the chart of both the two-probe card and the
	 * no-TDS card.
	 */
	@Test
	public void aTouchOnTheWaterChartReachesItWhereItFalls() throws Exception {
		// user E of this class, a plain user of the demo's AGL10001 (both probes) and admin of AGL10004 (no TDS probe)
		JSONObject e = session("13900011005");
		post("iotapi/device/bindDevice", e, "btid", "AGL10001");
		// AGL10004 is certified by E, so E is its admin.
		certified(e, "AGL10004", "690100000000010004");
		PurificationActivity main = logIn("13900011005");
		d.waitFor(() -> !"0".equals(text(main, R.id.home_quailty_text_tds)));
		// Page 1 of the state pager holds the water chart when the purifier has TDS probes.
		List<String> got = touchChart(main, R.id.home_viewpager_state, 1);
		assertTrue(got.toString(), !got.isEmpty() && got.stream().allMatch("30.0 30.0"::equals));
		((ViewPager) main.findViewById(R.id.home_viewpager_device)).setCurrentItem(1);
		// The no-TDS state pager takes over once the second card is selected, and its water chart
		// is on page 0.
		d.waitFor(() -> main.findViewById(R.id.home_viewpager_state_no_tds).getVisibility() == View.VISIBLE);
		got = touchChart(main, R.id.home_viewpager_state_no_tds, 0);
		assertTrue(got.toString(), !got.isEmpty() && got.stream().allMatch("30.0 30.0"::equals));
	}

	/**
	 * Once the window drops the views, the first wave's handler must have no ticks with what == 0
	 * queued.
	 */
	@Test
	public void theFilterWavesStopWhenTheScreenCloses() throws Exception {
		PurificationActivity main = main();
		// The wave's handler is a private field, read by reflection from the first wave of the
		// state pager.
		Field field = FilterWave.class.getDeclaredField("handler");
		field.setAccessible(true);
		Handler ticks = (Handler) field.get(main.findViewById(R.id.home_viewpager_state).findViewById(R.id.filter_state_wave1));
		// Android takes the closed screen's views off its window
		main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
		// Lets the main looper run any tick already posted, and the sleep gives real time to work
		// done elsewhere, before checking that no tick is queued again.
		d.pass(200);
		Thread.sleep(100);
		assertFalse(ticks.hasMessages(0));
	}

	/**
	 * An account with no bound purifier sees the empty card, and tapping it selects page 1 of the
	 * main pager.
	 */
	@Test
	public void aUserWithoutPurifiersIsLedToTheDeviceTab() throws Exception {
		// Only creates the account; no purifier is bound to it.
		session("13900011003");
		PurificationActivity main = logIn("13900011003");
		d.pass(2000);
		d.click(main, R.id.home_device_single_empty);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.purification_viewPager)).getCurrentItem());
	}

	/**
	 * B has no admin rights on AGL10003: a wrong QR shows the cloud's message, the right one makes
	 * B admin, and the admin button then starts nothing.
	 */
	@Test
	public void scanningTheDeviceQrMakesTheUserAdminAndAWrongCodeShowsTheCloudsMessage() throws Exception {
		PurificationActivity main = mainOfB();
		// The card is the first child of the device pager, B's only purifier.
		View card = ((ViewPager) main.findViewById(R.id.home_viewpager_device)).getChildAt(0);
		assertEquals("获取管理员权限", ((TextView) card.findViewById(R.id.home_device_single_button_toadmin)).getText());
		View admin = card.findViewById(R.id.home_device_single_button_toadmin);
		// The camera image is set before the click, since the scanner reads it when its preview
		// starts.
		camera("690100000000019999");
		shadowOf(d.app).denyPermissions(Manifest.permission.CAMERA);
		// With the permission denied the click shows only a toast asking for the camera to be
		// allowed manually.
		admin.performClick();
		assertEquals("相机权限未开启，请手动开启", d.toast());
		// the user allows the camera in the system's dialog
		shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA);
		// Delivers the permission result to the home fragment directly, with the request code it
		// is expected to have asked with.
		main.homeFragment.onRequestPermissionsResult(127, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		scan(main);
		d.waitFor(() -> d.screen(main).contains("二维码与该设备不符"));
		// The second attempt needs no permission step, as the camera is already granted.
		camera(BARCODE3);
		admin.performClick();
		scan(main);
		d.waitFor(() -> d.screen(main).contains("您已成为设备Aqua 净水器的管理员"));
		d.waitFor(() -> "管理员".equals(text(main, R.id.home_device_single_button_toadmin)));
		d.click(main, R.id.home_device_single_button_toadmin);
		// Once admin, tapping the button starts no activity.
		assertEquals(null, d.nextStarted());
	}

	/** The camera stand-in's next frame shows a QR code holding text. */
	private static void camera(String text) throws Exception {
		// Encodes text as a 240 by 240 QR matrix.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				// Set modules become black (0) and the rest white, as a camera frame of a printed
				// code.
				image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("camera", ".png");
		ImageIO.write(image, "png", file);
		// The temp file's path is set in a system property for the scanner screen to pick up.
		System.setProperty("purifier.camera.image", file.getPath());
	}

	/** Follows the scanner the app opened for a result: the user closes its info dialog, the preview starts, the code is read. */
	private void scan(Activity from) {
		// The scanner is started for a result, so its intent is queued from the caller.
		d.waitFor(() -> shadowOf(d.app).peekNextStartedActivity() != null);
		QRCodeActivity qr = d.follow(QRCodeActivity.class);
		// The info dialog has to be closed before the preview is started.
		ShadowDialog.getLatestDialog().findViewById(R.id.dia_permission_ensure).performClick();
		SurfaceView preview = qr.findViewById(R.id.preview_view);
		// Calling surfaceCreated on every registered callback stands for the surface appearing,
		// which starts the preview and the decode.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		// The scanner finishes itself after reading a code.
		d.waitFor(qr::isFinishing);
		// Hands the scanner's result code and data back to the caller as the system would when the
		// scanner closes.
		shadowOf(from).receiveResult(qr.getIntent(), shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
	}

	/**
	 * With the purifier in range its own readings replace the cloud's; a command locks the refresh
	 * button until it ends.
	 */
	@Test
	public void refreshShowsThePurifiersOwnReadingsAndTodaysWater() throws Exception {
		purifier("AGL10001", "", 0);
		PurificationActivity main = main();
		// Both probes and the temperature now show the values PurifierStandIn reports, and today's
		// water chart fills with 48 points.
		d.waitFor(() -> "186".equals(text(main, R.id.home_quailty_text_tds)));
		assertEquals("24", text(main, R.id.home_quailty_temper));
		d.waitFor(() -> points(main, R.id.home_amount_chart) == 48);
		d.click(main, R.id.home_tds_out);
		assertEquals("12", text(main, R.id.home_quailty_text_tds));
		View refresh = main.findViewById(R.id.home_quailty_param_refresh);
		d.pass(13000); // the purifier has nothing more to say: the command ends
		// After the command ends refresh is clickable again.
		assertTrue(refresh.isClickable());
		// Tapping the TDS value starts a new command, so refresh is locked again.
		d.click(main, R.id.home_quailty_text_tds);
		assertFalse(refresh.isClickable());
		// The adapter is switched off without a broadcast, so only the refresh's own check sees
		// it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		d.click(main, R.id.home_quailty_param_refresh);
		assertEquals("请先打开手机蓝牙", d.toast());
	}

	/**
	 * The card switch disconnects and reconnects; Bluetooth off takes the controller to state 125,
	 * and turning it on through the system request brings it back to 123.
	 */
	@Test
	public void theCardSwitchAndBluetoothStateConnectAndDisconnect() throws Exception {
		purifier("AGL10001", "", 0);
		PurificationActivity main = main();
		SwitchCompat sw = (SwitchCompat) main.findViewById(R.id.home_device_single_switch);
		// The switch is unchecked once the purifier is connected and the chart is read.
		d.waitFor(() -> points(main, R.id.home_amount_chart) == 48 && !sw.isChecked()); // connected and read
		sw.performClick();
		d.waitFor(() -> BleController.getInstance().getState() == 125);
		sw.performClick();
		d.waitFor(() -> BleController.getInstance().getState() == 123 && !sw.isChecked());

		bluetooth(false);
		d.waitFor(() -> BleController.getInstance().getState() == 125);
		assertEquals("蓝牙：未开启", text(main, R.id.home_device_single_text_bluetooth));
		sw.performClick();
		// With Bluetooth off the switch asks the system to enable it via startActivityForResult.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// Bluetooth is switched on before the result arrives, so the app sees the adapter on when
		// it handles RESULT_OK.
		bluetooth(true);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals("蓝牙：已开启", text(main, R.id.home_device_single_text_bluetooth));
		d.waitFor(() -> BleController.getInstance().getState() == 123);
	}

	/**
	 * Fault codes from the purifier give a dialog listing them; its ensure button opens the repair
	 * page, and a finished repair page reports success on the dashboard.
	 */
	@Test
	public void purifierFaultsAreReportedAndTheRepairOrderIsMarkedWhenItsPageReturns() throws Exception {
		purifier("AGL10003", "4,9", 0);
		PurificationActivity main = mainOfB();
		d.waitFor(() -> d.texts(null).contains("申请工单"));
		// The first window text must start with the fault header, a blank line and the first fault
		// name.
		assertTrue(d.texts(null).toString(), d.texts(null).get(0).matches("(?s)设备存在以下故障：\\n\\n缺水 .*"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
		d.waitFor(() -> shadowOf(d.app).peekNextStartedActivity() != null);
		WebViewActivity page = d.follow(WebViewActivity.class);
		assertTrue(page.getIntent().getStringExtra("url").contains("reqid=BX"));
		WebView web = page.findViewById(R.id.web_view);
		// The page's WebViewClient is told a done page loaded, which must finish the page.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://iot.waterco.example/cloudiot/done.aspx");
		assertTrue(page.isFinishing());
		// The result is passed with no data intent, so the dashboard relies on the result code
		// alone.
		shadowOf(main).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), null);
		d.waitFor(() -> d.screen(main).contains("报修提交成功"));
	}

	/** What the app's IoT Hub client sent (the hub stand-in keeps it). */
	@SuppressWarnings("unchecked")
	private static List<Message> sentToHub(PurificationActivity main) throws Exception {
		// Path to the client: the home fragment's presenter, then its iotClient field.
		Field presenter = HomeFragment.class.getDeclaredField("presenter"), client = DeviceController.class.getDeclaredField("iotClient");
		presenter.setAccessible(true);
		client.setAccessible(true);
		// Returns the client's sent list itself, so later reads see messages added after this
		// call.
		return ((DeviceClient) client.get(presenter.get(main.homeFragment))).sent;
	}

	/**
	 * Two cached days give fourteen messages, seven per day, each day led by its daily record, and
	 * nothing is sent again later.
	 */
	@Test
	public void cachedDailyRecordsGoToTheIotHubOneAfterAnother() throws Exception {
		purifier("AGL10001", "", 2);
		PurificationActivity main = main();
		List<Message> sent = sentToHub(main);
		d.waitFor(() -> sent.size() == 14);
		for (int day = 0; day < 2; day++) {
			String daily = new String(sent.get(7 * day).getBytes(), StandardCharsets.UTF_8);
			// Day 0 is index 0 and must hold the date two days ago; day 1 is index 7 with
			// yesterday's date.
			assertTrue(daily, daily.contains("AGL10001") && daily.contains(LocalDate.now().minusDays(2 - day).toString()));
		}
		d.pass(13000);
		// After the command has had time to end the count is still 14, so no record was sent
		// twice.
		assertEquals(14, sent.size());
		assertTrue(org.robolectric.shadows.ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains("SharedAccessKey"))); // the hub's key stays out of the log
	}

	/**
	 * With the stored connection string's host rewritten before the main screen opens, the upload
	 * fails, the command stops and nothing is sent.
	 */
	@Test
	public void anUnreachableHubStopsTheUpload() throws Exception {
		purifier("AGL10001", "", 1);
		PurificationActivity main = logIn("13800000000", () -> {
			UserRepository users = new UserRepository(d.app);
			PurificationUser user = users.getCurrentUser();
			// Only the host name in the connection string changes; the rest is kept.
			user.setConnStr(user.getConnStr().replace("HostName=iot.purifier.example", "HostName=hub.unreachable.example"));
			users.updateUser(user);
		});
		d.waitFor(() -> "数据上传异常，指令停止".equals(d.toast()));
		// Stopping the command unlocks the refresh button.
		assertTrue(main.findViewById(R.id.home_quailty_param_refresh).isClickable());
		assertEquals(0, sentToHub(main).size());
	}

	/**
	 * Bluetooth is on but no purifier answers at first; once one is installed, the retry loop
	 * connects it without any tap.
	 */
	@Test
	public void aPurifierComingIntoRangeIsConnectedByTheRetryLoop() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		PurificationActivity main = main();
		d.pass(12000);
		// With no purifier to reach, the switch is still checked after the wait.
		assertTrue(((SwitchCompat) main.findViewById(R.id.home_device_single_switch)).isChecked());
		purifier("AGL10001", "", 0);
		d.pass(6000);
		// The first reading from PurifierStandIn proves the retry loop connected.
		d.waitFor(() -> "186".equals(text(main, R.id.home_quailty_text_tds)));
	}

	/**
	 * Two assemblers must not share a partly received frame, and a parser given a frame with no
	 * room for a payload returns null.
	 */
	@Test
	public void eachAssemblerKeepsItsOwnFrameAndAShortFrameIsDroppedQuietly() {
		// The 35-byte frame is split as two notifications, the first 20 bytes and the last 15.
		byte[] frame = CommandBuilder.buildTimeCommand("20261216120000"); // 35 bytes: two notifications
		List<byte[]> got = new java.util.ArrayList<>();
		PacketAssembler assembler = new PacketAssembler();
		assembler.setCallback((done, bytes) -> got.add(bytes));
		assembler.receivePacket(java.util.Arrays.copyOf(frame, 20), 20, "C8:FD:19:40:10:01");
		// Created between the two parts, it must not reset or take the first assembler's partial
		// frame.
		new PacketAssembler(); // another link's, started meanwhile
		assembler.receivePacket(java.util.Arrays.copyOfRange(frame, 20, 35), 15, "C8:FD:19:40:10:01");
		assertEquals(1, got.size());
		// Exactly one callback, with the whole frame rebuilt byte for byte.
		assertArrayEquals(frame, got.get(0));
		// head and tail but no room for data between them
		assertNull(new PacketParser(new byte[] {(byte) 0xFE, 1, 0, 10, 0, 0, 0, 0x18, (byte) 0x91, 0x4E}, 10).getPayload());
	}

	/** The controller's GATT client, null before its first connect. */
	private static BluetoothGatt link(BleController ble) {
		try {
			// The GATT client is a private field of BleController.
			Field gatt = BleController.class.getDeclaredField("gatt");
			gatt.setAccessible(true);
			return (BluetoothGatt) gatt.get(ble);
		} catch (ReflectiveOperationException e) {
			// Reflection failures are rethrown unchecked, so callers need not declare them.
			throw new AssertionError(e);
		}
	}

	/** Holds the controller's thread, as a slow radio would, until the returned latch is counted down. */
	private static CountDownLatch hold() throws Exception {
		// The handler field is static, hence get(null) below.
		Field handler = BleController.class.getDeclaredField("handler");
		handler.setAccessible(true);
		CountDownLatch held = new CountDownLatch(1), radio = new CountDownLatch(1);
		((Handler) handler.get(null)).post(() -> {
			held.countDown();
			try {
				radio.await();
			} catch (InterruptedException e) {
			}
		});
		// Waits until the controller thread is really blocked, so later calls queue behind it.
		held.await();
		return radio;
	}

	/**
	 * A disconnect issued while the link is still coming up, and a release while the controller is
	 * busy, must each close the GATT client.
	 */
	@Test
	public void theLinkIsClosedWhenLetGoWhileComingUpAndOnRelease() throws Exception {
		PurifierStandIn.install(d.app); // AGL10002
		BleController ble = BleController.create(d.app, new BleConnectionListener() { });
		// connect and disconnect are queued behind the blocked task, so the disconnect falls while
		// the link is coming up.
		CountDownLatch radio = hold(); // the link takes its time to come up
		ble.connect("C8:FD:19:40:10:02", "AGL10002");
		ble.disconnect(); // let go meanwhile
		radio.countDown();
		// Waits for a client to exist and be closed: one was opened despite the disconnect and
		// must not stay open.
		d.waitFor(() -> link(ble) != null && shadowOf(link(ble)).isClosed());

		BluetoothGatt first = link(ble);
		ble.connect("C8:FD:19:40:10:02", "AGL10002");
		// A second connect must make a new client, not reuse the closed one.
		d.waitFor(() -> ble.getState() == 123 && link(ble) != first);
		radio = hold();
		// release is called with the controller thread blocked again, and must still close the
		// current client.
		ble.release(); // as the app's exit does, while the controller is busy
		radio.countDown();
		d.waitFor(() -> shadowOf(link(ble)).isClosed());
	}
}
