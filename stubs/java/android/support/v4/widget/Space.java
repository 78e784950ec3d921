// Stand-in for the support library's Space (android.widget.Space is final): an invisible view that only takes room.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class Space extends View {
    public Space(Context context) { this(context, null); }
    public Space(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public Space(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getVisibility() == VISIBLE) setVisibility(INVISIBLE);
    }

    @Override
    public void draw(Canvas canvas) {}

    private static int size(int size, int spec) {
        int mode = MeasureSpec.getMode(spec), specSize = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.AT_MOST) return Math.min(size, specSize);
        return mode == MeasureSpec.EXACTLY ? specSize : size;
    }

    @Override
    protected void onMeasure(int w, int h) {
        setMeasuredDimension(size(getSuggestedMinimumWidth(), w), size(getSuggestedMinimumHeight(), h));
    }
}
