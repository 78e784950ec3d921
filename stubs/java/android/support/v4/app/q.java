// Stand-in for the support library's FragmentPagerAdapter (shortened name q), over android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class q extends PagerAdapter {
    private final FragmentManager fm;
    private FragmentTransaction tx;
    private h primary;

    public q(FragmentManager fm) { this.fm = fm; }

    public abstract h a(int position);

    @Override
    public Object a(ViewGroup container, int position) {
        if (tx == null) tx = fm.beginTransaction();
        String tag = "android:switcher:" + container.getId() + ":" + position;
        h f = (h) fm.findFragmentByTag(tag);
        if (f != null) tx.attach(f);
        else tx.add(container.getId(), f = a(position), tag);
        if (f != primary) { f.setMenuVisibility(false); f.c(false); }
        return f;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        if (tx == null) tx = fm.beginTransaction();
        tx.detach((h) object);
    }

    @Override
    public boolean a(View view, Object object) { return ((h) object).getView() == view; }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        h f = (h) object;
        if (f == primary) return;
        if (primary != null) { primary.setMenuVisibility(false); primary.c(false); }
        if (f != null) { f.setMenuVisibility(true); f.c(true); }
        primary = f;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (tx == null) return;
        tx.commitAllowingStateLoss();
        tx = null;
        fm.executePendingTransactions();
    }
}
