/*
 * Controls one purifier device for a home screen. It calls the IoT web API for server time, fault
 * reports, repair requests, admin change, GUIDs and the latest history, and it pushes batches of
 * telemetry messages to Azure IoT Hub over MQTT. Most web calls start from the stored user's
 * parameter map, add device ids, and pass results to the HomeView. sendBatch and the single
 * ResponseCallback share upload state: sendBatch sets the expected data number, upload time,
 * counter and error flag, and the callback reads them as acknowledgements arrive.
 * clearExpectedDataNo stops further acknowledgements from being processed.
 */
package com.galdavo.purification.presenter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.com.galdavo.ble.entity.CommandWarn;

import com.galdavo.purification.callback.HomeView;
import com.galdavo.purification.dao.DeviceCache;
import com.galdavo.purification.dao.DeviceCacheManager;
import com.galdavo.purification.dao.PurificationUser;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.entity.HomeBean;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.util.CommonUtils;
import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;
import com.microsoft.azure.sdk.iot.device.IotHubEventCallback;
import com.microsoft.azure.sdk.iot.device.IotHubStatusCode;
import com.microsoft.azure.sdk.iot.device.Message;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备操作控制类
 */
public class DeviceController {

    HomeView view;
    Context context;
    UserRepository store;

    private DeviceCacheManager deviceCacheManager;

    private NetworkManager httpClient;
    private com.google.gson.Gson gson;

    /**
     * Stays null when the current user has no usable connection string or the string fails to
     * parse. In that case sendBatch returns without sending anything.
     */
    private DeviceClient iotClient;
    private ResponseCallback responseCallback;
    /**
     * sendBatch writes this upload state and ResponseCallback reads it. expectedDataNo filters
     * acknowledgements, uploadTime is handed back to the view, errorReported limits error reports
     * to one per batch, and responseCount counts matching OK_EMPTY acknowledgements.
     */
    private String expectedDataNo;
    private String uploadTime;
    private boolean errorReported;
    private int responseCount;

    // 判断字符串时间格式是否正确
    private boolean isValidDateTime(String dateTime) {
        // Parsing is strict, so out-of-range parts such as month 13 or minute 60 are rejected
        // instead of rolling over into the next period.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setLenient(false);

        try {
            sdf.parse(dateTime);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Receives one callback per message sent by sendBatch, with the batch's data number passed
     * back as the callback context.
     */
    private class ResponseCallback implements IotHubEventCallback {

        @Override
        public void execute(IotHubStatusCode responseStatus, Object callbackContext) {
            String callbackDataNo = (String) callbackContext;
            // Locks the single callback instance, so the counter and the error flag change one
            // acknowledgement at a time.
            synchronized (this) {
                // 未设置目标数据编号时忽略回调
                if (expectedDataNo == null) {
                    return;
                }

                // An acknowledgement is counted only when its status is OK_EMPTY and its data
                // number matches the current batch. The view is notified on exactly the seventh
                // such match, so later matches in the same batch do not notify again.
                if (responseStatus.name().equals("OK_EMPTY") && expectedDataNo.equals(callbackDataNo)) {
                    Log.e("tag", "√√√ IoT Hub response √√√ " + callbackDataNo + " with status: " + responseStatus.name());
                    responseCount++;
                    if (responseCount == 7) {
                        // 第 7 条确认后通知
                        view.onUploadAcknowledged(uploadTime);
                    }
                } else if (!expectedDataNo.equals(callbackDataNo)){
                    Log.e("tag", "××× IoT Hub response ××× " + callbackDataNo + " with status: " + responseStatus.name() + "date wrong");
                } else {
                    // A matching data number with any status other than OK_EMPTY counts as a
                    // failure. errorReported makes onUploadError fire at most once per batch,
                    // until sendBatch resets it.
                    if(!errorReported) {
                        Log.e("tag", "××× IoT Hub response ××× " + callbackDataNo + " with status: " + responseStatus.name());
                        // 真正的错误
                        view.onUploadError(uploadTime);
                        errorReported = true;
                    }
                }
            }


        }
    }


    /**
     * Reads 48 readings from a hex string. It skips the first 16 characters, then takes two hex
     * characters per reading and divides by ten, so "FF" gives 25.5 and "0A" gives 1.0. The string
     * needs at least 112 characters: a shorter one throws StringIndexOutOfBoundsException, and a
     * non-hex pair throws NumberFormatException.
     */
    public float[] parseSensorData(String data){
        float values[] = new float[48];
        for(int i = 0; i < 48;i++){
            String tdsHex = data.substring(16 + i*2, 16 + (i + 1)*2);
            int value = Integer.parseInt(tdsHex, 16);
            float tds = value / 10.0f;
            values[i] = tds;
        }
        return values;
    }
    /**
     * Returns the largest value truncated to an int, plus one, so 25.5 and 25.0 both give 26. An
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    public int findMaxValue(float[] data) {
        float max = data[0];
        for (int i = 1; i < data.length; i++) {
            if (!(max > data[i])) {
                max = data[i];
            }
        }
        return (int)max+1;
    }
    public DeviceController(Context context, HomeView view) {
        this.context = context;
        this.view = view;
        this.store = new UserRepository(context.getApplicationContext());
        this.deviceCacheManager = new DeviceCacheManager(context.getApplicationContext());
        this.httpClient = NetworkManager.getInstance(context.getApplicationContext());
        this.gson = new com.google.gson.Gson();
        this.responseCallback = new ResponseCallback();

        PurificationUser currentUser = this.store.getCurrentUser();
        String connStr = currentUser.getConnStr();
        // The connection string must be non-empty and must not be the literal text "null";
        // otherwise no IoT client is created.
        if (connStr != null && !connStr.isEmpty() && !connStr.equals("null")) {
            try {
                Log.e("tag","IOT CONNECTION HEAD");
                this.iotClient = new DeviceClient(this.store.getCurrentUser().getConnStr(), IotHubClientProtocol.MQTT);
            } catch (URISyntaxException e) {
                // A malformed connection string is only logged, which leaves iotClient null.
                Log.e("tag","***********IOT: URISyntaxException**********");
            }
        }


    }


    /**
     * 同步服务器时间
     */
    public void syncServerTime() {
        String url = "http://iot.purifier.example/iotapi/device/getServceDate";
        // Both failure callbacks are empty, so on error the view receives no time at all.
        httpClient.getJson(url, new NetworkManager.JsonCallback() {
            @Override
            public void onError(JSONObject response) {

            }

            @Override
            public void onSuccess(JSONObject result) {
                String current;
                try {
                    current = result.getString("time");
                    view.showServerTime(current);
                } catch (Exception e) {
                    CommonUtils.showToast(context, "解析 time 失败", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onNetworkFailure(boolean offline) {

            }
        });
    }

    /**
     * 上报故障
     */
    public void reportFault(CommandWarn command, String btid, String sequenCode) {

        // Builds the fault time as yyyy-MM-dd HH:mm:ss, adding a leading zero to each part below
        // 10. For month 3 and minute 5 the text holds "03" and "05". The year is not padded.
        String time = command.getYear() + "-"
                + (command.getMonth() < 10 ? "0" + command.getMonth() : command.getMonth()) + "-"
                + (command.getDay() < 10 ? "0" + command.getDay() : command.getDay()) + " "
                + (command.getHour() < 10 ? "0" + command.getHour() : command.getHour()) + ":"
                + (command.getMinute() < 10 ? "0" + command.getMinute() : command.getMinute()) + ":"
                + (command.getSecond() < 10 ? "0" + command.getSecond() : command.getSecond()) + "";

        // An impossible time ends the report silently, with no request and no view call.
        if (!isValidDateTime(time))
            return;

        // Fault codes below 10 get a leading zero, so code 7 is sent as "07" and code 12 as "12".
        String code = (command.getCode() < 10 ? "0" + command.getCode() : command.getCode()) + "";
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("btid", btid);
        paramMap.put("faultCode", code);
        paramMap.put("seq", command.getSequen());
        paramMap.put("alarmLevel", command.getLevel());
        paramMap.put("str", command.getCommand());
        paramMap.put("faultTime", time);

        String url = "http://iot.purifier.example/iotapi/faultData/add";

        httpClient.postJson(context, url, paramMap, new NetworkManager.JsonCallback() {
            @Override
            public void onError(JSONObject response) {

            }

            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Log.e("0627",result.toString());
                    view.onFaultReported(result.getString("faultmsg"));
                } catch (JSONException e) {
                    CommonUtils.showToast(context, "解析 faultmsg 失败", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onNetworkFailure(boolean offline) {

            }
        });
    }

    public void saveDeviceCache(DeviceCache cache) {
        deviceCacheManager.saveOrUpdate(cache);
    }

    public DeviceCache getDeviceCache(String barcode) {
        return deviceCacheManager.findByBarcode(barcode);
    }


    /**
     * The view is told onRepairReported both when the server returns an error and when it
     * succeeds. Only a network failure leaves the view untouched.
     */
    public void markReported(String reqId) {
        Map<String, Object> map;
        map = store.toParamMap();
        map.put("reqid", reqId);
        String url = "https://iot.purifier.example/iotapi/device/updateRepFlag";
        httpClient.postJson(context, url, map, new NetworkManager.JsonCallback() {
            @Override
            public void onError(JSONObject response) {
                view.onRepairReported();
            }

            @Override
            public void onSuccess(JSONObject result) {
                view.onRepairReported();
            }

            @Override
            public void onNetworkFailure(boolean offline) {

            }
        });
    }
    /**
     * 申请管理员权限
     */
    public void requestAdminChange(String btid, String barcodeId) {
        Map<String, Object> map;
        map = store.toParamMap();
        map.put("btid", btid);
        map.put("barcodeid", barcodeId);
        String url = "https://iot.purifier.example/iotapi/device/changeToAdmin";
        httpClient.postJson(context, url, map, new NetworkManager.JsonCallback() {
            @Override
            public void onError(JSONObject response) {
                try {
                    // The server's errmsg is shown to the user. If errmsg is missing, the
                    // exception is only printed.
                    view.showMessage(response.getString("errmsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                view.onAdminChanged();
            }

            @Override
            public void onNetworkFailure(boolean offline) {

            }
        });
    }

    /**
     * 申请开单
     */
    public void submitRequestBill(String btid, final String faultLog, final String faultType, String seqNumbers) {
        Map<String, Object> map;
        map = store.toParamMap();
        map.put("btid", btid);
        map.put("gback", faultLog);
        map.put("faultType", faultType);
        map.put("seqNum", seqNumbers);
        String url = "https://iot.purifier.example/iotapi/device/addReqBill";
        httpClient.postJson(context, url, map, new NetworkManager.JsonCallback() {
            @Override
            public void onError(JSONObject response) {

            }

            @Override
            public void onSuccess(JSONObject result) {
                Log.e("eee",result.toString());
                try {
                    // faultType comes from the caller rather than the response, which is why the
                    // parameter is final so this callback can use it. reqid and tel come from the
                    // server.
                    view.showRepairBill(result.getString("reqid"), faultType, result.getString("tel"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkFailure(boolean offline) {

            }
        });
    }

    // 数据上传
    public synchronized void sendBatch(String[] messages, String uploadTime, String dataNo) {
        // Without an IoT client, the upload is skipped and no view callback is made.
        if (iotClient == null)
            return;

        // Resetting this state before sending makes acknowledgements for this batch count from
        // zero and allows one new error report. The reset runs under the controller's monitor,
        // while ResponseCallback locks its own instance.
        expectedDataNo = dataNo;
        this.uploadTime = uploadTime;
        responseCount = 0;
        errorReported = false;

        try {
            // The client is opened and closed around each batch. Each message is sent
            // asynchronously with the data number as callback context, so ResponseCallback can
            // tell this batch from others. Any exception while opening, sending or closing reports
            // onUploadException.
            iotClient.open();
            for (int i = 0; i < messages.length; i++) {
                Message msg = new Message(messages[i]);
                iotClient.sendEventAsync(msg, responseCallback, expectedDataNo);
            }
            iotClient.close();
        } catch (Exception e) {
            view.onUploadException();
            Log.e("iot collapse","***** IOT COLLAPSE ***** " + e.toString());
        }
    }


    /**
     * 请求GUID
     */
    public void fetchGuid() {
        String url = "http://iot.purifier.example/iotapi/dataCollection/getGuid";
        // The GUID arrives as a plain string and is parsed here. If the string is not JSON or
        // lacks uuid, the exception is printed and the view gets no result.
        httpClient.getString(url, new NetworkManager.StringCallback() {
            @Override
            public void onFailure() {
                view.showGuidResult(false, "");
            }

            @Override
            public void onSuccess(String result) {

                String guid = "";

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    guid = jsonObject.getString("uuid");
                    view.showGuidResult(true, guid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 抓取最新历史
     */
    public void fetchLastHistory(String btid) {
        Map<String, Object> map;
        map = store.toParamMap();
        map.put("btid", btid);
        String url = "https://iot.purifier.example/iotapi/dataCollection/getLastHisData";
        httpClient.postJson(context, url, map, new NetworkManager.JsonCallback() {
            @Override
            public void onError(JSONObject response)  {
                try {
                    view.showHomeResult(false, null, response.getString("errmsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Gson maps the whole response to HomeBean. The filter settings below are read
                // from the raw JSON and written into the current user.
                HomeBean resultData = gson.fromJson(result.toString(), HomeBean.class);
                // 滤芯提醒天数与各滤芯寿命天数存入当前用户
                PurificationUser currentUser = store.getCurrentUser();
                try {
                    JSONObject sysParm = result.getJSONObject("sysParm");
                    // filterRemindDay is stored through setAge. A missing sysParm object is only
                    // logged, and the filter days are still processed.
                    if (!sysParm.isNull("filterRemindDay")) {
                        currentUser.setAge(sysParm.getInt("filterRemindDay"));
                    }
                } catch (JSONException e) {
                    Log.e("kindergarten", "解析 sysParm 失败");
                }
                try {
                    JSONArray jsonArray = result.getJSONArray("filteStatus");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // seqNumber 1 to 5 selects which filter's day count is set, and other
                        // numbers are ignored. A JSON error stops the loop, so earlier entries
                        // stay applied and later ones are skipped.
                        int seqNum = Integer.parseInt(jsonObject.getString("seqNumber"));
                        int totalDay = Integer.parseInt(jsonObject.getString("totalDay"));
                        switch (seqNum) {
                            case 1:
                                currentUser.setFilterLifeDays(totalDay);
                                break;
                            case 2:
                                currentUser.setPreFilterDays(totalDay);
                                break;
                            case 3:
                                currentUser.setRoFilterDays(totalDay);
                                break;
                            case 4:
                                currentUser.setResinDays(totalDay);
                                break;
                            case 5:
                                currentUser.setCarbonDays(totalDay);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    CommonUtils.showToast(context, "解析 filtestatus 失败", Toast.LENGTH_LONG);
                }
                // The user is saved even if either parse step failed, keeping whatever values were
                // set before the failure.
                store.updateUser(currentUser);

                try {
                    // On success the response's errmsg is passed as the message. If errmsg is
                    // missing, showHomeResult is not called and only a stack trace is printed.
                    view.showHomeResult(true, resultData, result.getString("errmsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.showHomeResult(false, null, "获取主页数据网络异常");
            }
        });
    }

    // 清除数据编号后不再接收处理回调信息
    public void clearExpectedDataNo() {
        // Once this is cleared, ResponseCallback returns at its first check until the next
        // sendBatch sets a new number.
        expectedDataNo = null;
    }

}
