// Stand-in for the chart library's BarEntry: one bar, at x with height y.
package cn.com.galdavo.widget.mpandroidchar.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
