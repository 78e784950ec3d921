// Stand-in for the chart library's LineDataSet: a line (straight or smoothed) with optional circles, fill and highlight lines.
package cn.com.galdavo.widget.mpandroidchar.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

import cn.com.galdavo.widget.mpandroidchar.interfaces.datasets.ILineDataSet;
import cn.com.galdavo.widget.mpandroidchar.utils.Utils;
import cn.com.galdavo.widget.mpandroidchar.utils.ViewPortHandler;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR, HORIZONTAL_BEZIER }

    private Mode mode = Mode.LINEAR;
    /** Kept as set; the horizontal curve is drawn with its control points half way between entries. */
    private float cubicIntensity = 0.2f;
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private int circleColor = Color.rgb(70, 130, 200);
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private float circleHoleRadius = 2f;
    private int circleColorHole = Color.WHITE;
    private boolean drawFilled;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(70, 130, 200);
    private boolean drawVerticalHighlight = true;
    private boolean drawHorizontalHighlight = true;
    private float highlightLineWidth = 0.5f;
    private int highlightColor = Color.rgb(255, 160, 60);

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setCubicIntensity(float intensity) {
        cubicIntensity = intensity;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    public void setCircleColorHole(int color) {
        circleColorHole = color;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    /** A fill drawable, when set, is drawn under the line instead of the fill colour. */
    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        drawVerticalHighlight = enabled;
        drawHorizontalHighlight = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        drawVerticalHighlight = enabled;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlight = enabled;
    }

    public void setHighlightLineWidth(float width) {
        highlightLineWidth = width;
    }

    public void setHighLightColor(int color) {
        highlightColor = color;
    }

    /**
     * The line set draws itself in this stub; in the library the LineDataSet only holds settings,
     * and the chart's line renderer draws it.
     */
    @Override
    public void draw(Canvas c, Matrix toPixels, Paint p, ViewPortHandler vph, int dataSetIndex) {
        if (values.isEmpty()) return;
        float d = Utils.convertDpToPixel(1);
        float[] pts = toPixels(toPixels);
        Path line = new Path();
        line.moveTo(pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) {
            if (mode == Mode.HORIZONTAL_BEZIER) {
                float mid = (pts[i - 2] + pts[i]) / 2;
                line.cubicTo(mid, pts[i - 1], mid, pts[i + 1], pts[i], pts[i + 1]);
            } else {
                line.lineTo(pts[i], pts[i + 1]);
            }
        }
        if (drawFilled) {
            RectF r = vph.getContentRect();
            Path fill = new Path(line);
            fill.lineTo(pts[pts.length - 2], r.bottom);
            fill.lineTo(pts[0], r.bottom);
            fill.close();
            if (fillDrawable != null) {
                int save = c.save();
                c.clipPath(fill);
                fillDrawable.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                fillDrawable.draw(c);
                c.restoreToCount(save);
            } else {
                p.setStyle(Paint.Style.FILL);
                p.setColor(fillColor);
                // The fill alpha here is a third of the fill colour's own alpha, so 255 gives 85,
                // which matches the library's default; in the library, fill alpha is a separate
                // setting from the colour.
                p.setAlpha(Color.alpha(fillColor) / 3);
                c.drawPath(fill, p);
            }
        }
        p.setStyle(Paint.Style.STROKE);
        p.setColor(color);
        p.setStrokeWidth(lineWidth * d);
        c.drawPath(line, p);
        if (drawCircles) {
            p.setStyle(Paint.Style.FILL);
            for (int i = 0; i < pts.length; i += 2) {
                p.setColor(circleColor);
                c.drawCircle(pts[i], pts[i + 1], circleRadius * d, p);
                if (drawCircleHole) {
                    p.setColor(circleColorHole);
                    c.drawCircle(pts[i], pts[i + 1], circleHoleRadius * d, p);
                }
            }
        }
        drawValues(c, pts, p, vph, dataSetIndex);
    }

    @Override
    public void drawHighlight(Canvas c, Matrix toPixels, Paint p, Entry e, ViewPortHandler vph) {
        float[] pt = {e.getX(), e.getY()};
        toPixels.mapPoints(pt);
        RectF r = vph.getContentRect();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(highlightColor);
        p.setStrokeWidth(Utils.convertDpToPixel(highlightLineWidth));
        if (drawVerticalHighlight) c.drawLine(pt[0], r.top, pt[0], r.bottom, p);
        if (drawHorizontalHighlight) c.drawLine(r.left, pt[1], r.right, pt[1], p);
    }
}
