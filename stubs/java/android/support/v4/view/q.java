// Stand-in for the support library's PagerAdapter under its shortened name q.
package android.support.v4.view;

public abstract class q extends PagerAdapter {
}
