/*
 * Mutable holder for a cached command that carries one WaterData value alongside model, sequence,
 * command, five common text slots and integer type and cache values. Each accessor only reads or
 * writes its own field.
 */
package cn.com.galdavo.ble.entity;

public class CommandCacheData3 {

    private String model; //1
    private String sequence; //2
    /**
     * type and cache are ints and read as 0 until their setters run.
     */
    private int type; //3
    /**
     * The WaterData reference is kept as given. getWater returns the caller's own instance, or
     * null until setWater is called.
     */
    private WaterData water; //4
    private String command; //5
    private int cache; //6
    private String common1; //7
    private String common2; //8
    private String common3; //9
    /**
     * The five common slots are independent strings, each null until set.
     */
    private String common4; //10
    private String common5; //11

    public int getCache() {
        return cache;
    }

    public String getCommand() {
        return command;
    }

    public String getCommon1() {
        return common1;
    }

    public String getCommon2() {
        return common2;
    }

    public String getCommon3() {
        return common3;
    }

    public String getCommon4() {
        return common4;
    }

    public String getCommon5() {
        return common5;
    }

    public String getModel() {
        return model;
    }

    public String getSequence() {
        return sequence;
    }

    public int getType() {
        return type;
    }

    public WaterData getWater() {
        return water;
    }

    public void setCache(int cache) {
        this.cache = cache;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setCommon1(String common1) {
        this.common1 = common1;
    }

    public void setCommon2(String common2) {
        this.common2 = common2;
    }

    public void setCommon3(String common3) {
        this.common3 = common3;
    }

    public void setCommon4(String common4) {
        this.common4 = common4;
    }

    public void setCommon5(String common5) {
        this.common5 = common5;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWater(WaterData water) {
        this.water = water;
    }
}
