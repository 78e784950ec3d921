// Stand-in for the support library's ViewPager: a ViewGroup that shows its adapter's pages side by side, one per screen,
// changed by setCurrentItem or a horizontal swipe.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Unlike the library ViewPager, this stub saves no current item in instance state, draws no edge
 * glow at the ends and no margin drawable, and offers no fake drag or arrow-key paging.
 */
public class ViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        void transformPage(android.view.View page, float position);
    }

    private PagerAdapter adapter;
    private final TreeMap<Integer, Object> items = new TreeMap<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PageTransformer transformer;
    private boolean reverseOrder, firstLayout = true, inLayout, dragging;
    private int current, limit = 1, margin, state;
    private float downX, downY, lastX;
    private final OverScroller scroller;
    private VelocityTracker tracker;
    private final int touchSlop, minFling;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() { dataChanged(); }
    };
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            } else {
                setState(0);
            }
        }
    };

    public ViewPager(Context context) { this(context, null); }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledPagingTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        setWillNotDraw(false);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.observe(observer, false);
            adapter.startUpdate(this);
            for (Map.Entry<Integer, Object> item : items.entrySet()) adapter.destroyItem(this, item.getKey(), item.getValue());
            adapter.finishUpdate(this);
            items.clear();
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        current = 0;
        boolean wasFirst = firstLayout;
        firstLayout = true;
        if (adapter != null) {
            adapter.observe(observer, true);
            if (!wasFirst) populate();
        }
        requestLayout();
    }

    public void setOffscreenPageLimit(int pages) {
        limit = Math.max(1, pages);
        populate();
    }

    public void setCurrentItem(int item) { setItem(item, !firstLayout, false); }

    public void setCurrentItem(int item, boolean smoothScroll) { setItem(item, smoothScroll, false); }

    public int getCurrentItem() { return current; }

    public void setPageMargin(int px) {
        margin = px;
        requestLayout();
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer pageTransformer) {
        transformer = pageTransformer;
        reverseOrder = reverseDrawingOrder;
        setChildrenDrawingOrderEnabled(pageTransformer != null);
        transformPages();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) { listeners.add(listener); }

    private int count() { return adapter == null ? 0 : adapter.getCount(); }

    private int clientWidth() { return getWidth() - getPaddingLeft() - getPaddingRight(); }

    private int pageWidth() { return clientWidth() + margin; }

    private void setItem(int item, boolean smooth, boolean always) {
        int n = count();
        if (n <= 0) return;
        item = Math.max(0, Math.min(item, n - 1));
        boolean changed = item != current;
        if (!changed && !always) return;
        current = item;
        if (firstLayout) {
            requestLayout();
        } else {
            populate();
            int dest = item * pageWidth();
            if (smooth && dest != getScrollX()) {
                // The settle always takes 400 ms here; the library scales its duration with
                // distance and fling speed, up to 600 ms.
                scroller.startScroll(getScrollX(), 0, dest - getScrollX(), 0, 400);
                setState(2);
                removeCallbacks(settle);
                postOnAnimation(settle);
            } else {
                scroller.abortAnimation();
                scrollTo(dest, 0);
                setState(0);
            }
        }
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(item);
        }
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageScrollStateChanged(newState);
    }

    private void populate() {
        if (adapter == null || getWindowToken() == null) return;
        // The library throws when the adapter count changes without notifyDataSetChanged; this
        // stub reads the new count without that check.
        int n = adapter.getCount();
        int lo = Math.max(0, current - limit), hi = Math.min(n - 1, current + limit);
        adapter.startUpdate(this);
        for (Map.Entry<Integer, Object> item : new ArrayList<>(items.entrySet())) {
            if (item.getKey() < lo || item.getKey() > hi) {
                items.remove(item.getKey());
                adapter.destroyItem(this, item.getKey(), item.getValue());
            }
        }
        for (int p = lo; p <= hi; p++) if (!items.containsKey(p)) items.put(p, adapter.instantiateItem(this, p));
        adapter.setPrimaryItem(this, current, items.get(current));
        adapter.finishUpdate(this);
    }

    private void dataChanged() {
        int n = adapter.getCount(), next = current;
        adapter.startUpdate(this);
        TreeMap<Integer, Object> kept = new TreeMap<>();
        for (Map.Entry<Integer, Object> item : items.entrySet()) {
            int pos = adapter.getItemPosition(item.getValue());
            if (pos == PagerAdapter.POSITION_UNCHANGED) pos = item.getKey();
            if (pos == PagerAdapter.POSITION_NONE) {
                adapter.destroyItem(this, item.getKey(), item.getValue());
                if (item.getKey() == current) next = Math.max(0, Math.min(current, n - 1));
            } else {
                kept.put(pos, item.getValue());
                if (item.getKey() == current) next = pos;
            }
        }
        adapter.finishUpdate(this);
        items.clear();
        items.putAll(kept);
        if (n > 0 && next != current) setItem(next, false, true);
        else populate();
        requestLayout();
    }

    @Override
    public void addView(android.view.View child, int index, LayoutParams params) {
        if (inLayout) addViewInLayout(child, index, params);
        else super.addView(child, index, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(0, widthSpec), getDefaultSize(0, heightSpec));
        inLayout = true;
        populate();
        inLayout = false;
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Every page is measured to the full client width; the library scales it by the adapter's
        // getPageWidth, which this stub's PagerAdapter lacks, and also measures decor views such
        // as tab strips apart.
        for (int i = 0; i < getChildCount(); i++) {
            android.view.View child = getChildAt(i);
            if (child.getVisibility() != GONE)
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pw = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            android.view.View child = getChildAt(i);
            int pos = positionOf(child);
            if (pos < 0 || child.getVisibility() == GONE) continue;
            int left = getPaddingLeft() + pos * pw;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (!dragging && scroller.isFinished()) scrollTo(current * pw, 0);
        firstLayout = false;
        transformPages();
    }

    private int positionOf(android.view.View child) {
        for (Map.Entry<Integer, Object> item : items.entrySet())
            if (adapter.isViewFromObject(child, item.getValue())) return item.getKey();
        return -1;
    }

    private void transformPages() {
        int w = clientWidth();
        if (transformer == null || w <= 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            android.view.View child = getChildAt(i);
            transformer.transformPage(child, (child.getLeft() - getScrollX() - getPaddingLeft()) / (float) w);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) { return reverseOrder ? childCount - 1 - i : i; }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int pw = pageWidth();
        if (pw <= 0) return;
        int pos = l / pw, px = l - pos * pw;
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) listener.onPageScrolled(pos, px / (float) pw, px);
        transformPages();
    }

    private boolean startDrag(float x, float y) {
        float dx = Math.abs(x - downX);
        // The library requires dx above the slop and half of dx above dy, and first lets a
        // scrollable child take the drag; this stub only compares dx with dy.
        if (!dragging && dx > touchSlop && dx > Math.abs(y - downY)) {
            dragging = true;
            lastX = x;
            setState(1);
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (count() == 0) return false;
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.abortAnimation();
                    setState(1);
                }
                return dragging;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getX(), ev.getY());
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int n = count();
        if (n == 0) return false;
        track(ev);
        float x = ev.getX();
        int pw = pageWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downX = lastX = x;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(x, ev.getY())) {
                    int next = (int) (getScrollX() + lastX - x);
                    lastX = x;
                    scrollTo(Math.max(0, Math.min(next, (n - 1) * pw)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && pw > 0) {
                    dragging = false;
                    tracker.computeCurrentVelocity(1000);
                    float v = tracker.getXVelocity();
                    int pos = getScrollX() / pw;
                    float offset = (getScrollX() - pos * pw) / (float) pw;
                    // The library also needs the swipe to pass a minimum fling distance, and
                    // without a fling it rounds with a 0.4 or 0.6 cut-off by direction rather than
                    // at 0.5 as here.
                    int target = Math.abs(v) > minFling ? (v > 0 ? pos : pos + 1) : Math.round(pos + offset);
                    if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) target = current;
                    setItem(target, true, true);
                }
                dragging = false;
                tracker.recycle();
                tracker = null;
                break;
        }
        return true;
    }

    private void track(MotionEvent ev) {
        if (tracker == null) tracker = VelocityTracker.obtain();
        else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) tracker.clear();
        tracker.addMovement(ev);
    }
}
