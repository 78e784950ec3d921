/*
 * Drives WeChat sign-in and binding of a phone number for a WeChatLoginView. fetchOpenId trades a
 * WeChat authorization code for an openid, and wechatLogin sends that openid with a client id to
 * the backend. sendBindCode checks the phone, records whether the server reported type "3", starts
 * a 60-second countdown and requests an SMS code. verifyBindCode later passes that recorded flag
 * to the view, so it relies on an earlier successful sendBindCode. bindUser and registerUser
 * finish the flow, and successful logins or binds store the user through UserRepository before the
 * view is told.
 */
package com.galdavo.purification.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.galdavo.purification.R;
import com.galdavo.purification.callback.WeChatLoginView;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.http.LoadingDialog;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {

    /**
     * The shared instance from NetworkManager.getInstance; every request in this class goes
     * through it.
     */
    private NetworkManager client;
    /**
     * Countdown for the resend button. sendBindCode replaces it before each check, so each
     * accepted request starts from the full 60 seconds.
     */
    private CodeTimer timer;
    private Context context;
    private WeChatLoginView view;

    // set when checkPhone reports type 3
    private boolean needsRegister;

    /**
     * Creates a timer of 60000 ms with 1000 ms ticks, so the field is set even before the first
     * sendBindCode.
     */
    public LoginPresenter(Context context, WeChatLoginView view){
        this.client = NetworkManager.getInstance(context);
        this.context = context;
        this.view = view;
        timer = new CodeTimer(60000, 1000);
    }

    /**
     * The code is concatenated into the query as given, and the request goes through getAuthToken
     * instead of postJson.
     */
    public void fetchOpenId(String code){
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET" +
                "&code=" + code + "&grant_type=authorization_code";
        client.getAuthToken(url, new NetworkManager.JsonCallback() {

            @Override
            public void onNetworkFailure(boolean offline) {
                CommonUtils.showToast(context, "微信授权不成功", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(JSONObject response) {
                Log.i("kindergarten", "WXEntry: response received");
                try {
                    // A response without "openid" throws here and ends in a toast, so
                    // showOpenIdResult is only ever called with true.
                    String openid = response.getString("openid");
                    view.showOpenIdResult(true, openid);
                } catch (JSONException e) {
                    CommonUtils.showToast(context, "解析 openid 失败", Toast.LENGTH_LONG);
                }
            }

            // A WeChat error response produces no feedback to the view or the user.
            @Override
            public void onError(JSONObject response) {

            }
        });
    }

    /**
     * Posts the openid and client id, then reports the result through showLoginResult with a code
     * string: "0" for a stored user, "8" for that server errcode, or the server's errmsg on
     * failure.
     */
    public void wechatLogin(String openid, String clientId){
        Map<String, Object> params = new HashMap<>();
        params.put("openid", openid);
        params.put("cid", clientId);
        client.postJson(context, "https://iot.purifier.example/api/wxAuthLogin", params, new NetworkManager.JsonCallback() {

            @Override
            public void onNetworkFailure(boolean offline) {
                view.showLoginResult(false, "");
            }

            @Override
            public void onSuccess(JSONObject response) {
                UserRepository dao = new UserRepository(context.getApplicationContext());
                // saveUserFromResponse returning null means no user could be stored; only a toast
                // follows and the view gets no login result.
                if(dao.saveUserFromResponse(response) != null){
                    view.showLoginResult(true, "0");
                }else{
                    CommonUtils.showToast(context, context.getString(R.string.login_date_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(JSONObject response) {
                try {
                    int errcode = response.getInt("errcode");
                    // Errcode 8 is reported with true and "8", so the view must tell this case
                    // apart from a normal "0" login. Every other errcode gives false with the
                    // server's errmsg.
                    if(8 == errcode){
                        view.showLoginResult(true, "8");
                    }else{
                        view.showLoginResult(false, response.getString("errmsg"));
                    }
                } catch (JSONException e) {
                    CommonUtils.showToast(context, "解析 errcode 失败", Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * The caller builds the whole parameter map; success stores the user and reports "0", the same
     * way wechatLogin does.
     */
    public void bindUser(Map<String, Object> params){
        client.postJson(context, "https://iot.purifier.example/api/user/bindUser", params, new NetworkManager.JsonCallback() {

            @Override
            public void onNetworkFailure(boolean offline) {
                view.setCommitEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject response) {
                UserRepository dao = new UserRepository(context.getApplicationContext());
                if(dao.saveUserFromResponse(response) != null){
                    view.showLoginResult(true, "0");
                }else{
                    CommonUtils.showToast(context, context.getString(R.string.login_date_error), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(JSONObject response) {
                try {
                    String errMsg = response.getString("errmsg");
                    CommonUtils.showToast(context, errMsg, Toast.LENGTH_SHORT);
                    // The commit control is re-enabled only after errmsg has been read, so a
                    // response without errmsg leaves it as it was.
                    view.setCommitEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Disables the code button before any request so repeated taps cannot start a second check.
     * params is final because the success callback passes it on to sendSmsCode.
     */
    public void sendBindCode(final Map<String, Object> params){

        view.showAuthCodeButton(false, context.getString(R.string.send_authCode));
        timer = new CodeTimer(60000, 1000);
        client.postJson(context, "https://iot.purifier.example/api/checkPhone", params, new NetworkManager.JsonCallback() {

            @Override
            public void onNetworkFailure(boolean offline) {
                // On a network failure the button comes back with its original label and no
                // countdown starts.
                view.showAuthCodeButton(true, context.getString(R.string.send_authCode));
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String type = response.getString("type");
                    // Any type other than "3" sets the flag back to false, so it always reflects
                    // the latest successful check.
                    needsRegister = "3".equals(type);
                    // The countdown starts before the SMS request and keeps running even if
                    // getSmsCode fails, because that failure only shows a toast.
                    timer.start();
                    sendSmsCode(params);
                } catch (JSONException e) {
                    CommonUtils.showToast(context, "解析 type 失败", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(JSONObject response) {
                try {
                    String errMsg = response.getString("errmsg");
                    CommonUtils.showToast(context, errMsg, Toast.LENGTH_SHORT);
                    view.showAuthCodeButton(true, context.getString(R.string.send_authCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only an error response gives feedback; success and network failure are silent, and the
     * countdown keeps the button disabled in either case.
     */
    private void sendSmsCode(Map<String, Object> params){
        client.postJson(context, "https://iot.purifier.example/api/getSmsCode", params, new NetworkManager.JsonCallback() {

            @Override
            public void onNetworkFailure(boolean offline) {
            }

            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError(JSONObject response) {
                CommonUtils.showToast(context, "发送验证码失败", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * On success the view gets needsRegister from the last successful sendBindCode, which is false
     * if none has succeeded yet.
     */
    public void verifyBindCode(Map<String, Object> params){
        client.postJson(context, "https://iot.purifier.example/api/checkSmsCode", params, new NetworkManager.JsonCallback() {

            @Override
            public void onNetworkFailure(boolean offline) {
                view.setCommitEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject response) {
                view.onCodeVerified(needsRegister);
                // The commit control is re-enabled on success and on network failure; on error it
                // is re-enabled only after errmsg parses.
                view.setCommitEnabled(true);
            }

            @Override
            public void onError(JSONObject response) {
                try {
                    String errMsg = response.getString("errmsg");
                    CommonUtils.showToast(context, errMsg, Toast.LENGTH_SHORT);
                    view.setCommitEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The loading dialog cannot be dismissed by the user and sits at the top of the window. Each
     * of the three callbacks dismisses it before reporting through showRegisterResult.
     */
    public void registerUser(Map<String, Object> params){
        final LoadingDialog loadingDialog = new LoadingDialog(context, "注册中...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.getWindow().setGravity(Gravity.TOP);
        loadingDialog.show();

        client.postJson(context, "https://iot.purifier.example/api/user/userRegist", params, new NetworkManager.JsonCallback() {

            @Override
            public void onNetworkFailure(boolean offline) {
                loadingDialog.dismiss();
                view.showRegisterResult(false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                loadingDialog.dismiss();
                CommonUtils.showToast(context, context.getString(R.string.password_tip10), Toast.LENGTH_SHORT);
                view.showRegisterResult(true);
            }

            @Override
            public void onError(JSONObject response) {
                loadingDialog.dismiss();
                view.showRegisterResult(false);
                CommonUtils.showToast(context, "注册失败 请重新注册", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * An inner class, so its callbacks reach the presenter's view directly. Each tick shows the
     * remaining whole seconds on the disabled button, and the finish callback re-enables it.
     */
    private class CodeTimer extends CountDownTimer {

        public CodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            view.showAuthCodeButton(true, "重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59999 ms shows as 59 and 999 ms as 0.
            long second = millisUntilFinished / 1000;
            view.showAuthCodeButton(false, "重新获取(" + second + ")");
        }
    }
}
