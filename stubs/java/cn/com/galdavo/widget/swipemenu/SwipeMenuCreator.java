// Stand-in for the swipe-menu library's SwipeMenuCreator: the app fills each row's menu.
package cn.com.galdavo.widget.swipemenu;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
