/*
 * Draws a horizontal bar. The left part is filled with a linear gradient up to a progress fraction
 * of the width, and the rest is filled with a flat background colour. onSizeChanged records the
 * size, onDraw splits the width at progress * width, and the setters change the colours or
 * progress and then request a redraw.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.galdavo.purification.R;

/**
 * 渐变进度条
 */
public class WidgetGradientBar extends View {

    private Paint gradientPaint;
    private Paint backgroundPaint;
    private int gradientStartColor;
    private int gradientEndColor;
    private int backgroundColor;
    private int width;
    private int height;
    /**
     * A fraction of the width, not a percentage. It shows 80% filled until setValue is called.
     */
    private float progress = 0.8f;

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     */
    public WidgetGradientBar(Context context) {
        this(context, null);
    }

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public WidgetGradientBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        gradientStartColor = getResources().getColor(R.color.color_gradient_blue1);
        gradientEndColor = getResources().getColor(R.color.color_gradient_blue2);
        backgroundColor = getResources().getColor(R.color.color_gradient_back);
        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        gradientPaint = new Paint();
        gradientPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setFlags(Paint.DITHER_FLAG);
        gradientPaint.setAntiAlias(true);
        gradientPaint.setDither(true);

        // Copied from gradientPaint before any shader exists, so the background paint keeps the
        // anti-alias and dither settings but draws a solid colour.
        backgroundPaint = new Paint(gradientPaint);
        backgroundPaint.setColor(backgroundColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shader is rebuilt on every draw so the gradient always spans exactly the filled
        // part. It runs diagonally from the top-left corner to the filled part's bottom-right
        // corner.
        gradientPaint.setShader(new LinearGradient(0, 0, progress * width, height, gradientStartColor, gradientEndColor, Shader.TileMode.REPEAT));
        canvas.drawRect(0, 0, progress * width, height, gradientPaint);
        // Covers the unfilled part. At progress 1 this part has zero width and only the gradient
        // shows.
        canvas.drawRect(progress * width, 0, width, height, backgroundPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        // Width and height stay 0 until the first layout, so nothing visible is drawn before then.
        width = w;
    }

    /**
     * 设置背景色
     *
     * @param colorResId 颜色资源
     */
    public void setBackgoundColor(int colorResId) {
        // Takes a colour resource id and resolves it, unlike setGradientColor, which takes a
        // colour value directly.
        backgroundColor = ContextCompat.getColor(getContext(), colorResId);
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    /**
     * 设置渐变色
     *
     * @param color 颜色
     */
    public void setGradientColor(int color) {
        // Setting both ends to the same colour turns the gradient into a solid fill.
        gradientStartColor = color;
        gradientEndColor = color;
        invalidate();
    }

    /**
     * 设置当前值
     *
     * @param value 值
     */
    public void setValue(float value) {
        // Expects a percentage. For example, setValue(35) gives progress 0.35, and on a
        // 200-pixel-wide bar the fill ends at x = 70.
        progress = value / 100;
        invalidate();
    }
}
