/*
 * Same touch forwarding as the pager with the chart on page 1, but here the chart page is index 0.
 * Each event goes to the normal ViewPager dispatch first; when the listener reports page 0 and the
 * raw point lies within the chart's on-screen bounds, a copy with chart-local coordinates is
 * dispatched to the chart as well. The listener must be set before any touch arrives, because it
 * is used without a null check.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.galdavo.widget.mpandroidchar.charts.CombinedChart;

public class HomeViewPagerNoTds extends ViewPager {
    private NoTdsWaterTouchListener touchListener;

    public HomeViewPagerNoTds(Context context) {
        this(context, null);
    }

    public HomeViewPagerNoTds(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 判断坐标是否在图表内部
     */
    private boolean isInsideChart(CombinedChart chart, int x, int y) {
        if (chart == null) {
            return false;
        }

        int[] location = new int[2];
        chart.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + chart.getMeasuredWidth();
        int bottom = top + chart.getMeasuredHeight();
        // Screen-space bounds with inclusive edges: a chart at (0, 300) measuring 1080 by 500
        // accepts y from 300 to 800.
        return y >= top && y <= bottom && x >= left && x <= right;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);


        if (touchListener.getPageIndex() == 0) {
            try {
                CombinedChart chart = (CombinedChart) touchListener.getChartView();
                if (chart != null) {
                    if (isInsideChart(chart, (int) event.getRawX(), (int) event.getRawY())) {
                        // The chart takes the event in its own coordinates, not the pager's.
                        int[] location = new int[2];
                        chart.getLocationOnScreen(location);
                        MotionEvent chartEvent = MotionEvent.obtain(event);
                        // With that chart, a raw point (540, 450) becomes (540, 150).
                        chartEvent.setLocation(event.getRawX() - location[0], event.getRawY() - location[1]);
                        chart.dispatchTouchEvent(chartEvent);
                        // Returns the pooled copy once the chart is done; the framework still owns
                        // the original event.
                        chartEvent.recycle();
                    }
                }
            } catch (Exception e) {

            }
        }
        // Every event counts as consumed, regardless of what the pager or chart did with it.
        return true;
    }

    public void setWaterTouchListener(NoTdsWaterTouchListener listener) {

        this.touchListener = listener;
    }

    public interface NoTdsWaterTouchListener {

        int getPageIndex();

        View getChartView();
    }
}
