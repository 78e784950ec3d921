/*
 * View contract BindPresenter reports to: the bound device, the server's bind error message, or a
 * network failure.
 */
package com.galdavo.purification.callback;

import com.galdavo.purification.entity.AngelDevice;

public interface BindView {

    void showBoundDevice(AngelDevice deviceInfo);
    void showBindError(String msg);

    void onNetworkError();

}
