/*
 * Fills a circle in the styleable fillColor, transparent when unset, centred in the view with a
 * radius of half the view height. The size fields are set in onSizeChanged before drawing uses
 * them.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galdavo.purification.R;

public class Circle extends View {

    private int fillColor;
    private Paint paint;
    private int width;
    private int height;
    private int radius;

    public Circle(Context context) {
        super(context);
        readAttributes(null);
    }

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public Circle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // The TypedArray must be recycled after reading; with null attrs, only the default colour
        // applies.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.Circle);
        fillColor = ta.getColor(R.styleable.Circle_fillColor, Color.TRANSPARENT);
        ta.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(fillColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(width / 2, height / 2, radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        // The radius follows height only, so a view wider than it is tall shows a full circle,
        // while a taller one overflows its width at the sides.
        radius = h / 2;
    }
}
