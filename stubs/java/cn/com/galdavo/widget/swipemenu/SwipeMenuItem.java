// Stand-in for the swipe-menu library's SwipeMenuItem: one button of a row's menu.
package cn.com.galdavo.widget.swipemenu;

import android.content.Context;

public class SwipeMenuItem {
    private final Context context;
    int background, width, titleColor, titleSize;
    String title;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int resId) { background = resId; }

    public void setWidth(int px) { width = px; }

    public void setTitle(int resId) { title = context.getString(resId); }

    public void setTitleColor(int argb) { titleColor = argb; }

    public void setTitleSize(int sp) { titleSize = sp; }
}
