/*
 * Runs the Devices tab and device-detail jobs against the cloud's HTTP API and a Bluetooth
 * purifier. devicesTab builds each account through the API and then logs in through the launcher.
 * It reads the SMS code from the server log, registers, unbinds everything, binds the given btids
 * and can certify one device as another phone would. PurifierStandIn puts a purifier in range: its
 * btid comes from the purifier.btid property read at install, and tearDown removes it. scan feeds
 * a QR image to the capture screen, until lets up to 20 s of app time pass, and
 * refuseNextFilterCommand makes the purifier refuse one filter command.
 */
package com.galdavo.purification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdavo.purification.activity.CertificationFilterActivity;
import com.galdavo.purification.activity.DeviceInfoActivity;
import com.galdavo.purification.activity.DeviceScanActivity;
import com.galdavo.purification.activity.LoginActivity;
import com.galdavo.purification.activity.PDFReaderActivity;
import com.galdavo.purification.activity.QRCodeActivity;
import com.galdavo.purification.adapter.ScanDeviceAdapter;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.entity.ScanDeviceBean;

import cn.com.galdavo.ble.BleController;
import cn.com.galdavo.ble.codec.HexUtil;
import cn.com.galdavo.ble.callback.CommandListener;
import cn.com.galdavo.ble.entity.CommandCertification;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import purifier.PurifierStandIn;

/** Devices tab and device detail jobs, from the launcher, as a new user of one's own account. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // AGL10002 stays uncertified until the last one certifies it
public class DeviceJobsTest {

	private AppDriver d;
	/**
	 * Set only by details(), so it is null in the tests that never call it.
	 */
	private PurificationActivity tabs; // the main screen that details() started from

	@Before
	public void setUp() {
		d = new AppDriver();
	}

	@After
	public void tearDown() {
		// Runs after every test, so a purifier left in range never reaches the next test.
		PurifierStandIn.uninstall();
	}

	@Test
	public void certificationWithoutABtidSaysSoAndBackCloses() {
		// Started with a bare intent that has no btid extra; the toast is already shown once setup
		// returns.
		CertificationFilterActivity cert = (CertificationFilterActivity) d.start(new android.content.Intent(d.app, CertificationFilterActivity.class));
		assertEquals(d.app.getString(R.string.device_parameter_57), d.toast());
		cert.onBackPressed();
		assertTrue(cert.isFinishing());
		// With no btid, backing out gives the caller RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cert).getResultCode());
	}

	@Test
	public void certificationFreesAFilterWhenTheLinkDropsAndClosesQuietlyOnceCertifiedElsewhere() throws Exception {
		System.setProperty("purifier.btid", "AGL10004");
		PurifierStandIn.install(d.app);
		// The property is read at install and cleared at once, so only this install answers as
		// AGL10004.
		System.clearProperty("purifier.btid");
		PurificationActivity main = devicesTab("13900120006", null, "AGL10004");
		ListView uncertified = main.findViewById(R.id.device_listview_non);
		// Two rows: the one uncertified device and the add row.
		d.waitFor(() -> uncertified.getCount() == 2);
		// session() carries the app's own token and userId, so these posts act as this user's
		// other phone.
		JSONObject dev = session("btid", "AGL10004").put("barcodeid", "690100000000010004");
		post("/iotapi/device/getAuthCode", dev); // booted by another phone of this user: the filters are left
		post("/iotapi/device/verifyDevice", dev.put("latitude", "22.5").put("longitude", "113.9"));
		uncertified.performItemClick(uncertified.getChildAt(0), 0, 0);
		CertificationFilterActivity cert = (CertificationFilterActivity) d.start(d.nextStarted());
		ListView filters = cert.findViewById(R.id.filter_certification_recyclerView);
		// Waits for all five filter rows, then for the controller's state to read 123 and the
		// progress dialog to close, the same wait every test makes before it sends commands.
		until(() -> filters.getChildCount() == 5);
		until(() -> BleController.getInstance().getState() == 123 && !ShadowDialog.getLatestDialog().isShowing());
		filters.getChildAt(0).findViewById(R.id.item_certificationfilter_operationBtn).performClick();
		// The purifier leaves after the click but before the cloud answers, so the app sees the
		// link drop mid-operation and must show the row's button again.
		PurifierStandIn.uninstall(); // out of range before the cloud answers
		until(() -> d.screen(cert).contains("蓝牙未连接，请先连接设备"));
		until(() -> filters.getChildAt(0).findViewById(R.id.item_certificationfilter_operationBtn).isShown());
		cert.onBackPressed();

		for (int i = 1; i <= 5; i++) { // the filters certified by the other phone too; this list still shows the row
			// put changes dev in place, so each post sends the same session with only
			// deviceInventId replaced, from 690100000000010004-1 to -5.
			post("/iotapi/device/replaceFilter", dev.put("deviceInventId", "690100000000010004-" + i));
		}
		uncertified.performItemClick(uncertified.getChildAt(0), 0, 0);
		CertificationFilterActivity done = (CertificationFilterActivity) d.start(d.nextStarted());
		// With every filter already certified in the cloud, the screen finishes by itself, and no
		// dialog is left showing.
		until(done::isFinishing);
		d.pass(1000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void devicesTabSplitsCertifiedAndUncertifiedAndUnbindsThroughTheSwipeMenu() {
		// The account holds AGL10003, certified, and AGL10002, uncertified.
		PurificationActivity main = devicesTab("13900120001", "AGL10003", "AGL10003", "AGL10002");
		d.waitFor(() -> d.screen(main).contains("未认证设备"));
		String shown = d.screen(main);
		assertTrue(shown, shown.contains("已认证设备") && shown.contains("AGL-RO75") && shown.contains("AGL-RO400"));
		ListView uncertified = main.findViewById(R.id.device_listview_non);
		assertEquals(1 + 1, uncertified.getCount()); // AGL10002 and the add button

		// the device went from elsewhere, so the cloud refuses this phone's unbind
		post("/iot/device/unbindDevice", session("btid", "AGL10002"));
		// The other phone's unbind above came first, so the app's own unbind from this swipe is
		// refused.
		swipeAndUnbind(uncertified);
		// The dialog's first text is the question naming the device.
		assertEquals("确定解绑设备 Aqua 净水器 ?", d.texts(null).get(0));
		confirm();
		d.waitFor(() -> "解绑失败".equals(d.toast()));

		ListView certified = main.findViewById(R.id.device_listview_certifi);
		// After the refused unbind the list reloads without AGL10002, leaving just the add row;
		// the certified list still holds AGL10003.
		d.waitFor(() -> uncertified.getCount() == 1 && certified.getCount() == 1);
		swipeAndUnbind(certified);
		confirm();
		d.waitFor(() -> certified.getCount() == 0);
		// Once the certified list is empty, its heading is no longer shown.
		assertFalse(d.screen(main).contains("已认证设备"));
	}

	@Test
	public void addButtonScansFindsThePurifierAndBindsIt() {
		PurifierStandIn.install(d.app); // AGL10002
		PurificationActivity main = devicesTab("13900120004", null);
		d.pass(2000);
		// Not yet bound, so the purifier's model is absent from the tab.
		assertFalse(d.screen(main).contains("AGL-RO400"));
		// The first pass binds the purifier; the second finds it already bound and returns from
		// inside the loop.
		for (int bind = 0; bind < 2; bind++) {
			d.click(main, R.id.device_btn_add);
			android.content.Intent asked = d.nextStarted();
			DeviceScanActivity scan = (DeviceScanActivity) d.start(asked);
			ListView found = scan.findViewById(R.id.scan_device_recycleView);
			// The scan screen lists the purifier only after it is found over Bluetooth.
			until(() -> found.getChildCount() > 0);
			assertTrue(d.screen(scan), d.screen(scan).contains("AGL10002") && d.screen(scan).contains("C8:FD:19:40:10:02"));
			found.getChildAt(0).performClick();
			if (bind == 1) { // bound already: the cloud refuses
				d.waitFor(() -> d.texts(null).contains("您已绑定该设备"));
				confirm(R.id.dialog_single_ensure);
				shadowOf(scan).clickMenuItem(R.id.scanning_start); // scan again, offline this time
				until(() -> found.getAdapter().getCount() > 0);
				d.pass(3500); // the list's refresh tick
				android.net.ConnectivityManager net = (android.net.ConnectivityManager) d.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
				// With no active network the app cannot ask the cloud, so the failure dialog is
				// already up when the click returns, and the test asserts without waiting.
				shadowOf(net).setActiveNetworkInfo(null);
				found.getChildAt(0).performClick();
				assertTrue(d.texts(null).contains("设备匹配失败 请联系后台"));
				return;
			}
			d.waitFor(scan::isFinishing);
			// Only the result code is handed back; it is enough for the tab to reload and show the
			// new device as uncertified.
			shadowOf(main).receiveResult(asked, shadowOf(scan).getResultCode(), null);
			d.waitFor(() -> d.screen(main).contains("未认证设备") && d.screen(main).contains("AGL-RO400"));
		}
	}

	@Test
	public void uncertifiedRowCertifiesBootThenEachFilterAndReturnsHome() {
		PurifierStandIn.install(d.app); // AGL10002
		// No device is certified yet, so AGL10002 lands in the uncertified list.
		PurificationActivity main = devicesTab("13900120005", null, "AGL10002");
		ListView uncertified = main.findViewById(R.id.device_listview_non);
		d.waitFor(() -> uncertified.getCount() == 2);
		uncertified.performItemClick(uncertified.getChildAt(0), 0, 0);
		android.content.Intent asked = d.nextStarted();
		CertificationFilterActivity cert = (CertificationFilterActivity) d.start(asked);
		until(() -> cert.findViewById(R.id.certifi_device_btn).isShown());
		// Commands are only sent once the link is up and no dialog is blocking the screen.
		until(() -> BleController.getInstance().getState() == 123 && !ShadowDialog.getLatestDialog().isShowing());

		d.click(cert, R.id.certifi_device_btn); // boot certification: the device's own QR code, another's first
		scan(cert, "690100000000010003");
		until(() -> d.screen(cert).contains("设备条码不符"));
		d.click(cert, R.id.certifi_device_btn); // no location fix yet
		scan(cert, "690100000000010002");
		until(() -> d.screen(cert).contains("位置信息不可用"));
		android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		// A simulated GPS fix lets the third boot attempt pass the location check that stopped the
		// second one.
		shadowOf((android.location.LocationManager) d.app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
		d.click(cert, R.id.certifi_device_btn);
		scan(cert, "690100000000010002");
		ListView filters = cert.findViewById(R.id.filter_certification_recyclerView);
		until(() -> filters.getChildCount() == 5);
		java.util.List<String> sent = new java.util.ArrayList<>(); // the boot code's request went over https only
		// Every log line under this tag is gathered so the test can look for both the https and
		// the http form of the request.
		org.robolectric.shadows.ShadowLog.getLogsForTag("kindergarten").forEach(l -> sent.add(l.msg));
		assertTrue(sent.contains("Request: https://iot.purifier.example/iotapi/device/getAuthCode") && !sent.contains("Request: http://iot.purifier.example/iotapi/device/getAuthCode"));
		// Certifies the five filter rows in order. Row 0 is refused once and is also used to check
		// the busy toast, and row 3 needs the camera and a QR scan.
		for (int row = 0; row < 5; row++) {
			View button = filters.getChildAt(row).findViewById(R.id.item_certificationfilter_operationBtn);
			if (row == 0) { // the purifier refuses the first command: the filter is left to do again
				// Only the next onCertification call is altered, so the retry on row 0 goes
				// through normally.
				refuseNextFilterCommand();
				button.performClick();
				until(() -> d.screen(cert).contains("设备返回失败，请重试") && filters.getChildAt(0).findViewById(R.id.item_certificationfilter_operationBtn).isShown());
				button = filters.getChildAt(0).findViewById(R.id.item_certificationfilter_operationBtn);
			}
			if (row == 3) { // the camera allowed only when asked
				// Denied just for this click, so the screen must ask for the camera and not find
				// it already granted.
				shadowOf(d.app).denyPermissions(android.Manifest.permission.CAMERA);
			}
			button.performClick();
			if (row == 3) { // RO: its genuine filter's QR code first
				shadowOf(d.app).grantPermissions(android.Manifest.permission.CAMERA);
				org.robolectric.shadows.ShadowActivity.PermissionsRequest camera = shadowOf(cert).getLastRequestedPermission();
				// Robolectric does not answer permission requests, so the grant is delivered by
				// hand with the screen's own request code.
				cert.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
				// peek keeps the intent queued, so scan's nextStarted can still take it.
				assertEquals("扫描正品滤芯 进行滤芯认证", shadowOf(d.app).peekNextStartedActivity().getStringExtra("scanTip"));
				scan(cert, "RO-690100000000010002-2");
			}
			if (row == 0) {
				filters.getChildAt(1).findViewById(R.id.item_certificationfilter_operationBtn).performClick();
				// While row 0's command is pending, a click on row 1 is turned away with a busy
				// toast.
				assertEquals("正在操作中，请稍候", d.toast());
			}
			// A final copy of row for the lambda.
			int done = row;
			// After the last row the screen may finish, not show the row's text, so either state
			// ends the wait.
			until(() -> cert.isFinishing() || filters.getChildAt(done).findViewById(R.id.item_certificationfilter_operationText).isShown());
		}
		until(cert::isFinishing);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(cert).getResultCode());
		shadowOf(main).receiveResult(asked, shadowOf(cert).getResultCode(), null);
		d.pass(1000);
		ListView certified = main.findViewById(R.id.device_listview_certifi);
		// The certified list now holds AGL10002 after the reload the RESULT_OK triggers.
		assertEquals(1, certified.getCount());
	}

	@Test
	public void addRowIsNoDeviceAndBackingOutOfCertificationReloadsTheList() {
		PurificationActivity main = devicesTab("13900120006", null, "AGL10002");
		ListView uncertified = main.findViewById(R.id.device_listview_non);
		d.waitFor(() -> uncertified.getCount() == 2);
		uncertified.performItemClick(uncertified.getChildAt(1), 1, 1); // the add row, chosen as a list row (keys)
		// Clicking the add row as a list item starts nothing.
		assertNull(d.nextStarted());

		uncertified.performItemClick(uncertified.getChildAt(0), 0, 0);
		android.content.Intent asked = d.nextStarted();
		CertificationFilterActivity cert = (CertificationFilterActivity) d.start(asked);
		// Counted before backing out, so any later list request proves the reload that follows the
		// cancel result.
		long lists = requests("/api/device/deviceList");
		cert.onBackPressed();
		shadowOf(main).receiveResult(asked, shadowOf(cert).getResultCode(), null);
		d.waitFor(() -> requests("/api/device/deviceList") > lists);
	}

	@Test
	public void scanListKeepsEqualSignalsInTheirOrderAndAReleasedListTakesALateResult() {
		ScanDeviceAdapter list = new ScanDeviceAdapter(d.app);
		// Both devices get the same RSSI of -60, so sorting alone cannot set their order.
		for (String mac : new String[] {"C8:FD:19:40:10:01", "C8:FD:19:40:10:02"}) { // the same signal
			ScanDeviceBean found = new ScanDeviceBean();
			found.setAddress(mac);
			found.setRssi(-60);
			list.addDevice(found);
		}
		// The adapter's refresh tick runs on the main looper, so pass moves its time forward.
		d.pass(600); // the first refresh tick sorts the list
		ScanDeviceAdapter.ScanDeviceViewHolder row = list.onCreateViewHolder(new android.widget.FrameLayout(d.app), 0);
		list.onBindViewHolder(row, 0);
		// The equal signals keep their insertion order, so the first MAC added is at position 0.
		assertEquals("C8:FD:19:40:10:01", ((TextView) row.itemView.findViewById(R.id.scan_item_deviceAddress)).getText().toString());
		ScanDeviceAdapter released = new ScanDeviceAdapter(d.app);
		released.release();
		// The test passes as long as adding to a released adapter throws nothing.
		released.addDevice(new ScanDeviceBean());
	}

	@Test
	public void detailsShowTheCloudsRecordThenRenameAndTheManual() {
		DeviceInfoActivity info = details("13900120002");
		String shown = d.screen(info);
		// The location shows as the latitude and longitude that devicesTab sent to verifyDevice.
		for (String part : new String[] {"AGL-RO75", "690100000000010003", "22.5,113.9", "PP棉", "后置活性炭"}) {
			assertTrue(shown, shown.contains(part));
		}
		EditText name = info.findViewById(R.id.device_edit_deviceName);
		assertEquals("Aqua 净水器", name.getHint().toString());

		d.click(info, R.id.device_btn_modifyName);
		// The first click opens editing; the second, with nothing typed, closes it and keeps the
		// old name as the hint.
		d.click(info, R.id.device_btn_modifyName); // nothing typed: the old name stays
		assertEquals("Aqua 净水器", name.getHint().toString());
		d.click(info, R.id.device_btn_modifyName);
		d.type(info, R.id.device_edit_deviceName, "厨房净水器");
		d.click(info, R.id.device_btn_modifyName);
		d.waitFor(() -> "厨房净水器".equals(name.getHint().toString()));
		d.click(info, R.id.device_btn_modifyName);
		// 21 characters, so the rename is refused, and a second later the hint still shows the old
		// name.
		d.type(info, R.id.device_edit_deviceName, "一二三四五六七八九十一二三四五六七八九十一"); // refused: too long
		d.click(info, R.id.device_btn_modifyName);
		d.pass(1000);
		assertEquals("厨房净水器", name.getHint().toString());

		d.click(info, R.id.device_button_instruction);
		PDFReaderActivity manual = d.follow(PDFReaderActivity.class);
		d.waitFor(() -> "加载完成".equals(d.toast()));
		assertTrue(d.screen(manual).contains("说明书"));

		post("/iot/device/unbindDevice", session("btid", "AGL10003")); // unbound from another phone meanwhile
		ListView certified = tabs.findViewById(R.id.device_listview_certifi);
		certified.performItemClick(certified.getChildAt(0), 0, 0);
		// The cloud no longer binds this user to the device, so the details screen reports that
		// and has no manual to open.
		DeviceInfoActivity gone = d.follow(DeviceInfoActivity.class);
		d.waitFor(() -> d.screen(gone).contains("您未绑定该设备"));
		d.click(gone, R.id.device_button_instruction);
		assertTrue(d.screen(gone).contains("无此产品说明书"));
	}

	@Test
	public void detailsCommandThePurifierFlushLightAndFilters() {
		DeviceInfoActivity old = details("13900120003");
		d.waitFor(() -> BleController.getInstance().getState() == 123);
		// The back press only marks the old screen finishing; its pause, stop and destroy run by
		// hand below, after the new screen exists.
		old.onBackPressed(); // and in again at once: the old screen is destroyed after the new one is created
		ListView certified = tabs.findViewById(R.id.device_listview_certifi);
		certified.performItemClick(certified.getChildAt(0), 0, 0);
		DeviceInfoActivity info = d.follow(DeviceInfoActivity.class);
		android.app.Instrumentation host = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(old);
		host.callActivityOnStop(old);
		host.callActivityOnDestroy(old);
		// Three seconds let the old screen's link drop and the new screen's link come up.
		d.pass(3000); // the old screen's link dropped and this one's made
		d.waitFor(() -> d.screen(info).contains("AGL-RO75"));
		d.waitFor(() -> BleController.getInstance().getState() == 123 && !ShadowDialog.getLatestDialog().isShowing());

		d.click(info, R.id.device_button_flush);
		d.waitFor(() -> d.screen(info).contains("冲洗指令发送成功"));
		d.click(info, R.id.block_high);
		d.waitFor(() -> d.screen(info).contains("设置成功"));

		refuseNextFilterCommand(); // PP: reset its timer, refused by the purifier the first time
		// The PP row needs a confirm, and the purifier's refusal leaves the row to do again.
		filterButton(info, 0).performClick();
		confirm();
		d.waitFor(() -> d.screen(info).contains("设备返回失败，请重试"));
		filterButton(info, 0).performClick();
		assertEquals("确定重置该滤芯的使用时间吗？", d.texts(null).get(0));
		confirm();
		filterButton(info, 1).performClick();
		// Clicking row 1 while the PP reset is pending shows the busy toast.
		assertEquals("正在操作中，请稍候", d.toast());
		d.waitFor(() -> "重置计时成功".equals(d.toast()));

		filterButton(info, 3).performClick(); // RO: replace it, scanning the genuine filter's code
		// This filter code is already used by AGL10001, so the replacement is refused.
		scan(info, "F6901000000000100011"); // AGL10001's PP filter
		d.waitFor(() -> "该滤芯码已被使用".equals(d.toast()));
		filterButton(info, 3).performClick();
		// RO filter codes take the form RO-barcode-index; this one belongs to AGL10003.
		scan(info, "RO-690100000000010003-2");
		d.waitFor(() -> "滤芯更换成功".equals(d.toast()));
		d.pass(1000); // the list as the cloud has it now

		filterButton(info, 0).performClick();
		confirm();
		// As in the certification test, the purifier drops out mid-operation, so the row's button
		// must come back.
		PurifierStandIn.uninstall(); // out of range before the cloud answers
		d.waitFor(() -> d.screen(info).contains("蓝牙未连接，请先连接设备"));
		d.waitFor(() -> filterButton(info, 0).isShown());

		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// With Bluetooth off, the flush is refused at once with a toast, so no wait is needed.
		d.click(info, R.id.device_button_flush);
		assertEquals("请先打开手机蓝牙", d.toast());
	}

	@Test
	public void aScanAnswerNamingTheServiceByItsFullUuidIsAPurifiers() {
		// flags, then the complete list of 128-bit services: 0000fff0-0000-1000-8000-00805f9b34fb, low byte first
		byte[] answer = {2, 1, 6, 17, 7, (byte) 0xFB, 0x34, (byte) 0x9B, 0x5F, (byte) 0x80, 0, 0, (byte) 0x80, 0, 0x10, 0, 0, (byte) 0xF0, (byte) 0xFF, 0, 0};
		assertTrue(HexUtil.containsServiceUuid(answer));
	}

	// --- helpers ---

	/** Lets the app's time pass (up to 20 s) until the condition holds. */
	private void until(java.util.function.BooleanSupplier condition) {
		// 40 steps of pass(500) make 20 s of app time; each step sleeps 5 × 25 ms of real time, so
		// the full wait takes about 5 s of real time.
		for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
			d.pass(500);
		}
		// On failure the message shows the dialog's texts and the latest toast.
		assertTrue(d.texts(null) + " " + d.toast(), condition.getAsBoolean());
	}

	/** The purifier answers the next filter (0x14) command with a nonzero result, as one that refuses it. */
	private static void refuseNextFilterCommand() {
		try {
			java.lang.reflect.Field field = BleController.class.getDeclaredField("listener");
			field.setAccessible(true);
			// The app's listener is kept so every call can be passed on to it and so it can be put
			// back.
			CommandListener app = (CommandListener) field.get(BleController.getInstance());
			field.set(BleController.getInstance(), java.lang.reflect.Proxy.newProxyInstance(CommandListener.class.getClassLoader(),
					new Class<?>[] {CommandListener.class}, (proxy, method, args) -> {
						// Only the first onCertification is altered: its command's result is set
						// to 01 and the app's listener is restored before the call goes on.
						if (method.getName().equals("onCertification")) {
							((CommandCertification) args[0]).setResult("01");
							field.set(BleController.getInstance(), app);
						}
						// Each call, altered or not, reaches the app's listener with its original
						// arguments.
						return method.invoke(app, args);
					}));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private View filterButton(DeviceInfoActivity info, int row) {
		ListView filters = info.findViewById(R.id.device_listView_filter);
		// Waits until the list holds that row.
		d.waitFor(() -> filters.getChildCount() > row);
		return filters.getChildAt(row).findViewById(R.id.device_item_operationBtn);
	}

	/** The camera sees a QR code of the text: the capture screen decodes it and hands it back to the caller. */
	private void scan(Activity caller, String text) {
		try {
			// A 330 × 330 image, written to a new temp file and named in the property, just as in
			// AuthQualityJobsTest.show.
			com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
					.encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 330, 330);
			android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(330, 330, android.graphics.Bitmap.Config.ARGB_8888);
			for (int x = 0; x < 330; x++) {
				for (int y = 0; y < 330; y++) {
					b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}
			java.io.File png = java.io.File.createTempFile("camera", ".png");
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
				b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			}
			System.setProperty("purifier.camera.image", png.getPath());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Must follow the caller's click, since it takes the capture request that the click
		// queued.
		android.content.Intent asked = d.nextStarted();
		QRCodeActivity qr = (QRCodeActivity) d.start(asked);
		SurfaceView preview = qr.findViewById(R.id.preview_view);
		qr.surfaceCreated(preview.getHolder());
		until(qr::isFinishing);
		// The capture screen's result and intent go back to the caller, paired with the request
		// that started it.
		shadowOf(caller).receiveResult(asked, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
	}

	/** Device details of AGL10003, certified, from the Devices tab's certified row, with the purifier in range. */
	private DeviceInfoActivity details(String phone) {
		System.setProperty("purifier.btid", "AGL10003");
		PurifierStandIn.install(d.app);
		System.clearProperty("purifier.btid");
		// AGL10003 is bound and also certified through the API, so it appears in the certified
		// list.
		tabs = devicesTab(phone, "AGL10003", "AGL10003");
		ListView certified = tabs.findViewById(R.id.device_listview_certifi);
		d.waitFor(() -> certified.getCount() == 1);
		certified.performItemClick(certified.getChildAt(0), 0, 0);
		DeviceInfoActivity info = d.follow(DeviceInfoActivity.class);
		d.waitFor(() -> d.screen(info).contains("AGL-RO75"));
		return info;
	}

	/** Sets up an account of its own bound to the given purifiers, logs in from the launcher and opens the Devices tab. */
	private PurificationActivity devicesTab(String phone, String certified, String... btids) {
		// The password is encrypted by the app's own repository, so the stored form matches what
		// the app sends when 123456 is typed at login.
		String pass = new UserRepository(d.app).encrypt("123456");
		post("/api/getSmsCode", new JSONObject(java.util.Map.of("userPhone", phone)));
		// The code is read from the server log, where the cloud records each SMS it sends.
		post("/api/checkSmsCode", new JSONObject(java.util.Map.of("userPhone", phone, "code", AppDriver.sms(phone))));
		post("/api/user/userRegist", new JSONObject(java.util.Map.of("userPhone", phone, "userPass", pass)));
		JSONObject login = post("/iotapi/userLogin", new JSONObject(java.util.Map.of("userPhone", phone, "userPass", pass)));
		try {
			JSONObject auth = new JSONObject().put("token", login.getString("token"))
					.put("userId", login.getJSONObject("user").getString("userId"));
			JSONArray list = post("/api/device/deviceList", auth).getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				// Every device already bound to this phone is unbound first, so a reused number
				// starts with no devices.
				post("/iot/device/unbindDevice", new JSONObject(auth.toString()).put("btid", list.getJSONObject(i).getString("btid")));
			}
			for (String btid : btids) {
				post("/iotapi/device/bindDevice", new JSONObject(auth.toString()).put("btid", btid));
			}
			if (certified != null) { // certified already, as by another phone of the first binder
				// The barcode comes from the btid's digits; for example, AGL10003 gives 10003, so
				// the barcode is 690100000000010003.
				String barcode = "6901000000000" + certified.substring(3);
				JSONObject dev = new JSONObject(auth.toString()).put("btid", certified).put("barcodeid", barcode);
				// Gets the auth code, verifies with a location, then replaces filters -1 to -5,
				// the same steps a certifying phone sends.
				post("/iotapi/device/getAuthCode", dev);
				post("/iotapi/device/verifyDevice", dev.put("latitude", "22.5").put("longitude", "113.9"));
				for (int i = 1; i <= 5; i++) {
					post("/iotapi/device/replaceFilter", dev.put("deviceInventId", barcode + "-" + i));
				}
			}
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		d.launch();
		d.pass(6000);
		LoginActivity loginScreen = d.follow(LoginActivity.class);
		d.type(loginScreen, R.id.login_edit_number, phone);
		d.type(loginScreen, R.id.login_edit_password, "123456");
		d.click(loginScreen, R.id.login_btn_start);
		// Waits until the login has started the next screen, then follows it as the main screen.
		d.waitFor(() -> shadowOf(d.app).peekNextStartedActivity() != null);
		PurificationActivity main = d.follow(PurificationActivity.class);
		d.click(main, R.id.tablelayout_device);
		return main;
	}

	/** The app's own session (token, userId) with the given extra pair, as another phone of this user would send. */
	private JSONObject session(String key, String value) {
		// Double-brace initialisation: put runs in an anonymous subclass's initializer, where a
		// JSONException must be caught.
		return new JSONObject(new UserRepository(d.app).toParamMap()) {{
			try {
				put(key, value);
			} catch (org.json.JSONException e) {
				throw new AssertionError(e);
			}
		}};
	}

	/** How many of the app's requests to the cloud's path its log holds. */
	private static long requests(String path) {
		try {
			return java.nio.file.Files.readAllLines(java.nio.file.Paths.get("target/stub-server/server.log")).stream()
					.filter(l -> l.startsWith("REQ POST " + path + " ")).count();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private void confirm() {
		confirm(R.id.dialog_ensure);
	}

	private void confirm(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Idling runs the work posted by the click, such as the request it starts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Drags the first row left as a finger would and taps the revealed menu item. */
	private void swipeAndUnbind(ListView list) {
		View row = list.getChildAt(0);
		// The swipe runs along the row's middle, starting 10 px inside the list's right edge.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		// Down, two leftward moves of 150 and 400 px, then up, in 50 ms steps: a drag long enough
		// to open the row's menu.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 400, y, 0));
		View item = find(row, "解绑");
		assertNotNull(item);
		item.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// Depth-first, so the first view in tree order whose text matches exactly is returned.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Sets a test's state up through the cloud's HTTP API, as the account's other phone would. */
	private static JSONObject post(String path, JSONObject body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://iot.purifier.example" + path).openConnection();
			// setDoOutput makes the connection send a POST.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// A failed response makes getInputStream throw, which ends the test as an
			// AssertionError.
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
