/*
 * A two-tab selector (water and filter) built the same way as WidgetTabState. A click maps the
 * button id to index 0 (water) or 1 (filter). selectTab resets both tabs, styles the chosen one
 * with the selected text colour and an icon, and notifies a TabStateNoTdsSelectListener. The water
 * icon is shown at construction without a callback, and the listener must be set before any click
 * or selectTab call.
 */
package com.galdavo.purification.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdavo.purification.R;

/**
 * 自定义TAB组件 state no tds
 */
public class WidgetTabStateNoTds extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TabStateNoTdsSelectListener tabSelectListener;
    private Button waterButton;
    private Button filterButton;

    /**
     * Index 0 is the selected text colour and index 1 is the normal one. Field initializers run
     * after the superclass constructor, so resources are available.
     */
    private int[] colors = new int[]{getResources().getColor(R.color.color_main), getResources().getColor(R.color.color_text)};

    private ImageView waterIcon;
    private ImageView filterIcon;

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     */
    public WidgetTabStateNoTds(Context context) {
        this(context, null);
    }

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     * @param attrs   参数
     */
    public WidgetTabStateNoTds(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化构造函数
     *
     * @param context      上下文
     * @param attrs        参数
     * @param defStyleAttr 式样
     */
    public WidgetTabStateNoTds(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * 重置样式
     */
    private void resetStyles() {

        waterButton.setTextColor(colors[1]);
        filterButton.setTextColor(colors[1]);

        waterIcon.setImageDrawable(null);
        filterIcon.setImageDrawable(null);
    }

    /**
     * 初始化组件 视图
     *
     * @param context 上下文
     */
    private void initViews(final Context context) {
        setOrientation(LinearLayout.VERTICAL);

        this.context = context;

        //根据资源文件加载视图
        LayoutInflater inflater = LayoutInflater.from(context);
        // A separate layout whose ids differ from WidgetTabState's for the buttons, while its icon
        // slots reuse the tab_state_view2 and tab_state_view3 ids.
        View rootView = inflater.inflate(R.layout.widget_tablayout_state_no_tds, null);

        //初始化控件
        filterButton = (Button) rootView.findViewById(R.id.tab_state_nt_filter);
        // The lookup order does not matter; indices come from onClick, where water is 0 and filter
        // is 1.
        waterButton = (Button) rootView.findViewById(R.id.tab_state_nt_water);

        filterButton.setOnClickListener(this);
        waterButton.setOnClickListener(this);

        //设置默认选择样式
        waterIcon = (ImageView) rootView.findViewById(R.id.tab_state_view2);
        // The water tab starts with its icon shown. Text colours stay as the layout defines them
        // until the first selectTab.
        waterIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_home_tab_h));

        filterIcon = (ImageView) rootView.findViewById(R.id.tab_state_view3);

        addView(rootView);
    }

    /**
     * 选择TAB 页
     *
     * @param position TAB页索引
     */
    public void selectTab(int position) {
        // Clears both tabs first, so an index other than 0 or 1 leaves neither selected while
        // still reaching the listener.
        resetStyles();
        switch (position) {
            case 0:
                waterButton.setTextColor(colors[0]);
                waterIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_home_tab_h));
                break;
            case 1:
                filterButton.setTextColor(colors[0]);
                filterIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_home_tab_m));
                break;
        }

        //通知回调
        tabSelectListener.onTabSelected(position);
    }

    @Override
    public void onClick(View v) {
        int position;
        switch (v.getId()) {
            case R.id.tab_state_nt_water:
                position = 0;
                break;
            case R.id.tab_state_nt_filter:
                position = 1;
                break;
            default:
                // Views other than the two tab buttons are ignored.
                return;
        }
        //选择TAB 按钮
        selectTab(position);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only delegates to the superclass; this class keeps no size.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 初始化Tab页面选择监听器
     *
     * @param listener 监听器
     */
    public void setOnTabSelectListener(TabStateNoTdsSelectListener listener) {
        // Required before the first click or selectTab, since selectTab calls it without a null
        // check.
        this.tabSelectListener = listener;
    }

    /**
     * Tab 标签选择监听器
     */
    public interface TabStateNoTdsSelectListener {

        /**
         * 选择TAB回调函数
         *
         * @param position 选择的TAB索引
         */
        void onTabSelected(int position);

    }
}
