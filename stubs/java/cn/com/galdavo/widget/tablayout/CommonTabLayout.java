// Stand-in for the maker's tab strip widget (CommonTabLayout): a horizontally scrolling row of text tabs.
package cn.com.galdavo.widget.tablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cn.com.galdavo.widget.tablayout.listener.CustomTabEntity;
import cn.com.galdavo.widget.tablayout.listener.OnTabSelectListener;

public class CommonTabLayout extends HorizontalScrollView {
    private static final int SELECTED_COLOR = 0xFF1E88E5, NORMAL_COLOR = 0xFF757575;
    private final LinearLayout strip;
    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private int current;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabData(ArrayList<CustomTabEntity> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs: each at least 48dp wide, sharing out any spare width. */
    public void notifyDataSetChanged() {
        strip.removeAllViews();
        int width = Math.round(48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs.get(i).getTabTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> {
                if (position == current) {
                    if (listener != null) listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT, 1f));
        }
        setCurrentTab(current);
    }

    /** Selects a tab without telling the listener. */
    public void setCurrentTab(int index) {
        current = index;
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
            tab.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
