/*
 * Holds one device reading: barcodeId, btid and retDate as text, the water amounts, TDS values and
 * temperature as float, and wasteWater as text. Accessors only store and return, with no unit
 * conversion or range check.
 */
package com.galdavo.purification.entity;

public class HomeDeviceBean {
    private String barcodeId;
    private String btid;
    /**
     * Float fields default to 0.0f, so a reading that was never set looks the same as a real zero.
     */
    private float inWater;
    private float outWater;
    private float pureWater;
    private String retDate;
    private float tdsInWater;
    private float tdsOutWater;
    private float temperature;
    /**
     * A float carries about seven significant digits, so a totalWater of 16777217 is stored as
     * 16777216 and large running totals lose their last units.
     */
    private float totalWater;
    /**
     * wasteWater is a String while the other amounts are float, so callers must parse it before
     * any arithmetic with them.
     */
    private String wasteWater;

    public String getBarcodeId() {
        return barcodeId;
    }

    public String getBtid() {
        return btid;
    }

    public float getInWater() {
        return inWater;
    }

    public float getOutWater() {
        return outWater;
    }

    public float getPureWater() {
        return pureWater;
    }

    public String getRetDate() {
        return retDate;
    }

    public float getTdsInWater() {
        return tdsInWater;
    }

    public float getTdsOutWater() {
        return tdsOutWater;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getTotalWater() {
        return totalWater;
    }

    public String getWasteWater() {
        return wasteWater;
    }

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }

    public void setBtid(String btid) {
        this.btid = btid;
    }

    public void setInWater(float inWater) {
        this.inWater = inWater;
    }

    public void setOutWater(float outWater) {
        this.outWater = outWater;
    }

    public void setPureWater(float pureWater) {
        this.pureWater = pureWater;
    }

    public void setRetDate(String retDate) {
        this.retDate = retDate;
    }

    public void setTdsInWater(float tdsInWater) {
        this.tdsInWater = tdsInWater;
    }

    public void setTdsOutWater(float tdsOutWater) {
        this.tdsOutWater = tdsOutWater;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTotalWater(float totalWater) {
        this.totalWater = totalWater;
    }

    public void setWasteWater(String wasteWater) {
        this.wasteWater = wasteWater;
    }
}
