/*
 * Runs boot certification and per-filter certification of a purifier over Bluetooth LE, for the
 * device named by the "btid" intent extra. Server work goes through a DevicePresenter, whose
 * results come back in the FilterView callbacks. BLE connection events and device replies become
 * numbered messages on a static CertificationHandler, which handleUiMessage then handles on the
 * main thread. Each certification step sends a set command to the device, arms an 8-second timeout
 * message and cancels it when the device's certification reply arrives. Shared fields such as
 * currentPosition, isCertifying and isPowerOnCertify carry the step in flight between these
 * callbacks. When the device status is "2" and enough filters have been recorded, the screen
 * finishes with RESULT_OK.
 */
package com.galdavo.purification.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import com.galdavo.purification.PurificationBluetoothActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.adapter.CertificationFilterAdapter;
import com.galdavo.purification.broadcast.BluetoothStateReceiver;
import com.galdavo.purification.callback.BluetoothStateListener;
import com.galdavo.purification.callback.FilterView;
import com.galdavo.purification.callback.InventoryClickListener;
import com.galdavo.purification.dao.AngelJsonMapper;
import com.galdavo.purification.entity.AngelDevice;
import com.galdavo.purification.entity.AngelDeviceInvent;
import com.galdavo.purification.presenter.DevicePresenter;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.util.LocationHelper;
import com.galdavo.purification.widget.BaseDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the certify button's click listener, the FilterView the presenter reports to,
 * and the BluetoothStateListener passed to its BluetoothStateReceiver.
 */
public class CertificationFilterActivity extends PurificationBluetoothActivity implements View.OnClickListener, FilterView, BluetoothStateListener {


    private Context context = this;
    private TextView deviceNameText;
    private Button certifyButton;
    private TextView certifyText;
    private RecyclerView recyclerView;
    private AngelDevice device;
    private List<AngelDeviceInvent> inventList;
    private CertificationFilterAdapter inventAdapter;
    private DevicePresenter certificationPresenter;
    /**
     * The handler is static, so BLE callbacks reach the current instance through it. onCreate
     * replaces it, and onDestroy clears it only if it still points at the instance being
     * destroyed.
     */
    private static CertificationHandler handler;
    /**
     * Read from the "btid" extra in onCreate and used for queryFilterParam, while other presenter
     * calls use device.getBtId().
     */
    private String btId;
    private BluetoothAdapter bluetoothAdapter;


    private boolean isPowerOnCertify;
    /**
     * isReconnecting lets reconnect() call connect on its own, and reconnectCount caps that at
     * three calls per cycle.
     */
    private boolean isReconnecting;
    private LocationManager locationManager;
    /**
     * currentPosition indexes into inventList the filter being certified. Every later callback and
     * timeout for that step reads and updates that entry, so it must match the list order.
     */
    private int reconnectCount, currentPosition;
    /**
     * isCertifying is true from the moment a filter step starts until a result or timeout arrives,
     * and it blocks clicks on any other filter.
     */
    private boolean isCertifying;
    private BleController bleManager;
    private BluetoothStateReceiver bluetoothReceiver;

    private BaseDialog loadingDialog;
    private Button connectCloseButton;
    private Button connectReconnectButton;
    private ProgressBar connectProgress;
    private TextView connectFlagText;
    /**
     * needCertifyCount is counted only on the first showDevice call, and this flag guards that
     * count.
     */
    private boolean isFirstLoad = true;
    /**
     * needCertifyCount is the number of filters at status "0" on first load. doneCount grows once
     * per successful filter replacement.
     */
    private int needCertifyCount, doneCount;
    private ProgressBar certifyProgress;
    private RelativeLayout filterRelative;
    private LocationHelper locationHelper;
    /**
     * Holds "latitude_longitude" from the last accepted fix, or null until one arrives. onTiming
     * passes it to submitBootStatus.
     */
    private String locationCoordinates;
    private CommandListener commandListener;
    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null fix or a server-error fix is ignored, so the previous coordinates stay.
            if (bdLocation == null
                    || bdLocation.getLocType() == BDLocation.TypeServerError) {
                return;
            } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                Log.e("tag", "定位成功："+bdLocation.getLatitude()+", "+bdLocation.getLongitude());
            }

            // Every other location type is stored, not only network fixes. For example, latitude
            // 31.2 and longitude 121.5 give "31.2_121.5".
            locationCoordinates = bdLocation.getLatitude() + "_" + bdLocation.getLongitude();
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
    };


    /**
     * Holds the activity only weakly, so queued delayed messages don't keep a destroyed screen
     * alive. A message whose activity is gone is dropped.
     */
    private static class CertificationHandler extends Handler {

        private final WeakReference<CertificationFilterActivity> activityWeakReference;

        public CertificationHandler(CertificationFilterActivity activity) {
            super();
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityWeakReference.get() == null) {
                return;
            }
            activityWeakReference.get().handleUiMessage(msg);
        }
    }

    /**
     * Message codes are 0 (boot timeout), 1 (filter timeout), 3 (offer close or retry in the
     * dialog), 4 (delayed connected check), 6 (connected), 7 (disconnected or failed), 8 (device
     * certification reply) and 546 (ignored).
     */
    private void handleUiMessage(Message msg) {

        switch (msg.what) {
            // Arrives 8 s after showBootCode sends the boot code, unless a reply (message 8)
            // removed it first. It brings the certify button back.
            case 0: {
                certifyButton.setVisibility(View.VISIBLE);
                certifyProgress.setVisibility(View.GONE);
                certifyText.setVisibility(View.GONE);
                showSnackbar(getString(R.string.device_parameter_38));
                break;
            }
            // Arrives 8 s after a filter command that got no reply. It resets the filter at
            // currentPosition to "0" and lets the list take clicks again.
            case 1: {

                AngelDeviceInvent angelDeviceInvent = inventList.get(currentPosition);
                showSnackbar(getString(R.string.device_parameter_41));
                angelDeviceInvent.setCertifiStatus("0");
                isCertifying = false;
                inventAdapter.notifyDataSetChanged();

                break;
            }
            // Replaces the spinner in the connect dialog with the close and reconnect buttons.
            case 3: {
                connectCloseButton.setVisibility(View.VISIBLE);
                connectReconnectButton.setVisibility(View.VISIBLE);
                connectProgress.setVisibility(View.GONE);
                connectFlagText.setVisibility(View.GONE);
                break;
            }
            // Sent 8 s after onCreate and 4 s after each connection. The dialog is closed only if
            // the link is up at that moment; otherwise it stays open.
            case 4: {
                // 123 is the connected state of the BLE controller
                if (bleManager.getState() == 123) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
                break;
            }

            // Comes from onConnected. It closes the dialog, ends the retry cycle and schedules one
            // more connected check 4 s later.
            case 6: {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    reconnectCount = 0;
                    isReconnecting = false;
                }
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(4, 4000);
                }
                break;
            }
            // Comes from onDisconnected and onConnectFailed, so every lost or failed link goes
            // through reconnect().
            case 7: {

                reconnect();

                break;
            }


            // Carries the CommandCertification from onCertification. Removing 0 and 1 cancels the
            // pending timeout, so a late timeout can't undo a reply that already arrived.
            case 8:
                CommandCertification commandCertification = (CommandCertification) msg.obj;
                handler.removeMessages(0);
                handler.removeMessages(1);
                handler.removeMessages(3);
                handler.removeMessages(4);
                // isPowerOnCertify tells the two kinds of reply apart. showBootCode sets it before
                // sending the boot command, and showFilterScanResult clears it before sending a
                // filter command.
                if (isPowerOnCertify) {
                    Log.e("0616", "开机result: " + commandCertification.getResult());
                    // The result must be a decimal integer string, and 0 means the device accepted
                    // the boot code. Success moves on to time sync through the presenter.
                    if (Integer.parseInt(commandCertification.getResult()) == 0) {
                        certificationPresenter.syncServerTime();

                    } else {
                        certifyButton.setVisibility(View.VISIBLE);
                        certifyText.setVisibility(View.GONE);
                        certifyProgress.setVisibility(View.GONE);
                        try {
                            Snackbar.make(recyclerView, getString(R.string.device_parameter_38), Snackbar.LENGTH_LONG).show();
                        } catch (Exception e) {

                        }
                    }

                } else {
                    Log.e("tag", "滤芯认证result ：" + Integer.parseInt(commandCertification.getResult()));
                    if (Integer.parseInt(commandCertification.getResult()) == 0) {
                        // The device accepted the filter command, so the server is asked to record
                        // the replacement for this filter. doneCount then grows in
                        // showFilterReplaceResult.
                        certificationPresenter.replaceFilter(inventList.get(currentPosition), device.getBtId());
                    } else {
                        // A non-zero reply returns the filter to status "0", clears isCertifying
                        // and re-enables the list.
                        inventList.get(currentPosition).setCertifiStatus("0");
                        isCertifying = false;
                        inventAdapter.notifyDataSetChanged();
                        recyclerView.setEnabled(true);
                        showSnackbar(getString(R.string.device_parameter_60));

                    }
                }
                break;
            // Code 546 is received and deliberately does nothing.
            case 546: {
                break;
            }


        }


    }

    /**
     * Opens QRCodeActivity with tip as its "scanTip" extra. The scanned text comes back to
     * onActivityResult under requestCode, which is 293 for the device or 294 for a filter.
     */
    private void startScanActivity(String tip, int requestCode) {
        Intent scanIntent = new Intent(this, QRCodeActivity.class);
        scanIntent.putExtra("scanTip", tip);
        startActivityForResult(scanIntent, requestCode);
    }


    /**
     * Builds the connect dialog only once, and later calls reuse it. It can't be cancelled by back
     * or outside touches, so only its own buttons close it.
     */
    private void initConnectDialog() {
        if (loadingDialog == null) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.widget_connect_ble, null);
            connectCloseButton = (Button) dialogView.findViewById(R.id.connect_btn_close);

            connectReconnectButton = (Button) dialogView.findViewById(R.id.connect_btn_recon);
            connectProgress = (ProgressBar) dialogView.findViewById(R.id.connect_progress);
            connectFlagText = (TextView) dialogView.findViewById(R.id.connect_textView_flag);

            // The dialog's back button leaves the whole screen through onBackPressed, which
            // returns RESULT_CANCELED.
            dialogView.findViewById(R.id.connect_btn_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CertificationFilterActivity.this.onBackPressed();
                }
            });

            loadingDialog = new BaseDialog(context, R.style.Dialog_IsFloating_Alpha);
            loadingDialog.setContentView(dialogView);
            loadingDialog.setWindowHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            connectCloseButton.setVisibility(View.GONE);
            connectReconnectButton.setVisibility(View.GONE);
            connectProgress.setVisibility(View.VISIBLE);
            connectFlagText.setVisibility(View.VISIBLE);
            connectCloseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Close ends the retry cycle without connecting again.
                    isReconnecting = false;
                    reconnectCount = 0;
                    loadingDialog.dismiss();
                }
            });
            connectReconnectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A manual retry starts a fresh cycle with count 0 and isReconnecting true, so
                    // further failures are retried automatically again.
                    connectCloseButton.setVisibility(View.GONE);
                    connectReconnectButton.setVisibility(View.GONE);
                    connectProgress.setVisibility(View.VISIBLE);
                    connectFlagText.setVisibility(View.VISIBLE);
                    reconnectCount = 0;
                    isReconnecting = true;
                    bleManager.connect(device.getMacAddress(), device.getBarCodeID());
                }
            });

        }
    }

    /**
     * Handles message 7. If the dialog is hidden, it opens it and starts a new cycle. The first
     * three calls in a cycle each call connect, bringing reconnectCount to 1, 2 and then 3; the
     * third clears isReconnecting. The next failure shows the close and reconnect buttons instead.
     */
    private void reconnect() {


        Log.i("kindergarten", "CERTIFI: Reconnet");

        // Pending dialog messages are dropped, so an older connected check or button message can't
        // act during the new attempt.
        if (null != handler) {
            handler.removeMessages(3);
            handler.removeMessages(4);
        }
        // With Bluetooth off nothing happens here; onBluetoothOn starts the connection again.
        if (!bluetoothAdapter.isEnabled()) {
            return;
        }

        if (bleManager != null && bleManager.getState() != 123 && device != null) {
            if (TextUtils.isEmpty(device.getMacAddress())) {
                return;
            }
            Log.i("kindergarten", "CERTIFI: Reconnet 1");
            // A hidden dialog means the link dropped after a success or a close, so the attempt
            // count starts again from zero.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                isReconnecting = true;
                reconnectCount = 0;
                showConnectDialog();
            }

            if (isReconnecting) {
                bleManager.connect(device.getMacAddress(), device.getBarCodeID());
                reconnectCount++;
                if (reconnectCount > 2) {
                    isReconnecting = false;
                    return;
                }
            } else {

                // Automatic attempts are used up, so the user picks close or reconnect.
                connectCloseButton.setVisibility(View.VISIBLE);
                connectReconnectButton.setVisibility(View.VISIBLE);
                connectProgress.setVisibility(View.GONE);
                connectFlagText.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Puts the dialog back into its spinner state before showing it. Before initConnectDialog has
     * run, for example when "btid" was missing, it does nothing.
     */
    private void showConnectDialog() {

        if (loadingDialog != null) {
            connectCloseButton.setVisibility(View.GONE);
            connectReconnectButton.setVisibility(View.GONE);
            connectFlagText.setVisibility(View.VISIBLE);
            connectProgress.setVisibility(View.VISIBLE);
            loadingDialog.show();
        }
    }

    /**
     * No snackbar is shown once the activity is finishing.
     */
    public void showSnackbar(String msg) {
        if (!isFinishing()) Snackbar.make(recyclerView, msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showDevice(boolean result, AngelDevice device) {
        // On failure, the device object carries the error message to show.
        if (!result) {
            showSnackbar(device.getMessage());
            return;
        }


        this.device = device;
        deviceNameText.setText(device.getAlias());

        // Status "0" offers boot certification and hides the filters; any other status hides the
        // button and shows the filter list.
        if ("0".equals(device.getStatus())) {
            certifyButton.setVisibility(View.VISIBLE);
            certifyButton.setClickable(true);
            certifyText.setVisibility(View.GONE);
            filterRelative.setVisibility(View.GONE);
        } else {
            // Status "1" routes the next device reply to the filter branch of message 8.
            if (device.getStatus().equals("1")) {
                isPowerOnCertify = false;
            }
            certifyButton.setVisibility(View.GONE);
            certifyButton.setClickable(false);
            certifyText.setVisibility(View.VISIBLE);
            filterRelative.setVisibility(View.VISIBLE);
        }

        // The filter list is parsed from the device's inventory JSON. A null result stops here,
        // leaving the previous list and adapter in place.
        List<AngelDeviceInvent> temp = AngelJsonMapper.parseDeviceInvents(device.getDeviceInvent());
        if (temp == null || temp.size() < 0) return;

        if (inventList != null) inventList.clear();
        for (int i = 0; i < temp.size(); i++)
            inventList.add(temp.get(i));
        if (isFirstLoad) {//初次加载，记下需要认证的滤芯数
            // Counted only once, so filters confirmed later don't lower the target. For example, 3
            // of 4 filters at "0" give needCertifyCount 3, and finishing then waits for three
            // successful replacements.
            for (int i = 0; i < inventList.size(); i++) {
                if (inventList.get(i).getCertifiStatus().equals("0")) {
                    needCertifyCount++;
                }
            }
            Log.e("tag", "needCertNum" + needCertifyCount);
            isFirstLoad = false;
        }

        // Each refresh builds a new adapter and click listener over the same inventList.
        inventAdapter = new CertificationFilterAdapter(this, inventList);
        inventAdapter.setListener(new InventoryClickListener() {

            @Override
            public void onInventoryClick(AngelDeviceInvent inventory) {
                if (isCertifying) {
                    CommonUtils.showToast(context, getString(R.string.device_parameter_64), Toast.LENGTH_SHORT);
                } else {
                    // A filter step is allowed only when getIsboot() parses to 0; any other value
                    // shows a toast.
                    if (Integer.parseInt(CertificationFilterActivity.this.device.getIsboot()) == 0) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // 128 opens the filter scan once the camera is granted, for this filter.
                            currentPosition = inventory.getCurrentPosition();
                            ActivityCompat.requestPermissions(CertificationFilterActivity.this, new String[]{Manifest.permission.CAMERA}, 128);
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(CertificationFilterActivity.this, Manifest.permission.CAMERA)) {
                                CommonUtils.showToast(context, "相机权限未开启，请手动开启", Toast.LENGTH_SHORT);
                            }
                        } else {
                            currentPosition = inventory.getCurrentPosition();
                            // A filter with certifiAfter "1" and serviceFlag 1 needs a scanned
                            // code (request 294). Every other filter is marked "8" and goes
                            // straight to queryFilterParam.
                            if (("1".equals(inventory.getCertifiAfter())) && inventory.getServiceFlag() == 1) {

                                startScanActivity("扫描正品滤芯 进行滤芯认证", 294);

                            } else {
                                final AngelDeviceInvent angelDeviceInvent = inventList.get(currentPosition);
                                angelDeviceInvent.setCertifiStatus("8");
                                isCertifying = true;
                                inventAdapter.notifyDataSetChanged();
                                certificationPresenter.queryFilterParam(angelDeviceInvent, btId);
                            }
                        }

                    } else {
                        CommonUtils.showToast(context, getString(R.string.device_parameter_31), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        recyclerView.setAdapter(inventAdapter);


        Log.e("tag", "device status: " + device.getStatus() + "  done:" + doneCount + "  need:" + needCertifyCount);
        // With status "2", the screen finishes once doneCount reaches needCertifyCount, or at once
        // if none needed certifying. For example, need 2 and done 2 disconnect and return
        // RESULT_OK.
        if ("2".equals(device.getStatus())) {
            if (doneCount == needCertifyCount || needCertifyCount == 0) {

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (bleManager != null && bleManager.getState() == 123) {
                    bleManager.disconnect();
                }
                setResult(RESULT_OK);
                finish();
                return;
            }
        }

        if (device == null || TextUtils.isEmpty(device.getMacAddress())) {
            CommonUtils.showToast(context, getString(R.string.device_parameter_59), Toast.LENGTH_SHORT);
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            return;
        }
        // If the link already goes to this device's MAC, the dialog simply closes. If it goes to
        // another device, disconnect triggers message 7, and reconnect() then connects to this
        // device because isReconnecting is true and the dialog is showing.
        if (bleManager.getState() == 123) {
            if (device.getMacAddress().equals(bleManager.mac)) {
                loadingDialog.dismiss();
            } else {
                bleManager.disconnect();
                isReconnecting = true;
                reconnectCount = 0;
                showConnectDialog();

            }
        } else {
            showConnectDialog();
            bleManager.connect(device.getMacAddress(), device.getBarCodeID());
        }
    }

    /**
     * On success, the filter section is shown and the device is queried again so the list reflects
     * the new status.
     */
    @Override
    public void showVerifyResult(boolean result, String msg) {
        if (result) {
            certifyButton.setVisibility(View.GONE);
            certifyProgress.setVisibility(View.GONE);
            certifyText.setVisibility(View.VISIBLE);
            filterRelative.setVisibility(View.VISIBLE);
            certificationPresenter.queryDevice(device.getBtId());
        } else {
            certifyButton.setVisibility(View.VISIBLE);
            certifyProgress.setVisibility(View.GONE);
            certifyText.setVisibility(View.GONE);
            showSnackbar(msg);
        }
    }

    /**
     * On success, msg is the payload for set command 3. It is sent only while connected, and the
     * certify button comes back otherwise.
     */
    @Override
    public void showBootCode(boolean result, String msg, String filterCode) {
        if (result) {

            if (bleManager.getState() == 123) {
                // The flag is set before sending so the reply takes the boot branch of message 8.
                // Message 0 fires after 8 s if no reply comes.
                isPowerOnCertify = true;
                bleManager.send(CommandBuilder.buildSetCommand(3, msg));
                handler.sendEmptyMessageDelayed(0, 8000);


            } else {
                showSnackbar(getString(R.string.device_parameter_41));
                certifyButton.setVisibility(View.VISIBLE);
                certifyText.setVisibility(View.GONE);
                certifyProgress.setVisibility(View.GONE);

            }
        } else {
            certifyButton.setVisibility(View.VISIBLE);
            certifyProgress.setVisibility(View.GONE);
            certifyText.setVisibility(View.GONE);
            showSnackbar(msg);

        }

    }

    /**
     * time is passed to buildTimeCommand as the time string. Nothing is sent unless the controller
     * is in state 123.
     */
    @Override
    public void showServerTime(final String time) {
        Log.e("AAA", "服务器时间： " + time);
        if (bleManager.getState() == 123) {
            Log.e("AAA", "发送校时指令");

            bleManager.send(CommandBuilder.buildTimeCommand(time));

        } else {
            CommonUtils.showToast(context, "蓝牙连接失败请重新认证", Toast.LENGTH_SHORT);
        }

    }


    /**
     * Either outcome clears isCertifying. On success the device is queried again, and showDevice
     * decides whether to finish.
     */
    @Override
    public void showFilterReplaceResult(boolean result, String msg) {
        if (result) {
            // doneCount counts filters the device confirmed and the server recorded. showDevice
            // compares it with needCertifyCount to decide when to finish.
            doneCount++;
            certificationPresenter.queryDevice(device.getBtId());
        } else {
            showSnackbar(msg);
            // On failure, only this filter goes back to "0"; the list stays loaded.
            inventList.get(currentPosition).setCertifiStatus("0");

        }
        isCertifying = false;
        inventAdapter.notifyDataSetChanged();
    }

    /**
     * On success, the scanned code is kept as the filter's qrCode. The set command index is 3 plus
     * the filter's seqNum, so seqNum 2 sends index 5, and message 1 fires after 8 s without a
     * reply.
     */
    @Override
    public void showFilterScanResult(boolean result, String msg, String code) {
        if (result) {
            inventList.get(currentPosition).setQrCode(code);
            if (bleManager.getState() == 123) {


                isPowerOnCertify = false;
                bleManager.send(CommandBuilder.buildSetCommand(3 + inventList.get(currentPosition).getSeqNum(), msg));
                handler.sendEmptyMessageDelayed(1, 8000);


            } else {
                showSnackbar(getString(R.string.device_parameter_49));
                inventList.get(currentPosition).setCertifiStatus("0");
                isCertifying = false;
                inventAdapter.notifyDataSetChanged();

            }
        } else {
            inventList.get(currentPosition).setCertifiStatus("0");
            isCertifying = false;
            inventAdapter.notifyDataSetChanged();
            showSnackbar(msg);
        }

    }

    /**
     * Sends the same filter command as showFilterScanResult but without a scanned code.
     * isPowerOnCertify isn't changed here, so the reply takes the filter branch of message 8 only
     * while that flag is already false.
     */
    @Override
    public void showFilterParamResult(boolean result, String msg) {
        if (result) {

            if (bleManager.getState() == 123) {


                bleManager.send(CommandBuilder.buildSetCommand(3 + inventList.get(currentPosition).getSeqNum(), msg));
                handler.sendEmptyMessageDelayed(1, 8000);

            } else {
                showSnackbar(getString(R.string.device_parameter_49));
                inventList.get(currentPosition).setCertifiStatus("0");
                isCertifying = false;
                inventAdapter.notifyDataSetChanged();

            }
        } else {
            showSnackbar(msg);
            inventList.get(currentPosition).setCertifiStatus("0");
            isCertifying = false;
            inventAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A missing or empty "scanResult" does nothing, for example when the user backs out of the
     * scanner. In the 294 path the filter wasn't marked yet, so nothing needs resetting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || data.getStringExtra("scanResult") == null || data.getStringExtra("scanResult").isEmpty())
            return;
        // Boot scan: the spinner is shown and the scanned text is sent with the device's btId to
        // fetchAuthCode.
        if (requestCode == 293) {
            certifyProgress.setVisibility(View.VISIBLE);
            certifyButton.setVisibility(View.GONE);
            certifyText.setVisibility(View.GONE);
            certificationPresenter.fetchAuthCode(data.getStringExtra("scanResult"), device.getBtId());
        } else if (requestCode == 294) {

            // Marks the filter in flight before the server call. showFilterReplaceResult clears
            // isCertifying on both success and failure.
            inventList.get(currentPosition).setCertifiStatus("8");
            isCertifying = true;
            inventAdapter.notifyDataSetChanged();
            certificationPresenter.scanFilter(inventList.get(currentPosition), data.getStringExtra("scanResult"));

        }
    }

    @Override
    public void showAliasResult(boolean result, String msg) {

    }

    /**
     * Every exit through back closes the dialog and reports RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        setResult(RESULT_CANCELED);
        finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.certifi_device_btn:
                if (device == null || TextUtils.isEmpty(device.getMacAddress())) {
                    CommonUtils.showToast(context, getString(R.string.device_parameter_59), Toast.LENGTH_SHORT);
                } else {
                    if (!bluetoothAdapter.isEnabled()) {
                        CommonUtils.showToast(context, getString(R.string.device_parameter_63), Toast.LENGTH_SHORT);
                        return;
                    }
                    // When not connected, the tap only starts a connection; the user taps again
                    // once connected to start scanning.
                    if (bleManager.getState() != 123) {
                        showConnectDialog();
                        bleManager.connect(device.getMacAddress(), device.getBarCodeID());
                    } else {
                        // Boot scanning is allowed only when getIsboot() parses to 0. A missing
                        // camera permission goes through request 127 instead.
                        if (Integer.parseInt(device.getIsboot()) == 0) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(CertificationFilterActivity.this, new String[]{Manifest.permission.CAMERA}, 127);
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(CertificationFilterActivity.this, Manifest.permission.CAMERA)) {
                                    CommonUtils.showToast(context, "相机权限未开启，请手动开启", Toast.LENGTH_SHORT);
                                }
                            } else {
                                startScanActivity("扫描设备二维码 进行设备开机认证", 293);
                            }
                        } else {
                            CommonUtils.showToast(context, getString(R.string.device_parameter_31), Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_filter_certification);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        TextView mToolbarTitle = (TextView) findViewById(R.id.widget_toolbar_title);
        mToolbarTitle.setText(getResources().getString(R.string.ble_parameter_7));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationIcon(ContextCompat.getDrawable(context, R.mipmap.icon_device_4));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Starting as true means a failure of the first connect from showDevice is retried
        // automatically.
        isReconnecting = true;
        inventList = new ArrayList<>();

        recyclerView = (RecyclerView) findViewById(R.id.filter_certification_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        deviceNameText = (TextView) findViewById(R.id.certifi_device_name);
        certifyButton = (Button) findViewById(R.id.certifi_device_btn);
        certifyButton.setOnClickListener(this);
        certifyText = (TextView) findViewById(R.id.certifi_device_text);
        certifyProgress = (ProgressBar) findViewById(R.id.certifi_device_progress);


        filterRelative = (RelativeLayout) findViewById(R.id.certifi_filter_relative);
        // The handler must exist before the BLE listener below can post messages to it.
        handler = new CertificationHandler(this);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bleManager = BleController.create(context, new BleConnectionListener() {

            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnected() {
                if (!isFinishing())
                    handler.sendEmptyMessage(6);
            }

            @Override
            public void onDisconnected() {
                if (!isFinishing())
                    handler.sendEmptyMessage(7);
            }

            @Override
            public void onConnectFailed() {
                if (!isFinishing())
                    handler.sendEmptyMessage(7);

            }

            @Override
            public void onScanTimeout() {

            }

            @Override
            public void onBluetoothDisabled() {

            }
        });
        btId = getIntent().getStringExtra("btid");


        // Without a "btid" only a toast is shown. The presenter, dialog, command listener and
        // receiver stay null, and later steps check for that.
        if (btId == null || btId.isEmpty()) {
            CommonUtils.showToast(context, getString(R.string.device_parameter_57), Toast.LENGTH_SHORT);

        } else {

            certificationPresenter = new DevicePresenter(this, this);
            certificationPresenter.queryDevice(btId);
            initConnectDialog();
            // First connected check, 8 s after start.
            handler.sendEmptyMessageDelayed(4, 8000);
            commandListener = new CommandListener() {

                @Override
                public void onText(String s) {
                }

                @Override
                public void onCacheData(CommandCacheData commandCacheData) {

                }

                @Override
                public void onCacheData3(CommandCacheData3 commandCacheData3) {

                }

                @Override
                public void onRealTime(CommandRealTime commandRealTime) {

                }

                @Override
                public void onControl(CommandControl commandControl) {

                }

                @Override
                public void onTiming(final CommandTiming commandTiming) {
                    // Runs on the BLE thread; the result goes to the screen on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    // Result 0 means the device took the time. Boot status is then submitted with
                    // the barcode, btId and the last coordinates, which can still be null.
                    if (Integer.parseInt(commandTiming.getResult()) == 0) {
                        Log.e("tag", "开机校时成功");
                        certificationPresenter.submitBootStatus(device.getBarCodeID(), device.getBtId(),
                                locationCoordinates);
                    } else {
                        CommonUtils.showToast(context, "开机校时失败请重新认证", Toast.LENGTH_SHORT);
                    }
                        }
                    });
                }

                @Override
                public void onCertification(CommandCertification commandCertification) {
                    // The reply goes through message 8 so it is handled on the main thread, where
                    // it can cancel the pending timeouts.
                    if (!isFinishing())
                        handler.sendMessage(handler.obtainMessage(8, commandCertification));
                }

                @Override
                public void onWarn(CommandWarn commandWarn) {

                }

                @Override
                public void onCacheWater(CommandCacheWater commandCacheWater) {

                }
            };

            if (bleManager != null)
                bleManager.setListener(commandListener);


            // The receiver reports Bluetooth on and off to onBluetoothOn and onBluetoothOff.
            // onStop removes it and onRestart adds it back.
            bluetoothReceiver = new BluetoothStateReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, intentFilter);

        }


    }


    /**
     * The dialog and location manager references are dropped before the normal teardown.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog = null;
        }
        // A newer instance may have replaced the static handler already; that one is left to it.
        if (handler != null && handler.activityWeakReference.get() == this) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (locationManager != null) {
            locationManager = null;
        }


        super.onDestroy();
    }

    /**
     * Only the first grant result is checked. Request 127 opens the device scan (293), 128 opens
     * the filter scan (294), other codes are ignored, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String tip = "";
            int startCode = 0;
            switch (requestCode) {

                case 127:
                    tip = "扫描设备二维码 进行设备开机认证";
                    startCode = 293;
                    break;

                case 128:
                    tip = "扫描正品滤芯 进行滤芯认证";
                    startCode = 294;
                    break;

                default:
                    return;
            }

            startScanActivity(tip, startCode);

        }
    }

    @Override
    protected void onResume() {

        super.onResume();


    }


    /**
     * A new LocationHelper is created on every start and stopped in onStop, so fixes only arrive
     * while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        locationHelper = new LocationHelper(getApplicationContext());
        locationHelper.addListener(locationListener);
        locationHelper.setOption(locationHelper.getDefaultOption());
        locationHelper.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The receiver that onStop removed is registered again.
        if (bluetoothReceiver != null) {
            registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    /**
     * Location updates stop here. A failure to unregister the receiver, such as one already
     * removed, is ignored.
     */
    @Override
    protected void onStop() {
        locationHelper.removeListener(locationListener);
        locationHelper.stop();
        if (bluetoothReceiver != null) {
            try {
                unregisterReceiver(bluetoothReceiver);
            } catch (Exception e) {

            }

        }
        super.onStop();
    }

    /**
     * Turning Bluetooth off closes the connect dialog, since no attempt can succeed.
     */
    @Override
    public void onBluetoothOff() {
        CommonUtils.showToast(context, getString(R.string.device_parameter_62), Toast.LENGTH_SHORT);
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * When Bluetooth comes back, the device connects again once its MAC address is known.
     */
    @Override
    public void onBluetoothOn() {
        CommonUtils.showToast(context, getString(R.string.device_parameter_61), Toast.LENGTH_SHORT);
        if (device != null && !TextUtils.isEmpty(device.getMacAddress())) {
            showConnectDialog();
            bleManager.connect(device.getMacAddress(), device.getBarCodeID());
        }

    }


}
