// Stand-in for the chart library's YAxis: a left or right value axis drawing its grid, line and labels.
package cn.com.galdavo.widget.mpandroidchar.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.com.galdavo.widget.mpandroidchar.utils.Utils;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency dependency;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean drawTopYLabelEntry = true;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public void setPosition(YAxisLabelPosition pos) {
        position = pos;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        drawTopYLabelEntry = enabled;
    }

    /** Width the labels take beside the plot, in pixels (none when inside it). */
    public float requiredWidth(Paint p) {
        if (!enabled || position == YAxisLabelPosition.INSIDE_CHART) return 0;
        p.setTextSize(Utils.convertDpToPixel(textSize));
        return widestLabel(p) + Utils.convertDpToPixel(8);
    }

    /**
     * This stub's axis draws itself; in the chart library the YAxis only holds settings, and a
     * separate axis renderer does the drawing.
     */
    public void draw(Canvas c, RectF r, Paint p) {
        if (!enabled) return;
        float d = Utils.convertDpToPixel(1), range = axisMaximum - axisMinimum;
        float x = dependency == AxisDependency.LEFT ? r.left : r.right;
        boolean alignRight = (dependency == AxisDependency.LEFT) != (position == YAxisLabelPosition.INSIDE_CHART);
        float[] values = getLabelValues();
        for (int i = 0; i < values.length; i++) {
            float y = range <= 0 ? r.bottom : r.bottom - (values[i] - axisMinimum) / range * r.height();
            if (drawGridLines) {
                p.setStyle(Paint.Style.STROKE);
                p.setColor(gridColor);
                p.setStrokeWidth(gridLineWidth * d);
                c.drawLine(r.left, y, r.right, y, p);
            }
            if (!drawTopYLabelEntry && i == values.length - 1) continue;
            p.setStyle(Paint.Style.FILL);
            p.setColor(textColor);
            p.setTextSize(textSize * d);
            p.setTextAlign(alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
            c.drawText(getFormattedLabel(values[i]), x + (alignRight ? -4 : 4) * d, y + p.getTextSize() / 3, p);
        }
        if (drawAxisLine) {
            p.setStyle(Paint.Style.STROKE);
            p.setColor(axisLineColor);
            p.setStrokeWidth(axisLineWidth * d);
            c.drawLine(x, r.top, x, r.bottom, p);
        }
    }
}
