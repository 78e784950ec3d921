// Stand-in for the support library's FragmentPagerAdapter, over android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fm;
    private FragmentTransaction tx;
    private Fragment primary;

    public FragmentPagerAdapter(FragmentManager fm) { this.fm = fm; }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (tx == null) tx = fm.beginTransaction();
        // The tag is built from the position itself; the library builds it from getItemId, which
        // this stub lacks.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment f = (Fragment) fm.findFragmentByTag(tag);
        if (f != null) tx.attach(f);
        else tx.add(container.getId(), f = getItem(position), tag);
        if (f != primary) { f.setMenuVisibility(false); f.setUserVisibleHint(false); }
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (tx == null) tx = fm.beginTransaction();
        tx.detach((Fragment) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) { return ((Fragment) object).getView() == view; }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        if (f == primary) return;
        if (primary != null) { primary.setMenuVisibility(false); primary.setUserVisibleHint(false); }
        if (f != null) { f.setMenuVisibility(true); f.setUserVisibleHint(true); }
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
