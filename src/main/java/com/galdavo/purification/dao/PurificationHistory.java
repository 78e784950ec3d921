/*
 * Holds one history record: temperature and inlet and outlet TDS as integers, and desalination
 * rate, check time, type, pure water and total water as strings, with a Long id.
 * PurificationDaoSession registers PurificationHistroyDao for this class.
 */
package com.galdavo.purification.dao;

/**
 * 普通客户历史
 */

public class PurificationHistory {
    /**
     * Boxed, so null is allowed; getId returns null until setId or the full constructor supplies a
     * value.
     */
    private Long id;
    /*温度*/
    private Integer temperature;
    /*原水 tdsIn*/
    private Integer tdsIn;
    /*净水 tdsOut*/
    private Integer tdsOut;
    /*脱盐率 desalinationRate*/
    private String desalinationRate;
    /*记录检测时间 retDate*/
    private String retDate;
    /*类型*/
    private String type;
    /*净水量 */
    private String pureWater;
    /*总水量*/
    private String totalWater;


    public PurificationHistory() {
    }

    /**
     * desalinationRate is the last argument even though its field is declared before retDate. Keep
     * this order when calling, because the String arguments can swap without a compile error.
     */
    public PurificationHistory(Long id, Integer temperature, Integer tdsIn,
                               Integer tdsOut, String retDate, String type, String pureWater,
                               String totalWater, String desalinationRate) {
        this.id = id;
        this.temperature = temperature;
        this.tdsIn = tdsIn;
        this.tdsOut = tdsOut;
        this.retDate = retDate;
        this.type = type;
        this.pureWater = pureWater;
        this.totalWater = totalWater;
        this.desalinationRate = desalinationRate;
    }

    public Long getId() {
        return this.id;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRetDate(String retDate) {
        this.retDate = retDate;
    }

    /**
     * The Integer getters may return null for records built with the no-argument constructor;
     * unboxing such a value into int throws.
     */
    public Integer getTemperature() {
        return temperature;
    }

    public void setTdsIn(Integer tdsIn) {
        this.tdsIn = tdsIn;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getTdsIn() {
        return tdsIn;
    }

    public void setTdsOut(Integer tdsOut) {
        this.tdsOut = tdsOut;
    }

    public void setPureWater(String pureWater) {
        this.pureWater = pureWater;
    }

    public Integer getTdsOut() {
        return tdsOut;
    }

    public void setTotalWater(String totalWater) {
        this.totalWater = totalWater;
    }

    public String getRetDate() {
        return retDate;
    }

    public void setDesalinationRate(String desalinationRate) {
        this.desalinationRate = desalinationRate;
    }

    public String getType() {
        return type;
    }

    public String getPureWater() {
        return pureWater;
    }

    public String getTotalWater() {
        return totalWater;
    }

    public String getDesalinationRate() {
        return desalinationRate;
    }
}
