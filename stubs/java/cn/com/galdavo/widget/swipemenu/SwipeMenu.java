// Stand-in for the swipe-menu library's SwipeMenu: the items one row reveals.
package cn.com.galdavo.widget.swipemenu;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
