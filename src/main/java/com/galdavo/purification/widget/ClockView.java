/*
 * Draws a 24-hour dial as a square view: a ring, an outer circle of labels 00 and 13–23 at 0.8 of
 * the radius, an inner circle of 12 and 01–11 at 0.6, and a hand from the center to the last
 * touched label. onMeasure squares the view, sets the center and radius, then builds one square
 * hit box per label at the same positions onDraw uses for the text. onTouchEvent finds the box
 * under the finger, stores its label in currentNum, calls the listener and redraws, and onDraw
 * highlights whichever label equals currentNum. The listener has to be set before the first touch
 * that lands on a label, as it is called without a null check.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.galdavo.purification.R;

import java.util.ArrayList;

public class ClockView extends View {

    private Paint ringPaint; //圆环画笔
    private Paint numberPaint; //数字画笔
    private Paint handPaint; //指针画笔
    private Paint selectedCirclePaint; //选中画笔
    private Paint selectedNumberPaint; //选中数字画笔
    /**
     * Index i of both arrays sits 30*i degrees clockwise from the top, so "12" and "00" share the
     * top position and "01" and "13" the next one; every label is distinct, so at most one can
     * match currentNum.
     */
    private String[] innerLabels = new String[]{ //内圈的字
            "12", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11"
    };
    private String[] outerLabels = new String[]{
            "00", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"
    };

    /**
     * The label to highlight, compared by string equality in drawNumber; it stays null until a
     * touch or setCurrentNum, and while null nothing is highlighted.
     */
    private String currentNum; //当前的整点数

    private int mainColor = getResources().getColor(R.color.color_main);
    private int textColor = getResources().getColor(R.color.color_text);
    private int cardColor = getResources().getColor(R.color.color_card);

    private int textSize = spToPx(14);


    private Rect textBounds; //文字的高宽

    private float centerX, centerY; //圆心坐标
    private float radius; //圆环半径
    /**
     * Holds all 24 boxes, outer ring first, in view pixel coordinates.
     */
    private ArrayList<NumberHitBox> hitBoxes = new ArrayList<>();
    /**
     * Set only by findHitBoxAt; onDraw aims the hand at its center, so setCurrentNum moves the
     * highlight but not the hand.
     */
    private NumberHitBox selectedHitBox; // 选中的点击区域 有两个格式
    private OnClockChangedListener changedListener;

    public ClockView(Context context) {
        this(context, null);
    }


    public ClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    // 返回选中的点击区域对应的数字，未选中返回"-1"
    private String findHitBoxAt(float x, float y) {
        // Boxes are scanned in list order and the first match wins, so where an outer and an inner
        // box overlap the outer label is chosen. With radius 300 the rings are 240 and 180 px from
        // the center, 60 px apart, while each box spans 80 px, so they overlap.
        for (int i = 0; i < hitBoxes.size(); i++) {
            NumberHitBox hitBox = hitBoxes.get(i);
            if (x >= hitBox.left && x <= hitBox.right &&
                    y >= hitBox.top && y <= hitBox.bottom) {
                // Records the box as a side effect even though callers only read the returned
                // label; the hand drawn in onDraw depends on it.
                selectedHitBox = hitBox;
                return hitBox.num;
            }
        }
        // "-1" is the no-hit value the touch handler checks for.
        return "-1";
    }

    //初始化画笔
    private void initPaints() {
        //圆环画笔
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(mainColor);
        ringPaint.setStyle(Paint.Style.STROKE); //空心无填充
        ringPaint.setStrokeWidth(4.0f);

        //数字画笔
        numberPaint = new Paint();
        numberPaint.setDither(true);
        numberPaint.setAntiAlias(true);
        numberPaint.setColor(textColor);
        numberPaint.setTextSize(textSize);


        //指针画笔
        handPaint = new Paint();
        handPaint.setColor(mainColor);
        handPaint.setDither(true);
        handPaint.setAntiAlias(true);
        handPaint.setStrokeWidth(5.0f);

        //数字框画笔
        selectedCirclePaint = new Paint();
        selectedCirclePaint.setColor(mainColor);
        selectedCirclePaint.setDither(true);
        selectedCirclePaint.setAntiAlias(true);

        //选中数字画笔
        selectedNumberPaint = new Paint();
        selectedNumberPaint.setDither(true);
        selectedNumberPaint.setAntiAlias(true);
        selectedNumberPaint.setColor(cardColor);
        selectedNumberPaint.setTextSize(textSize);


        textBounds = new Rect();
    }

    /***
     * @param canvas  canvas
     * @param text 数字内容
     * @param degree 绕中心顺时针旋转了多少度
     * @param translateY y轴平移多少距离
     */
    private void drawNumber(Canvas canvas, String text, int degree, int translateY) {
        //顺时针旋转canvas
        canvas.rotate(degree);
        // Together with the rotations before and after, this moves the origin (radius -
        // translateY) along the direction of degree while leaving the axes unrotated, so the text
        // comes out upright; a translateY of 0.2*radius puts it at 0.8 of the radius.
        canvas.translate(0, -(radius - translateY));
        //如果不旋转canvas,绘制出来的数字都是在水平方向的,所以需要逆向旋转canvas
        canvas.rotate(-degree);
        numberPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Starting half the text width left of the origin, with the baseline half its height
        // below, centers the label on the anchor point.
        float hoursTextStartX = -textBounds.width() / 2;
        float hoursTextStartY = textBounds.height() / 2;
        canvas.drawText(text, hoursTextStartX, hoursTextStartY, numberPaint);

        // The filled circle covers the normal text and the label is drawn again on top in the card
        // color; the circle's radius is half the text width plus 16 px.
        if (text.equals(currentNum)) {
            //高亮文字背景
            canvas.drawCircle(0, 0, textBounds.width() / 2 + 16, selectedCirclePaint);
            //高亮文字
            canvas.drawText(text, hoursTextStartX, hoursTextStartY, selectedNumberPaint);
        }
        //逆向旋转canvas,是为了方便绘制其它数字
        canvas.rotate(degree);
        canvas.translate(0, radius - translateY);
        canvas.rotate(-degree);

    }

    //构建点击区域
    private void buildHitBoxes() {
        // Cleared first because onMeasure can run many times and each call appends 24 boxes.
        hitBoxes.clear();
        for (int i = 0; i < outerLabels.length; i++) {
            // The hour modulo 12 gives the clock position, so "13" becomes 1: sin(π/6) is 0.5 and
            // cos is about 0.866, putting its box center 0.4*radius right of and about 0.69*radius
            // above the center, where drawNumber puts the text.
            int outNum = Integer.parseInt(outerLabels[i]) % 12;
            float x =
                    (float) (centerX + Math.sin((outNum * (Math.PI / 6.0))) * radius * 0.8f);
            float y =
                    (float) (centerY - Math.cos((outNum * (Math.PI / 6.0))) * radius * 0.8f);
            // Each box is an 80 px square around the label center; the constructor takes top,
            // bottom, left, right in that order.
            hitBoxes.add(new NumberHitBox(outerLabels[i], y - 40, y + 40, x - 40, x + 40));
        }
        for (int i = 0; i < innerLabels.length; i++) {
            int outNum = Integer.parseInt(innerLabels[i]) % 12;
            float x =
                    (float) (centerX + Math.sin((outNum * (Math.PI / 6.0))) * radius * 0.6f);
            float y =
                    (float) (centerY - Math.cos((outNum * (Math.PI / 6.0))) * radius * 0.6f);
            hitBoxes.add(new NumberHitBox(innerLabels[i], y - 40, y + 40, x - 40, x + 40));
        }
    }


    public String getCurrentNum() {
        return currentNum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制圆环 现移动操作到中心
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
        // Everything drawn after this is relative to the dial center.
        canvas.translate(centerX, centerY);

        //绘制指针
        canvas.drawCircle(0, 0, 10, handPaint);
        handPaint.setStrokeWidth(4f);
        if (selectedHitBox != null)
            canvas.drawLine(0, 0, selectedHitBox.left + 40 - centerX, selectedHitBox.top + 40 - centerY, handPaint);


        for (int i = 0; i < outerLabels.length; i++) {
            // 360 / 12 is exactly 30, so labels sit at 0, 30, ... 330 degrees.
            int degree = 360 / outerLabels.length * i;//360角度/12每个格子的角度,得到每个格子绕中心旋转的度数
            //绘制外圈数字
            drawNumber(canvas, outerLabels[i], degree, (int) (radius * (1 - 0.8f)));
            //绘制内圈
            drawNumber(canvas, innerLabels[i], degree, (int) (radius * (1 - 0.6f)));
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //强制宽高相等
        int width = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, width);

        //当前view的半径
        radius = getMeasuredHeight() / 2 - getPaddingLeft();
        Log.e("tag", "radius: "+ radius);
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // Hit boxes depend on the center and radius just set, so they are rebuilt here rather than
        // at construction.
        buildHitBoxes();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        String selectNum;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("tag", "Down: " + event.getX() + ", " + event.getY());
                selectNum = findHitBoxAt(event.getX(), event.getY());
                Log.e("tag", "selectNum: " + selectNum);
                // A down event that misses every box leaves the current selection as it is.
                if (!selectNum.equals("-1")) {
                    currentNum = selectNum;
                    changedListener.onNumberChanged(currentNum);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("tag", "Move: " + event.getX() + ", " + event.getY());
                selectNum = findHitBoxAt(event.getX(), event.getY());
                // While dragging, the listener fires only when the finger enters a different
                // label's box, not on every move inside one.
                if (!selectNum.equals("-1") && !selectNum.equals(currentNum)) {
                    currentNum = selectNum;
                    changedListener.onNumberChanged(currentNum);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.e("tag", "UP");
                break;

        }
        // Returning true for every action, including down, keeps move and up events coming to this
        // view for the rest of the gesture.
        return true;
    }

    public void setCurrentNum(String currentNum) {
        // Changes only the highlight; the listener is not called.
        this.currentNum = currentNum;
        invalidate();
    }

    /**
     * Rectangle in view pixel coordinates tagged with the label it selects.
     */
    class NumberHitBox {
        String num;
        float top;
        float bottom;
        float left;
        float right;


        public NumberHitBox(String num, float top, float bottom, float left, float right) {
            this.num = num;
            this.top = top;
            this.bottom = bottom;
            this.left = left;
            this.right = right;
        }

        @Override
        public String toString() {
            return "num: " + num +
                    " top: " + top +
                    " bottom: " + bottom +
                    " left: " + left +
                    " right: " + right;
        }
    }

    public void setOnClockChangedListener(OnClockChangedListener listener) {
        this.changedListener = listener;
    }

    public interface OnClockChangedListener {
        public void onNumberChanged(String num);
    }

}
