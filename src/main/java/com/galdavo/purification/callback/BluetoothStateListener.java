/*
 * Receives BluetoothStateReceiver's reports: onBluetoothOn for STATE_ON, onBluetoothOff for
 * STATE_OFF.
 */
package com.galdavo.purification.callback;

public interface BluetoothStateListener {

    void onBluetoothOn();
    void onBluetoothOff();

}
