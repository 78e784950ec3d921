// Stand-in for WheelView's BaseWheelAdapter under its shortened name b_2: a list adapter over the wheel's data.
package com.wx.wheelview.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class b_2<T> extends BaseAdapter {
    protected List<T> a = new ArrayList<>();

    protected abstract View a(int position, View convertView, ViewGroup parent);

    public void setData(List<T> data) {
        a = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override public int getCount() { return a.size(); }
    @Override public T getItem(int position) { return a.get(position); }
    @Override public long getItemId(int position) { return position; }
    @Override public View getView(int position, View convertView, ViewGroup parent) { return a(position, convertView, parent); }
}
