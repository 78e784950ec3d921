// Stand-in for the Azure IoT Hub device SDK's IotHubEventCallback: told how each sent message ended.
package com.microsoft.azure.sdk.iot.device;

public interface IotHubEventCallback {
    void execute(IotHubStatusCode status, Object callbackContext);
}
