/*
 * Collects scanned devices for a RecyclerView and keeps them ordered by signal strength, strongest
 * first. addDevice appends without notifying; the first add starts a handler loop that fires after
 * 500 ms and then every 3000 ms, re-sorting and redrawing only when the dirty flag shows that new
 * devices arrived. release stops the loop for good, and a click returns the ScanDeviceBean
 * currently at the tapped position to the listener.
 */
package com.galdavo.purification.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdavo.purification.R;
import com.galdavo.purification.callback.ScannedDeviceClickListener;
import com.galdavo.purification.entity.ScanDeviceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScanDeviceAdapter extends RecyclerView.Adapter<ScanDeviceAdapter.ScanDeviceViewHolder> {
    /**
     * addDevice does not notify, so a new device appears only at the next refresh tick: 500 ms
     * after the first add, then up to 3000 ms later.
     */
    private ArrayList<ScanDeviceBean> devices;
    private Context context;
    private ScannedDeviceClickListener listener;
    /**
     * isIdle becomes false once the refresh loop starts or the adapter is released. dirty is set
     * by every add and cleared when a sort runs.
     */
    private boolean isIdle = true;
    private boolean dirty;

    public ScanDeviceAdapter(Context context) {
        this.context = context;
        devices = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public ScanDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final ScanDeviceViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    public void bindItem(final ScanDeviceViewHolder holder, final int position) {
        ScanDeviceBean device = devices.get(position);
        holder.nameText.setText(device.getName());
        holder.addressText.setText(device.getAddress());
        holder.signalText.setText(device.getRssi() + "");
        // A listener set after this row was bound is attached only when the row is bound again.
        if (null != listener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the layout position at tap time because periodic sorting moves devices
                    // between rows after they were bound.
                    int position = holder.getLayoutPosition();
                    listener.onScannedDeviceClick(devices.get(position));
                }
            });
        }
    }

    public void setListener(ScannedDeviceClickListener listener) {
        this.listener = listener;
    }

    public void addDevice(ScanDeviceBean device) {
        devices.add(device);
        dirty = true;
        // start the periodic re-sort on the first added device
        if (isIdle) {
            isIdle = false;
            refreshHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    public ScanDeviceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so the item's root layout params are not resolved against the
        // RecyclerView.
        View view = inflater.inflate(R.layout.widget_item_scan_device, null);
        ScanDeviceViewHolder holder = new ScanDeviceViewHolder(view);
        return holder;
    }

    public void clear() {
        // dirty and isIdle stay as they are, so the refresh loop keeps running after a clear.
        devices.clear();
        notifyDataSetChanged();
    }

    /**
     * Created with no looper argument, so it runs on the looper of the thread that constructs the
     * adapter. handleMessage always schedules the next tick, which keeps the loop alive until
     * release.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (dirty) {
                dirty = false;
                Collections.sort(devices, rssiComparator);
                notifyDataSetChanged();
            }
            refreshHandler.sendEmptyMessageDelayed(0, 3000);
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing by default.
            return false;
        }
    });

    public void release() {
        if (refreshHandler != null) {
            // Passing null removes every pending message, which ends the 3000 ms cycle.
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }
        // Keeping isIdle false stops addDevice from scheduling on the handler that is now null.
        isIdle = false;
    }

    public static class ScanDeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView addressText;
        TextView signalText;

        public ScanDeviceViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.scan_item_deviceName);
            addressText = (TextView) itemView.findViewById(R.id.scan_item_deviceAddress);
            signalText = (TextView) itemView.findViewById(R.id.scan_item_deviceSignal);
        }
    }

    // strongest signal first
    private Comparator<ScanDeviceBean> rssiComparator = new Comparator<ScanDeviceBean>() {
        @Override
        public int compare(ScanDeviceBean o1, ScanDeviceBean o2) {
            return compareByRssi(o1, o2);
        }

        public int compareByRssi(ScanDeviceBean device1, ScanDeviceBean device2) {
            // Higher RSSI sorts first: comparing -40 with -70 returns -1, so -40 comes before -70;
            // equal values keep their order because Collections.sort is stable.
            if (device1.getRssi() < device2.getRssi()) {
                return 1;
            } else if (device1.getRssi() > device2.getRssi()) {
                return -1;
            } else {
                return 0;
            }
        }
    };
}
