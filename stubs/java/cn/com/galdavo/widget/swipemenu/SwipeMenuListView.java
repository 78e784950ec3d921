// Stand-in for the maker's swipe-menu list (SwipeMenuListView): a row dragged left reveals the menu the creator builds.
package cn.com.galdavo.widget.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuListener;
    private Row touched, opened;
    private float downX, downY;
    private int startScroll;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) { this.creator = creator; }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) { menuListener = listener; }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipe(ev)) return super.onTouchEvent(ev);
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /** Follows a horizontal drag on a row; true while the drag moves a row rather than the list. */
    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touched = child instanceof Row ? (Row) child : null;
                if (opened != null && opened != touched) {
                    opened.scrollTo(0, 0);
                    opened = null;
                }
                startScroll = touched == null ? 0 : touched.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                if (!swiping && touched != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY))
                    swiping = true;
                if (swiping && touched != null)
                    touched.scrollTo(Math.max(0, Math.min(touched.menuWidth(), startScroll + (int) dx)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping && touched != null) {
                    // The row opens when dragged past half the menu width, as in the library. The
                    // library also opens or shuts a row on a quick fling, but this stub ignores
                    // the drag speed. It also snaps with scrollTo, whereas the library slides the
                    // row with an animation.
                    boolean open = touched.getScrollX() > touched.menuWidth() / 2;
                    touched.scrollTo(open ? touched.menuWidth() : 0, 0);
                    opened = open ? touched : null;
                }
                touched = null;
                break;
        }
        return swiping;
    }

    /** A list row: the app's view, with the menu laid out beyond its right edge. */
    private class Row extends ViewGroup {
        View content;
        LinearLayout menuView;
        int position;

        Row(Context context) { super(context); }

        int menuWidth() { return menuView == null ? 0 : menuView.getMeasuredWidth(); }

        void setMenu(final SwipeMenu menu) {
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                button.setTextColor(item.titleColor);
                if (item.titleSize > 0) button.setTextSize(item.titleSize);
                if (item.background != 0) button.setBackgroundResource(item.background);
                // The row always shuts before the listener is called. In the library, the listener
                // returns a boolean, and the menu stays open when it returns true.
                button.setOnClickListener(v -> {
                    scrollTo(0, 0);
                    if (opened == this) opened = null;
                    if (menuListener != null) menuListener.onMenuItemClick(position, menu, index);
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
            addView(menuView);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            measureChild(content, widthSpec, heightSpec);
            int height = content.getMeasuredHeight();
            if (menuView != null)
                menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, r - l, b - t);
            if (menuView != null) menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
        }
    }

    /** Wraps the app's adapter so that each of its views sits in a Row with the creator's menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) { this.adapter = adapter; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            View content = adapter.getView(position, row.content, parent);
            if (content != row.content) {
                if (row.content != null) row.removeView(row.content);
                row.content = content;
                row.addView(content, 0);
            }
            // The creator runs once per Row and is given no view type; the library sets the item's
            // view type on the menu first, so menus can differ by row type.
            if (row.menuView == null && creator != null) {
                SwipeMenu menu = new SwipeMenu();
                creator.create(menu);
                row.setMenu(menu);
            }
            row.position = position;
            row.scrollTo(0, 0);
            if (opened == row) opened = null;
            return row;
        }

        @Override public ListAdapter getWrappedAdapter() { return adapter; }
        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
