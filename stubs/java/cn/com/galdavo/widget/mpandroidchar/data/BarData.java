// Stand-in for the chart library's BarData: the bar data sets of a chart and their bar width.
package cn.com.galdavo.widget.mpandroidchar.data;

import java.util.Arrays;

import cn.com.galdavo.widget.mpandroidchar.interfaces.datasets.IBarDataSet;

public class BarData extends ChartData<IBarDataSet> {
    public BarData(IBarDataSet... sets) {
        super(Arrays.asList(sets));
    }

    /** Width of each bar in x units. */
    public void setBarWidth(float width) {
        for (IBarDataSet set : dataSets) {
            if (set instanceof BarDataSet) ((BarDataSet) set).barWidth = width;
        }
    }
}
