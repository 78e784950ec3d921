/*
 * Pager adapter with no pages; returning POSITION_NONE makes a ViewPager drop any items it still
 * holds when the data set changes.
 */
package com.galdavo.purification.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;

public class EmptyPagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return false;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
