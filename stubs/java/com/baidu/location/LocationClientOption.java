// Stand-in for the Baidu location SDK's LocationClientOption: what the client stand-in asks Android's LocationManager for.
package com.baidu.location;

public class LocationClientOption {
    /** Hight_Accuracy (the SDK's spelling) uses both the GPS and the network provider, as the client stand-in always does. */
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;
    boolean needAddress;

    public void setScanSpan(int millis) { scanSpan = millis; }

    public void setIsNeedAddress(boolean need) { needAddress = need; }

    // The options below have no counterpart in Android's LocationManager and Geocoder: the fixes come as they give them
    // (WGS-84 coordinates, whatever the coordinate type).
    public void setLocationMode(LocationMode mode) { }

    public void setCoorType(String type) { }

    public void setIsNeedLocationDescribe(boolean need) { }

    public void setNeedDeviceDirect(boolean need) { }

    public void setLocationNotify(boolean notify) { }

    public void setIgnoreKillProcess(boolean ignore) { }

    public void setIsNeedLocationPoiList(boolean need) { }

    public void SetIgnoreCacheException(boolean ignore) { }

    public void setIsNeedAltitude(boolean need) { }
}
