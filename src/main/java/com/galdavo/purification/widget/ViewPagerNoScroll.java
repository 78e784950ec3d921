/*
 * A ViewPager whose touch swiping is off until setPagingEbabled(true) is called. Both touch entry
 * points pass events to ViewPager only while the flag is set.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 无滑动的ViewPager
 */
public class ViewPagerNoScroll extends ViewPager {

    /**
     * Starts false, so a new pager ignores swipes by default.
     */
    private boolean pagingEnabled = false;

    public ViewPagerNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        // Returning false leaves the gesture with the children and keeps the pager from taking it
        // over.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pagingEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * 设置滑动事件
     *
     * @param enabled 是否允许滑动
     */
    public void setPagingEbabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
