// Stand-in for the chart library's bar data set interface.
package cn.com.galdavo.widget.mpandroidchar.interfaces.datasets;

import cn.com.galdavo.widget.mpandroidchar.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
