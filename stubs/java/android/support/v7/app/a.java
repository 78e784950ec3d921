// Stand-in for the support library's ActionBar (shortened name a), wrapping android.app.ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) { this.bar = bar; }

    public void a(boolean showTitle) { if (bar != null) bar.setDisplayShowTitleEnabled(showTitle); }
}
