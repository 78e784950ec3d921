// Stand-in for the chart library's base of line and bar charts (a renderer): axes, drag over a visible x range, tap to highlight.
package cn.com.galdavo.widget.mpandroidchar.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import cn.com.galdavo.widget.mpandroidchar.components.YAxis;
import cn.com.galdavo.widget.mpandroidchar.data.ChartData;
import cn.com.galdavo.widget.mpandroidchar.data.Entry;
import cn.com.galdavo.widget.mpandroidchar.interfaces.datasets.IDataSet;
import cn.com.galdavo.widget.mpandroidchar.utils.Utils;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean dragEnabled = true;
    protected boolean drawGridBackground;
    protected int gridBackgroundColor = Color.rgb(240, 240, 240);
    /** Kept as set; the plain chart drags but does not zoom. */
    protected boolean scaleXEnabled = true, scaleYEnabled = true, doubleTapToZoomEnabled = true;
    protected float scaleMinX = 1f, scaleMinY = 1f;
    private float visibleXRangeMax = Float.MAX_VALUE;
    /** The x value at the left edge of the plot, and the x range the plot shows. */
    private float viewLeft = -Float.MAX_VALUE, viewWidth;
    private float downX, lastX;
    private final Matrix leftMatrix = new Matrix(), rightMatrix = new Matrix();

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    public void notifyDataSetChanged() {
        highlight = null;
        highlightEntry = null;
        if (data == null) return;
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());
        invalidate();
    }

    /** Scrolls so that the plot's left edge shows xValue (the y range is not scrolled). */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        viewLeft = xValue;
        invalidate();
    }

    /** At most maxXRange x units are shown at once; the rest is reached by dragging. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        // The minimum range is ignored here, unlike the library, which uses it to bound zooming.
        visibleXRangeMax = maxXRange;
        invalidate();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setScaleMinima(float scaleX, float scaleY) {
        // These values are only stored, unlike the library, which applies them as a zoom at once.
        scaleMinX = scaleX;
        scaleMinY = scaleY;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    private Matrix matrixFor(IDataSet<? extends Entry> set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightMatrix : leftMatrix;
    }

    /** Maps (x, y) values of the axis to pixels of the plot rect, y grown by the animation phase. */
    private void prepare(Matrix m, YAxis axis, RectF r) {
        float yRange = axis.getAxisMaximum() - axis.getAxisMinimum();
        m.setTranslate(-viewLeft, -axis.getAxisMinimum());
        m.postScale(r.width() / (viewWidth > 0 ? viewWidth : 1), -r.height() / (yRange > 0 ? yRange : 1) * phaseY);
        m.postTranslate(r.left, r.bottom);
    }

    @Override
    protected void drawChart(Canvas c) {
        float d = Utils.convertDpToPixel(1);
        RectF r = viewPortHandler.getContentRect();
        r.set(extraLeft * d + axisLeft.requiredWidth(paint), extraTop * d + 8 * d,
                getWidth() - extraRight * d - axisRight.requiredWidth(paint), getHeight() - extraBottom * d - xAxis.requiredHeight(paint));
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            c.drawRect(r, paint);
        }
        float xMin = xAxis.getAxisMinimum(), fullWidth = xAxis.getAxisMaximum() - xMin;
        viewWidth = Math.min(visibleXRangeMax, fullWidth);
        viewLeft = Math.max(xMin, Math.min(viewLeft, xMin + fullWidth - viewWidth));
        xAxis.draw(c, r, viewLeft, viewWidth, paint);
        axisLeft.draw(c, r, paint);
        axisRight.draw(c, r, paint);
        prepare(leftMatrix, axisLeft, r);
        prepare(rightMatrix, axisRight, r);
        int save = c.save();
        c.clipRect(r.left, 0, r.right, r.bottom);
        List<? extends IDataSet<? extends Entry>> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) sets.get(i).draw(c, matrixFor(sets.get(i)), paint, viewPortHandler, i);
        IDataSet<? extends Entry> selected = highlight == null ? null : data.getDataSetByIndex(highlight.getDataSetIndex());
        if (selected != null) selected.drawHighlight(c, matrixFor(selected), paint, highlightEntry, viewPortHandler);
        c.restoreToCount(save);
        if (selected != null && marker != null) {
            float[] pt = {highlightEntry.getX(), highlightEntry.getY()};
            matrixFor(selected).mapPoints(pt);
            marker.refreshContent(highlightEntry, highlight);
            marker.draw(c, pt[0], pt[1]);
        }
    }

    /** Drags the visible x range sideways; a tap selects the entry nearest in x, or clears the selection when it is tapped again. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || data == null) return false;
        RectF r = viewPortHandler.getContentRect();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragEnabled && r.width() > 0) {
                    viewLeft -= (ev.getX() - lastX) * viewWidth / r.width();
                    invalidate();
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(ev.getX() - downX) < Utils.convertDpToPixel(8)) selectNearest(ev.getX());
                return true;
            default:
                return false;
        }
    }

    private void selectNearest(float px) {
        Entry best = null;
        int bestSet = -1;
        float bestDistance = Float.MAX_VALUE;
        float[] pt = new float[2];
        List<? extends IDataSet<? extends Entry>> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            if (!set.isHighlightEnabled()) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                pt[0] = e.getX();
                pt[1] = e.getY();
                matrixFor(set).mapPoints(pt);
                // The nearest entry is chosen by horizontal pixel distance alone, with no maximum
                // distance, so any tap on a chart with highlightable entries selects one; the
                // library weighs both axes and has a maximum highlight distance.
                if (Math.abs(pt[0] - px) < bestDistance) {
                    bestDistance = Math.abs(pt[0] - px);
                    best = e;
                    bestSet = i;
                }
            }
        }
        select(best == highlightEntry ? null : best, bestSet);
    }
}
