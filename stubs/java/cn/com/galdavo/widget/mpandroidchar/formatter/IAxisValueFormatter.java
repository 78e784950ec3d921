// Stand-in for the chart library's axis label formatter: gives the text of each axis label.
package cn.com.galdavo.widget.mpandroidchar.formatter;

import cn.com.galdavo.widget.mpandroidchar.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
