/*
 * Callback that hands a tapped scan result, as a ScanDeviceBean, to its listener.
 */
package com.galdavo.purification.callback;

import com.galdavo.purification.entity.ScanDeviceBean;

public interface ScannedDeviceClickListener {

    void onScannedDeviceClick(ScanDeviceBean device);

}
