/*
 * Builds a repair order for one of the user's purifier devices and posts it to the server. On
 * create it binds the form and fills the region buttons from the stored account, adjusting
 * municipalities through normalizeRegion. It also fetches the device list, which becomes swipeable
 * pages; the current page sets selectedDevice. The region, date and time-slot buttons open pickers
 * that write the choice back as button text. On submit, collectFormData reads those texts, onClick
 * copies the fields into the shared params map, and submitOrder sends that map once the checks for
 * the chosen path pass. Whether the launching intent carries extras picks the path: with extras
 * only typeId 3 is handled, and without them typeId 2 is sent after full validation.
 */
package com.galdavo.purification.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavo.purification.PurificationBaseActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.dao.AngelJsonMapper;
import com.galdavo.purification.dao.PurificationUser;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.entity.AngelDevice;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.util.DensityUtil;
import com.galdavo.purification.helper.transformer.ScalePageTransformer;
import com.galdavo.purification.widget.CalendarDialog;
import com.galdavo.purification.widget.citypicker.CityPicker;
import com.bumptech.glide.Glide;
import com.igexin.sdk.GTServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the form buttons, the fault checkboxes and the popup's time-slot
 * views, so every click lands in the one onClick switch below.
 */
public class CommitModifyActivity extends PurificationBaseActivity implements View.OnClickListener {

    private EditText et_street;//详细地址
    private EditText et_remark;//报障备注
    /**
     * These are reassigned by createDevicePage for each page it builds, so after the list loads
     * they point at the last device page's views, not at the page on screen.
     */
    private TextView tv_type, tv_water_purifier;//设备信息
    private ImageView iv_driver;//设备信息
    private CheckBox no_out_water, no_heat, slow_heat, other, leak;//故障类型
    private Button btn_province, btn_city, btn_county, btn_commit, btn_date, btn_control;//省市区、上门日期、时间段、提交
    /**
     * Found in the activity layout rather than in a device page, and shown only when the list
     * holds exactly one device.
     */
    private View control_device_single_left, control_device_single_right;// 设备单列产生的遮掩块
    private ViewPager vp_driver_info;// 设备信息界面滑动

    private String userToken, userKey, userSecret;// 用户信息：TOKEN、SECRET、KEY

    //====================提交信息===================
    // 提交参数：工单类型、姓名、电话、省市区、街道、上门日期、上门时段、备注、设备条码、设备ID、故障类型、故障说明等
    private String typeId, userName, tel, province, city, district, street, gmsc,
            gmdate, goHomeDate, phid, remark, appno, barcodeId, Itemid, cpname, drawingNum, color, faultType, faultReason, filterItemId, lxcpname;

    /**
     * Rebuilt from UserRepository.toParamMap on each submit in onClick and then read by
     * submitOrder, so submitOrder depends on onClick having filled it first.
     */
    private Map<String, Object> params;//网络请求参数

    /**
     * A new window is made on every showControlPopup; the slot cases in onClick dismiss it, and
     * only its views carry those ids.
     */
    private PopupWindow controlWindow;//上门时段PopupWindow
    private CityPicker cityPicker;//省市区选择
    private CalendarDialog dateDialog;//选择上门时间类

    /**
     * Filled from the device-list response; its indices match viewContainter because pages are
     * built in list order, which onPageSelected relies on.
     */
    private List<AngelDevice> angelDevices;//设备列表
    private List<View> viewContainter;//ViewPager列表

    /**
     * Stays null until the device list loads with at least one device; collectFormData copies
     * barcode and item id from it only when it is non-null.
     */
    private AngelDevice selectedDevice;//当前选中设备

    /**
     * loadDeviceList replaces this with a new instance, while onClick creates one only when it is
     * null.
     */
    private UserRepository resource;//本地用户信息

    /**
     * The toolbar's own title is hidden in favour of the custom title view, and its navigation
     * icon acts as back; initViews must follow setContentView because it looks up views in that
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commitmodify);
        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        TextView mToolbarTitle = (TextView) findViewById(R.id.widget_toolbar_title);
        mToolbarTitle.setText(getString(R.string.account_parameter_9));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.mipmap.icon_device_4));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initViews();
    }

    /**
     * Dynamic Create the DriverInfo page for Device
     *
     * @param logo        the Device logo
     * @param drawingNumber the Device drawing number
     * @param alias       the Device alias
     * @param device_nums the number of devices
     * @return the device view
     */
    private View createDevicePage(String logo, String drawingNumber, String alias, int device_nums) {
        // Inflated without a parent, so the pager adapter attaches it to the container later.
        View page = getLayoutInflater().inflate(R.layout.drivers_info, null);
        iv_driver = (ImageView) page.findViewById(R.id.iv_driver);
        tv_type = (TextView) page.findViewById(R.id.tv_type);
        tv_water_purifier = (TextView) page.findViewById(R.id.tv_water_purifier);
        // Each call toggles these same two views, so the last call decides their state: shown with
        // device_nums 1, hidden otherwise.
        control_device_single_left = findViewById(R.id.control_device_single_left);
        control_device_single_right = findViewById(R.id.control_device_single_right);
        if (device_nums == 1) {
            control_device_single_left.setVisibility(View.VISIBLE);
            control_device_single_right.setVisibility(View.VISIBLE);
        } else {
            control_device_single_left.setVisibility(View.GONE);
            control_device_single_right.setVisibility(View.GONE);
        }
        tv_water_purifier.setText(drawingNumber);
        tv_type.setText(alias);

        // Glide loads the image asynchronously; with a null or empty logo the image view is left
        // as inflated.
        if (logo != null && !TextUtils.isEmpty(logo)) {
            Glide.with(this).load(logo).into(iv_driver);
        }
        return page;
    }

    /**
     * Sets resId as a compound drawable w dp wide and 0.7·w dp tall, each converted to pixels by
     * DensityUtil; w 15 gives 15 dp by 10.5 dp. setBounds is needed because setCompoundDrawables
     * uses the drawable's bounds as they stand. pos picks the side: 0 left, 1 top, 2 right, 3
     * bottom. Any other pos leaves the button unchanged.
     */
    public static void setButtonDrawable(Context context, final int resId, final int pos, final float w, Button btn) {
        Drawable d = ContextCompat.getDrawable(context, resId);
        d.setBounds(0, 0, DensityUtil.dp2px(w), DensityUtil.dp2px(w * 0.7f));
        if (pos == 0) btn.setCompoundDrawables(d, null, null, null);
        else if (1 == pos) btn.setCompoundDrawables(null, d, null, null);
        else if (2 == pos) btn.setCompoundDrawables(null, null, d, null);
        else if (3 == pos) btn.setCompoundDrawables(null, null, null, d);
    }

    /**
     * Opens the morning, noon and afternoon chooser anchored on v; the three option views send
     * their clicks to this activity's onClick, which writes the label into btn_control and
     * dismisses controlWindow.
     */
    private void showControlPopup(View v) {// 时间段选择
        View popupView = LayoutInflater.from(CommitModifyActivity.this).inflate(R.layout.control_dialog, null);
        controlWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        controlWindow.setContentView(popupView);
        TextView tv_morning = (TextView) popupView.findViewById(R.id.morning);
        TextView tv_noonday = (TextView) popupView.findViewById(R.id.noonday);
        TextView tv_afternoon = (TextView) popupView.findViewById(R.id.afternoon);
        tv_morning.setOnClickListener(this);
        tv_noonday.setOnClickListener(this);
        tv_afternoon.setOnClickListener(this);
        // This is a separate copy of the activity layout, inflated only to read a size; width and
        // height come from it, not from the layout on screen.
        View view = LayoutInflater.from(CommitModifyActivity.this).inflate(R.layout.activity_commitmodify, null);
        Log.d("TAG", v.toString());
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        Log.d("TAG", String.valueOf(view.getMeasuredHeight()));
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        Log.d("TAG", String.valueOf(location[0]));
        controlWindow.setOutsideTouchable(true);
        controlWindow.setFocusable(true);
        // x centres a popup of that width on the anchor's midpoint, and y sits height above the
        // anchor's top; an anchor at (100, 800) that is 200 px wide, with width 300 and height
        // 150, gives x 50 and y 650.
        controlWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - width / 2, location[1] - height);
        controlWindow.update();

    }

    /**
     * Replaces the pager's layout params with new MATCH_PARENT RelativeLayout params, so any rules
     * it had in the layout file are dropped. Only zero versus non-zero matters: 0 removes the side
     * margins, and any other value gives 24 dp left and right, whatever the number.
     */
    private void setViewPagerMargin(int margin) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        if (margin == 0) params.setMargins(0, 0, 0, 0);
        else params.setMargins(DensityUtil.dp2px(24), 0, DensityUtil.dp2px(24), 0);
        vp_driver_info.setLayoutParams(params);
    }

    /**
     * Binds the form and wires every clickable to onClick, then sets up the region picker from the
     * stored account. It starts the device-list request last, because that callback fills
     * vp_driver_info and relies on viewContainter, both prepared above.
     */
    private void initViews() {
        no_out_water = (CheckBox) findViewById(R.id.no_out_water);
        no_heat = (CheckBox) findViewById(R.id.no_heat);
        slow_heat = (CheckBox) findViewById(R.id.slow_heat);
        other = (CheckBox) findViewById(R.id.other);
        leak = (CheckBox) findViewById(R.id.leak);
        no_out_water.setOnClickListener(this);
        no_heat.setOnClickListener(this);
        slow_heat.setOnClickListener(this);
        other.setOnClickListener(this);
        leak.setOnClickListener(this);
        btn_province = (Button) findViewById(R.id.btn_province);
        btn_province.setOnClickListener(this);
        btn_city = (Button) findViewById(R.id.btn_city);
        btn_city.setOnClickListener(this);
        btn_county = (Button) findViewById(R.id.btn_county);
        btn_county.setOnClickListener(this);
        et_street = (EditText) findViewById(R.id.et_street);
        et_remark = (EditText) findViewById(R.id.et_remark);
        // A launch extra named message prefills the remark and ticks the other box; setChecked
        // does not fire the click listener, so onClick's clearing does not run here. Any extras,
        // this one included, send the submit button down the intent branch in onClick.
        if (getIntent().getExtras() != null)
            if (getIntent().getExtras().getString("message") != null) {
                et_remark.setText(getIntent().getExtras().getString("message"));
                other.setChecked(true);
            }
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        btn_date = (Button) findViewById(R.id.btn_date);
        btn_date.setOnClickListener(this);
        btn_control = (Button) findViewById(R.id.btn_control);
        btn_control.setOnClickListener(this);
        // Each picker button gets the same icon on its right side (pos 2), 15 dp wide.
        setButtonDrawable(this, R.mipmap.icon_login_5, 2, 15, btn_province);
        setButtonDrawable(this, R.mipmap.icon_login_5, 2, 15, btn_city);
        setButtonDrawable(this, R.mipmap.icon_login_5, 2, 15, btn_county);
        setButtonDrawable(this, R.mipmap.icon_login_5, 2, 15, btn_date);
        setButtonDrawable(this, R.mipmap.icon_login_5, 2, 15, btn_control);

        vp_driver_info = (ViewPager) findViewById(R.id.vp_driver_info);
        // The non-zero argument gives 24 dp side margins, and pages are set 12 dp apart and scaled
        // by ScalePageTransformer while swiping.
        setViewPagerMargin(24);
        vp_driver_info.setPageMargin(DensityUtil.dp2px(12f));
        vp_driver_info.setPageTransformer(true, new ScalePageTransformer());

        viewContainter = new ArrayList<>();
        resource = new UserRepository(this);
        // getCurrentUser is dereferenced straight away, so a stored user must exist before this
        // activity opens.
        PurificationUser account = resource.getCurrentUser();
        // The account's province, city and area are adjusted in place; for a municipality the city
        // slot takes the area and the area slot becomes empty. The same array seeds both the
        // picker and the button texts.
        String[] addrs = normalizeRegion(new String[]{account.getProvince(), account.getCity(), account.getArea()});
        cityPicker = new CityPicker(this, addrs);
        // The picker reports choices only by rewriting the three button texts, and collectFormData
        // takes the final address from those texts.
        cityPicker.setListener(new CityPicker.OnRegionSelectedListener() {
            @Override
            public void onSelected(String[] str) {
                btn_province.setText(str[0]);
                btn_city.setText(str[1]);
                btn_county.setText(str[2]);

            }
        });
        btn_province.setText(addrs[0]);
        btn_city.setText(addrs[1]);
        btn_county.setText(addrs[2]);

        loadDeviceList();
    }

    /**
     * Returns the code of the first checked box in this fixed order, so if several were checked,
     * leak ("4") would win over other ("5"). The checkbox cases in onClick keep at most one box
     * ticked when the user ticks one. "0" means none is ticked, which the no-extras submit path
     * refuses.
     */
    private String getFaultType() {
        if (no_out_water.isChecked())
            return "1";
        if (no_heat.isChecked())
            return "2";
        if (slow_heat.isChecked())
            return "3";
        if (leak.isChecked())
            return "4";
        if (other.isChecked())
            return "5";
        return "0";
    }

    /**
     * Unchecks all five fault boxes; the onClick checkbox cases re-check the clicked box right
     * after.
     */
    private void clearCheckBoxes() {
        no_out_water.setChecked(false);
        no_heat.setChecked(false);
        no_heat.setChecked(false);
        slow_heat.setChecked(false);
        other.setChecked(false);
        leak.setChecked(false);
    }

    /**
     * Builds a new CalendarDialog on each tap; requestWindowFeature comes before show, since a
     * dialog's window features can only be requested before its content is set.
     */
    private void showDatePicker() {
        dateDialog = new CalendarDialog(CommitModifyActivity.this);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.getWindow().setGravity(Gravity.BOTTOM);
        Display display = getWindowManager().getDefaultDisplay();  //这两行代码是获取屏幕的宽高
        // These height and width values are written onto the activity window's attribute object;
        // the dialog's own width is set through params1 after show.
        WindowManager.LayoutParams params = CommitModifyActivity.this.getWindow().getAttributes();
        params.height = (int) (display.getHeight() * 0.5);
        params.width = (int) (display.getWidth() * 0.8);
        dateDialog.show();
        WindowManager.LayoutParams params1 = dateDialog.getWindow().getAttributes();//获取对话框当前的参数值
        params1.width = display.getWidth();//宽度设为屏幕宽度
        dateDialog.getWindow().setAttributes(params1);
        // The listener is set after show; the chosen date goes into btn_date's text, which
        // collectFormData later reads as goHomeDate.
        dateDialog.setListener(new CalendarDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                Log.d("TAG", String.valueOf(year) + String.valueOf(month) + String.valueOf(day));
                btn_date.setTextColor(Color.WHITE);
                // The button text becomes goHomeDate on submit; CalendarDialog delivers the month
                // zero-based.
                btn_date.setText(year + "年" + (month + 1) + "月" + day + "日");
            }
        });
    }

    /**
     * Copies the account and form state into fields before each submit. The barcode and item id
     * come from selectedDevice, which is only set after the device list loads with at least one
     * device; until then they keep their values. gmsc and gmdate are always null, and appno,
     * cpname, drawingNum and color are always empty. faultReason is not touched here.
     */
    private void collectFormData() {
        PurificationUser account = resource.getCurrentUser();
        userToken = account.getToken();//获取用户TOKEN
        userName = account.getUserName();
        tel = account.getUserPhone();
        // getSelection is still called and must return at least three entries, but each value is
        // overwritten at once by the matching button text, so the buttons decide the address.
        String[] pickerArea = cityPicker.getSelection();//返回省市区
        province = pickerArea[0];
        province = btn_province.getText().toString();
        city = pickerArea[1];
        city = btn_city.getText().toString();
        district = pickerArea[2];
        district = btn_county.getText().toString();
        street = et_street.getText().toString();
        gmsc = null;
        gmdate = null;
        goHomeDate = btn_date.getText().toString();
        if (selectedDevice != null) {
            barcodeId = selectedDevice.getBarCodeID();
            Itemid = selectedDevice.getItemId();
        }
        // Maps the slot label that onClick writes into btn_control to a code: 上午 gives 1, 中午 gives
        // 2, 下午 gives 3. Any other text gives 0, which the no-extras path treats as no slot
        // chosen.
        phid = btn_control.getText().toString().equals("上午") ? "1" :
                (btn_control.getText().toString().equals("中午") ? "2" :
                        (btn_control.getText().toString().equals("下午") ? "3" : "0"));
        remark = et_remark.getText().toString();
        appno = "";
        cpname = "";
        drawingNum = "";
        color = "";
        faultType = getFaultType();
        Log.d("TAG", "故障类型：" + faultType);

        Log.d("TAG", "初始化数据：" +
                typeId + userName + tel +
                province + city + district + street +
                gmsc + gmdate + goHomeDate + phid +
                remark + appno + barcodeId + Itemid +
                cpname + drawingNum + color + faultType +
                faultReason + filterItemId + lxcpname);
    }

    /**
     * Posts the params map that onClick has just filled to the order-creation endpoint. Success
     * only shows a toast: the form stays filled and the activity stays open, so another tap
     * submits again. onError shows the failure toast whatever the JSON holds.
     */
    private void submitOrder() {
        NetworkManager.getInstance(CommitModifyActivity.this).postJson(CommitModifyActivity.this,
                "https://api.purifier.example/iot/order/createOrder", params, new NetworkManager.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Log.d("TAG", "提交成功");
                        CommonUtils.showToast(CommitModifyActivity.this, "提交成功", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(JSONObject json) {
                        CommonUtils.showToast(CommitModifyActivity.this, "提交失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNetworkFailure(boolean offline) {
                        // This toast appears on every network failure, whether the phone is offline
                        // or the request failed.
                        CommonUtils.showToast(CommitModifyActivity.this, "连接失败", Toast.LENGTH_SHORT);
                    }
                }
        );
    }

    /**
     * Requests the user's devices with the repository's parameter map and, on success, rebuilds
     * viewContainter and the pager from the response's "list" array. onError and onNetworkFailure
     * do nothing, so in those cases no adapter is set and selectedDevice stays null.
     */
    private void loadDeviceList() {
        resource = new UserRepository(this);
        // A local map, separate from the params field used for orders.
        Map<String, Object> params = resource.toParamMap();
        NetworkManager.getInstance(CommitModifyActivity.this).postJson(CommitModifyActivity.this,
                "https://api.purifier.example/iot/device/deviceList", params, new NetworkManager.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // A fresh list on each response, so pages from an earlier response are not
                        // kept.
                        viewContainter = new ArrayList<View>();
                        try {
                            // getJSONArray throws JSONException when "list" is missing or not an
                            // array; the catch below only prints it, so no pages are built.
                            JSONArray devices = result.getJSONArray("list");

                            if (devices != null && devices.length() > 0) {
                                // The mapper is given the push SDK's static context rather than
                                // this activity.
                                angelDevices = AngelJsonMapper.parseDeviceList(devices, GTServiceManager.context);
                                for (int i = 0; i < angelDevices.size(); i++) {
                                    // Every page gets the full device count, so createDevicePage
                                    // can show the single-device blocks when there is only one.
                                    viewContainter.add(createDevicePage(angelDevices.get(i).getImgurl(),
                                            angelDevices.get(i).getDrawingNum(),
                                            angelDevices.get(i).getAlias(),
                                            angelDevices.size()
                                    ));
                                }

                                // Pages are built once and kept; instantiateItem attaches the
                                // stored view and destroyItem detaches it, so isViewFromObject can
                                // match by identity.
                                PagerAdapter pageAdapter = new PagerAdapter() {

                                    @Override
                                    public boolean isViewFromObject(View view, Object object) {
                                        return view == object;
                                    }

                                    @Override
                                    public Object instantiateItem(ViewGroup container, int position) {
                                        container.addView(viewContainter.get(position));
                                        return viewContainter.get(position);
                                    }

                                    @Override
                                    public void destroyItem(ViewGroup container, int position, Object object) {
                                        container.removeView(viewContainter.get(position));
                                    }

                                    @Override
                                    public int getCount() {
                                        return viewContainter.size();
                                    }
                                };

                                vp_driver_info.setAdapter(pageAdapter);

                                vp_driver_info.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                    }

                                    @Override
                                    public void onPageSelected(int position) {
                                        // position indexes angelDevices directly, which holds
                                        // because pages were added in list order.
                                        selectedDevice = angelDevices.get(position);
                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int state) {
                                    }
                                });

                                // The listener is attached after the adapter and reacts only to
                                // page changes, so the first device is chosen here; without this,
                                // a submit before any swipe would carry no device barcode.
                                selectedDevice = angelDevices.get(0);
                            } else {
                                // With an empty list, a placeholder page goes into viewContainter,
                                // but no adapter is set in this branch and selectedDevice stays
                                // null.
                                View page = getLayoutInflater().inflate(R.layout.dia_simple, null);
                                viewContainter.add(page);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject error) {
                    }

                    @Override
                    public void onNetworkFailure(boolean offline) {

                    }
                }

        );
    }

    /**
     * Changes and returns the same array. When the province starts with one of the four
     * municipality names, the area moves into the city slot and the area slot is emptied; {"北京市",
     * "A", "B"} becomes {"北京市", "B", ""}. A null or one-character province, or an array shorter
     * than three, throws inside the try, and the array comes back unchanged.
     */
    public String[] normalizeRegion(String[] data) {
        try {
            String begin2Char = data[0].substring(0, 2);
            if (begin2Char.equals("北京") || begin2Char.equals("天津")
                    || begin2Char.equals("上海") || begin2Char.equals("重庆")) {
                data[1] = data[2];
                data[2] = "";
            }
        } catch (Exception e) {
            // 省份为空或不足两个字时保持原样
        }

        return data;
    }


    /**
     * The view id picks the action; the same handler serves the form, the fault boxes and the
     * popup's slot views.
     */
    @Override
    public void onClick(View v) {// 事件监听器事件
        switch (v.getId()) {
            // The three slot ids exist only in the popup, so controlWindow is set whenever they
            // fire; each writes the label that collectFormData maps to phid.
            case R.id.afternoon:// 下午PopupWindow
                btn_control.setTextColor(Color.WHITE);
                btn_control.setText("下午");
                controlWindow.dismiss();
                break;

            case R.id.noonday:// 中午PopupWindow
                btn_control.setTextColor(Color.WHITE);
                btn_control.setText("中午");
                controlWindow.dismiss();
                break;

            case R.id.morning:// 上午PopupWindow
                btn_control.setTextColor(Color.WHITE);
                btn_control.setText("上午");
                controlWindow.dismiss();
                break;

            case R.id.btn_commit:// 提交
                Log.d("TAG", "提交了");
                // This is logged before collectFormData runs, so it shows the values from the
                // previous submit, or nulls on the first one.
                Log.d("TAG", "初始化数据：" +
                        typeId + userName + tel +
                        province + city + district + street +
                        gmsc + gmdate + goHomeDate + phid +
                        remark + appno + barcodeId + Itemid +
                        cpname + drawingNum + color + faultType +
                        faultReason + filterItemId + lxcpname);
                collectFormData();

                // Any intent extras choose this branch, even the message extra alone. Only typeId
                // 3 then does anything, and getInt yields 0 for a missing key, so other launches
                // with extras make the button do nothing beyond logging.
                if (getIntent().getExtras() != null) {
                    Log.d("TAG", "首页跳转");
                    Bundle bundle = getIntent().getExtras();
                    int typeIdInt = bundle.getInt("typeId");
                    String barcodeid = bundle.getString("barcodeid");
                    String itemId = bundle.getString("itemId");
                    if (typeIdInt == 3) {
                        if (resource == null) {
                            resource = new UserRepository(CommitModifyActivity.this);
                        }
                        // A new map is taken from the repository on each submit, and the order
                        // fields are put on top of it.
                        params = resource.toParamMap();

                        ArrayList<Parcelable> filters = bundle.getParcelableArrayList("filters");


                        this.typeId = String.valueOf(typeIdInt);
                        // The barcode and item id from the intent replace those that
                        // collectFormData took from selectedDevice.
                        this.barcodeId = barcodeid;
                        this.Itemid = itemId;
                        this.filterItemId = "";
                        this.lxcpname = "";
                        params.put("typeId", this.typeId);
                        params.put("name", this.userName);
                        params.put("tel", this.tel);
                        params.put("province", this.province);
                        params.put("city", this.city);
                        params.put("district", this.district);
                        params.put("street", this.street);
                        params.put("gmsc", this.gmsc);
                        params.put("gmdate", this.gmdate);
                        params.put("goHomeDate", this.goHomeDate);
                        params.put("phid", this.phid);
                        params.put("remark", this.remark);
                        params.put("appno", this.appno);
                        params.put("barcodeid", this.barcodeId);
                        params.put("Itemid", this.Itemid);
                        params.put("cpname", this.cpname);
                        params.put("drawingNum", this.drawingNum);
                        params.put("color", this.color);
                        params.put("gTypeId", this.faultType);
                        // Nothing in this branch sets faultReason, so gRemark carries whatever
                        // that field already holds.
                        params.put("gRemark", this.faultReason);
                        params.put("filterItemId", this.filterItemId);
                        params.put("lxcpname", this.lxcpname);

                        // 只要填写了任一地址项即提交
                        if (province.isEmpty() && city.isEmpty() && district.isEmpty() && street.isEmpty()) {
                            // On this path the date, time slot and fault type are not checked
                            // before posting.
                            CommonUtils.showToast(CommitModifyActivity.this, "请填写地址", Toast.LENGTH_SHORT);
                        } else {
                            submitOrder();
                            // filters is read only for this log line.
                            Log.e("kindergarten", "Commit: " + bundle.getInt("typeId") + "  " + barcodeid + "  " + itemId + "  " + filters.size());
                        }
                    }
                } else {
                    Log.d("TAG", "我的点击");
                    if (resource == null) {
                        resource = new UserRepository(CommitModifyActivity.this);
                    }
                    // Without extras, the order type is fixed at "2" and barcode and item id come
                    // from selectedDevice through collectFormData.
                    params = resource.toParamMap();
                    this.typeId = "2";
                    this.filterItemId = "";
                    this.lxcpname = "";
                    params.put("typeId", this.typeId);
                    params.put("name", this.userName);
                    params.put("tel", this.tel);
                    params.put("province", this.province);
                    params.put("city", this.city);
                    params.put("district", this.district);
                    params.put("street", this.street);
                    params.put("gmsc", this.gmsc);
                    params.put("gmdate", this.gmdate);
                    params.put("goHomeDate", this.goHomeDate);
                    params.put("phid", this.phid);
                    params.put("remark", this.remark);
                    params.put("appno", this.appno);
                    params.put("barcodeid", this.barcodeId);
                    params.put("Itemid", this.Itemid);
                    params.put("cpname", this.cpname);
                    params.put("drawingNum", this.drawingNum);
                    params.put("color", this.color);
                    params.put("gTypeId", this.faultType);
                    params.put("gRemark", this.faultReason);
                    params.put("filterItemId", this.filterItemId);
                    params.put("lxcpname", this.lxcpname);

                    Log.d("TAG", "地址信息：" + province + city + district + street);
                    // Exact full names are compared here, while normalizeRegion matched
                    // two-character prefixes; a municipality skips the district check because
                    // normalizeRegion left its area slot empty.
                    if (province.equals("北京市") || province.equals("天津市") ||
                            province.equals("上海市") || province.equals("重庆市")) {
                        // 直辖市不需要区县
                        if (province.isEmpty() || city.isEmpty() || street.isEmpty()) {
                            CommonUtils.showToast(CommitModifyActivity.this, "请填写地址", Toast.LENGTH_SHORT);
                        } else {
                            Log.d("TAG", "时间信息：上门时间：" + goHomeDate + "上门时段：" + phid);
                            // goHomeDate is the date button's text, so a missing date is caught
                            // only while that text is empty; phid "0" means no slot label was
                            // chosen.
                            if (goHomeDate.isEmpty() || phid.equals("0")) {
                                CommonUtils.showToast(CommitModifyActivity.this, "请填写时间", Toast.LENGTH_SHORT);
                            } else {
                                Log.d("TAG", "GTYPEID:" + faultType);
                                // Next comes the fault type: "0" (no box ticked) is refused, and
                                // "5" (other) also needs remark text, which is copied into
                                // faultReason. Any other code posts straight away.
                                if (faultType.equals("0"))
                                    CommonUtils.showToast(CommitModifyActivity.this, "请选择故障原因", Toast.LENGTH_SHORT);
                                else if (faultType.equals("5")) {
                                    faultReason = et_remark.getText().toString();
                                    Log.d("TAG", "故障原因" + faultReason);
                                    if (faultReason.isEmpty())
                                        CommonUtils.showToast(CommitModifyActivity.this, "请填写故障原因", Toast.LENGTH_SHORT);
                                    else submitOrder();
                                } else submitOrder();
                            }
                        }
                    } else {
                        // Outside the municipalities, all four address parts are required, and
                        // then the same date, slot and fault checks follow.
                        if (province.isEmpty() || city.isEmpty() || district.isEmpty() || street.isEmpty()) {
                            CommonUtils.showToast(CommitModifyActivity.this, "请填写地址", Toast.LENGTH_SHORT);
                        } else {
                            Log.d("TAG", "时间信息：上门时间：" + goHomeDate + "上门时段：" + phid);
                            if (goHomeDate.isEmpty() || phid.equals("0")) {
                                CommonUtils.showToast(CommitModifyActivity.this, "请填写时间", Toast.LENGTH_SHORT);
                            } else {
                                Log.d("TAG", "GTYPEID:" + faultType);
                                if (faultType.equals("0"))
                                    CommonUtils.showToast(CommitModifyActivity.this, "请选择故障原因", Toast.LENGTH_SHORT);
                                else if (faultType.equals("5")) {
                                    faultReason = et_remark.getText().toString();
                                    Log.d("TAG", "故障原因" + faultReason);
                                    if (faultReason.isEmpty())
                                        CommonUtils.showToast(CommitModifyActivity.this, "请填写故障原因", Toast.LENGTH_SHORT);
                                    else submitOrder();
                                } else submitOrder();
                            }
                        }
                    }
                    // This runs after the checks above whatever their outcome; with both the date
                    // text empty and phid "0" it adds another toast, and otherwise it only logs.
                    Log.d("TAG", "时间信息：上门时间：" + goHomeDate + "上门时段：" + phid);
                    if (goHomeDate.isEmpty() && phid.equals("0")) {
                        CommonUtils.showToast(CommitModifyActivity.this, "请填写上门时间", Toast.LENGTH_SHORT);
                    } else {
                        Log.d("TAG", "提交数据：" + typeId + userName + tel + province + city + district + street +
                                gmsc + gmdate + goHomeDate + phid + remark + appno + barcodeId + Itemid + cpname + drawingNum + color + faultType + faultReason + filterItemId + lxcpname);

                    }


                }
                break;


            // A province is chosen
            case R.id.btn_province:
                // The string key tells the picker which wheel to open; the choice comes back
                // through the listener set in initViews.
                cityPicker.showWheelFor("province");
                break;

            // The city is chosen
            case R.id.btn_city:
                cityPicker.showWheelFor("city");

                break;
            // The County is chosen
            case R.id.btn_county:
                // "area" is the picker key behind the county button.
                cityPicker.showWheelFor("area");
                break;

            // The Calendar is chosen
            case R.id.btn_date:
                Log.d("TAG", "点击了日历按钮");
                showDatePicker();
                break;

            //Choose the morning, noon, afternoon
            case R.id.btn_control:
                // The button itself is the anchor that the popup is placed above.
                showControlPopup(btn_control);
                break;

            // Start case statement for checkboxes

            case R.id.no_out_water:
                // The click has already toggled the box; when it ends up checked, all boxes are
                // cleared and it alone is re-checked, so ticking one unticks the rest. Unticking
                // changes nothing else and leaves getFaultType at "0" if no box remains ticked.
                if (no_out_water.isChecked()) {
                    clearCheckBoxes();
                    no_out_water.setChecked(true);
                } else {
                    break;
                }
                break;

            case R.id.no_heat:
                if (no_heat.isChecked()) {
                    clearCheckBoxes();
                    no_heat.setChecked(true);
                } else {
                    break;
                }
                break;

            case R.id.slow_heat:
                if (slow_heat.isChecked()) {
                    clearCheckBoxes();
                    slow_heat.setChecked(true);
                } else {
                    break;
                }
                break;

            case R.id.other:

                // Ticking other makes remark text mandatory on the no-extras submit path.
                if (other.isChecked()) {
                    clearCheckBoxes();
                    other.setChecked(true);
                } else {
                    break;
                }
                break;

            case R.id.leak:

                if (leak.isChecked()) {
                    clearCheckBoxes();
                    leak.setChecked(true);
                } else {
                    break;
                }
                break;


        }
    }

    /**
     * Adds nothing beyond the base class's onStop.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
