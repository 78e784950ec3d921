/*
 * Calls NetworkManager.postJson against real endpoint addresses and turns each JsonCallback call
 * into a string in calls, so a whole exchange can be compared as one list. post clears that list
 * and waits until either a callback has fired or a dialog has appeared. The tests cover three
 * paths: errcode routing to onSuccess or onError; token errors, which reach the refresh caller but
 * send other callers to a dialog; and transport or connectivity failures, which only reach
 * onNetworkFailure.
 */
package com.galdavo.purification.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.galdavo.purification.AppDriver;
import com.galdavo.purification.R;
import com.galdavo.purification.activity.LoginActivity;
import com.galdavo.purification.dao.UserRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** NetworkManager's rules for the cloud's answers, which every job rests on, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

	private static final String IOT = "https://iot.purifier.example/iotapi/";

	private AppDriver d;
	private Activity screen;
	private NetworkManager network;
	/**
	 * Filled only by callback, in call order, and emptied at the start of each post.
	 */
	private final List<String> calls = new ArrayList<>();

	private final NetworkManager.JsonCallback callback = new NetworkManager.JsonCallback() {
		@Override
		public void onSuccess(JSONObject result) {
			// "success false" means the answer carried a non-empty token.
			calls.add("success " + result.optString("token").isEmpty());
		}

		@Override
		public void onNetworkFailure(boolean isError) {
			calls.add("loading " + isError);
		}

		@Override
		public void onError(JSONObject result) {
			calls.add("error " + result.optString("errmsg"));
		}
	};

	@Before
	public void setUp() {
		d = new AppDriver();
		// A plain activity on which NetworkManager can show its dialogs and toasts.
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		network = NetworkManager.getInstance(d.app);
	}

	private void post(String url, Map<String, Object> params) {
		calls.clear();
		network.postJson(screen, url, params, callback);
		// A token error shows a dialog and calls no callback, so waiting on calls alone would
		// never end.
		d.waitFor(() -> !calls.isEmpty() || ShadowDialog.getLatestDialog() != null);
	}

	private Map<String, Object> login(String password) {
		Map<String, Object> params = new HashMap<>();
		params.put("userPhone", "13800000000");
		// The password is encrypted the same way the app sends it, so the cloud checks it as it
		// would a real login.
		params.put("userPass", new UserRepository(d.app).encrypt(password));
		params.put("cid", "");
		return params;
	}

	@Test
	public void errcodeZeroSucceedsAndAnyOtherIsAnError() {
		post(IOT + "userLogin", login("123456"));
		assertEquals("[success false]", calls.toString());
		post(IOT + "userLogin", login("654321"));
		assertEquals(1, calls.size());
		// "error " alone is 6 characters, so a longer string proves a non-empty errmsg came back.
		assertTrue(calls.get(0), calls.get(0).startsWith("error ") && calls.get(0).length() > 6);
	}

	@Test
	public void tokenErrorsGoToTheRefreshCallerButElsewhereAskToLogInAgain() {
		Map<String, Object> params = new HashMap<>();
		params.put("type", "1");
		params.put("userId", "U10001");
		params.put("token", "no-such-token");
		// An unknown token sent to refreshToken reaches onError, so the refresh caller can handle
		// it.
		post(IOT + "refreshToken", params);
		assertEquals(1, calls.size());
		assertTrue(calls.get(0), calls.get(0).startsWith("error "));

		// The same token error on another endpoint calls back nothing, shows the token_err dialog,
		// and opens LoginActivity once confirmed.
		post("http://iot.purifier.example/api/device/deviceList", params);
		assertEquals("[]", calls.toString());
		assertEquals(d.app.getString(R.string.token_err), d.texts(null).get(0));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_ensure).performClick();
		assertEquals(LoginActivity.class.getName(), d.nextStarted().getComponent().getClassName());
	}

	@Test
	public void transportFailureAndNoNetworkOnlyTellTheUser() {
		// A request to port 81 fails in transport, so the callback gets false and the user sees a
		// toast.
		post("http://iot.purifier.example:81/iotapi/userLogin", login("123456"));
		assertEquals("[loading false]", calls.toString());
		assertEquals("亲，网络质量不佳哟，切换网络试试？", d.toast());

		// With no active network, the call reports failure with true.
		shadowOf((ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		post(IOT + "userLogin", login("123456"));
		assertEquals("[loading true]", calls.toString());
	}
}
