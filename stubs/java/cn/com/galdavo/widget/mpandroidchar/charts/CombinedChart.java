// Stand-in for the chart library's CombinedChart (a renderer): draws line and bar data sets together over the axes.
package cn.com.galdavo.widget.mpandroidchar.charts;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.galdavo.widget.mpandroidchar.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
