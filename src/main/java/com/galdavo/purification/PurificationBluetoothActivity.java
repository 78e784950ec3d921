package com.galdavo.purification;

/**
 * Base of the screens that talk to the purifier over Bluetooth (home, device info, filter
 * certification, device scan). Each of them checks the adapter and asks for it to be enabled
 * itself, so the base adds nothing beyond PurificationBaseActivity.
 */
public abstract class PurificationBluetoothActivity extends PurificationBaseActivity {
}
