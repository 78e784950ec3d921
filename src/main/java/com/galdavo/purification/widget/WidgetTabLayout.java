/*
 * A bottom bar of four tab buttons. Each button swaps between a normal and a selected icon and
 * text colour. A click maps the button id to an index from 0 to 3, and selectTab resets all tabs,
 * highlights the chosen one, and notifies a TabLayoutSelectListener. The constructor styles the
 * first tab as selected without notifying. A listener must be set before any click or selectTab
 * call.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galdavo.purification.R;
import com.galdavo.purification.util.CommonUtils;

/**
 * 四按钮的Tab选择布局
 */
public class WidgetTabLayout extends FrameLayout implements View.OnClickListener {

    private Button mainButton;
    private Button deviceButton;
    private Button authButton;
    private Button mineButton;

    private TabLayoutSelectListener tabSelectListener;

    private int normalColor;
    private int selectedColor;

    /**
     * The first four entries are the normal icons in tab order, and the next four are the selected
     * icons, so tab i uses index i and index i + 4.
     */
    private int[] iconResIds = new int[]{
            R.mipmap.home, R.mipmap.device, R.mipmap.auth, R.mipmap.account,
            R.mipmap.home_selecter, R.mipmap.device_delecter, R.mipmap.auth_selecter, R.mipmap.account_selecter
    };

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     */
    public WidgetTabLayout(Context context) {
        this(context, null);
    }

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     * @param attrs   属性
     */
    public WidgetTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = getResources().getColor(R.color.color_text);
        selectedColor = getResources().getColor(R.color.color_main);
        initViews(context);
    }

    /**
     * 初始化视图
     *
     * @param context 上下文
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.widget_tablayout, null);

        mainButton = (Button) rootView.findViewById(R.id.tablelayout_main);
        deviceButton = (Button) rootView.findViewById(R.id.tablelayout_device);
        authButton = (Button) rootView.findViewById(R.id.tablelayout_auth);
        mineButton = (Button) rootView.findViewById(R.id.tablelayout_mine);

        mainButton.setOnClickListener(this);
        deviceButton.setOnClickListener(this);
        authButton.setOnClickListener(this);
        mineButton.setOnClickListener(this);
        addView(rootView);

        //设置初始样式
        CommonUtils.setButtonIcon(context, iconResIds[4], 1, 22, mainButton);
        // The initial selected look on tab 0 comes from direct styling and does not go through
        // selectTab, so no listener is needed at construction.
        mainButton.setTextColor(selectedColor);
    }

    /**
     * 重置所有标签样式
     */
    public void resetTabs() {
        // Public, so callers can clear every highlight without notifying the listener.
        CommonUtils.setButtonIcon(getContext(), iconResIds[0], 1, 22, mainButton);
        CommonUtils.setButtonIcon(getContext(), iconResIds[1], 1, 22, deviceButton);
        CommonUtils.setButtonIcon(getContext(), iconResIds[2], 1, 22, authButton);
        CommonUtils.setButtonIcon(getContext(), iconResIds[3], 1, 22, mineButton);

        mainButton.setTextColor(normalColor);
        deviceButton.setTextColor(normalColor);
        authButton.setTextColor(normalColor);
        mineButton.setTextColor(normalColor);
    }

    /**
     * 选中按钮切换
     *
     * @param index 按钮索引
     */
    public void selectTab(int index) {
        // Resetting first means only one tab looks selected. An index outside 0 to 3 leaves all
        // tabs normal but is still passed to the listener.
        resetTabs();
        switch (index) {
            case 0:
                CommonUtils.setButtonIcon(getContext(), iconResIds[4], 1, 22, mainButton);
                mainButton.setTextColor(selectedColor);
                break;
            case 1:
                CommonUtils.setButtonIcon(getContext(), iconResIds[5], 1, 22, deviceButton);
                deviceButton.setTextColor(selectedColor);
                break;
            case 2:
                CommonUtils.setButtonIcon(getContext(), iconResIds[6], 1, 22, authButton);
                authButton.setTextColor(selectedColor);
                break;
            case 3:
                CommonUtils.setButtonIcon(getContext(), iconResIds[7], 1, 22, mineButton);
                mineButton.setTextColor(selectedColor);
                break;
        }
        // Called unguarded, so setOnTabSelecterListener must come before the first click or
        // selectTab.
        tabSelectListener.onTabSelected(index);
    }

    public int getSize() {
        // A fixed count that matches the four buttons and the four icon pairs above.
        return 4;
    }

    @Override
    public void onClick(View v) {
        int position;
        switch (v.getId()) {
            case R.id.tablelayout_main:
                position = 0;
                break;
            case R.id.tablelayout_device:
                position = 1;
                break;
            case R.id.tablelayout_auth:
                position = 2;
                break;
            case R.id.tablelayout_mine:
                position = 3;
                break;
            // Views other than the four tabs are ignored and trigger no callback.
            default:
                return;
        }
        selectTab(position);
    }

    /**
     * 初始化标签选择监听器
     *
     * @param listener 监听器
     */
    public void setOnTabSelecterListener(TabLayoutSelectListener listener) {
        this.tabSelectListener = listener;
    }

    /**
     * 标签选择监听器
     */
    public interface TabLayoutSelectListener {

        /**
         * 切换到当前标签时的回调
         *
         * @param position 当前标签索引
         */
        void onTabSelected(int position);

    }
}
