/*
 * Binds a scanned Bluetooth device to the current user and reports the result to a BindView.
 * bindDevice adds the device's name as btid to the user's stored parameter map and posts it
 * through NetworkManager. It then maps success, network failure and error to showBoundDevice,
 * onNetworkError and showBindError.
 */
package com.galdavo.purification.presenter;

import android.content.Context;

import com.galdavo.purification.callback.BindView;
import com.galdavo.purification.dao.AngelJsonMapper;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.entity.ScanDeviceBean;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.http.NetworkManager.JsonCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPresenter {

    private Context context;
    private BindView view;

    private NetworkManager networkManager;
    private UserRepository userRepository;

    public BindPresenter(Context context, BindView view) {
        this.context = context;
        this.view = view;

        networkManager = NetworkManager.getInstance(context);
        userRepository = new UserRepository(context.getApplicationContext());
    }

    public void bindDevice(final ScanDeviceBean bluetooth) {
        final Map<String, Object> params = userRepository.toParamMap();
        params.put("btid", bluetooth.getName());
        networkManager.postJson(context, "https://iot.purifier.example/iotapi/device/bindDevice", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The whole response goes to AngelJsonMapper.parseDevice; no status field is
                // checked here first.
                view.showBoundDevice(AngelJsonMapper.parseDevice(response));
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.onNetworkError();
            }

            @Override
            public void onError(JSONObject error) {
                try {
                    // A missing errmsg is only printed, so the view gets no callback for that
                    // error.
                    view.showBindError(error.getString("errmsg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });
    }
}
