/*
 * Sends device and filter requests to the IoT server and reports each result to a FilterView.
 * Every request method except syncServerTime starts from the user's parameter map, adds its own
 * keys and posts through NetworkManager. In most methods the three callbacks map to a success
 * call, a connection-error call and a call carrying the server's errmsg. The constructor runs
 * initApi, which sets the two fields every request needs. Filter scan and filter parameter results
 * share encodeDeviceParams, which packs period and volume into one hex string.
 */
package com.galdavo.purification.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galdavo.purification.callback.FilterView;
import com.galdavo.purification.dao.AngelJsonMapper;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.entity.AngelDevice;
import com.galdavo.purification.entity.AngelDeviceInvent;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.http.NetworkManager.JsonCallback;

import cn.com.galdavo.ble.codec.HexUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePresenter {

    private Context context;
    private FilterView view;

    private NetworkManager networkManager;
    private UserRepository userRepository;

    public DevicePresenter(Context context, FilterView view) {
        this.context = context;
        this.view = view;
        initApi();
    }

    // 天数与水量各自转成十六进制，并在前面补零到 4 的倍数位后拼接
    private String encodeDeviceParams(String period, String volume) {
        String modifyPeriod;
        String modifyVolume;
        String padding = "";
        // Period goes through HexUtil.toEvenHex and is then left-padded with zeros to a multiple
        // of 4 characters. A length of 2 gets 2 zeros, 3 gets 1, 6 gets 2, and a length already
        // divisible by 4 is kept as is.
        period = HexUtil.toEvenHex(period);
        if (period.length() % 4 == 0) {
            modifyPeriod = period;
        } else {
            for (int i = 0; i < 4 - (period.length() % 4); i++) {
                padding += "0";
            }
            modifyPeriod = padding + period;
        }
        volume = HexUtil.toEvenHex(volume);
        if (volume.length() % 4 == 0) {
            modifyVolume = volume;
        } else {
            // padding must be cleared here because it may still hold the zeros added for period;
            // otherwise volume would receive those extra zeros too.
            padding = "";
            for (int i = 0; i < 4 - (volume.length() % 4); i++) {
                padding += "0";
            }
            modifyVolume = padding + volume;
        }
        Log.i("kindergarten", "Perod:" + modifyPeriod + " Volume:" + modifyVolume);

        // Period comes first. For example, if toEvenHex yields "1E" for period and "0BB8" for
        // volume, the result is "001E0BB8".
        return modifyPeriod + modifyVolume;
    }

    /**
     * Fetches the shared NetworkManager and builds a UserRepository on the application context.
     * Every request method dereferences both fields, so they are null until this has run; calling
     * it again replaces the repository with a new instance.
     */
    public void initApi() {
        this.networkManager = NetworkManager.getInstance(this.context);
        this.userRepository = new UserRepository(this.context.getApplicationContext());
    }

    /**
     * Sends the inventory item's barcode id and filter code plus the scanned filter barcode. On
     * success the view gets the encoded period/volume string and the scanned barcode; on any
     * failure the barcode argument is an empty string.
     */
    public void scanFilter(final AngelDeviceInvent angelDeviceInvent, final String filterBarcode) {
        Map<String, Object> params = userRepository.toParamMap();
        params.put("barcodeid", angelDeviceInvent.getBarcodeId());
        params.put("filterType", angelDeviceInvent.getFilterCode());
        params.put("filterBarcode", filterBarcode);

        networkManager.postJson(context, "https://iot.purifier.example/iotapi/device/filterScan", params, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    view.showFilterScanResult(true, encodeDeviceParams(response.getString("period"), response.getString("volume")), filterBarcode);
                    // The success body's own errmsg is toasted after the view update; a missing
                    // period, volume or errmsg key lands in the catch below.
                    CommonUtils.showToast(context, response.getString("errmsg"), Toast.LENGTH_LONG);
                } catch (JSONException e) {
                    CommonUtils.showToast(context, "解析 period/volume 失败", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.showFilterScanResult(false, "连接异常： 滤芯码异常", "");
            }

            @Override
            public void onError(JSONObject error) {
                try {
                    // A missing errmsg throws before both the toast and the view call, so the view
                    // is not told of the failure.
                    CommonUtils.showToast(context, error.getString("errmsg"), Toast.LENGTH_LONG);
                    view.showFilterScanResult(false, error.getString("errmsg"), "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Looks up a device by Bluetooth id. The view gets false with a message-only AngelDevice when
     * deviceInfo is absent, null or empty, on network failure, or on an error (carrying errmsg).
     * It gets true with the parsed device only when isBoot is also present.
     */
    public void queryDevice(String btid) {
        Map<String, Object> params = userRepository.toParamMap();
        params.put("btid", btid);

        networkManager.postJson(context, "https://iot.purifier.example/iotapi/device/queryDeviceInfo", params,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // isNull is true for a missing key and for JSON null, and ||
                            // short-circuits, so getString runs only when the key holds a value.
                            if (response.isNull("deviceInfo") || response.getString("deviceInfo").isEmpty()) {
                                AngelDevice angel = new AngelDevice();
                                angel.setMessage("暂无该设备信息");
                                view.showDevice(false, angel);
                                return;
                            }
                        } catch (JSONException e2) {
                            CommonUtils.showToast(context, "解析 deviceInfo 失败", Toast.LENGTH_LONG);
                        }

                        try {
                            AngelDevice angel = AngelJsonMapper.parseDevice(response);
                            // A response with deviceInfo but no isBoot returns here with no view
                            // callback at all, so the screen gets neither success nor failure.
                            if (!response.isNull("isBoot")) {
                                angel.setIsboot(response.getString("isBoot"));
                            } else {
                                return;
                            }
                            view.showDevice(true, angel);
                        } catch (JSONException e1) {
                            CommonUtils.showToast(context, "解析 isBoot 失败", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onNetworkFailure(boolean offline) {
                        AngelDevice angel = new AngelDevice();
                        angel.setMessage("暂无该设备信息");
                        view.showDevice(false, angel);
                    }

                    @Override
                    public void onError(JSONObject error) {
                        try {
                            AngelDevice angel = new AngelDevice();
                            angel.setMessage(error.getString("errmsg"));
                            view.showDevice(false, angel);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Requests the boot code for a device and converts the server's code to hex one character at a
     * time. Success passes that hex string with the barcode id. Failure passes a message in the
     * boot-code slot and an empty barcode.
     */
    public void fetchAuthCode(final String barcodeId, String btid) {
        Map<String, Object> params = userRepository.toParamMap();
        params.put("btid", btid);
        params.put("barcodeid", barcodeId);

        networkManager.postJson(context, "https://iot.purifier.example/iotapi/device/getAuthCode", params,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            String hexCode = "";
                            String bootcode = response.getString("code");

                            // 每个字符转成大写十六进制后拼接
                            for (int i = 0; i < bootcode.length(); i++) {
                                // Integer.toHexString adds no leading zeros, so each char yields
                                // only the digits its value needs. "A1" becomes "41" + "31" =
                                // "4131", while a char below 0x10 contributes one digit and one
                                // above 0xFF three or four.
                                hexCode += Integer.toHexString(
                                        bootcode.charAt(i)).toUpperCase();
                            }
                            view.showBootCode(true, hexCode, barcodeId);
                        } catch (JSONException e) {
                            CommonUtils.showToast(context, "获取开机码失败", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onNetworkFailure(boolean offline) {
                        view.showBootCode(false, "连接异常：开机码", "");
                    }

                    @Override
                    public void onError(JSONObject error) {
                        try {
                            // A missing errmsg is swallowed, so the view hears nothing.
                            view.showBootCode(false, error.getString("errmsg"), "");
                        } catch (JSONException e) {
                        }
                    }
                });
    }

    /**
     * Reports the device's boot status with its location. A null or empty location is rejected
     * locally with a failure result and no request.
     */
    public void submitBootStatus(String barcodeId, String btid, String locationValue) {
        Log.i("kindergarten", "提交开机状态");
        if (TextUtils.isEmpty(locationValue)) {
            view.showVerifyResult(false, "位置信息不可用");
            return;
        }
        // 位置格式为 "纬度_经度"
        String[] locationPair = locationValue.split("_");
        Map<String, Object> params = userRepository.toParamMap();
        params.put("btid", btid);
        params.put("barcodeid", barcodeId);

        params.put("latitude", locationPair[0]);
        params.put("longitude", locationPair[1]);
        networkManager.postJson(context, "https://iot.purifier.example/iotapi/device/verifyDevice", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                view.showVerifyResult(true, "");
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.showVerifyResult(false, "连接异常： 开机状态");
            }

            @Override
            public void onError(JSONObject error) {
                try {
                    view.showVerifyResult(false, error.getString("errmsg"));
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Fetches server time with a GET carrying no user parameters. Network failures and error
     * responses are ignored, so the view updates only when a time field parses.
     */
    public void syncServerTime() {
        networkManager.getJson("http://iot.purifier.example/iotapi/device/getServceDate", new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String date = response.getString("time");
                    view.showServerTime(date);
                } catch (JSONException e) {
                    CommonUtils.showToast(context, "解析 time 失败", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onNetworkFailure(boolean offline) {
            }

            @Override
            public void onError(JSONObject error) {
            }
        });


    }

    /**
     * Asks for the filter's period and volume for one inventory item. Success passes the string
     * from encodeDeviceParams, in the same format scanFilter produces.
     */
    public void queryFilterParam(AngelDeviceInvent angelDeviceInvent, String btid) {
        Map<String, Object> params = userRepository.toParamMap();
        params.put("barcodeid", angelDeviceInvent.getBarcodeId());
        params.put("deviceInventId", angelDeviceInvent.getDeviceInventId());
        params.put("btid", btid);
        networkManager.postJson(context, "https://iot.purifier.example/iotapi/device/filterParam", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Log.e("0612!", "天数和水量: " + encodeDeviceParams(response.getString("period"), response.getString("volume")));
                    view.showFilterParamResult(true, encodeDeviceParams(response.getString("period"), response.getString("volume")));
                } catch (JSONException e) {
                    CommonUtils.showToast(context, "解析 period/volume 失败", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.showFilterParamResult(false, "连接异常： 重置计时");
            }

            @Override
            public void onError(JSONObject error) {
                try {
                    String msg = error.getString("errmsg");
                    view.showFilterParamResult(false, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Only the new alias and barcode are sent. Success hands newAlias back with true; any failure
     * hands oldAlias back with false, and errmsg is not read.
     */
    public void modifyAlias(final String oldAlias, final String newAlias, String barCode) {
        Map<String, Object> params = userRepository.toParamMap();
        params.put("barcodeid", barCode);
        params.put("alias", newAlias);
        networkManager.postJson(context, "https://iot.purifier.example/iotapi/device/modifyDeviceAlias", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                view.showAliasResult(true, newAlias);
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.showAliasResult(false, oldAlias);
            }

            @Override
            public void onError(JSONObject error) {
                view.showAliasResult(false, oldAlias);
            }
        });
    }

    /**
     * Records a filter replacement for one inventory item, sending its barcode id, item id,
     * inventory id and QR code with the Bluetooth id. Success carries an empty message.
     */
    public void replaceFilter(AngelDeviceInvent angelDeviceInvent, String btid) {
        Map<String, Object> params = userRepository.toParamMap();
        params.put("btid", btid);
        params.put("barcodeid", angelDeviceInvent.getBarcodeId());
        params.put("qrcodeItemId", angelDeviceInvent.getItemId());
        params.put("deviceInventId", angelDeviceInvent.getDeviceInventId());
        params.put("afterQrcode", angelDeviceInvent.getQrCode());
        // preQrcode 与 afterQrcode 取同一个值
        params.put("preQrcode", angelDeviceInvent.getQrCode());

        networkManager.postJson(context, "https://iot.purifier.example/iotapi/device/replaceFilter", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                view.showFilterReplaceResult(true, "");
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.showFilterReplaceResult(false, "连接异常");
            }

            @Override
            public void onError(JSONObject error) {
                try {
                    // A missing errmsg is only printed, leaving the view without a result.
                    String msg = error.getString("errmsg");
                    view.showFilterReplaceResult(false, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
