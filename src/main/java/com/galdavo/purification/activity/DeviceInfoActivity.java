/*
 * Shows one purifier's details, keeps a Bluetooth link to it, and lets the user rename it, set its
 * light level, send a flush command and reset or replace filters. The device comes from the
 * presenter's query, and showDevice fills the views, builds the filter list and starts connecting.
 * Link events and device replies come in on listener callbacks and are posted as numbered messages
 * to the static handler, so handleUiMessage does all UI work, including the 8-second timeouts. A
 * filter action runs as a chain: click, then a server request (param or scan), then a Bluetooth
 * set command, then the certification reply, then replaceFilter, then showFilterReplaceResult.
 * currentInvent, commandPending and replacing carry that chain's state between the steps.
 */
package com.galdavo.purification.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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

import com.galdavo.purification.PurificationBluetoothActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.adapter.DeviceInfoAdapter;
import com.galdavo.purification.broadcast.BluetoothStateReceiver;
import com.galdavo.purification.callback.BluetoothStateListener;
import com.galdavo.purification.callback.LevelChangeListener;
import com.galdavo.purification.callback.FilterView;
import com.galdavo.purification.callback.InventoryClickListener;
import com.galdavo.purification.dao.AngelJsonMapper;
import com.galdavo.purification.entity.AngelDevice;
import com.galdavo.purification.entity.AngelDeviceInvent;
import com.galdavo.purification.presenter.DevicePresenter;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.util.DensityUtil;
import com.galdavo.purification.widget.BaseDialog;
import com.galdavo.purification.widget.ConfirmDialog;
import com.galdavo.purification.widget.LightnessChangeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoActivity extends PurificationBluetoothActivity implements View.OnClickListener, FilterView, BluetoothStateListener {

    /**
     * Static, so the rename edit/save toggle state is shared by every instance of this screen and
     * survives the activity being recreated.
     */
    private static boolean editMode = false;
    private Context context = this;
    private TextView flagText;
    private Button reconButton;
    private Button closeButton;
    private ProgressBar progressBar;
    private Button dormancyButton;
    private Button instructionButton;
    private Button flushButton;
    private LightnessChangeView lightnessView;
    private EditText deviceNameEdit;
    private Button modifyNameButton;
    private RecyclerView filterList;
    private BaseDialog connectDialog;
    private DeviceInfoAdapter filterAdapter;
    /**
     * Replaced wholesale in showDevice. Filter code indexes it by each inventory's current
     * position, so positions must match this list.
     */
    private List<AngelDeviceInvent> inventList = new ArrayList<>();
    private AngelDevice device;
    /**
     * The inventory item whose filter action is in flight. Every callback in the chain reads its
     * position and sequence number.
     */
    private AngelDeviceInvent currentInvent;
    private DevicePresenter presenter;
    private BluetoothAdapter bluetoothAdapter;
    private CommandListener commandCallback;
    private BluetoothStateReceiver stateReceiver;
    private BleController bleManager;
    /**
     * Level last requested from the lightness view. It is applied to the view only when the device
     * confirms the change (control action 0x08).
     */
    private int lightLevel;
    private String barCodeId;
    /**
     * Last alias the server confirmed. It is passed as the old name to modifyAlias and restored as
     * the hint when an empty name is entered.
     */
    private String alias;
    /**
     * True from the moment a filter action is confirmed until its result, failure or timeout.
     * While it is set, further inventory clicks are refused with a toast.
     */
    private boolean commandPending;
    /**
     * Tells a reset (false) from a replacement by QR scan (true). On failure the item's
     * certifiAfter is restored to "1" when replacing and "0" when not.
     */
    private boolean replacing;
    /**
     * retrying and retryCount drive retryConnect. A disconnect while retrying triggers another
     * connect, for at most three attempts per round.
     */
    private boolean retrying;
    private int retryCount;
    /**
     * Static, so all instances share one handler: each onCreate replaces it and onDestroy clears
     * it when it is still this instance's, which is why callbacks check it for null.
     */
    private static DeviceInfoHandler handler;

    @Override
    public void showServerTime(String time) {
    }

    public void showSnackbar(String message) {
        if (!isFinishing()) {
            Snackbar.make(modifyNameButton, message, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void showDevice(boolean success, final AngelDevice angelDevice) {
        // On failure only the server message is shown, and the views keep whatever they held
        // before.
        if (success) {
            barCodeId = angelDevice.getBarCodeID();
            device = angelDevice;
            ((TextView) findViewById(R.id.device_text_model)).setText(device.getDrawingNum());
            ((TextView) findViewById(R.id.device_text_barcodeId)).setText(device.getBarCodeID());
            ((TextView) findViewById(R.id.device_text_onTime)).setText(device.getFirstBootTime());
            ((TextView) findViewById(R.id.device_text_authAddress)).setText(device.getAddress());
            deviceNameEdit.setHint(device.getAlias());
            deviceNameEdit.setText("");
            alias = device.getAlias();
            // With an empty inventory string the method ends here, so no filter adapter is set and
            // no automatic connection is started.
            if (device.getDeviceInvent().isEmpty()) return;
            inventList = AngelJsonMapper.parseDeviceInvents(device.getDeviceInvent());
            filterAdapter = new DeviceInfoAdapter(context, inventList);
            filterList.setAdapter(filterAdapter);
            // The listener captures angelDevice from this response. Its checks mirror
            // checkDeviceReady but use that captured object.
            filterAdapter.setListener(new InventoryClickListener() {
                @Override
                public void onInventoryClick(AngelDeviceInvent invent) {
                    if (angelDevice == null || TextUtils.isEmpty(angelDevice.getMacAddress())) {
                        CommonUtils.showToast(context, getString(R.string.device_parameter_59), Toast.LENGTH_SHORT);
                        return;
                    }
                    // Integer.parseInt throws NumberFormatException on a null or non-numeric
                    // isboot value. Any non-zero value blocks filter actions.
                    if (Integer.parseInt(angelDevice.getIsboot()) != 0) {
                        CommonUtils.showToast(context, getString(R.string.device_parameter_31), Toast.LENGTH_SHORT);
                        return;
                    }
                    if (!bluetoothAdapter.isEnabled()) {
                        CommonUtils.showToast(context, getString(R.string.device_parameter_63), Toast.LENGTH_SHORT);
                        return;
                    }
                    // 123: connected state
                    if (bleManager.getState() != 123) {
                        // When the link is down, a click only starts connecting. The user must tap
                        // the item again once connected.
                        showConnectDialog();
                        bleManager.connect(angelDevice.getMacAddress(), device.getBarCodeID());
                    } else {
                        if (commandPending) {
                            CommonUtils.showToast(context, getString(R.string.device_parameter_64), Toast.LENGTH_SHORT);
                            return;
                        }
                        Log.e("kindergarten", "Position: " + invent.getCurrentPosition());
                        currentInvent = invent;
                        // certifiAfter 0 leads to a confirmed reset that needs a server parameter.
                        // 1 leads to a replacement that needs a QR scan. Any other value, such as
                        // the "8" set while pending, does nothing.
                        int certifiAfter = Integer.parseInt(invent.getCertifiAfter());
                        if (certifiAfter == 0) {
                            final ConfirmDialog dialog = new ConfirmDialog(context, getString(R.string.device_parameter_67), 2);
                            dialog.show();
                            dialog.setListener(new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The item is set to "8" and commandPending is raised before
                                    // the server call. The list then shows the pending state, and
                                    // the result callbacks restore "0" or "1".
                                    inventList.get(currentInvent.getCurrentPosition()).setCertifiAfter("8");
                                    commandPending = true;
                                    replacing = false;
                                    filterAdapter.notifyDataSetChanged();
                                    presenter.queryFilterParam(currentInvent, angelDevice.getBtId());
                                    dialog.dismiss();
                                }
                            });
                        } else if (1 == certifiAfter) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // Request code 127 is matched in onRequestPermissionsResult, which
                                // starts the scan once the camera is granted.
                                ActivityCompat.requestPermissions(DeviceInfoActivity.this, new String[]{Manifest.permission.CAMERA}, 127);
                                // shouldShowRequestPermissionRationale returns false both on the
                                // very first request and after a permanent denial, so this toast
                                // can appear in either case.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(DeviceInfoActivity.this, Manifest.permission.CAMERA))
                                    CommonUtils.showToast(context, "相机权限未开启，请手动开启", Toast.LENGTH_SHORT);
                            } else {
                                startQrScan();
                            }
                        }
                    }
                }
            });
            if (device == null || TextUtils.isEmpty(device.getMacAddress())) {
                CommonUtils.showToast(context, getString(R.string.device_parameter_59), Toast.LENGTH_SHORT);
                return;
            }
            // With Bluetooth off no connection is attempted. onBluetoothOn connects later when the
            // receiver reports the adapter turning on.
            if (!bluetoothAdapter.isEnabled()) return;
            if (bleManager.getState() == 123) {
                // Already linked to this device: only the dialog is dismissed, and no new timeout
                // is scheduled.
                if (device.getMacAddress().equals(bleManager.mac)) {
                    connectDialog.dismiss();
                    return;
                } else {
                    // Linked to another device: retrying is armed before disconnecting, so the
                    // resulting disconnect message runs retryConnect, which connects to this
                    // device.
                    retrying = true;
                    retryCount = 0;
                    bleManager.disconnect();
                }
            } else {
                bleManager.connect(device.getMacAddress(), device.getBarCodeID());
            }
            // Shows the connecting dialog and schedules message 6, which swaps in the
            // close/reconnect buttons if no connection arrives within 8 seconds.
            showConnectDialog();
        } else {
            showSnackbar(angelDevice.getMessage());
        }
    }

    @Override
    public void showVerifyResult(boolean success, String message) {
    }

    @Override
    public void showBootCode(boolean success, String machineTransferCode, String qrCode) {
    }

    @Override
    public void showFilterReplaceResult(boolean success, String message) {
        // Called after replaceFilter, which is reached only from a zero certification result, so
        // currentInvent is already set.
        AngelDeviceInvent invent = inventList.get(currentInvent.getCurrentPosition());
        if (success) {
            // A success re-queries the device, so showDevice runs again and rebuilds the list and
            // adapter from the server data.
            presenter.queryDevice(device.getBtId());
            if (replacing) {
                invent.setCertifiAfter("1");
                // On success the server message is replaced with a fixed text for a replacement or
                // a reset. On failure the server message is shown in a dialog.
                message = "滤芯更换成功";
            } else {
                invent.setCertifiAfter("0");
                message = "重置计时成功";
            }
        } else {
            invent.setCertifiAfter(replacing ? "1" : "0");
        }
        commandPending = false;
        filterAdapter.notifyDataSetChanged();
        if (success) {
            CommonUtils.showToast(context, message, Toast.LENGTH_SHORT);
        } else {
            new ConfirmDialog(context, message, 1).show();
        }
    }

    @Override
    public void showFilterScanResult(boolean success, String machineTransferCode, String qrCode) {
        // Reached after presenter.scanFilter with the scanned code. machineTransferCode is what
        // gets written to the device.
        if (success) {
            replacing = true;
            currentInvent.setQrCode(qrCode);
            if (bleManager.getState() == 123) {
                bleManager.send(CommandBuilder.buildSetCommand(currentInvent.getSeqNum() + 3, machineTransferCode));
                // Message 1 is the filter-command timeout. The certification reply (message 5)
                // removes it, and if it fires first the item is restored and the pending flag is
                // cleared.
                handler.sendEmptyMessageDelayed(1, 8000);
            } else {
                showSnackbar(getString(R.string.device_parameter_49));
                // The link dropped while the server call was in flight, so the item returns to
                // "1", the value it had before the scan.
                inventList.get(currentInvent.getCurrentPosition()).setCertifiAfter("1");
                commandPending = false;
                filterAdapter.notifyDataSetChanged();
            }
        } else {
            inventList.get(currentInvent.getCurrentPosition()).setCertifiAfter(replacing ? "1" : "0");
            commandPending = false;
            filterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showFilterParamResult(boolean success, String message) {
        if (success) {
            // replacing is set false again here because this path is the reset, even though
            // onConfirm already cleared it.
            replacing = false;
            if (bleManager.getState() == 123) {
                // Same command as in showFilterScanResult, carrying the parameter string
                // returned by the server instead of a transfer code.
                bleManager.send(CommandBuilder.buildSetCommand(currentInvent.getSeqNum() + 3, message));
                handler.sendEmptyMessageDelayed(1, 8000);
            } else {
                showSnackbar(getString(R.string.device_parameter_49));
                inventList.get(currentInvent.getCurrentPosition()).setCertifiAfter("0");
                commandPending = false;
                filterAdapter.notifyDataSetChanged();
            }
        } else {
            showSnackbar(message);
            inventList.get(currentInvent.getCurrentPosition()).setCertifiAfter("0");
            commandPending = false;
            filterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAliasResult(boolean success, String name) {
        // The hint always shows the returned name, but alias is updated only on success. A failed
        // rename therefore still passes the old alias next time.
        deviceNameEdit.setHint(name);
        deviceNameEdit.setText("");
        if (success) alias = name;
    }

    @Override
    public void onBluetoothOn() {
        CommonUtils.showToast(context, getString(R.string.device_parameter_61), Toast.LENGTH_SHORT);
        // Reconnects only once a device with a MAC address has loaded. Before that, showDevice
        // handles connecting.
        if (device != null && !TextUtils.isEmpty(device.getMacAddress())) {
            bleManager.connect(device.getMacAddress(), device.getBarCodeID());
            showConnectDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x124 is the request code used by startQrScan. A missing or empty scanResult leaves the
        // list and flags untouched.
        if (requestCode == 0x124 && data != null && data.getStringExtra("scanResult") != null) {
            if (data.getStringExtra("scanResult").isEmpty()) return;
            inventList.get(currentInvent.getCurrentPosition()).setCertifiAfter("8");
            commandPending = true;
            // Marks the flow as a replacement before the server check, so any failure path
            // restores the item to "1".
            replacing = true;
            filterAdapter.notifyDataSetChanged();
            presenter.scanFilter(currentInvent, data.getStringExtra("scanResult"));
        }
    }

    @Override
    public void onBackPressed() {
        if (connectDialog != null && connectDialog.isShowing()) connectDialog.dismiss();
        // The link is dropped on leaving, so the next screen starts with no connection held by
        // this one.
        if (bleManager != null && bleManager.getState() == 123) bleManager.disconnect();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_device_control);
        //initialize toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        ((TextView) findViewById(R.id.widget_toolbar_title)).setText(getString(R.string.detail_parameter_1));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.mipmap.icon_device_4));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lightnessView = (LightnessChangeView) findViewById(R.id.light_change_view);
        lightnessView.setOnLevelChangeListener(new LevelChangeListener() {
            @Override
            public void onLevelChange(int num) {
                // checkDeviceReady may start a connection instead. In that case the widget is
                // re-enabled below so the user can try again.
                if (checkDeviceReady()) {
                    lightLevel = num;
                    // Only levels 17, 18 and 19 send a command, as "01", "02" and "03". Any other
                    // value sends nothing, yet message 8 is still scheduled.
                    switch (num) {
                        case 17:
                            bleManager.send(CommandBuilder.buildSyncCommand("01"));
                            break;
                        case 18:
                            bleManager.send(CommandBuilder.buildSyncCommand("02"));
                            break;
                        case 19:
                            bleManager.send(CommandBuilder.buildSyncCommand("03"));
                            break;
                        default:
                            break;
                    }
                    // 8: light level request timeout
                    handler.sendMessageDelayed(handler.obtainMessage(8), 8000);
                } else {
                    lightnessView.enableWidget();
                }
            }
        });
        // Replaces the shared static handler, so messages from this point on reach this instance.
        // The listeners below check it for null because onDestroy may clear it.
        handler = new DeviceInfoHandler(this);
        presenter = new DevicePresenter(context, this);
        deviceNameEdit = (EditText) findViewById(R.id.device_edit_deviceName);
        deviceNameEdit.setEnabled(false);
        deviceNameEdit.setOnKeyListener(keyListener);
        modifyNameButton = (Button) findViewById(R.id.device_btn_modifyName);
        modifyNameButton.setText(getString(R.string.detail_parameter_2));
        filterList = (RecyclerView) findViewById(R.id.device_listView_filter);
        filterList.setLayoutManager(new LinearLayoutManager(context));
        instructionButton = (Button) findViewById(R.id.device_button_instruction);
        dormancyButton = (Button) findViewById(R.id.device_button_dormancy);
        dormancyButton.setOnClickListener(this);
        instructionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = device == null ? null : device.getDocUrl();
                if (url == null || TextUtils.isEmpty(url)) {
                    Snackbar.make(instructionButton, "无此产品说明书，请查阅产品包装内纸制说明书。", Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(DeviceInfoActivity.this, PDFReaderActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "说明书");
                    startActivity(intent);
                }
            }
        });
        flushButton = (Button) findViewById(R.id.device_button_flush);
        flushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flush reply arrives as a control response with action 0x04, which shows a
                // confirmation snackbar.
                if (checkDeviceReady()) bleManager.send(CommandBuilder.buildQueryCommand());
            }
        });
        setButtonIcon(modifyNameButton);
        modifyNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // editMode true means the field is being edited, so this tap saves. An empty name
                // restores the hint without calling the server.
                if (editMode) {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    modifyNameButton.setText(getString(R.string.detail_parameter_2));
                    deviceNameEdit.setEnabled(false);
                    String newName = deviceNameEdit.getText().toString().trim();
                    if (newName.isEmpty()) {
                        deviceNameEdit.setHint(alias);
                        deviceNameEdit.setText("");
                    } else {
                        presenter.modifyAlias(alias, newName, barCodeId);
                    }
                } else {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    modifyNameButton.setText(getString(R.string.detail_parameter_21));
                    deviceNameEdit.setEnabled(true);
                    deviceNameEdit.requestFocus();
                }
                // Toggled after both branches. The Enter key listener instead forces it false, so
                // both paths end outside edit mode.
                editMode = !editMode;
            }
        });
        // The dialog view is built once and reused. showConnectDialog and message 6 switch it
        // between the progress state and the close/reconnect state.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_connect_ble, null);
        closeButton = (Button) view.findViewById(R.id.connect_btn_close);
        reconButton = (Button) view.findViewById(R.id.connect_btn_recon);
        progressBar = (ProgressBar) view.findViewById(R.id.connect_progress);
        flagText = (TextView) view.findViewById(R.id.connect_textView_flag);
        closeButton.setVisibility(View.GONE);
        reconButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        flagText.setVisibility(View.VISIBLE);
        view.findViewById(R.id.connect_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        connectDialog = new BaseDialog(context, R.style.Dialog_IsFloating_Alpha);
        connectDialog.setContentView(view);
        connectDialog.setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so the dialog closes only through close, back, a connection, or
        // Bluetooth turning off.
        connectDialog.setCancelable(false);
        connectDialog.setCanceledOnTouchOutside(false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close stops any retry round, so later disconnects run retryConnect with retrying
                // false.
                retrying = false;
                retryCount = 0;
                connectDialog.dismiss();
            }
        });
        reconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeButton.setVisibility(View.GONE);
                reconButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                flagText.setVisibility(View.VISIBLE);
                retryCount = 0;
                retrying = true;
                // Starts a new round with the count at zero. Further disconnects retry through
                // retryConnect until the count passes 2.
                bleManager.connect(device.getMacAddress(), device.getBarCodeID());
                handler.sendEmptyMessageDelayed(6, 8000);
            }
        });
        // Without a bt id the method stops here: no adapter, controller, listeners or receiver are
        // set up, and no device is queried.
        if (TextUtils.isEmpty(getIntent().getStringExtra("btid"))) {
            CommonUtils.showToast(context, "无效的蓝牙码", Toast.LENGTH_SHORT);
            return;
        }
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bleManager = BleController.create(context, new BleConnectionListener() {
            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnected() {
                // Connection events only post messages, so the UI reaction runs on the handler's
                // thread whichever thread calls these listeners.
                if (handler != null) handler.sendEmptyMessage(2);
            }

            @Override
            public void onDisconnected() {
                if (handler != null) handler.sendEmptyMessage(3);
            }

            @Override
            public void onConnectFailed() {
                // A failed connect is handled the same as a disconnect, so it also goes through
                // retryConnect.
                if (handler != null) handler.sendEmptyMessage(3);
            }

            @Override
            public void onNotifyEnabled() {

            }

            @Override
            public void onServicesDiscovered() {

            }
        });
        commandCallback = new CommandListener() {
            @Override
            public void onControl(CommandControl command) {
                if (!isFinishing()) {
                    // The command travels as the message object and is cast back in case 7.
                    handler.sendMessage(handler.obtainMessage(7, command));
                }
            }

            @Override
            public void onRealTime(CommandRealTime command) {

            }

            @Override
            public void onCacheData(CommandCacheData command) {

            }

            @Override
            public void onCacheData3(CommandCacheData3 command) {

            }

            @Override
            public void onCacheWater(CommandCacheWater command) {

            }

            @Override
            public void onWarn(CommandWarn command) {

            }

            @Override
            public void onTiming(CommandTiming command) {

            }

            @Override
            public void onCertification(CommandCertification command) {
                if (!isFinishing()) {
                    Log.e("0612!", "返回的天和水量： " + command.getCode1() + command.getCode2() + command.getCode3() + command.getCode4());
                    // Case 5 cancels the filter timeouts and either calls replaceFilter or
                    // restores the item, depending on the result code.
                    handler.sendMessage(handler.obtainMessage(5, command));
                }
            }

            @Override
            public void onText(String text) {

            }
        };
        if (bleManager != null) bleManager.setListener(commandCallback);
        //register
        stateReceiver = new BluetoothStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver reports adapter on/off changes back through onBluetoothOn and
        // onBluetoothOff.
        registerReceiver(stateReceiver, filter);

        // The server answer arrives in showDevice, which starts the rest of the setup.
        presenter.queryDevice(getIntent().getStringExtra("btid"));
    }

    @Override
    protected void onDestroy() {
        if (connectDialog != null) connectDialog = null;
        // A newer instance may have replaced the handler already; that one is left to it.
        if (handler != null && handler.activityRef.get() == this) {
            // Passing null removes every pending callback and message, including the 8-second
            // timeouts.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (stateReceiver != null) {
            try {
                // Unregistering throws IllegalArgumentException for a receiver that is not
                // registered, and the exception is ignored here.
                unregisterReceiver(stateReceiver);
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 127 (camera) is handled, and only when the first requested permission was
        // granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 127) {
            startQrScan();
        }
    }

    /**
     * Each failed check shows its own toast. When only the link is missing, connecting starts and
     * false is still returned, so the caller must be triggered again after connecting.
     */
    private boolean checkDeviceReady() {
        if (device == null || TextUtils.isEmpty(device.getMacAddress())) {
            CommonUtils.showToast(context, getString(R.string.device_parameter_59), Toast.LENGTH_SHORT);
            return false;
        }
        if (Integer.parseInt(device.getIsboot()) != 0) {
            CommonUtils.showToast(context, getString(R.string.device_parameter_31), Toast.LENGTH_SHORT);
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            CommonUtils.showToast(context, getString(R.string.device_parameter_63), Toast.LENGTH_SHORT);
            return false;
        }
        if (bleManager.getState() != 123) {
            showConnectDialog();
            bleManager.connect(device.getMacAddress(), device.getBarCodeID());
            return false;
        }
        return true;
    }

    private void showConnectDialog() {
        // Returns without scheduling a timeout when the activity is finishing or the dialog is
        // gone.
        if (connectDialog == null || isFinishing()) return;
        closeButton.setVisibility(View.GONE);
        reconButton.setVisibility(View.GONE);
        flagText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        connectDialog.show();
        // 6: connect timeout, shows the close/reconnect buttons
        handler.sendEmptyMessageDelayed(6, 8000);
    }

    private void retryConnect() {
        // Cancels a pending dialog-dismiss check, since a disconnect makes it stale.
        if (handler != null) handler.removeMessages(4);
        if (!bluetoothAdapter.isEnabled()) return;
        if (bleManager == null || bleManager.getState() == 123 || device == null) return;
        if (TextUtils.isEmpty(device.getMacAddress())) return;
        // A disconnect with the dialog hidden starts a fresh round: the dialog is shown and the
        // count resets, so connecting always resumes.
        if (connectDialog != null && !connectDialog.isShowing()) {
            retrying = true;
            retryCount = 0;
            showConnectDialog();
        }
        if (retrying) {
            bleManager.connect(device.getMacAddress(), device.getBarCodeID());
            // Counted after each connect: 1, 2, then 3. On the third attempt the count exceeds 2,
            // retrying stops and message 6 shows the close/reconnect buttons at once.
            retryCount++;
            if (retryCount > 2) {
                retrying = false;
                handler.sendEmptyMessage(6);
            }
        }
    }

    private void handleUiMessage(Message message) {
        Snackbar snackbar;
        switch (message.what) {
            case 5: // certification response
                CommandCertification certification = (CommandCertification) message.obj;
                // Cancels message 0 and the filter timeout (1) so the item is not restored while
                // the server call continues.
                handler.removeMessages(0);
                handler.removeMessages(1);
                // A non-zero result restores the item and clears the pending flag. Zero goes on to
                // the server through replaceFilter, whose answer reaches showFilterReplaceResult.
                if (Integer.parseInt(certification.getResult()) != 0) {
                    inventList.get(currentInvent.getCurrentPosition()).setCertifiAfter(replacing ? "1" : "0");
                    commandPending = false;
                    filterAdapter.notifyDataSetChanged();
                    filterList.setEnabled(true);
                    showSnackbar(getString(R.string.device_parameter_60));
                    return;
                }
                presenter.replaceFilter(currentInvent, device.getBtId());
                return;
            case 1: // filter command timeout
                // Fired 8 seconds after a set command with no certification reply. The item
                // returns to its pre-action value.
                AngelDeviceInvent invent = inventList.get(currentInvent.getCurrentPosition());
                showSnackbar(context.getString(R.string.device_parameter_41));
                invent.setCertifiAfter(replacing ? "1" : "0");
                commandPending = false;
                filterAdapter.notifyDataSetChanged();
                return;
            case 8: // light level request timeout
                snackbar = Snackbar.make(instructionButton, "请求超时", Snackbar.LENGTH_SHORT);
                // Re-enables the lightness widget without changing its level. A late 0x08 reply
                // would still apply lightLevel.
                lightnessView.setWidgetClickable(true);
                break;
            case 2: // connected
                if (connectDialog != null) {
                    connectDialog.dismiss();
                    retryCount = 0;
                    retrying = false;
                }
                // A connection event can arrive after onDestroy cleared the shared handler, so one
                // is recreated here before scheduling.
                if (handler == null) handler = new DeviceInfoHandler(this);
                // Message 4 re-checks the link after 4 seconds and dismisses the dialog only if it
                // still holds. The pending connect timeout (6) is cancelled.
                handler.sendEmptyMessageDelayed(4, 4000);
                handler.removeMessages(6);
                return;
            case 3: // disconnected
                retryConnect();
                return;
            case 7: // control response
                CommandControl control = (CommandControl) message.obj;
                // Integer.parseInt on action1 throws for non-numeric values. Actions other than
                // 0x08 and 0x04 are ignored without a snackbar.
                switch (Integer.parseInt(control.getAction1())) {
                    case 0x08:
                        Log.e("0607", "lightState: " + Integer.parseInt(control.getCommon7()));
                        snackbar = Snackbar.make(instructionButton, "设置成功", Snackbar.LENGTH_LONG);
                        handler.removeMessages(8);
                        lightnessView.setLevel(lightLevel);
                        break;
                    case 0x04:
                        snackbar = Snackbar.make(instructionButton, "冲洗指令发送成功", Snackbar.LENGTH_LONG);
                        break;
                    default:
                        return;
                }
                break;
            case 4: // dismiss the dialog once the connection holds
                if (bleManager.getState() == 123 && connectDialog != null)
                    connectDialog.dismiss();
                return;
            case 6: // connect timeout
                Log.e("kindergarten", "Info Dialog:  " + (Looper.myLooper() == Looper.getMainLooper()));
                // Only a visible dialog is switched to its close/reconnect state, so a timeout
                // after a dismissal changes nothing.
                if (connectDialog != null && connectDialog.isShowing()) {
                    closeButton.setVisibility(View.VISIBLE);
                    reconButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    flagText.setVisibility(View.GONE);
                }
                return;
            default:
                return;
        }
        // Reached only by the cases that break out of the switch (8 and 7), and each of them
        // assigns snackbar first.
        snackbar.show();
    }

    @Override
    public void onBluetoothOff() {
        CommonUtils.showToast(context, getString(R.string.device_parameter_62), Toast.LENGTH_SHORT);
        // The dialog is dismissed without clearing retrying. When Bluetooth comes back,
        // onBluetoothOn reconnects on its own.
        if (connectDialog != null) connectDialog.dismiss();
    }

    private void setButtonIcon(Button button) {
        Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.icon_device_3);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to a 12dp
        // square first.
        drawable.setBounds(0, 0, DensityUtil.dp2px(12.0F), DensityUtil.dp2px(12.0F));
        button.setCompoundDrawables(drawable, null, null, null);
    }

    private void startQrScan() {
        Intent intent = new Intent(DeviceInfoActivity.this, QRCodeActivity.class);
        intent.putExtra("scanTip", "扫描正品滤芯 进行滤芯更换");
        // The result returns to onActivityResult under request code 0x124.
        startActivityForResult(intent, 0x124);
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only the key-down Enter event is consumed. Other keys return false so the field
            // handles them as usual.
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
                modifyNameButton.setText(getString(R.string.detail_parameter_2));
                deviceNameEdit.setEnabled(false);
                String newName = deviceNameEdit.getText().toString().trim();
                if (newName.isEmpty()) {
                    deviceNameEdit.setHint(alias);
                    deviceNameEdit.setText("");
                } else {
                    presenter.modifyAlias(alias, newName, barCodeId);
                }
                editMode = false;
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Static and holding only a weak reference, so pending delayed messages do not keep a
     * destroyed activity in memory.
     */
    private static class DeviceInfoHandler extends Handler {

        private final WeakReference<DeviceInfoActivity> activityRef;

        public DeviceInfoHandler(DeviceInfoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceInfoActivity activity = activityRef.get();
            // Once the activity has been collected, messages are dropped silently.
            if (activity != null) {
                activity.handleUiMessage(msg);
            }
        }
    }

}
