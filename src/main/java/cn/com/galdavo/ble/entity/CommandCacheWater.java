/*
 * Mutable holder for a water record with a send type, a sequence, an integer type, a command and
 * ten common text slots, plus forty-eight float readings kept as separate fields water1 to
 * water48. getWaters gathers the readings into a fresh array in numeric order, and getMaxValue
 * scans that array to return one more than the truncated largest reading. All other accessors only
 * read or write their own field. Readings left unset stay 0.0 and still take part in that scan.
 */
package cn.com.galdavo.ble.entity;

/**
 * Accessors are listed in string order of their names (water1, water10 ... water19, water2,
 * water20 ...), so the methods for neighbouring numbers are often far apart.
 */
public class CommandCacheWater {

    /**
     * sendType and sequen are free text held exactly as given, and stay null until set.
     */
    private String sendType;
    private String sequen;
    /**
     * type reads as 0 until setType is called.
     */
    private int type;
    private String command;
    /**
     * There are ten common text slots, numbered 1 to 10, each independent and null until set. None
     * of them affects getMaxValue.
     */
    private String common1;
    private String common2;
    private String common3;
    private String common4;
    private String common5;
    private String common6;
    private String common7;
    private String common8;
    private String common9;
    private String common10;

    /**
     * The readings are primitive fields, so each starts at 0.0f and can never be null. getWaters
     * maps water1 to index 0 and so on up to water48 at index 47.
     */
    private float water1;
    private float water2;
    private float water3;
    private float water4;
    private float water5;
    private float water6;
    private float water7;
    private float water8;
    private float water9;
    private float water10;
    private float water11;
    private float water12;
    private float water13;
    private float water14;
    private float water15;
    private float water16;
    private float water17;
    private float water18;
    private float water19;
    private float water20;
    private float water21;
    private float water22;
    private float water23;
    private float water24;
    private float water25;
    private float water26;
    private float water27;
    private float water28;
    private float water29;
    private float water30;
    private float water31;
    private float water32;
    private float water33;
    private float water34;
    private float water35;
    private float water36;
    private float water37;
    private float water38;
    private float water39;
    private float water40;
    private float water41;
    private float water42;
    private float water43;
    private float water44;
    private float water45;
    private float water46;
    private float water47;
    /**
     * water48 is the last slot. A new slot would also need a getter, a setter and an entry in
     * getWaters, or getMaxValue would not see it.
     */
    private float water48;

    /**
     * Returns the command text as stored; it has no link to the readings.
     */
    public String getCommand() {
        return command;
    }

    public String getCommon1() {
        return common1;
    }

    public String getCommon10() {
        return common10;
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
     * Returns the truncated largest reading plus one. For example, a largest value of 12.7 gives
     * (int)12.7 = 12 and a result of 13, and a largest value of 5.0 gives 6. A record with every
     * reading unset gives 0 + 1 = 1.
     */
    public int getMaxValue() {
        // getWaters always returns 48 entries, so waters[0] exists and the loop can start at index 1.
        float[] waters = getWaters();
        // Seeding from the first entry rather than from 0 lets all-negative data produce a
        // negative maximum, though any unset slot still adds a 0.0 to the scan.
        float max = waters[0];
        for (int i = 1; i < waters.length; i++) {
            // The empty branch means a value replaces max whenever max > waters[i] is false, so an
            // equal value is simply reassigned. A NaN also passes that test and is then replaced
            // by the next entry. For readings 10, NaN, 2, the scan therefore ends at 2 and the
            // method returns 3.
            if (max > waters[i]) {
            } else {
                max = waters[i];
            }
        }
        // The cast binds tighter than the addition, so this is (int)max + 1. Casting truncates
        // toward zero, so a maximum of -3.5 gives -3 + 1 = -2. A maximum at or above 2^31 casts to
        // Integer.MAX_VALUE, and adding one then wraps it to Integer.MIN_VALUE.
        return (int) max+1;
    }

    public String getSendType() {
        return sendType;
    }

    public String getSequen() {
        return sequen;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the raw reading with no rounding. Readings are only combined in getWaters and
     * getMaxValue.
     */
    public float getWater1() {
        return water1;
    }

    public float getWater10() {
        return water10;
    }

    public float getWater11() {
        return water11;
    }

    public float getWater12() {
        return water12;
    }

    public float getWater13() {
        return water13;
    }

    public float getWater14() {
        return water14;
    }

    public float getWater15() {
        return water15;
    }

    public float getWater16() {
        return water16;
    }

    public float getWater17() {
        return water17;
    }

    public float getWater18() {
        return water18;
    }

    public float getWater19() {
        return water19;
    }

    public float getWater2() {
        return water2;
    }

    public float getWater20() {
        return water20;
    }

    public float getWater21() {
        return water21;
    }

    public float getWater22() {
        return water22;
    }

    public float getWater23() {
        return water23;
    }

    public float getWater24() {
        return water24;
    }

    public float getWater25() {
        return water25;
    }

    public float getWater26() {
        return water26;
    }

    public float getWater27() {
        return water27;
    }

    public float getWater28() {
        return water28;
    }

    public float getWater29() {
        return water29;
    }

    public float getWater3() {
        return water3;
    }

    public float getWater30() {
        return water30;
    }

    public float getWater31() {
        return water31;
    }

    public float getWater32() {
        return water32;
    }

    public float getWater33() {
        return water33;
    }

    public float getWater34() {
        return water34;
    }

    public float getWater35() {
        return water35;
    }

    public float getWater36() {
        return water36;
    }

    public float getWater37() {
        return water37;
    }

    public float getWater38() {
        return water38;
    }

    public float getWater39() {
        return water39;
    }

    public float getWater4() {
        return water4;
    }

    public float getWater40() {
        return water40;
    }

    public float getWater41() {
        return water41;
    }

    public float getWater42() {
        return water42;
    }

    public float getWater43() {
        return water43;
    }

    public float getWater44() {
        return water44;
    }

    public float getWater45() {
        return water45;
    }

    public float getWater46() {
        return water46;
    }

    public float getWater47() {
        return water47;
    }

    public float getWater48() {
        return water48;
    }

    public float getWater5() {
        return water5;
    }

    public float getWater6() {
        return water6;
    }

    public float getWater7() {
        return water7;
    }

    public float getWater8() {
        return water8;
    }

    public float getWater9() {
        return water9;
    }

    /**
     * Builds a new 48-element array from the current field values on every call. Writing into the
     * returned array changes no reading, and each getMaxValue call pays for one such allocation.
     */
    public float[] getWaters() {
        float[] waters = {
                this.water1, this.water2, this.water3, this.water4, this.water5, this.water6, this.water7, this.water8,
                this.water9, this.water10, this.water11, this.water12, this.water13, this.water14, this.water15, this.water16,
                this.water17, this.water18, this.water19, this.water20, this.water21, this.water22, this.water23, this.water24,
                this.water25, this.water26, this.water27, this.water28, this.water29, this.water30, this.water31, this.water32,
                this.water33, this.water34, this.water35, this.water36, this.water37, this.water38, this.water39, this.water40,
                this.water41, this.water42, this.water43, this.water44, this.water45, this.water46, this.water47, this.water48
        };
        return waters;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setCommon1(String common1) {
        this.common1 = common1;
    }

    public void setCommon10(String common10) {
        this.common10 = common10;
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
     * Stores the send type as given, null or empty included.
     */
    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public void setSequen(String sequen) {
        this.sequen = sequen;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Setters accept any float, including negative, infinite or NaN values, with no range check;
     * getMaxValue describes how such values affect its result.
     */
    public void setWater1(float water1) {
        this.water1 = water1;
    }

    public void setWater10(float water10) {
        this.water10 = water10;
    }

    public void setWater11(float water11) {
        this.water11 = water11;
    }

    public void setWater12(float water12) {
        this.water12 = water12;
    }

    public void setWater13(float water13) {
        this.water13 = water13;
    }

    public void setWater14(float water14) {
        this.water14 = water14;
    }

    public void setWater15(float water15) {
        this.water15 = water15;
    }

    public void setWater16(float water16) {
        this.water16 = water16;
    }

    public void setWater17(float water17) {
        this.water17 = water17;
    }

    public void setWater18(float water18) {
        this.water18 = water18;
    }

    public void setWater19(float water19) {
        this.water19 = water19;
    }

    public void setWater2(float water2) {
        this.water2 = water2;
    }

    public void setWater20(float water20) {
        this.water20 = water20;
    }

    public void setWater21(float water21) {
        this.water21 = water21;
    }

    public void setWater22(float water22) {
        this.water22 = water22;
    }

    public void setWater23(float water23) {
        this.water23 = water23;
    }

    public void setWater24(float water24) {
        this.water24 = water24;
    }

    public void setWater25(float water25) {
        this.water25 = water25;
    }

    public void setWater26(float water26) {
        this.water26 = water26;
    }

    public void setWater27(float water27) {
        this.water27 = water27;
    }

    public void setWater28(float water28) {
        this.water28 = water28;
    }

    public void setWater29(float water29) {
        this.water29 = water29;
    }

    public void setWater3(float water3) {
        this.water3 = water3;
    }

    public void setWater30(float water30) {
        this.water30 = water30;
    }

    public void setWater31(float water31) {
        this.water31 = water31;
    }

    public void setWater32(float water32) {
        this.water32 = water32;
    }

    public void setWater33(float water33) {
        this.water33 = water33;
    }

    public void setWater34(float water34) {
        this.water34 = water34;
    }

    public void setWater35(float water35) {
        this.water35 = water35;
    }

    public void setWater36(float water36) {
        this.water36 = water36;
    }

    public void setWater37(float water37) {
        this.water37 = water37;
    }

    public void setWater38(float water38) {
        this.water38 = water38;
    }

    public void setWater39(float water39) {
        this.water39 = water39;
    }

    public void setWater4(float water4) {
        this.water4 = water4;
    }

    public void setWater40(float water40) {
        this.water40 = water40;
    }

    public void setWater41(float water41) {
        this.water41 = water41;
    }

    public void setWater42(float water42) {
        this.water42 = water42;
    }

    public void setWater43(float water43) {
        this.water43 = water43;
    }

    public void setWater44(float water44) {
        this.water44 = water44;
    }

    public void setWater45(float water45) {
        this.water45 = water45;
    }

    public void setWater46(float water46) {
        this.water46 = water46;
    }

    public void setWater47(float water47) {
        this.water47 = water47;
    }

    /**
     * A change here shows in the next getMaxValue call, because getWaters reads the fields fresh
     * each time and no maximum is cached.
     */
    public void setWater48(float water48) {
        this.water48 = water48;
    }

    public void setWater5(float water5) {
        this.water5 = water5;
    }

    public void setWater6(float water6) {
        this.water6 = water6;
    }

    public void setWater7(float water7) {
        this.water7 = water7;
    }

    public void setWater8(float water8) {
        this.water8 = water8;
    }

    /**
     * Like every setter here, this only overwrites its field; nothing else needs updating.
     */
    public void setWater9(float water9) {
        this.water9 = water9;
    }
}
