/*
 * Drives the app from its launcher start through the splash, the login form and the main screen,
 * checking where each start leads and how the app closes. Every test gets a new AppDriver from
 * setUp and then works only through it. Between steps, d.pass lets the splash's waiting run out
 * before d.follow takes the activity the app has started. logIn is static because
 * UnreachedScreensTest uses it to make a session before it opens its own screens.
 */
package com.galdavo.purification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.galdavo.purification.activity.LoginActivity;
import com.galdavo.purification.activity.SplashActivity;
import com.galdavo.purification.dao.UserRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app's start and exit, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private AppDriver d;

	@Before
	public void setUp() {
		d = new AppDriver();
	}

	/**
	 * Types a number and password the cloud accepts and presses start, then returns the main
	 * screen that the login opened. Callers must have reached LoginActivity first.
	 */
	static PurificationActivity logIn(AppDriver d, LoginActivity login) {
		d.type(login, R.id.login_edit_number, "13800000000");
		d.type(login, R.id.login_edit_password, "123456");
		d.click(login, R.id.login_btn_start);
		// The login answer comes back asynchronously, so following the next activity before it has
		// started would find nothing.
		d.waitFor(() -> shadowOf(d.app).peekNextStartedActivity() != null);
		return d.follow(PurificationActivity.class);
	}

	@Test
	public void startGoesToLoginWithoutUserToMainWithUserAndToLoginWhenTheTokenIsRefused() {
		// With no stored user, the first start leads to the login form. Logging in stores the user
		// for the second start.
		d.launch();
		d.pass(6000);
		PurificationActivity main = logIn(d, d.follow(LoginActivity.class));
		main.finish();

		d.launch();
		d.pass(6000);
		main = d.follow(PurificationActivity.class);
		// Gives the main screen time to fill in its tabs and certified device before its text is
		// read.
		d.pass(3000);
		String shown = d.screen(main);
		for (String part : new String[] {"首页", "设备", "验证", "我的", "已认证设备", "AGL-RO400"}) {
			assertTrue(shown, shown.contains(part));
		}

		UserRepository users = new UserRepository(d.app);
		// A token the cloud refuses makes the next start's token check fail, so that start routes
		// to login instead of the main screen.
		users.updateToken("refused");
		d.launch();
		d.pass(6000);
		d.follow(LoginActivity.class);
	}

	@Test
	public void skipButtonLeadsOnAtOnce() {
		Activity splash = d.launch();
		// Skip is pressed after 1000 ms, long before the 6000 ms the other tests wait, so reaching
		// login 100 ms later can only come from the button.
		d.pass(1000);
		d.click(splash, R.id.splash_skip);
		d.pass(100);
		d.follow(LoginActivity.class);
	}

	@Test
	public void backBeforeTheTokenRefreshAnswersClosesTheAppAndKeepsTheRefreshedToken() {
		d.launch();
		d.pass(6000);
		logIn(d, d.follow(LoginActivity.class)).finish();
		// the user leaves the splash at once: the refresh is still on its way
		synchronized (Looper.getMainLooper().getQueue()) {
			// MessageQueue adds messages while holding its own monitor, so holding it here keeps
			// posts from other threads out until the splash has pressed back and been destroyed.
			ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
			splash.get().onBackPressed();
			splash.destroy();
		}
		d.pass(6000);
		// The destroyed splash must not open login or the main screen when the refresh answer
		// arrives.
		assertEquals(null, d.nextStarted());
		d.launch(); // the refresh ended the old session: the next start opens the main screen only with the new token
		d.pass(6000);
		d.follow(PurificationActivity.class);
	}

	@Test
	public void phoneWithoutBleGetsTheDialogAndTheAppCloses() {
		// The feature is turned off before launch, so the splash's check finds no BLE.
		shadowOf(d.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		Activity splash = d.launch();
		assertEquals("该设备不支持BLE", d.texts(null).get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_ensure).performClick();
		assertTrue(splash.isFinishing());
		d.pass(6000);
		assertEquals(null, d.nextStarted());
	}

	@Test
	public void backOnLoginExitsAndBackTwiceOnMainExits() {
		d.launch();
		d.pass(6000);
		LoginActivity login = d.follow(LoginActivity.class);
		login.onBackPressed();
		assertTrue(login.isFinishing());

		d.launch();
		d.pass(6000);
		PurificationActivity main = logIn(d, d.follow(LoginActivity.class));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The first back only shows the toast. Because 2000 ms pass, the second back again only
		// warns, and the third, right after it, falls inside the window and finishes.
		assertEquals("再按一次退出程序", d.toast());
		d.pass(2000);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}
}
