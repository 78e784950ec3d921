/*
 * Turns server JSON into entity objects: a single AngelDevice, lists of AngelDevice, filter
 * entries (AngelDeviceInvent) and three kinds of AngelHistory rows. Each public parser copies
 * named keys into setters through readJsonString, which maps a missing, JSON-null or empty value
 * to "". The device parsers put in "Aqua 净水器" when the alias comes back empty. Every parser
 * catches JSONException and returns null instead of a partial result, so callers must check for
 * null before using the list or object. The three history parsers also tag each row with the
 * caller's type string.
 */
package com.galdavo.purification.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galdavo.purification.entity.AngelDevice;
import com.galdavo.purification.entity.AngelDeviceInvent;
import com.galdavo.purification.entity.AngelHistory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json响应map为实体对象
 */
public class AngelJsonMapper {

    /**
     * 该方法转换出设备信息
     *
     * @param response
     * @return
     */
    public static AngelDevice parseDevice(JSONObject response) {
        // The deviceInfo value is read as text and parsed again, so it must hold a JSON object
        // encoded as a string, or an object, which getString turns into its JSON text. A missing
        // key or unparsable text makes the method return null.
        try {
            final String deviceInfo = response.getString("deviceInfo");
            final JSONObject json = new JSONObject(deviceInfo);
            final AngelDevice device = new AngelDevice();
            device.setBarCodeID(readJsonString(json, "barcodeid"));
            device.setBtId(readJsonString(json, "btid"));
            device.setActivityId(readJsonString(json, "activeid"));
            device.setItemId(readJsonString(json, "itemid"));
            device.setProdbatchDate(readJsonString(json, "prodbatchdate"));
            String alias = readJsonString(json, "alias");
            // readJsonString already turns a missing or null alias into "", so this one check
            // covers absent, null and empty aliases alike.
            device.setAlias(TextUtils.isEmpty(alias) ? "Aqua 净水器" : alias);
            device.setLastMaintenanceData(readJsonString(json, "lastMaintenanceDate"));
            device.setActivationData(readJsonString(json, "activationDate"));
            device.setAddress(readJsonString(json, "address"));
            device.setDrawingNum(readJsonString(json, "drawingNum"));
            device.setStatus(readJsonString(json, "status"));
            device.setFirstBootTime(readJsonString(json, "firstBootTime"));
            device.setSpecificationType(readJsonString(json, "specificationtype"));
            device.setColor(readJsonString(json, "color"));
            device.setCust(readJsonString(json, "cust"));
            device.setDocUrl(readJsonString(json, "docUrl"));
            // Stored as raw text: an array value comes back as its JSON text, which is the form
            // parseDeviceInvents takes.
            device.setDeviceInvent(readJsonString(json, "deviceInvent"));
            device.setMacAddress(readJsonString(json, "macAddress"));
            return device;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 读取json对应的字符串
     *
     * @param json
     * @param key
     * @return
     */
    private static String readJsonString(JSONObject json, String key) throws JSONException {
        /*If tag does not exists*/
        if (json.isNull(key) || TextUtils.isEmpty(json.getString(key))) {
            // isNull is true both for an absent key and for JSON null, so neither reaches
            // getString; an empty string also ends here. Example: {"alias":null} and {} both give
            // "".
            return "";
        }
        // getString coerces non-string values, so {"surplusDay":30} yields "30".
        return json.getString(key);
    }

    /**
     * 转换设备滤心信息
     * @param invent
     * @return
     */
    public static List<AngelDeviceInvent> parseDeviceInvents(String invent){
        // Filled in array order; an empty array "[]" yields an empty list, not null.
        List<AngelDeviceInvent> jsonList = new ArrayList<AngelDeviceInvent>();
        Log.i("kindergarten", "String:  " + invent);
        JSONObject object = null;
        try {
            // The input must be the text of a JSON array of objects; anything else throws and the
            // method returns null.
            JSONArray array = new JSONArray(invent);
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                AngelDeviceInvent aInvent = new AngelDeviceInvent();
                aInvent.setDeviceInventId(readJsonString(object, "deviceInventId"));
                aInvent.setBarcodeId(readJsonString(object, "barcodeId"));
                aInvent.setQrCode(readJsonString(object, "qrcode"));
                aInvent.setFilterCode(readJsonString(object, "filterCode"));
                aInvent.setSurplusDay(readJsonString(object, "surplusDay"));
                aInvent.setSurplusDayWater(readJsonString(object, "surplusDayWater"));
                aInvent.setBindDate(readJsonString(object, "bindDate"));
                aInvent.setFilterWater(readJsonString(object, "filterWater"));
                aInvent.setLastOperDate(readJsonString(object, "lastOperDate"));
                aInvent.setCertifiStatus(readJsonString(object, "certifiStatus"));
                aInvent.setCertifiAfter(readJsonString(object, "certifiAfter"));
                aInvent.setAvgDayWater(readJsonString(object, "avgDayWater"));
                aInvent.setFilterRatio(readJsonString(object, "filterRatio"));
                aInvent.setLevelName(readJsonString(object, "levelName"));
                aInvent.setItemId(readJsonString(object, "itemid"));
                aInvent.setColor(readJsonString(object, "color"));
                // Unlike the string fields, seqNumber and serviceFlag are required: getInt throws
                // if either is missing or not numeric, which discards the whole list, not just
                // this entry.
                aInvent.setSeqNum(object.getInt("seqNumber"));
                aInvent.setServiceFlag(object.getInt("serviceFlag"));
                jsonList.add(aInvent);
            }
        } catch (JSONException e) {
            Log.e("kindergarten", e.toString());
            // One bad element drops the entries already parsed; the caller gets null.
            return null;
        }
        return jsonList;
    }

    /**
     * 解析历史
     * @param response
     * @return
     */
    public static List<AngelHistory> parseHistoryList(String response,String type) {
        List<AngelHistory> jsonList = null;
        JSONArray array = null;
        JSONObject result = null;
        try {
            // Requires a JSON object with a "list" key holding an array, as text or as an array. A
            // missing key or a non-array value throws and the method returns null. The response
            // text is parsed once for the check and again to build the array.
            array = new JSONObject(response).getString("list") == null ? null : new JSONArray(new JSONObject(response).getString("list"));
            if (array == null) {
                return null;
            }
            jsonList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                result = array.getJSONObject(i);
                AngelHistory history = new AngelHistory();
                history.setTotalWater(readJsonString(result, "totalWater"));
                history.setPureWater(readJsonString(result, "pureWater"));
                history.setRetDate(readJsonString(result, "retDate"));
                // type is copied from the argument onto every row, so all rows from one call share
                // it.
                history.setType(type);
                jsonList.add(history);
            }
        } catch (JSONException e) {
            Log.e("kindergarten", e.toString());
            return null;
        }
        return jsonList;
    }

    /**
     * 解析设备信息
     * @param response
     * @param context
     * @return
     */
    public static List<AngelDevice> parseDeviceList(JSONArray response,Context context){
        // Takes an already parsed array; an empty array yields an empty list.
        List<AngelDevice> jsonList = new ArrayList<>();
        JSONObject result = null;
        try {

            for (int i = 0; i < response.length(); i++) {
                result = response.getJSONObject(i);
                AngelDevice device = new AngelDevice();
                // Uses the same keys as parseDevice for the shared fields, but this list form also
                // reads flag, imgurl and isBoot and skips specificationtype, color, cust, docUrl
                // and deviceInvent.
                device.setBarCodeID(readJsonString(result, "barcodeid"));
                device.setBtId(readJsonString(result, "btid"));
                device.setActivityId(readJsonString(result, "activeid"));
                device.setItemId(readJsonString(result, "itemid"));
                device.setProdbatchDate(readJsonString(result, "prodbatchdate"));
                String alias = readJsonString(result, "alias");
                device.setAlias(TextUtils.isEmpty(alias) ? "Aqua 净水器" : alias);
                device.setLastMaintenanceData(readJsonString(result, "lastMaintenanceDate"));
                device.setActivationData(readJsonString(result, "activationDate"));
                device.setAddress(readJsonString(result, "address"));
                device.setDrawingNum(readJsonString(result, "drawingNum"));
                device.setStatus(readJsonString(result, "status"));
                device.setFirstBootTime(readJsonString(result, "firstBootTime"));
                device.setFlag(readJsonString(result, "flag"));
                device.setMacAddress(readJsonString(result, "macAddress"));
                device.setImgurl(readJsonString(result, "imgurl"));
                device.setIsboot(readJsonString(result, "isBoot"));
                jsonList.add(device);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any failing element returns null for the whole list; the error goes to
            // printStackTrace rather than Log.
            return null;
        }
        return jsonList;
    }

    /**
     * 解析温度历史信息
     *
     * @param response
     * @return
     */
    public static List<AngelHistory> parseTemperatureHistory(String response,String type) {
        List<AngelHistory> jsonList = null;
        JSONArray array = null;
        JSONObject result = null;
        try {
            // Same "list" envelope and failure rules as parseHistoryList; each row keeps only
            // temperature and retDate.
            array = new JSONObject(response).getString("list") == null ? null : new JSONArray(new JSONObject(response).getString("list"));
            if (array == null) {
                return null;
            }
            jsonList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                result = array.getJSONObject(i);
                AngelHistory history = new AngelHistory();
                history.setTemper(readJsonString(result, "temperature"));
                history.setRetDate(readJsonString(result, "retDate"));
                history.setType(type);
                jsonList.add(history);
            }

        } catch (JSONException e) {
            Log.e("kindergarten", "JSONBIZ: " + e.toString());
            return null;
        }
        return jsonList;
    }

    /**
     * 解析tds历史数据
     * @param response
     * @return
     */
    public static List<AngelHistory> parseWaterHistory(String response,String type) {
        List<AngelHistory> jsonList = null;
        JSONArray array = null;
        JSONObject result = null;
        try {
            // Same envelope as parseHistoryList; rows carry TDS in and out, desalination rate and
            // retDate, all as strings, empty when absent.
            array = new JSONObject(response).getString("list") == null ? null : new JSONArray(new JSONObject(response).getString("list"));
            if (array == null) {
                return null;
            }
            jsonList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                result = array.getJSONObject(i);
                AngelHistory history = new AngelHistory();
                history.setInWater(readJsonString(result, "tdsInWater"));
                history.setOutWater(readJsonString(result, "tdsOutWater"));
                history.setDesRate(readJsonString(result, "desalinationRate"));
                history.setRetDate(readJsonString(result, "retDate"));
                history.setType(type);
                jsonList.add(history);
            }

        } catch (JSONException e) {
            Log.e("kindergarten", "JSONBIZ: " + e.toString());
            return null;
        }
        return jsonList;
    }
}
