package com.galdavo.purification.broadcast;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdavo.purification.callback.BluetoothStateListener;

/**
 * Reports Bluetooth being switched on or off to the screen that registered it for
 * BluetoothAdapter.ACTION_STATE_CHANGED: on is onBluetoothOn(), off is onBluetoothOff().
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    private BluetoothStateListener listener;

    public BluetoothStateReceiver(BluetoothStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            listener.onBluetoothOn();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            listener.onBluetoothOff();
        }
    }
}
