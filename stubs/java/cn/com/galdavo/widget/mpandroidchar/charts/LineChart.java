// Stand-in for the chart library's LineChart (a renderer): draws its line data sets over the axes.
package cn.com.galdavo.widget.mpandroidchar.charts;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.galdavo.widget.mpandroidchar.data.LineData;

public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
