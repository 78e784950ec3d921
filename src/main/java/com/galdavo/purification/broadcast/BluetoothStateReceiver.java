package com.galdavo.purification.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdavo.purification.callback.ActionView;

/**
 * Reports Bluetooth being switched on or off to the screen that registered it for
 * BluetoothAdapter.ACTION_STATE_CHANGED: on is onCancel(), off is onConfirm().
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    private ActionView listener;

    public BluetoothStateReceiver(ActionView listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onCancel();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onConfirm();
        }
    }
}
