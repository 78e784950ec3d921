/*
 * Draws a glowing dot on a circular track. setValue turns a value into an angle, and onDraw places
 * a white core plus a radial white-to-transparent glow at that angle. A background thread, started
 * on the first draw, changes the glow radius every 30 ms and requests a redraw, so the glow pulses
 * until stop is called. The track comes from onSizeChanged, which must run before drawing.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.galdavo.purification.R;
import com.galdavo.purification.util.DensityUtil;

/**
 * 呼吸进度点
 */
public class BreathPoint extends View {

    private Point center;
    private int angle;
    private int angleMargin;
    private int[] gradientColors;
    private float[] gradientStops;
    /**
     * Glow radius, moved by BreathThread between innerRadius + 4 and outerRadius. The glow circle
     * is always drawn at outerRadius, and the gradient clamps to transparent beyond this radius.
     */
    private float currentRadius;
    private float orbitRadius;
    private int innerRadius;
    private int outerRadius;
    private PointF currentPoint;
    private Paint paint;
    private int frameDelay;
    /**
     * Written by stop on the UI thread and read by BreathThread, hence volatile.
     */
    private volatile boolean running;
    private boolean growing;
    private BreathThread breathThread;

    public BreathPoint(Context context) {
        super(context);
        innerRadius = DensityUtil.dp2px(2.4f);
        outerRadius = DensityUtil.dp2px(16);
        frameDelay = 30;
        angleMargin = 9;
        currentRadius = outerRadius;
        growing = true;
        initPaint();
    }

    public BreathPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        innerRadius = DensityUtil.dp2px(2.4f);
        outerRadius = DensityUtil.dp2px(16);
        frameDelay = 30;
        angleMargin = 9;
        currentRadius = outerRadius;
        growing = true;
        initPaint();
    }

    public BreathPoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerRadius = DensityUtil.dp2px(2.4f);
        outerRadius = DensityUtil.dp2px(16);
        frameDelay = 30;
        angleMargin = 9;
        currentRadius = outerRadius;
        growing = true;
        initPaint();
    }

    private void initPaint() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.WHITE);
        Paint ringPaint = new Paint(paint);
        ringPaint.setStyle(Paint.Style.STROKE);
        currentPoint = new PointF(0, 0);
        gradientColors = new int[]{ContextCompat.getColor(getContext(), R.color.color_white_60), Color.TRANSPARENT};
        gradientStops = new float[]{.1f, 1f};

    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Angle 0 puts the dot straight below the centre and 90 to its right, because x uses
        // cos(90 - angle), that is sin(angle), and y grows downward on screen.
        currentPoint.set((float)(center.x + orbitRadius * Math.cos(Math.toRadians(90 - angle))),
                (float)(center.y + orbitRadius * Math.cos(Math.toRadians(angle))));
        paint.setShader(new RadialGradient(currentPoint.x, currentPoint.y, currentRadius, gradientColors, gradientStops, Shader.TileMode.CLAMP));
        canvas.drawCircle(currentPoint.x, currentPoint.y, outerRadius, paint);
        paint.setShader(null);
        canvas.drawCircle(currentPoint.x, currentPoint.y, innerRadius, paint);
        // The thread is created only once. After stop ends it, breathThread stays set, so later
        // draws do not restart the animation.
        if (null == breathThread) {
            breathThread = new BreathThread();
            running = true;
            breathThread.start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        center = new Point(w / 2, h / 2);
        int radius = Math.min(w, h) / 2;
        // The track lies at 72.5% of half the smaller side; a 200 by 300 view gives a radius of
        // 100 and a track radius of 72.5.
        orbitRadius = radius - radius * .275f;
    }

    /**
     * value drops value % 5 to reach a multiple of 5, and each 10 units then become 3 degrees,
     * clamped to 9..291 and stored as 330 minus that. The dot therefore runs between 321 and 39
     * degrees. For 47: target 45, 45 / 10 * 3 = 12, angle 318; 0 gives 321, and 980 gives 39.
     */
    public void setValue(int value) {
        int remainder = value % 5;
        int target;
        if (remainder > 5) {
            target = value - remainder + 10;
        } else {
            target = value - remainder;
        }
        int angle = target / 10 * 3;
        if (angle < angleMargin) {
            angle = angleMargin;
            this.angle = 360 - 30 - angle;
        } else if (angle > 300 - angleMargin) {
            this.angle = 30 + angleMargin;
        } else {
            this.angle = 360 - 30 - angle;
        }
        this.invalidate();
    }

    class BreathThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (running) {
                // Grows by 1 px per frame and shrinks by 0.5 px, so each pulse spends twice as
                // many frames fading as swelling.
                if (currentRadius >= outerRadius) {
                    growing = false;
                } else if (currentRadius <= innerRadius + 4) {
                    growing = true;
                }
                if (growing) {
                    currentRadius += 1;
                } else {
                    currentRadius -= .5f;
                }
                BreathPoint.this.postInvalidate();
                try {
                    Thread.sleep(frameDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
