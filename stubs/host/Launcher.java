// Stand-in for the Android host: the home screen's launcher and the system that runs the app's activities.
// Under Robolectric it starts the manifest's launcher activity (the Application first), lets time pass on the
// main looper while the app's network replies come in, follows each activity the app starts, and prints the
// visible texts of each screen, dialog and toast it reaches. Run it with the README's start command.

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE,
				!Boolean.getBoolean("launcher.noBle"));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity current = start(launch);
		String shown = "";
		long seconds = Long.getLong("launcher.seconds", 20);
		for (int step = 0; step < seconds * 10; step++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Intent next = Shadows.shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				current = start(next);
			}
			String now = texts(current);
			if (!now.equals(shown)) {
				System.out.println("[" + current.getClass().getSimpleName() + "] " + now);
				shown = now;
			}
		}
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String texts(Activity activity) {
		List<String> out = new ArrayList<>();
		if (!activity.isFinishing()) {
			collect(activity.getWindow().getDecorView(), out);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.add("| dialog:");
			collect(dialog.getWindow().getDecorView(), out);
		}
		if (ShadowToast.getLatestToast() != null) {
			out.add("| toast: " + ShadowToast.getTextOfLatestToast());
		}
		return String.join("  ", out);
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
}
