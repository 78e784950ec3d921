/*
 * Sends the sign-in and token-renewal requests for a login screen and reports each outcome to the
 * LoginView. Both public methods build a parameter map and post it as JSON through the
 * NetworkManager instance obtained in the constructor, then answer the view from the callback.
 * login reads the phone and password from the view, while refreshToken reads the stored user
 * through UserRepository. A successful sign-in stores the user from the response, and a successful
 * renewal writes the new token back to the same store.
 */
package com.galdavo.purification.presenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

import com.galdavo.purification.PurificationApplication;
import com.galdavo.purification.R;
import com.galdavo.purification.callback.LoginView;
import com.galdavo.purification.dao.PurificationUser;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.http.LoadingDialog;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录控制类
 */
public class AccountManager {

    private LoginView loginView;
    private Context context;
    private NetworkManager httpClient;

    public AccountManager(Context context, LoginView loginView) {
        this.context = context;
        this.loginView = loginView;
        this.httpClient = NetworkManager.getInstance(context);
    }

    /**
     * Returns false when the system reports no active network; otherwise it returns the active
     * network's availability flag. Only refreshToken consults it, so login posts without this
     * check.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        if (activeNetwork != null)
            return activeNetwork.isAvailable();

        return false;
    }

    /**
     * 用户登录
     */
    public void login() {

        // The user cannot dismiss this dialog, so each of the three callbacks below must dismiss
        // it. It is pinned to the top of the window.
        final LoadingDialog dialog = new LoadingDialog(context, context.getString(R.string.login_loading));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();

        String phone = loginView.getPhone();

        Map<String, Object> map = new HashMap<>();
        map.put("userPhone", phone);

        final UserRepository store = new UserRepository(context.getApplicationContext());

        map.put("userPass", store.encrypt(loginView.getPassword()));
        // The push client id comes from the application object, so the context's application must
        // be a PurificationApplication or this cast throws ClassCastException.
        map.put("cid", ((PurificationApplication) context.getApplicationContext()).getPushClientId());
        String url = "https://iot.purifier.example/iotapi/userLogin";

        httpClient.postJson(context, url, map, new NetworkManager.JsonCallback(){

            @Override
            public void onError(JSONObject response) {
                dialog.dismiss();
                try {
                    // showLoginResult(false) runs before errmsg is read, so a response without
                    // errmsg still reports failure and only the toast is lost.
                    loginView.showLoginResult(false);
                    CommonUtils.showToast(context, response.getString("errmsg"), Toast.LENGTH_SHORT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                dialog.dismiss();

                // A null user means the response could not be turned into a stored user. In that
                // case only a toast appears and showLoginResult is not called.
                PurificationUser user = new UserRepository(context.getApplicationContext()).saveUserFromResponse(result);
                if (user != null) {
                    loginView.showLoginResult(true);
                } else {
                    CommonUtils.showToast(context, context.getString(R.string.login_date_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                dialog.dismiss();
                loginView.showLoginResult(false);
            }

        });
    }

    /**
     * 刷新Token
     */
    public void refreshToken() {
        final UserRepository store = new UserRepository(context.getApplicationContext());
        List<PurificationUser> users = store.getAllUsers();

        // Renewal needs a network, at least one stored user and a non-empty parameter map built
        // from that store. Any missing precondition reports false at once, without a request.
        if (!isNetworkAvailable() || users == null || users.size() <= 0) {
            loginView.showTokenRefreshResult( false);
            return;
        }

        Map<String, Object> map = store.toParamMap();
        if (map == null || map.size() <= 0) {
            loginView.showTokenRefreshResult(false);
            return;
        }

        httpClient.postJson(context, "https://iot.purifier.example/iotapi/refreshToken", map, new NetworkManager.JsonCallback() {
            @Override
            public void onError(JSONObject response) {
                loginView.showTokenRefreshResult(false);
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                loginView.showTokenRefreshResult(false);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The view is told true before the token is read. A response without a token
                // therefore gives a success report plus an error toast, and the stored token stays
                // unchanged.
                loginView.showTokenRefreshResult(true);

                try {
                    String token = result.getString("token");
                    store.updateToken(token);
                } catch (JSONException e) {
                    CommonUtils.showToast(context, "解析 token 失败", Toast.LENGTH_LONG);
                }
            }
        });
    }


}
