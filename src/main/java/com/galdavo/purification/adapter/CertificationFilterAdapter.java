/*
 * Binds a list of AngelDeviceInvent entries to filter rows. Each row shows a filter code, a
 * gradient bar clamped to 0..100 next to the raw ratio as a percentage, and an operation area
 * whose content depends on the entry's certification status. Each bind also writes the row
 * position back into the entry, and the operation button hands that entry to the
 * InventoryClickListener registered through setListener. The list is held by reference, and
 * getItemCount reads its current size.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdavo.purification.R;
import com.galdavo.purification.callback.InventoryClickListener;
import com.galdavo.purification.entity.AngelDeviceInvent;
import com.galdavo.purification.widget.WidgetGradientBar;

import java.util.List;

public class CertificationFilterAdapter extends RecyclerView.Adapter<CertificationFilterAdapter.CertificationViewHolder> {
    private Context context;
    /**
     * Held by reference; binding changes its entries through setCurrentPosition.
     */
    private List<AngelDeviceInvent> devices;
    private InventoryClickListener listener;

    public CertificationFilterAdapter(Context context, List<AngelDeviceInvent> data) {
        this.context = context;
        devices = data;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public CertificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CertificationViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(CertificationViewHolder holder, final int position) {
        final AngelDeviceInvent device = devices.get(position);
        // Stores the bound index on the entry, so a listener that receives only the entry can
        // still tell which row it came from.
        device.setCurrentPosition(position);
        holder.positionText.setText(device.getFilterCode());
        float ratio;
        String deviceRatio = device.getFilterRatio();
        // A null or empty ratio skips parsing and takes the else branch, which shows an empty bar
        // and a blank label.
        if (deviceRatio != null && !deviceRatio.isEmpty()) {
            // Throws NumberFormatException for non-numeric text, so a non-empty ratio must parse
            // as a float.
            ratio = Float.parseFloat(deviceRatio);
            // clamp the bar value to 0..100
            if (ratio > 100) {
                ratio = 100;
            } else if (ratio < 0) {
                ratio = 0;
            }
            // The label shows the unclamped string, so a ratio of "120" draws a full bar but still
            // reads 120%.
            holder.levelText.setText(device.getFilterRatio() + "%");
            holder.gradientBar.setValue(ratio);
            // getColor must not be null here; an empty color leaves the bar with whatever gradient
            // color it already had, possibly from an earlier binding of this recycled holder.
            if (!device.getColor().isEmpty()) {
                holder.gradientBar.setGradientColor(Color.parseColor(device.getColor()));
            }
        } else {
            holder.gradientBar.setValue(0);
            holder.levelText.setText("");
        }
        // Both status strings must hold integer text, because parseInt throws on null or
        // non-numeric values and the bind fails.
        int certificationStatus = Integer.parseInt(device.getCertifiStatus());
        int beforeOrAfter = Integer.parseInt(device.getCertifiAfter());
        int service = device.getServiceFlag();
        Log.i("kindergarten", "STATUS: " + certificationStatus);
        // Each branch sets the visibility of all three of progress bar, button and text, so a
        // recycled holder does not keep the previous row's arrangement.
        if (certificationStatus == 0) {
            holder.progressBar.setVisibility(View.GONE);
            holder.operationButton.setVisibility(View.VISIBLE);
            holder.operationText.setVisibility(View.INVISIBLE);
            // detail_parameter_38 is used only when the service flag is nonzero and beforeOrAfter
            // is exactly 1; for example, service 1 with beforeOrAfter 0 still shows
            // detail_parameter_16.
            if (service == 0 || 1 != beforeOrAfter) {
                holder.operationButton.setText(context.getString(R.string.detail_parameter_16));
            } else {
                holder.operationButton.setText(context.getString(R.string.detail_parameter_38));
            }
        } else if (8 == certificationStatus) {
            // status 8 shows the progress indicator instead of the button
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.operationButton.setVisibility(View.INVISIBLE);
            holder.operationText.setVisibility(View.INVISIBLE);
        } else {
            // Any status other than 0 and 8 shows the static operation text instead of the button.
            holder.operationButton.setVisibility(View.INVISIBLE);
            holder.operationText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
        holder.operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the final device captured at bind time, which is the entry for this row
                // as last bound.
                listener.onInventoryClick(device);
            }
        });
    }

    public void setListener(InventoryClickListener listener) {
        this.listener = listener;
    }

    public CertificationViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // A fresh inflater is obtained from the adapter's context for each holder created.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.widget_item_certificationfilter, parent, false);
        CertificationViewHolder holder = new CertificationViewHolder(view);
        return holder;
    }

    public class CertificationViewHolder extends RecyclerView.ViewHolder {
        TextView positionText;
        WidgetGradientBar gradientBar;
        TextView levelText;
        Button operationButton;
        TextView operationText;
        private ProgressBar progressBar;

        public CertificationViewHolder(View itemView) {
            super(itemView);
            positionText = (TextView) itemView.findViewById(R.id.item_certificationfilter_position);
            gradientBar = (WidgetGradientBar) itemView.findViewById(R.id.item_certificationfilter_gradientbar);
            levelText = (TextView) itemView.findViewById(R.id.item_certificationfilter_level);
            operationButton = (Button) itemView.findViewById(R.id.item_certificationfilter_operationBtn);
            operationText = (TextView) itemView.findViewById(R.id.item_certificationfilter_operationText);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_certificationfilter_operationProgress);
        }
    }
}
