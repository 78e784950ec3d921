/*
 * Holds one water reading as four Strings: btid, a date, a type and the value. The value is not
 * numeric here, so any arithmetic needs the caller to parse it first.
 */
package cn.com.galdavo.ble.entity;

public class WaterData {
    private String btid;
    private String retDate;
    private String type;
    private String waterValue;

    public String getBtid() {
        return this.btid;
    }

    public String getRetDate() {
        return this.retDate;
    }

    public String getType() {
        return this.type;
    }

    public String getWaterValue() {
        return this.waterValue;
    }

    public void setBtid(String btid) {
        this.btid = btid;
    }

    public void setRetDate(String retDate) {
        this.retDate = retDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWaterValue(String waterValue) {
        this.waterValue = waterValue;
    }
}
