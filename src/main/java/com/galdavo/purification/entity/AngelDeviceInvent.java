/*
 * Carries one record between Android components as a Parcelable made of sixteen String fields and
 * five int fields. writeToParcel flattens the fields into a Parcel in a fixed order, and CREATOR
 * rebuilds an object through the private constructor, which reads them back in that same order.
 * Getters and setters only store and return values, and nothing is parsed or validated, so values
 * such as surplusDay and filterRatio stay text.
 */
package com.galdavo.purification.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AngelDeviceInvent implements Parcelable {
    private String deviceInventId;
    private String barcodeId;
    private String qrCode;
    private String filterCode;
    private String surplusDay;
    private String surplusDayWater;
    private String bindDate;
    private String filterWater;
    private String lastOperDate;
    private String certifiStatus;
    private String certifiAfter;
    private String avgDayWater;
    private String filterRatio;
    private String levelName;
    private String itemId;
    private String color;
    /**
     * The int fields default to 0, so an unset seqNum or totalDay cannot be told apart from a real
     * 0 after a round trip.
     */
    private int seqNum;
    private int currentPosition;
    private int serviceFlag;
    private int totalDay;
    /**
     * repFlag starts at 0 for objects made with the public constructor; an object rebuilt from a
     * Parcel gets whatever value was written instead.
     */
    private int repFlag = 0;

    /**
     * Leaves every String null and every int 0; callers fill it through the setters before writing
     * it to a Parcel.
     */
    public AngelDeviceInvent() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: 16 strings, then seqNum, currentPosition,
     * totalDay, serviceFlag and repFlag. Add, remove or reorder a field only in both methods
     * together. If the order differs, every later value lands in the wrong field.
     */
    private AngelDeviceInvent(Parcel p) {
        deviceInventId = p.readString();
        barcodeId = p.readString();
        qrCode = p.readString();
        filterCode = p.readString();
        surplusDay = p.readString();
        surplusDayWater = p.readString();
        bindDate = p.readString();
        filterWater = p.readString();
        lastOperDate = p.readString();
        certifiStatus = p.readString();
        certifiAfter = p.readString();
        avgDayWater = p.readString();
        filterRatio = p.readString();
        levelName = p.readString();
        itemId = p.readString();
        color = p.readString();
        seqNum = p.readInt();
        currentPosition = p.readInt();
        totalDay = p.readInt();
        serviceFlag = p.readInt();
        repFlag = p.readInt();
    }

    public String getAvgDayWater() {
        return avgDayWater;
    }

    public String getBarcodeId() {
        return barcodeId;
    }

    public String getBindDate() {
        return bindDate;
    }

    public String getCertifiAfter() {
        return certifiAfter;
    }

    public String getCertifiStatus() {
        return certifiStatus;
    }

    public String getColor() {
        return color;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public String getDeviceInventId() {
        return deviceInventId;
    }

    public String getFilterCode() {
        return filterCode;
    }

    public String getFilterRatio() {
        return filterRatio;
    }

    public String getFilterWater() {
        return filterWater;
    }

    public String getItemId() {
        return itemId;
    }

    public String getLastOperDate() {
        return lastOperDate;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getQrCode() {
        return qrCode;
    }

    public int getRepFlag() {
        return repFlag;
    }

    public int getSeqNum() {
        return seqNum;
    }

    public int getServiceFlag() {
        return serviceFlag;
    }

    public String getSurplusDay() {
        return surplusDay;
    }

    public String getSurplusDayWater() {
        return surplusDayWater;
    }

    public int getTotalDay() {
        return totalDay;
    }

    public void setAvgDayWater(String avgDayWater) {
        this.avgDayWater = avgDayWater;
    }

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }

    public void setBindDate(String bindDate) {
        this.bindDate = bindDate;
    }

    public void setCertifiAfter(String certifiAfter) {
        this.certifiAfter = certifiAfter;
    }

    public void setCertifiStatus(String certifiStatus) {
        this.certifiStatus = certifiStatus;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setDeviceInventId(String deviceInventId) {
        this.deviceInventId = deviceInventId;
    }

    public void setFilterCode(String filterCode) {
        this.filterCode = filterCode;
    }

    public void setFilterRatio(String filterRatio) {
        this.filterRatio = filterRatio;
    }

    public void setFilterWater(String filterWater) {
        this.filterWater = filterWater;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setLastOperDate(String lastOperDate) {
        this.lastOperDate = lastOperDate;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setRepFlag(int repFlag) {
        this.repFlag = repFlag;
    }

    public void setSeqNum(int seqNum) {
        this.seqNum = seqNum;
    }

    public void setServiceFlag(int serviceFlag) {
        this.serviceFlag = serviceFlag;
    }

    public void setSurplusDay(String surplusDay) {
        this.surplusDay = surplusDay;
    }

    public void setSurplusDayWater(String surplusDayWater) {
        this.surplusDayWater = surplusDayWater;
    }

    public void setTotalDay(int totalDay) {
        this.totalDay = totalDay;
    }

    /**
     * Returns 0 because no field is a file descriptor, the only case the CONTENTS_FILE_DESCRIPTOR
     * bit is for.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored because no nested Parcelable is written. The ints go out as seqNum,
     * currentPosition, totalDay, serviceFlag, repFlag, which is not their declaration order:
     * totalDay comes before serviceFlag, both here and in the constructor. With serviceFlag 1 and
     * totalDay 90, a reader that followed declaration order would get serviceFlag 90 and totalDay
     * 1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString returns it as null, so unset text fields
        // come back unchanged.
        dest.writeString(deviceInventId);
        dest.writeString(barcodeId);
        dest.writeString(qrCode);
        dest.writeString(filterCode);
        dest.writeString(surplusDay);
        dest.writeString(surplusDayWater);
        dest.writeString(bindDate);
        dest.writeString(filterWater);
        dest.writeString(lastOperDate);
        dest.writeString(certifiStatus);
        dest.writeString(certifiAfter);
        dest.writeString(avgDayWater);
        dest.writeString(filterRatio);
        dest.writeString(levelName);
        dest.writeString(itemId);
        dest.writeString(color);
        dest.writeInt(seqNum);
        dest.writeInt(currentPosition);
        dest.writeInt(totalDay);
        dest.writeInt(serviceFlag);
        dest.writeInt(repFlag);
    }

    /**
     * Android looks this up by the exact name CREATOR when unmarshalling, so it has to stay
     * public, static and final; without it, reading the object back fails with
     * BadParcelableException.
     */
    public static final Creator<AngelDeviceInvent> CREATOR = new Creator<AngelDeviceInvent>() {
        @Override
        public AngelDeviceInvent createFromParcel(Parcel p) {
            return new AngelDeviceInvent(p);
        }

        @Override
        public AngelDeviceInvent[] newArray(int size) {
            // Returns an array of the requested length with every slot null, for the Parcel
            // machinery to fill.
            return new AngelDeviceInvent[size];
        }
    };
}
