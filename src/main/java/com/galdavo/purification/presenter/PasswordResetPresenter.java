/*
 * Drives a password reset by phone in three requests. checkPhone confirms the account exists,
 * starts a one-minute resend countdown and asks for an SMS code. verifySmsCode checks the code and
 * remembers the phone it checked; resetPassword sends that phone with the new password passed
 * through UserRepository.encrypt. resetPassword therefore relies on an earlier successful
 * verifySmsCode, since verifiedPhone is null until then.
 */
package com.galdavo.purification.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.galdavo.purification.R;
import com.galdavo.purification.callback.PhoneAuthView;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.http.NetworkManager.JsonCallback;
import com.galdavo.purification.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetPresenter {

    private Context context;
    private PhoneAuthView view;
    private NetworkManager networkManager;
    private ResendTimer timer;

    /**
     * Set only when verifySmsCode succeeds and read by resetPassword, so the reset targets the
     * phone that passed verification rather than whatever the field holds later.
     */
    private String verifiedPhone;

    public PasswordResetPresenter(Context context, PhoneAuthView view) {
        this.context = context;
        this.view = view;
        this.networkManager = NetworkManager.getInstance(context);
        // 60 000 ms in 1 000 ms ticks: the resend label counts down about once a second for a
        // minute, then onFinish re-enables the button.
        this.timer = new ResendTimer(60 * 1000, 1000);
    }

    public void checkPhone() {
        // Disables the send button before the request. Every path below re-enables it except a
        // successful check, where the countdown takes over, and an onError whose errmsg is
        // missing.
        view.showAuthCodeButton(false, context.getString(R.string.auth_phone_number));
        Map<String, Object> params = new HashMap<>();
        params.put("userPhone", view.getPhone());
        networkManager.postJson(context, "https://iot.purifier.example/iotapi/checkPhone", params, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                String type = null;
                try {
                    type = response.getString("type");
                } catch (JSONException e) {
                    CommonUtils.showToast(context, "解析 type 失败", Toast.LENGTH_LONG);
                }
                // If type failed to parse it stays null, matches neither "0" nor "3", and falls
                // into the else branch, so the code is requested as if the user existed.
                if ("0".equals(type) || "3".equals(type)) {
                    CommonUtils.showToast(context, "用户不存在", Toast.LENGTH_SHORT);
                    view.showAuthCodeButton(true, context.getString(R.string.send_authCode));
                } else {
                    // The countdown starts before the SMS request and is not stopped if that
                    // request fails, so the button stays locked until the minute ends.
                    timer.start();
                    requestSmsCode();
                }
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.showAuthCodeButton(true, context.getString(R.string.send_authCode));
            }

            @Override
            public void onError(JSONObject error) {
                try {
                    CommonUtils.showToast(context, error.getString("errmsg"), Toast.LENGTH_SHORT);
                    view.showAuthCodeButton(true, context.getString(R.string.send_authCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Reads the phone from the view again at call time. Only an error response is shown to the
     * user; a network failure passes silently.
     */
    public void requestSmsCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("userPhone", view.getPhone());
        networkManager.postJson(context, "https://iot.purifier.example/iotapi/getSmsCode", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onNetworkFailure(boolean offline) {
            }

            @Override
            public void onError(JSONObject error) {
                CommonUtils.showToast(context, "发送验证码失败", Toast.LENGTH_SHORT);
            }

        });
    }

    public void verifySmsCode() {
        view.setNextButtonEnabled(false);
        // Captured before the request, so verifiedPhone records the number that was sent even if
        // the field changes while the check is pending.
        final String phone = view.getPhone();
        Map<String, Object> params = new HashMap<>();
        params.put("userPhone", phone);
        params.put("code", view.getAuthCode());
        networkManager.postJson(context, "https://iot.purifier.example/iotapi/checkSmsCode", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                verifiedPhone = phone;
                view.onCodeVerified();
                view.setNextButtonEnabled(true);
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.setNextButtonEnabled(true);
            }

            @Override
            public void onError(JSONObject error) {
                try {
                    // If errmsg is missing, getString throws before the button is re-enabled,
                    // leaving Next disabled.
                    CommonUtils.showToast(context, error.getString("errmsg"), Toast.LENGTH_SHORT);
                    view.setNextButtonEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void resetPassword() {
        view.setResetEnabled(false);
        // A new UserRepository is built on each call to run encrypt on the password before it is
        // sent.
        UserRepository userRepository = new UserRepository(context.getApplicationContext());
        Map<String, Object> params = new HashMap<>();
        params.put("userPhone", verifiedPhone);
        params.put("userPass", userRepository.encrypt(view.getPassword()));
        networkManager.postJson(context, "https://iot.purifier.example/iotapi/resetUserPassword", params, new JsonCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                CommonUtils.showToast(context, "修改成功", Toast.LENGTH_SHORT);
                // The reset button is left disabled after success; what happens next is up to
                // onPasswordReset.
                view.onPasswordReset();
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                view.setResetEnabled(true);
            }

            @Override
            public void onError(JSONObject error) {
                try {
                    // Here the button is re-enabled before errmsg is read, so it comes back even
                    // when errmsg is missing.
                    view.setResetEnabled(true);
                    CommonUtils.showToast(context, error.getString("errmsg"), Toast.LENGTH_SHORT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Countdown for the resend button, writing its label straight to the outer presenter's view.
     */
    private class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the minute is up, the button is enabled again with the plain resend label.
            view.showAuthCodeButton(true, "重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: with 45 800 ms left the label reads 重新获取(45).
            long time = millisUntilFinished / 1000;
            view.showAuthCodeButton(false, "重新获取(" + time + ")");
        }

    }

}
