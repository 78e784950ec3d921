/*
 * Reaches the account tab from the launcher, logged in as the demo account or as a fixed phone in
 * 139000013xx prepared through the cloud's HTTP API. It checks the profile, avatar, nickname,
 * address, gender, password, push settings, web pages, repair requests and logout. Preparing a
 * fixed phone registers it the first time and resets its password to abc123 on later runs. Results
 * are read from toasts, screen text, the stored user and the app's request log. The logout test
 * installs PurifierStandIn and sets system properties, which tearDown removes after every test.
 */
package com.galdavo.purification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galdavo.ble.BleController;

import com.galdavo.purification.activity.AccountModifyActivity;
import com.galdavo.purification.activity.LoginActivity;
import com.galdavo.purification.activity.NormalWebViewActivity;
import com.galdavo.purification.activity.WebViewActivity;
import com.galdavo.purification.dao.PurificationUser;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.widget.citypicker.Region;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import purifier.PurifierStandIn;

/** The account tab's jobs; jobs that change an account use their own (phones 139000013xx). */
@RunWith(RobolectricTestRunner.class)
public class AccountTabJobsTest {

	private AppDriver d;
	private UserRepository users;

	@Before
	public void setUp() {
		d = new AppDriver();
		users = new UserRepository(d.app);
	}

	/**
	 * Runs after every test, not only the logout one, so the next test sees no purifier in range
	 * and none of its settings.
	 */
	@After
	public void tearDown() {
		PurifierStandIn.uninstall();
		for (String p : new String[] {"purifier.btid", "purifier.warns", "purifier.cacheDays"}) {
			System.clearProperty(p);
		}
	}

	/**
	 * Sends raw JSON and returns the reply without checking errcode. Callers assert what they
	 * need.
	 */
	private static JSONObject post(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://iot.purifier.example" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Setup through the cloud: the phone gets an account with this password, registered or reset after an SMS check. */
	private void account(String phone, String pass) throws Exception {
		String p = "\"userPhone\":\"" + phone + "\"";
		// A checkPhone type of "3" is taken to mean the phone has no account. Any other type leads
		// to a password reset instead of a registration.
		boolean known = !"3".equals(post("/api/checkPhone", "{" + p + "}").getString("type"));
		post("/api/getSmsCode", "{" + p + "}");
		post("/api/checkSmsCode", "{" + p + ",\"code\":\"" + AppDriver.sms(phone) + "\"}");
		JSONObject body = new JSONObject().put("userPhone", phone).put("userSex", "0").put("userPass", users.encrypt(pass));
		// Only the final register or reset call is asserted to return errcode 0.
		assertEquals(0, post(known ? "/iotapi/resetUserPassword" : "/api/user/userRegist", body.toString()).getInt("errcode"));
	}

	/** From the launcher to the account tab, logged in as the demo account or, with a phone, as that account. */
	private PurificationActivity mine(String phone) throws Exception {
		d.launch();
		d.pass(6000);
		LoginActivity login = d.follow(LoginActivity.class);
		PurificationActivity main;
		// With no phone, StartTest.logIn signs in as the demo account. Otherwise the fixed phone
		// is prepared and logged in with abc123.
		if (phone == null) {
			main = StartTest.logIn(d, login);
		} else {
			account(phone, "abc123");
			d.type(login, R.id.login_edit_number, phone);
			d.type(login, R.id.login_edit_password, "abc123");
			d.click(login, R.id.login_btn_start);
			d.waitFor(() -> shadowOf(d.app).peekNextStartedActivity() != null);
			main = d.follow(PurificationActivity.class);
		}
		// Waits 1500 ms of simulated time after the main screen opens before the account tab is
		// clicked.
		d.pass(1500);
		d.click(main, R.id.tablelayout_mine);
		return main;
	}

	private AccountModifyActivity modify(Activity main, int button) {
		d.click(main, button);
		return d.follow(AccountModifyActivity.class);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The app's request log (NetworkManager's) shows the request to the cloud's path sent over https. */
	private static boolean overHttps(String path) {
		// Only the https form of the path is searched for, among messages logged under the
		// kindergarten tag.
		return ShadowLog.getLogsForTag("kindergarten").stream().anyMatch(l -> l.msg.equals("Request: https://iot.waterco.example" + path));
	}

	private void pick(String name) {
		// Stops at the first row whose name matches and throws AssertionError when none matches,
		// so a wrong name fails the test at once.
		ListView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.pickCity_view_wheel1);
		for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
			if (((Region) wheel.getAdapter().getItem(i)).getName().equals(name)) {
				wheel.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	@Test
	public void profileShowsTheStoredUser() throws Exception {
		PurificationActivity main = mine(null);
		assertEquals("Demo", text(main, R.id.account_text_name));
		assertEquals("13800000000", text(main, R.id.account_text_number));
		assertEquals("广东省 深圳市 南山区", text(main, R.id.account_text_address));
		assertEquals("男", text(main, R.id.account_text_gender));
	}

	/**
	 * A fresh account has no address, so the hint string is shown. A repair request is refused at
	 * once because no device is bound.
	 */
	@Test
	public void newUserSeesTheAddressHintAndCannotRequestRepairWithoutADevice() throws Exception {
		PurificationActivity main = mine("13900001301");
		assertEquals(main.getString(R.string.complete_address), text(main, R.id.account_text_address));
		d.click(main, R.id.account_button_apply);
		assertEquals("当前没有绑定设备", d.toast());
	}

	/**
	 * The gallery path starts a pick, and its returned URI is handed to the crop action unchanged.
	 * The cropped bitmap is saved as userId plus "user.jpg" under the public picture folder, and
	 * that same bitmap object is shown. The camera path is tried with storage removed and then
	 * mounted.
	 */
	@Test
	public void avatarFromGalleryOrCameraIsCroppedSavedAndShown() throws Exception {
		PurificationActivity main = mine(null);
		d.click(main, R.id.account_button_header);
		ShadowDialog.getLatestDialog().findViewById(R.id.gender_button_top).performClick();
		Intent pick = shadowOf(d.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		Intent crop = shadowOf(d.app).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(image, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		File saved = new File(Environment.getExternalStoragePublicDirectory("ClearWaterApp/Media/picture"),
				users.getCurrentUser().getUserId() + "user.jpg");
		assertTrue(saved.length() > 0);
		assertTrue(((BitmapDrawable) ((ImageView) main.findViewById(R.id.account_button_header)).getDrawable()).getBitmap() == cropped);

		// With storage removed the tap shows the SD-card toast and starts nothing. With storage
		// mounted it starts the capture, so the next started activity is the capture and the last
		// toast is still the SD-card one.
		for (String storage : new String[] {Environment.MEDIA_REMOVED, Environment.MEDIA_MOUNTED}) {
			ShadowEnvironment.setExternalStorageState(storage);
			d.click(main, R.id.account_button_header);
			ShadowDialog.getLatestDialog().findViewById(R.id.gender_button_bottom).performClick();
		}
		assertEquals("请确认已经插入SD卡", d.toast());
		Intent capture = shadowOf(d.app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(main).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals("已取消拍照", d.toast());
		// An OK capture result with no data crops the saved file's URI.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(saved), shadowOf(d.app).getNextStartedActivity().getData());
	}

	/**
	 * A single character is refused for its length. Surrounding spaces are trimmed before saving,
	 * and the success message is on the screen as it finishes.
	 */
	@Test
	public void nicknameChecksItsLengthThenIsSaved() throws Exception {
		AccountModifyActivity m = modify(mine("13900001302"), R.id.account_button_setName);
		d.type(m, R.id.modify_edit_nickName, "A");
		d.click(m, R.id.modify_button_nickName);
		assertEquals("长度不符合", d.toast());
		d.type(m, R.id.modify_edit_nickName, " 小明同学 ");
		d.click(m, R.id.modify_button_nickName);
		d.waitFor(m::isFinishing);
		assertTrue(d.screen(m).contains("修改成功"));
		assertEquals("小明同学", users.getCurrentUser().getNickname());
	}

	/**
	 * Choosing only a province is refused as incomplete. After city and area are chosen, the whole
	 * address is stored.
	 */
	@Test
	public void addressIsPickedRefusedWhenIncompleteThenSaved() throws Exception {
		AccountModifyActivity m = modify(mine("13900001303"), R.id.account_button_setAddress);
		d.click(m, R.id.modify_button_province);
		pick("广东省");
		d.click(m, R.id.modify_button_pickComplete);
		assertEquals("地址不完整", d.toast());
		d.click(m, R.id.modify_button_city);
		pick("深圳市");
		d.click(m, R.id.modify_button_region);
		pick("南山区");
		d.click(m, R.id.modify_button_pickComplete);
		d.waitFor(m::isFinishing);
		assertTrue(d.screen(m).contains("地址修改成功"));
		PurificationUser u = users.getCurrentUser();
		assertEquals("广东省 深圳市 南山区", u.getProvince() + " " + u.getCity() + " " + u.getArea());
	}

	@Test
	public void genderIsSentShownAndStored() throws Exception {
		PurificationActivity main = mine("13900001304");
		// The bottom button sets 女, stored as "1", and the top button sets 男, stored as "0". Each
		// round waits for the label before reading the stored sex.
		for (String[] g : new String[][] {{"女", "1"}, {"男", "0"}}) {
			d.click(main, R.id.account_button_setGender);
			ShadowDialog.getLatestDialog().findViewById(g[1].equals("1") ? R.id.gender_button_bottom : R.id.gender_button_top).performClick();
			d.waitFor(() -> text(main, R.id.account_text_gender).equals(g[0]));
			assertEquals(g[1], users.getCurrentUser().getSex());
		}
		assertTrue(overHttps("/cloudiot/user/changeUserInfo"));
	}

	@Test
	public void passwordChecksEachRuleThenChangesAndLogsOut() throws Exception {
		AccountModifyActivity m = modify(mine("13900001305"), R.id.account_button_setPassword);
		// These five refusals happen locally, since each toast is read without waiting. The old
		// password must look valid, the new one must be at least six characters and differ from
		// the old, the repeat must match, and a new password containing a hyphen is refused.
		String[][] cases = {{"abc", "abc456", "abc456", "请输入正确的原密码"}, {"abc123", "abc", "abc", "新密码长度不能少于6位"},
				{"abc123", "abc123", "abc123", "新密码不能与原密码相同"}, {"abc123", "abc456", "abc457", "两次输入的新密码不一致"},
				{"abc123", "abc-456", "abc-456", "密码不符合要求"}};
		for (String[] c : cases) {
			d.type(m, R.id.modify_edit_oldPwd, c[0]);
			d.type(m, R.id.modify_edit_newPwd, c[1]);
			d.type(m, R.id.modify_edit_ensurePwd, c[2]);
			d.click(m, R.id.modify_button_password);
			assertEquals(c[3], d.toast());
		}
		d.type(m, R.id.modify_edit_oldPwd, "wrong1");
		d.type(m, R.id.modify_edit_newPwd, "abc456");
		d.type(m, R.id.modify_edit_ensurePwd, "abc456");
		d.click(m, R.id.modify_button_password);
		// A wrong old password passes the local checks, and the cloud's refusal is shown as screen
		// text.
		d.waitFor(() -> d.screen(m).contains("原密码错误"));
		d.type(m, R.id.modify_edit_oldPwd, "abc123");
		// The new and repeat fields still hold abc456, so fixing the old password is enough to
		// succeed. Success ends the session and returns to login.
		d.click(m, R.id.modify_button_password);
		d.waitFor(() -> "密码修改成功, 请重新登录".equals(d.toast()));
		d.follow(LoginActivity.class);
		assertTrue(m.isFinishing());
		assertNull(users.getCurrentUser());
	}

	@Test
	public void pushSwitchesSendTheFilterPushSettingAndTheVersionShows() throws Exception {
		AccountModifyActivity m = modify(mine("13900001306"), R.id.account_button_setParameter);
		assertEquals("V1.0", text(m, R.id.current_version));
		// Turning push off hides the notification switch and clears both stored flags. Turning it
		// on again stores filter push as true.
		d.click(m, R.id.modify_switch_push);
		assertEquals(View.GONE, m.findViewById(R.id.modify_switch_notification).getVisibility());
		d.waitFor(() -> "已关闭滤芯消息推送".equals(d.toast()));
		assertFalse(users.getCurrentUser().getPushEnabled() || users.getCurrentUser().getFilterPush());
		d.click(m, R.id.modify_switch_push);
		d.waitFor(() -> "已开启滤芯消息推送".equals(d.toast()));
		assertTrue(users.getCurrentUser().getFilterPush());
	}

	@Test
	public void waterAssistantOpensItsPage() throws Exception {
		d.click(mine(null), R.id.account_button_helper);
		NormalWebViewActivity web = d.follow(NormalWebViewActivity.class);
		assertEquals("净水助手", text(web, R.id.widget_toolbar_title));
		assertEquals("https://kefu.waterco.example/client?k=YOUR_APP_KEY&wp=",
				shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		// The page's WebView must refuse mixed content.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) web.findViewById(R.id.web_view)).getSettings().getMixedContentMode());
	}

	@Test
	public void repairRequestCreatesTheBillAndOpensItsPage() throws Exception {
		d.click(mine(null), R.id.account_button_apply);
		d.waitFor(() -> shadowOf(d.app).peekNextStartedActivity() != null);
		WebViewActivity web = d.follow(WebViewActivity.class);
		assertTrue(overHttps("/cloudiot/device/addReqBill"));
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.matches("http://weixin\\.waterco\\.example/Mobile/WXBX\\.aspx\\?reqid=BX\\d+&Mobile=13800000000&SATE=1"));
		// the page's alert, confirm, prompt and leave dialogs are answered, or handed back to the WebView to ask the user
		WebView view = web.findViewById(R.id.web_view);
		WebChromeClient chrome = shadowOf(view).getWebChromeClient();
		boolean[] answered = new boolean[1];
		// One result object is reused, and its receiver marks the dialog as answered. A handler
		// that returns true must confirm or cancel it itself, or the page's script would stay
		// blocked; one that returns false leaves the dialog to the WebView.
		JsPromptResult result = new JsPromptResult(r -> answered[0] = true);
		for (int i = 0; i < 4; i++) {
			answered[0] = false;
			boolean handled = i == 0 ? chrome.onJsAlert(view, url, "提交成功", result) : i == 1 ? chrome.onJsConfirm(view, url, "确定提交？", result)
					: i == 2 ? chrome.onJsPrompt(view, url, "备注", "", result) : chrome.onJsBeforeUnload(view, url, "离开此页？", result);
			assertTrue("dialog " + i + " is never answered", !handled || answered[0]);
		}
	}

	@Test
	public void logoutAsksReleasesThePurifierClearsTheUserAndShowsLogin() throws Exception {
		// the demo's purifier in range, with no records waiting, so its state in the cloud stays
		System.setProperty("purifier.btid", "AGL10001");
		System.setProperty("purifier.warns", "");
		System.setProperty("purifier.cacheDays", "0");
		PurifierStandIn.install(d.app);
		PurificationActivity main = mine(null);
		// The test waits until the controller reports state 123 before logging out.
		d.waitFor(() -> BleController.getInstance().getState() == 123);
		d.click(main, R.id.account_button_logout);
		assertEquals("确定退出当前账号？", d.texts(null).get(0));
		// Confirming the dialog finishes the main screen and clears the stored user. The
		// controller's state must then move off 123.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ensure).performClick();
		d.follow(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertNull(users.getCurrentUser());
		d.waitFor(() -> BleController.getInstance().getState() != 123);
	}
}
