/*
 * Collects a phone number and password, checks them locally and hands the login to AccountManager.
 * AccountManager reads the fields back through getPhone and getPassword and answers through
 * showLoginResult. The same screen toggles password masking, opens registration and password
 * recovery, and sends a WeChat authorization request. On back it releases the BLE controller and
 * asks AppManager to finish all its activities.
 */
package com.galdavo.purification.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.galdavo.purification.PurificationActivity;
import com.galdavo.purification.PurificationBaseActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.callback.LoginView;
import com.galdavo.purification.presenter.AccountManager;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.CommonUtils;
import cn.com.galdavo.ble.BleController;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginActivity extends PurificationBaseActivity implements View.OnClickListener,
        LoginView {
    private EditText numberEdit, passwordEdit;

    private boolean passwordVisible;
    private Button loginButton;
    private ImageButton showPwdButton;
    private Context context = this;
    private ImageView wechatButton;

    /**
     * This is built during field initialisation, with this activity as both context and LoginView;
     * the views are bound only in onCreate, so getPhone and getPassword work only after that.
     */
    private AccountManager presenter = new AccountManager(this, this);

    @Override
    public void showTokenRefreshResult(boolean hasCode) {
    }

    @Override
    public void showLoginResult(boolean isSuccess) {
        // On success the main screen opens and this one finishes, so back does not return to
        // login; on failure the login button that onClick disabled is re-enabled.
        if (isSuccess) {
            //登录成功
            startActivity(new Intent(this, PurificationActivity.class));
            finish();
        } else {
            //登录失败
            loginButton.setEnabled(true);
        }
    }

    @Override
    public String getPhone() {
        // The value is trimmed the same way as in the onClick checks, so the presenter gets the
        // value that was validated.
        return numberEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public void onBackPressed() {
        // The null check covers a controller that was never created.
        if (BleController.getInstance() != null) {
            BleController.getInstance().release();
        }
        AppManager.getInstance().finishAllActivity();           //退出系统
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
        Log.i("kindergarten", "\u767b\u5f55");       //登录

        numberEdit = (EditText) findViewById(R.id.login_edit_number);
        passwordEdit = (EditText) findViewById(R.id.login_edit_password);

        Button passwordButton = (Button) findViewById(R.id.login_btn_password);
        loginButton = (Button) findViewById(R.id.login_btn_start);
        Button registerButton = (Button) findViewById(R.id.login_btn_register);
        wechatButton = (ImageView) findViewById(R.id.login_btn_wechart);
        showPwdButton = (ImageButton) findViewById(R.id.login_btn_showPwd);

        // 点击事件
        passwordButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        showPwdButton.setOnClickListener(this);

        // true means the text is masked right now: the next tap on showPwdButton shows it, and the
        // flag flips after every tap.
        passwordVisible = true;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.login_btn_start:
                String number = numberEdit.getText().toString().trim();
                // Only the length is checked: exactly 11 characters after trimming, so 10 or 12
                // characters show the tip and stop here.
                if (TextUtils.isEmpty(number) || number.length() != 11) {
                    CommonUtils.showToast(context, context.getString(R.string.login_number_tip), Toast.LENGTH_SHORT);
                    return;
                }

                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    CommonUtils.showToast(context, context.getString(R.string.login_password), Toast.LENGTH_SHORT);
                    return;
                }

                // The password needs at least 6 characters after trimming, so "12345" is rejected.
                if (password.length() < 6) {
                    CommonUtils.showToast(context, context.getString(R.string.password_tip3), Toast.LENGTH_SHORT);
                    return;
                }

                // Stays disabled to block repeated submits until showLoginResult reports the
                // result.
                loginButton.setEnabled(false);
                //启动登录验证
                presenter.login();
                break;
            case R.id.login_btn_showPwd:
                //是否显示密码
                if (passwordVisible) {
                    showPwdButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_input_show));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showPwdButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_input_hind));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation is swapped.
                passwordEdit.setSelection(passwordEdit.getText().length());
                passwordVisible = !passwordVisible;
                break;
            case R.id.login_btn_register:
                //跳往注册页面
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);

                break;
            case R.id.login_btn_password:
                //跳往找回密码页面
                intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.login_btn_wechart:
                //微信第三方登录
                wechatButton.setEnabled(false);
                // The WeChat button stays disabled while this request is pending, and onResume
                // enables it again when the user comes back.
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
                api.registerApp("YOUR_WECHAT_APP_ID");

                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks for access to the user's profile.
                req.scope = "snsapi_userinfo";
                //用于保持请求和回调的状态，授权请求后原样带回给第三方
                req.state = "demo_purification_android";
                api.sendReq(req);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wechatButton.setEnabled(true);
    }
}
