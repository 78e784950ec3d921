package com.galdavo.purification.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.galdavo.purification.R;

/**
 * 三角形
 */
public class WidgetTriangle extends View {

    private int width;
    private int height;
    private int color;
    private Paint paint;
    private Path path;

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     */
    public WidgetTriangle(Context context) {
        this(context, null);
    }

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     * @param attrs   参数
     */
    public WidgetTriangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ContextCompat.getColor(getContext(), R.color.color_btn_pass2);
        initPaint();
    }

    /**
     * 初始化画笔发
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws a right triangle with its right angle at the bottom-left corner, its vertical side
        // on the left edge and its horizontal side on the bottom edge. Width and height are 0
        // until onSizeChanged runs. The path is reset so earlier draws and sizes do not pile up.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(0, height);
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    /**
     * 设置颜色
     *
     * @param resId 颜色资源
     */
    public void setColor(int resId) {
        color = ContextCompat.getColor(getContext(), resId);
        paint.setColor(color);
        invalidate();
    }
}
