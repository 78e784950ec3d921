// Stand-in for the chart library's data set interface: entries by index, and how the plain chart draws them.
package cn.com.galdavo.widget.mpandroidchar.interfaces.datasets;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.com.galdavo.widget.mpandroidchar.components.YAxis;
import cn.com.galdavo.widget.mpandroidchar.data.Entry;
import cn.com.galdavo.widget.mpandroidchar.utils.ViewPortHandler;

public interface IDataSet<E extends Entry> {
    int getEntryCount();

    E getEntryForIndex(int index);

    YAxis.AxisDependency getAxisDependency();

    boolean isHighlightEnabled();

    /** Draws the entries; toPixels maps (x, y) values to the canvas. */
    void draw(Canvas c, Matrix toPixels, Paint p, ViewPortHandler vph, int dataSetIndex);

    void drawHighlight(Canvas c, Matrix toPixels, Paint p, Entry e, ViewPortHandler vph);
}
