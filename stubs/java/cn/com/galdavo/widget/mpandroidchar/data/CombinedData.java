// Stand-in for the chart library's CombinedData: line data and bar data in one chart, line sets first.
package cn.com.galdavo.widget.mpandroidchar.data;

import cn.com.galdavo.widget.mpandroidchar.interfaces.datasets.IDataSet;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private LineData lineData;
    private BarData barData;

    public void setData(LineData data) {
        lineData = data;
        collect();
    }

    public void setData(BarData data) {
        barData = data;
        collect();
    }

    /**
     * This stub gathers only line and bar data, whereas the library's CombinedData can also hold
     * scatter, candle and bubble data.
     */
    private void collect() {
        dataSets.clear();
        if (lineData != null) dataSets.addAll(lineData.getDataSets());
        if (barData != null) dataSets.addAll(barData.getDataSets());
        notifyDataChanged();
    }

    @Override
    public void notifyDataChanged() {
        if (lineData != null) lineData.notifyDataChanged();
        if (barData != null) barData.notifyDataChanged();
        super.notifyDataChanged();
    }
}
