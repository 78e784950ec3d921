// Stand-in for the Azure IoT Hub device SDK's Message: one telemetry message, a UTF-8 body.
package com.microsoft.azure.sdk.iot.device;

import java.nio.charset.StandardCharsets;

public class Message {
    private final byte[] body;

    public Message(String body) { this.body = body.getBytes(StandardCharsets.UTF_8); }

    public byte[] getBytes() { return body; }
}
