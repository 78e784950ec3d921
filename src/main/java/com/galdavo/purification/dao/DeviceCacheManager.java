/*
 * Finds and stores DeviceCache rows by barcode through the session's DeviceCacheDao.
 */
package com.galdavo.purification.dao;

import android.content.Context;

import com.galdavo.purification.PurificationApplication;

import java.util.List;

/**
 * 设备缓存数据管理
 */

public class DeviceCacheManager {
    private DeviceCacheDao deviceCacheDao;
    private Context context;

    public DeviceCacheManager(Context context) {
        this.context = context;
        deviceCacheDao = PurificationApplication.getDaoSession(context).getDeviceCacheDao();
    }

    public DeviceCache findByBarcode(String barcode) {
        // Loads every cached row and scans them in list order, returning the first whose barcode
        // equals the argument, or null when none does.
        List<DeviceCache> list = deviceCacheDao.queryBuilder().build().list();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getBarcode().equals(barcode)) {
                return list.get(i);
            }
        }
        return null;
    }

    public void saveOrUpdate(DeviceCache deviceCache) {
        if (findByBarcode(deviceCache.getBarcode()) == null) {
            deviceCacheDao.insert(deviceCache);
        } else {
            // The object passed in is written, not the row found above.
            deviceCacheDao.update(deviceCache);
        }
    }
}
