// Stand-in for the chart library's CandleEntry; the app only reads a candle's high, which here is its y.
package cn.com.galdavo.widget.mpandroidchar.data;

public class CandleEntry extends Entry {
    public float getHigh() {
        return getY();
    }
}
