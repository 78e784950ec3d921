// Stand-in for the chart library's base Chart (a renderer): a View holding its data, drawing the no-data text when there is none.
package cn.com.galdavo.widget.mpandroidchar.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.galdavo.widget.mpandroidchar.components.Description;
import cn.com.galdavo.widget.mpandroidchar.components.IMarker;
import cn.com.galdavo.widget.mpandroidchar.components.Legend;
import cn.com.galdavo.widget.mpandroidchar.components.XAxis;
import cn.com.galdavo.widget.mpandroidchar.data.ChartData;
import cn.com.galdavo.widget.mpandroidchar.data.Entry;
import cn.com.galdavo.widget.mpandroidchar.highlight.Highlight;
import cn.com.galdavo.widget.mpandroidchar.interfaces.datasets.IDataSet;
import cn.com.galdavo.widget.mpandroidchar.listener.OnChartValueSelectedListener;
import cn.com.galdavo.widget.mpandroidchar.utils.Utils;
import cn.com.galdavo.widget.mpandroidchar.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T data;
    /**
     * The description is never drawn here, unlike the library, which draws it on the chart.
     */
    protected final Description description = new Description();
    /**
     * The legend is never drawn here, unlike the library, which draws it beside the plot.
     */
    protected final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected IMarker marker;
    protected OnChartValueSelectedListener selectionListener;
    protected Highlight highlight;
    protected Entry highlightEntry;
    protected String noDataText = "No chart data available.";
    protected int noDataTextColor = Color.GRAY;
    protected float extraLeft, extraTop, extraRight, extraBottom;
    protected boolean touchEnabled = true;
    /** Share of each value's height drawn, grown from 0 to 1 by animateY. */
    protected float phaseY = 1f;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return data;
    }

    /** Installs the data; null clears the chart, which then shows the no-data text. */
    public void setData(T data) {
        this.data = data;
        highlight = null;
        highlightEntry = null;
        if (data != null) notifyDataSetChanged();
        invalidate();
    }

    /** Recomputes the chart after its data changed. */
    public abstract void notifyDataSetChanged();

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Offsets in dp added around the plot. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    public void setExtraLeftOffset(float offset) {
        extraLeft = offset;
    }

    public void setExtraRightOffset(float offset) {
        extraRight = offset;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottom = offset;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Selects the entry of the data set at dataSetIndex, or clears the selection when e is null, and tells the listener. */
    protected void select(Entry e, int dataSetIndex) {
        highlightEntry = e;
        highlight = e == null ? null : new Highlight(e.getX(), e.getY(), dataSetIndex);
        if (selectionListener != null) {
            if (e == null) selectionListener.onNothingSelected();
            else selectionListener.onValueSelected(e, highlight);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        if (data != null) {
            drawChart(c);
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(noDataTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Utils.convertDpToPixel(12));
        c.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
    }

    protected abstract void drawChart(Canvas c);
}
