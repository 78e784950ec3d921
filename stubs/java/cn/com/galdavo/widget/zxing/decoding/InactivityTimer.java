// Stand-in for the maker's inactivity timer (zxing capture): closes the scan screen after five minutes without a decode.
package cn.com.galdavo.widget.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {
    private static final long IDLE_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    public InactivityTimer(Activity activity) {
        finish = activity::finish;
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, IDLE_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finish);
    }
}
