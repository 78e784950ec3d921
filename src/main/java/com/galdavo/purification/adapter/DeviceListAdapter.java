/*
 * Supplies rows of AngelDevice entries to an AdapterView through BaseAdapter, and reuses recycled
 * row views through a holder stored in the view's tag. Every row shows the same device icon with
 * the entry's alias and drawing number. The selectModel flag passed to the constructor fixes the
 * background: either a cycle of three gradients by position, or the third gradient on every row.
 */
package com.galdavo.purification.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavo.purification.R;
import com.galdavo.purification.entity.AngelDevice;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private List<AngelDevice> devices;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Fixed at construction; true selects the per-position three-gradient cycle in getView.
     */
    private boolean useGradient;

    public DeviceListAdapter(Context context, List<AngelDevice> data, boolean selectModel) {
        devices = data;
        this.context = context;
        useGradient = selectModel;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Returns the same value as devices.size() in every case, since a list size is never
        // negative.
        if (devices.size() <= 0) {
            return 0;
        }
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        if (devices.size() <= 0) {
            // An empty list yields null instead of calling get, which would throw.
            return null;
        }
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (devices.size() <= 0) {
            return 0;
        }
        // The row position doubles as the item id, so an id follows the position rather than the
        // device when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceListViewHolder holder = null;
        // Only a freshly inflated view looks up its children; a recycled view takes the holder
        // from its tag and skips the findViewById calls.
        if (null == convertView) {
            // Inflated with a null root, so the row's own root layout params are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.widget_item_device, null);
            holder = new DeviceListViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.device_item_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.device_item_name);
            holder.modelText = (TextView) convertView.findViewById(R.id.device_item_model);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.device_item_relative);
            convertView.setTag(holder);
        } else {
            holder = (DeviceListViewHolder) convertView.getTag();
        }
        AngelDevice device = devices.get(position);
        holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.icon_device_7));
        holder.nameText.setText(device.getAlias());
        holder.modelText.setText(device.getDrawingNum());
        if (useGradient) {
            // cycle through three gradient backgrounds
            switch (position % 3) {
                case 0:
                    holder.layout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_gradient1));
                    break;
                case 1:
                    holder.layout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_gradient2));
                    break;
                case 2:
                    holder.layout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_gradient3));
                    break;
                default:
                    break;
            }
        } else {
            // Without gradients every row uses bg_gradient3, the same background as positions 2, 5
            // and 8 in gradient mode.
            holder.layout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_gradient3));
        }
        return convertView;
    }

    private static class DeviceListViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView modelText;
        public RelativeLayout layout;
    }
}
