// Stand-in for the chart library's value-selected listener: told when a tap selects an entry or clears the selection.
package cn.com.galdavo.widget.mpandroidchar.listener;

import cn.com.galdavo.widget.mpandroidchar.data.Entry;
import cn.com.galdavo.widget.mpandroidchar.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
