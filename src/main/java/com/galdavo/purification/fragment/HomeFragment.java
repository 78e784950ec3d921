/*
 * Drives a home screen for devices that report water TDS, temperature, hourly water amount and
 * filter life. It shows a swipeable pager of device cards above either a three-page TDS layout or,
 * when a device's tdsType is "NONE", a two-page layout without TDS. A DeviceController presenter
 * handles server and local database work and answers through the HomeView methods. A BleController
 * sends commands to the selected device and reports connection events and command replies through
 * two listeners, most of which post a numbered message to HomeMessageHandler so that
 * dispatchMessage updates the UI. A refresh chains calls from syncServerTime to showServerTime,
 * onTiming, the realtime, warn and cache replies, fetchGuid, showGuidResult, onCacheData3,
 * sendBatch and the upload acknowledgement, while per-device state is kept by bar code and message
 * 819 retries the connection every five seconds.
 */
package com.galdavo.purification.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.Space;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galdavo.ble.BleController;
import cn.com.galdavo.ble.callback.BleConnectionListener;
import cn.com.galdavo.ble.callback.CommandListener;
import cn.com.galdavo.ble.codec.CommandBuilder;
import cn.com.galdavo.ble.entity.CommandCacheData;
import cn.com.galdavo.ble.entity.CommandCacheData3;
import cn.com.galdavo.ble.entity.CommandCacheWater;
import cn.com.galdavo.ble.entity.CommandCertification;
import cn.com.galdavo.ble.entity.CommandControl;
import cn.com.galdavo.ble.entity.CommandRealTime;
import cn.com.galdavo.ble.entity.CommandTiming;
import cn.com.galdavo.ble.entity.CommandWarn;
import cn.com.galdavo.ble.entity.DailyMessage;
import cn.com.galdavo.ble.entity.WaterData;
import cn.com.galdavo.widget.mpandroidchar.charts.CombinedChart;
import cn.com.galdavo.widget.mpandroidchar.components.XAxis;
import cn.com.galdavo.widget.mpandroidchar.components.YAxis;
import cn.com.galdavo.widget.mpandroidchar.data.BarData;
import cn.com.galdavo.widget.mpandroidchar.data.BarDataSet;
import cn.com.galdavo.widget.mpandroidchar.data.BarEntry;
import cn.com.galdavo.widget.mpandroidchar.data.CombinedData;
import cn.com.galdavo.widget.mpandroidchar.data.Entry;
import cn.com.galdavo.widget.mpandroidchar.data.LineData;
import cn.com.galdavo.widget.mpandroidchar.data.LineDataSet;
import cn.com.galdavo.widget.mpandroidchar.formatter.IValueFormatter;
import cn.com.galdavo.widget.mpandroidchar.highlight.Highlight;
import cn.com.galdavo.widget.mpandroidchar.listener.OnChartValueSelectedListener;
import cn.com.galdavo.widget.mpandroidchar.utils.ViewPortHandler;

import com.galdavo.purification.PurificationApplication;
import com.galdavo.purification.R;
import com.galdavo.purification.activity.CertificationFilterActivity;
import com.galdavo.purification.activity.DeviceInfoActivity;
import com.galdavo.purification.activity.HistoryAmountActivity;
import com.galdavo.purification.activity.HistoryQualityActivity;
import com.galdavo.purification.activity.HistoryTemperActivity;
import com.galdavo.purification.activity.QRCodeActivity;
import com.galdavo.purification.activity.WebViewActivity;
import com.galdavo.purification.callback.HomeView;
import com.galdavo.purification.dao.DeviceCache;
import com.galdavo.purification.dao.PurificationUser;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.entity.AngelDevice;
import com.galdavo.purification.entity.AngelDeviceInvent;
import com.galdavo.purification.entity.HomeBean;
import com.galdavo.purification.entity.HomeDeviceBean;
import com.galdavo.purification.entity.HomeFilterBean;
import com.galdavo.purification.entity.HomeParameter;
import com.galdavo.purification.entity.TdsParamBean;
import com.galdavo.purification.entity.TdsRange;
import com.galdavo.purification.presenter.DeviceController;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.util.DensityUtil;
import com.galdavo.purification.util.LitreAxisFormatter;
import com.galdavo.purification.util.TimeAxisFormatter;
import com.galdavo.purification.helper.transformer.ScalePageTransformer;
import com.galdavo.purification.widget.BreathPoint;
import com.galdavo.purification.widget.ChartMarkerView;
import com.galdavo.purification.widget.Circle;
import com.galdavo.purification.widget.ConfirmDialog;
import com.galdavo.purification.widget.EmptyPagerAdapter;
import com.galdavo.purification.widget.FilterWave;
import com.galdavo.purification.widget.HomeViewPager;
import com.galdavo.purification.widget.HomeViewPagerNoTds;
import com.galdavo.purification.widget.WidgetTabState;
import com.galdavo.purification.widget.WidgetTabStateNoTds;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The presenter calls back into this fragment through the HomeView overrides further down, and
 * clicks from the device cards and the quality and amount pages all go to the single onClick
 * below.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, HomeView {
    /**
     * Set in onAttach when the host activity implements HomeActionListener; the refresh click asks
     * it canRefresh, the empty card asks it to select page 1, and admin or device setting changes
     * are reported through it.
     */
    private HomeActionListener actionListener;
    /**
     * Kept for the life of the fragment, so onCreateView hands back the same inflated tree when
     * the view is requested again, and the widget fields filled by initViews keep pointing into
     * it.
     */
    private View rootView;
    /**
     * Pager of the TDS layout with three pages in tab order: quality, amount, filter; tabState and
     * this pager keep each other's position in step.
     */
    private HomeViewPager homeViewPager;
    private ViewPager devicePager;
    private WidgetTabState tabState;
    //for no tds begin
    private HomeViewPagerNoTds homeViewPagerNoTds;
    /**
     * Tab strip of the two-page no-TDS layout; showTdsPager makes this pair or the TDS pair
     * visible and hides the other one.
     */
    private WidgetTabStateNoTds tabStateNoTds;
    //for no tds end
    private ImageButton refreshButton;
    /**
     * Assigned in initViews before createFilterView and createNoTdsFilterView run, since both
     * inflate with it; the other page builders call LayoutInflater.from instead.
     */
    private LayoutInflater inflater;

    /**
     * Receives the shown TDS value truncated to an int; onDestroy stops it and clears the field.
     */
    private BreathPoint breathPoint;
    private TextView tdsText;
    private TextView tdsInText;
    private TextView tdsOutText;
    private TextView tdsNameText;


    /**
     * The bar takes the temperature cast to int, so a reading of 25.7 shows 25 on the bar while
     * temperatureText shows 25.7.
     */
    private ProgressBar temperatureProgress;
    private TextView temperatureText;
    private TextView refreshTimeText;

    /**
     * Turns the daily, filter and water records into the JSON strings held in dataSlots.
     */
    private com.google.gson.Gson gson;
    /**
     * Created in initViews with this fragment as its HomeView, so its answers come back through
     * showHomeResult, showGuidResult, showServerTime and the other overrides below.
     */
    private DeviceController presenter;
    /**
     * One card per shown device in the same order as devices and the device pager positions, or a
     * single empty card when there is none; setSwitchChecked and message 4096 reach the card
     * switches through this list.
     */
    private List<View> deviceViews;
    /**
     * Built in initBleManager and built again in onStart; a getState() of 123 is treated as
     * connected everywhere in this class.
     */
    private BleController bleManager;
    /**
     * Built in initViews but attached to bleManager only in onStart, which the fragment lifecycle
     * runs after onCreateView has called initViews.
     */
    private CommandListener bleCallback;

    /**
     * Replaced by a new adapter on each showDevices call; the old adapter is told its data changed
     * right after deviceViews is cleared.
     */
    private EmptyPagerAdapter devicePagerAdapter;


    /**
     * The last cache record whose daily date passed isValidDate, kept from onCacheData until
     * showGuidResult copies its parts into dataSlots.
     */
    private CommandCacheData cacheData;
    /**
     * Read once during view setup; its user id goes into the daily record of each upload batch.
     */
    private PurificationUser currentUser;
    /**
     * The list last handed to showDevices, so index i matches device pager position i; set to null
     * when no device is shown.
     */
    private List<AngelDevice> devices;
    /**
     * Created in initViews and set to null in onDestroy; the connection listener and several
     * command callbacks check for null before posting to it.
     */
    private HomeMessageHandler messageHandler;
    /**
     * Gate for the 819 reconnect loop. Turning the card switch off or opening the device info
     * screen sets it false; onStart, a device page change, switching back on and a successful
     * return from device info set it true.
     */
    public boolean connectAllowed=true;

    /**
     * Set true by message 4097 and false by 4098 or 4099.
     */
    public boolean commanding;

    /**
     * Its enabled state picks the bluetooth icon and text of new cards and, in the switch handler,
     * whether to connect or ask the user to turn bluetooth on.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The device whose data is on screen and whose connection the loop keeps up; command callbacks
     * return early while it is null.
     */
    private AngelDevice selectedDevice;
    /**
     * Reset to true by each refresh. While true, onCacheData takes the incoming record and leaves
     * the flag true only when that record's cache byte is 0x01; once false, later cache records
     * are logged and dropped.
     */
    private boolean cacheRemaining=true;
    /**
     * Set in handleRealTime when warnState1 is nonzero and warnState2 is above zero; onCacheWater
     * then requests warn records before any cache record.
     */
    private boolean warnActive;// device has warnings to fetch with 0x15
    /**
     * Set in handleRealTime from a nonzero cacheState; read once the warn records run out, and in
     * onCacheWater when no warn records are pending.
     */
    private boolean hasCache;//存在历史数据未上传
    private boolean warnShown;
    /**
     * Filled by onFaultReported and read by the fault dialog. Nothing in this class clears it.
     */
    private StringBuffer faultLog = new StringBuffer();// faults collected for the repair ticket
    /**
     * 0 is inbound TDS and 2 is outbound; it matches TdsRange.getType().
     */
    private int tdsMode = TdsParamBean.TDS_CUR_IN;
    /**
     * Holds the repair request id from showRepairBill until onActivityResult for request 273 hands
     * it to markReported.
     */
    private String reqId = "";

    /**
     * Slot n of the TDS filter page belongs to the HomeFilterBean whose seqNumber is n, for n from
     * 1 to 5; beans with any other seqNumber are not drawn. Each slot's name, wave and spacer are
     * shown or hidden together.
     */
    private TextView filterName1;
    private TextView filterName2;
    private TextView filterName3;
    private TextView filterName4;
    private TextView filterName5;
    private FilterWave filterWave1;
    private FilterWave filterWave2;
    private FilterWave filterWave3;
    private FilterWave filterWave4;
    private FilterWave filterWave5;
    private Space filterSpace1;
    private Space filterSpace2;
    private Space filterSpace3;
    private Space filterSpace4;
    private Space filterSpace5;

    //for no tds begin
    private TextView noTdsFilterName1;
    /**
     * The same five slot groups for the filter page of the no-TDS layout, filled by
     * showNoTdsFilterStatus.
     */
    private TextView noTdsFilterName2;
    private TextView noTdsFilterName3;
    private TextView noTdsFilterName4;
    private TextView noTdsFilterName5;
    private FilterWave noTdsFilterWave1;
    private FilterWave noTdsFilterWave2;
    private FilterWave noTdsFilterWave3;
    private FilterWave noTdsFilterWave4;
    private FilterWave noTdsFilterWave5;
    private Space noTdsFilterSpace1;
    private Space noTdsFilterSpace2;
    private Space noTdsFilterSpace3;
    private Space noTdsFilterSpace4;
    private Space noTdsFilterSpace5;
    //for no tds end

    private HomeBean homeBean;
    /**
     * Per-device state for the fragment's life, keyed by bar code: the last bean and the last
     * water reply, so swiping back to a device redraws it without a new request or a device reply.
     */
    private Map<String, HomeBean> homeBeans = new HashMap<>();
    private Map<String, CommandCacheWater> waterCache = new HashMap<>();
    /**
     * Chart on the TDS layout's amount page; the no-TDS layout draws into noTdsAmountChart, and
     * each water update picks one of the two from the current bean's tdsType.
     */
    private CombinedChart amountChart;
    //for no tds begin
    private CombinedChart noTdsAmountChart;
    //for no tds end
    private Circle tdsOutLight;
    /**
     * In BOTH mode one of the two lights is visible at a time, marking whether the large number
     * shows the inbound or the outbound TDS.
     */
    private Circle tdsInLight;
    /**
     * True until the first device page change. showHomeResult draws the stored water cache only
     * while it is true; after a swipe, onPageSelected draws the water chart itself.
     */
    private boolean firstLoad=true;
    /**
     * Upload batch for one cache record: slot 0 the daily message, slots 1 to 5 the five filter
     * messages, slot 6 the water record.
     */
    private String[] dataSlots = new String[7];
    /**
     * Batch id from fetchGuid; showGuidResult stamps it on the daily and filter records, and
     * onCacheData3 hands it to sendBatch.
     */
    private String dataNo;
    /**
     * Date of the last batch whose upload was acknowledged, written by onUploadAcknowledged and
     * compared in onCacheData3.
     */
    private String ackDataNo = "";
    /**
     * Texts of the high, middle and low TDS ranges, filled by showTdsRanges for the current
     * tdsMode.
     */
    private TextView rangeHighText;
    private TextView rangeMidText;
    private TextView rangeLowText;

    /**
     * Factory that stores the two strings in the argument bundle under the keys param1 and param2.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default adapter is looked up here and again in initViews; gson is made here, before
        // onCreateView builds the callbacks that serialise with it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        gson = new com.google.gson.Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
        }
        // homeViewPager is assigned in initViews, so a non-null value means widgets, listeners and
        // callbacks already exist and are not built a second time.
        if (homeViewPager == null) {
            initViews();
        }
        return rootView;
    }

    //Init BleManager.
    private void initBleManager() {
        // Each connection event becomes an empty message so the UI reacts on the handler's thread
        // in dispatchMessage: 4097 connected, 4098 connect failed, 4099 connect exception, 256
        // send failed, 255 command finished. onConnecting posts nothing.
        bleManager = BleController.create(getActivity(), new BleConnectionListener() {
            @Override
            public void onConnecting(){
            }

            @Override
            public void onConnected() {
                // messageHandler is null after onDestroy(), and events are then dropped.
                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(4097);
            }

            @Override
            public void onConnectFailed() {
                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(4098);
            }

            @Override
            public void onConnectException() {
                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(4099);
            }

            @Override
            public void onSendFailed() {
                if (messageHandler != null)
                    messageHandler.sendEmptyMessage(256);
            }

            @Override
            public void onCommandFinished() {
                // Message 255 ends a command run: dispatchMessage stops the refresh animation and
                // makes the button clickable again.
                if (messageHandler != null){
                    messageHandler.sendEmptyMessage(255);
                    Log.e("tag","commandingOverOrTerminate");
                }
            }
        });
    }

    /**
     * Runs on the thread whose looper HomeMessageHandler was created with, the one that ran
     * initViews. Codes 4097 to 4099, 255 and 256 come from the connection listener, 4100 to 4102
     * and 2457 from command callbacks, 4096 from sendFirstRefresh, 1280 from the refresh timeout
     * and 819 from the reconnect loop.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            // Posted by onText with the received text as obj; only a fixed toast is shown.
            case 2457:
                CommonUtils.showToast(getActivity(), "CRC校验失败", Toast.LENGTH_SHORT);
                break;
            case 256:
                CommonUtils.showToast(getActivity(), "指令发送失败", Toast.LENGTH_SHORT);
                break;
            // Codes 546 and 547 are accepted and ignored.
            case 546:
            case 547:
                break;
            case 819:
                // reconnect check, repeated every 5 s
                if (bleManager == null || selectedDevice == null || selectedDevice.getBarCodeID()==null || TextUtils.isEmpty(selectedDevice.getBarCodeID()))
                    return;
                // The user turned the switch off or opened device info; the loop stops until
                // something posts 819 again.
                if (!connectAllowed){
                    Log.e("1211","————不需要重连————");
                    return;
                }
                // A reconnect reuses the refresh button: when not connected, its click reaches the
                // branch of onClick that calls bleManager.connect. While the button isn't
                // clickable a refresh is already running, and this tick only logs.
                if (bleManager.getState() != 123 &&refreshButton!=null&& refreshButton.isClickable()){
                    Log.e("tag", "TRY TO CONNECT");
                    refreshButton.performClick();
                }
                else
                    Log.e("tag", "ALREADY CONNECTED");
                // Only this path posts 819 again. Each early return above ends the 5 s loop until
                // a connect failure, showDevices or onStart() posts it again.
                messageHandler.sendEmptyMessageDelayed(819,5000L);
                break;
            // Posted ten seconds after a refresh starts and removed by onTiming, so it fires only
            // when no timing reply came in time; the button is unlocked and the expected data
            // number cleared.
            case 1280:
                refreshButton.clearAnimation();
                refreshButton.setClickable(true);
                presenter.clearExpectedDataNo();
                logStatus(true, " : first timeout");
                break;
            // Sent by onCommandFinished and by the device info click; same unlock as the timeout.
            case 255:
                refreshButton.clearAnimation();
                refreshButton.setClickable(true);
                presenter.clearExpectedDataNo();
                logStatus(true, " : timeout but not first");
                break;
            // msg.obj must be a Boolean. Every card's switch is set to checked, then its icon and
            // text follow the Boolean; true connects the selected device when it has a MAC
            // address, false disconnects the manager.
            case 4096: {
                // bluetooth switched on or off
                if (deviceViews != null && deviceViews.size() > 0) {
                    for (int i = 0; i < deviceViews.size(); i++) {
                        View view = deviceViews.get(i);
                        ImageView bleIcon = (ImageView) view.findViewById(R.id.home_device_single_img_ble);
                        TextView bleText = (TextView) view.findViewById(R.id.home_device_single_text_bluetooth);
                        ((SwitchCompat) view.findViewById(R.id.home_device_single_switch)).setChecked(true);
                        if ((Boolean) msg.obj) {
                            bleIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.icon_ble_open));
                            bleText.setText(getString(R.string.device_parameter_55));
                            if (selectedDevice != null && selectedDevice.getMacAddress() != null) {
                                connectDevice(selectedDevice);
                            }
                        } else {
                            bleIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.icon_ble_non));
                            bleText.setText(getString(R.string.device_parameter_56));
                            bleManager.disconnect();
                        }
                    }
                }
                break;
            }
            // A failed connect ends any command run and unlocks the button. Pending 819 messages
            // are removed before a new one is posted, so one loop tick waits, five seconds out.
            case 4098:
                commanding=false;
                refreshButton.clearAnimation();
                refreshButton.setClickable(true);
                presenter.clearExpectedDataNo();
                logStatus(true, " : connect failed");

                setSwitchChecked(false);

                if (messageHandler.hasMessages(819))
                    messageHandler.removeMessages(819);
                messageHandler.sendEmptyMessageDelayed(819,5000L);

                break;
            // Same handling as a failed connect.
            case 4099:
                commanding=false;
                refreshButton.clearAnimation();
                refreshButton.setClickable(true);
                presenter.clearExpectedDataNo();
                logStatus(true, " : connect exception");

                setSwitchChecked(false);

                if (messageHandler.hasMessages(819))
                    messageHandler.removeMessages(819);
                messageHandler.sendEmptyMessageDelayed(819,5000L);

                break;
            // A fresh connection starts a refresh at once through the button; if a refresh is
            // already running the button isn't clickable and only a toast is shown.
            case 4097:
                commanding = true;
                setSwitchChecked(true);
                if (refreshButton.isClickable()) {
                    refreshButton.performClick();
                } else {
                    CommonUtils.showToast(getActivity(), "当前不可点击", Toast.LENGTH_SHORT);
                }
                break;
            // Realtime reply posted by onRealTime, with the command as obj.
            case 4100:
                handleRealTime((CommandRealTime) msg.obj, true);
                break;
            case 4101:
                CommandWarn cmdWarn = (CommandWarn) msg.obj;
                // Each warn record goes to the presenter with the device's btid and alias; the
                // HomeView callback onFaultReported appends entries to faultLog, which the dialog
                // below shows.
                presenter.reportFault(cmdWarn, selectedDevice.getBtId(), selectedDevice.getAlias());

                if (cmdWarn.getNumber() > 0) {
                    //more 0x15 warn records remain
                    Log.e("tag","在0x15数据中依旧有0x15");
                    bleManager.send(CommandBuilder.buildRequestCommand());
                }else if (hasCache) {
                    //no more warn records, fetch the 0x16 cache
                    bleManager.send(CommandBuilder.buildConfigCommand(0, "08"));
                    Log.e("tag","在0x15中发送0x1600");
                }


                // The fault dialog appears at most once per fragment instance, because warnShown
                // is set here and never cleared in this class. faultLog holds the comma-separated
                // entries from onFaultReported, and the commas become line breaks in the dialog text.
                if (cmdWarn.getNumber() == 0 && !warnShown) {
                    // With no records left to fetch, the collected faults are offered as a repair
                    // request.
                    warnShown = true;
                    // 申请故障单
                    String msgError = "设备存在以下故障：\n\n" + faultLog.toString().replaceAll(",", "\n");
                    final ConfirmDialog dialog = new ConfirmDialog(getActivity(), msgError, "申请工单");
                    dialog.setListener(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The request carries the raw faultLog text with its commas, not the
                            // line-broken text shown in the dialog.
                            presenter.submitRequestBill(selectedDevice.getBtId(),
                                    faultLog.toString(), "2", "");
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            case 4102:
                // Water reply, posted by onCacheWater after that callback has already sent the
                // next request.
                CommandCacheWater cacheWater = (CommandCacheWater) msg.obj;
                float[] waters = cacheWater.getWaters();

                if (waters != null && waters.length > 0) {
                    ArrayList<Entry> waterEntries = new ArrayList<>();

                    if (waters != null && waters.length>0 && selectedDevice!=null && !selectedDevice.getBarCodeID().isEmpty()) {
                        // The reply is kept in memory for swipes, and its command string goes into
                        // the type of the existing DeviceCache row so showWaterCache can parse it
                        // again later. When the bar code is empty nothing is stored or drawn.
                        waterCache.put(selectedDevice.getBarCodeID(), cacheWater);

                        //插入本地数据库
                        DeviceCache tempCache=presenter.getDeviceCache(selectedDevice.getBarCodeID());
                        // Only an existing row is updated; localRealTime creates the row when a
                        // realtime reply arrives.
                        if (tempCache!=null) {
                            tempCache.setType(cacheWater.getCommand());
                            Log.e("CCCache","insert: "+tempCache.getBarcode()+" *** "+tempCache.getType());
                            presenter.saveDeviceCache(tempCache);
                        }

                        for (int i = 0; i < waters.length; i++) {
                            // Value i sits at x = (i + 1) / 2: values 0, 1 and 2 land at 0.5, 1.0
                            // and 1.5, so 48 values reach 24.0, the right end of the 0 to 24 axis
                            // set in createAmountView.
                            waterEntries.add(new Entry((i + 1) / 2.0f, waters[i]));
                        }

                        //for no tds begin
                        if (homeBean.getTdsType().equals("NONE")) {
                            showWaterChart(waterEntries, cacheWater.getMaxValue(), noTdsAmountChart);
                        } else {
                            showWaterChart(waterEntries, cacheWater.getMaxValue(), amountChart);
                        }
                        //for no tds end
                    }
                } else {
                    // An empty or missing water array clears the chart of the current layout.
                    if (homeBean.getTdsType().equals("NONE")) {
                        showWaterChart(null, 0, noTdsAmountChart);
                    } else {
                        showWaterChart(null, 0, amountChart);
                    }
                }

                break;
            default:
                break;
        }
    }

    private void handleRealTime(CommandRealTime cmdRealTime, boolean send) {
        Log.e("tag", " realTime COMMAND: " + cmdRealTime.getCommand());
        // The reply is written into the selected device's bean and its local DeviceCache row, and
        // the screen is redrawn from the bean: TDS, temperature and filters for TDS devices, only
        // the filter page for "NONE".
        homeBean = localRealTime(cmdRealTime, homeBean);

        //for no tds begin
        if (!homeBean.getTdsType().equals("NONE")) {
            showTdsValues(homeBean);
            showFilterStatus(homeBean);
        } else {
            showNoTdsFilterStatus(homeBean);
        }
        //for no tds end

        homeBeans.put(selectedDevice.getBarCodeID(), homeBean);

        // Detached: the reading is stored but nothing is sent, and warnActive and hasCache keep
        // their previous values.
        if (!isAdded()) return;

        // The next request goes out before the two flags below are set from this reply.
        bleManager.send(CommandBuilder.buildConfigCommand(1, "00"));

        // States arrive as hex text: warnState1 "01" with warnState2 "03" sets warnActive, while
        // warnState1 "00" clears it whatever warnState2 holds.
        if (Integer.parseInt(cmdRealTime.getWarnState1(), 16) != 0x00
                && Integer.parseInt(cmdRealTime.getWarnState2(), 16) > 0) {
            warnActive = true;
            Log.e("tag","---0x15---");
        } else {
            warnActive = false;
        }

        // Any nonzero cacheState, for example "01" or "0A", sets hasCache.
        if (Integer.parseInt(cmdRealTime.getCacheState(), 16) != 0x00) {
            hasCache = true;
            Log.e("tag","---0x16---");
        } else {
            hasCache = false;
        }
    }

    // Copies the realtime values into the bean and the local cache.
    private HomeBean localRealTime(CommandRealTime cmdRealTime, HomeBean home) {
        // A bean from the server may lack its list object, so one is created before the readings
        // are written.
        if (home.getList() == null) {
            home.setList(new HomeDeviceBean());
        }
        home.getList().setTdsInWater(cmdRealTime.getWaterTDS());
        // A reading of 65535 is logged and the previous outbound value kept.
        if (cmdRealTime.getOutTDS() != 65535) {
            home.getList().setTdsOutWater(cmdRealTime.getOutTDS());
        } else {
            Log.e("tag", "!!65535!!");
        }
        // The temperature arrives as hex text: "1A" becomes 26.
        home.getList().setTemperature(Integer.parseInt(cmdRealTime.getWaterTemp(), 16));
        String retDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        home.getList().setRetDate(retDate);
        // The row for this bar code is reused; a new row starts with an empty type, which
        // showWaterCache treats as no water data yet.
        DeviceCache cache = presenter.getDeviceCache(selectedDevice.getBarCodeID());
        if (cache == null) {
            cache = new DeviceCache();
            cache.setType("");
        }
        cache.setBarcode(selectedDevice.getBarCodeID());
        // The alias field holds the reading time and desalinationRate holds the temperature;
        // showTdsValues and showWaterCache read them back from these fields.
        cache.setAlias(retDate);
        cache.setDesalinationRate(Float.valueOf(home.getList().getTemperature()));
        cache.setInWater(Float.valueOf(home.getList().getTdsInWater()));
        cache.setOutWater(Float.valueOf(home.getList().getTdsOutWater()));
        presenter.saveDeviceCache(cache);
        return home;
    }

    /**
     * Draws water data from a stored DeviceCache row. A row with an empty type blanks the chart; a
     * row whose alias time doesn't contain CommonUtils.currentDay() is treated as stale and blanks
     * it too; otherwise the stored reply in type is parsed by presenter.parseSensorData, its top
     * found by findMaxValue, and both drawn into the chart matching the current bean's tdsType.
     */
    private void showWaterCache(DeviceCache deviceCache){
        if (homeBean!=null && deviceCache!=null && deviceCache.getType()!=null && TextUtils.isEmpty(deviceCache.getType())){
            if (homeBean.getTdsType().equals("NONE"))
                showWaterChart(null,0 ,noTdsAmountChart);
            else
                showWaterChart(null,0 ,amountChart);
            return;
        }
        // The date test is a substring match on the stored time text, so it holds only while
        // currentDay() uses the same form as the date part that localRealTime writes.
        if (!deviceCache.getAlias().contains( CommonUtils.currentDay())){
            if (homeBean.getTdsType().equals("NONE"))
                showWaterChart(null,0 ,noTdsAmountChart);
            else
                showWaterChart(null,0 ,amountChart);
            Log.e("tag", "WRONG DATE");
            return;}
        Log.e("CCCache","HAVE WATER CACHE: "+deviceCache.getType());
        float[] waters = presenter.parseSensorData(deviceCache.getType());
        int maxValue = presenter.findMaxValue(waters);
        ArrayList<Entry> waterEntries = new ArrayList<>();

        // Same x placement as the live reply: value i at (i + 1) / 2.
        for (int i = 0; i < waters.length; i++) {
            waterEntries.add(new Entry((i + 1) / 2.0f, waters[i]));
        }
        Log.e("CCCache", "SHOW water from cache");
        showWaterChart(waterEntries, maxValue, homeBean.getTdsType().equals("NONE")?noTdsAmountChart:amountChart);
    }

    /**
     * Builds everything once, in an order the later steps depend on: BLE manager and command
     * callback, then the handler and presenter that callbacks post to, then the three TDS pages
     * and two no-TDS pages whose builders assign the widget fields, and last the device pager with
     * one empty card.
     */
    private void initViews() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.initBleManager();
        bleCallback = new CommandListener() {

            @Override
            public void onRealTime(CommandRealTime command) {
                // Replies are dropped while no device is selected, for example after
                // updateDeviceList has cleared it.
                if (selectedDevice==null) {
                    Log.e("tag","---release---");
                    return;
                }
                if (messageHandler!=null)
                    messageHandler.sendMessage(messageHandler.obtainMessage(4100, command));
            }

            @Override
            public void onCertification(CommandCertification command) {

            }

            @Override
            public void onTiming(CommandTiming command) {
                if (selectedDevice==null) {
                    Log.e("tag","---release---");
                    return;
                }
                Log.e("0616", "timing from device: " +
                        command.getYear() + "-" +
                        command.getMonth() + "-" +
                        command.getDay() + " " +
                        command.getHour() + ":" +
                        command.getMinutes());
                // A timing reply of any result cancels the ten second first-refresh timeout.
                if (messageHandler.hasMessages(1280)){
                    Log.e("tag","RELEASE FIRST_REFRESH_TIMEOUT LISTENER");
                    messageHandler.removeMessages(1280);
                }
                // Result "0" sends the used days of the five filters, taken from the current bean;
                // any other number shows a toast and asks the server time again, which returns
                // through showServerTime.
                switch (Integer.parseInt(command.getResult())) {
                    case 0:
                        Log.e("tag", "校时成功");
                        String[] codes = filterConsumeCodes(homeBean.getFilteStatus());
                        bleManager.send(CommandBuilder.buildSettingsCommand(codes));
                        break;
                    default:
                        CommonUtils.showToast(getActivity(), "校时失败", Toast.LENGTH_SHORT);
                        Log.e("tag", "校时失败");
                        presenter.syncServerTime();
                        break;
                }
            }

            @Override
            public void onControl(CommandControl command) {
            }

            @Override
            public void onCacheData(final CommandCacheData command) {
                if (selectedDevice==null) {
                    Log.e("tag","---release---");
                    return;
                }
                Log.e("tag", "REMAIN 1600 STATE: " + command.getCache());

                // Records are taken up to and including the first one whose cache byte isn't 0x01:
                // bytes 01, 01, 00 take three records and drop a fourth until the next refresh
                // resets cacheRemaining.
                if (cacheRemaining) {
                    if (command.getCache() == 0x01) {
                        cacheRemaining = true;
                    } else {
                        cacheRemaining = false;
                    }
                    DailyMessage dailyMessage = command.getDailyMessage();
                    String upLoadTime = dailyMessage.getRet_date();
                    Log.e("tag", "###iot date1601### " + upLoadTime);

                    // A valid date keeps the record and asks the presenter for a batch id,
                    // answered in showGuidResult; a bad date skips the upload and sends the same
                    // (0, "02") command that follows an acknowledged upload.
                    if (isValidDate(upLoadTime)) {
                        cacheData = command;
                        presenter.fetchGuid();
                    } else {
                        Log.e("tag", "<<1600 upload2IOT date format wrong>>");
                        bleManager.send(CommandBuilder.buildConfigCommand(0, "02"));
                    }
                } else {
                    Log.e("tag", "*** cache over ***");
                }
            }

            // Warn records are posted as message 4101 with the record as obj.
            @Override
            public void onWarn(final CommandWarn command) {
                if (messageHandler != null)
                    messageHandler.sendMessage(messageHandler.obtainMessage(4101, command));
            }

            @Override
            public void onCacheData3(CommandCacheData3 command) {
                if (selectedDevice==null) {
                    Log.e("tag","---release---");
                    return;
                }
                Log.e("tag", "get 1603 command: " + command.getCommand());
                // The water record's retDate is both the date checked here and the value compared
                // with ackDataNo.
                String upLoadTime = command.getWater().getRetDate();
                Log.e("tag", "###iot date1603### " + upLoadTime);
                if (isValidDate(upLoadTime)) {
                    WaterData waterData = command.getWater();
                    waterData.setBtid(selectedDevice.getBtId());
                    // Slot 6 holds the water record. showGuidResult filled slots 0 to 5 before
                    // asking for this record, so all seven slots are set when sendBatch runs.
                    dataSlots[6] = gson.toJson(waterData);
                    // A batch whose date equals the last acknowledged one is not sent again; the
                    // device gets the same (0, "02") command instead. onUploadAcknowledged sets ackDataNo
                    // when an upload is acknowledged.
                    if (!upLoadTime.equals(ackDataNo)) {
                        presenter.sendBatch(dataSlots, upLoadTime, dataNo);
                        return;
                    }
                } else {
                    Log.e("tag", "<<1603 upload to IOT date format wrong>>");
                }
                // Reached for a bad date or an already acknowledged one: nothing is uploaded and
                // the same command as after an acknowledgement is sent.
                bleManager.send(CommandBuilder.buildConfigCommand(0, "02"));
            }

            @Override
            public void onCacheWater(CommandCacheWater command) {
                if (selectedDevice==null) {
                    Log.e("tag","---release---");
                    return;
                }
                // The next request is chosen here, before the water data is drawn: warn records
                // first when warnActive, else cache records when hasCache, else none.
                if (warnActive){
                    bleManager.send(CommandBuilder.buildRequestCommand());
                    Log.e("tag","从1601中发送15");
                }
                else if (hasCache){
                    bleManager.send(CommandBuilder.buildConfigCommand(0, "08"));
                    Log.e("tag","从1601中发送1600");
                }
                if (messageHandler!=null)
                    messageHandler.sendMessage(messageHandler.obtainMessage(4102, command));
            }

            @Override
            public void onText(String s) {
                // The text goes along as obj, but case 2457 shows a fixed toast.
                messageHandler.sendMessage(messageHandler.obtainMessage(2457, s));
            }
        };

        deviceViews = new ArrayList<>();
        // Read once here, during view setup.
        currentUser = new UserRepository(getActivity().getApplicationContext()).getCurrentUser();
        inflater = LayoutInflater.from(getActivity());
        // Created after initBleManager, whose listener checks for null, so connection events
        // arriving before this line are dropped.
        messageHandler = new HomeMessageHandler(this);
        // The presenter answers through this fragment's HomeView methods.
        presenter = new DeviceController(getActivity(), this);
        homeViewPager = (HomeViewPager) rootView.findViewById(R.id.home_viewpager_state);

        //added for no tds begin
        homeViewPagerNoTds = (HomeViewPagerNoTds) rootView.findViewById(R.id.home_viewpager_state_no_tds);
        tabStateNoTds = (WidgetTabStateNoTds) rootView.findViewById(R.id.home_tablayout_state_no_tds);
        //added for no tds end

        tabState = (WidgetTabState) rootView.findViewById(R.id.home_tablayout_state);

        // Tabs and pager drive each other: choosing a tab moves the pager, and a page change
        // selects the tab.
        tabState.setOnTabSelectListener(new WidgetTabState.TabStateSelectListener() {
            @Override
            public void onTabSelected(int position) {
                homeViewPager.setCurrentItem(position);
            }
        });

        //added for no tds begin
        tabStateNoTds.setOnTabSelectListener(new WidgetTabStateNoTds.TabStateNoTdsSelectListener() {
            @Override
            public void onTabSelected(int position) {
                homeViewPagerNoTds.setCurrentItem(position);
            }
        });

        homeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabState.selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //added for no tds end
        homeViewPagerNoTds.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabStateNoTds.selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // The limits cover the page counts of 3 and 2, so no page is torn down and the widgets
        // held in fields stay attached.
        homeViewPager.setOffscreenPageLimit(3);
        //added for no tds begin
        homeViewPagerNoTds.setOffscreenPageLimit(2);
        //added for no tds end

        //with tds begin
        final List<View> pages = new ArrayList<>();
        // Pages are built once in tab order; the adapter below only attaches and detaches them.
        pages.add(createQualityView());
        pages.add(createAmountView());
        pages.add(createFilterView());
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = pages.get(position);
                ViewGroup parent = (ViewGroup) view.getParent();
                // A page still held by an old container is detached first, since a view can have
                // only one parent; removeAllViews clears that whole container.
                if (parent != null) parent.removeAllViews();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        };
        homeViewPager.setAdapter(adapter);
        // Supplies the pager with the current page index and the amount chart when it asks.
        homeViewPager.setWaterTouchListener(new HomeViewPager.WaterTouchListener() {
            @Override
            public int getPageIndex() {
                return homeViewPager.getCurrentItem();
            }

            @Override
            public View getChartView() {
                return amountChart;
            }
        });
        //with tds end

        //no tds begin
        final List<View> pagesNoTds = new ArrayList<>();
        // Amount page first and filter page second, matching the no-TDS tabs.
        pagesNoTds.add(createNoTdsAmountView());
        pagesNoTds.add(createNoTdsFilterView());
        PagerAdapter adapterNoTds = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = pagesNoTds.get(position);
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) parent.removeAllViews();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pagesNoTds.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pagesNoTds.size();
            }
        };
        homeViewPagerNoTds.setAdapter(adapterNoTds);
        // Same hookup for the no-TDS pager, handing over noTdsAmountChart.
        homeViewPagerNoTds.setWaterTouchListener(new HomeViewPagerNoTds.NoTdsWaterTouchListener() {
            @Override
            public int getPageIndex() {
                return homeViewPagerNoTds.getCurrentItem();
            }

            @Override
            public View getChartView() {
                return noTdsAmountChart;
            }
        });
        //no tds end

        //region 设备切换
        devicePager = (ViewPager) rootView.findViewById(R.id.home_viewpager_device);
        // Neighbouring cards sit 12 dp apart and are scaled by ScalePageTransformer while swiping.
        devicePager.setPageMargin(DensityUtil.dp2px(12));
        devicePager.setPageTransformer(true, new ScalePageTransformer());
        devicePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.e("tag","onPageSelected: "+selectedDevice.getBarCodeID());
                // Swiping to another card switches devices: reconnect is allowed again, firstLoad
                // ends, the old connection is dropped and the new device's btid goes to the
                // application, then the screen is redrawn and connectDevice is called for the new
                // device.
                connectAllowed = true;
                firstLoad=false;
                bleManager.disconnect();
                selectedDevice = devices.get(position);
                ((PurificationApplication) getActivity().getApplication()).setSelectedBtId(selectedDevice.getBtId());


                //for no tds begin
                if (homeBeans.containsKey(selectedDevice.getBarCodeID())) {
                    // A bean seen before is redrawn from memory; otherwise fetchLastHistory is
                    // called and its answer arrives in showHomeResult.
                    homeBean = homeBeans.get(selectedDevice.getBarCodeID());
                    if (homeBean.getTdsType().equals("NONE")) {
                        showTdsPager(false);
                        showNoTdsFilterStatus(homeBean);
                    } else {
                        //for no tds end
                        showTdsValues(homeBean);
                        showTdsPager(true);
                        showFilterStatus(homeBean);
                    }
                    //for no tds begin
                } else {
                    // Until that answer arrives, homeBean still holds the previous device's bean,
                    // and the tdsType checks below read it.
                    presenter.fetchLastHistory(selectedDevice.getBtId());
                }
                // Water data comes from memory first, then from the local row, else the chart is
                // cleared.
                if (waterCache.containsKey(selectedDevice.getBarCodeID())) {
                    CommandCacheWater cw = waterCache.get(selectedDevice.getBarCodeID());
                    ArrayList<Entry> waterEntries = new ArrayList<>();
                    float[] waters = cw.getWaters();
                    for (int i = 0; i < waters.length; i++) {
                        waterEntries.add(new Entry((i + 1) / 2.0f, waters[i]));
                    }
                    if (homeBean.getTdsType().equals("NONE")) {
                        showWaterChart(waterEntries, cw.getMaxValue(), noTdsAmountChart);
                    } else {
                        showWaterChart(waterEntries, cw.getMaxValue(), amountChart);
                    }
                } else {
                    //检查数据库是否有水量的数据
                    DeviceCache tempCache=presenter.getDeviceCache(selectedDevice.getBarCodeID());
                    // A stored row goes through showWaterCache, which applies the empty-type and
                    // same-day checks.
                    if (tempCache!=null)
                        showWaterCache(tempCache);
                    else
                        if (homeBean!=null && homeBean.getTdsType()!=null && homeBean.getTdsType().equals("NONE")) {
                            showWaterChart(null, 0, noTdsAmountChart);
                        } else {
                            showWaterChart(null, 0, amountChart);
                        }
                    //for no tds end
                }

                //尝试连接
                connectDevice(selectedDevice);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Until showDevices sets an adapter this card isn't shown in the pager; it keeps
        // deviceViews non-empty for setSwitchChecked.
        deviceViews.add(createDeviceView(null, 0));
    }
    //endregion


    private View createQualityView() {
        // Inflates the quality page, keeps its widgets in fields for the show methods, sends their
        // clicks to onClick and starts them at zero with no refresh time.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.widget_water_quailty, null);
        temperatureProgress = (ProgressBar) root.findViewById(R.id.home_quailty_temper_progress);
        temperatureText = (TextView) root.findViewById(R.id.home_quailty_temper);
        refreshTimeText = (TextView) root.findViewById(R.id.home_quailty_refresh_time);
        refreshButton = (ImageButton) root.findViewById(R.id.home_quailty_param_refresh);
        refreshButton.setOnClickListener(this);
        refreshButton.clearAnimation();
        tdsText = (TextView) root.findViewById(R.id.home_quailty_text_tds);
        tdsOutLight = (Circle) root.findViewById(R.id.home_tds_out_light);
        tdsInLight = (Circle) root.findViewById(R.id.home_tds_in_light);
        tdsOutText = (TextView) root.findViewById(R.id.home_tds_out);
        tdsInText = (TextView) root.findViewById(R.id.home_tds_in);
        tdsNameText = (TextView) root.findViewById(R.id.home_quailty_text_tds_name);

        rangeHighText = (TextView) root.findViewById(R.id.home_quailty_range3);
        rangeMidText = (TextView) root.findViewById(R.id.home_quailty_range2);
        rangeLowText = (TextView) root.findViewById(R.id.home_quailty_range1);

        tdsNameText.setOnClickListener(this);
        tdsText.setOnClickListener(this);
        tdsOutText.setOnClickListener(this);
        tdsInText.setOnClickListener(this);
        tdsText.setText("0");
        breathPoint = (BreathPoint) root.findViewById(R.id.home_quailty_text_tds_point);
        breathPoint.setValue(0);

        Button his = (Button) root.findViewById(R.id.home_quailty_tds_his);
        his.setOnClickListener(this);

        Button tempHis = (Button) root.findViewById(R.id.home_quailty_temper_his);
        CommonUtils.setButtonIcon(getContext(), R.mipmap.ic_his_temp, 1, 22, tempHis);
        tempHis.setOnClickListener(this);


        temperatureText.setText("0");
        // setProgress with an animate flag exists from Android N on; older versions take the plain
        // setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            temperatureProgress.setProgress(0, true);
        } else {
            temperatureProgress.setProgress(0);
        }
        refreshTimeText.setText("");
        return root;
    }

    //region createAmountView
    private View createAmountView() {
        // Amount chart setup: a 0 to 24 x axis with time labels, a left axis formatted by
        // LitreAxisFormatter, no right axis, dragging on and scaling off, so the user pans the
        // 6-unit window that showWaterChart sets.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.widget_water_amount, null);

        Button his = (Button) root.findViewById(R.id.home_amount_his);
        his.setOnClickListener(this);

        amountChart = (CombinedChart) root.findViewById(R.id.home_amount_chart);

        amountChart.setNoDataText(getActivity().getString(R.string.detail_parameter_39));
        amountChart.setNoDataTextColor(ContextCompat.getColor(getActivity(), R.color.color_chart_nodata));

        amountChart.setBackgroundColor(Color.TRANSPARENT); // set a chart background color
        amountChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

        amountChart.setDrawGridBackground(true);
        amountChart.setGridBackgroundColor(Color.TRANSPARENT);
        amountChart.setExtraBottomOffset(16f);
        amountChart.setTouchEnabled(true);
        amountChart.setDragEnabled(true);

        amountChart.setScaleEnabled(false);

        amountChart.getDescription().setEnabled(false);  //右下角标签

        ChartMarkerView mv = new ChartMarkerView(getActivity());
        mv.setChartView(amountChart);
        amountChart.setMarker(mv);

        YAxis yLeft = amountChart.getAxisLeft();
        yLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yLeft.setDrawTopYLabelEntry(true);
        yLeft.setDrawAxisLine(true);
        yLeft.setDrawGridLines(false);
        yLeft.setGridLineWidth(0.5f);
        yLeft.setTextSize(10f);
        yLeft.setValueFormatter(new LitreAxisFormatter());
        yLeft.setAxisLineColor(ContextCompat.getColor(getActivity(), R.color.color_linear));
        yLeft.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_text));

        YAxis yRight = amountChart.getAxisRight();
        yRight.setEnabled(false);

        XAxis xAxis = amountChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.removeAllLimitLines();

        xAxis.setAxisMaximum(24);
        xAxis.setAxisMinimum(0);
        // Thirteen forced labels over 0 to 24 fall every 2 units: 0, 2, 4 and so on up to 24.
        xAxis.setLabelCount(13, true);
        xAxis.setTextSize(10f);
        xAxis.setValueFormatter(new TimeAxisFormatter());
        xAxis.setLabelRotationAngle(-30);
        xAxis.setAxisLineColor(ContextCompat.getColor(getActivity(), R.color.color_linear));
        xAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_text));

        // Starts with no data, so the chart shows its no-data text until a water reply or stored
        // row arrives.
        showWaterChart(null, 1, amountChart);
        amountChart.animateY(800);
        return root;
    }
    //endregion

    //region createNoTdsAmountView
    private View createNoTdsAmountView() {
        // Applies the same settings as createAmountView to the second chart; a change to one needs
        // the same change to the other.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.widget_water_amount, null);

        Button his = (Button) root.findViewById(R.id.home_amount_his);
        his.setOnClickListener(this);

        noTdsAmountChart = (CombinedChart) root.findViewById(R.id.home_amount_chart);

        noTdsAmountChart.setNoDataText(getActivity().getString(R.string.detail_parameter_39));
        noTdsAmountChart.setNoDataTextColor(ContextCompat.getColor(getActivity(), R.color.color_chart_nodata));

        noTdsAmountChart.setBackgroundColor(Color.TRANSPARENT); // set a chart background color
        noTdsAmountChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

        noTdsAmountChart.setDrawGridBackground(true);
        noTdsAmountChart.setGridBackgroundColor(Color.TRANSPARENT);
        noTdsAmountChart.setExtraBottomOffset(16f);
        noTdsAmountChart.setTouchEnabled(true);
        noTdsAmountChart.setDragEnabled(true);
        noTdsAmountChart.setScaleEnabled(false);
        noTdsAmountChart.getDescription().setEnabled(false);  //右下角标签

        ChartMarkerView mv = new ChartMarkerView(getActivity());
        mv.setChartView(noTdsAmountChart);
        noTdsAmountChart.setMarker(mv);

        YAxis yLeft = noTdsAmountChart.getAxisLeft();
        yLeft.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        yLeft.setDrawTopYLabelEntry(true);
        yLeft.setDrawAxisLine(true);
        yLeft.setDrawGridLines(false);
        yLeft.setGridLineWidth(0.5f);
        yLeft.setTextSize(10f);
        yLeft.setValueFormatter(new LitreAxisFormatter());
        yLeft.setAxisLineColor(ContextCompat.getColor(getActivity(), R.color.color_linear));
        yLeft.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_text));

        YAxis yRight = noTdsAmountChart.getAxisRight();
        yRight.setEnabled(false);

        XAxis xAxis = noTdsAmountChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.removeAllLimitLines();

        xAxis.setAxisMaximum(24);
        xAxis.setAxisMinimum(0);
        xAxis.setLabelCount(13, true);
        xAxis.setTextSize(10f);
        xAxis.setValueFormatter(new TimeAxisFormatter());
        xAxis.setLabelRotationAngle(-30);
        xAxis.setAxisLineColor(ContextCompat.getColor(getActivity(), R.color.color_linear));
        xAxis.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_text));
        showWaterChart(null, 1, noTdsAmountChart);
        noTdsAmountChart.animateY(800);
        return root;
    }
    //endregion

    //region createFilterView
    private View createFilterView() {
        // Each wave starts at progress 0 with -1 as its day count until showFilterStatus fills it.
        View root = inflater.inflate(R.layout.widget_filter_state, null);

        filterName1 = (TextView) root.findViewById(R.id.filter_state_name1);
        filterName2 = (TextView) root.findViewById(R.id.filter_state_name2);
        filterName3 = (TextView) root.findViewById(R.id.filter_state_name3);
        filterName4 = (TextView) root.findViewById(R.id.filter_state_name4);
        filterName5 = (TextView) root.findViewById(R.id.filter_state_name5);

        filterWave1 = (FilterWave) root.findViewById(R.id.filter_state_wave1);
        filterWave1.setProgress(0, -1);
        filterWave2 = (FilterWave) root.findViewById(R.id.filter_state_wave2);
        filterWave2.setProgress(0, -1);
        filterWave3 = (FilterWave) root.findViewById(R.id.filter_state_wave3);
        filterWave3.setProgress(0, -1);
        filterWave4 = (FilterWave) root.findViewById(R.id.filter_state_wave4);
        filterWave4.setProgress(0, -1);
        filterWave5 = (FilterWave) root.findViewById(R.id.filter_state_wave5);
        filterWave5.setProgress(0, -1);

        filterSpace1 = (Space) root.findViewById(R.id.filter_state_space1);
        filterSpace2 = (Space) root.findViewById(R.id.filter_state_space2);
        filterSpace3 = (Space) root.findViewById(R.id.filter_state_space3);
        filterSpace4 = (Space) root.findViewById(R.id.filter_state_space4);
        filterSpace5 = (Space) root.findViewById(R.id.filter_state_space5);

        return root;
    }
    //endregion


    //region createNoTdsFilterView
    private View createNoTdsFilterView() {
        // Builds the no-TDS filter page from the same layout as the TDS one, into its own set of
        // fields.
        View root = inflater.inflate(R.layout.widget_filter_state, null);

        noTdsFilterName1 = (TextView) root.findViewById(R.id.filter_state_name1);
        noTdsFilterName2 = (TextView) root.findViewById(R.id.filter_state_name2);
        noTdsFilterName3 = (TextView) root.findViewById(R.id.filter_state_name3);
        noTdsFilterName4 = (TextView) root.findViewById(R.id.filter_state_name4);
        noTdsFilterName5 = (TextView) root.findViewById(R.id.filter_state_name5);

        noTdsFilterWave1 = (FilterWave) root.findViewById(R.id.filter_state_wave1);
        noTdsFilterWave1.setProgress(0, -1);
        noTdsFilterWave2 = (FilterWave) root.findViewById(R.id.filter_state_wave2);
        noTdsFilterWave2.setProgress(0, -1);
        noTdsFilterWave3 = (FilterWave) root.findViewById(R.id.filter_state_wave3);
        noTdsFilterWave3.setProgress(0, -1);
        noTdsFilterWave4 = (FilterWave) root.findViewById(R.id.filter_state_wave4);
        noTdsFilterWave4.setProgress(0, -1);
        noTdsFilterWave5 = (FilterWave) root.findViewById(R.id.filter_state_wave5);
        noTdsFilterWave5.setProgress(0, -1);

        noTdsFilterSpace1 = (Space) root.findViewById(R.id.filter_state_space1);
        noTdsFilterSpace2 = (Space) root.findViewById(R.id.filter_state_space2);
        noTdsFilterSpace3 = (Space) root.findViewById(R.id.filter_state_space3);
        noTdsFilterSpace4 = (Space) root.findViewById(R.id.filter_state_space4);
        noTdsFilterSpace5 = (Space) root.findViewById(R.id.filter_state_space5);

        return root;
    }
    //endregion

    private int currentHourIndex() {
        // Start of the 6-unit window so the current hour ends it: at 14:xx, 14 + 1 = 15 gives 9,
        // showing 9 to 15; at 03:xx, 4 is at most 6 and gives 0; at 23:xx, 24 gives 18, showing 18
        // to 24.
        int hourIndex = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;
        if (hourIndex <= 6)
            return 0;
        return hourIndex - 6;
    }

    /**
     * Blanks both layouts when no device is shown: TDS and temperature back to zero, both charts
     * emptied, TDS filter slots hidden.
     */
    private void resetValues() {
        tdsNameText.setText("TDS");
        tdsText.setText("0");
        refreshTimeText.setText("");
        breathPoint.setValue(0);
        temperatureProgress.setProgress(0);
        temperatureText.setText("0");

        amountChart.setData(null);
        amountChart.setVisibleXRange(0, 6);
        amountChart.invalidate();

        //for no tds begin
        noTdsAmountChart.setData(null);
        noTdsAmountChart.setVisibleXRange(0, 6);
        noTdsAmountChart.invalidate();
        hideFilterViews();
        //for no tds end
    }

    //region show Filter Status
    private void showFilterStatus(HomeBean home) {
        // Every slot is hidden first, so a filter missing from this bean doesn't keep the previous
        // device's slot on screen.
        hideFilterViews();
        for (int i = 0; i < home.getFilteStatus().size(); i++) {
            HomeFilterBean bean = home.getFilteStatus().get(i);
            int surplusDay = bean.getSurplusDay();
            String name = bean.getItemType();
            Log.e("tag", "life:" + surplusDay + " name:" + name);
            float surplusPercent;
            // Remaining share of life: 90 days left of 180 gives 90 / 180.01, about 0.49995; the
            // 0.01 keeps the divisor nonzero when totalDay is 0.
            surplusPercent = bean.getSurplusDay() / (bean.getTotalDay() + 0.01f);
            String type = bean.getItemType();
            if (bean.getSeqNumber() == 1) {
                filterName1.setVisibility(View.VISIBLE);
                filterWave1.setVisibility(View.VISIBLE);
                filterSpace1.setVisibility(View.VISIBLE);
                filterWave1.setType(filterTypeCode(type));
                filterWave1.setProgress(surplusPercent, surplusDay);
                filterName1.setText(name);
            } else if (bean.getSeqNumber() == 2) {
                filterName2.setVisibility(View.VISIBLE);
                filterWave2.setVisibility(View.VISIBLE);
                filterSpace2.setVisibility(View.VISIBLE);
                filterWave2.setType(filterTypeCode(type));
                filterWave2.setProgress(surplusPercent, surplusDay);
                filterName2.setText(name);
            } else if (bean.getSeqNumber() == 3) {
                filterName3.setVisibility(View.VISIBLE);
                filterWave3.setVisibility(View.VISIBLE);
                filterSpace3.setVisibility(View.VISIBLE);
                filterWave3.setType(filterTypeCode(type));
                filterWave3.setProgress(surplusPercent, surplusDay);
                filterName3.setText(name);
            } else if (bean.getSeqNumber() == 4) {
                filterName4.setVisibility(View.VISIBLE);
                filterWave4.setVisibility(View.VISIBLE);
                filterSpace4.setVisibility(View.VISIBLE);
                filterWave4.setType(filterTypeCode(type));
                filterWave4.setProgress(surplusPercent, surplusDay);
                filterName4.setText(name);
            } else if (bean.getSeqNumber() == 5) {
                filterName5.setVisibility(View.VISIBLE);
                filterWave5.setVisibility(View.VISIBLE);
                filterSpace5.setVisibility(View.VISIBLE);
                filterWave5.setType(filterTypeCode(type));
                filterWave5.setProgress(surplusPercent, surplusDay);
                filterName5.setText(name);
            }
        }

    }
    //endregion

    //region hideFilterViews
    private void hideFilterViews() {
        // Hides all five slots of the TDS filter page, name, wave and spacer alike.
        filterName1.setVisibility(View.GONE);
        filterName2.setVisibility(View.GONE);
        filterName3.setVisibility(View.GONE);
        filterName4.setVisibility(View.GONE);
        filterName5.setVisibility(View.GONE);
        filterWave1.setVisibility(View.GONE);
        filterWave2.setVisibility(View.GONE);
        filterWave3.setVisibility(View.GONE);
        filterWave4.setVisibility(View.GONE);
        filterWave5.setVisibility(View.GONE);
        filterSpace1.setVisibility(View.GONE);
        filterSpace2.setVisibility(View.GONE);
        filterSpace3.setVisibility(View.GONE);
        filterSpace4.setVisibility(View.GONE);
        filterSpace5.setVisibility(View.GONE);
    }
    //endregion

    //for no tds begin
    //region show filter status without tds
    private void showNoTdsFilterStatus(HomeBean home) {
        // Same as showFilterStatus for the no-TDS filter page, including the hide-first step.
        hideNoTdsFilterViews();
        for (int i = 0; i < home.getFilteStatus().size(); i++) {
            HomeFilterBean bean = home.getFilteStatus().get(i);
            int surplusDay = bean.getSurplusDay();
            String name = bean.getItemType();
            Log.e("tag", "life:" + surplusDay + " name:" + name);
            float surplusPercent;
            surplusPercent = bean.getSurplusDay() / (bean.getTotalDay() + 0.01f);
            String type = bean.getItemType();
            if (bean.getSeqNumber() == 1) {
                noTdsFilterName1.setVisibility(View.VISIBLE);
                noTdsFilterWave1.setVisibility(View.VISIBLE);
                noTdsFilterSpace1.setVisibility(View.VISIBLE);
                noTdsFilterWave1.setType(filterTypeCode(type));
                noTdsFilterWave1.setProgress(surplusPercent, surplusDay);
                noTdsFilterName1.setText(name);
            } else if (bean.getSeqNumber() == 2) {
                noTdsFilterName2.setVisibility(View.VISIBLE);
                noTdsFilterWave2.setVisibility(View.VISIBLE);
                noTdsFilterSpace2.setVisibility(View.VISIBLE);
                noTdsFilterWave2.setType(filterTypeCode(type));
                noTdsFilterWave2.setProgress(surplusPercent, surplusDay);
                noTdsFilterName2.setText(name);
            } else if (bean.getSeqNumber() == 3) {
                noTdsFilterName3.setVisibility(View.VISIBLE);
                noTdsFilterWave3.setVisibility(View.VISIBLE);
                noTdsFilterSpace3.setVisibility(View.VISIBLE);
                noTdsFilterWave3.setType(filterTypeCode(type));
                noTdsFilterWave3.setProgress(surplusPercent, surplusDay);
                noTdsFilterName3.setText(name);
            } else if (bean.getSeqNumber() == 4) {
                noTdsFilterName4.setVisibility(View.VISIBLE);
                noTdsFilterWave4.setVisibility(View.VISIBLE);
                noTdsFilterSpace4.setVisibility(View.VISIBLE);
                noTdsFilterWave4.setType(filterTypeCode(type));
                noTdsFilterWave4.setProgress(surplusPercent, surplusDay);
                noTdsFilterName4.setText(name);
            } else if (bean.getSeqNumber() == 5) {
                noTdsFilterName5.setVisibility(View.VISIBLE);
                noTdsFilterWave5.setVisibility(View.VISIBLE);
                noTdsFilterSpace5.setVisibility(View.VISIBLE);
                noTdsFilterWave5.setType(filterTypeCode(type));
                noTdsFilterWave5.setProgress(surplusPercent, surplusDay);
                noTdsFilterName5.setText(name);
            }
        }

    }
    //endregion
    //for no tds end

    //region hideNoTdsFilterViews
    private void hideNoTdsFilterViews() {
        // Hides all five slots of the no-TDS filter page.
        noTdsFilterName1.setVisibility(View.GONE);
        noTdsFilterName2.setVisibility(View.GONE);
        noTdsFilterName3.setVisibility(View.GONE);
        noTdsFilterName4.setVisibility(View.GONE);
        noTdsFilterName5.setVisibility(View.GONE);
        noTdsFilterWave1.setVisibility(View.GONE);
        noTdsFilterWave2.setVisibility(View.GONE);
        noTdsFilterWave3.setVisibility(View.GONE);
        noTdsFilterWave4.setVisibility(View.GONE);
        noTdsFilterWave5.setVisibility(View.GONE);
        noTdsFilterSpace1.setVisibility(View.GONE);
        noTdsFilterSpace2.setVisibility(View.GONE);
        noTdsFilterSpace3.setVisibility(View.GONE);
        noTdsFilterSpace4.setVisibility(View.GONE);
        noTdsFilterSpace5.setVisibility(View.GONE);
    }
    //endregion

    //region filterTypeCode ,Map filter name to wave type
    private int filterTypeCode(String type) {
        // Maps a filter item type to the code FilterWave.setType takes; "PP棉" shares a code with
        // "GAC前", and any type not listed gets the same code as "RO".
        if (type.equals("PP棉") || type.equals("GAC前"))
            return 292;
        else if (type.equals("GAC后"))
            return 294;
        else if (type.equals("RO"))
            return 293;
        else if (type.equals("US"))
            return 295;
        else
            return 293;
    }
    //endregion

    // Strict yyyy-MM-dd check.
    private boolean isValidDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // into the next year.
        format.setLenient(false);
        try {
            // parse reads from the start of the text and ignores what follows a full date, so a
            // value with a time appended still passes.
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }


    //region showTdsValues
    private void showTdsValues(HomeBean home) {
        // Draws TDS and temperature for a device with a TDS sensor. Only BOTH lets the user switch
        // between inbound and outbound; OUT shows outbound, IN shows inbound, and tdsMode follows
        // so the range texts match.
        if (home.getTdsType().equals("BOTH"))
        {
            tdsInText.setClickable(true);
            tdsOutText.setClickable(true);
        }
        else
        {
            tdsInText.setClickable(false);
            tdsOutText.setClickable(false);
        }

        // When a local row exists its values win over the server bean, because localRealTime
        // writes the latest device readings there.
        DeviceCache cache = presenter.getDeviceCache(selectedDevice.getBarCodeID());

        if (home.getList() != null) {
            float temperature;
            temperature = cache==null? home.getList().getTemperature(): cache.getDesalinationRate();
            // Whole numbers drop the decimal: 23.0 shows as "23", 23.5 as "23.5".
            if (temperature % 1 == 0)
                temperatureText.setText((int) temperature + "");
            else
                temperatureText.setText(temperature + "");
            temperatureProgress.setProgress((int) temperature);
            refreshTimeText.setText(cache==null? home.getList().getRetDate():cache.getAlias());
            float tdsValue;
            if (home.getTdsType().equals("BOTH")) {
                tdsInText.setVisibility(View.VISIBLE);
                tdsOutText.setVisibility(View.VISIBLE);
                tdsInText.setTextColor(getResources().getColor(R.color.color_text));
                tdsInLight.setVisibility(View.VISIBLE);
                tdsOutText.setTextColor(getResources().getColor(R.color.color_linear));
                tdsOutLight.setVisibility(View.INVISIBLE);
                tdsNameText.setText("进水TDS");

                if (cache == null) {
                    tdsValue = home.getList().getTdsInWater();
                } else {
                    tdsValue = cache.getInWater();
                }
                if (tdsValue % 1 == 0) {
                    tdsText.setText((int) tdsValue + "");
                } else {
                    tdsText.setText(tdsValue + "");
                }
                tdsMode = TdsParamBean.TDS_CUR_IN;
                breathPoint.setValue((int) tdsValue);


            } else {
                // OUT and IN hide the two small values and their lights; only the large number and
                // its label remain.
                tdsInText.setVisibility(View.INVISIBLE);
                tdsInLight.setVisibility(View.INVISIBLE);
                tdsOutText.setVisibility(View.INVISIBLE);
                tdsOutLight.setVisibility(View.INVISIBLE);
                if (home.getTdsType().equals("OUT")) {
                    tdsNameText.setText("出水TDS");

                    if (cache == null) {
                        tdsValue = home.getList().getTdsOutWater();
                    } else {
                        tdsValue = cache.getOutWater();
                    }

                    if (tdsValue % 1 == 0) tdsText.setText((int) tdsValue + "");
                    else tdsText.setText(tdsValue + "");
                    tdsMode = TdsParamBean.TDS_CUR_OUT;
                    breathPoint.setValue((int) tdsValue);
                } else if (home.getTdsType().equals("IN")) {
                    tdsNameText.setText("进水TDS");

                    if (cache == null) {
                        tdsValue = home.getList().getTdsInWater();
                    } else {
                        tdsValue = cache.getInWater();
                    }

                    if (tdsValue % 1 == 0) tdsText.setText((int) tdsValue + "");
                    else tdsText.setText(tdsValue + "");
                    tdsMode = TdsParamBean.TDS_CUR_IN;
                    breathPoint.setValue((int) tdsValue);
                }
            }
        } else {
            //首次进入APP为空时初始化
            tdsInText.setClickable(false);
            tdsOutText.setClickable(false);

            tdsOutText.setTextColor(getResources().getColor(R.color.color_linear));
            tdsOutLight.setVisibility(View.INVISIBLE);
            tdsInText.setTextColor(getResources().getColor(R.color.color_linear));
            tdsInLight.setVisibility(View.INVISIBLE);
            tdsNameText.setText("TDS");
            tdsText.setText("0");
            breathPoint.setValue(0);

            temperatureText.setText("0");
            temperatureProgress.setProgress(0);
            refreshTimeText.setText("");

        }
        // Ranges are redrawn for the mode just chosen, or for the previous mode when the bean has
        // no list.
        showTdsRanges(home.getTdsRangs(), tdsMode);

    }
    //endregion

    //region showWaterChart
    private void showWaterChart(final ArrayList<Entry> list, int maxValue, CombinedChart chart) {

        // Draws water values as a line with value labels over matching bars, or clears the chart
        // for a null or empty list; maxValue is only read when there is data.
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Entry e = list.get(i);
                barEntries.add(new BarEntry(e.getX(), e.getY()));
            }

            // Left axis from the maximum: 0 or 1 gives top 1 with 6 labels, 3 keeps 6 labels, 2 or
            // 4 give 4 labels, and any other value uses itself, so 5 gives 5 labels and 8 gives 8.
            int labelCount = 6;
            if (maxValue <= 1)
                maxValue = 1;
            else if (maxValue != 3)
                labelCount = (maxValue == 2 || maxValue == 4) ? 4 : maxValue;

            YAxis yLeft = chart.getAxisLeft();
            yLeft.setAxisMinimum(0f);
            yLeft.setAxisMaximum(maxValue);
            yLeft.setLabelCount(labelCount, false);

            // An existing chart keeps its data objects and gets new values; index 0 is expected to
            // be the line set and index 1 the bar set, as built in the other branch.
            if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                LineDataSet set = (LineDataSet) chart.getData().getDataSetByIndex(0);
                set.setValues(list);
                BarDataSet bset = (BarDataSet) chart.getData().getDataSetByIndex(1);
                bset.setValues(barEntries);
                // Circles are hidden when the first value is zero.
                if (list.get(0).getY()==0.0f)
                    set.setDrawCircles(false);
                else
                    set.setDrawCircles(true);
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
            } else {


                LineDataSet volumeLineSet = new LineDataSet(list, "vol");

                volumeLineSet.setColor(ContextCompat.getColor(getActivity(), R.color.color_gradient_green1));
                volumeLineSet.setLineWidth(0.5f);
                volumeLineSet.setCubicIntensity(0.1f);  //curve smooth
                volumeLineSet.setMode(LineDataSet.Mode.LINEAR);
                if (list.get(0).getY()==0.0f)
                    volumeLineSet.setDrawCircles(false);
                else
                    volumeLineSet.setDrawCircles(true);
                volumeLineSet.setCircleColor(ContextCompat.getColor(getActivity(), R.color.color_gradient_green2));
                volumeLineSet.setCircleRadius(2.5f);
                volumeLineSet.setDrawCircleHole(true);

                volumeLineSet.setDrawValues(true);
                volumeLineSet.setValueTextColor(ContextCompat.getColor(getContext(), R.color.color_main));
                volumeLineSet.setValueTextSize(12f);
                volumeLineSet.setValueFormatter(new IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        // Near-zero values get no label, others are cut to three decimals: 1.23456
                        // shows as 1.234.
                        if (value < 0.0001)
                            return "";
                        return "" + ((int) (value * 1000)) / 1000f;
                    }
                });

                volumeLineSet.setDrawFilled(false);

                volumeLineSet.setHighlightEnabled(false);
                volumeLineSet.setHighlightLineWidth(0.5f);
                volumeLineSet.setDrawHighlightIndicators(true);
                volumeLineSet.setDrawHorizontalHighlightIndicator(false);
                volumeLineSet.setDrawVerticalHighlightIndicator(true);
                volumeLineSet.setCircleHoleRadius(1.2f);
                volumeLineSet.setCircleColorHole(Color.WHITE);

                volumeLineSet.setHighLightColor(ContextCompat.getColor(getActivity(), R.color.color_main));


                BarDataSet volumeBarSet = new BarDataSet(barEntries, "Bar");
                volumeBarSet.setColor(ContextCompat.getColor(getActivity(), R.color.color_linear));
                volumeBarSet.setDrawValues(false);
                volumeBarSet.setAxisDependency(YAxis.AxisDependency.LEFT);

                LineData lineData = new LineData();
                lineData.addDataSet(volumeLineSet);

                BarData barData = new BarData(volumeBarSet);
                // Bars are 0.24 units wide, about half of the 0.5 step between values.
                barData.setBarWidth(0.24f);

                CombinedData combinedData = new CombinedData();
                combinedData.setData(lineData);
                combinedData.setData(barData);

                chart.setData(combinedData);
                chart.setVisibleXRange(0, 6);
                // Only a freshly built chart jumps to the current hour; a chart that already had
                // data keeps the user's position.
                chart.moveViewTo(currentHourIndex(), 0, null);
            }

            chart.getLegend().setEnabled(false); // hide label color/text

            chart.animateY(800);

        } else {
            chart.setData(null);
            chart.setVisibleXRange(0, 6);
        }
        chart.invalidate();
    }
    //endregion

    //region handleDevice, connectDevice

    public void showDevices(List<AngelDevice> devices) {
        // Rebuilds the device cards, sets a new adapter and connects the selected device. A device
        // with the same bar code as the current selection stays selected and the pager moves to
        // it; with no selection the first device is chosen and its last history fetched.
        if (deviceViews != null) {
            deviceViews.clear();
            if (devicePagerAdapter != null) {
                devicePagerAdapter.notifyDataSetChanged();
            }
        }
        if (devices != null && devices.size() > 0) {
            // One card fills the width; several cards get 24 dp margins so the neighbours peek in.
            if (devices.size() == 1) { //Device item margin
                setPagerMargin(0);
                View view = createDeviceView(devices.get(0), devices.size());
                deviceViews.add(view);
            } else {
                setPagerMargin(24);
                for (int i = 0; i < devices.size(); i++) {
                    View view = createDeviceView(devices.get(i), devices.size());
                    deviceViews.add(view);
                }
            }
        } else {
            deviceViews.add(createDeviceView(null, 0));
            setPagerMargin(0);
            resetValues();
        }
        // Stored after the cards are built, so devices index i matches card i.
        this.devices = devices;
        devicePagerAdapter = new EmptyPagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = deviceViews.get(position);
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) parent.removeAllViews();
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return deviceViews.size();
            }
        };

        devicePager.setAdapter(devicePagerAdapter);
        // The limit equals the card count, so every card stays instantiated and reachable through
        // deviceViews.
        devicePager.setOffscreenPageLimit(deviceViews.size());

        //Connect device
        if (devices == null || devices.size() <= 0) return;
        // The selection is matched by bar code, since the list may hold new objects for the same
        // devices.
        if (selectedDevice != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (selectedDevice.getBarCodeID().equals(devices.get(i).getBarCodeID())) {
                    selectedDevice = devices.get(i);
                    devicePager.setCurrentItem(i);
                }
            }
        } else {
            selectedDevice = devices.get(0);
            devicePager.setCurrentItem(0);
            presenter.fetchLastHistory(selectedDevice.getBtId());
        }

        ((PurificationApplication) getActivity().getApplication()).setSelectedBtId(selectedDevice.getBtId());
        Log.e("tag","尝试连接！");
        connectDevice(selectedDevice);
        // The reconnect loop restarts with one tick five seconds out.
        if (messageHandler.hasMessages(819))
            messageHandler.removeMessages(819);
        messageHandler.sendEmptyMessageDelayed(819,5000L);
    }

    /**
     * Connects unless the manager already reports state 123; a device without a MAC address only
     * updates the card switch.
     */
    private void connectDevice(AngelDevice device) {
        if (device != null) {
            if (TextUtils.isEmpty(device.getMacAddress())) {
                setSwitchChecked(false);
                return;
            }
        }
        // state 123: connected
        if (bleManager.getState() != 123) {
            bleManager.connect(device.getMacAddress(), device.getBarCodeID());
        }
    }
    //endregion

    //region cache upload
    @Override
    public void showGuidResult(boolean success, String data) {
        // Fills slots 0 to 5 of the batch and asks the device for the water record, which
        // onCacheData3 adds as slot 6.
        if (selectedDevice==null) {
            Log.e("tag","---release---");
            return;
        }
        if (success) {
            // The same batch id goes on the daily record and all five filter records.
            dataNo = data;

            DailyMessage dm = cacheData.getDailyMessage();
            dm.setBtid(selectedDevice.getBtId());
            dm.setBarcode_id(selectedDevice.getBarCodeID());
            dm.setUser_id(currentUser.getUserId());
            dm.setData_no(dataNo);
            dataSlots[0] = gson.toJson(dm);

            cacheData.getFiltMessage1().setDataNo(dataNo);
            cacheData.getFiltMessage2().setDataNo(dataNo);
            cacheData.getFiltMessage3().setDataNo(dataNo);
            cacheData.getFiltMessage4().setDataNo(dataNo);
            cacheData.getFiltMessage5().setDataNo(dataNo);

            dataSlots[1] = gson.toJson(cacheData.getFiltMessage1());
            dataSlots[2] = gson.toJson(cacheData.getFiltMessage2());
            dataSlots[3] = gson.toJson(cacheData.getFiltMessage3());
            dataSlots[4] = gson.toJson(cacheData.getFiltMessage4());
            dataSlots[5] = gson.toJson(cacheData.getFiltMessage5());

            bleManager.send(CommandBuilder.buildConfigCommand(3, "00"));

        } else {
            CommonUtils.showToast(getActivity(), "获取上传IoT时的UUID失败", Toast.LENGTH_SHORT);
        }
    }
    //endregion

    // Used days per filter slot as 4-digit hex, for the filter command.
    private String[] filterConsumeCodes(List<HomeFilterBean> filters) {
        // Used days per slot: total 365 with 65 left gives 300, sent as "012C"; more days left
        // than total clamps to 0, "0000", and a slot with no bean stays "0000".
        String[] codes = {"0000", "0000", "0000", "0000", "0000"};
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < filters.size(); i++) {
            int consume = filters.get(i).getTotalDay() - filters.get(i).getSurplusDay();
            if (consume < 0) {
                consume = 0;
            }
            if (filters.get(i).getSeqNumber() == 1) {
                codes[0] = toHex(consume);
                buffer.append("filter1: total: " + filters.get(i).getTotalDay() + " surplus: "
                        + filters.get(i).getSurplusDay() + " consume: " + consume + " convert2Hex: " + codes[0]);
            }
            if (filters.get(i).getSeqNumber() == 2) {
                codes[1] = toHex(consume);
                buffer.append("filter2: total: " + filters.get(i).getTotalDay() + " surplus: "
                        + filters.get(i).getSurplusDay() + " consume: " + consume + " convert2Hex: " + codes[1]);
            }
            if (filters.get(i).getSeqNumber() == 3) {
                codes[2] = toHex(consume);
                buffer.append("filter3: total: " + filters.get(i).getTotalDay() + " surplus: "
                        + filters.get(i).getSurplusDay() + " consume: " + consume + " convert2Hex: " + codes[2]);
            }
            if (filters.get(i).getSeqNumber() == 4) {
                codes[3] = toHex(consume);
                buffer.append("filter4: total: " + filters.get(i).getTotalDay() + " surplus: "
                        + filters.get(i).getSurplusDay() + " consume: " + consume + " convert2Hex: " + codes[3]);
            }
            if (filters.get(i).getSeqNumber() == 5) {
                codes[4] = toHex(consume);
                buffer.append("filter5: total: " + filters.get(i).getTotalDay() + " surplus: "
                        + filters.get(i).getSurplusDay() + " consume: " + consume + " convert2Hex: " + codes[4]);
            }
        }
        return codes;
    }

    private String toHex(int consume) {
        // Four upper-case hex digits, zero padded: 26 becomes "001A"; a value above 65535 yields
        // more digits, so 70000 becomes "11170".
        String hex = String.format("%04X", Integer.valueOf(consume));
        Log.e("10FILTER PARAM", "consume: " + consume + " HEX: " + hex);
        return hex;
    }

    //region Create device view and check all devices

    private View createDeviceView(final AngelDevice device, int size) {
        // Builds one card. Size 0 makes the empty card whose button leads to the device page;
        // otherwise the card shows name, model, bluetooth state, status, image and admin button,
        // all sending clicks to onClick.
        String state = getActivity().getString(R.string.device_parameter_24);
        Drawable ble;
        // The bluetooth text and icon reflect the adapter when the card is built; later changes
        // arrive through message 4096.
        if (bluetoothAdapter.isEnabled()) {
            ble = ContextCompat.getDrawable(getContext(), R.mipmap.icon_ble_open);
        } else {
            ble = ContextCompat.getDrawable(getContext(), R.mipmap.icon_ble_non);
            state = getActivity().getString(R.string.device_parameter_25);
        }
        View main = LayoutInflater.from(getActivity()).inflate(R.layout.widget_home_device_single, null);
        Button btn_empty = (Button) main.findViewById(R.id.home_device_single_empty);
        RelativeLayout mainLayout = (RelativeLayout) main.findViewById(R.id.home_device_single_linear);


        Button btn_switch = (Button) main.findViewById(R.id.home_device_single_switchBtn);
        SwitchCompat sc = (SwitchCompat) main.findViewById(R.id.home_device_single_switch);
        // In this class a checked switch goes with the disconnected state: setSwitchChecked(true)
        // after a connection unchecks it, and a click that leaves it checked disconnects.
        sc.setChecked(true);
        btn_switch.setOnClickListener(this);

        if (size == 0) {
            btn_empty.setText(getActivity().getString(R.string.device_parameter_16));
            btn_empty.setOnClickListener(this);
            main.findViewById(R.id.home_device_single_left).setVisibility(View.VISIBLE);
            main.findViewById(R.id.home_device_single_right).setVisibility(View.VISIBLE);
            btn_empty.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        } else {
            btn_empty.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            // A single card shows both side markers, as the empty card does.
            if (size <= 1) {
                main.findViewById(R.id.home_device_single_left).setVisibility(View.VISIBLE);
                main.findViewById(R.id.home_device_single_right).setVisibility(View.VISIBLE);
            }

            TextView tv_name = (TextView) main.findViewById(R.id.home_device_single_name);
            TextView tv_model = (TextView) main.findViewById(R.id.home_device_single_text_model);
            TextView tv_bluetooth = (TextView) main.findViewById(R.id.home_device_single_text_bluetooth);

            ImageView iv_ble = (ImageView) main.findViewById(R.id.home_device_single_img_ble);

            tv_name.setText(device.getAlias());
            tv_model.setText(getActivity().getString(R.string.device_parameter_18) + device.getDrawingNum());
            tv_bluetooth.setText(getActivity().getString(R.string.device_parameter_20) + state);
            iv_ble.setImageDrawable(ble);

            Button btn_state = (Button) main.findViewById(R.id.home_device_single_button_state);
            //设备状态文本 颜色区分
            if ("2".equals(device.getStatus())) {
                // Status "2" picks one label and colour; any other status picks the other, and the
                // state button click then leads to filter certification.
                btn_state.setText(getActivity().getString(R.string.device_parameter_23));
                btn_state.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_text));
            } else {
                btn_state.setText(getActivity().getString(R.string.device_parameter_45));
                btn_state.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_yellow));
            }
            btn_state.setOnClickListener(this);
            ImageButton imgBtn = (ImageButton) main.findViewById(R.id.home_device_single_imageView);
            imgBtn.setOnClickListener(this);
            // Without an image URL the default icon is shown; otherwise Glide loads it, tied to
            // this fragment's lifecycle.
            if (device.getImgurl() == null || TextUtils.isEmpty(device.getImgurl())) {
                imgBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.icon_device_default));
            } else {
                Glide.with(this).load(device.getImgurl()).into(imgBtn);
            }

            SwitchCompat switchView = (SwitchCompat) main.findViewById(R.id.home_device_single_switch);
            switchView.setOnClickListener(this);
            Button btn_admin = (Button) main.findViewById(R.id.home_device_single_button_toadmin);
            // A flag of "0" selects the first label; the admin click ignores such devices.
            btn_admin.setText(Integer.parseInt(device.getFlag()) == 0 ? getActivity().getString(R.string.device_parameter_26) : getActivity().getString(R.string.device_parameter_17));
            btn_admin.setOnClickListener(this);
        }
        return main;
    }

    /**
     * Any nonzero value gives 24 dp on both sides, not the value passed; the new params assume the
     * pager sits in a RelativeLayout.
     */
    private void setPagerMargin(int dp) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (dp == 0) {
            params.setMargins(0, 0, 0, 0);
        } else {
            params.setMargins(DensityUtil.dp2px(24), 0, DensityUtil.dp2px(24), 0);
        }
        devicePager.setLayoutParams(params);

    }

    /**
     * INVISIBLE rather than GONE keeps the hidden pair's space in the layout.
     */
    private void showTdsPager(boolean isTds) {
        if (isTds) {
            homeViewPager.setVisibility(View.VISIBLE);
            homeViewPagerNoTds.setVisibility(View.INVISIBLE);
            tabState.setVisibility(View.VISIBLE);
            tabStateNoTds.setVisibility(View.INVISIBLE);
        } else {
            homeViewPager.setVisibility(View.INVISIBLE);
            homeViewPagerNoTds.setVisibility(View.VISIBLE);
            tabState.setVisibility(View.INVISIBLE);
            tabStateNoTds.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success stores and draws the bean, caches it by bar code, then offers a repair request
     * for flagged filters; a failure changes nothing here.
     */
    @Override
    public void showHomeResult(boolean success, HomeBean home, String message) {
        if (success) {
            homeBean = home;
            //for no tds
            if (!home.getTdsType().equals("NONE")) {
                showTdsValues(home);
                showTdsPager(true);

            } else {
                showTdsPager(false);
            }
            //for no tds end

            if (home.getTdsType().equals("NONE")) {
                showNoTdsFilterStatus(home);
            } else {
                showFilterStatus(home);
            }

            // Before the first swipe the water chart comes from the stored row here; after it,
            // onPageSelected draws the chart.
            if (firstLoad){
                DeviceCache cache = presenter.getDeviceCache(selectedDevice.getBarCodeID());
                if (cache!=null){
                    showWaterCache(cache);
                }
            }

            homeBeans.put(selectedDevice.getBarCodeID(), home);

            Log.e("tag", "new filter check");
            List<HomeFilterBean> filters = home.getFilteStatus();
            ArrayList<HomeFilterBean> expires = new ArrayList<>();
            for (int i = 0; i < filters.size(); i++) {
                // A filter is offered for replacement when repFlag is 0 and flag is 1 or 2; one
                // with repFlag 1 is left out.
                if (((filters.get(i).getRepFlag() == 0)) &&
                        (filters.get(i).getFlag() == 1 || filters.get(i).getFlag() == 2))
                    expires.add(filters.get(i));
            }
            if (expires.size() > 0) {// filters flagged for replacement
                LifeOverFilterDialog dialogFragment = new LifeOverFilterDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list", expires);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getActivity().getFragmentManager(), "");
                dialogFragment.setSubmitListener(new LifeOverFilterDialog.OnFilterSubmitListener() {
                    @Override
                    public void onFiltersSelected(String data) {
                        // The final character of data is dropped before it is sent.
                        presenter.submitRequestBill(selectedDevice.getBtId(), "", String.valueOf(3), data.substring(0, data.length() - 1));
                    }

                    @Override
                    public void onNoFilterSelected() {
                        CommonUtils.showToast(getActivity(), "当前没有选择任何滤芯", Toast.LENGTH_SHORT);
                    }

                });
            }
        }
    }
    //endregion

    //region report fault records
    @Override
    public void onFaultReported(String data) {
        // Each entry gets a trailing comma, so the dialog text built from faultLog ends with a
        // line break.
        faultLog.append(data).append(",");
    }
    //endregion

    public void disconnectIfConnected() {
        // Disconnects only when the manager exists and reports state 123.
        if (bleManager != null)
            if (bleManager.getState()==123)
                bleManager.disconnect();
    }

    /**
     * Keeps only devices with status "2" and shows them; a null list also drops an active
     * connection, and a null or empty result clears the selection so showDevices shows the empty
     * card.
     */
    public void updateDeviceList(List<AngelDevice> devices) {
        if (devices==null)
            if (bleManager != null)
                if (bleManager.getState()==123)
                    bleManager.disconnect();
        if (devices != null && devices.size() > 0) {
            List<AngelDevice> passed = new ArrayList<>();
            for (AngelDevice device : devices) {
                if ("2".equals(device.getStatus())) passed.add(device);
            }
            // No device passed the status filter, so the selection is cleared before showDevices
            // draws the empty card.
            if (passed == null || passed.size() <= 0) {
                this.devices = null;
                selectedDevice = null;
            }
            showDevices(passed);
            Log.e("tag", "home data over");
        } else {
            this.devices = null;
            selectedDevice = null;
            showDevices(null);
        }
    }

    /**
     * Drops the connection only when the deleted bar code is the selected device's and the manager
     * reports state 123, and unlocks the refresh button.
     */
    public void onDeviceDeleted(String barCodeId) {
        if (selectedDevice == null) {
            return;
        }
        if (selectedDevice.getBarCodeID().equals(barCodeId) && bleManager != null && bleManager.getState() == 123) {
            Log.e("tag", "delete & disconnect");
            bleManager.disconnect();
            refreshButton.clearAnimation();
            refreshButton.setClickable(true);
        }
    }

    //region inner class  HomeMessageHandler
    private static class HomeMessageHandler extends Handler {

        /**
         * Holds the fragment through a weak reference, so the repeating delayed 819 messages don't
         * keep a dead fragment reachable; a message arriving after it was collected is ignored.
         */
        private WeakReference<HomeFragment> fragment;

        public HomeMessageHandler(HomeFragment homeFragment) {
            fragment = new WeakReference<>(homeFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HomeFragment frg = fragment.get();
            if (frg == null) return;
            frg.dispatchMessage(msg);
        }
    }
    //endregion

    public void sendFirstRefresh(boolean success) {
        // Posts message 4096 with the Boolean as obj; dispatchMessage updates every card from it.
        messageHandler.sendMessage(messageHandler.obtainMessage(4096, Boolean.valueOf(success)));
    }

    /**
     * Sets the current card's switch to the opposite of the argument, matching the rule that a
     * checked switch goes with the disconnected state.
     */
    public void setSwitchChecked(boolean checked) {
        if (deviceViews != null) {
            View view = deviceViews.get(devicePager.getCurrentItem());
            if (view != null) {
                SwitchCompat switchView = (SwitchCompat) view.findViewById(R.id.home_device_single_switch);
                switchView.setChecked(!checked);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // Refresh: when connected it starts the chain that syncServerTime begins; when not, it
            // only tries to connect, and message 4097 then clicks it again.
            case R.id.home_quailty_param_refresh:
                if (selectedDevice == null)
                    return;

                refreshButton.clearAnimation();
                // The host may refuse a refresh, and then only a toast appears.
                if (!actionListener.canRefresh()) {
                    CommonUtils.showToast(getActivity(), getString(R.string.device_parameter_63), Toast.LENGTH_SHORT);
                    return;
                }
                boolean isConnected = bleManager.getState() == 123;
                setSwitchChecked(isConnected);
                if (isConnected) {
                    // A new refresh accepts cache records again.
                    cacheRemaining=true;
                    presenter.syncServerTime();

                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_refresh);
                    animation.setInterpolator(new LinearInterpolator());
                    // The running animation is the "refresh in progress" mark read by
                    // showServerTime, onUploadError and onUploadAcknowledged.
                    refreshButton.startAnimation(animation);

                    // While the button can't be clicked, no new refresh starts. Cases 255, 1280,
                    // 4098 and 4099, and onUploadException, make it clickable again.
                    refreshButton.setClickable(false);
                    logStatus(false, " : FALSE");

                    presenter.clearExpectedDataNo();
                    // If no timing reply arrives within ten seconds, message 1280 unlocks the
                    // button.
                    messageHandler.sendEmptyMessageDelayed(1280, 10000L);
                } else {
                    String msg;
                    if (bleManager == null || selectedDevice == null || selectedDevice.getBarCodeID()==null)
                        msg ="---disconnect---";
                    else{
                        // This is the connect path the 819 loop reaches through performClick.
                        bleManager.connect(selectedDevice.getMacAddress(),selectedDevice.getBarCodeID());
                        msg ="---connect---"+selectedDevice.getMacAddress()+" "+selectedDevice.getBarCodeID();
                    }
                    Log.e("tag",msg);
                }
                break;
            // Inbound and outbound tap switching applies only to BOTH devices and reads the server
            // bean, not the local row that showTdsValues prefers.
            case R.id.home_tds_in:
                if (homeBean.getTdsType().equals("BOTH")) {
                    tdsMode = TdsParamBean.TDS_CUR_IN;
                    float tdsIn = homeBean.getList().getTdsInWater();
                    if (tdsIn % 1 == 0) tdsText.setText((int) tdsIn + "");
                    else tdsText.setText(tdsIn + "");
                    showTdsRanges(homeBean.getTdsRangs(), tdsMode);

                    tdsNameText.setText("进水TDS");
                    tdsOutLight.setVisibility(View.INVISIBLE);
                    tdsInLight.setVisibility(View.VISIBLE);
                    tdsInText.setTextColor(getResources().getColor(R.color.color_text));
                    tdsOutText.setTextColor(getResources().getColor(R.color.color_linear));
                }
                break;
            case R.id.home_tds_out:
                if (homeBean.getTdsType().equals("BOTH")) {
                    tdsMode = TdsParamBean.TDS_CUR_OUT;
                    float tdsOut = homeBean.getList().getTdsOutWater();
                    if (tdsOut % 1 == 0) tdsText.setText((int) tdsOut + "");
                    else tdsText.setText(tdsOut + "");
                    showTdsRanges(homeBean.getTdsRangs(), tdsMode);

                    tdsNameText.setText("出水TDS");
                    tdsOutLight.setVisibility(View.VISIBLE);
                    tdsInLight.setVisibility(View.INVISIBLE);
                    tdsOutText.setTextColor(getResources().getColor(R.color.color_text));
                    tdsInText.setTextColor(getResources().getColor(R.color.color_linear));
                }
                break;
            // Tapping the large number starts a refresh when the button allows it.
            case R.id.home_quailty_text_tds:
                if (refreshButton.isClickable())
                    refreshButton.performClick();
                break;
            // Tapping the label switches to the other side by clicking that side's value.
            case R.id.home_quailty_text_tds_name:
                if (!homeBean.getTdsType().equals("BOTH"))
                    break;
                if (tdsMode == TdsParamBean.TDS_CUR_IN) {
                    tdsOutText.performClick();
                } else if (tdsMode == TdsParamBean.TDS_CUR_OUT) {
                    tdsInText.performClick();
                }
                break;
            // Devices with flag "0" ignore the click. For status "2", camera permission is checked
            // first; when missing, it is requested with code 127 and onRequestPermissionsResult
            // opens the scanner once granted.
            case R.id.home_device_single_button_toadmin:
                if (Integer.parseInt(selectedDevice.getFlag()) == 0)
                    return;
                else if (2 == Integer.parseInt(selectedDevice.getStatus())) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 127);
                        // Right after a request, a false rationale answer shows a toast asking the
                        // user to enable the camera by hand.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            CommonUtils.showToast(getContext(),"相机权限未开启，请手动开启",Toast.LENGTH_SHORT);
                        }
                        return;
                    }
                    openQrScanner();
                } else {
                    if (isAdded())
                        CommonUtils.showToast(getActivity(), getActivity().getString(R.string.device_parameter_44), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.home_device_single_button_state:
                // Only devices whose isboot is "0" and whose status isn't "2" open filter
                // certification.
                if (!"0".equals(selectedDevice.getIsboot())) return;
                if (!"2".equals(selectedDevice.getStatus())) {
                    Intent intent2 = new Intent(getActivity(), CertificationFilterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("btid", selectedDevice.getBtId());
                    intent2.putExtras(bundle);
                    getActivity().startActivity(intent2);
                }
                break;
            // The empty card asks the host to show page 1.
            case R.id.home_device_single_empty:
                actionListener.selectPage(1);
                break;
            // The three history buttons only pick an activity here; the btid extra and start
            // happen after the switch.
            case R.id.home_quailty_tds_his:
                if (selectedDevice != null && !TextUtils.isEmpty(selectedDevice.getBtId())) {
                    intent = new Intent(getActivity(), HistoryQualityActivity.class);
                }
                break;
            case R.id.home_quailty_temper_his:
                if (selectedDevice != null && !TextUtils.isEmpty(selectedDevice.getBtId())) {
                    intent = new Intent(getActivity(), HistoryTemperActivity.class);
                }
                break;
            case R.id.home_amount_his:
                if (selectedDevice != null && !TextUtils.isEmpty(selectedDevice.getBtId())) {
                    intent = new Intent(getActivity(), HistoryAmountActivity.class);
                }
                break;
            // Opening device info stops reconnects, disconnects, and posts 255 to unlock the
            // refresh button; a successful return with request 296 turns reconnects back on.
            case R.id.home_device_single_imageView:
                if ("2".equals(selectedDevice.getStatus())) {
                    connectAllowed=false;
                    Intent intent2 = new Intent(getActivity(), DeviceInfoActivity.class);
                    intent2.putExtra("btid", selectedDevice.getBtId());
                    startActivityForResult(intent2, 296);
                    if (bleManager!=null &&bleManager.getState()==123)
                        bleManager.disconnect();
                    messageHandler.sendEmptyMessage(255);
                } else {
                    if (isAdded())
                        Snackbar.make(devicePager, getActivity().getString(R.string.device_parameter_44), Snackbar.LENGTH_SHORT).show();
                }
                break;
            // SwitchCompat toggles before the listener runs, so isChecked already holds the new
            // state.
            case R.id.home_device_single_switch:
                SwitchCompat switchCompat = (SwitchCompat) v;
                if (switchCompat.isChecked()) {
                    connectAllowed=false;
                    if (bleManager.getState() == 123) {
                        bleManager.disconnect();
                    }
                } else {
                    // Switching on allows reconnects again; connects when bluetooth is on and not
                    // already connected, otherwise asks to enable bluetooth with request 292,
                    // whose RESULT_OK calls connectDevice.
                    connectAllowed=true;
                    if (isAdded()) {
                        if (bluetoothAdapter.isEnabled() && bleManager.getState() != 123) {
                            connectDevice(selectedDevice);
                        } else {
                            Intent bleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(bleIntent, 292);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Reached only by the history buttons, which set intent when a device with a btid is
        // selected.
        if (intent != null) {
            intent.putExtra("btid", selectedDevice.getBtId());
            startActivity(intent);
        }
    }

    /**
     * Opens the QR scanner with request 292, also used for the bluetooth request; onActivityResult
     * tells them apart by result code 295 with data versus RESULT_OK.
     */
    private void openQrScanner() {
        Intent intent = new Intent(getActivity(), QRCodeActivity.class);
        intent.putExtra("scanTip", "扫描设备二维码获取管理员权限");
        intent.putExtra("scanDia", true);
        startActivityForResult(intent, 292);
    }

    /**
     * Only the first result of request 127 is checked; a grant opens the scanner.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 127)
                openQrScanner();
        }
    }

    @Override
    public void showHomeData(HomeParameter parameter, List<AngelDeviceInvent> filters, List<TdsRange> tdsRanges) {
    }

    private void logStatus(boolean fresh, String message) {
    }

    /**
     * After an admin change the button animation stops, a message names the device, the connection
     * is dropped and the host is told to reload settings.
     */
    @Override
    public void onAdminChanged() {
        refreshButton.clearAnimation();
        Snackbar.make(devicePager, getActivity().getString(R.string.device_parameter_27) + selectedDevice.getAlias() + getActivity().getString(R.string.device_parameter_29), Snackbar.LENGTH_SHORT).show();
        bleManager.disconnect();
        actionListener.onDeviceSettingsChanged();
    }

    @Override
    public void onRepairReported() {
        showMessage("报修提交成功");
    }

    @Override
    public void showAliasResult(boolean success, String msg) {
    }

    /**
     * Ends a failed upload run: the button is unlocked, its animation stopped and the expected
     * data number cleared.
     */
    @Override
    public void onUploadException() {
        refreshButton.setClickable(true);
        refreshButton.clearAnimation();
        presenter.clearExpectedDataNo();
        CommonUtils.showToast(getActivity(), "数据上传异常，指令停止", Toast.LENGTH_SHORT);
    }

    /**
     * Keeps reqId for onActivityResult and opens the repair page in a web view with request 273,
     * passing the id and mobile number in the URL.
     */
    @Override
    public void showRepairBill(String reqId, String message, String mobile) {
        this.reqId = reqId;
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("url", "http://repair.example/Mobile/WXBX.aspx?reqid=" + reqId + "&Mobile=" + mobile + "&SATE=1");
        startActivityForResult(intent, 273);
    }

    /**
     * Sends the time command only when connected, not yet sent per isTimingSent, and while the
     * refresh animation still runs; an answer arriving after 1280 or 255 stopped the animation is
     * only logged.
     */
    @Override
    public synchronized void showServerTime(String timeStamp) {
        String tip="";
        boolean isConnected = bleManager.getState() == 123;
        setSwitchChecked(isConnected);
        if (!isConnected)
            return;
        Log.e("tag", "time from sever: " + timeStamp);
        if (!bleManager.isTimingSent() && refreshButton.getAnimation() != null) {
            bleManager.send(CommandBuilder.buildTimeCommand(timeStamp));
        } else if (bleManager.isTimingSent()){
            tip="***0x12 has already sent***";
            Log.e("tag", tip);
        }else if(refreshButton.getAnimation() == null){
            tip="***request severTime timeout***";
            Log.e("tag", tip);
        }
    }

    /**
     * Skips empty messages and messages arriving while the fragment isn't added.
     */
    @Override
    public void showMessage(String message) {
        if (isAdded() && !message.isEmpty()) {
            Snackbar.make(devicePager, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * While the refresh animation runs, a failed upload sends (0, "04") to the device; after the
     * run has ended only a toast is shown.
     */
    @Override
    public void onUploadError(String text) {
        Log.e("ACK", "444444444444444");
        if (refreshButton.getAnimation() != null) {
            bleManager.send(CommandBuilder.buildConfigCommand(0, "04"));
        } else {
            CommonUtils.showToast(getActivity(), "数据上传超时，指令停止", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Records the acknowledged date before sending (0, "02"), so a later record with the same date
     * isn't uploaded again by onCacheData3.
     */
    @Override
    public void onUploadAcknowledged(String iotTime) {
        Log.e("ACK", "222222222222222");
        if (refreshButton.getAnimation() != null) {
            ackDataNo = iotTime;
            bleManager.send(CommandBuilder.buildConfigCommand(0, "02"));
        } else {
            CommonUtils.showToast(getActivity(), "数据上传超时，指令停止", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Allows reconnects, rebuilds the connection listener and attaches the command callback, then
     * starts the 819 loop after 100 ms instead of five seconds.
     */
    @Override
    public void onStart() {
        super.onStart();
        connectAllowed=true;
        Log.e("1211","~~~~~~~~~ON START~~~~~~~~~~");
        String tips="";
        // initViews has run by the first onStart, so this branch runs on each start after the view
        // is built; it is also where bleCallback first gets attached.
        if (bleManager != null && bleCallback!=null) {
            initBleManager();
            bleManager.setListener(bleCallback);
            tips="back 2 home fragment & singleton still exist";
        }else{
            tips="back 2 home fragment & singleton was broken";
        }
        Log.e("tag", tips);
        if (messageHandler != null){
            if (messageHandler.hasMessages(819))
                messageHandler.removeMessages(819);
            messageHandler.sendEmptyMessageDelayed(819,100L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("1211","~~~~~~~~~ON RESUME~~~~~~~~~~");
    }



    /**
     * Drops pending messages, including the 819 loop, and clears the handler so late callbacks
     * post nothing; stops the breathing point and disconnects the BleController instance.
     */
    @Override
    public void onDestroy() {
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (breathPoint != null) {
            breathPoint.stop();
            breathPoint = null;
        }
        if (BleController.getInstance() != null)
            BleController.getInstance().disconnect();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Request 292 with result code 295 and data carries a scan result for an admin change;
     * RESULT_OK for 292 reconnects, for 296 turns reconnects on, disconnects and tells the host,
     * and for 273 marks the repair request reported.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 292
                && 295 == resultCode && data != null) {
            presenter.requestAdminChange(selectedDevice.getBtId(), data.getStringExtra("scanResult"));
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 292)
                connectDevice(selectedDevice);
            else if (requestCode == 296) {
                connectAllowed=true;
                bleManager.disconnect();
                actionListener.onDeviceSettingsChanged();
            } else if (requestCode == 273) {
                // showRepairBill stored reqId before it opened the web view with request 273.
                presenter.markReported(reqId);
            }
        }
    }

    /**
     * A host that doesn't implement HomeActionListener leaves actionListener unset.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeActionListener)
            actionListener = (HomeActionListener) context;
    }

    //region interface HomeActionListener
    public interface HomeActionListener {
        /**
         * Callbacks to the host: whether a refresh may start, which page to show, and that device
         * settings changed.
         */
        boolean canRefresh();

        void selectPage(int position);

        void onDeviceSettingsChanged();
    }
    //endregion

    private void showTdsRanges(List<TdsRange> ranges, int type){
        // Fills the three range texts from the ranges whose type equals the current mode: high
        // shows its minRange after a prefix, middle shows minRange~maxRange such as 50~300, and
        // low shows its maxRange before a suffix; a range with another name is skipped.
        for (int i = 0; i < ranges.size(); i++) {
            TdsRange bean = ranges.get(i);
            if (bean.getType()==type){
                if (bean.getName().equals("高"))
                    rangeHighText.setText("大于"+ bean.getMinRange());
                else if (bean.getName().equals("中"))
                    rangeMidText.setText(""+ bean.getMinRange()+"~"+bean.getMaxRange());
                else if (bean.getName().equals("低"))
                    rangeLowText.setText(""+bean.getMaxRange()+"以下");
            }
        }
    }


}
