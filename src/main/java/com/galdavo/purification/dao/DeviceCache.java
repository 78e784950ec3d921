/*
 * Holds one cached reading per device barcode: alias, raw-water and purified-water values,
 * desalination rate, and a cache type string. DeviceCacheManager looks rows up by barcode and
 * inserts or updates them through DeviceCacheDao. The Float fields are boxed, so each may be null
 * when a value was never set.
 */
package com.galdavo.purification.dao;

/**
 * 设备数据缓存表
 */

public class DeviceCache {
    /**
     * 设备的barcode
     */
    private String barcode;
    /**
     * 设备的别名
     */
    private String alias;
    /**
     * 设备的原水
     */
    private Float inWater;
    /**
     * 设备的净水
     */
    private Float outWater;
    /**
     * 设备的脱盐率
     */
    private Float desalinationRate;
    /**
     * 缓存的类型
     */
    private String type;

    public DeviceCache() {
    }

    /**
     * Argument order is barcode, alias, inWater, outWater, desalinationRate, type; the three Float
     * arguments are positional, and swapping them compiles silently.
     */
    public DeviceCache(String barcode, String alias, Float inWater,
                       Float outWater, Float desalinationRate, String type) {
        this.barcode = barcode;
        this.alias = alias;
        this.inWater = inWater;
        this.outWater = outWater;
        this.desalinationRate = desalinationRate;
        this.type = type;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setInWater(Float inWater) {
        this.inWater = inWater;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getAlias() {
        return alias;
    }

    public void setOutWater(Float outWater) {
        this.outWater = outWater;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Float getInWater() {
        return inWater;
    }

    public void setDesalinationRate(Float desalinationRate) {
        this.desalinationRate = desalinationRate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Float getOutWater() {
        return outWater;
    }

    public Float getDesalinationRate() {
        return desalinationRate;
    }

    public String getType() {
        return type;
    }

}
