/*
 * Runs a Bluetooth LE scan for nearby devices whose names start with "AGL", lists them, and binds
 * the one the user taps. setScanning starts or stops the scan and arms a 24-second stop. Scan
 * results arrive in scanCallback, which filters them and posts each new device to the static
 * MessageHandler; dispatchMessage then adds it to the list adapter or ends the scan. A tap goes to
 * BindPresenter, which reports back through showBoundDevice, showBindError or onNetworkError. A
 * broadcast receiver starts and stops scanning as the Bluetooth radio turns on and off, and is
 * registered again after the activity restarts.
 */
package com.galdavo.purification.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavo.purification.PurificationBluetoothActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.adapter.ScanDeviceAdapter;
import com.galdavo.purification.callback.BluetoothStateListener;
import com.galdavo.purification.callback.BindView;
import com.galdavo.purification.callback.ScannedDeviceClickListener;
import com.galdavo.purification.broadcast.BluetoothStateReceiver;
import com.galdavo.purification.entity.AngelDevice;
import com.galdavo.purification.entity.ScanDeviceBean;
import com.galdavo.purification.presenter.BindPresenter;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.widget.ConfirmDialog;
import cn.com.galdavo.ble.codec.HexUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceScanActivity extends PurificationBluetoothActivity implements BindView, BluetoothStateListener,ScannedDeviceClickListener {

    private Context context = this;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Read by the options menu to pick its icon, and by onOptionsItemSelected to ignore presses
     * while a scan runs.
     */
    private boolean scanning = false;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ScanDeviceAdapter deviceAdapter;
    /**
     * Addresses already listed during the current scan, used to drop repeat advertisements;
     * setScanning(true) empties it, so each new scan lists every device again.
     */
    private List<String> foundAddresses = new ArrayList<>();
    private BindPresenter scanPresenter;
    /**
     * Static, so all instances share it; it is created in initViews and set to null in onDestroy
     * and onBackPressed.
     */
    private static MessageHandler handler;
    private BluetoothStateReceiver stateReceiver;
    private ConfirmDialog loadingDialog;

    /**
     * Replaces any open dialog with a new one that only its confirm button can close, since back
     * presses and outside touches are turned off; callers pass type 0 while binding and 1 for
     * errors.
     */
    private void showDialog(String info,int type){
        if (loadingDialog !=null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ConfirmDialog(context,info,type);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        loadingDialog.setListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
public void onScannedDeviceClick(ScanDeviceBean bean) {

    if (bean.getName() != null && !bean.getName().isEmpty()) {
        showDialog(context.getString(R.string.device_parameter_32), 0);
        setScanning(false);
        scanPresenter.bindDevice(bean);
    } else {
        CommonUtils.showToast(context, "蓝牙码获取失败", Toast.LENGTH_SHORT);
        return;
    }
}

    @Override
    public void showBindError(String info) {
        showDialog(info,1);
    }

    @Override
    public void onNetworkError() {
        showDialog("设备匹配失败 请联系后台",1);
    }

    @Override
    public void onBluetoothOff() {
        setScanning(false);
    }

    @Override
    public void onBluetoothOn() {
        setScanning(true);
    }

    // Holds the activity weakly so pending messages do not leak it
    private static class MessageHandler extends Handler {
        private final WeakReference<DeviceScanActivity> activityRef;
        public MessageHandler(DeviceScanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceScanActivity activity = activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    /**
     * Runs on the handler's thread: what 0 carries a ScanDeviceBean to add to the list, and what 1
     * is the delayed stop that setScanning schedules.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                ScanDeviceBean bean = (ScanDeviceBean) msg.obj;
                deviceAdapter.addDevice(bean);
            }
            break;
            case 1: {
                setScanning(false);
            }
            break;
            default: {
            }
        }
    }

    /**
     * The order matters here: the adapter and handler must exist before setScanning(true), because
     * that call clears the adapter and posts the timed stop through the handler.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        TextView title = (TextView) findViewById(R.id.widget_toolbar_title);
        title.setText(getResources().getString(R.string.ble_parameter_1));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable nav = ContextCompat.getDrawable(context,R.mipmap.icon_device_4);
        toolbar.setNavigationIcon(nav);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.scan_device_progress);
        progressBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.scan_device_recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);
        recyclerView.addItemDecoration(itemDecoration);
        deviceAdapter = new ScanDeviceAdapter(context);
        deviceAdapter.setListener(this);
        recyclerView.setAdapter(deviceAdapter);
        scanPresenter = new BindPresenter(this,this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        handler = new MessageHandler(this);
        if (bluetoothAdapter.isEnabled()) {
            setScanning(true);
        }
        // This first registration pairs with the unregister in onStop; onRestart registers the
        // receiver again.
        stateReceiver = new BluetoothStateReceiver(this);
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, itFilter);
    }

    @Override
    public void showBoundDevice(AngelDevice device) {
        if (loadingDialog !=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_device_scan);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_menu, menu);
        if (scanning){
            menu.findItem(R.id.scanning_start).setIcon(R.mipmap.icon_scan_ble);
            menu.findItem(R.id.scanning_start).setCheckable(false);
        }else {
            menu.findItem(R.id.scanning_start).setIcon(R.mipmap.icon_scan_ble_select);
            menu.findItem(R.id.scanning_start).setCheckable(true);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (deviceAdapter != null) {
            deviceAdapter.clear();
            deviceAdapter.release();
            deviceAdapter = null;
        }
        // Exceptions from stopping the scan are swallowed so that super.onDestroy always runs.
        try {
            setScanning(false);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (scanning) {
            return true;
        }

        if (bluetoothAdapter.isEnabled()) {
            setScanning(true);
            invalidateOptionsMenu();
        } else {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 292);
        }
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The receiver that onStop removed is registered again.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (stateReceiver != null) {
            try {
                unregisterReceiver(stateReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called for each LE advertisement. It drops records that fail HexUtil.containsServiceUuid,
     * devices with no name, and addresses already listed. Only names starting with "AGL" are
     * recorded and posted; a device named "XYZ" is never recorded, so its later advertisements
     * pass through these checks again.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.i("kindergarten", "scanDevice: mac  " + device.getAddress() + "    name: " + device.getName());
            if(!HexUtil.containsServiceUuid(scanRecord)) {
                return;
            }

            String name = device.getName();

            if((name == null) || name.isEmpty() ) {
                return;
            }


            if (foundAddresses.contains(device.getAddress())){
                return;
            }

            if(name.startsWith("AGL")){
                foundAddresses.add(device.getAddress());
            }else {
                return;
            }

            ScanDeviceBean bean = new ScanDeviceBean();
            bean.setName(name);
            bean.setRssi(rssi);
            bean.setAddress(device.getAddress());

            try
            {
                // Posting is skipped once the activity is finishing; the catch logs any failure,
                // such as a null handler after onBackPressed.
                if (!isFinishing()) {
                    Message msg = Message.obtain(handler, 0, bean);
                    handler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e("kindergarten","DeviceScanActivity: addDevice(*)");
            }


        }
    };

    public void setProgressVisible(boolean visible) {
        // Uses INVISIBLE rather than the GONE set in initViews, so the bar keeps its layout space
        // once a scan has run; the menu is rebuilt to match.
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Starting clears the list and restarts LE scanning; stopping only calls stopLeScan and hides
     * the progress bar.
     */
    public void setScanning(boolean scan) {
        scanning = scan;
        if (scanning) {
            // Any classic discovery is cancelled first, so it does not run alongside the LE scan.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            // stop the scan automatically after 24 seconds; an earlier scan's stop is dropped
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 24000);
            foundAddresses.clear();
            deviceAdapter.clear();
            deviceAdapter.notifyDataSetChanged();
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        setProgressVisible(scanning);
    }

    @Override
    public void onBackPressed() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (deviceAdapter != null) {
            deviceAdapter.clear();
            deviceAdapter.release();
            deviceAdapter = null;
        }
        setScanning(false);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("tag","SCAN "+"request:"+requestCode+"  result:"+resultCode);
        // Only results for the enable-Bluetooth request are handled: RESULT_OK starts a scan, and
        // a result code of 292 is passed on to this activity's caller before it finishes.
        if (requestCode != 292) {
            return;
        }

        if (resultCode == RESULT_OK) {
            setScanning(true);
        }

        if(resultCode == 292){
            setResult(292);
            finish();
        }
    }
}
