// Stand-in for WheelView: a plain list of the wheel's rows, styled as given, that reports the tapped row.
package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.a.b_2;

import java.util.List;

public class WheelView<T> extends ListView {
    public enum c { Common, Holo, None }

    public static class d {
        public int a = -1, b = -1, c = -1, d = -1, e = -1, f = -1;
        public float g = -1, h = -1;
    }

    public interface a_2<T> {
        void a(int position, T t);
    }

    private b_2<T> wheelAdapter;
    private d style = new d();
    private a_2<T> listener;
    private boolean clickable;

    public WheelView(Context context) { this(context, null); }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickable && listener != null) listener.a(position, wheelAdapter.getItem(position));
            }
        });
    }

    public void setWheelAdapter(b_2<T> adapter) {
        wheelAdapter = adapter;
        setAdapter(new BaseAdapter() {
            @Override public int getCount() { return wheelAdapter.getCount(); }
            @Override public Object getItem(int position) { return wheelAdapter.getItem(position); }
            @Override public long getItemId(int position) { return position; }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = wheelAdapter.getView(position, convertView, parent);
                if (row instanceof TextView) {
                    TextView text = (TextView) row;
                    if (style.c != -1) text.setTextColor(style.c);
                    if (style.e > 0) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.e);
                }
                return row;
            }
        });
    }

    public void setSkin(c skin) {}

    public void setWheelData(List<T> data) {
        wheelAdapter.setData(data);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public void setStyle(d style) {
        this.style = style;
        if (style.a != -1) setBackgroundColor(style.a);
    }

    public void setWheelClickable(boolean clickable) { this.clickable = clickable; }

    public void setOnWheelItemClickListener(a_2<T> listener) { this.listener = listener; }

    public void setLoop(boolean loop) {}

    public void setWheelSize(int size) {}
}
