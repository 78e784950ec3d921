/*
 * Holds one device record as plain String fields that callers fill through setters and read back
 * through getters. Nothing is parsed or checked on the way in, so dates, times, flags and
 * identifiers keep whatever text the setter was given, and a field never set reads as null.
 * Implementing Serializable lets Java serialization write the whole record, since every field is a
 * String.
 */
package com.galdavo.purification.entity;

import java.io.Serializable;

/**
 * Default serialization works here only because every field is a String; a new field of a type
 * that is not Serializable would make writing an instance throw NotSerializableException.
 */
public class AngelDevice implements Serializable {
    private String activationData;
    private String activityId;
    private String address;
    private String alias;
    private String barCodeID;
    private String btId;
    private String color;
    private String cust;
    private String deviceInvent;
    private String docUrl;
    private String drawingNum;
    /**
     * Times and dates such as this one, prodbatchDate and activationData are kept as text, so any
     * ordering or arithmetic on them needs the caller to parse them first.
     */
    private String firstBootTime;
    /**
     * flag, isboot and status are String rather than boolean or int, so checks against them must
     * compare text, and null is a separate case from any value.
     */
    private String flag;
    private String imgurl;
    private String isboot;
    private String itemId;
    private String lastMaintenanceData;
    /**
     * The MAC address is stored as given, with no format or letter case enforced, so matching two
     * devices by it depends on both sources using the same text.
     */
    private String macAddress;
    private String message;
    private String prodbatchDate;
    private String specificationType;
    private String status;

    /**
     * Getters hand back the stored reference as is; before the matching setter runs they return
     * null.
     */
    public String getActivationData() {
        return activationData;
    }

    public String getAddress() {
        return address;
    }

    public String getAlias() {
        return alias;
    }

    public String getBarCodeID() {
        return barCodeID;
    }

    public String getBtId() {
        return btId;
    }

    public String getColor() {
        return color;
    }

    public String getCust() {
        return cust;
    }

    public String getDeviceInvent() {
        return deviceInvent;
    }

    public String getDocUrl() {
        return docUrl;
    }

    public String getDrawingNum() {
        return drawingNum;
    }

    public String getFirstBootTime() {
        return firstBootTime;
    }

    public String getFlag() {
        return flag;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getIsboot() {
        return isboot;
    }

    public String getItemId() {
        return itemId;
    }

    public String getLastMaintenanceData() {
        return lastMaintenanceData;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMessage() {
        return message;
    }

    public String getProdbatchDate() {
        return prodbatchDate;
    }

    public String getSpecificationType() {
        return specificationType;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Setters store the argument unchanged, null and empty text included, with no trimming or
     * format check.
     */
    public void setActivationData(String activationData) {
        this.activationData = activationData;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setBarCodeID(String barCodeID) {
        this.barCodeID = barCodeID;
    }

    public void setBtId(String btId) {
        this.btId = btId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCust(String cust) {
        this.cust = cust;
    }

    public void setDeviceInvent(String deviceInvent) {
        this.deviceInvent = deviceInvent;
    }

    public void setDocUrl(String docUrl) {
        this.docUrl = docUrl;
    }

    public void setDrawingNum(String drawingNum) {
        this.drawingNum = drawingNum;
    }

    public void setFirstBootTime(String firstBootTime) {
        this.firstBootTime = firstBootTime;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setIsboot(String isboot) {
        this.isboot = isboot;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setLastMaintenanceData(String lastMaintenanceData) {
        this.lastMaintenanceData = lastMaintenanceData;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProdbatchDate(String prodbatchDate) {
        this.prodbatchDate = prodbatchDate;
    }

    public void setSpecificationType(String specificationType) {
        this.specificationType = specificationType;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
