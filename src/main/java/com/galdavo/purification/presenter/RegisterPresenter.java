/*
 * Runs phone-number registration for a RegisterView. sendAuthCode checks that the phone is free,
 * starts a 60-second countdown and requests an SMS code. verifyAuthCode checks the entered code
 * and, based on the account type recorded from checkPhone, shows or hides the region panel. The
 * params field collects registration data over several calls: the phone from verifyAuthCode,
 * region and sex from fillUserInfo, and the encrypted password from register, which then posts the
 * whole map. Because of this the calls must happen in that order.
 */
package com.galdavo.purification.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.Toast;

import com.galdavo.purification.R;
import com.galdavo.purification.callback.RegisterView;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.http.LoadingDialog;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPresenter {

    private NetworkManager httpClient;
    /**
     * Registration fields collected across calls; register posts this map as it stands at that
     * moment.
     */
    private Map<String, Object> params;
    /**
     * Created anew in each sendAuthCode and started only after checkPhone accepts the phone.
     */
    private CodeTimer timer;
    private RegisterView view;
    private Context context;
    // account type reported by checkPhone
    private String userType;

    /**
     * The timer is not created here; it stays null until the first sendAuthCode.
     */
    public RegisterPresenter(Context context, RegisterView view){
        params = new HashMap<>();
        this.context = context;
        this.view = view;
        httpClient = NetworkManager.getInstance(context);
    }

    public void sendAuthCode(){
        // Only a phone of exactly 11 characters is accepted; a 10-character entry gets the number
        // tip toast and no request is sent.
        if(!view.getPhone().isEmpty() && view.getPhone().length() == 11){

            view.showAuthCodeButton(false, context.getString(R.string.send_authCode));
            timer = new CodeTimer(60000, 1000);
            // Clearing the field stops a code from an earlier request from being submitted with
            // the new one.
            view.clearAuthCode();
            // The double-brace HashMap reads the phone from the view when the request is built.
            httpClient.postJson(context, "https://iot.purifier.example/api/checkPhone", new HashMap<String, Object>() {{
                put("userPhone", view.getPhone());
            }}, new NetworkManager.JsonCallback() {

                @Override
                public void onNetworkFailure(boolean offline) {
                    view.showAuthCodeButton(true, context.getString(R.string.send_authCode));
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        String type = response.getString("type");
                        // Types "1" and "2" count as already registered: the button comes back, a
                        // toast is shown, and neither userType nor the timer changes.
                        if("1".equals(type) || "2".equals(type)){
                            view.showAuthCodeButton(true, context.getString(R.string.send_authCode));
                            CommonUtils.showToast(context, "手机号已被注册", Toast.LENGTH_SHORT);
                        }else{
                            // Any other type is stored for verifyAuthCode and isNewUser before the
                            // countdown and the SMS request start.
                            userType = type;
                            timer.start();
                            requestSmsCode();
                        }
                    } catch (JSONException e) {
                        CommonUtils.showToast(context, "解析 type 失败", Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onError(JSONObject response) {
                    try {
                        String errmsg = response.getString("errmsg");
                        CommonUtils.showToast(context, errmsg, Toast.LENGTH_SHORT);
                        view.showAuthCodeButton(true, context.getString(R.string.send_authCode));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }else{
            CommonUtils.showToast(context, context.getString(R.string.login_number_tip), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Reads the phone from the view again at send time. Only an error response gives feedback.
     */
    public void requestSmsCode(){
        httpClient.postJson(context, "https://iot.purifier.example/api/getSmsCode", new HashMap<String, Object>() {{
            put("userPhone", view.getPhone());
        }}, new NetworkManager.JsonCallback() {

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
     * Applies the same 11-character phone rule, then requires a non-empty code before anything is
     * sent.
     */
    public void verifyAuthCode(){
        if(!view.getPhone().isEmpty() && view.getPhone().length() == 11) {
            if (view.getAuthCode().isEmpty()) {
                CommonUtils.showToast(context, context.getString(R.string.input_authCode), Toast.LENGTH_SHORT);
            } else {

                // The button stays disabled while the request runs, and each callback re-enables
                // it; in onError this happens before errmsg is parsed.
                view.setRegionButtonEnabled(false);
                // The phone is captured when the request starts, so the number stored on success
                // is the one that was verified even if the field changes later.
                final String phone = view.getPhone();

                Map<String, Object> params = new HashMap<>();
                params.put("userPhone", phone);
                params.put("code", view.getAuthCode());
                httpClient.postJson(context, "https://iot.purifier.example/api/checkSmsCode", params, new NetworkManager.JsonCallback() {

                    @Override
                    public void onNetworkFailure(boolean offline) {
                        view.setRegionButtonEnabled(true);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        view.setRegionButtonEnabled(true);
                        // remembered in the registration parameters
                        RegisterPresenter.this.params.put("userPhone", phone);
                        // Type "0" hides the region panel and "3" shows it. Any other value,
                        // including null when checkPhone has not succeeded, leaves the panel
                        // unchanged.
                        if ("0".equals(userType)) {
                            view.showRegionPanel(false);
                        } else if ("3".equals(userType)) {
                            view.showRegionPanel(true);
                        }
                    }

                    @Override
                    public void onError(JSONObject response) {
                        view.setRegionButtonEnabled(true);
                        try {
                            String errMsg = response.getString("errmsg");
                            CommonUtils.showToast(context, errMsg, Toast.LENGTH_SHORT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else{
            CommonUtils.showToast(context, context.getString(R.string.login_number_tip), Toast.LENGTH_SHORT);
        }
    }

    /**
     * aeras must hold at least three entries in the order province, city, area; a shorter array
     * throws ArrayIndexOutOfBoundsException. Sex is stored as a string through concatenation, and
     * the panel is hidden afterwards.
     */
    public void fillUserInfo(String[] aeras){
        params.put("provinceName", aeras[0]);
        params.put("cityName", aeras[1]);
        params.put("areaName", aeras[2]);
        params.put("userSex", view.getSex()+"");
        params.put("userPhone", params.get("userPhone"));
        view.showRegionPanel(false);
    }

    /**
     * Checks run in order and stop at the first failure: an empty password, a password under 6
     * characters (for example a 5-character entry), then a repeat that is empty, short or
     * different. A bad repeat also clears the repeat field.
     */
    public void register(final String message) {

        final UserRepository dao = new UserRepository(context.getApplicationContext());
        if (view.getPassword().isEmpty()) {
            CommonUtils.showToast(context, context.getString(R.string.input_password), Toast.LENGTH_SHORT);
            return;
        }
        if (view.getPassword().length() < 6) {
            CommonUtils.showToast(context, context.getString(R.string.password_tip3), Toast.LENGTH_SHORT);
            return;
        }
        String repeatPassword = view.getRepeatPassword();
        if (repeatPassword.isEmpty() || repeatPassword.length() < 6 ||
                !repeatPassword.equals(view.getPassword())) {
            view.clearRepeatPassword();
            CommonUtils.showToast(context, context.getString(R.string.password_tip2), Toast.LENGTH_SHORT);
            return;
        }

        // Re-enabled on network failure and on error; on success it stays disabled while the view
        // moves on.
        view.setCommitEnabled(false);

        // The password goes through the repository's encrypt before it is added to the fields
        // collected in earlier steps.
        params.put("userPass", dao.encrypt(view.getPassword()));
        final LoadingDialog loadingDialog = new LoadingDialog(context, "注册中...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.getWindow().setGravity(Gravity.TOP);
        loadingDialog.show();
        httpClient.postJson(context, "https://iot.purifier.example/api/user/userRegist", params, new NetworkManager.JsonCallback() {

            @Override
            public void onNetworkFailure(boolean offline) {
                loadingDialog.dismiss();
                view.setCommitEnabled(true);
            }

            @Override
            public void onSuccess(JSONObject response) {
                loadingDialog.dismiss();
                CommonUtils.showToast(context, message, Toast.LENGTH_SHORT);
                // After showing the caller-supplied message, the view's startActivity is called
                // with two null arguments.
                view.startActivity(null, null);
            }

            @Override
            public void onError(JSONObject response) {
                loadingDialog.dismiss();
                view.setCommitEnabled(true);
                CommonUtils.showToast(context, "注册失败 请重新注册", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * True only when the last type accepted by sendAuthCode was "0"; false before any successful
     * check.
     */
    public boolean isNewUser(){
        return "0".equals(userType);
    }

    /**
     * Works the same way as the login countdown: the whole seconds left are shown on the disabled
     * button, and it is re-enabled when time runs out.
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
            long second = millisUntilFinished / 1000;
            view.showAuthCodeButton(false, "重新获取(" + second + ")");
        }
    }
}
