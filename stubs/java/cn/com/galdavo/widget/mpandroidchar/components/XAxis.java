// Stand-in for the chart library's XAxis: draws its grid, line and (rotated) labels below the plot.
package cn.com.galdavo.widget.mpandroidchar.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.com.galdavo.widget.mpandroidchar.utils.Utils;

public class XAxis extends AxisBase {
    /** The labels always go below the plot, the one position the app uses. */
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private float labelRotationAngle;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    /** Height the labels take below the plot, in pixels. */
    public float requiredHeight(Paint p) {
        if (!enabled) return 0;
        p.setTextSize(Utils.convertDpToPixel(textSize));
        double sin = Math.abs(Math.sin(Math.toRadians(labelRotationAngle)));
        return p.getTextSize() + Utils.convertDpToPixel(8) + (float) (sin * widestLabel(p) / 2);
    }

    /** Draws the axis for the x values from viewLeft to viewLeft + viewWidth spread over the plot rect. */
    public void draw(Canvas c, RectF r, float viewLeft, float viewWidth, Paint p) {
        if (!enabled || viewWidth <= 0) return;
        float d = Utils.convertDpToPixel(1);
        p.setTextAlign(Paint.Align.CENTER);
        for (float v : getLabelValues()) {
            float x = r.left + (v - viewLeft) / viewWidth * r.width();
            if (x < r.left - d || x > r.right + d) continue;
            if (drawGridLines) {
                p.setStyle(Paint.Style.STROKE);
                p.setColor(gridColor);
                p.setStrokeWidth(gridLineWidth * d);
                c.drawLine(x, r.top, x, r.bottom, p);
            }
            p.setStyle(Paint.Style.FILL);
            p.setColor(textColor);
            p.setTextSize(textSize * d);
            int save = c.save();
            c.translate(x, r.bottom + p.getTextSize() + 4 * d);
            c.rotate(labelRotationAngle);
            c.drawText(getFormattedLabel(v), 0, 0, p);
            c.restoreToCount(save);
        }
        if (drawAxisLine) {
            p.setStyle(Paint.Style.STROKE);
            p.setColor(axisLineColor);
            p.setStrokeWidth(axisLineWidth * d);
            c.drawLine(r.left, r.bottom, r.right, r.bottom, p);
        }
    }
}
