// Stand-in for the chart library's LineData: the line data sets of a chart.
package cn.com.galdavo.widget.mpandroidchar.data;

import java.util.List;

import cn.com.galdavo.widget.mpandroidchar.interfaces.datasets.ILineDataSet;

public class LineData extends ChartData<ILineDataSet> {
    public LineData() {
    }

    public LineData(List<ILineDataSet> sets) {
        super(sets);
    }
}
