/*
 * Mutable holder for one cached command record with text fields for model, sequence, command and
 * five common slots, integer type and cache values, one DailyMessage and five FiltMessage slots.
 * Each accessor only reads or writes its own field, with no checks or copying. As a result, the
 * message objects are shared by reference with whoever set them.
 */
package cn.com.galdavo.ble.entity;

/**
 * Unset fields keep Java defaults: null for the strings and message objects, and 0 for the two
 * ints.
 */
public class CommandCacheData {

    private String model; //1
    private String sequence; //2
    /**
     * type is a plain int, so a record whose type was never set cannot be told apart from one set
     * to 0.
     */
    private int type; //3
    /**
     * The DailyMessage is stored as the same instance that was passed in. Changes made through the
     * caller's reference show up in getDailyMessage.
     */
    private DailyMessage dailyMessage; //4
    /**
     * There are five separate FiltMessage slots rather than an array, each with its own numbered
     * getter and setter, and each stays null until set.
     */
    private FiltMessage filtMessage1; //5
    private FiltMessage filtMessage2; //6
    private FiltMessage filtMessage3; //7
    private FiltMessage filtMessage4; //8
    private FiltMessage filtMessage5; //9
    private String command; //10
    /**
     * cache is an int, not a boolean, so any value can be stored; it reads as 0 until setCache is
     * called.
     */
    private int cache; //11
    private String common1; //12
    private String common2; //13
    private String common3; //14
    private String common4; //15
    private String common5; //16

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

    public DailyMessage getDailyMessage() {
        return dailyMessage;
    }

    public FiltMessage getFiltMessage1() {
        return filtMessage1;
    }

    public FiltMessage getFiltMessage2() {
        return filtMessage2;
    }

    public FiltMessage getFiltMessage3() {
        return filtMessage3;
    }

    public FiltMessage getFiltMessage4() {
        return filtMessage4;
    }

    public FiltMessage getFiltMessage5() {
        return filtMessage5;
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

    public void setDailyMessage(DailyMessage dailyMessage) {
        this.dailyMessage = dailyMessage;
    }

    public void setFiltMessage1(FiltMessage filtMessage1) {
        this.filtMessage1 = filtMessage1;
    }

    public void setFiltMessage2(FiltMessage filtMessage2) {
        this.filtMessage2 = filtMessage2;
    }

    public void setFiltMessage3(FiltMessage filtMessage3) {
        this.filtMessage3 = filtMessage3;
    }

    public void setFiltMessage4(FiltMessage filtMessage4) {
        this.filtMessage4 = filtMessage4;
    }

    public void setFiltMessage5(FiltMessage filtMessage5) {
        this.filtMessage5 = filtMessage5;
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
}
