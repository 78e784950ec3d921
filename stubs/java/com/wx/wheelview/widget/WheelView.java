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

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {
    public enum Skin { None }

    public static class WheelViewStyle {
        public int backgroundColor = -1, textColor = -1, selectedTextColor = -1, textSize = -1, selectedTextSize = -1;
        public float textAlpha = -1, selectedTextZoom = -1;
    }

    public interface OnWheelItemClickListener<T> {
        void onItemClick(int position, T t);
    }

    private BaseWheelAdapter<T> wheelAdapter;
    private WheelViewStyle style = new WheelViewStyle();
    private OnWheelItemClickListener<T> listener;
    private boolean clickable;

    public WheelView(Context context) { this(context, null); }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickable && listener != null) listener.onItemClick(position, wheelAdapter.getItem(position));
            }
        });
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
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
                    if (style.textColor != -1) text.setTextColor(style.textColor);
                    if (style.textSize > 0) text.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
                }
                return row;
            }
        });
    }

    public void setSkin(Skin skin) {}

    public void setWheelData(List<T> data) {
        wheelAdapter.setData(data);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        if (style.backgroundColor != -1) setBackgroundColor(style.backgroundColor);
    }

    public void setWheelClickable(boolean clickable) { this.clickable = clickable; }

    public void setOnWheelItemClickListener(OnWheelItemClickListener<T> listener) { this.listener = listener; }

    public void setLoop(boolean loop) {}

    public void setWheelSize(int size) {}
}
