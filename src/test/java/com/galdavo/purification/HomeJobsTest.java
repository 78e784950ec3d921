package com.galdavo.purification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.galdavo.ble.BleController;
import cn.com.galdavo.widget.mpandroidchar.charts.Chart;

import com.galdavo.purification.activity.HistoryAmountActivity;
import com.galdavo.purification.activity.HistoryQualityActivity;
import com.galdavo.purification.activity.HistoryTemperActivity;
import com.galdavo.purification.activity.LoginActivity;
import com.galdavo.purification.activity.QRCodeActivity;
import com.galdavo.purification.activity.WebViewActivity;
import com.galdavo.purification.dao.UserRepository;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import purifier.PurifierStandIn;

/** Home tab jobs (issue 11), from the launcher, logged in as the demo account. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	private AppDriver d;

	@Before
	public void setUp() {
		d = new AppDriver();
	}

	@After
	public void tearDown() {
		PurifierStandIn.uninstall();
		for (String key : new String[] {"purifier.btid", "purifier.warns", "purifier.cacheDays"}) {
			System.clearProperty(key);
		}
	}

	/** Bluetooth on and the purifier btid in range, with the given fault codes and past days waiting in it. */
	private void purifier(String btid, String warns, int cacheDays) {
		System.setProperty("purifier.btid", btid);
		System.setProperty("purifier.warns", warns);
		System.setProperty("purifier.cacheDays", "" + cacheDays);
		PurifierStandIn.install(d.app);
	}

	/** The system's part when Bluetooth is switched on or off. */
	private void bluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
		d.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PurificationActivity main() {
		d.launch();
		d.pass(6000);
		PurificationActivity main = StartTest.logIn(d, d.follow(LoginActivity.class));
		// the user waits for the dashboard to fill
		d.waitFor(() -> !"0".equals(text(main, R.id.home_quailty_text_tds)));
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the cloud answers the app's own session, as a second look at the same account. */
	private JSONObject cloud(String path, String... kv) throws Exception {
		return post("iotapi/" + path, new JSONObject(new UserRepository(d.app).toParamMap()), kv);
	}

	private static JSONObject post(String path, JSONObject session, String... kv) throws Exception {
		JSONObject body = new JSONObject(session == null ? "{}" : session.toString());
		for (int i = 0; i < kv.length; i += 2) {
			body.put(kv[i], kv[i + 1]);
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://iot.purifier.example/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Setup through the cloud: registers the phone when new (its SMS code read from the log) and opens a session. */
	private JSONObject session(String phone) throws Exception {
		String pass = new UserRepository(d.app).encrypt("123456");
		if (!"1".equals(post("api/checkPhone", null, "userPhone", phone).getString("type"))) {
			post("api/getSmsCode", null, "userPhone", phone);
			post("api/checkSmsCode", null, "userPhone", phone, "code", AppDriver.sms(phone));
			post("api/user/userRegist", null, "userPhone", phone, "userPass", pass);
		}
		JSONObject r = post("iotapi/userLogin", null, "userPhone", phone, "userPass", pass);
		return new JSONObject().put("userId", r.getJSONObject("user").getString("userId")).put("token", r.getString("token"));
	}

	/** Setup: binds the purifier and certifies it with fresh filters (steps already done are refused). */
	private static void certified(JSONObject s, String btid, String barcode) throws Exception {
		post("iotapi/device/bindDevice", s, "btid", btid);
		post("iotapi/device/getAuthCode", s, "btid", btid, "barcodeid", barcode);
		post("iotapi/device/verifyDevice", s, "btid", btid, "barcodeid", barcode, "latitude", "22.5", "longitude", "113.9");
		for (int i = 1; i <= 5; i++) {
			post("iotapi/device/replaceFilter", s, "barcodeid", barcode, "deviceInventId", barcode + "-" + i);
		}
	}

	/**
	 * User B of this class: a user of certified AGL10003 (outlet TDS only), whose admin is user A, and admin of
	 * certified AGL10004 (no TDS probe); logged in to the app from the launcher.
	 */
	private PurificationActivity mainOfB() throws Exception {
		JSONObject a = session("13900011001");
		certified(a, "AGL10003", BARCODE3);
		JSONObject b = session("13900011002");
		post("iotapi/device/bindDevice", b, "btid", "AGL10003");
		post("iotapi/device/changeToAdmin", a, "btid", "AGL10003", "barcodeid", BARCODE3);
		certified(b, "AGL10004", "690100000000010004");
		d.launch();
		d.pass(6000);
		LoginActivity login = d.follow(LoginActivity.class);
		d.type(login, R.id.login_edit_number, "13900011002");
		d.type(login, R.id.login_edit_password, "123456");
		d.click(login, R.id.login_btn_start);
		d.waitFor(() -> shadowOf(d.app).peekNextStartedActivity() != null);
		PurificationActivity main = d.follow(PurificationActivity.class);
		d.waitFor(() -> "出水TDS".equals(text(main, R.id.home_quailty_text_tds_name)));
		return main;
	}

	private static final String BARCODE3 = "690100000000010003";

	@Test
	public void dashboardShowsTheCertifiedPurifierAndItsLastReadings() throws Exception {
		PurificationActivity main = main();
		JSONObject list = cloud("dataCollection/getLastHisData", "btid", "AGL10001").getJSONObject("list");
		assertEquals("型号：AGL-RO400", text(main, R.id.home_device_single_text_model));
		assertEquals("已认证", text(main, R.id.home_device_single_button_state));
		assertEquals("管理员", text(main, R.id.home_device_single_button_toadmin));
		assertEquals("进水TDS", text(main, R.id.home_quailty_text_tds_name));
		assertEquals(String.valueOf(list.get("tdsInWater")), text(main, R.id.home_quailty_text_tds));
	}

	/** Taps tab i of a tab row. */
	private static void tab(Activity a, int id, int i) {
		((ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(0)).getChildAt(i).performClick();
	}

	/** Points of the chart's first line, -1 while it shows the no-data text. */
	private static int points(Activity a, int id) {
		Chart<?> chart = (Chart<?>) a.findViewById(id);
		return chart.getData() == null ? -1 : chart.getData().getDataSetByIndex(0).getEntryCount();
	}

	/** The points the cloud has for the demo purifier at date; the current month's last one is not shown. */
	private int expected(String what, String date) throws Exception {
		int n = cloud("dataCollection/" + what, "btid", "AGL10001", "date", date).getJSONArray("list").length();
		return date.equals(LocalDate.now().toString().substring(0, 7)) ? n - 1 : n == 0 ? -1 : n;
	}

	@Test
	public void qualityHistoryShowsMonthAndYearSeriesAndNoDataForAnEmptyYear() throws Exception {
		PurificationActivity main = main();
		d.click(main, R.id.home_quailty_tds_his);
		HistoryQualityActivity his = d.follow(HistoryQualityActivity.class);
		String month = LocalDate.now().toString().substring(0, 7), year = month.substring(0, 4);
		int inMonth = expected("getTds", month);
		d.waitFor(() -> points(his, R.id.history_chart_quality) == inMonth);
		tab(his, R.id.history_tab_select, 1);
		int inYear = expected("getTds", year);
		d.waitFor(() -> points(his, R.id.history_chart_quality) == inYear);
		tab(his, R.id.history_tab_year, 0);
		d.waitFor(() -> points(his, R.id.history_chart_quality) == -1);
	}

	@Test
	public void amountHistoryShowsDayMonthAndYearSeries() throws Exception {
		PurificationActivity main = main();
		d.click(main, R.id.home_amount_his);
		HistoryAmountActivity his = d.follow(HistoryAmountActivity.class);
		String day = LocalDate.now().minusDays(1).toString();
		int inDay = expected("getWater", day);
		d.waitFor(() -> points(his, R.id.history_chart_amount) == inDay);
		tab(his, R.id.history_tab_select, 1);
		int inMonth = expected("getWater", day.substring(0, 7));
		d.waitFor(() -> points(his, R.id.history_chart_amount) == inMonth);
		tab(his, R.id.history_tab_select, 2);
		int inYear = expected("getWater", day.substring(0, 4));
		d.waitFor(() -> points(his, R.id.history_chart_amount) == inYear);
	}

	@Test
	public void temperatureHistoryShowsMonthAndYearSeries() throws Exception {
		PurificationActivity main = main();
		d.click(main, R.id.home_quailty_temper_his);
		HistoryTemperActivity his = d.follow(HistoryTemperActivity.class);
		String month = LocalDate.now().toString().substring(0, 7);
		int inMonth = expected("getTemperature", month);
		d.waitFor(() -> points(his, R.id.history_chart_temper) == inMonth);
		tab(his, R.id.history_tab_select, 1);
		int inYear = expected("getTemperature", month.substring(0, 4));
		d.waitFor(() -> points(his, R.id.history_chart_temper) == inYear);
	}

	@Test
	public void inletAndOutletTdsToggleTheValueAndRanges() throws Exception {
		PurificationActivity main = main();
		JSONObject list = cloud("dataCollection/getLastHisData", "btid", "AGL10001").getJSONObject("list");
		d.click(main, R.id.home_tds_out);
		assertEquals("出水TDS", text(main, R.id.home_quailty_text_tds_name));
		assertEquals(String.valueOf(list.get("tdsOutWater")), text(main, R.id.home_quailty_text_tds));
		assertEquals("50以下 50~100 大于100", text(main, R.id.home_quailty_range1) + " " + text(main, R.id.home_quailty_range2)
				+ " " + text(main, R.id.home_quailty_range3));
		d.click(main, R.id.home_quailty_text_tds_name);
		assertEquals("进水TDS", text(main, R.id.home_quailty_text_tds_name));
		assertEquals(String.valueOf(list.get("tdsInWater")), text(main, R.id.home_quailty_text_tds));
		assertEquals("100以下", text(main, R.id.home_quailty_range1));
	}

	@Test
	public void dueFiltersOfferARepairOrderAndAnEmptySelectionIsRefused() throws Exception {
		main();
		d.waitFor(() -> d.texts(null).contains("PP棉(即将到期)"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.item_filter_life_over_layout).performClick();
		dialog.findViewById(R.id.filter_life_over_submit).performClick();
		assertEquals("当前没有选择任何滤芯", d.toast());
		dialog.findViewById(R.id.item_filter_life_over_layout).performClick();
		dialog.findViewById(R.id.filter_life_over_submit).performClick();
		d.waitFor(() -> shadowOf(d.app).peekNextStartedActivity() != null);
		String url = d.follow(WebViewActivity.class).getIntent().getStringExtra("url");
		assertTrue(url, url.matches("http://repair.example/Mobile/WXBX.aspx\\?reqid=BX\\d+&Mobile=13800000000&SATE=1"));
	}

	@Test
	public void swipingTheDevicePagerSelectsTheNextPurifier() throws Exception {
		PurificationActivity main = mainOfB();
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager_device);
		assertEquals(2, pager.getChildCount());
		pager.setCurrentItem(1);
		d.waitFor(() -> main.findViewById(R.id.home_viewpager_state_no_tds).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.home_viewpager_state).getVisibility());
		assertEquals("AGL10004", ((PurificationApplication) d.app).getClientId());
	}

	@Test
	public void scanningTheDeviceQrMakesTheUserAdminAndAWrongCodeShowsTheCloudsMessage() throws Exception {
		PurificationActivity main = mainOfB();
		View card = ((ViewPager) main.findViewById(R.id.home_viewpager_device)).getChildAt(0);
		assertEquals("获取管理员权限", ((TextView) card.findViewById(R.id.home_device_single_button_toadmin)).getText());
		for (String code : new String[] {"690100000000019999", BARCODE3}) {
			camera(code);
			card.findViewById(R.id.home_device_single_button_toadmin).performClick();
			scan(main);
			if (!code.equals(BARCODE3)) {
				d.waitFor(() -> d.screen(main).contains("二维码与该设备不符"));
			}
		}
		d.waitFor(() -> d.screen(main).contains("您已成为设备Aqua 净水器的管理员"));
		d.waitFor(() -> "管理员".equals(text(main, R.id.home_device_single_button_toadmin)));
	}

	/** The camera stand-in's next frame shows a QR code holding text. */
	private static void camera(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("camera", ".png");
		ImageIO.write(image, "png", file);
		System.setProperty("purifier.camera.image", file.getPath());
	}

	/** Follows the scanner the app opened for a result: the user closes its info dialog, the preview starts, the code is read. */
	private void scan(Activity from) {
		d.waitFor(() -> shadowOf(d.app).peekNextStartedActivity() != null);
		QRCodeActivity qr = d.follow(QRCodeActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.dia_permission_ensure).performClick();
		SurfaceView preview = (SurfaceView) qr.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		d.waitFor(qr::isFinishing);
		shadowOf(from).receiveResult(qr.getIntent(), shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
	}

	@Test
	public void refreshShowsThePurifiersOwnReadingsAndTodaysWater() throws Exception {
		purifier("AGL10001", "", 0);
		PurificationActivity main = main();
		d.waitFor(() -> "186".equals(text(main, R.id.home_quailty_text_tds)));
		assertEquals("24", text(main, R.id.home_quailty_temper));
		d.waitFor(() -> points(main, R.id.home_amount_chart) == 48);
		d.click(main, R.id.home_tds_out);
		assertEquals("12", text(main, R.id.home_quailty_text_tds));
		View refresh = main.findViewById(R.id.home_quailty_param_refresh);
		d.pass(13000); // the purifier has nothing more to say: the command ends
		assertTrue(refresh.isClickable());
		d.click(main, R.id.home_quailty_text_tds);
		assertFalse(refresh.isClickable());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		d.click(main, R.id.home_quailty_param_refresh);
		assertEquals("请先打开手机蓝牙", d.toast());
	}

	@Test
	public void theCardSwitchAndBluetoothStateConnectAndDisconnect() throws Exception {
		purifier("AGL10001", "", 0);
		PurificationActivity main = main();
		SwitchCompat sw = (SwitchCompat) main.findViewById(R.id.home_device_single_switch);
		d.waitFor(() -> BleController.getInstance().getState() == 123 && !sw.isChecked());
		sw.performClick();
		d.waitFor(() -> BleController.getInstance().getState() == 125);
		sw.performClick();
		d.waitFor(() -> BleController.getInstance().getState() == 123 && !sw.isChecked());

		bluetooth(false);
		d.waitFor(() -> BleController.getInstance().getState() == 125);
		assertEquals("蓝牙：未开启", text(main, R.id.home_device_single_text_bluetooth));
		sw.performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		bluetooth(true);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals("蓝牙：已开启", text(main, R.id.home_device_single_text_bluetooth));
		d.waitFor(() -> BleController.getInstance().getState() == 123);
	}
}
