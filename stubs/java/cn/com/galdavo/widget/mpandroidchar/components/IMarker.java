// Stand-in for the chart library's marker interface: a bubble the chart refreshes and draws at the highlighted entry.
package cn.com.galdavo.widget.mpandroidchar.components;

import android.graphics.Canvas;

import cn.com.galdavo.widget.mpandroidchar.data.Entry;
import cn.com.galdavo.widget.mpandroidchar.highlight.Highlight;
import cn.com.galdavo.widget.mpandroidchar.utils.MPPointF;

public interface IMarker {
    MPPointF getOffset();

    MPPointF getOffsetForDrawingAtPoint(float posX, float posY);

    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
