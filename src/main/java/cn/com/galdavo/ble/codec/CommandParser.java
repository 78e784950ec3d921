/*
 * Decodes fixed-layout byte frames into entity objects, with one static method per frame kind and
 * no shared state, so the caller picks the parser that matches the frame it holds and no call
 * order applies. Each parser reads fixed offsets: single bytes go through HexUtil to hex text or
 * ints, and adjacent byte pairs go through combineBytes. Water quantities are divided by 10 to
 * give one decimal place. Most parsers also keep the whole frame as hex in a command field, and
 * the two cache-data parsers build nested daily, filter and water records, using formatTwoDigits
 * to pad date parts.
 */
package cn.com.galdavo.ble.codec;

import cn.com.galdavo.ble.entity.CommandCacheData;
import cn.com.galdavo.ble.entity.CommandCacheData3;
import cn.com.galdavo.ble.entity.CommandCacheWater;
import cn.com.galdavo.ble.entity.CommandCertification;
import cn.com.galdavo.ble.entity.CommandControl;
import cn.com.galdavo.ble.entity.CommandRealTime;
import cn.com.galdavo.ble.entity.CommandTiming;
import cn.com.galdavo.ble.entity.CommandWarn;
import cn.com.galdavo.ble.entity.DailyMessage;
import cn.com.galdavo.ble.entity.FiltMessage;
import cn.com.galdavo.ble.entity.WaterData;

public class CommandParser {

    /**
     * Needs at least 43 bytes, since the last index read is 42; a shorter array throws
     * ArrayIndexOutOfBoundsException part way through and nothing is returned. Bytes 0-4 and 41-42
     * are kept as raw hex in the common fields, states and temperatures are single-byte hex, and
     * TDS, life and flow values come from byte pairs.
     */
    public static CommandRealTime parseRealTime(byte[] bytes) {
        CommandRealTime obj = new CommandRealTime();
        obj.setCommon1(HexUtil.byteToHex(bytes[0]));
        obj.setCommon2(HexUtil.byteToHex(bytes[1]));
        obj.setCommon3(HexUtil.byteToHex(bytes[2]));
        obj.setCommon4(HexUtil.byteToHex(bytes[3]));
        obj.setCommon5(HexUtil.byteToHex(bytes[4]));
        obj.setWorkModel(HexUtil.byteToHex(bytes[5]));
        obj.setWorkState(HexUtil.byteToHex(bytes[6]));
        obj.setRunState(HexUtil.byteToHex(bytes[7]));
        obj.setCertificationState1(HexUtil.byteToHex(bytes[8]));
        obj.setCertificationState2(HexUtil.byteToHex(bytes[9]));
        obj.setWarnState1(HexUtil.byteToHex(bytes[10]));
        obj.setWarnState2(HexUtil.byteToHex(bytes[11]));
        obj.setTimingState(HexUtil.byteToHex(bytes[12]));
        obj.setCacheState(HexUtil.byteToHex(bytes[13]));
        obj.setWaterTemp(HexUtil.byteToHex(bytes[14]));
        obj.setOutTemp(HexUtil.byteToHex(bytes[15]));
        // Each TDS value spans two bytes: outlet at 16-17, inlet at 18-19.
        obj.setOutTDS(HexUtil.combineBytes(bytes[16], bytes[17]));
        obj.setWaterTDS(HexUtil.combineBytes(bytes[18], bytes[19]));
        obj.setDesaltRate(HexUtil.byteToHex(bytes[20]));
        // Five life/flow pairs run in steps of four bytes from index 21; for filter n, life is
        // read at 21+4(n-1) and flow two bytes later, so filter 3 reads life at 29-30 and flow at
        // 31-32.
        obj.setLife1(HexUtil.combineBytes(bytes[21], bytes[22]));
        obj.setFlow1(HexUtil.combineBytes(bytes[23], bytes[24]));
        obj.setLife2(HexUtil.combineBytes(bytes[25], bytes[26]));
        obj.setFlow2(HexUtil.combineBytes(bytes[27], bytes[28]));
        obj.setLife3(HexUtil.combineBytes(bytes[29], bytes[30]));
        obj.setFlow3(HexUtil.combineBytes(bytes[31], bytes[32]));
        obj.setLife4(HexUtil.combineBytes(bytes[33], bytes[34]));
        obj.setFlow4(HexUtil.combineBytes(bytes[35], bytes[36]));
        obj.setLife5(HexUtil.combineBytes(bytes[37], bytes[38]));
        obj.setFlow5(HexUtil.combineBytes(bytes[39], bytes[40]));
        obj.setCommon6(HexUtil.byteToHex(bytes[41]));
        obj.setCommon7(HexUtil.byteToHex(bytes[42]));
        // Converts the full array length, so any bytes after index 42 still appear in the command
        // text even though no field decodes them.
        obj.setCommand(HexUtil.bytesToHex(bytes, bytes.length));
        return obj;
    }

    /**
     * Needs at least 21 bytes (last index 20). Sequence, level, number and code are stored as ints
     * via byteToInt rather than hex text, and the timestamp is a two-byte year at 10-11 followed
     * by one byte each for month, day, hour, minute and second at 12-16.
     */
    public static CommandWarn parseWarn(byte[] bytes, String dataHex) {
        CommandWarn obj = new CommandWarn();

        obj.setCommon1(HexUtil.byteToHex(bytes[0]));
        obj.setCommon2(HexUtil.byteToHex(bytes[1]));
        obj.setCommon3(HexUtil.byteToHex(bytes[2]));
        obj.setCommon4(HexUtil.byteToHex(bytes[3]));
        obj.setCommon5(HexUtil.byteToHex(bytes[4]));
        obj.setSendType(HexUtil.byteToHex(bytes[5]));
        obj.setSequen(HexUtil.byteToInt(bytes[6]));
        obj.setLevel(HexUtil.byteToInt(bytes[7]));
        obj.setNumber(HexUtil.byteToInt(bytes[8]));
        obj.setCode(HexUtil.byteToInt(bytes[9]));
        obj.setYear(HexUtil.combineBytes(bytes[10], bytes[11]));
        obj.setMonth(HexUtil.byteToInt(bytes[12]));
        obj.setDay(HexUtil.byteToInt(bytes[13]));
        obj.setHour(HexUtil.byteToInt(bytes[14]));
        obj.setMinute(HexUtil.byteToInt(bytes[15]));
        obj.setSecond(HexUtil.byteToInt(bytes[16]));
        obj.setCommon7(HexUtil.byteToHex(bytes[17]));
        obj.setCommon8(HexUtil.byteToHex(bytes[18]));
        obj.setCommon9(HexUtil.byteToHex(bytes[19]));
        obj.setCommon10(HexUtil.byteToHex(bytes[20]));

        obj.setCommand(HexUtil.bytesToHex(bytes, bytes.length));

        return obj;
    }

    /**
     * @return String 固定输出2位数字
     */
    private static String formatTwoDigits(int number) {
        // Pads with leading zeros to a minimum width of two and never truncates: 7 gives "07", 12
        // gives "12", and 123 stays "123".
        return String.format("%02d", number);
    }

    /**
     * Needs at least 21 bytes. Every byte from 0 to 20 is stored as hex text, including sequence
     * and data type; unlike the other parsers no command field is filled, so the raw frame is not
     * kept on the result.
     */
    public static CommandControl parseControl(byte[] bytes) {
        CommandControl obj = new CommandControl();
        obj.setCommon1(HexUtil.byteToHex(bytes[0]));
        obj.setCommon2(HexUtil.byteToHex(bytes[1]));
        obj.setCommon3(HexUtil.byteToHex(bytes[2]));
        obj.setCommon4(HexUtil.byteToHex(bytes[3]));
        obj.setCommon5(HexUtil.byteToHex(bytes[4]));
        obj.setSendType(HexUtil.byteToHex(bytes[5]));
        obj.setSequen(HexUtil.byteToHex(bytes[6]));
        obj.setDataType(HexUtil.byteToHex(bytes[7]));
        obj.setAction1(HexUtil.byteToHex(bytes[8]));
        obj.setAction2(HexUtil.byteToHex(bytes[9]));
        obj.setAction3(HexUtil.byteToHex(bytes[10]));
        obj.setCommon6(HexUtil.byteToHex(bytes[11]));
        obj.setCommon7(HexUtil.byteToHex(bytes[12]));
        obj.setCommon8(HexUtil.byteToHex(bytes[13]));
        obj.setCommon9(HexUtil.byteToHex(bytes[14]));
        obj.setCommon10(HexUtil.byteToHex(bytes[15]));
        obj.setCommon11(HexUtil.byteToHex(bytes[16]));
        obj.setCommon12(HexUtil.byteToHex(bytes[17]));
        obj.setCommon13(HexUtil.byteToHex(bytes[18]));
        obj.setCommon14(HexUtil.byteToHex(bytes[19]));
        obj.setCommon15(HexUtil.byteToHex(bytes[20]));
        return obj;
    }

    /**
     * Needs at least 17 bytes (last index 16). The date parts after the two-byte year at 9-10 go
     * through formatByte, whereas parseWarn converts the same kind of fields with byteToInt, so
     * changing one helper affects only one of the two parsers.
     */
    public static CommandTiming parseTiming(byte[] bytes) {
        CommandTiming obj = new CommandTiming();
        obj.setCommand(HexUtil.bytesToHex(bytes, bytes.length));
        obj.setCommon1(HexUtil.byteToHex(bytes[0]));
        obj.setCommon2(HexUtil.byteToHex(bytes[1]));
        obj.setCommon3(HexUtil.byteToHex(bytes[2]));
        obj.setCommon4(HexUtil.byteToHex(bytes[3]));
        obj.setCommon5(HexUtil.byteToHex(bytes[4]));
        obj.setSendType(HexUtil.byteToHex(bytes[5]));
        obj.setSequen(HexUtil.byteToHex(bytes[6]));
        obj.setParament(HexUtil.byteToHex(bytes[7]));
        obj.setResult(HexUtil.byteToHex(bytes[8]));
        obj.setYear(HexUtil.combineBytes(bytes[9], bytes[10]));
        obj.setMonth(HexUtil.formatByte(bytes[11]));
        obj.setDay(HexUtil.formatByte(bytes[12]));
        obj.setHour(HexUtil.formatByte(bytes[13]));
        obj.setMinutes(HexUtil.formatByte(bytes[14]));
        obj.setSecond(HexUtil.formatByte(bytes[15]));
        obj.setCommon6(HexUtil.byteToHex(bytes[16]));
        return obj;
    }

    /**
     * Needs at least 21 bytes. Bytes 11-18 become eight separate one-byte code fields, each kept
     * as hex text and not joined into one value here; bytes 19-20 are trailing common fields.
     */
    public static CommandCertification parseCertification(byte[] bytes) {
        CommandCertification obj = new CommandCertification();
        obj.setCommon1(HexUtil.byteToHex(bytes[0]));
        obj.setCommon2(HexUtil.byteToHex(bytes[1]));
        obj.setCommon3(HexUtil.byteToHex(bytes[2]));
        obj.setCommon4(HexUtil.byteToHex(bytes[3]));
        obj.setCommon5(HexUtil.byteToHex(bytes[4]));
        obj.setSendType(HexUtil.byteToHex(bytes[5]));
        obj.setSequence(HexUtil.byteToHex(bytes[6]));
        obj.setParam1(HexUtil.byteToHex(bytes[7]));
        obj.setParam2(HexUtil.byteToHex(bytes[8]));
        obj.setState(HexUtil.byteToHex(bytes[9]));
        obj.setResult(HexUtil.byteToHex(bytes[10]));
        obj.setCode1(HexUtil.byteToHex(bytes[11]));
        obj.setCode2(HexUtil.byteToHex(bytes[12]));
        obj.setCode3(HexUtil.byteToHex(bytes[13]));
        obj.setCode4(HexUtil.byteToHex(bytes[14]));
        obj.setCode5(HexUtil.byteToHex(bytes[15]));
        obj.setCode6(HexUtil.byteToHex(bytes[16]));
        obj.setCode7(HexUtil.byteToHex(bytes[17]));
        obj.setCode8(HexUtil.byteToHex(bytes[18]));
        obj.setCommon6(HexUtil.byteToHex(bytes[19]));
        obj.setCommon7(HexUtil.byteToHex(bytes[20]));
        obj.setCommand(HexUtil.bytesToHex(bytes, bytes.length));
        return obj;
    }

    /**
     * Needs at least 42 bytes (last index 41). Bytes 0-8 fill the header, bytes 9-21 fill one
     * daily record, and bytes 22-41 fill five filter records of four bytes each; record fields
     * with no source byte get constant defaults.
     */
    public static CommandCacheData parseCacheData(byte[] bytes) {
        CommandCacheData cacheData = new CommandCacheData();
        cacheData.setCommand(HexUtil.bytesToHex(bytes, bytes.length));
        cacheData.setCommon1(HexUtil.byteToHex(bytes[0]));
        cacheData.setCommon2(HexUtil.byteToHex(bytes[1]));
        cacheData.setCommon3(HexUtil.byteToHex(bytes[2]));
        cacheData.setCommon4(HexUtil.byteToHex(bytes[3]));
        cacheData.setCommon5(HexUtil.byteToHex(bytes[4]));
        cacheData.setModel(HexUtil.byteToHex(bytes[5]));
        cacheData.setSequence(HexUtil.byteToHex(bytes[6]));
        cacheData.setType(HexUtil.byteToInt(bytes[7]));
        cacheData.setCache(HexUtil.byteToInt(bytes[8]));

        //每日出水信息
        DailyMessage dailyMessage = new DailyMessage();
        dailyMessage.setType("A");
        dailyMessage.setData_no("");
        // Temperature is a single byte; the two TDS values are byte pairs at 10-11 (outlet) and
        // 12-13 (inlet).
        dailyMessage.setTemperature(HexUtil.byteToInt(bytes[9]));
        dailyMessage.setTds_out_water(HexUtil.combineBytes(bytes[10], bytes[11]));
        dailyMessage.setTds_in_water(HexUtil.combineBytes(bytes[12], bytes[13]));
        // Dividing by 10F keeps one decimal place, so a pair that combines to 1234 becomes 123.4.
        dailyMessage.setTotal_water(HexUtil.combineBytes(bytes[14], bytes[15]) / 10F);
        dailyMessage.setPure_water(HexUtil.combineBytes(bytes[16], bytes[17]) / 10F);
        // The date is the two-byte year, then month and day zero-padded: with month value 3 and
        // day value 7 the suffix is "-03-07".
        dailyMessage.setRet_date(HexUtil.combineBytes(bytes[18], bytes[19]) + "-" + formatTwoDigits(HexUtil.byteToInt(bytes[20])) + "-" + formatTwoDigits(HexUtil.byteToInt(bytes[21])));
        // Drops the first 12 characters of the full-frame hex text and keeps the rest.
        dailyMessage.setStr(HexUtil.bytesToHex(bytes, bytes.length).substring(12));
        // Serial number, device status and the rate and water totals below are fixed values, not
        // read from the frame.
        dailyMessage.setSerial_number("1");
        dailyMessage.setDevice_status("0");
        dailyMessage.setDesalination_rate(0);
        dailyMessage.setIn_water(0);
        dailyMessage.setOut_water(0);
        dailyMessage.setWaste_water(0);
        cacheData.setDailyMessage(dailyMessage);


        //第一套滤芯信息
        FiltMessage filtMessage1 = new FiltMessage();
        // Each filter set carries its position 1-5 as both serial number and filter code, and
        // reads a period pair followed by an amount pair.
        filtMessage1.setType("B");
        filtMessage1.setDataNo("");
        filtMessage1.setFilterSerialNumber("1");
        filtMessage1.setFiltPeriod(HexUtil.combineBytes(bytes[22], bytes[23]));
        filtMessage1.setFiltAmountwater(HexUtil.combineBytes(bytes[24], bytes[25]));
        filtMessage1.setFilterCode("1");
        cacheData.setFiltMessage1(filtMessage1);


        //第二套滤芯信息
        FiltMessage filtMessage2 = new FiltMessage();
        // Set 2 reads bytes 26-29, four bytes after set 1; the same step of four continues up to
        // set 5 at 38-41.
        filtMessage2.setType("B");
        filtMessage2.setDataNo("");
        filtMessage2.setFilterSerialNumber("2");
        filtMessage2.setFiltPeriod(HexUtil.combineBytes(bytes[26], bytes[27]));
        filtMessage2.setFiltAmountwater(HexUtil.combineBytes(bytes[28], bytes[29]));
        filtMessage2.setFilterCode("2");
        cacheData.setFiltMessage2(filtMessage2);


        //第三套滤芯信息
        FiltMessage filtMessage3 = new FiltMessage();
        filtMessage3.setType("B");
        filtMessage3.setDataNo("");
        filtMessage3.setFilterSerialNumber("3");
        filtMessage3.setFiltPeriod(HexUtil.combineBytes(bytes[30], bytes[31]));
        filtMessage3.setFiltAmountwater(HexUtil.combineBytes(bytes[32], bytes[33]));
        filtMessage3.setFilterCode("3");
        cacheData.setFiltMessage3(filtMessage3);


        //第四套滤芯信息
        FiltMessage filtMessage4 = new FiltMessage();
        filtMessage4.setType("B");
        filtMessage4.setDataNo("");
        filtMessage4.setFilterSerialNumber("4");
        filtMessage4.setFiltPeriod(HexUtil.combineBytes(bytes[34], bytes[35]));
        filtMessage4.setFiltAmountwater(HexUtil.combineBytes(bytes[36], bytes[37]));
        filtMessage4.setFilterCode("4");
        cacheData.setFiltMessage4(filtMessage4);


        //第五套滤芯信息
        FiltMessage filtMessage5 = new FiltMessage();
        filtMessage5.setType("B");
        filtMessage5.setDataNo("");
        filtMessage5.setFilterSerialNumber("5");
        filtMessage5.setFiltPeriod(HexUtil.combineBytes(bytes[38], bytes[39]));
        filtMessage5.setFiltAmountwater(HexUtil.combineBytes(bytes[40], bytes[41]));
        filtMessage5.setFilterCode("5");
        cacheData.setFiltMessage5(filtMessage5);


        return cacheData;
    }


    /**
     * Needs at least 61 bytes (last index 60). Only bytes 8 onward are decoded: byte 8 is the
     * cache value, 9-12 the date and 13-60 forty-eight water readings; bytes 0-7 survive only
     * inside the command hex.
     */
    public static CommandCacheData3 parseCacheData3(byte[] bytes) {
        CommandCacheData3 cacheData = new CommandCacheData3();
        cacheData.setCache(HexUtil.byteToInt(bytes[8]));


        WaterData waterData = new WaterData();
        // Same date layout as parseCacheData, but from bytes 9-12: a year pair, then padded month
        // and day.
        String str = HexUtil.combineBytes(bytes[9], bytes[10]) + "-" + formatTwoDigits(HexUtil.byteToInt(bytes[11])) + "-" + formatTwoDigits(HexUtil.byteToInt(bytes[12]));
        waterData.setRetDate(str);
        waterData.setType("C");
        String waterValue = "";
        // Inclusive bounds 13 and 60 give 48 iterations, one reading per byte.
        for (int i = 13; i <= 60; i++) {
            // The separator is added only before readings after the first, so the result has no
            // leading or trailing "|": readings of 25, 0 and 12 give "2.5|0.0|1.2".
            if (i != 13) {
                // The byte's hex text is parsed back as base 16 and divided by 10F, and the
                // float's default string form is appended, such as "2.5" or "0.0".
                waterValue += "|" + Integer.parseInt(HexUtil.byteToHex(bytes[i]), 16) / 10F;
            } else {
                waterValue += Integer.parseInt(HexUtil.byteToHex(bytes[i]), 16) / 10F;
            }
        }
        waterData.setWaterValue(waterValue);
        cacheData.setWater(waterData);
        cacheData.setCommand(HexUtil.bytesToHex(bytes, bytes.length));

        return cacheData;
    }

    /**
     * Needs at least 61 bytes. Holds the same count of 48 readings as parseCacheData3 but starting
     * at byte 8 rather than 13, each stored in its own float field instead of one joined string.
     */
    public static CommandCacheWater parseCacheWater(byte[] bytes) {
        CommandCacheWater obj = new CommandCacheWater();
        obj.setCommand(HexUtil.bytesToHex(bytes, bytes.length));
        obj.setCommon1(HexUtil.byteToHex(bytes[0]));
        obj.setCommon2(HexUtil.byteToHex(bytes[1]));
        obj.setCommon3(HexUtil.byteToHex(bytes[2]));
        obj.setCommon4(HexUtil.byteToHex(bytes[3]));
        obj.setCommon5(HexUtil.byteToHex(bytes[4]));
        obj.setSendType(HexUtil.byteToHex(bytes[5]));
        obj.setSequen(HexUtil.byteToHex(bytes[6]));
        obj.setType(HexUtil.byteToInt(bytes[7]));
        // Each reading is byteToInt of one byte divided by 10F, so a value of 37 becomes 3.7;
        // bytes 8 to 55 map to water1 to water48 in order.
        obj.setWater1(HexUtil.byteToInt(bytes[8]) / 10F);
        obj.setWater2(HexUtil.byteToInt(bytes[9]) / 10F);
        obj.setWater3(HexUtil.byteToInt(bytes[10]) / 10F);
        obj.setWater4(HexUtil.byteToInt(bytes[11]) / 10F);
        obj.setWater5(HexUtil.byteToInt(bytes[12]) / 10F);
        obj.setWater6(HexUtil.byteToInt(bytes[13]) / 10F);
        obj.setWater7(HexUtil.byteToInt(bytes[14]) / 10F);
        obj.setWater8(HexUtil.byteToInt(bytes[15]) / 10F);
        obj.setWater9(HexUtil.byteToInt(bytes[16]) / 10F);
        obj.setWater10(HexUtil.byteToInt(bytes[17]) / 10F);
        obj.setWater11(HexUtil.byteToInt(bytes[18]) / 10F);
        obj.setWater12(HexUtil.byteToInt(bytes[19]) / 10F);
        obj.setWater13(HexUtil.byteToInt(bytes[20]) / 10F);
        obj.setWater14(HexUtil.byteToInt(bytes[21]) / 10F);
        obj.setWater15(HexUtil.byteToInt(bytes[22]) / 10F);
        obj.setWater16(HexUtil.byteToInt(bytes[23]) / 10F);
        obj.setWater17(HexUtil.byteToInt(bytes[24]) / 10F);
        obj.setWater18(HexUtil.byteToInt(bytes[25]) / 10F);
        obj.setWater19(HexUtil.byteToInt(bytes[26]) / 10F);
        obj.setWater20(HexUtil.byteToInt(bytes[27]) / 10F);
        obj.setWater21(HexUtil.byteToInt(bytes[28]) / 10F);
        obj.setWater22(HexUtil.byteToInt(bytes[29]) / 10F);
        obj.setWater23(HexUtil.byteToInt(bytes[30]) / 10F);
        obj.setWater24(HexUtil.byteToInt(bytes[31]) / 10F);
        obj.setWater25(HexUtil.byteToInt(bytes[32]) / 10F);
        obj.setWater26(HexUtil.byteToInt(bytes[33]) / 10F);
        obj.setWater27(HexUtil.byteToInt(bytes[34]) / 10F);
        obj.setWater28(HexUtil.byteToInt(bytes[35]) / 10F);
        obj.setWater29(HexUtil.byteToInt(bytes[36]) / 10F);
        obj.setWater30(HexUtil.byteToInt(bytes[37]) / 10F);
        obj.setWater31(HexUtil.byteToInt(bytes[38]) / 10F);
        obj.setWater32(HexUtil.byteToInt(bytes[39]) / 10F);
        obj.setWater33(HexUtil.byteToInt(bytes[40]) / 10F);
        obj.setWater34(HexUtil.byteToInt(bytes[41]) / 10F);
        obj.setWater35(HexUtil.byteToInt(bytes[42]) / 10F);
        obj.setWater36(HexUtil.byteToInt(bytes[43]) / 10F);
        obj.setWater37(HexUtil.byteToInt(bytes[44]) / 10F);
        obj.setWater38(HexUtil.byteToInt(bytes[45]) / 10F);
        obj.setWater39(HexUtil.byteToInt(bytes[46]) / 10F);
        obj.setWater40(HexUtil.byteToInt(bytes[47]) / 10F);
        obj.setWater41(HexUtil.byteToInt(bytes[48]) / 10F);
        obj.setWater42(HexUtil.byteToInt(bytes[49]) / 10F);
        obj.setWater43(HexUtil.byteToInt(bytes[50]) / 10F);
        obj.setWater44(HexUtil.byteToInt(bytes[51]) / 10F);
        obj.setWater45(HexUtil.byteToInt(bytes[52]) / 10F);
        obj.setWater46(HexUtil.byteToInt(bytes[53]) / 10F);
        obj.setWater47(HexUtil.byteToInt(bytes[54]) / 10F);
        obj.setWater48(HexUtil.byteToInt(bytes[55]) / 10F);
        // Bytes 56-60 close the frame and are kept as raw hex text.
        obj.setCommon6(HexUtil.byteToHex(bytes[56]));
        obj.setCommon7(HexUtil.byteToHex(bytes[57]));
        obj.setCommon8(HexUtil.byteToHex(bytes[58]));
        obj.setCommon9(HexUtil.byteToHex(bytes[59]));
        obj.setCommon10(HexUtil.byteToHex(bytes[60]));

        return obj;
    }
}
