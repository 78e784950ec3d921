// Stand-in for the chart library's AxisBase: an axis's range, label count, lines and label formatter.
package cn.com.galdavo.widget.mpandroidchar.components;

import android.graphics.Color;
import android.graphics.Paint;

import cn.com.galdavo.widget.mpandroidchar.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected IAxisValueFormatter formatter;
    protected int labelCount = 6;
    protected boolean forceLabels;
    protected boolean drawAxisLine = true;
    protected boolean drawGridLines = true;
    protected int axisLineColor = Color.GRAY;
    protected int gridColor = Color.LTGRAY;
    protected float axisLineWidth = 1f;
    protected float gridLineWidth = 1f;
    protected float spaceMin;
    protected float spaceMax;
    protected float axisMinimum;
    protected float axisMaximum = 1f;
    private boolean customMin;
    private boolean customMax;

    /** No limit line is ever added, so there is none to remove. */
    public void removeAllLimitLines() {
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        customMin = true;
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** At least 2 and at most 25 labels; forced labels are spread evenly from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setValueFormatter(IAxisValueFormatter f) {
        formatter = f;
    }

    /** Space added below and above the data's range; a set minimum or maximum takes no space. */
    public void setSpaceMin(float space) {
        spaceMin = space;
    }

    public void setSpaceMax(float space) {
        spaceMax = space;
    }

    /** Takes the data's range wherever no minimum or maximum was set. */
    public void calculate(float dataMin, float dataMax) {
        if (!customMin) axisMinimum = dataMin - spaceMin;
        if (!customMax) axisMaximum = dataMax + spaceMax;
        if (axisMaximum <= axisMinimum && !customMax) axisMaximum = axisMinimum + 1f;
    }

    /** The values that get a label: evenly spread when forced, else the multiples of a round step. */
    public float[] getLabelValues() {
        float min = axisMinimum, range = axisMaximum - min;
        if (range <= 0) return new float[]{min};
        float[] v;
        if (forceLabels) {
            v = new float[labelCount];
            for (int i = 0; i < labelCount; i++) v[i] = min + range * i / (labelCount - 1);
            return v;
        }
        double raw = range / labelCount, mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.max(1, Math.round(raw / mag)) * mag;
        long first = (long) Math.ceil(min / step), last = (long) Math.floor(axisMaximum / step);
        v = new float[(int) Math.max(0, last - first + 1)];
        for (int i = 0; i < v.length; i++) v[i] = (float) ((first + i) * step);
        return v;
    }

    public String getFormattedLabel(float value) {
        if (formatter != null) return formatter.getFormattedValue(value, this);
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    protected float widestLabel(Paint p) {
        float w = 0;
        for (float v : getLabelValues()) w = Math.max(w, p.measureText(getFormattedLabel(v)));
        return w;
    }
}
