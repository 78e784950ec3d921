/*
 * Mutable holder for control command data: a send type, a sequence, three action slots, fifteen
 * common text slots and a data type, all strings. Each accessor only reads or writes its own field
 * with no checks. Any of them may therefore be null or empty when read.
 */
package cn.com.galdavo.ble.entity;

/**
 * 控制指令数据
 */
public class CommandControl {

    /**
     * The trailing numbers only count the fields in declaration order, from 1 to 21, with dataType
     * last.
     */
    private String sendType; //1
    private String sequen; //2
    /**
     * The three action slots are stored independently; nothing here requires them to be set
     * together or in any order.
     */
    private String action1; //3
    private String action2; //4
    private String action3; //5
    /**
     * There are fifteen common slots, common1 to common15, held as plain strings and null until
     * set.
     */
    private String common1; //6
    private String common2; //7
    private String common3; //8
    private String common4; //9
    private String common5; //10
    private String common6; //11
    private String common7; //12
    private String common8; //13
    private String common9; //14
    private String common10; //15
    private String common11; //16
    private String common12; //17
    private String common13; //18
    private String common14; //19
    private String common15; //20
    /**
     * dataType is declared last, but its accessors sort between the common ones and the send type
     * ones.
     */
    private String dataType; //21

    /**
     * Accessors appear in string order of their names, so getCommon10 through getCommon15 come
     * before getCommon2.
     */
    public String getAction1() {
        return action1;
    }

    public String getAction2() {
        return action2;
    }

    public String getAction3() {
        return action3;
    }

    public String getCommon1() {
        return common1;
    }

    public String getCommon10() {
        return common10;
    }

    public String getCommon11() {
        return common11;
    }

    public String getCommon12() {
        return common12;
    }

    public String getCommon13() {
        return common13;
    }

    public String getCommon14() {
        return common14;
    }

    public String getCommon15() {
        return common15;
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

    public String getCommon6() {
        return common6;
    }

    public String getCommon7() {
        return common7;
    }

    public String getCommon8() {
        return common8;
    }

    public String getCommon9() {
        return common9;
    }

    /**
     * Returns null when setDataType was never called, like every getter here.
     */
    public String getDataType() {
        return dataType;
    }

    public String getSendType() {
        return sendType;
    }

    public String getSequen() {
        return sequen;
    }

    /**
     * Setters store the value as passed, including null, and touch no other field.
     */
    public void setAction1(String action1) {
        this.action1 = action1;
    }

    public void setAction2(String action2) {
        this.action2 = action2;
    }

    public void setAction3(String action3) {
        this.action3 = action3;
    }

    public void setCommon1(String common1) {
        this.common1 = common1;
    }

    public void setCommon10(String common10) {
        this.common10 = common10;
    }

    public void setCommon11(String common11) {
        this.common11 = common11;
    }

    public void setCommon12(String common12) {
        this.common12 = common12;
    }

    public void setCommon13(String common13) {
        this.common13 = common13;
    }

    public void setCommon14(String common14) {
        this.common14 = common14;
    }

    public void setCommon15(String common15) {
        this.common15 = common15;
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

    public void setCommon6(String common6) {
        this.common6 = common6;
    }

    public void setCommon7(String common7) {
        this.common7 = common7;
    }

    public void setCommon8(String common8) {
        this.common8 = common8;
    }

    public void setCommon9(String common9) {
        this.common9 = common9;
    }

    /**
     * Stores the data type as given; no check ties it to the action or common slots.
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    /**
     * The sequence is kept as a string, so leading zeros in it are preserved.
     */
    public void setSequen(String sequen) {
        this.sequen = sequen;
    }
}
