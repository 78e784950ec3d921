// Stand-in for the chart library's BarDataSet: bars from zero up to each entry's y.
package cn.com.galdavo.widget.mpandroidchar.data;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import cn.com.galdavo.widget.mpandroidchar.interfaces.datasets.IBarDataSet;
import cn.com.galdavo.widget.mpandroidchar.utils.ViewPortHandler;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    /** In x units; set by the BarData that holds the set. */
    float barWidth = 0.85f;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    @Override
    public void draw(Canvas c, Matrix toPixels, Paint p, ViewPortHandler vph, int dataSetIndex) {
        RectF bar = new RectF();
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        for (BarEntry e : values) {
            bar.set(e.getX() - barWidth / 2, e.getY(), e.getX() + barWidth / 2, 0);
            toPixels.mapRect(bar);
            c.drawRect(bar, p);
        }
        drawValues(c, toPixels(toPixels), p, vph, dataSetIndex);
    }
}
