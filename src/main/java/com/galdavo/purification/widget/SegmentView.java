/*
 * Presents two or three buttons as one segmented selector. It reports the chosen index to a
 * SegmentClickListener. setItems fills the button labels, hides the middle button when there are
 * only two items, and highlights the header. Each click clears all highlight styles through
 * resetStyles, highlights the clicked button, and records its index in currentPosition. The footer
 * always maps to the last index (itemCount - 1), so its position follows whatever setItems last
 * set.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galdavo.purification.R;

/**
 * 分段视图组件
 */
public class SegmentView extends FrameLayout implements View.OnClickListener {

    private Button headerButton;
    private Button middleButton;
    private Button footerButton;
    /**
     * Holds either 2 or 3. It starts at 3 to match the three buttons in the layout before setItems
     * runs.
     */
    private int itemCount = 3;
    /**
     * The index last reported to the listener. It changes only in onClick.
     */
    private int currentPosition = 0;
    private SegmentClickListener clickListener;


    /**
     * 初始化构造函数
     *
     * @param context 上下文
     */
    public SegmentView(Context context) {
        this(context, null);
    }

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     * @param attrs   配置参数
     */
    public SegmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化构造函数
     *
     * @param context      上下文
     * @param attrs        参数
     * @param defStyleAttr 组件式样
     */
    public SegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.widget_segment, null);

        headerButton = (Button) rootView.findViewById(R.id.widget_segment_headerBtn);
        middleButton = (Button) rootView.findViewById(R.id.widget_segment_middleBtn);
        footerButton = (Button) rootView.findViewById(R.id.widget_segment_footerBtn);

        headerButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        footerButton.setOnClickListener(this);

        // The buttons are found and wired on the detached root before it is attached as this
        // view's only child.
        addView(rootView);
    }

    /**
     * 恢复样式
     */
    private void resetStyles() {
        // Returns all three buttons to the unselected look. The two ends use shaped drawables,
        // while the middle uses a plain colour fill.
        headerButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_segment_left));
        middleButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_theme));
        footerButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_segment_right));

        headerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_main));
        middleButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_main));
        footerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_main));
    }

    /**
     * 设置数据
     *
     * @param items 数据信息
     */
    public void setItems(String[] items) {
        // Arrays shorter than two are ignored, which leaves the previous labels and count as they
        // were.
        if (items.length < 2) {
            return;
        }

        if (items.length == 2) {
            middleButton.setVisibility(View.GONE);
            itemCount = 2;
        } else {
            middleButton.setVisibility(View.VISIBLE);
            itemCount = 3;
        }

        headerButton.setText(items[0]);
        // With two items, items[1] is also the footer text, but the middle button is hidden, so it
        // is never seen.
        middleButton.setText(items[1]);
        // Arrays longer than three show only the first, second and last entries. For
        // {"A","B","C","D"} the buttons read A, B and D, and the entries between are dropped.
        footerButton.setText(items[items.length - 1]);
        resetStyles();

        // Every setItems call moves the highlight back to the header button.
        headerButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_segment_left_checked));
        headerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_theme));
    }

    /**
     * 获取当前选择项
     *
     * @return 当前选择项
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onClick(View v) {
        resetStyles();
        // Set to 0 first, so a view id that matches no case reports position 0.
        currentPosition = 0;
        switch (v.getId()) {
            case R.id.widget_segment_headerBtn:
                headerButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_segment_left_checked));
                headerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_theme));
                currentPosition = 0;
                break;
            case R.id.widget_segment_middleBtn:
                middleButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_main));
                middleButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_theme));
                currentPosition = 1;
                break;
            case R.id.widget_segment_footerBtn:
                footerButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_segment_right_checked));
                footerButton.setTextColor(ContextCompat.getColor(getContext(), R.color.color_theme));
                // The footer is index 1 when there are two items and index 2 when there are three,
                // so callers see contiguous indices whether or not the middle button is shown.
                currentPosition = itemCount - 1;
                break;
        }
        // Called unguarded on every click, so a listener must be set first.
        clickListener.onSegmentSelected(currentPosition);
    }

    /**
     * 设置点击监听器
     *
     * @param listener 监听器
     */
    public void setSegmentClickListener(SegmentClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 分段点击监听器
     */
    public interface SegmentClickListener {

        /**
         * 分段控件被点击后的回调
         *
         * @param position 当前点击的位置
         */
        void onSegmentSelected(int position);
    }
}
