/*
 * View contract DevicePresenter reports to, one method per device request. Each reports server
 * time, boot status verification, boot code, filter scan, filter parameters, filter replacement,
 * alias change or device lookup, mostly as a success flag plus a message, encoded value or device.
 */
package com.galdavo.purification.callback;

import com.galdavo.purification.entity.AngelDevice;

public interface FilterView {

    void showServerTime(String time);

    void showVerifyResult(boolean success, String message);
    void showBootCode(boolean success, String bootCode, String barCode);

    void showFilterScanResult(boolean success, String message, String barCode);
    void showFilterParamResult(boolean success, String message);
    void showFilterReplaceResult(boolean success, String message);
    void showAliasResult(boolean success, String message);

    void showDevice(boolean success, AngelDevice device);

}
