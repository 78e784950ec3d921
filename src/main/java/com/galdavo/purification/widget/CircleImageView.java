/*
 * Clips the image to the largest circle centred in the view. When a border width is set, it
 * strokes a white ring just inside that circle after restoring the canvas, so the ring itself is
 * not clipped.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a circle, with a white border of the given width in dp.
 */
public class CircleImageView extends ImageView {

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centre-crop scales the image to fill the view before the circle is cut from it.
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderWidth(int borderWidth) {
        borderPaint.setStrokeWidth(borderWidth * getResources().getDisplayMetrics().density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 100x80 px view the radius is 40. A 2 dp border at density 3 is a 6 px stroke,
        // drawn at radius 37 so it covers 34 to 40.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        // A new Paint starts with stroke width 0, which would draw a hairline, so no ring is drawn
        // until setBorderWidth gets a positive value.
        if (borderPaint.getStrokeWidth() > 0)
            canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
    }
}
