package com.galdavo.purification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part for the job tests, as a user's phone would: starts the launcher activity, lets time
 * pass on the main looper while the cloud stand-in answers, follows the activities and runs the services the
 * app starts, and reads what the screen shows.
 */
public class AppDriver {

	public final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;

	public AppDriver() {
		// a new process: the app's singletons start empty, as after a phone's restart
		reset("com.galdavo.purification.PurificationApplication", "daoMaster", "daoSession");
		reset("com.galdavo.purification.http.NetworkManager", "instance");
		reset("cn.com.galdavo.ble.BleController", "instance", "handler", "handlerThread");
		reset("com.galdavo.purification.util.AppManager", "instance");
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// the user allows what the app asks for
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA,
				android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
	}

	public Activity launch() {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// A launch is one step of the main thread: what other threads post waits until it ends.
			Activity activity;
			synchronized (Looper.getMainLooper().getQueue()) {
				activity = Robolectric.buildActivity(type, intent).setup().get();
			}
			runServices();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets ms of the app's time pass, giving the stand-ins' threads real time to answer. */
	public void pass(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(25);
		}
	}

	/** Waits (up to 10 s of real time) until the condition holds, running the main looper meanwhile. */
	public void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; screen shows: " + texts(null));
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	/** The next activity the app started, started as Android would; fails when it is not of the given type. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T follow(Class<T> type) {
		Intent next = nextStarted();
		assertNotNull("no activity started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return (T) start(next);
	}

	/**
	 * The next activity started with a component; other intents (system screens) are passed over. The services
	 * started meanwhile are run first.
	 */
	public Intent nextStarted() {
		runServices();
		Intent next = shadowOf(app).getNextStartedActivity();
		while (next != null && next.getComponent() == null) {
			next = shadowOf(app).getNextStartedActivity();
		}
		return next;
	}

	/** Runs each service that the app started, as Android would: created once, then given each start command. */
	private void runServices() {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	public void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The text of the latest toast, custom views included; null when none. */
	public String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return String.join(" ", texts(toast.getView()));
	}

	public void clearToasts() {
		ShadowToast.reset();
	}

	/** The visible texts of the latest showing dialog, or of the given view when not null. */
	public List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view == null) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog == null || !dialog.isShowing()) {
				return out;
			}
			view = dialog.getWindow().getDecorView();
		}
		collect(view, out);
		return out;
	}

	public String screen(Activity activity) {
		return String.join(" ", texts(activity.getWindow().getDecorView()));
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The latest SMS code that the cloud stand-in sent to the phone, read from its log as a phone reads an SMS. */
	public static String sms(String phone) {
		try {
			String code = null;
			for (String line : Files.readAllLines(Paths.get("target/stub-server/server.log"))) {
				if (line.startsWith("SMS " + phone + " ")) {
					code = line.substring(line.lastIndexOf(' ') + 1);
				}
			}
			return code;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private static void reset(String type, String... fields) {
		try {
			for (String name : fields) {
				java.lang.reflect.Field field = Class.forName(type).getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
