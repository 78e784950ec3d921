// Stand-in for the chart library's line data set interface.
package cn.com.galdavo.widget.mpandroidchar.interfaces.datasets;

import cn.com.galdavo.widget.mpandroidchar.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
}
