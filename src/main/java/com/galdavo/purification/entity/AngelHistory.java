/*
 * Holds one history reading as eight String fields with plain getters and setters, with nothing
 * converted or checked.
 */
package com.galdavo.purification.entity;

/**
 * Unlike AngelDevice, it is neither Serializable nor Parcelable, so it cannot be put into an
 * Intent extra as it stands.
 */
public class AngelHistory {
    /**
     * Rates, water amounts, temperature and the date all stay text, so sorting by retDate or
     * summing totalWater needs the caller to parse first, and null means the field was never set.
     */
    private String desRate;
    private String inWater;
    private String outWater;
    private String pureWater;
    private String retDate;
    private String temper;
    private String totalWater;
    private String type;

    public String getDesRate() {
        return desRate;
    }

    public String getInWater() {
        return inWater;
    }

    public String getOutWater() {
        return outWater;
    }

    public String getPureWater() {
        return pureWater;
    }

    public String getRetDate() {
        return retDate;
    }

    public String getTemper() {
        return temper;
    }

    public String getTotalWater() {
        return totalWater;
    }

    public String getType() {
        return type;
    }

    public void setDesRate(String desRate) {
        this.desRate = desRate;
    }

    public void setInWater(String inWater) {
        this.inWater = inWater;
    }

    public void setOutWater(String outWater) {
        this.outWater = outWater;
    }

    public void setPureWater(String pureWater) {
        this.pureWater = pureWater;
    }

    public void setRetDate(String retDate) {
        this.retDate = retDate;
    }

    public void setTemper(String temper) {
        this.temper = temper;
    }

    public void setTotalWater(String totalWater) {
        this.totalWater = totalWater;
    }

    public void setType(String type) {
        this.type = type;
    }
}
