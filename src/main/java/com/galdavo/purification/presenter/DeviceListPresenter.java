/*
 * Fetches the current user's device list from the server and hands the parsed devices to a
 * DeviceListView. The constructor builds a UserRepository, takes the shared NetworkManager and
 * refreshes the current user through the DAO session. loadDeviceList then posts that user's
 * parameters and answers the view with a device list, or with null when the server returns no
 * entries.
 */
package com.galdavo.purification.presenter;

import android.content.Context;
import android.util.Log;

import com.galdavo.purification.PurificationApplication;
import com.galdavo.purification.callback.DeviceListView;
import com.galdavo.purification.dao.AngelJsonMapper;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.entity.AngelDevice;
import com.galdavo.purification.http.NetworkManager;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListPresenter {

    private NetworkManager httpClient;
    private DeviceListView view;
    private UserRepository userDao;
    private Context context;

    public DeviceListPresenter(Context context, DeviceListView view) {
        this.view = view;
        this.context = context;
        userDao = new UserRepository(context.getApplicationContext());
        httpClient = NetworkManager.getInstance(context);
        // Runs once per presenter, before any loadDeviceList call, so the user whose fields
        // toParamMap later reads has already gone through the DAO refresh.
        PurificationApplication.getDaoSession(context).getUserDao().refresh(userDao.getCurrentUser());
    }

    public void loadDeviceList() {
        // Without a context there is no request and no view callback.
        if(context == null){
            return;
        }
        if (httpClient == null){
            userDao = new UserRepository(context.getApplicationContext());
        }
        // The request body is whatever the repository derives from the stored current user.
        Map<String, Object> params = userDao.toParamMap();
        httpClient.postJson(context, "https://iot.purifier.example/api/device/deviceList", params, new NetworkManager.JsonCallback() {
            @Override
            public void onNetworkFailure(boolean offline) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A response without a "list" array throws JSONException here, which is only
                    // printed, so the view is not called at all.
                    JSONArray array = response.getJSONArray("list");
                    if (array != null && array.length() > 0){
                        List<AngelDevice> deviceList = AngelJsonMapper.parseDeviceList(array, context);
                        view.showDeviceList(deviceList);
                    }else {
                        // An empty array gives the view null rather than an empty list, so
                        // showDeviceList must treat null as having no devices.
                        view.showDeviceList(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                // Server-side errors are only logged under this tag with the full response body;
                // the view is not told.
                Log.e("kindergarten", "设备列表：" + response.toString());
            }
        });
    }
}
