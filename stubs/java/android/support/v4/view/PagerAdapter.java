// Stand-in for the support library's PagerAdapter.
package android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1, POSITION_NONE = -2;
    private final DataSetObservable observable = new DataSetObservable();

    /**
     * getCount and isViewFromObject are abstract in the library; in this stub they return 0 and
     * false.
     */
    public int getCount() { return 0; }
    public boolean isViewFromObject(View view, Object object) { return false; }
    public Object instantiateItem(ViewGroup container, int position) { throw new UnsupportedOperationException(); }
    public void destroyItem(ViewGroup container, int position, Object object) {}
    public int getItemPosition(Object object) { return POSITION_UNCHANGED; }
    public void notifyDataSetChanged() { observable.notifyChanged(); }
    public void startUpdate(ViewGroup container) {}
    public void setPrimaryItem(ViewGroup container, int position, Object object) {}
    public void finishUpdate(ViewGroup container) {}


    void observe(DataSetObserver observer, boolean on) {
        if (on) observable.registerObserver(observer);
        else observable.unregisterObserver(observer);
    }
}
