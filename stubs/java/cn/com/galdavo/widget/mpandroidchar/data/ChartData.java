// Stand-in for the chart library's ChartData: the data sets of a chart and the range their entries span.
package cn.com.galdavo.widget.mpandroidchar.data;

import java.util.ArrayList;
import java.util.List;

import cn.com.galdavo.widget.mpandroidchar.interfaces.datasets.IDataSet;

public class ChartData<T extends IDataSet<? extends Entry>> {
    protected final List<T> dataSets = new ArrayList<>();
    private float xMin, xMax, yMin, yMax;

    public ChartData() {
    }

    public ChartData(List<T> sets) {
        dataSets.addAll(sets);
        notifyDataChanged();
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    public void addDataSet(T set) {
        dataSets.add(set);
        notifyDataChanged();
    }

    /** Recomputes the range of the entries after the sets changed in place. */
    public void notifyDataChanged() {
        // This stub keeps a single y range for all sets, whereas the library's ChartData also
        // tracks a separate y range for each axis side.
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (T set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) xMin = xMax = yMin = yMax = 0;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
