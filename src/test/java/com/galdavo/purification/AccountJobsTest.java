/*
 * Drives the app from its launcher through AppDriver by typing into fields, tapping buttons and
 * advancing simulated time. It then checks the toast shown, the next screen, the user stored by
 * UserRepository and the request log. Accounts a test needs are made beforehand by posting
 * straight to the cloud's HTTP API, with the password encrypted the same way the app encrypts it.
 * SMS codes are read back through AppDriver.sms, and the WeChat sign-in is steered by a system
 * property. Helpers clear earlier toasts first, so each check sees only what the last action
 * caused.
 */
package com.galdavo.purification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.galdavo.purification.activity.FindPasswordActivity;
import com.galdavo.purification.activity.LoginActivity;
import com.galdavo.purification.activity.RegisterActivity;
import com.galdavo.purification.dao.PurificationUser;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.widget.citypicker.Region;
import com.galdavo.purification.wxapi.WXEntryActivity;
import com.wx.wheelview.widget.WheelView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Log in, register, reset password, WeChat login and binding, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Random four-digit suffixes give each run fresh numbers in the 1391010 range. This lets
	 * registration tests pick phones the cloud has not seen before.
	 */
	private static final Random RND = new Random();
	/**
	 * A new driver is made for every test in setUp.
	 */
	private AppDriver d;

	@Before
	public void setUp() {
		d = new AppDriver();
	}

	/**
	 * Local checks come first: an empty or 10-digit phone, an empty password and a 5-character
	 * password are refused without a request, and the button stays enabled. A wrong password goes
	 * to the cloud, and the button must come back enabled after its error toast. The right
	 * password opens the main screen and stores the user.
	 */
	@Test
	public void logInChecksFieldsShowsCloudErrorThenOpensMainAndStoresUser() throws Exception {
		LoginActivity login = toLogin();
		refusedLocally(login, "", "123456", "请输入11位手机号码");
		refusedLocally(login, "1380000000", "123456", "请输入11位手机号码");
		refusedLocally(login, "13800000000", "", "请输入密码");
		refusedLocally(login, "13800000000", "12345", "密码长度不能少于6位");
		logIn(login, "13800000000", "654321");
		expectToast("密码错误");
		assertTrue(login.findViewById(R.id.login_btn_start).isEnabled());
		logIn(login, "13800000000", "123456");
		toMain();
		assertEquals("13800000000", new UserRepository(d.app).getCurrentUser().getUserPhone());
		// Takes the last userLogin request in the server's log file; get() fails if there is none.
		// Its body must carry a cid of 32 lowercase hex characters.
		assertTrue(Files.readAllLines(Paths.get("target/stub-server/server.log")).stream().filter(l -> l.startsWith("REQ POST /iotapi/userLogin")).reduce((a, b) -> b).get().matches(".*\"cid\":\"[0-9a-f]{32}\".*"));
		d.launch(); // opened again: the splash refreshes the stored session
		// 6000 ms of simulated time lets the relaunched splash finish its session refresh before
		// the https check.
		d.pass(6000);
		overHttps("/iotapi/userLogin", "/iotapi/refreshToken");
	}

	/**
	 * Registration with a located region. The phone is checked locally and then by the cloud, the
	 * code is checked for absence and correctness, the region is prefilled and then changed, and
	 * the passwords are compared. Logging in afterwards must store the chosen region, not the
	 * located one.
	 */
	@Test
	public void registerWithCodeLocatedRegionAndPasswordThenLogIn() throws Exception {
		LoginActivity login = toLogin();
		d.click(login, R.id.login_btn_register);
		RegisterActivity reg = d.follow(RegisterActivity.class);
		// The location fix comes before the form is used, so the region panel opens already filled
		// with the geocoded names.
		locate(reg, "广东省", "深圳市", "南山区");
		d.type(reg, R.id.register_edit_number, "1380000000");
		d.click(reg, R.id.register_btn_authCode);
		expectToast("请输入11位手机号码");
		d.type(reg, R.id.register_edit_number, "13800000000");
		d.click(reg, R.id.register_btn_authCode);
		// 13800000000 is an existing account, so the cloud refuses to send it a code.
		expectToast("手机号已被注册");

		String phone = newPhone();
		d.type(reg, R.id.register_edit_number, phone);
		String code = sendCode(reg, R.id.register_btn_authCode, phone);
		d.click(reg, R.id.register_btn_toRegion);
		expectToast("请输入验证码");
		d.type(reg, R.id.register_edit_authCode, "12345");
		d.click(reg, R.id.register_btn_toRegion);
		expectToast("验证码错误");
		d.type(reg, R.id.register_edit_authCode, code);
		d.click(reg, R.id.register_btn_toRegion);
		waitVisible(reg, R.id.register_view_pickCity);
		assertEquals("广东省 深圳市 南山区", text(reg, R.id.register_btn_pickProvince) + " "
				+ text(reg, R.id.register_btn_pickCity) + " " + text(reg, R.id.register_btn_pickRegion));

		pick(reg, R.id.register_btn_pickProvince, "浙江省");
		pick(reg, R.id.register_btn_pickRegion, "南山区"); // no city yet: the old city's areas are not offered
		assertEquals("", text(reg, R.id.register_btn_pickRegion));
		// With a province but no city or area, committing is refused with an incomplete-address
		// toast.
		d.click(reg, R.id.register_btn_toCommit);
		expectToast("地址不完整");
		pick(reg, R.id.register_btn_pickCity, "杭州市");
		pick(reg, R.id.register_btn_pickRegion, "西湖区");
		d.click(reg, R.id.register_btn_toCommit);
		waitVisible(reg, R.id.register_view_commit);

		d.click(reg, R.id.register_btn_commit);
		expectToast("请输入密码");
		d.type(reg, R.id.register_edit_password, "abc123");
		d.type(reg, R.id.register_edit_authPassword, "abc124");
		d.click(reg, R.id.register_btn_commit);
		expectToast("两次输入的密码不一致");
		// A mismatched repeat clears only the repeat field, so the next line types just that field
		// again.
		assertEquals("", text(reg, R.id.register_edit_authPassword));
		d.type(reg, R.id.register_edit_authPassword, "abc123");
		d.click(reg, R.id.register_btn_commit);
		expectToast("注册成功");
		// The register screen finishes and leaves the original login screen, which the next logIn
		// reuses.
		assertTrue(reg.isFinishing());
		overHttps("/api/checkPhone", "/api/getSmsCode", "/api/checkSmsCode", "/api/user/userRegist");

		logIn(login, phone, "abc123");
		toMain();
		PurificationUser user = new UserRepository(d.app).getCurrentUser();
		assertEquals(phone + " 浙江省 杭州市 西湖区", user.getUserPhone() + " " + user.getProvince() + " " + user.getCity() + " " + user.getArea());
	}

	/**
	 * Resets the password of an account made through the API. A 7-digit phone is refused locally,
	 * and an unknown number is refused by the cloud. Then the code, empty-password, short-password
	 * and mismatch checks run before the change succeeds. Afterwards only the new password logs
	 * in.
	 */
	@Test
	public void resetForgottenPasswordThenLoginTakesTheNewOneOnly() throws Exception {
		String phone = account("old123", "");
		LoginActivity login = toLogin();
		d.click(login, R.id.login_btn_password);
		FindPasswordActivity find = d.follow(FindPasswordActivity.class);
		d.type(find, R.id.login_flag_edit_number, "1391010");
		d.click(find, R.id.login_flag_btn_authCode);
		expectToast("请输入11位手机号码");
		// The 1391019 prefix differs from newPhone's 1391010, so this number is never an account
		// made by this class.
		d.type(find, R.id.login_flag_edit_number, "1391019" + String.format("%04d", RND.nextInt(10000)));
		d.click(find, R.id.login_flag_btn_authCode);
		expectToast("用户不存在");
		d.type(find, R.id.login_flag_edit_number, phone);
		String code = sendCode(find, R.id.login_flag_btn_authCode, phone);
		d.click(find, R.id.login_flag_btn_toCommit);
		expectToast("请输入验证码");
		d.type(find, R.id.login_flag_edit_authCode, code);
		d.click(find, R.id.login_flag_btn_toCommit);
		waitVisible(find, R.id.login_flag_view_commit);

		d.click(find, R.id.login_flag_btn_commit);
		expectToast("请输入密码");
		d.type(find, R.id.login_flag_edit_password, "new12");
		d.click(find, R.id.login_flag_btn_commit);
		expectToast("密码长度不能少于6位");
		d.type(find, R.id.login_flag_edit_password, "new123");
		d.type(find, R.id.login_flag_edit_authPassword, "new124");
		d.click(find, R.id.login_flag_btn_commit);
		expectToast("两次输入的密码不一致");
		assertEquals("", text(find, R.id.login_flag_edit_authPassword));
		d.type(find, R.id.login_flag_edit_authPassword, "new123");
		d.click(find, R.id.login_flag_btn_commit);
		expectToast("修改成功");
		assertTrue(find.isFinishing());
		overHttps("/iotapi/checkPhone", "/iotapi/getSmsCode", "/iotapi/checkSmsCode", "/iotapi/resetUserPassword");

		logIn(login, phone, "old123");
		expectToast("密码错误");
		logIn(login, phone, "new123");
		toMain();
	}

	/**
	 * The account is registered with openid "o_" plus the WeChat user's name, which is what lets
	 * this WeChat sign-in log straight in without a bind form.
	 */
	@Test
	public void weChatUserAlreadyBoundLogsIn() throws Exception {
		String user = "wx" + newPhone();
		String phone = account("pass12", "o_" + user);
		weChatUser(user);
		weChat(toLogin());
		expectToast("登陆成功");
		toMain();
		assertEquals(phone, new UserRepository(d.app).getCurrentUser().getUserPhone());
		overHttps("/api/wxAuthLogin");
	}

	/**
	 * An unbound WeChat user sees the bind form. The phone, missing-code and wrong-code checks
	 * come first, then the right code binds the phone of an existing account and logs in as it.
	 */
	@Test
	public void weChatUnboundUserGetsBindFormAndBindsKnownPhone() throws Exception {
		String phone = account("pass12", "");
		weChatUser("wx" + newPhone());
		WXEntryActivity wx = weChat(toLogin());
		waitVisible(wx, R.id.wxentry_flag);
		d.type(wx, R.id.wxentry_edit_number, "1391010");
		d.click(wx, R.id.wxentry_btn_authCode);
		expectToast("请输入11位手机号码");
		d.type(wx, R.id.wxentry_edit_number, phone);
		String code = sendCode(wx, R.id.wxentry_btn_authCode, phone);
		d.click(wx, R.id.wxentry_btn_commit);
		expectToast("请输入验证码");
		d.type(wx, R.id.wxentry_edit_authCode, "12345");
		d.click(wx, R.id.wxentry_btn_commit);
		expectToast("验证码错误");
		d.type(wx, R.id.wxentry_edit_authCode, code);
		d.click(wx, R.id.wxentry_btn_commit);
		expectToast("登陆成功");
		toMain();
		assertEquals(phone, new UserRepository(d.app).getCurrentUser().getUserPhone());
		overHttps("/api/checkPhone", "/api/getSmsCode", "/api/checkSmsCode", "/api/user/bindUser");
	}

	/**
	 * An unbound WeChat user enters a new phone and code. The second form (wxentry_flag2) asks for
	 * a password and its repeat, and registering finishes the screen. A second WeChat tap then
	 * logs in directly.
	 */
	@Test
	public void weChatUnboundUserRegistersNewPhoneThenLogsInByWeChat() throws Exception {
		weChatUser("wx" + newPhone());
		LoginActivity login = toLogin();
		WXEntryActivity wx = weChat(login);
		// The fix is taken while the WeChat screen is in front, so its own location client does
		// the geocoding.
		locate(wx, "上海市", "上海市", "浦东新区");
		waitVisible(wx, R.id.wxentry_flag);
		String phone = newPhone();
		d.type(wx, R.id.wxentry_edit_number, phone);
		d.type(wx, R.id.wxentry_edit_authCode, sendCode(wx, R.id.wxentry_btn_authCode, phone));
		d.click(wx, R.id.wxentry_btn_commit);
		waitVisible(wx, R.id.wxentry_flag2);

		d.click(wx, R.id.wxentry_btn_register);
		expectToast("请输入密码");
		d.type(wx, R.id.wxentry_edit_pwd, "wx123");
		d.click(wx, R.id.wxentry_btn_register);
		expectToast("密码长度不能少于6位");
		d.type(wx, R.id.wxentry_edit_pwd, "wx1234");
		d.type(wx, R.id.wxentry_edit_authPwd, "wx1235");
		d.click(wx, R.id.wxentry_btn_register);
		expectToast("两次输入的密码不一致");
		assertEquals("", text(wx, R.id.wxentry_edit_authPwd));
		d.type(wx, R.id.wxentry_edit_authPwd, "wx1234");
		d.click(wx, R.id.wxentry_btn_register);
		expectToast("注册成功");
		assertTrue(wx.isFinishing());

		weChat(login);
		expectToast("登陆成功");
		toMain();
		PurificationUser user = new UserRepository(d.app).getCurrentUser();
		// For this municipality the expected record puts the district in the city slot and leaves
		// the area empty.
		assertEquals(phone + " 上海市 浦东新区 ", user.getUserPhone() + " " + user.getProvince() + " " + user.getCity() + " " + user.getArea());
		overHttps("/api/user/userRegist", "/api/wxAuthLogin");
	}

	/** The app sent its requests to these paths of the cloud over https only (NetworkManager logs each URL). */
	private static void overHttps(String... paths) {
		// Every listed path must appear with https and never with http among the messages logged
		// under the kindergarten tag.
		java.util.List<String> sent = new java.util.ArrayList<>();
		ShadowLog.getLogsForTag("kindergarten").forEach(l -> sent.add(l.msg));
		for (String path : paths) {
			assertTrue(path, sent.contains("Request: https://iot.purifier.example" + path) && !sent.contains("Request: http://iot.purifier.example" + path));
		}
	}

	/**
	 * With no active network, the WeChat answer cannot be checked online: the screen shows the
	 * offline toast and must still close on back.
	 */
	@Test
	public void weChatAnswerReachingAnOfflinePhoneLeavesAScreenThatBackCloses() {
		LoginActivity login = toLogin();
		shadowOf((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WXEntryActivity wx = weChat(login);
		expectToast("未连接网络");
		wx.onBackPressed();
		assertTrue(wx.isFinishing());
	}

	/**
	 * 6000 ms of simulated time carries the launcher past its splash to the login screen that
	 * follow expects.
	 */
	private LoginActivity toLogin() {
		d.launch();
		d.pass(6000);
		return d.follow(LoginActivity.class);
	}

	private void logIn(LoginActivity login, String phone, String password) {
		// Clearing first makes a later toast read belong to this attempt only.
		d.clearToasts();
		d.type(login, R.id.login_edit_number, phone);
		d.type(login, R.id.login_edit_password, password);
		d.click(login, R.id.login_btn_start);
	}

	/**
	 * The toast is read at once without waiting, so the refusal must happen before any request.
	 * The enabled button shows that nothing is left pending.
	 */
	private void refusedLocally(LoginActivity login, String phone, String password, String toast) {
		logIn(login, phone, password);
		assertEquals(toast, d.toast());
		assertTrue(login.findViewById(R.id.login_btn_start).isEnabled());
	}

	private PurificationActivity toMain() {
		// The login reply is asynchronous, so this waits until a started activity is queued before
		// following it.
		d.waitFor(() -> shadowOf(d.app).peekNextStartedActivity() != null);
		return d.follow(PurificationActivity.class);
	}

	/** Taps the WeChat button: the WeChat stand-in signs in its user and hands the code to WXEntryActivity. */
	private WXEntryActivity weChat(LoginActivity login) {
		d.clearToasts();
		d.click(login, R.id.login_btn_wechart);
		return d.follow(WXEntryActivity.class);
	}

	/** The user signed in to the phone's WeChat app (a setting of the WeChat stand-in). */
	private static void weChatUser(String user) {
		// The property stays set for the JVM, so each test that depends on a particular WeChat
		// user sets its own first.
		System.setProperty("purifier.wechat.user", user);
	}

	private void expectToast(String text) {
		d.waitFor(() -> text.equals(d.toast()));
		// Clearing after a match stops the same toast from satisfying the next expectation.
		d.clearToasts();
	}

	private void waitVisible(Activity activity, int id) {
		d.waitFor(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the send-code button and reads the new SMS code, as the phone receives it. */
	private String sendCode(Activity activity, int button, String phone) {
		// The code held before the tap is remembered, so the wait ends only when a different,
		// newly sent code arrives. This matters when account() has already sent one to the same
		// phone.
		String old = AppDriver.sms(phone);
		d.clearToasts();
		d.click(activity, button);
		d.waitFor(() -> AppDriver.sms(phone) != null && !Objects.equals(old, AppDriver.sms(phone)));
		return AppDriver.sms(phone);
	}

	/** Opens the region wheel with the button and taps the named row. */
	private void pick(Activity activity, int button, String name) {
		d.click(activity, button);
		WheelView<?> wheel = ShadowDialog.getLatestDialog().findViewById(R.id.pickCity_view_wheel1);
		// Every row whose name matches is tapped, and none is tapped when nothing matches. The
		// register test relies on this when it picks an area before any city is chosen.
		for (int i = 0; i < wheel.getCount(); i++) {
			if (((Region) wheel.getItemAtPosition(i)).getName().equals(name)) {
				wheel.performItemClick(null, i, i);
			}
		}
		d.pass(100);
	}

	/**
	 * A position fix reaches the screen's location client, whose geocoder names the place: Robolectric keeps a
	 * geocoder's answers per instance, so the test reaches the client's own one.
	 */
	private void locate(Activity screen, String province, String city, String district) throws Exception {
		// Goes through the screen's private locationHelper field and then that helper's client,
		// both read by reflection.
		Object client = field(field(screen, "locationHelper"), "client");
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		shadowOf((Geocoder) field(client, "geocoder")).setFromLocation(Collections.singletonList(address));
		LocationManager manager = (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the fix is simulated, so the manager delivers it to listeners.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The coordinates are fixed. The place names come only from the geocoder's preset answer.
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		shadowOf(manager).simulateLocation(fix);
		d.pass(100);
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
	 * is not found and the call throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static String newPhone() {
		// Zero padding keeps the number at 11 digits: nextInt 42 gives 13910100042.
		return "1391010" + String.format("%04d", RND.nextInt(10000));
	}

	/** An account of this class, set up through the cloud's API as the app's register screen sends it. */
	private String account(String password, String openid) throws Exception {
		String phone = newPhone();
		// The same SMS send and check as the app's register screen must come before userRegist,
		// with the password encrypted by UserRepository. An empty openid leaves the account
		// unbound.
		post("/api/getSmsCode", "userPhone", phone);
		post("/api/checkSmsCode", "userPhone", phone, "code", AppDriver.sms(phone));
		post("/api/user/userRegist", "userPhone", phone, "userPass", new UserRepository(d.app).encrypt(password), "openid", openid);
		return phone;
	}

	private static void post(String path, String... pairs) throws Exception {
		JSONObject body = new JSONObject();
		// Arguments alternate key and value; an odd count overruns the array at pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2) {
			body.put(pairs[i], pairs[i + 1]);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://iot.purifier.example" + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		JSONObject reply = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Each setup call must succeed with errcode 0. On failure the whole reply is the assertion
		// message.
		assertEquals(reply.toString(), 0, reply.getInt("errcode"));
	}
}
