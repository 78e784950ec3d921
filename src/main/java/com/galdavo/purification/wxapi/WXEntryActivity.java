/*
 * Runs the phone binding or registration flow that follows a WeChat authorization. The WeChat SDK
 * delivers its response to onResp, and the auth code goes to LoginPresenter, which exchanges it
 * for an openId and then attempts a login. The presenter reports back through the WeChatLoginView
 * callbacks. Depending on the result, the screen closes, opens the main activity, or shows the
 * phone-and-code form and then the password form. For the whole time the activity is started, a
 * Baidu location listener fills regionParts, which the bind and register requests send as
 * province, city and area.
 */
package com.galdavo.purification.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavo.purification.PurificationActivity;
import com.galdavo.purification.PurificationApplication;
import com.galdavo.purification.PurificationBaseActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.callback.WeChatLoginView;
import com.galdavo.purification.presenter.LoginPresenter;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.util.LocationHelper;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener, its own presenter view and its own WeChat event handler,
 * so the buttons, the presenter callbacks and the SDK all report to this one instance.
 */
public class WXEntryActivity extends PurificationBaseActivity implements View.OnClickListener,WeChatLoginView, IWXAPIEventHandler {

    private EditText phoneInput;
    private EditText authCodeInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private Button authCodeButton;
    private Button commitButton;
    private Button registerButton;
    private LinearLayout codeLayout;
    private LinearLayout mainLayout;

    private Context context = this;
    private IWXAPI wxApi;
    private LoginPresenter loginPresenter;
    private String openId;

    //定位
    private LocationHelper locationHelper;
    /**
     * Holds province, city and district. Entries stay null until a usable location fix arrives,
     * and bind or register requests sent earlier carry those nulls.
     */
    private String[] regionParts = new String[3];

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes with a server-error type are dropped, which keeps the previous regionParts.
            if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                Log.i("kindergarten", "WX-Location: " + location.getProvince());
                // The fix replaces the whole array, so a later fix overwrites an earlier one.
                regionParts = normalizeRegion(new String[]{location.getProvince(), location.getCity(), location.getDistrict()});
            }
        }

        @Override
        public void onConnectHotSpotMessage(String connectHotListSpot, int linkStatus) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        ((TextView) findViewById(R.id.widget_toolbar_title)).setText(getResources().getString(R.string.wx_entry));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.mipmap.icon_device_4));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        phoneInput = (EditText) findViewById(R.id.wxentry_edit_number);
        authCodeInput = (EditText) findViewById(R.id.wxentry_edit_authCode);
        passwordInput = (EditText) findViewById(R.id.wxentry_edit_pwd);
        confirmPasswordInput = (EditText) findViewById(R.id.wxentry_edit_authPwd);

        authCodeButton = (Button) findViewById(R.id.wxentry_btn_authCode);
        commitButton = (Button) findViewById(R.id.wxentry_btn_commit);
        registerButton =(Button) findViewById(R.id.wxentry_btn_register);

        authCodeButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        mainLayout =(LinearLayout)findViewById(R.id.wxentry_flag);
        // Both forms start hidden. Only showLoginResult or onCodeVerified reveals them, after the
        // server has answered.
        mainLayout.setVisibility(View.GONE);

        codeLayout = (LinearLayout)findViewById(R.id.wxentry_flag2);
        codeLayout.setVisibility(View.GONE);

        loginPresenter = new LoginPresenter(this, this);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // When WeChat launched this activity with a response, handleIntent passes it to onResp
        // below.
        wxApi.handleIntent(getIntent(), this);
        Log.i("kindergarten", "WX-create");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("kindergarten", "WX-Intent: ");
        // setIntent keeps getIntent() in step with the newest intent that WeChat delivered to the
        // running instance.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("kindergarten", "WX-result: "+requestCode+"  "+ resultCode);
    }

    @Override
    public void onBackPressed() {
        // With the main form visible, back closes the activity. With the code form visible, back
        // returns to the main form. With neither visible, back closes the activity too.
        if(mainLayout.getVisibility()==View.VISIBLE){
            finish();
        }else{
            if (codeLayout.getVisibility() == View.VISIBLE) {
                codeLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        String msg = "";
        // Every button's request carries the trimmed phone number, so this map is built before the
        // switch runs.
        Map params = new HashMap();
        params.put("userPhone",phoneInput.getText().toString().trim());
        switch (v.getId()){
            case R.id.wxentry_btn_authCode:          //获取验证码
                String phone = phoneInput.getText().toString().trim();
                // The phone number must be exactly 11 characters. Any other length falls through
                // to the toast.
                if(!TextUtils.isEmpty(phone)&&phone.length()==11){
                    authCodeInput.setText("");
                    loginPresenter.sendBindCode(params);
                    return;
                }else{
                    msg = context.getString(R.string.login_number_tip);
                    // Each break leads to the toast at the end of the method. A successful branch
                    // returns early and shows no toast.
                    break;
                }
            case R.id.wxentry_btn_commit:          //提交验证码
                String code = authCodeInput.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    msg = context.getString(R.string.input_authCode);
                    break;
                }else{
                    // Commit is disabled before the request is sent, which blocks double submits.
                    // The presenter re-enables it through setCommitEnabled.
                    setCommitEnabled(false);
                    params.put("code",code);
                    loginPresenter.verifyBindCode(params);
                    return;
                }
            case R.id.wxentry_btn_register:        //用户注册
                String password = passwordInput.getText().toString().trim();
                if(TextUtils.isEmpty(password)){
                    msg = context.getString(R.string.input_password);
                    break;
                }
                if(password.length()<6){
                    msg = context.getString(R.string.password_tip3);
                    break;
                }
                String confirmPass = confirmPasswordInput.getText().toString().trim();
                // The confirmation must be at least 6 characters and equal the password. Otherwise
                // only the confirmation field is cleared.
                if(TextUtils.isEmpty(confirmPass)||confirmPass.length()<6||!confirmPass.equals(password)){
                    confirmPasswordInput.setText("");
                    msg = context.getString(R.string.password_tip2);
                    break;
                }
                // Registration uses its own map, so this request carries the openId, the region
                // and the encrypted password.
                Map registerParams = new HashMap();
                registerParams.put("openid",openId);
                registerParams.put("userSex", "0");
                registerParams.put("provinceName", regionParts[0]);
                registerParams.put("cityName", regionParts[1]);
                registerParams.put("areaName", regionParts[2]);
                registerParams.put("userPhone", phoneInput.getText().toString().trim());
                registerParams.put("userPass", CommonUtils.encrypt(password));
                loginPresenter.registerUser(registerParams);
                return;
            default:
                return;
        }
        CommonUtils.showToast(context, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only authorization responses are handled. Every other response type is ignored.
        if (!(baseResp instanceof SendAuth.Resp)) {
            return;
        }
        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
        // A success code goes to the presenter for the openId exchange, and the activity stays
        // open waiting for showOpenIdResult.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Log.i("kindergarten", "WXEntry: code received");
            // openId 只通过服务端用授权码换取
            loginPresenter.fetchOpenId(resp.code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ||         //用户取消
                resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {     //认证被拒绝
            // Cancel and deny simply close the screen. Any error code not listed in these branches
            // leaves the screen open and shows nothing.
            finish();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT ||      //不支持错误
                resp.errCode == BaseResp.ErrCode.ERR_BAN) {        //被封禁
            CommonUtils.showToast(context,"微信授权失败",Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public void showRegisterResult(boolean success) {
        // After a failure the register button is disabled, so the user can't resubmit from this
        // state.
        registerButton.setEnabled(success);
        // true also closes this activity, so success is the end of the flow here.
        if(success) this.finish();
    }

    @Override
    public void setCommitEnabled(boolean enabled) {
        // Both clickable and enabled are set, so the button ignores taps and also looks disabled.
        commitButton.setClickable(enabled);
        commitButton.setEnabled(enabled);
    }

    @Override
    public void onCodeVerified(boolean needsRegister) {
        // When needsRegister is true, the password form replaces the phone form. Otherwise the
        // phone is bound to the existing openId right away.
        if(needsRegister){
            mainLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
        }else{
            Map bindParams = new HashMap();
            bindParams.put("openid",openId);
            // The bind request always sends an empty cid.
            bindParams.put("cid", "");
            bindParams.put("userSex","0");
            bindParams.put("provinceName", regionParts[0]);
            bindParams.put("cityName", regionParts[1]);
            bindParams.put("areaName", regionParts[2]);
            bindParams.put("userPhone", phoneInput.getText().toString().trim());
            loginPresenter.bindUser(bindParams);
        }
    }

    @Override
    public void showAuthCodeButton(boolean flag, String msg) {
        this.authCodeButton.setText(msg);
        this.authCodeButton.setClickable(flag);
        // The colour follows the clickable state: the main colour when tappable and the hint
        // colour while waiting.
        this.authCodeButton.setTextColor(flag? ContextCompat.getColor(context, R.color.color_main): ContextCompat.getColor(context, R.color.color_text_hint));
    }

    @Override
    public void showOpenIdResult(boolean flag, String openid) {
        if(flag) {
            // Login is tried with the new openId and an empty second argument. The openId is kept
            // for later bind or register requests.
            loginPresenter.wechatLogin(openid,"");
            openId = openid;
        }
    }

    @Override
    public void showLoginResult(boolean flag, String result) {
        if(flag){
            // Result "0" leaves for the main screen. Result "8" shows the phone form so the
            // account can be bound. Any other successful result does nothing.
            if("0".equals(result)) {
                CommonUtils.showToast(context, "登陆成功", Toast.LENGTH_SHORT);
                startActivity(new Intent(this, PurificationActivity.class));
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }else if("8".equals(result)){
                mainLayout.setVisibility(View.VISIBLE);
                codeLayout.setVisibility(View.GONE);
            }
        }else{
            // On failure, the result string is shown to the user as the message.
            CommonUtils.showToast(context, result, Toast.LENGTH_SHORT);
        }
    }

    // 直辖市：区县作为城市，区县置空
    public String[] normalizeRegion(String[] parts) {
        try {
            // Only the first two characters of the province are compared. A null or shorter
            // province throws, and the catch returns parts unchanged.
            String s = parts[0].substring(0, 2);
            if (    s.equals("北京") ||
                    s.equals("天津") ||
                    s.equals("上海") ||
                    s.equals("重庆")) {
                // The district moves into the city slot and the district is blanked. The array
                // passed in is changed in place and also returned.
                parts[1] = parts[2];
                parts[2] = "";
            }
        }
        catch (Exception ex) { }
        return parts;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new helper is created on each start, and onStop removes the listener and stops it, so
        // location updates only arrive while the activity is visible.
        locationHelper = new LocationHelper(this.getApplicationContext());
        locationHelper.addListener(locationListener);
        locationHelper.setOption(locationHelper.getDefaultOption());
        // 开始定位
        locationHelper.start();
    }

    @Override
    protected void onStop() {
        //移除监听函数
        locationHelper.removeListener(locationListener);
        // The listener is removed before stopping, so no fix can write regionParts after the
        // activity stops.
        locationHelper.stop();
        super.onStop();
    }
}
