package com.galdavo.purification.callback;

import com.galdavo.purification.entity.ScanDeviceBean;

public interface ScanView {

    void showScannedDevice(ScanDeviceBean bluetooth);

}
