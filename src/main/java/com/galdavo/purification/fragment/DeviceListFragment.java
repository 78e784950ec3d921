/*
 * Shows the user's bound devices in two swipe lists, certified and uncertified, and each row can
 * be swiped to a delete action that unbinds the device on the server. setDevices fills both lists
 * from outside. The adapters wrap the same list objects the fragment changes, so each change is
 * published with notifyDataSetChanged. Row taps and the add footer launch activities for a result
 * with codes 272, 273 and 274. Before each launch the host, reached through DeviceListListener,
 * shows progress, and onActivityResult tells it to hide the progress again. The host is also told
 * the barcode of each certified device that gets unbound.
 */
package com.galdavo.purification.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galdavo.widget.swipemenu.SwipeMenu;
import cn.com.galdavo.widget.swipemenu.SwipeMenuCreator;
import cn.com.galdavo.widget.swipemenu.SwipeMenuItem;
import cn.com.galdavo.widget.swipemenu.SwipeMenuListView;

import com.galdavo.purification.R;
import com.galdavo.purification.activity.CertificationFilterActivity;
import com.galdavo.purification.activity.DeviceInfoActivity;
import com.galdavo.purification.activity.DeviceScanActivity;
import com.galdavo.purification.adapter.DeviceListAdapter;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.entity.AngelDevice;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.util.DensityUtil;
import com.galdavo.purification.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DeviceListFragment extends Fragment{

    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private DeviceListListener listener;
    /**
     * Both lists are created in the constructor and never reassigned, so every adapter built over
     * them sees later clear and add calls.
     */
    private List<AngelDevice> certifiedDevices;
    private List<AngelDevice> uncertifiedDevices;

    private SwipeMenuListView uncertifiedListView;
    private SwipeMenuListView certifiedListView;

    private TextView certifiedHint;
    private TextView uncertifiedHint;

    private View rootView;
    private DeviceListAdapter certifiedAdapter;
    private DeviceListAdapter uncertifiedAdapter;

    private NetworkManager httpClient;
    private UserRepository requestParamsProvider;
    private Button addButton;

    public DeviceListFragment() {
        certifiedDevices = new ArrayList<>();
        uncertifiedDevices = new ArrayList<>();
    }

    public static DeviceListFragment newInstance(String param1, String param2) {
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up the device at position in the chosen list and posts its btid. On success the row at
     * that same position is removed, so the list must not change order while the request is in
     * flight.
     */
    private void unbindDevice(final int position, final boolean isCertifiedDevice){

        AngelDevice device ;
        String btId;
        // An out-of-range position, or a failure reading the device, ends the call silently and
        // nothing is sent.
        try {
            if(isCertifiedDevice){
                device = certifiedDevices.get(position);
            }else{
                device = uncertifiedDevices.get(position);
            }
            btId = device.getBtId();
        }catch (Exception e){
            return;
        }
        Map<String,Object> params = requestParamsProvider.toParamMap();
        params.put("btid", btId);

        httpClient.postJson(getContext(), "https://iot.purifier.example/iot/device/unbindDevice", params, new NetworkManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Only a certified unbind passes the barcode ID to the host. An uncertified row is
                // simply dropped from its list.
                if(isCertifiedDevice){
                    AngelDevice unboundDevice = certifiedDevices.get(position);
                    Log.e("tag", "delete barcodeId: " + unboundDevice.getBarCodeID());
                    listener.onDeviceUnbound(unboundDevice.getBarCodeID());
                    certifiedDevices.remove(position);
                    certifiedAdapter.notifyDataSetChanged();
                }else{
                    uncertifiedDevices.remove(position);
                    uncertifiedAdapter.notifyDataSetChanged();
                }

                // Hides a section's header once its list is empty, the same rule setDevices
                // applies.
                if (uncertifiedDevices.size() <= 0) {
                    uncertifiedHint.setVisibility(View.GONE);
                }

                if (certifiedDevices.size() <= 0) {
                    certifiedHint.setVisibility(View.GONE);
                }
                listener.hideProgress();
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                // A transport failure after onDetach (listener cleared) finds no screen left.
                if (listener == null) return;
                listener.hideProgress();
            }

            @Override
            public void onError(JSONObject error) {
                listener.hideProgress();
                CommonUtils.showToast(getActivity(), "解绑失败", Toast.LENGTH_SHORT);
            }
        });
    }

    private void initViews(){
        requestParamsProvider = new UserRepository(getActivity().getApplicationContext());
        httpClient = NetworkManager.getInstance(getActivity());

        certifiedHint = (TextView) rootView.findViewById(
                R.id.device_listview_flag1);
        // Both headers start hidden. setDevices shows each one only when its list has entries.
        certifiedHint.setVisibility(View.GONE);

        uncertifiedHint = (TextView) rootView.findViewById(
                R.id.device_listview_flag2);
        uncertifiedHint.setVisibility(View.GONE);

        certifiedListView = (SwipeMenuListView) rootView.findViewById(
                R.id.device_listview_certifi);
       // The adapter gets the list field itself, so a later clear or add followed by
       // notifyDataSetChanged updates what it shows.
       certifiedAdapter= new DeviceListAdapter(
                getActivity(), certifiedDevices, true);
        certifiedListView.setAdapter(certifiedAdapter);

        // The add-device button lives in a footer view below the uncertified list.
        final View layout = LayoutInflater.from(getActivity()).inflate(
                R.layout.widget_device_footview, null);
        uncertifiedListView = (SwipeMenuListView) rootView.findViewById(
                R.id.device_listview_non);

        addButton = (Button) layout.findViewById(
                R.id.device_btn_add);
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setTabsEnabled(false);
                listener.showProgress();
                Intent intent = new Intent(getActivity(), DeviceScanActivity.class);
                // Code 274 returns to onActivityResult, which hides the progress and enables the
                // tabs again.
                startActivityForResult(intent, 274);
                // Disabled so a repeated tap can't launch a second scan. onResume() makes it clickable
                // again.
                addButton.setClickable(false);
            }
        });
        uncertifiedListView.addFooterView(layout);

        uncertifiedAdapter = new DeviceListAdapter(
                getActivity(), uncertifiedDevices, false);
        uncertifiedListView.setAdapter(uncertifiedAdapter);

        // One creator serves both lists, so every row in either list gets one delete item. The
        // click handlers therefore do not read the index argument.
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setBackground(R.color.color_delete);
                // The width is 90dp converted to pixels for the screen density.
                deleteItem.setWidth(DensityUtil.dp2px(90.0F));
                deleteItem.setTitle(R.string.device_delete);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }
        };
        certifiedListView.setMenuCreator(menuCreator);
        certifiedListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Asks for confirmation, naming the device by its alias. Only pressing confirm
                // calls unbindDevice; position is final so the listener can capture it.
                final ConfirmDialog dialog = new ConfirmDialog(getContext(), getString(R.string.ble_parameter_6) +" " + certifiedDevices.get(position).getAlias() + " ?",2);
                dialog.show();
                dialog.setListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        unbindDevice(position,true);
                    }
                });
            }
        });
        certifiedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("tag", "home device disconnect");
                // The progress stays up and the tabs stay locked until code 272 comes back to
                // onActivityResult.
                listener.showProgress();
                listener.setTabsEnabled(false);
                Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                // DeviceInfoActivity receives the device's btid as its only extra.
                intent.putExtra("btid", certifiedDevices.get(position).getBtId());
                startActivityForResult(intent, 272);
            }
        });

        uncertifiedListView.setMenuCreator(menuCreator);
        uncertifiedListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                final ConfirmDialog dialog = new ConfirmDialog(getContext(), getString(R.string.ble_parameter_6) +" " + uncertifiedDevices.get(position).getAlias() + " ?",2);
                dialog.show();
                dialog.setListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        unbindDevice(position,false);
                    }
                });
            }
        });
        uncertifiedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add footer is the row after the last device and has no device of its own.
                if (position >= uncertifiedDevices.size()) return;
                Log.e("tag", "home device disconnect");
                listener.showProgress();

                AngelDevice device = uncertifiedDevices.get(position);
                Intent intent = new Intent(getActivity(), CertificationFilterActivity.class);
                intent.putExtra("btid", device.getBtId());
                // Tabs stay enabled for this path. The result handler (273) hides the progress
                // whatever the result and moves to tab 0 only on RESULT_OK.
                startActivityForResult(intent, 273);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is cached so a recreated view reuses the same hierarchy. The certifiedListView
        // check makes initViews run only once.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_device, container, false);
        }

        if(certifiedListView==null) initViews();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than these three fall through with no change.
        switch (requestCode){
            case 272:
                listener.hideProgress();
                listener.setTabsEnabled(true);
                break;
            case 273:
                // RESULT_OK is Activity's static constant read through the instance. The host
                // switches to tab 0 only when certification succeeds.
                if(resultCode==getActivity().RESULT_OK){
                    listener.setCurrentTab(0);
                }
                listener.hideProgress();
                break;
            case 274:
                listener.hideProgress();
                listener.setTabsEnabled(true);
                break;

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // listener is set only if the context implements DeviceListListener. Every listener call
        // in this class but the unbind's onNetworkFailure dereferences it without a check.
        if(context instanceof DeviceListListener){
            listener = (DeviceListListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        if(addButton!=null){
            addButton.setClickable(true);
        }
        // Calling this directly makes both lists request focus on every resume, not only when a
        // caller changes the hint.
        setUserVisibleHint(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Replaces the contents of both lists with list, split by status. The clears are published
     * before anything else, so a null list leaves both sections empty. Example: statuses "2", "1"
     * and null give one certified and two uncertified devices, because only the exact string "2"
     * counts as certified. The headers are looked up in initViews, so it must have run first.
     */
    public void setDevices(List<AngelDevice> list) {

        Log.i("kindergarten", "Device List");
        if (certifiedDevices != null) {
            certifiedDevices.clear();
            if (certifiedAdapter != null) {
                certifiedAdapter.notifyDataSetChanged();
            }
        }
        if (uncertifiedDevices != null) {
            uncertifiedDevices.clear();
            if (uncertifiedAdapter != null) {
                uncertifiedAdapter.notifyDataSetChanged();
            }
        }

        if(list==null){
            return;
        }

        // 分类
        for (int i = 0; i < list.size(); i++) {
            AngelDevice device = list.get(i);
            if("2".equals(device.getStatus())){
                // 已认证设备
                certifiedDevices.add(device);
            }else{
                // 未认证设备
                uncertifiedDevices.add(device);
            }
        }

        if (certifiedDevices.size() > 0) {
            certifiedHint.setVisibility(View.VISIBLE);
        }

        if (uncertifiedDevices.size() > 0) {
            uncertifiedHint.setVisibility(View.VISIBLE);
        }

        // For a non-empty list a fresh adapter is built over the same list object and set again.
        // An empty list keeps its old adapter, which already shows the cleared list.
        if(certifiedListView!=null&&certifiedDevices!=null&&certifiedDevices.size()>0){
            certifiedHint.setVisibility(View.VISIBLE);
            certifiedAdapter = new DeviceListAdapter(
                    getActivity(), certifiedDevices, true);
            certifiedListView.setAdapter(certifiedAdapter);
        }else{
            certifiedHint.setVisibility(View.GONE);
        }

        if(uncertifiedListView!=null&&uncertifiedDevices!=null&&uncertifiedDevices.size()>0){
            uncertifiedHint.setVisibility(View.VISIBLE);
            uncertifiedAdapter = new DeviceListAdapter(
                    getActivity(), uncertifiedDevices, false);
            uncertifiedListView.setAdapter(uncertifiedAdapter);
        }else{
            uncertifiedHint.setVisibility(View.GONE);
        }
        Log.e("tag","device list over");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The uncertified list asks for focus last, so it ends up with focus when both lists can
        // take it.
        if(isVisibleToUser){
            if(certifiedListView!=null) {
                certifiedListView.requestFocus();
            }
            if(uncertifiedListView!=null){
                uncertifiedListView.requestFocus();
            }
        }
    }

    /**
     * Callbacks the host activity implements: locking and switching tabs, showing and hiding
     * progress, and learning the barcode ID of an unbound certified device.
     */
    public interface DeviceListListener{
        void onDeviceUnbound(String barCodeId);
        void setTabsEnabled(boolean isEnable);
        void setCurrentTab(int index);
        void hideProgress();
        void showProgress();
    }
}
