// Stand-in for the Azure IoT Hub device SDK's DeviceClient (the hub is not rebuilt): keeps what was sent and reports each message's status.
package com.microsoft.azure.sdk.iot.device;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceClient {
    /** Every message sent on an open client, in order. */
    public final List<Message> sent = new CopyOnWriteArrayList<>();
    private volatile boolean open;
    private final String host;

    /** Takes "HostName=...;DeviceId=...;SharedAccessKey=..." (or SharedAccessSignature=...). */
    public DeviceClient(String connString, IotHubClientProtocol protocol) throws URISyntaxException {
        Map<String, String> parts = new HashMap<>();
        for (String part : connString.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) parts.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
        host = parts.get("HostName");
        if (host == null || parts.get("DeviceId") == null || !(parts.containsKey("SharedAccessKey") || parts.containsKey("SharedAccessSignature")))
            throw new URISyntaxException(connString, "not an IoT Hub device connection string");
        if (new URI("mqtts://" + host).getHost() == null) throw new URISyntaxException(host, "not a host name");
    }

    /** Reaches the hub: fails when its host name can't be resolved. */
    public void open() throws IOException {
        InetAddress.getByName(host);
        open = true;
    }

    public void sendEventAsync(Message message, IotHubEventCallback callback, Object callbackContext) {
        if (open) sent.add(message);
        if (callback != null) callback.execute(open ? IotHubStatusCode.OK_EMPTY : IotHubStatusCode.ERROR, callbackContext);
    }

    public void close() throws IOException { open = false; }
}
