package com.galdavo.purification.callback;

import com.galdavo.purification.entity.AngelDeviceInvent;

public interface InventoryView {

    void showInventory(AngelDeviceInvent inventory);
}
