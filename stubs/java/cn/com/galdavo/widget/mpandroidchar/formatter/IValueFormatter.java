// Stand-in for the chart library's value formatter: gives the text drawn above each entry.
package cn.com.galdavo.widget.mpandroidchar.formatter;

import cn.com.galdavo.widget.mpandroidchar.data.Entry;
import cn.com.galdavo.widget.mpandroidchar.utils.ViewPortHandler;

public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
