/*
 * Draws a filter cartridge picture with a two-layer wave of liquid inside it and the remaining
 * days as stacked text. setProgress picks the wave color from the fill fraction, stores the level
 * and restarts a Timer task that posts a message every 10 ms; the Handler callback sets the water
 * line, shifts the two point lists right at different speeds and calls invalidate. onSizeChanged
 * builds the point lists once from the first width, and onDraw turns them into quadratic Bézier
 * paths clipped to a per-type rectangle over the background. The wave moves only after setProgress
 * has been called and onDraw has run once, since the callback does nothing while clipRect is null.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galdavo.purification.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 滤芯波浪控件
 */


public class FilterWave extends View {

    private int waveColor = ContextCompat.getColor(getContext(), R.color.color_gradient_green4);  //波浪颜色
    /**
     * Recomputed on every draw from the current size and type; the tick callback reads it to place
     * the water line.
     */
    private RectF clipRect;
    private Bitmap background;

    /**
     * Stored as one minus the fill fraction, i.e. how far down the clip rect the water line sits:
     * a fill of 0.75 stores 0.25.
     */
    private float progress = 1.0f;
    private int remaining = 0;

    /*
    * 下面所有关于路径和波纹位置的操作, 都建立在画布的左上角为圆点,水平方向为x,垂直方向为y。即x轴向右(正方向),y轴向下(正方向)都为正值
    * */
    private float amplitude = 8;           //振幅, 每次控制的振幅范围, 此处应为 一个在正方向距离为amplitude的y值, 和 一个在负方向距离为amplitude的y值
    /**
     * Both values are replaced by onSizeChanged from the first width: amplitude w/4.5 and
     * wavelength 2.8w.
     */
    private float wavelength = 200;         //波长

    private Paint wavePaint;                //画笔类
    private Path path1, path2;

    private float waterLevel;               //基准水位线
    /**
     * Left end of each wave's closing bottom edge; reset to -wavelength together with the points.
     */
    private float startX1, startX2;               //第一个点的起点x位置1

    /**
     * Guards onSizeChanged so the point lists are filled only once; later size changes keep the
     * first wavelength and amplitude.
     */
    private boolean initialized = false;

    /**
     * Points a quarter wavelength apart; even indices are path ends on the water line and odd
     * indices are Bézier control points alternately below and above it.
     */
    private List<WavePoint> wave1Points, wave2Points;

    /**
     * Picks the background bitmap and the clip rect. Types other than 292–295 draw as 293.
     */
    private int type = 293;

    public FilterWave(Context context) {
        super(context);
        initWaves();
    }

    public FilterWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWaves();
    }

    public FilterWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWaves();
    }

    /**
     * How far each wave has shifted since its last reset; the points repeat every wavelength, so
     * reaching one wavelength lets them snap back without a visible jump.
     */
    private float phase1, phase2;               //得出正弦曲线时初相的改变值
    /**
     * Created without a Looper, it runs on the looper of the thread that builds the view, so the
     * point lists are changed on that thread and not on the Timer thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (clipRect == null)
                return false;

            waterLevel = clipRect.top + (clipRect.height()) * progress;
            // Wave 1 moves 0.8 px and wave 2 1.2 px per tick, so the two layers slide at different
            // speeds and drift in and out of step.
            phase1 += 0.8f;
            startX1 += 0.8f;
            phase2 += 1.2f;
            startX2 += 1.2f;

            // Every y is rewritten each tick, so a new level from setProgress replaces the y
            // values the points were built with at once. Both lists have the same size since
            // onSizeChanged fills them together.
            for (int i = 0; i < wave1Points.size(); i++) {
                wave1Points.get(i).setX(wave1Points.get(i).getX() + 0.8f);
                wave2Points.get(i).setX(wave2Points.get(i).getX() + 1.2f);

                switch (i % 4) {
                    case 0:
                    case 2:
                        wave1Points.get(i).setY(waterLevel);
                        wave2Points.get(i).setY(waterLevel);
                        break;
                    case 1:
                        wave1Points.get(i).setY(waterLevel + amplitude);
                        wave2Points.get(i).setY(waterLevel + amplitude);
                        break;
                    case 3:
                        wave1Points.get(i).setY(waterLevel - amplitude);
                        wave2Points.get(i).setY(waterLevel - amplitude);
                        break;
                }
            }


            // With a 280 px wavelength, wave 1 resets after about 350 ticks and wave 2 after about
            // 234.
            if (phase1 >= wavelength) {              //当初相增加一个波长是因为当该偏移量大于该波长时,最前方的一个一个周期的图像刚好是一个完整的周期图像,无缝衔接
                phase1 = 0;                           //所以初相在这里设置成0
                resetWave1();
            }

            if (phase2 >= wavelength) {
                phase2 = 0;
                resetWave2();
            }

            invalidate();
            return false;
        }
    });


    private void resetWave1() {
        startX1 = -wavelength;
        for (int i = 0; i < wave1Points.size(); i++) {
            // Same x layout as onSizeChanged, starting one wavelength left of the view.
            wave1Points.get(i).setX((i) * wavelength / 4 - wavelength);
        }
    }

    private void resetWave2() {
        startX2 = -wavelength;
        for (int i = 0; i < wave2Points.size(); i++) {
            wave2Points.get(i).setX((i) * wavelength / 4 - wavelength);
        }
    }

    private void initWaves() {

        wave1Points = new ArrayList<>();
        wave2Points = new ArrayList<>();


        // A single Timer thread serves every scheduled WaveTask for the life of the view.
        timer = new Timer();
        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);			        //设置抗锯齿模式
        wavePaint.setStyle(Paint.Style.FILL);        //设置画笔的风格，前面说过分为三种模式，现在是FILL也就是填充模式

        wavePaint.setColor(waveColor);                    //波浪颜色

        path1 = new Path();
        path2 = new Path();

        // Decoded at construction; setType replaces it.
        background = BitmapFactory.decodeResource(getResources(), R.mipmap.filter_ro);
    }

    /**
     * Fractions of the view size bounding the liquid. 293 and 295 share one rect. Any other type
     * gets the rect of 293, whose filter_ro background setType keeps for it.
     */
    public RectF clipRectForType(int type) {
        // Each rect scales with the current width and height; before layout both are 0 and the
        // rect is empty.
        if (type == 292) {
            return new RectF(getWidth() * 0.15f, getHeight() * 0.182f,
                    getWidth() * 0.868f, getHeight() * 0.882f);
        } else if (type == 293) {
            return new RectF(getWidth() * 0.146f, getHeight() * 0.166f,
                    getWidth() * 0.862f, getHeight() * 0.9f);
        } else if (type == 294) {
            return new RectF(getWidth() * 0.2f, getHeight() * 0.174f,
                    getWidth() * 0.8f, getHeight() * 0.818f);
        } else if (type == 295) {
            return new RectF(getWidth() * 0.146f, getHeight() * 0.166f,
                    getWidth() * 0.862f, getHeight() * 0.9f);
        }
        // An unknown type recurses once into the 293 branch, which returns directly.
        return clipRectForType(293);
    }

    public void setProgress(float progress, int remaining) {
        // Color bands by fill fraction: up to 0 transparent, up to 0.4 yellow, 0.4 to 0.75 blue,
        // above 0.75 green.
        if (progress <= 0) {
            waveColor = Color.TRANSPARENT;
        } else if (progress > 0 && progress <= 0.08f) {
            waveColor = ContextCompat.getColor(getContext(), R.color.color_gradient_yellow4);
            // A small positive fill such as 0.03 is raised to 0.08 so a sliver of liquid still
            // shows.
            progress = 0.08f;
        } else if (progress > 0.08f && progress < 0.4f) {
            waveColor = ContextCompat.getColor(getContext(), R.color.color_gradient_yellow4);
        } else if (progress >= 0.4f && progress <= 0.75f) {
            waveColor = ContextCompat.getColor(getContext(), R.color.color_gradient_blue4);
        } else if (progress > 0.75f) {
            waveColor = ContextCompat.getColor(getContext(), R.color.color_gradient_green4);
        }


        if (remaining < 0)
            remaining = 0;
        // Fills above 1 are capped, so 1.3 draws a full rect and stores 0.
        this.progress = 1 - (progress > 1f ? 1f : progress);
        this.remaining = remaining;

        // A TimerTask cannot be scheduled again once cancelled, so each call cancels the old task
        // and creates a new one, keeping a single tick stream running.
        if (waveTask != null) {
            waveTask.cancel();
            waveTask = null;
        }
        waveTask = new WaveTask(handler);
        // Zero delay and a 10 ms period; ticks keep coming until the task is cancelled.
        timer.schedule(waveTask, 0, 10);           //开始波浪动画
    }


    private Timer timer;
    private WaveTask waveTask;

    /**
     * A view taken off its window stops the tick stream, so the Timer thread no longer posts to
     * it; one put back on a window starts it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (waveTask != null) {
            waveTask.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only if setProgress has scheduled a task before; a view never given progress
        // stays still after reattaching.
        if (waveTask != null) {
            waveTask.cancel();
            waveTask = new WaveTask(handler);
            timer.schedule(waveTask, 0, 10);
        }
    }

    public float spToPx(int spValue) {
        // Uses the system display metrics rather than this view's resources.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, Resources.getSystem().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Rect srcRect = new Rect(0, 0, background.getWidth(), background.getHeight());

        // Bitmap height over width, compared below with the view's own ratio.
        float scalar = background.getHeight() / (background.getWidth() + 0.0f);

        RectF dstRect = null;

        // If the bitmap is relatively taller than the view it is fitted to the view height and
        // centered horizontally; otherwise it fills the width from the top. A 100×300 bitmap in a
        // 100×284 view leaves a margin of about 2.67 px on each side.
        if (scalar >= getHeight() / (getWidth() + 0.0f)) {
            float remain = (getWidth() - getHeight() / scalar) / 2.0f;
            dstRect = new RectF(remain, 0, getWidth() - remain, getHeight());
        } else {
            dstRect = new RectF(0, 0, getWidth(), getWidth() * scalar);
        }

        Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(background, srcRect, dstRect, bitmapPaint);


        // Taken from the current size each frame, so the liquid area follows size and type
        // changes.
        clipRect = clipRectForType(type);


        wavePaint.setColor(waveColor);


        path1.reset();                                                                                       //重置所有点
        path1.moveTo(wave1Points.get(0).getX(), wave1Points.get(0).getY());                                   //移到起始点
        int index1 = 0;
        // Each quadTo uses an odd point as control and the next even point as end, covering half a
        // wavelength; with 9 points the loop runs for indices 0, 2, 4 and 6 and leaves index1 at
        // 8, the last point.
        for (; index1 < wave1Points.size() - 2; index1 += 2) {
            //利用贝塞尔曲线画波浪, 实际上就是经过画布对应坐标轴上的点, 控制点和终点, 其中控制点是用来控制波浪的弯曲程度
            path1.quadTo(wave1Points.get(index1 + 1).getX(), wave1Points.get(index1 + 1).getY(),
                    wave1Points.get(index1 + 2).getX(), wave1Points.get(index1 + 2).getY());
        }
        // Down to the bottom of the view, back left along it and closed, so the filled shape is
        // everything under the curve; the clip then limits it to the liquid area.
        path1.lineTo(wave1Points.get(index1).getX(), getHeight());                            //从正弦曲线的路线向控件的最末尾画直线
        path1.lineTo(startX1, getHeight());                                                          //画直线到起始点
        path1.close();


        path2.reset();                                                                                       //重置所有点
        path2.moveTo(wave2Points.get(0).getX(), wave2Points.get(0).getY());                                   //移到起始点
        int index2 = 0;
        for (; index2 < wave2Points.size() - 2; index2 += 2) {
            //利用贝塞尔曲线画波浪, 实际上就是经过画布对应坐标轴上的点, 控制点和终点, 其中控制点是用来控制波浪的弯曲程度
            path2.quadTo(wave2Points.get(index2 + 1).getX(), wave2Points.get(index2 + 1).getY(),
                    wave2Points.get(index2 + 2).getX(), wave2Points.get(index2 + 2).getY());
        }
        path2.lineTo(wave2Points.get(index2).getX(), getHeight());                            //从正弦曲线的路线向控件的最末尾画直线
        path2.lineTo(startX1, getHeight());                                                          //画直线到起始点
        path2.close();


        // Saved so the clip applies only to the two waves and not to the text drawn after restore.
        canvas.save();
        canvas.clipRect(clipRect);


        canvas.drawPath(path1, wavePaint);
        canvas.drawPath(path2, wavePaint);



        canvas.restore();
        /**
         * 绘制文字
         */
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(spToPx(12));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // One line height; the four lines are centered on the clip rect with baselines stepping by
        // this amount from 1.5 lines above the center to 1.5 below.
        float distance = fontMetrics.bottom - fontMetrics.top;
        float x = clipRect.centerX() - textPaint.measureText("剩") / 2;
        float y = clipRect.centerY() - 1.5f * distance + fontMetrics.descent;
        canvas.drawText("剩", x, y, textPaint);

        x = clipRect.centerX() - textPaint.measureText("余") / 2;
        y = clipRect.centerY() - 0.5f * distance;
        canvas.drawText("余", x, y, textPaint);

        // The remaining count is drawn as a decimal number, centered by its measured width.
        x = clipRect.centerX() - textPaint.measureText("" + remaining) / 2;
        y = clipRect.centerY() + 0.5f * distance;
        canvas.drawText("" + remaining, x, y, textPaint);

        x = clipRect.centerX() - textPaint.measureText("天") / 2;
        y = clipRect.centerY() + 1.5f * distance;
        canvas.drawText("天", x, y, textPaint);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mode = MeasureSpec.getMode(widthMeasureSpec);

        // With an exact width, the height is width / 0.35220125, so a width of 112 gives 318;
        // otherwise the height spec size drives it and the width is height times the same factor.
        if (MeasureSpec.EXACTLY == mode) {

            int size = MeasureSpec.getSize(widthMeasureSpec);

            setMeasuredDimension(size, (int) (size / 0.35220125f));

        } else {

            int size = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension((int) (size * 0.35220125f), size);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!initialized) {
            initialized = true;
            amplitude = w / 4.5f;
            wavelength = w * 2.8f;
            startX1 = -wavelength;
            // For any width, w / (2.8w) + 0.5 rounds to 1, so 9 points are built from -2.8w to
            // 2.8w in steps of 0.7w; for w = 100 that is -280 to 280, which still covers the 100
            // px view after the points shift right by up to one wavelength.
            int size = (int) Math.round(w / wavelength + 0.5);
            for (int i = 0; i < size * 4 + 5; i++) {                                                      //从-wavelength的位置开始, 一直到控件的末尾
                //每次的偏移x距离为四分之一的波长

                float ypos = 0;
                switch (i % 4) {
                    case 0:
                    case 2:
                        // Unless a tick has already run, waterLevel is still 0 here; the tick
                        // callback sets the real y values.
                        ypos = waterLevel;
                        break;
                    case 1:
                        ypos = waterLevel + amplitude;
                        break;
                    case 3:
                        ypos = waterLevel - amplitude;
                        break;
                }

                wave1Points.add(new WavePoint(i * wavelength / 4 - wavelength, ypos));
                wave2Points.add(new WavePoint(i * wavelength / 4 - wavelength, ypos));
            }
        }
    }


    /**
     * Mutable so the tick callback can move the existing points in place instead of rebuilding the
     * lists.
     */
    class WavePoint {
        private float x;            //x数轴位置

        private float y;            //y数轴位置

        public WavePoint(float x, float y) {
            super();
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

    }


    /**
     * Unlisted types keep filter_ro, and clipRectForType gives them the rect of 293.
     */
    public void setType(int type) {
        // Stored for clipRectForType, which reads it on the next draw.
        this.type = type;
        int resId = R.mipmap.filter_ro;
        switch (type) {
            case 295:
                resId = R.mipmap.filter_us;
                break;
            case 294:
                resId = R.mipmap.filter_gac;
                break;
            case 293:
                resId = R.mipmap.filter_ro;
                break;
            case 292:
                resId = R.mipmap.filter_pp;
                break;
        }
        // Decodes the resource again on each call, even when the type is unchanged.
        background = BitmapFactory.decodeResource(getResources(), resId);

        invalidate();
    }

    /**
     * Runs on the Timer thread and only posts an empty message, leaving all drawing state to the
     * Handler callback.
     */
    class WaveTask extends TimerTask {
        Handler handler;

        public WaveTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }
}
