/*
 * Binds AngelDeviceInvent entries to device rows. Each row shows a filter code, a gradient bar
 * clamped to 0..100 beside the raw ratio as a percentage, a state icon and label, and an operation
 * button. The certifiAfter value drives the layout: it picks the button text and whether the state
 * views show, the certification status then picks the icon and label, and the value 8 swaps the
 * button for a progress bar. Each bind writes the row position into the entry, and button taps
 * pass that entry to the InventoryClickListener set through setListener.
 */
package com.galdavo.purification.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdavo.purification.R;
import com.galdavo.purification.callback.InventoryClickListener;
import com.galdavo.purification.entity.AngelDeviceInvent;
import com.galdavo.purification.widget.WidgetGradientBar;

import java.util.List;

public class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoAdapter.DeviceInfoViewHolder> {
    private Context context;
    private List<AngelDeviceInvent> devices;
    private InventoryClickListener listener;

    public DeviceInfoAdapter(Context context, List<AngelDeviceInvent> data) {
        this.context = context;
        devices = data;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public DeviceInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DeviceInfoViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(DeviceInfoViewHolder holder, final int position) {
        final AngelDeviceInvent device = devices.get(position);
        // Records the index on the entry so the click callback, which receives only the entry, can
        // find its row.
        device.setCurrentPosition(position);
        holder.positionText.setText(device.getFilterCode());
        float ratio;
        String deviceRatio = device.getFilterRatio();
        // A null or empty ratio gives an empty bar and a cleared label; any other value must parse
        // as a float or parseFloat throws.
        if (deviceRatio != null && !deviceRatio.isEmpty()) {
            ratio = Float.parseFloat(deviceRatio);
            // clamp the bar value to 0..100
            if (ratio > 100) {
                ratio = 100;
            } else if (ratio < 0) {
                ratio = 0;
            }
            // Uses the original string, so "-5" sets the bar to 0 yet still reads -5%.
            holder.levelText.setText(device.getFilterRatio() + "%");
            holder.gradientBar.setValue(ratio);
            // Requires a non-null color; an empty one leaves the bar's current gradient color
            // unchanged.
            if (!device.getColor().isEmpty()) {
                holder.gradientBar.setGradientColor(Color.parseColor(device.getColor()));
            }
        } else {
            holder.gradientBar.setValue(0);
            holder.levelText.setText("");
        }
        // Both fields must hold integer text, because parseInt throws on null or non-numeric
        // input.
        int certificationStatus = Integer.parseInt(device.getCertifiStatus());
        int beforeOrAfter = Integer.parseInt(device.getCertifiAfter());
        Log.i("kindergarten", beforeOrAfter + "");
        // Only the values 0 and 1 update the state views and the button text; any other value,
        // such as 8, leaves them as they were from the holder's previous binding.
        if (1 == beforeOrAfter) {
            holder.stateImage.setVisibility(View.VISIBLE);
            holder.stateText.setVisibility(View.VISIBLE);
            holder.operationButton.setText(context.getString(R.string.detail_parameter_37));
            // With beforeOrAfter 1, a status other than 0 or 1 makes the state views visible but
            // keeps the icon and label already on the recycled holder.
            if (certificationStatus == 0) {
                holder.stateImage.setImageResource(R.mipmap.icon_device_2);
                holder.stateText.setText(context.getString(R.string.detail_parameter_15));
            } else if (1 == certificationStatus) {
                holder.stateImage.setImageResource(R.mipmap.icon_device_1);
                holder.stateText.setText(context.getString(R.string.detail_parameter_14));

            }
        } else if (0 == beforeOrAfter) {
            holder.stateImage.setVisibility(View.INVISIBLE);
            holder.stateText.setVisibility(View.INVISIBLE);
            holder.operationButton.setText(context.getString(R.string.detail_parameter_16));
        }
        // value 8 shows the progress indicator instead of the button
        if (8 == beforeOrAfter) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.operationButton.setVisibility(View.INVISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the progress bar's space in the row layout for
            // every other value.
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.operationButton.setVisibility(View.VISIBLE);
        }
        holder.operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the entry captured at bind time to whichever listener the field holds at
                // tap time.
                listener.onInventoryClick(device);
            }
        });
    }

    public void setListener(InventoryClickListener listener) {
        this.listener = listener;
    }

    public DeviceInfoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against parent without attaching, so the parent's layout params apply and the
        // RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.widget_item_devcieinfo, parent, false);
        DeviceInfoViewHolder holder = new DeviceInfoViewHolder(view);
        return holder;
    }

    public class DeviceInfoViewHolder extends RecyclerView.ViewHolder {
        TextView positionText;
        WidgetGradientBar gradientBar;
        TextView levelText;
        ImageView stateImage;
        TextView stateText;
        Button operationButton;
        ProgressBar progressBar;

        public DeviceInfoViewHolder(View itemView) {
            super(itemView);
            positionText = (TextView) itemView.findViewById(R.id.device_item_positionText);
            gradientBar = (WidgetGradientBar) itemView.findViewById(R.id.device_item_gradientBar);
            levelText = (TextView) itemView.findViewById(R.id.device_item_levelText);
            stateImage = (ImageView) itemView.findViewById(R.id.device_item_stateImg);
            stateText = (TextView) itemView.findViewById(R.id.device_item_stateText);
            operationButton = (Button) itemView.findViewById(R.id.device_item_operationBtn);
            progressBar = (ProgressBar) itemView.findViewById(R.id.device_item_progress);
        }
    }
}
