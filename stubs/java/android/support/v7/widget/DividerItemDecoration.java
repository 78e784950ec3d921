// Stand-in for the support library's DividerItemDecoration; draws nothing.
package android.support.v7.widget;

import android.content.Context;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0, VERTICAL = 1;

    public DividerItemDecoration(Context context, int orientation) {}
}
