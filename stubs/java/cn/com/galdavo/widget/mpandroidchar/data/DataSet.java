// Stand-in for the chart library's data set base: holds the entries, colour, axis side and value labels.
package cn.com.galdavo.widget.mpandroidchar.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import cn.com.galdavo.widget.mpandroidchar.components.YAxis;
import cn.com.galdavo.widget.mpandroidchar.formatter.IValueFormatter;
import cn.com.galdavo.widget.mpandroidchar.interfaces.datasets.IDataSet;
import cn.com.galdavo.widget.mpandroidchar.utils.Utils;
import cn.com.galdavo.widget.mpandroidchar.utils.ViewPortHandler;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> values;
    protected final String label;
    protected int color = Color.rgb(70, 130, 200);
    protected boolean drawValues = true;
    protected boolean highlightEnabled = true;
    protected YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    protected IValueFormatter valueFormatter;
    protected int valueTextColor = Color.BLACK;
    protected float valueTextSize = 10f;

    public DataSet(List<T> values, String label) {
        this.values = values != null ? values : new ArrayList<T>();
        this.label = label;
    }

    /** Replaces the entries; the data and the chart are told by notifyDataChanged and notifyDataSetChanged. */
    public void setValues(List<T> values) {
        // This only swaps the list; the library's setValues also recomputes the set's own minimum
        // and maximum at once.
        this.values = values != null ? values : new ArrayList<T>();
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueFormatter(IValueFormatter f) {
        valueFormatter = f;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    /**
     * This is empty here, so bar sets show no highlight; in the library a renderer draws
     * highlights for both line and bar sets.
     */
    @Override
    public void drawHighlight(Canvas c, Matrix toPixels, Paint p, Entry e, ViewPortHandler vph) {
    }

    /** The entries' points in pixels, x and y in turn. */
    protected float[] toPixels(Matrix m) {
        float[] pts = new float[values.size() * 2];
        for (int i = 0; i < values.size(); i++) {
            pts[2 * i] = values.get(i).getX();
            pts[2 * i + 1] = values.get(i).getY();
        }
        m.mapPoints(pts);
        return pts;
    }

    /** Draws each entry's value above its point, through the set's formatter when one is set. */
    protected void drawValues(Canvas c, float[] pts, Paint p, ViewPortHandler vph, int dataSetIndex) {
        if (!drawValues) return;
        p.setStyle(Paint.Style.FILL);
        p.setColor(valueTextColor);
        p.setTextSize(Utils.convertDpToPixel(valueTextSize));
        p.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < values.size(); i++) {
            T e = values.get(i);
            String text = valueFormatter != null ? valueFormatter.getFormattedValue(e.getY(), e, dataSetIndex, vph)
                    : Utils.formatNumber(e.getY(), 1, false);
            c.drawText(text, pts[2 * i], pts[2 * i + 1] - Utils.convertDpToPixel(5), p);
        }
    }
}
