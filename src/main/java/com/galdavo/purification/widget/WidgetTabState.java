/*
 * A three-tab selector (quality, volume, state). The selected tab is shown by the text colour and
 * an icon under the button. Clicks map the button id to an index from 0 to 2, and selectTab clears
 * all icons and colours, styles the chosen tab, and notifies a TabStateSelectListener.
 * Construction shows the quality icon as the default selection without calling the listener. The
 * listener must be set before any click or selectTab call.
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
 * 自定义TAB组件
 */
public class WidgetTabState extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TabStateSelectListener tabSelectListener;
    private Button qualityButton;
    private Button volumeButton;
    private Button stateButton;

    /**
     * Index 0 is the selected text colour and index 1 is the normal one. Field initializers run
     * after the superclass constructor, so getResources is usable here.
     */
    private int[] colors = new int[]{getResources().getColor(R.color.color_main), getResources().getColor(R.color.color_text)};

    private ImageView qualityIcon;
    private ImageView volumeIcon;
    private ImageView stateIcon;

    private int width;

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     */
    public WidgetTabState(Context context) {
        this(context, null);
    }

    /**
     * 初始化构造函数
     *
     * @param context 上下文
     * @param attrs   参数
     */
    public WidgetTabState(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化构造函数
     *
     * @param context      上下文
     * @param attrs        参数
     * @param defStyleAttr 式样
     */
    public WidgetTabState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Builds and attaches the layout before any public method can use the buttons or icons.
        initViews(context);
    }


    /**
     * 重置样式
     */
    private void resetStyles() {

        qualityButton.setTextColor(colors[1]);
        volumeButton.setTextColor(colors[1]);
        stateButton.setTextColor(colors[1]);

        // A null drawable empties each icon slot, so only the tab that selectTab picks shows an
        // icon.
        qualityIcon.setImageDrawable(null);
        volumeIcon.setImageDrawable(null);
        stateIcon.setImageDrawable(null);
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
        View rootView = inflater.inflate(R.layout.widget_tablayout_state, null);

        //初始化控件
        qualityButton = (Button) rootView.findViewById(R.id.tab_state_quality);
        volumeButton = (Button) rootView.findViewById(R.id.tab_state_volume);
        stateButton = (Button) rootView.findViewById(R.id.tab_state_state);


        qualityButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        stateButton.setOnClickListener(this);

        //设置默认选择样式
        qualityIcon = (ImageView) rootView.findViewById(R.id.tab_state_view1);
        // Only the icon is set for the default selection. The button text colours stay as the
        // layout defines them until the first selectTab.
        qualityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_home_tab_h));

        volumeIcon = (ImageView) rootView.findViewById(R.id.tab_state_view2);
        stateIcon = (ImageView) rootView.findViewById(R.id.tab_state_view3);

        addView(rootView);
    }

    /**
     * 选择TAB 页
     *
     * @param position TAB页索引
     */
    public void selectTab(int position) {
        // Always resets first. An index outside 0 to 2 leaves every tab unselected but is still
        // reported to the listener.
        resetStyles();
        switch (position) {
            case 0:
                qualityButton.setTextColor(colors[0]);
                qualityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_home_tab_h));
                break;
            case 1:
                volumeButton.setTextColor(colors[0]);
                volumeIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_home_tab_m));
                break;
            case 2:
                stateButton.setTextColor(colors[0]);
                // Positions 1 and 2 use the same icon resource, which differs from the one used
                // for position 0.
                stateIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_home_tab_m));
                break;
        }

        //通知回调
        tabSelectListener.onTabSelected(position);
    }

    @Override
    public void onClick(View v) {
        int position;
        switch (v.getId()) {
            case R.id.tab_state_quality:
                position = 0;
                break;
            case R.id.tab_state_volume:
                position = 1;
                break;
            case R.id.tab_state_state:
                position = 2;
                break;
            default:
                // Views other than the three tab buttons produce no selection and no callback.
                return;
        }
        //选择TAB 按钮
        selectTab(position);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
    }

    /**
     * 初始化Tab页面选择监听器
     *
     * @param listener 监听器
     */
    public void setOnTabSelectListener(TabStateSelectListener listener) {
        // Must be set before the first click or selectTab, because selectTab calls the listener
        // unguarded.
        this.tabSelectListener = listener;
    }

    /**
     * Tab 标签选择监听器
     */
    public interface TabStateSelectListener {

        /**
         * 选择TAB回调函数
         *
         * @param position 选择的TAB索引
         */
        void onTabSelected(int position);

    }
}
