// Stand-in for the tab strip library's OnTabSelectListener: a tap on another tab, or on the current one.
package cn.com.galdavo.widget.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
