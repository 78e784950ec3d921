// Stand-in for the support library's RecyclerView: a vertical android.widget.ListView whose rows come from view holders.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ListView {
    public static final int NO_POSITION = -1;

    public RecyclerView(Context context) { this(context, null); }
    public RecyclerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(0));
    }

    public void setAdapter(final Adapter adapter) {
        super.setAdapter(adapter == null ? null : new Rows(adapter));
    }

    /**
     * Ignored here, so rows always stack as a vertical list; the support RecyclerView lays out no
     * rows until a layout manager is set.
     */
    public void setLayoutManager(LayoutManager layout) {}
    public void setItemAnimator(ItemAnimator animator) {}
    public void addItemDecoration(ItemDecoration decoration) {}

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Like RecyclerView's auto-measure, an unbounded height measures every row.
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED)
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }

    private class Rows extends BaseAdapter {
        private final Adapter adapter;
        private final Map<View, ViewHolder> holders = new IdentityHashMap<>();

        Rows(Adapter adapter) {
            this.adapter = adapter;
            adapter.rows.add(this);
        }

        @Override public int getCount() { return adapter.getItemCount(); }
        @Override public Object getItem(int position) { return null; }
        @Override public long getItemId(int position) { return position; }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = convertView == null ? null : holders.get(convertView);
            if (holder == null) {
                // The view type is always 0 here, because this stub has no getItemViewType, unlike
                // RecyclerView.
                holder = adapter.onCreateViewHolder(RecyclerView.this, 0);
                holders.put(holder.itemView, holder);
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        private final List<BaseAdapter> rows = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
        public abstract void onBindViewHolder(VH holder, int position);
        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (BaseAdapter r : rows) r.notifyDataSetChanged();
        }
    }

    public static abstract class ViewHolder {
        public final View itemView;
        private int position = NO_POSITION;

        public ViewHolder(View itemView) { this.itemView = itemView; }

        public final int getLayoutPosition() { return position; }
        /**
         * This gives the same value as getLayoutPosition, unlike RecyclerView, where the adapter
         * position can differ from it or be NO_POSITION while updates are pending.
         */
        public final int getAdapterPosition() { return position; }
    }

    public static abstract class LayoutManager {}
    public static abstract class ItemAnimator {}
    public static abstract class ItemDecoration {}
}
