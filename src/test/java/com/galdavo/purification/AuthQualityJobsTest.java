/*
 * Drives the app's quality tab. Each setUp launches it, logs in through the login screen and opens
 * the tab. Scans go through show and scan. show encodes the text as a QR image in a temp PNG and
 * names it in the purifier.camera.image property. scan clicks the button, starts the capture
 * screen that the click asked for, waits for that screen to finish and hands its result to the
 * host. dialogAfter compares the latest dialog before and after a scan to find the one the scan
 * raised. tearDown clears the property, so the next test's camera never sees this test's image.
 */
package com.galdavo.purification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galdavo.purification.activity.LoginActivity;
import com.galdavo.purification.activity.QRCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Genuine checks of filters and devices with the camera stand-in, and the hotline; demo account, read only. */
@RunWith(RobolectricTestRunner.class)
public class AuthQualityJobsTest {

	/**
	 * Rebuilt for each test; its constructor clears the app's singletons, so every test starts as
	 * a fresh process.
	 */
	private AppDriver d;
	private PurificationActivity main;

	@Before
	public void setUp() {
		d = new AppDriver();
		d.launch();
		// Six seconds of app time let the launcher screen move on to the login screen before it is
		// followed.
		d.pass(6000);
		main = StartTest.logIn(d, d.follow(LoginActivity.class));
		d.pass(1000);
		// The scan and hotline buttons that the tests click belong to the screen this tab shows.
		d.click(main, R.id.tablelayout_auth);
	}

	@After
	public void tearDown() {
		System.clearProperty("purifier.camera.image");
	}

	/** Shows the code to the camera stand-in through the scan screen the button opens, and hands its result back. */
	static void scan(AppDriver d, Activity host, int button, String code) throws Exception {
		show(code);
		d.click(host, button);
		// nextStarted also runs any services the click started, and passes over intents that have
		// no component.
		Intent request = d.nextStarted();
		QRCodeActivity q = (QRCodeActivity) d.start(request);
		SurfaceHolder holder = ((SurfaceView) q.findViewById(R.id.preview_view)).getHolder();
		// The preview's surface is never really created, so each callback registered on the fake
		// holder is told by hand, and this starts the capture.
		for (SurfaceHolder.Callback c : shadowOf((SurfaceView) q.findViewById(R.id.preview_view)).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// waitFor keeps the main looper running, so the capture's posted work can reach the point
		// where it sets a result and finishes.
		d.waitFor(q::isFinishing);
		// Nothing routes the result back by itself; receiveResult pairs it with the request intent
		// so the host's result handler runs.
		shadowOf(host).receiveResult(request, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
	}

	/** Puts a QR code of the text before the camera stand-in. */
	private static void show(String code) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				// Set modules become opaque black and all others opaque white, so the image is a
				// plain two-tone code.
				b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		// Each call writes a new temp file, so every scan gets its own image.
		File png = File.createTempFile("code", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("purifier.camera.image", png.getPath());
	}

	private String dialogAfter(int button, String code) throws Exception {
		// Each test scans twice, so a dialog left from the first scan must not count as the second
		// scan's answer.
		Dialog before = ShadowDialog.getLatestDialog();
		scan(d, main, button, code);
		d.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = String.join(" ", d.texts(null));
		// Dismissed after reading, so the second scan's wait needs a new dialog that is showing.
		dialog.dismiss();
		return text;
	}

	@Test
	public void filterScanShowsTheCloudsAnswerForAGenuineAndAnUnknownCode() throws Exception {
		assertTrue(dialogAfter(R.id.quality_button_scan_filter, "F6901000000000100014").contains("正品滤芯：RO反渗透膜"));
		assertTrue(dialogAfter(R.id.quality_button_scan_filter, "F0000").contains("未查询到该滤芯，请谨防假冒"));
	}

	@Test
	public void deviceScanShowsTheCloudsAnswerForAGenuineAndAnUnknownCode() throws Exception {
		assertTrue(dialogAfter(R.id.quality_button_scan_device, "690100000000010003").contains("正品设备：型号 AGL-RO75"));
		assertTrue(dialogAfter(R.id.quality_button_scan_device, "690100000000099999").contains("未查询到该设备，请谨防假冒"));
	}

	@Test
	public void theOfficialAccountsCodeIsRefusedAndTheScanGoesOn() throws Exception {
		show("http://weixin.qq.com/r/YOUR_ACCOUNT_CODE");
		d.click(main, R.id.quality_button_scan_device);
		QRCodeActivity q = (QRCodeActivity) d.start(d.nextStarted());
		// Here the capture screen's own surfaceCreated is called directly, which starts decoding
		// just as the callbacks do in scan.
		q.surfaceCreated(((SurfaceView) q.findViewById(R.id.preview_view)).getHolder());
		d.waitFor(() -> String.valueOf(d.toast()).contains("公众号"));
		// Swapping the image while the same capture screen keeps running shows that the refused
		// code did not end the scan.
		show("690100000000010003"); // then the code beside the 18 digits
		d.pass(1500);
		assertTrue(q.isFinishing());
		// The capture screen returns the decoded text under the scanResult extra.
		assertEquals("690100000000010003", shadowOf(q).getResultIntent().getStringExtra("scanResult"));
	}

	@Test
	public void hotlineAsksThenCallsTheNumber() {
		d.click(main, R.id.quality_btn_phone);
		// texts(null) reads the dialog that the click showed; the number is displayed with dashes.
		assertTrue(String.join(" ", d.texts(null)).contains("400-123-4567"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
		Intent call = shadowOf(d.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent carries the number without its dashes.
		assertEquals("tel:4001234567", call.getDataString());
	}
}
