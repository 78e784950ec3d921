// Stand-in for the maker's viewfinder overlay (zxing capture): a dimmed screen around a framed scan square, with the tip below it.
package cn.com.galdavo.widget.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public final class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tip = "";

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setStrokeWidth(4);
    }

    public void setTip(String tip) {
        this.tip = tip == null ? "" : tip;
        invalidate();
    }

    public void drawViewfinder() { invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 5 / 8, l = (w - side) / 2, t = (h - side) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x80000000);
        canvas.drawRect(0, 0, w, t, paint);
        canvas.drawRect(0, t + side, w, h, paint);
        canvas.drawRect(0, t, l, t + side, paint);
        canvas.drawRect(l + side, t, w, t + side, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(tip, w / 2f, t + side + 2 * paint.getTextSize(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        canvas.drawRect(l, t, l + side, t + side, paint);
    }
}
