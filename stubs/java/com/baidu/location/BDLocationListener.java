// Stand-in for the Baidu location SDK's BDLocationListener: receives each fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    /** Wi-Fi hotspot reports; Android's LocationManager gives none. */
    void onConnectHotSpotMessage(String hotSpot, int linkStatus);
}
