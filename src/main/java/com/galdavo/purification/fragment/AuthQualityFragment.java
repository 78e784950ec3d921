/*
 * Lets the user check whether a filter or a device is genuine by scanning its QR code, and lets
 * them call a service number. Each scan button stores its request code in scanType, checks camera
 * permission and then launches QRCodeActivity for a result. onActivityResult turns the returned
 * scanResult into a request body: the UserRepository parameters plus one barcode field. submitAuth
 * posts that body and shows the server's errmsg in a dialog. When a permission has to be requested
 * first, onRequestPermissionsResult picks up the same path, so scanType must still hold the code
 * set by the button that was tapped.
 */
package com.galdavo.purification.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.galdavo.purification.R;
import com.galdavo.purification.activity.QRCodeActivity;
import com.galdavo.purification.callback.ViewMarker;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.widget.ConfirmDialog;
import com.galdavo.purification.widget.SegmentView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthQualityFragment extends Fragment{

    private View rootView;

    private Button callPhoneButton;
    private SegmentView segmentView;

    private ViewMarker host;
    private UserRepository requestParamsProvider;
    private NetworkManager httpClient;

    // request code of the pending scan: 293 filter, 292 device
    private int scanType ;

    public AuthQualityFragment() {
    }

    public static AuthQualityFragment newInstance(String param1, String param2) {
        AuthQualityFragment fragment = new AuthQualityFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);

        return fragment;
    }

    //获取到子视图
    private void initViews(){
        // Built here and not in the constructor because getActivity() returns non-null only after
        // attach, and initViews runs from onCreateView.
        requestParamsProvider = new UserRepository(getActivity().getApplicationContext());
        httpClient = NetworkManager.getInstance(getActivity());

        callPhoneButton = (Button) rootView.findViewById(R.id.quality_btn_phone);
        callPhoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and above the runtime CALL_PHONE grant is checked. Below that the
                // install-time grant is enough, and dialing goes ahead directly. Request code 126
                // routes a later grant back to dialServicePhone.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                    //没有权限
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},126);
                }else{
                    dialServicePhone();
                }

            }
        });

        segmentView = (SegmentView) rootView.findViewById(R.id.quality_view_segmentView);
        segmentView.setItems(new String[]{getString(R.string.quality_parameter_2),
                getString(R.string.quality_parameter_1)});
        segmentView.setSegmentClickListener(new SegmentView.SegmentClickListener() {
            @Override
            public void onSegmentSelected(int segment) {

            }
        });

        Button scanFilterButton = (Button) rootView.findViewById(R.id.quality_button_scan_filter);
        scanFilterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the permission check, so that after a 127 request
                // onRequestPermissionsResult launches the same kind of scan that was tapped.
                scanType = 293;
                if(ContextCompat.checkSelfPermission
                        (getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(new String[]{Manifest.permission.CAMERA},127);
                    // shouldShowRequestPermissionRationale is false both on a first request and
                    // after the user has chosen not to be asked again, so the toast asking them to
                    // enable the camera by hand shows in either case.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        CommonUtils.showToast(getContext(),"相机权限未开启，请手动开启",Toast.LENGTH_SHORT);
                    }
                    // Nothing is launched now. The scan starts from onRequestPermissionsResult
                    // once the grant arrives.
                    return;
                }

                startScanActivity();
            }
        });

        Button scanDeviceButton = (Button) rootView.findViewById(R.id.quality_button_scan_device);
        scanDeviceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scanType = 292;
                if(ContextCompat.checkSelfPermission
                        (getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    requestPermissions(new String[]{Manifest.permission.CAMERA},127);
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        CommonUtils.showToast(getContext(),"相机权限未开启，请手动开启",Toast.LENGTH_SHORT);
                    }
                    return;
                }

                startScanActivity();
            }
        });
    }

    private void startScanActivity(){
        Intent intent = new Intent(getActivity(), QRCodeActivity.class);
        // scanType doubles as the request code, which is how onActivityResult tells a filter
        // result (293) from a device result (292). Any other value returns here and launches
        // nothing.
        switch (scanType){
            case 293:
                intent.putExtra("scanTip", "扫描滤芯二维码 进行正品验证");
                break;
            case 292:
                intent.putExtra("scanTip","扫描设备二维码 进行正品验证");
                break;
            default:
                return;
        }
        startActivityForResult(intent, scanType);
    }

    private void dialServicePhone() {
        final String phoneNumber = "4001234567";
        StringBuilder sb = new StringBuilder(phoneNumber);
        // The second index counts the dash already inserted, so "4001234567" becomes "400-1234567"
        // and then "400-123-4567". Only the dialog text uses the dashed form; the tel: URI keeps
        // the plain digits.
        sb.insert(3,"-");
        sb.insert(7,"-");

        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), getString(R.string.dia_param_3) + sb.toString(),2);
        dialog.show();
        dialog.setListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // ACTION_CALL places the call directly without showing the dialer, which is why
                // the CALL_PHONE grant is checked before this method is reached.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse( "tel:" + phoneNumber ));
                startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached in rootView and returned again when the view is recreated.
        // The callPhoneButton null check makes initViews run only once, so listeners are not bound
        // twice.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.fragment_authquality, container, false);
        }

        if(callPhoneButton==null) initViews();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan that returns no Intent, or an empty scanResult, ends here and no request is sent.
        if(data==null)return;

        String scanResult = data.getStringExtra("scanResult");
        if(TextUtils.isEmpty(scanResult))return;

        String url = null;
        // Starts from the user's parameter map. The scanned code is added under filterBarcode for
        // 293 or barcodeId for 292, and each kind is posted to its own endpoint; any other request
        // code sends nothing.
        Map<String,Object> params = requestParamsProvider.toParamMap();
        if(requestCode== 293){
            params.put("filterBarcode",data.getStringExtra("scanResult"));
            url = "https://iot.purifier.example/iot/device/filterAuth";
        }else if(requestCode== 292){
            params.put("barcodeId",data.getStringExtra("scanResult"));
            url = "https://iot.purifier.example/iot/device/deviceAuth";
        }else{
            return;
        }
        submitAuth(params, url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, because each request here asks for a single permission. A
        // denial does nothing further.
        if(grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if(requestCode==126){
                dialServicePhone();
            }else if(requestCode==127){
                // Relies on scanType still holding the code set by the button tapped before the
                // permission request.
                startScanActivity();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // host is set only when the activity implements ViewMarker, and onDetach clears it.
        if(context instanceof ViewMarker){
            host = (ViewMarker) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Both the success body and the error body are expected to carry errmsg, which is shown in a
     * dialog that a touch outside cannot close. If errmsg is missing, getString throws
     * JSONException, the stack trace is printed and no dialog appears.
     */
    public void submitAuth(Map<String,Object> params, String url){
        httpClient.postJson(getContext(), url, params, new NetworkManager.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    ConfirmDialog dialog = new ConfirmDialog(getActivity(), result.getString("errmsg"),1);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkFailure(boolean offline) {
                // An offline failure shows nothing here. Only other transport failures get the
                // long connection-error toast.
                if(!offline){
                    CommonUtils.showToast(getActivity(), "连接异常", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(JSONObject error) {
                try {
                    ConfirmDialog dialog = new ConfirmDialog(getActivity(), error.getString("errmsg"),1);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
