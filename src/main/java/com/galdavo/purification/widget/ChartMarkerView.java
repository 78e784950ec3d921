/*
 * Chart marker, a small view holding one text label, that the chart library places over a
 * highlighted value. refreshContent sets the label and re-lays out the view, then draw asks
 * getOffsetForDrawingAtPoint where to put it. That method starts from getOffset and shifts the
 * result to stay inside the chart given to setChartView, held weakly. Without that chart only the
 * left and top edges are kept in bounds.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galdavo.widget.mpandroidchar.charts.Chart;
import cn.com.galdavo.widget.mpandroidchar.components.IMarker;
import cn.com.galdavo.widget.mpandroidchar.data.CandleEntry;
import cn.com.galdavo.widget.mpandroidchar.data.Entry;
import cn.com.galdavo.widget.mpandroidchar.highlight.Highlight;
import cn.com.galdavo.widget.mpandroidchar.utils.MPPointF;
import cn.com.galdavo.widget.mpandroidchar.utils.Utils;

import com.galdavo.purification.R;

import java.lang.ref.WeakReference;

public class ChartMarkerView extends RelativeLayout implements IMarker {
    
    private TextView contentView;
    
    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     *
     */
    public ChartMarkerView(Context context) {
        super(context);
        // Inflating with this as root attaches the layout to this view and returns it, so
        // markerView is the marker itself. Measuring with UNSPECIFIED and laying out gives it its
        // natural size before any text is set.
        RelativeLayout markerView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_chart_marker, this);
        markerView.setBackgroundColor(Color.TRANSPARENT);
        markerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        contentView = (TextView) markerView.findViewById(R.id.chart_marker_content);
    }
    
    private WeakReference<Chart> chartRef;
    
    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        
        int saveId = canvas.save();
        // translate to the correct position and draw
        canvas.translate(posX + offset.x, posY + offset.y);
        // Calls the View.draw(Canvas) overload, which renders the marker's children onto the
        // translated canvas.
        this.draw(canvas);
        canvas.restoreToCount(saveId);
    }

    public Chart getChartView() {
        if (chartRef == null)
            return null;

        return chartRef.get();
    }

    public void setChartView(Chart chart) {
        this.chartRef = new WeakReference<Chart>(chart);
    }
    
    private MPPointF offset = new MPPointF();
    
    @Override
    public MPPointF getOffset() {
        // Centres the marker horizontally over the point and lifts its bottom edge 8 pixels above
        // it; a 60x30 marker gives (-30, -38).
        return new MPPointF(-(getWidth()/2), -(getHeight() +8));
    }
    
    private MPPointF offsetBuffer = new MPPointF();
    
    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

        MPPointF offset = getOffset();
        // Copied into a reused buffer, so the returned object is overwritten on the next call and
        // should not be kept.
        offsetBuffer.x = offset.x;
        offsetBuffer.y = offset.y;

        Chart chart = getChartView();

        float width = getWidth();
        float height = getHeight();

        // Example: posX 10 and width 60 give offset -30, and 10 - 30 < 0, so the offset becomes
        // -10 and the left edge sits at 0. With posX 290 in a 300-wide chart, 290 + 60 - 30 > 300,
        // so it becomes -50 and the right edge sits at 300.
        if (posX + offsetBuffer.x < 0) {
            offsetBuffer.x = - posX;
        } else if (chart != null && posX + width + offsetBuffer.x > chart.getWidth()) {
            offsetBuffer.x = chart.getWidth() - posX - width;
        }

        if (posY + offsetBuffer.y < 0) {
            offsetBuffer.y = - posY;
        } else if (chart != null && posY + height + offsetBuffer.y > chart.getHeight()) {
            offsetBuffer.y = chart.getHeight() - posY - height;
        }

        return offsetBuffer;
    }
    
    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        if (entry instanceof CandleEntry) {
            contentView.setText("" + Utils.formatNumber(((CandleEntry) entry).getHigh(), 1, true));
        } else {
            contentView.setText("" + Utils.formatNumber(entry.getY(), 1, true));
        }
        // Re-measured on every refresh, after the new text is set, because the text length changes the marker size.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
