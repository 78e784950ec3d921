// Stand-in for the Android host: the home screen's launcher and the system that runs the app's activities.
// Under Robolectric it starts the manifest's launcher activity (the Application first), lets time pass on the
// main looper while the cloud stand-in answers, follows each activity and runs each service the app starts, and
// prints the visible texts of each screen, dialog and toast it reaches. Run it with the README's start command.
// -Dlauncher.back lists the seconds at which the phone's Back key is pressed.

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

import com.galdavo.purification.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() {
		AppDriver host = new AppDriver();
		Activity current = host.launch();
		String shown = "";
		List<String> back = Arrays.asList(System.getProperty("launcher.back", "").split(","));
		for (long step = 0; step < Long.getLong("launcher.seconds", 20) * 10; step++) {
			host.pass(100);
			if (step % 10 == 0 && back.contains(String.valueOf(step / 10))) {
				System.out.println("(Back)");
				current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			Intent next = host.nextStarted();
			if (next != null) {
				current = host.start(next);
			}
			String now = (current.isFinishing() ? "(closed) " : "") + host.screen(current) + " | dialog: " + host.texts(null) + " | toast: " + host.toast();
			if (!now.equals(shown)) {
				System.out.println("[" + current.getClass().getSimpleName() + "] " + now);
				shown = now;
			}
		}
	}
}
