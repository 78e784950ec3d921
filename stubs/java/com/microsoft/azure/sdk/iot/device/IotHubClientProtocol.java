// Stand-in for the Azure IoT Hub device SDK's IotHubClientProtocol: the transport named when the client is made.
package com.microsoft.azure.sdk.iot.device;

public enum IotHubClientProtocol { MQTT }
