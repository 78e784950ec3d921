/*
 * Wraps a location SDK client for one Context: the constructor creates the client with a
 * high-accuracy default option, listeners are registered through addListener, and start and stop
 * switch location updates on and off. setOption swaps in another option and stops a running client
 * without restarting it, so start must be called again afterwards.
 */
package com.galdavo.purification.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    private LocationClient client = null;
    private LocationClientOption defaultOption;
    private LocationClientOption customOption;
    private final String lock = "LOCK";

    public LocationHelper(Context context) {
        if (null == client) {
            client = new LocationClient(context);
            client.setLocOption(getDefaultOption());
        }
    }

    /**
     * Built once and cached. Requests high-accuracy bd09ll coordinates with address, location
     * description and nearby POI lists, no direction and no altitude, and a scan span of 1 << 10,
     * that is 1024.
     */
    public LocationClientOption getDefaultOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
            defaultOption.setCoorType("bd09ll");//设置返回的定位结果坐标系
            defaultOption.setScanSpan(1 << 10);
            defaultOption.setIsNeedAddress(true);//设置是否需要地址信息
            defaultOption.setIsNeedLocationDescribe(true);//设置是否需要地址描述
            defaultOption.setNeedDeviceDirect(false);//设置是否需要设备方向结果
            defaultOption.setLocationNotify(false);
            defaultOption.setIgnoreKillProcess(true);
            defaultOption.setIsNeedLocationDescribe(true);//设置是否需要位置描述
            defaultOption.setIsNeedLocationPoiList(true);
            defaultOption.SetIgnoreCacheException(false);
            defaultOption.setIsNeedAltitude(false);//设置定位时是否需要海拔信息
        }
        return defaultOption;
    }

    public boolean addListener(BDLocationListener listener) {
        if (listener != null) {
            client.registerLocationListener(listener);
            return true;
        }
        return false;
    }

    /**
     * A null option is rejected with false, and the current option and the client's started state
     * stay as they were.
     */
    public boolean setOption(LocationClientOption option) {
        if (option != null) {
            if (client.isStarted()) {
                client.stop();
            }
            customOption = option;
            client.setLocOption(option);
            return true;
        }
        return false;
    }

    /**
     * Checks and changes the started state under the shared lock, so concurrent start and stop
     * calls are applied one at a time.
     */
    public void start() {
        synchronized (lock) {
            if (null != client && !client.isStarted()) {
                client.start();
            }
        }
    }

    public void removeListener(BDLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    public void stop() {
        synchronized (lock) {
            if (null != client && client.isStarted()) {
                client.stop();
            }
        }
    }
}
