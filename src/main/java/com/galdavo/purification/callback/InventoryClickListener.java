/*
 * Callback that hands a tapped inventory entry, as an AngelDeviceInvent, to its listener.
 */
package com.galdavo.purification.callback;

import com.galdavo.purification.entity.AngelDeviceInvent;

public interface InventoryClickListener {

    void onInventoryClick(AngelDeviceInvent inventory);
}
