/*
 * Wheel adapter that shows each Region's name as a centred text cell, reusing the passed view when
 * there is one. Cells are 40 dp tall, converted with the system display metrics, so a density of 2
 * gives 80 pixels; line spacing adds 8 pixels.
 */
package com.galdavo.purification.widget.citypicker;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

public class CityWheelAdapter extends BaseWheelAdapter<Region> {

    private Context context;

    public CityWheelAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View bindView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = new TextView(context);
        }

        TextView cell = (TextView) view;
        cell.setText(mList.get(i).getName());
        cell.setGravity(Gravity.CENTER);
        cell.setLineSpacing(8f,1f);
        cell.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, Resources.getSystem().getDisplayMetrics()));
        return view;
    }
}
