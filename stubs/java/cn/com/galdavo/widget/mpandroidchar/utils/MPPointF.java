// Stand-in for the chart library's MPPointF: a mutable point.
package cn.com.galdavo.widget.mpandroidchar.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
