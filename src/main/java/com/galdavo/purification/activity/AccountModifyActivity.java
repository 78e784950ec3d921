/*
 * Shows one of four edit screens for the current user, chosen by the "AccountModifyType" intent
 * extra: nickname, address, password or system parameters. Changes are then submitted to the
 * server. onCreate creates the network helper and UserRepository, loads the current user, and runs
 * at most one init method, which reveals its layout section and wires its widgets. Button taps go
 * to onClick and switch toggles go to onCheckedChanged. Each request starts from the repository's
 * parameter map plus a "category" code, and the local record changes only after a successful
 * reply, except the push switch, which is saved at once. A successful password change logs the
 * user out.
 */
package com.galdavo.purification.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavo.purification.PurificationBaseActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.dao.PurificationUser;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.http.LoadingDialog;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.widget.citypicker.CityPicker;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户修改界面
 */
public class AccountModifyActivity extends PurificationBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Bound to this activity at construction and used as the Context for toasts, dialogs, requests
     * and the picker.
     */
    private Context context = AccountModifyActivity.this;
    private RelativeLayout parameterLayout; // 系统参数更改界面
    private SwitchCompat pushSwitch, notificationSwitch; // 响应状态更改
    private TextView versionText, notificationText; // 版本号显示, 消息可见性
    /**
     * Read from the intent in initParameterView; the switches themselves take their states from
     * the stored user instead.
     */
    private boolean pushEnabled; // 推送开关
    private UserRepository userInfoDao; // 用户信息Dao
    private NetworkManager httpRequester; // HTTP请求
    private EditText oldPasswordEdit, newPasswordEdit, ensurePasswordEdit; // 旧密码, 新密码, 确认密码
    private ImageButton showPasswordButton; // 切换明文密码显示的按钮
    private Button passwordButton, provinceButton, cityButton, regionButton, pickCompleteButton; // 修改密码按钮, 省份按钮, 城市按钮, 地区按钮, 地址选择完毕按钮
    private RelativeLayout addressLayout; // 地址修改界面
    private CityPicker addressPicker; // 地址选择器
    private EditText nickNameEdit; //昵称
    /**
     * Accepted values of the "AccountModifyType" extra. onCreate compares only against the first
     * four, so the last two select no screen.
     */
    private static final String[] modifyTypes = {"ModifyNickName", "ModifyAddress", "ModifyPassword",
            "ModifyParameter","ModifyOrder","ModifyApply"}; // 修改类型
    private String nickName;
    /**
     * Starts true in initPasswordView; each tap of the eye button reads it and then flips it.
     */
    private boolean passwordVisible; // 为true时点击切换为明文显示
    /**
     * Loaded in onCreate; the parameter switches read it and write it back through userInfoDao.
     */
    private PurificationUser userInfo;

    // 改变消息推送通知可见性
    private void setNotificationVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden notification row gives up its space in the
        // layout.
        int visibility = visible ? View.VISIBLE : View.GONE;
        notificationSwitch.setVisibility(visibility);
        notificationText.setVisibility(visibility);
    }


    /**
     * Reveals the nickname section with the stored nickname prefilled; its submit button is
     * handled in onClick.
     */
    private void initNickNameView() {
        ((TextView) findViewById(R.id.widget_toolbar_title)).setText(getResources().getString(R.string.account_parameter_19));
        ((LinearLayout) findViewById(R.id.modify_linear_nickName)).setVisibility(View.VISIBLE);
        nickNameEdit = (EditText) findViewById(R.id.modify_edit_nickName);
        Button buttonSubmit = (Button) findViewById(R.id.modify_button_nickName);
        buttonSubmit.setOnClickListener(this);
        nickNameEdit.setText(userInfoDao.getCurrentUser().getNickname());

    }

    // 初始化地址选择视图
    private void initAddressView() {
        ((TextView) findViewById(R.id.widget_toolbar_title)).setText(getResources().getString(R.string.account_parameter_20));
        ((RelativeLayout) findViewById(R.id.modify_relative_address)).setVisibility(View.VISIBLE);

        provinceButton = (Button) findViewById(R.id.modify_button_province);
        cityButton = (Button) findViewById(R.id.modify_button_city);
        regionButton = (Button) findViewById(R.id.modify_button_region);
        provinceButton.setOnClickListener(this);
        cityButton.setOnClickListener(this);
        regionButton.setOnClickListener(this);

        pickCompleteButton = (Button) findViewById(R.id.modify_button_pickComplete);
        pickCompleteButton.setOnClickListener(this);

        // Prefills the address from the first stored user's province, city and area.
        PurificationUser user = userInfoDao.getAllUsers().get(0);
        String[] area = new String[]{user.getProvince(), user.getCity(), user.getArea()};
        // Normalised before both the picker and the buttons see it, so a municipality shows its
        // district in the city slot.
        area = filterMunicipalities(area);
        addressPicker = new CityPicker(context, area);
        // Each wheel selection rewrites all three button labels. The values actually submitted
        // later come from getSelection, not from these labels.
        addressPicker.setListener(new CityPicker.OnRegionSelectedListener() {
            @Override
            public void onSelected(String[] address) {
                provinceButton.setText(address[0]);
                cityButton.setText(address[1]);
                regionButton.setText(address[2]);
            }
        });
        provinceButton.setText(area[0]);
        cityButton.setText(area[1]);
        regionButton.setText(area[2]);
    }

    // 初始化密码视图
    private void initPasswordView() {
        ((TextView) findViewById(R.id.widget_toolbar_title)).setText(getResources().getString(R.string.account_parameter_18));
        ((LinearLayout) findViewById(R.id.modify_linear_password)).setVisibility(View.VISIBLE);

        oldPasswordEdit = (EditText) findViewById(R.id.modify_edit_oldPwd);
        newPasswordEdit = (EditText) findViewById(R.id.modify_edit_newPwd);
        ensurePasswordEdit = (EditText) findViewById(R.id.modify_edit_ensurePwd);
        passwordButton = (Button) findViewById(R.id.modify_button_password);
        passwordButton.setOnClickListener(this);
        showPasswordButton = (ImageButton) findViewById(R.id.modify_edit_showPwd);
        showPasswordButton.setOnClickListener(this);

        // True means the new password is currently masked, so the first tap reveals it.
        passwordVisible = true;
    }

    // 初始化系统参数视图
    private void initParameterView() {
        // True only when the extra is exactly "1"; a missing or different extra gives false.
        pushEnabled = "1".equals(getIntent().getStringExtra("pushSwitch"));
        ((TextView) findViewById(R.id.widget_toolbar_title)).setText(getResources().getString(R.string.account_parameter_23));
        parameterLayout = (RelativeLayout) findViewById(R.id.modify_relative_parameter);
        parameterLayout.setVisibility(View.VISIBLE);

        pushSwitch = (SwitchCompat) findViewById(R.id.modify_switch_push);
        notificationSwitch = (SwitchCompat) findViewById(R.id.modify_switch_notification);
        notificationText = (TextView) findViewById(R.id.modify_text_notification);


        // States are set before the listeners are attached, so these calls send no request and
        // write nothing.
        pushSwitch.setChecked(userInfo.getPushEnabled());
        notificationSwitch.setChecked(userInfo.getFilterPush());

        // The notification switch and its label are shown only while push is on.
        setNotificationVisible(userInfo.getPushEnabled());
        pushSwitch.setOnCheckedChangeListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);

        versionText = (TextView) findViewById(R.id.current_version);

        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            // Looks up this app's own package. A versionName of "2.1" yields the label "V2.1"; if
            // the lookup fails, the label keeps its layout text.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionText.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    // 直辖市没有省级, 将区县移到城市位置
    public String[] filterMunicipalities(String[] address) {
        try {
            String province = address[0].substring(0, 2);
            if (province.equals("北京") || province.equals("天津") || province.equals("上海") || province.equals("重庆")) {
                address[1] = address[2];
                address[2] = "";
            }
        } catch (Exception e) {
        }
        return address;
    }


    // 响应系统返回键
    @Override
    public void onBackPressed() {
        // Closes only this screen; the toolbar navigation icon routes here too.
        finish();
    }

    // Switch状态改变监听
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean checked) {
        // 获取请求参数, 请求体由各个参数组成
        Map<String, Object> params = userInfoDao.toParamMap();
        params.put("category", "3"); // 0 表示修改昵称， 2 表示修改地址
        switch (compoundButton.getId()) {
            // The push setting is saved locally at once, without a request.
            case R.id.modify_switch_push:
                // 更新数据库的值
                userInfo.setPushEnabled(checked);
                userInfoDao.updateUser(userInfo);
                setNotificationVisible(checked);
                // Mirrors push onto the notification switch. Its listener stays attached, so a
                // real change of state re-enters this method and posts the filter-push request.
                notificationSwitch.setChecked(checked);
                break;
            case R.id.modify_switch_notification:
                // 向远程服务器更新滤芯消息推送状态, 失败则恢复UI状态
                String filterPush = checked ? "0" : "1";
                params.put("isFilterPush", filterPush); // 0表示开启，1表示关闭
                httpRequester.postJson(context, "http://iot.example/iot/user/changeUserInfo", params, new NetworkManager.JsonCallback() {
                    // 不需要显示LoadingDialog
                    @Override
                    public void onNetworkFailure(boolean offline) {
                    }

                    @Override
                    public void onSuccess(JSONObject responseBody) {
                        CommonUtils.showToast(context, checked ? "已开启滤芯消息推送" : "已关闭滤芯消息推送", Toast.LENGTH_SHORT);
                        // 更新数据库的值
                        userInfo.setFilterPush(checked);
                        userInfoDao.updateUser(userInfo);
                    }

                    @Override
                    public void onError(JSONObject responseBody) {
                        // The listener is detached while reverting, so the rollback does not
                        // re-enter this method and post the opposite value. It is then reattached.
                        notificationSwitch.setOnCheckedChangeListener(null);
                        notificationSwitch.setChecked(!checked);
                        notificationSwitch.setOnCheckedChangeListener(AccountModifyActivity.this);
                        // If the reply has no "errmsg", the JSONException is swallowed and no
                        // message shows, but the switch has already been reverted.
                        try {
                            Snackbar.make(pushSwitch, responseBody.getString("errmsg"), Snackbar.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                        }
                    }
                });
                break;
        }
    }

    // 响应点击事件
    @Override
    public void onClick(View view) {
        // Every action starts from a fresh map of the stored user's fields and adds its own keys.
        Map<String, Object> params = userInfoDao.toParamMap();
        switch (view.getId()) {
            case R.id.modify_button_nickName:
                // The trimmed length must be 2 to 10. "ab" passes, " a " trims to "a" and is
                // rejected, and the 11-character "abcdefghijk" is rejected.
                nickName = nickNameEdit.getText().toString().trim();
                if (nickName == null || nickName.length() < 2 || nickName.length() > 10) {
                    CommonUtils.showToast(context, "长度不符合", Toast.LENGTH_SHORT);
                } else {
                    params.put("userNickName", nickName);
                    // Category "0" marks a nickname change.
                    params.put("category", "0");
                    httpRequester.postJson(context, "http://iot.example/iot/user/changeUserInfo", params, new NetworkManager.JsonCallback() {
                        @Override
                        // 不需要显示LoadingDialog
                        public void onNetworkFailure(boolean offline) {

                        }

                        @Override
                        public void onSuccess(JSONObject responseBody) {
                            Snackbar.make(nickNameEdit, "修改成功", Snackbar.LENGTH_SHORT).show();
                            // finish() only schedules the close, so the lines below still write
                            // the new nickname to the stored user.
                            finish();
                            PurificationUser currentUser = userInfoDao.getCurrentUser();
                            currentUser.setNickname(nickName);
                            userInfoDao.updateUser(currentUser);
                        }

                        @Override
                        public void onError(JSONObject responseBody) {
                            try {
                                Snackbar.make(nickNameEdit, responseBody.getString("errmsg"), Snackbar.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                            }
                        }
                    });
                }
                break;
            // Only the new password field changes masking; the old and confirm fields keep their
            // layout setting.
            case R.id.modify_edit_showPwd:
                // 改变明文
                if (passwordVisible) {
                    showPasswordButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_input_show));
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showPasswordButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_input_hind));
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation moves the caret, so it is put back at the end of the
                // text.
                newPasswordEdit.setSelection(newPasswordEdit.getText().length());
                passwordVisible = !passwordVisible;
                break;
            case R.id.modify_button_password:
                String oldPassword = oldPasswordEdit.getText().toString().trim();
                String newPassword = newPasswordEdit.getText().toString().trim();
                String ensurePassword = ensurePasswordEdit.getText().toString().trim();
                // One letter, digit or underscore followed by 5 to 15 word characters, 6 to 16 in
                // all. "abc_123" matches, while "abc-123" does not.
                String pwdRegex = "^[a-zA-Z0-9_]\\w{5,15}$";

                // Zero means no message. The first check that fails, in the order below, picks the
                // message: for example, old "abcdef" with new "abcdef" stops at the equality
                // check.
                int resId = 0;

                if (TextUtils.isEmpty(oldPassword) || oldPassword.length() < 6) {
                    resId = R.string.password_tip8;
                } else if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
                    resId = R.string.password_tip9;
                } else if (oldPassword.equals(newPassword)) {
                    resId = R.string.password_tip7;
                } else if (TextUtils.isEmpty(ensurePassword) || ensurePassword.length() < 6 || !ensurePassword.equals(newPassword)) {
                    resId = R.string.password_tip7_5;
                }
                if (resId != 0) {
                    CommonUtils.showToast(context, getString(resId), Toast.LENGTH_SHORT);
                } else {
                    // The pattern is tried only after all the length and match checks above pass.
                    Pattern p = Pattern.compile(pwdRegex);
                    Matcher m = p.matcher(newPassword);
                    if (!m.matches()) {
                        CommonUtils.showToast(context, "密码不符合要求", Toast.LENGTH_SHORT);
                        return;
                    } else {
                        // 加密密码
                        params.put("oldpass", userInfoDao.encrypt(oldPassword));
                        params.put("newpass", userInfoDao.encrypt(newPassword));
                    }

                    // 修改密码成功需要退出重新登录
                    passwordButton.setEnabled(false);
                    final LoadingDialog dialog = new LoadingDialog(context, "修改密码");
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setGravity(Gravity.TOP);
                    dialog.show();
                    httpRequester.postJson(context, "http://iot.example/iot/user/changeUserPassword", params, new NetworkManager.JsonCallback() {
                        @Override
                        public void onNetworkFailure(boolean offline) {
                            dialog.dismiss();
                            passwordButton.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(JSONObject responseBody) {
                            dialog.dismiss();
                            CommonUtils.showToast(context, "密码修改成功, 请重新登录", Toast.LENGTH_SHORT);
                            // 跳转登录界面
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            // 退出所有Activity
                            AppManager.getInstance().finishAllActivity();
                            // 清空数据库中用户信息
                            new UserRepository(getApplicationContext()).clearUsers();
                        }

                        @Override
                        public void onError(JSONObject responseBody) {
                            dialog.dismiss();
                            try {
                                passwordButton.setEnabled(true);
                                Snackbar.make(passwordButton, responseBody.getString("errmsg"), Snackbar.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                            }
                        }
                    });
                }
                break;
            case R.id.modify_button_province:
                // The picker's wheel keys are "province", "city" and "area".
                addressPicker.showWheelFor("province");
                break;
            case R.id.modify_button_city:
                addressPicker.showWheelFor("city");
                break;
            case R.id.modify_button_region:
                addressPicker.showWheelFor("area");
                break;
            case R.id.modify_button_pickComplete:
                // The region may be blank only when the picker reports a municipality, matching
                // filterMunicipalities, which empties that slot.
                if (provinceButton.getText().toString().isEmpty()
                        || cityButton.getText().toString().isEmpty()
                        || (regionButton.getText().toString().isEmpty() && !addressPicker.isMunicipality())) {
                    CommonUtils.showToast(context, "地址不完整", Toast.LENGTH_SHORT);
                } else {
                    // Sent values come from the picker's selection, not the button labels. The
                    // array is final so the callback can store the same values locally.
                    final String[] address = addressPicker.getSelection();
                    Log.i("kindergarten", " Address: " + address[0] + "  " + address[1] + "  " + address[2]);
                    // Category "2" marks an address change.
                    params.put("category", "2");
                    params.put("provinceName", address[0]);
                    params.put("cityName", address[1]);
                    params.put("areaName", address[2]);
                    httpRequester.postJson(context, "http://iot.example/iot/user/changeUserInfo", params, new NetworkManager.JsonCallback() {
                        @Override
                        // 不需要显示LoadingDialog
                        public void onNetworkFailure(boolean offline) {

                        }

                        @Override
                        public void onSuccess(JSONObject responseBody) {
                            Snackbar.make(pickCompleteButton, "地址修改成功", Snackbar.LENGTH_SHORT).show();
                            finish();
                            PurificationUser user = userInfoDao.getCurrentUser();
                            user.setProvince(address[0]);
                            user.setCity(address[1]);
                            user.setArea(address[2]);
                            userInfoDao.updateUser(user);
                        }

                        @Override
                        public void onError(JSONObject responseBody) {
                            try {
                                Snackbar.make(pickCompleteButton, responseBody.getString("errmsg"), Snackbar.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                            }
                        }
                    });
                }
        }
    }

    // 界面创建回调
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with AppManager, so a successful password change can finish this screen along
        // with the rest.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_account_modify);

        Toolbar toolbarSettings = (Toolbar) findViewById(R.id.widget_toolbar);
        setSupportActionBar(toolbarSettings);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarSettings.setNavigationIcon(ContextCompat.getDrawable(context, R.mipmap.icon_device_4));
        toolbarSettings.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        httpRequester = NetworkManager.getInstance(this);
        userInfoDao = new UserRepository(getApplicationContext());
        userInfo = userInfoDao.getCurrentUser();
        // The extra must be present, since equals is called on it. A value outside the first four
        // modifyTypes runs no init method and wires no widgets.
        String modifyType = getIntent().getStringExtra("AccountModifyType");
        if (modifyType.equals(modifyTypes[0])) {
            initNickNameView();
        } else if (modifyType.equals(modifyTypes[1])) {
            initAddressView();
        } else if (modifyType.equals(modifyTypes[2])) {
            initPasswordView();
        } else if (modifyType.equals(modifyTypes[3])) {
            initParameterView();
        }
    }

}
