// Stand-in for the design library's Snackbar: a text bar at the bottom of the activity content, removed after its duration.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public final class Snackbar {
    public static final int LENGTH_INDEFINITE = -2, LENGTH_SHORT = -1, LENGTH_LONG = 0;
    private final View anchor;
    private final CharSequence text;
    private final int duration;

    private Snackbar(View anchor, CharSequence text, int duration) {
        this.anchor = anchor;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) { return new Snackbar(view, text, duration); }

    /**
     * This stub adds its bar at once with no queue, unlike the library, which shows one snackbar
     * at a time, and it falls back to a toast where the library never does.
     */
    public void show() {
        View content = anchor.getRootView().findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            Toast.makeText(anchor.getContext(), text, duration == LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            return;
        }
        final FrameLayout parent = (FrameLayout) content;
        final TextView bar = new TextView(anchor.getContext());
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xFF323232);
        int pad = (int) (14 * bar.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        parent.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration == LENGTH_INDEFINITE) return;
        bar.postDelayed(new Runnable() {
            @Override
            public void run() { parent.removeView(bar); }
        }, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
    }
}
