// Stand-in for the support library's ActionBar, wrapping android.app.ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) { this.bar = bar; }

    public void setDisplayShowTitleEnabled(boolean showTitle) { if (bar != null) bar.setDisplayShowTitleEnabled(showTitle); }
}
