/*
 * View contract for showing a list of AngelDevice entries.
 */
package com.galdavo.purification.callback;

import com.galdavo.purification.entity.AngelDevice;

import java.util.List;

public interface DeviceListView {

    void showDeviceList(List<AngelDevice> devices);

}
