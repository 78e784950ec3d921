// Stand-in for the support library's PagerAdapter; the shortened members (b, a x3, c) default to the real-named ones.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1, POSITION_NONE = -2;
    private final DataSetObservable observable = new DataSetObservable();

    public int getCount() { return 0; }
    public boolean isViewFromObject(View view, Object object) { return false; }
    public Object instantiateItem(ViewGroup container, int position) { throw new UnsupportedOperationException(); }
    public void destroyItem(ViewGroup container, int position, Object object) {}
    public int getItemPosition(Object object) { return POSITION_UNCHANGED; }
    public void notifyDataSetChanged() { observable.notifyChanged(); }
    public void startUpdate(ViewGroup container) {}
    public void setPrimaryItem(ViewGroup container, int position, Object object) {}
    public void finishUpdate(ViewGroup container) {}

    public int b() { return getCount(); }
    public Object a(ViewGroup container, int position) { return instantiateItem(container, position); }
    public void a(ViewGroup container, int position, Object object) { destroyItem(container, position, object); }
    public boolean a(View view, Object object) { return isViewFromObject(view, object); }
    public void c() { notifyDataSetChanged(); }

    void observe(DataSetObserver observer, boolean on) {
        if (on) observable.registerObserver(observer);
        else observable.unregisterObserver(observer);
    }
}
