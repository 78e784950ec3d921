/*
 * Shows three brightness blocks (low, mid, high) and turns a tap on one into a level request of
 * 17, 18 or 19 sent to a LevelChangeListener. A tap disables every block and swaps the tapped
 * block's label for a spinner. That pending state lasts until the caller calls setLevel with the
 * confirmed level, or calls enableWidget. setLevel recolours labels, connector lines and blocks
 * for levels 16 to 19 and then re-enables the widget. The same child views are shared by onClick,
 * setLevel and setWidgetClickable, and all of them need initViews to have run in the constructor.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdavo.purification.R;
import com.galdavo.purification.callback.LevelChangeListener;

/**
 * 亮度变换控制器
 */
public class LightnessChangeView extends FrameLayout implements View.OnClickListener {

    private LayoutInflater inflater;
    /**
     * The inflated layout, added as this view's only child. Every findViewById in initViews
     * searches it.
     */
    private View rootView;

    /**
     * The Progress.
     */
    private ProgressBar progressLow;
    private ProgressBar progressMid;
    private ProgressBar progressHigh;

    /**
     * The Line.
     */
    private View line1;
    private View line2;
    private View line3;
    private View line4;

    /**
     * The Block.
     */
    private View blockLow;
    private View blockMid;
    private View blockHigh;

    /**
     * The Text.
     */
    private TextView textLow;
    private TextView textMid;
    private TextView textHigh;

    //信息监听
    private LevelChangeListener levelChangeListener;

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     */
    public LightnessChangeView(Context context) {
        this(context, null);
    }

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     * @param attrs   配置参数
     */
    public LightnessChangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化构造函数
     *
     * @param context      上下文
     * @param attrs        参数
     * @param defStyleAttr 组件式样
     */
    public LightnessChangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent and then added by hand, so rootView exists before
        // initViews looks up its children.
        rootView = inflater.inflate(R.layout.widget_light_change_view, null);
        addView(rootView);
        // Must come after addView and rootView assignment; every other method dereferences the
        // fields filled here.
        initViews();
    }

    private void initViews() {
        textLow = (TextView) rootView.findViewById(R.id.tv_low);
        textMid = (TextView) rootView.findViewById(R.id.tv_mid);
        textHigh = (TextView) rootView.findViewById(R.id.tv_high);


        progressLow = (ProgressBar) rootView.findViewById(R.id.progress_low);
        progressMid = (ProgressBar) rootView.findViewById(R.id.progress_mid);
        progressHigh = (ProgressBar) rootView.findViewById(R.id.progress_high);


        line1 = rootView.findViewById(R.id.line_1);
        line2 = rootView.findViewById(R.id.line_2);
        line3 = rootView.findViewById(R.id.line_3);
        line4 = rootView.findViewById(R.id.line_4);

        blockLow = rootView.findViewById(R.id.block_low);
        blockMid = rootView.findViewById(R.id.block_mid);
        blockHigh = rootView.findViewById(R.id.block_high);

        // All three blocks share this one handler; onClick tells them apart by view id.
        blockLow.setOnClickListener(this);
        blockMid.setOnClickListener(this);
        blockHigh.setOnClickListener(this);

    }

    /**
     * 启用组件
     */
    public void enableWidget() {
        // Ends the pending state that onClick starts, without changing the current level colours
        // as setLevel would.
        setWidgetClickable(true);
    }


    @Override
    public void onClick(View v) {
        // Blocks are disabled before the listener is notified, so a second tap cannot send another
        // request until setLevel or enableWidget re-enables them.
        setWidgetClickable(false);
        switch (v.getId()) {
            case R.id.block_low:
                textLow.setVisibility(View.INVISIBLE);
                progressLow.setVisibility(View.VISIBLE);
                // The listener must be set before any tap, since it is called unguarded. The
                // values 17, 18 and 19 match the cases in setLevel, so passing a confirmed value
                // back into setLevel lights the block that was tapped.
                levelChangeListener.onLevelChange(17);
                break;
            case R.id.block_mid:
                textMid.setVisibility(View.INVISIBLE);
                progressMid.setVisibility(View.VISIBLE);
                levelChangeListener.onLevelChange(18);
                break;
            case R.id.block_high:
                textHigh.setVisibility(View.INVISIBLE);
                progressHigh.setVisibility(View.VISIBLE);
                levelChangeListener.onLevelChange(19);
                break;
        }
    }

    /**
     * 设置等级
     *
     * @param level 等级
     */
    public void setLevel(int level) {
        switch (level) {
            case 16:
                textLow.setTextColor(getResources().getColor(R.color.light_dim));
                textMid.setTextColor(getResources().getColor(R.color.light_dim));
                textHigh.setTextColor(getResources().getColor(R.color.light_dim));

                line1.setBackgroundResource(R.drawable.widget_light_line_dim);
                line2.setBackgroundResource(R.drawable.widget_light_line_dim);
                line3.setBackgroundResource(R.drawable.widget_light_line_dim);
                line4.setBackgroundResource(R.drawable.widget_light_line_dim);

                blockLow.setBackgroundResource(R.drawable.widget_light_dim);
                blockMid.setBackgroundResource(R.drawable.widget_light_dim);
                blockHigh.setBackgroundResource(R.drawable.widget_light_dim);
                break;
            // Only the low label gets a lit colour here; the mid and high parts stay on the dim
            // resources.
            case 17:
                textLow.setTextColor(getResources().getColor(R.color.light_low_unchecked));
                textMid.setTextColor(getResources().getColor(R.color.light_dim));
                textHigh.setTextColor(getResources().getColor(R.color.light_dim));

                line1.setBackgroundResource(R.drawable.widget_light_line_1);
                line2.setBackgroundResource(R.drawable.widget_light_line_dim);
                line3.setBackgroundResource(R.drawable.widget_light_line_dim);
                line4.setBackgroundResource(R.drawable.widget_light_line_dim);

                blockLow.setBackgroundResource(R.drawable.widget_light_low_select);
                blockMid.setBackgroundResource(R.drawable.widget_light_dim);
                blockHigh.setBackgroundResource(R.drawable.widget_light_dim);
                break;
            case 18:
                textLow.setTextColor(getResources().getColor(R.color.light_dim));
                textMid.setTextColor(getResources().getColor(R.color.light_mid_unchecked));
                textHigh.setTextColor(getResources().getColor(R.color.light_dim));

                line1.setBackgroundResource(R.drawable.widget_light_line_1);
                line2.setBackgroundResource(R.drawable.widget_light_line_2);
                line3.setBackgroundResource(R.drawable.widget_light_line_dim);
                line4.setBackgroundResource(R.drawable.widget_light_line_dim);

                // Blocks below the chosen one switch to their selector drawables, while the chosen
                // block uses its select drawable.
                blockLow.setBackgroundResource(R.drawable.widget_light_low_selector);
                blockMid.setBackgroundResource(R.drawable.widget_light_mid_select);
                blockHigh.setBackgroundResource(R.drawable.widget_light_dim);
                break;
            case 19:
                textLow.setTextColor(getResources().getColor(R.color.light_dim));
                textMid.setTextColor(getResources().getColor(R.color.light_dim));
                textHigh.setTextColor(getResources().getColor(R.color.light_high_unchecked));

                line1.setBackgroundResource(R.drawable.widget_light_line_1);
                line2.setBackgroundResource(R.drawable.widget_light_line_2);
                line3.setBackgroundResource(R.drawable.widget_light_line_3);
                line4.setBackgroundResource(R.drawable.widget_light_line_4);

                blockLow.setBackgroundResource(R.drawable.widget_light_low_selector);
                blockMid.setBackgroundResource(R.drawable.widget_light_mid_selector);
                blockHigh.setBackgroundResource(R.drawable.widget_light_high_select);
                break;
        }

        // Runs for every value, including ones no case matches. An unknown level therefore still
        // clears the spinners and re-enables taps, while leaving the colours as they were.
        setWidgetClickable(true);
    }

    /**
     * 设置监听
     *
     * @param listener 监听器
     */
    public void setOnLevelChangeListener(LevelChangeListener listener) {
        this.levelChangeListener = listener;
    }

    /**
     * 组件是否可点击
     *
     * @param clickable 是否可点击
     */
    public void setWidgetClickable(boolean clickable) {
        // Only the three blocks change clickability; the labels and lines are not touched.
        blockLow.setClickable(clickable);
        blockMid.setClickable(clickable);
        blockHigh.setClickable(clickable);

        // With false, visibility is left alone, so the spinner that onClick shows stays up while
        // the widget is disabled.
        if (clickable) {
            textLow.setVisibility(View.VISIBLE);
            progressLow.setVisibility(View.INVISIBLE);
            textMid.setVisibility(View.VISIBLE);
            progressMid.setVisibility(View.INVISIBLE);
            textHigh.setVisibility(View.VISIBLE);
            progressHigh.setVisibility(View.INVISIBLE);
        }
    }
}
