/*
 * Drives a three-step sign-up screen: first phone number and code, then province, city and
 * district, then password, repeated password and sex. RegisterPresenter does the checks and calls
 * back through RegisterView to switch panels, enable buttons and read fields. showRegionPanel
 * keeps one panel visible at a time, and onBackPressed walks the steps in reverse. Meanwhile a
 * location helper runs from onStart to onStop. Its first usable fix is posted through the static
 * ActivityHandler to the main thread, which pre-fills the address buttons and rebuilds the city
 * picker around that address.
 */
package com.galdavo.purification.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavo.purification.PurificationBaseActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.callback.RegisterView;
import com.galdavo.purification.presenter.RegisterPresenter;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.util.LocationHelper;
import com.galdavo.purification.widget.citypicker.CityPicker;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.lang.ref.WeakReference;

public class RegisterActivity extends PurificationBaseActivity implements View.OnClickListener, RegisterView {

    private Context context = this;

    /**
     * Built without an address in initViews and replaced once, when the first location fix is
     * handled; the toCommit step reads its selection and its municipality flag.
     */
    private CityPicker addressPicker;
    private RegisterPresenter registerPresenter;

    private LinearLayout authCodeView;
    private EditText phoneEdit;
    private EditText authCodeEdit;
    private Button authCodeButton;
    private Button toRegionButton;

    private RelativeLayout pickCityView;
    private Button provinceButton;
    private Button cityButton;
    private Button regionButton;

    private LinearLayout commitView;
    private EditText authPasswordEdit;
    private RadioButton manRadio;
    private EditText passwordEdit;
    private Button commitButton;

    private LocationHelper locationHelper;
    /**
     * Province, city and district from the location fix after normalizeAddress, in that order;
     * message 0 copies these three entries to the buttons.
     */
    private String[] addressParts = new String[3];
    /**
     * Set by the first fix that reaches message 1, after which later fixes are skipped for the
     * rest of this instance.
     */
    private boolean locationFound;

    /**
     * Static. initViews assigns it, and onDestroy sets it to null after removing pending messages.
     */
    private static ActivityHandler handler;
    private static class ActivityHandler extends Handler {

        /**
         * The weak reference lets a queued message outlive the activity without keeping it in
         * memory; once the activity is collected, the message does nothing.
         */
        private final WeakReference<RegisterActivity> activityRef;

        public ActivityHandler(RegisterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RegisterActivity activity = activityRef.get();
            if (activity != null) {
                activity.onLocationMessage(msg);
            }
        }
    }

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Once a fix has been handled, further fixes return here before any message is built.
            if (locationFound) {
                return;
            }
            // Null fixes and server errors are dropped. The work goes through handler,
            // which was created on the main thread, so the buttons are updated there.
            if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
                Message message = handler.obtainMessage(1, bdLocation);
                handler.sendMessage(message);
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };

    /**
     * Message 1 carries a BDLocation and sets up the address; message 0 only copies addressParts
     * to the three buttons.
     */
    private void onLocationMessage(Message msg) {
        switch (msg.what) {

            case 1:
                locationFound = true;
                BDLocation location = (BDLocation) msg.obj;
                Log.i("kindergarten", "Location: " + location.getProvince() + "  " + location.getCity() + "  " + location.getDistrict());
                // Example: a fix in a district of Shanghai arrives as province, city and district.
                // normalizeAddress moves the district into the city slot and empties the district,
                // and the buttons show that result.
                String[] fullAddress = {location.getProvince(), location.getCity(), location.getDistrict()};
                addressParts = normalizeAddress(fullAddress);
                // The picker is rebuilt around the located address. Its listener refreshes the
                // buttons from addressParts, not from the region it is given.
                addressPicker = new CityPicker(context, addressParts);
                addressPicker.setListener(new CityPicker.OnRegionSelectedListener() {
                    @Override
                    public void onSelected(String[] region) {
                        handler.sendEmptyMessage(0);
                    }
                });
                // Message 0 is queued behind this one, so the buttons update on a later pass of
                // the main loop.
                handler.sendEmptyMessage(0);
                break;

            case 0:
                provinceButton.setText(addressParts[0]);
                cityButton.setText(addressParts[1]);
                regionButton.setText(addressParts[2]);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_register);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new helper is built on each start and given the application context rather than the
        // activity; onStop detaches the listener and stops it.
        locationHelper = new LocationHelper(this.getApplicationContext());
        locationHelper.addListener(locationListener);
        locationHelper.setOption(locationHelper.getDefaultOption());
        locationHelper.start();
    }

    @Override
    protected void onStop() {
        locationHelper.removeListener(locationListener);
        locationHelper.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed before the static field is cleared, so no queued location
        // message runs after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (locationHelper != null) {
            locationHelper.stop();
        }
        super.onDestroy();
    }

    private void initViews() {

        ((TextView) findViewById(R.id.widget_toolbar_title)).setText(getString(R.string.register_title));
        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.mipmap.icon_device_4));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only the phone and code panel starts visible; the other two stay hidden until
        // showRegionPanel switches.
        authCodeView = (LinearLayout) findViewById(R.id.register_view_authCode);
        authCodeView.setVisibility(View.VISIBLE);
        phoneEdit = (EditText) findViewById(R.id.register_edit_number);
        authCodeEdit = (EditText) findViewById(R.id.register_edit_authCode);
        authCodeButton = (Button) findViewById(R.id.register_btn_authCode);
        toRegionButton = (Button) findViewById(R.id.register_btn_toRegion);

        pickCityView = (RelativeLayout) findViewById(R.id.register_view_pickCity);
        pickCityView.setVisibility(View.GONE);
        provinceButton = (Button) findViewById(R.id.register_btn_pickProvince);
        provinceButton.setOnClickListener(this);
        cityButton = (Button) findViewById(R.id.register_btn_pickCity);
        cityButton.setOnClickListener(this);
        regionButton = (Button) findViewById(R.id.register_btn_pickRegion);
        regionButton.setOnClickListener(this);

        manRadio = (RadioButton) findViewById(R.id.register_radio_man);
        Button toCommitButton = (Button) findViewById(R.id.register_btn_toCommit);

        commitView = (LinearLayout) findViewById(R.id.register_view_commit);
        commitView.setVisibility(View.GONE);
        passwordEdit = (EditText) findViewById(R.id.register_edit_password);
        authPasswordEdit = (EditText) findViewById(R.id.register_edit_authPassword);
        commitButton = (Button) findViewById(R.id.register_btn_commit);

        authCodeButton.setOnClickListener(this);
        toRegionButton.setOnClickListener(this);
        cityButton.setOnClickListener(this);
        toCommitButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // Created here on the main thread, before onStart starts the location updates that post to
        // it.
        handler = new ActivityHandler(this);
        registerPresenter = new RegisterPresenter(context, this);

        // This first picker writes a chosen region straight to the three buttons; it stays in use
        // until a location fix replaces it.
        addressPicker = new CityPicker(context);
        addressPicker.setListener(new CityPicker.OnRegionSelectedListener() {
            @Override
            public void onSelected(String[] region) {
                provinceButton.setText(region[0]);
                cityButton.setText(region[1]);
                regionButton.setText(region[2]);
            }
        });

    }

    /**
     * Any navigation request through RegisterView just closes this screen. The target class and
     * bundle are ignored.
     */
    @Override
    public void startActivity(Class activity, Bundle bundle) {
        finish();
    }

    @Override
    public void showAuthCodeButton(boolean success, String message) {
        // The message becomes the button text. On success the button is clickable and in the main
        // colour; otherwise it is unclickable and in the hint colour.
        authCodeButton.setText(message);
        authCodeButton.setClickable(success);
        if (success) {
            authCodeButton.setTextColor(ContextCompat.getColor(this, R.color.color_main));
        } else {
            authCodeButton.setTextColor(ContextCompat.getColor(this, R.color.color_text_hint));
        }
    }

    /**
     * Works in place and returns the same array. The four municipalities are recognised by the
     * first two characters of the province; for them the district moves into the city slot and the
     * district becomes empty. A null array, a null or one-character province, or too few entries
     * raises an exception that is swallowed, and the array comes back unchanged.
     */
    public String[] normalizeAddress(String[] address) {
        try {
            // 直辖市：区县作为城市显示
            String head = address[0].substring(0, 2);
            if (head.equals("北京") || head.equals("天津") || head.equals("上海") ||
                    head.equals("重庆")) {
                address[1] = address[2];
                address[2] = "";
            }
        } catch (Exception e) {
            
        }
        return address;
    }

    @Override
    public void setRegionButtonEnabled(boolean isEnabledButton) {
        toRegionButton.setClickable(isEnabledButton);
    }

    @Override
    public void showRegionPanel(boolean flag) {
        // All three panels are hidden first so exactly one ends up visible: true shows the address
        // step, false the password step.
        authCodeView.setVisibility(View.GONE);
        pickCityView.setVisibility(View.GONE);
        commitView.setVisibility(View.GONE);

        if (flag) {
            pickCityView.setVisibility(View.VISIBLE);
        } else {
            commitView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setCommitEnabled(boolean flag) {
        // Both flags are set so the button both looks and acts disabled.
        commitButton.setClickable(flag);
        commitButton.setEnabled(flag);
    }

    @Override
    public String getPhone() {
        return phoneEdit.getText().toString().trim();
    }

    @Override
    public String getAuthCode() {
        return authCodeEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public Integer getSex() {
        // A checked man radio maps to 0; anything else, including neither radio checked, maps to
        // 1.
        if (manRadio.isChecked()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Steps back one panel. The first panel closes the screen, and the address panel returns to
     * the first. The password panel returns to the address step when the presenter reports a new
     * user, and to the first panel otherwise.
     */
    @Override
    public void onBackPressed() {
        if (authCodeView.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        if (pickCityView.getVisibility() == View.VISIBLE) {
            pickCityView.setVisibility(View.GONE);
            authCodeView.setVisibility(View.VISIBLE);
        }
        if (commitView.getVisibility() == View.VISIBLE) {
            commitView.setVisibility(View.GONE);
            if (registerPresenter.isNewUser()) {
                pickCityView.setVisibility(View.VISIBLE);
            } else {
                authCodeView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String type;
        switch (v.getId()) {

            case R.id.register_btn_authCode:
                registerPresenter.sendAuthCode();
                break;

            case R.id.register_btn_commit:
                registerPresenter.register("注册成功");
                break;

            case R.id.register_btn_toCommit:
                // The district may be empty only when the picker reports a municipality, which
                // matches normalizeAddress blanking that slot. The button texts gate this step,
                // but the presenter receives the picker's own selection.
                if (!provinceButton.getText().toString().isEmpty() && !cityButton.getText().toString().isEmpty() &&
                        (!regionButton.getText().toString().isEmpty() || addressPicker.isMunicipality())) {
                    registerPresenter.fillUserInfo(addressPicker.getSelection());
                } else {
                    CommonUtils.showToast(context, "地址不完整", Toast.LENGTH_SHORT);
                }
                break;

            case R.id.register_btn_toRegion:
                registerPresenter.verifyAuthCode();
                break;

            // Each address button opens the picker wheel for its level, chosen by a type key.
            case R.id.register_btn_pickProvince:
                type = "province";
                addressPicker.showWheelFor(type);
                break;

            case R.id.register_btn_pickCity:
                type = "city";
                addressPicker.showWheelFor(type);
                break;

            case R.id.register_btn_pickRegion:
                type = "area";
                addressPicker.showWheelFor(type);
                break;

            default:
                break;
        }
    }

    @Override
    public String getRepeatPassword() {
        // Trimmed the same way as getPassword.
        return authPasswordEdit.getText().toString().trim();
    }

    @Override
    public void clearRepeatPassword() {
        authPasswordEdit.setText("");
    }

    @Override
    public void clearAuthCode() {
        authCodeEdit.setText("");
    }
}
