// Stand-in for the Azure IoT Hub device SDK's IotHubStatusCode: how a sent message ended.
package com.microsoft.azure.sdk.iot.device;

public enum IotHubStatusCode { OK_EMPTY, ERROR }
