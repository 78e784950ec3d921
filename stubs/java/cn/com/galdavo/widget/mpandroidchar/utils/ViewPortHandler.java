// Stand-in for the chart library's ViewPortHandler: the plot area of a chart and its zoom cap.
package cn.com.galdavo.widget.mpandroidchar.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF contentRect = new RectF();
    /** Kept as set (0 means no cap); the plain chart drags but does not zoom. */
    private float maximumScaleX = Float.MAX_VALUE;

    public RectF getContentRect() {
        return contentRect;
    }

    public void setMaximumScaleX(float xScale) {
        maximumScaleX = xScale == 0f ? Float.MAX_VALUE : xScale;
    }
}
