/*
 * Account screen that shows the signed-in user's profile from UserRepository and sends each button
 * to an edit screen, a dialog or a server request. onCreateView inflates the layout once, and
 * initViews, guarded to run once, creates the repository, network client and PhotoHelper and wires
 * every button to onClick. Gender changes and the repair request post JSON through NetworkManager
 * and touch the view or stored user only in onSuccess. Photo capture launches activities through
 * PhotoHelper, whose results return to onActivityResult by request code. onResume refreshes the
 * profile text, and logout relies on the host implementing LogoutListener.
 */
package com.galdavo.purification.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavo.purification.PurificationApplication;
import com.galdavo.purification.R;
import com.galdavo.purification.activity.AccountModifyActivity;
import com.galdavo.purification.activity.LoginActivity;
import com.galdavo.purification.activity.NormalWebViewActivity;
import com.galdavo.purification.activity.WebViewActivity;
import com.galdavo.purification.dao.PurificationUser;
import com.galdavo.purification.dao.UserRepository;
import com.galdavo.purification.http.NetworkManager;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.CommonUtils;
import com.galdavo.purification.util.PhotoHelper;
import com.galdavo.purification.widget.BaseDialog;
import com.galdavo.purification.widget.CircleImageView;
import com.galdavo.purification.widget.ConfirmDialog;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment of Account Page
 */
public class AccountFragment extends Fragment implements View.OnClickListener {

    /**
     * onClick picks entries by index 0 to 3, so reordering this array changes which edit screen
     * each button opens.
     */
    private static final String[] MODIFY_ACTIONS = {"ModifyNickName", "ModifyAddress",
            "ModifyPassword", "ModifyParameter", "ModifyOrder", "ModifyApply",};

    /**
     * The inflated view is kept across onCreateView calls, so the fields below stay bound to the
     * same widgets when the fragment's view is recreated.
     */
    private View rootView;
    private TextView nameText, numberText, setNameText, addressText, genderText;
    private CircleImageView headerImage;
    private Button setNameButton;

    private LogoutListener logoutListener;
    private PhotoHelper photoPicker;

    /**
     * This stays null until initViews runs, which is why onResume checks it before refreshing.
     */
    private UserRepository userManager;
    private NetworkManager requestClient;  // send http requests via NetworkManager


    /**
     * The two strings are stored under "param1" and "param2" in the argument bundle, which the
     * framework keeps when it recreates the fragment.
     */
    public static AccountFragment newInstance(String param1, String param2) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        // A non-null setNameButton means the views and helpers are already set up. Because
        // rootView is reused, running again would only create new repository, client and
        // PhotoHelper instances.
        if (setNameButton != null)
            return;
        userManager = new UserRepository(getActivity().getApplicationContext());
        requestClient = NetworkManager.getInstance(getActivity());
        // photoPicker must be created before loadHeader is called below, because loadHeader reads
        // its directory and file.
        photoPicker = new PhotoHelper(getActivity());
        setNameButton = (Button) rootView.findViewById(R.id.account_button_setName);
        Button setAddressButton = (Button) rootView.findViewById(R.id.account_button_setAddress);
        Button setGenderButton = (Button) rootView.findViewById(R.id.account_button_setGender);
        Button setPasswordButton = (Button) rootView.findViewById(R.id.account_button_setPassword);
        Button setParameterButton = (Button) rootView.findViewById(R.id.account_button_setParameter);
        Button applyButton = (Button) rootView.findViewById(R.id.account_button_helper);
        Button doApplyButton = (Button) rootView.findViewById(R.id.account_button_apply);

        Button logoutButton = (Button) rootView.findViewById(R.id.account_button_logout);
        nameText = (TextView) rootView.findViewById(R.id.account_text_name);
        numberText = (TextView) rootView.findViewById(R.id.account_text_number);
        setNameText = (TextView) rootView.findViewById(R.id.account_text_setName);
        addressText = (TextView) rootView.findViewById(R.id.account_text_address);
        genderText = (TextView) rootView.findViewById(R.id.account_text_gender);
        headerImage = (CircleImageView) rootView.findViewById(R.id.account_button_header);
        headerImage.setBorderWidth(1);
        loadHeader(headerImage);

        setNameButton.setOnClickListener(this);
        setAddressButton.setOnClickListener(this);
        setGenderButton.setOnClickListener(this);
        setPasswordButton.setOnClickListener(this);
        setParameterButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        doApplyButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);

        // PhotoHelper's launches go through the fragment's own startActivityForResult, so their
        // results arrive at this fragment's onActivityResult rather than only at the host
        // activity. The final cropped bitmap is shown in the header image.
        photoPicker.setCallback(new PhotoHelper.PhotoCallback() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                AccountFragment.this.startActivityForResult(intent, requestCode);
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                headerImage.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Reuses the gender dialog layout with relabelled buttons. The top button picks an existing
     * photo, and the bottom button takes a new one with the camera.
     */
    private void showAvatarDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.widget_dialog_gender, null);
        final Button buttonTop = (Button) view.findViewById(R.id.gender_button_top);
        buttonTop.setText(getResources().getString(R.string.account_parameter_24));
        final Button buttonBottom = (Button) view.findViewById(R.id.gender_button_bottom);
        buttonBottom.setText(getResources().getString(R.string.account_parameter_25));
        Button buttonCancel = (Button) view.findViewById(R.id.gender_button_cancel);

        final BaseDialog dialog = new BaseDialog(getActivity());
        dialog.setContentView(view);
        dialog.setGravity(Gravity.BOTTOM);
        dialog.setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        buttonTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPicker.pickPhoto();
                dialog.dismiss();
            }
        });
        buttonBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Without the camera permission, a request is made under code 127, which
                // onRequestPermissionsResult matches in order to call takePhoto once the
                // permission is granted.
                if (ContextCompat.checkSelfPermission(AccountFragment.this.getActivity(),
                        "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.CAMERA"}, 127);
                    // Checked right after the request, shouldShowRequestPermissionRationale is
                    // false both on a first request and after the user has blocked further
                    // prompts, so the manual-enable toast can show in either case.
                    if (!AccountFragment.this.shouldShowRequestPermissionRationale("android.permission.CAMERA"))
                        CommonUtils.showToast(getContext(), "相机权限未开启，请手动开启", Toast.LENGTH_SHORT);
                } else
                    photoPicker.takePhoto();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Offers two choices: the top button sends userSex "0" and the bottom sends "1", each posted
     * with category "1" together with the user's current fields. onResume maps "0" to the man
     * label and any other value to the woman label.
     */
    private void showGenderDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.widget_dialog_gender, null);
        final Button buttonTop = (Button) view.findViewById(R.id.gender_button_top);
        buttonTop.setText(getResources().getString(R.string.gender_man));
        final Button buttonBottom = (Button) view.findViewById(R.id.gender_button_bottom);
        buttonBottom.setText(getResources().getString(R.string.gender_woman));
        Button buttonCancel = (Button) view.findViewById(R.id.gender_button_cancel);

        final BaseDialog dialog = new BaseDialog(getActivity());
        dialog.setContentView(view);
        dialog.setGravity(Gravity.BOTTOM);
        dialog.setWindowHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        buttonTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // toParamMap supplies the stored user's fields, and userSex then overrides that
                // one entry. Nothing changes locally until the server answers with success.
                final Map<String, Object> param = userManager.toParamMap();
                param.put("userSex", "0");
                param.put("category", "1");
                requestClient.postJson(getContext(), "https://iot.waterco.example/cloudiot/user/changeUserInfo",
                        param, new NetworkManager.JsonCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                genderText.setText(getResources().getString(R.string.gender_man));
                                // The stored user is updated as well as the label, so the next
                                // onResume, which reads from the repository, shows the same
                                // gender.
                                PurificationUser user = userManager.getCurrentUser();
                                user.setSex("0");
                                userManager.updateUser(user);
                            }

                            // A network failure shows nothing and leaves both the label and the
                            // stored user unchanged.
                            @Override
                            public void onNetworkFailure(boolean offline) {
                            }

                            @Override
                            public void onError(JSONObject error) {
                                // If the error object has no "errmsg" key, getString throws and
                                // only a stack trace is printed, with no message for the user.
                                try {
                                    Snackbar.make(genderText, error.getString("errmsg"),
                                            Snackbar.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        });
        // Mirrors the top button with userSex "1" and the woman label.
        buttonBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Map<String, Object> param = userManager.toParamMap();
                param.put("userSex", "1");
                param.put("category", "1");
                requestClient.postJson(getContext(), "https://iot.waterco.example/cloudiot/user/changeUserInfo",
                        param, new NetworkManager.JsonCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                genderText.setText(getResources().getString(R.string.gender_woman));
                                PurificationUser user = userManager.getCurrentUser();
                                user.setSex("1");
                                userManager.updateUser(user);
                            }

                            @Override
                            public void onNetworkFailure(boolean offline) {
                            }

                            @Override
                            public void onError(JSONObject error) {
                                try {
                                    Snackbar.make(genderText, error.getString("errmsg"),
                                            Snackbar.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The type string is read by AccountModifyActivity from the "AccountModifyType" extra to
     * decide which field to edit.
     */
    private void openModifyActivity(String type) {
        Intent intent = new Intent(getActivity(), AccountModifyActivity.class);
        intent.putExtra("AccountModifyType", type);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_account,
                    container, false);
        }
        // This is called on every onCreateView but returns early after the first time.
        initViews();
        return rootView;
    }

    public String formatAddress(PurificationUser user) {
        // An empty province gives the "complete address" prompt. Otherwise the first two
        // characters are compared with the four municipalities, which drop the province part. For
        // example, a province "北京市" yields "北京" and the result "city area". A non-empty province
        // needs at least two characters for substring(0, 2).
        String address;
        if (TextUtils.isEmpty(user.getProvince()))
            address = getActivity().getString(R.string.complete_address);
        else {
            String province = user.getProvince().substring(0, 2);
            if (province.equals("北京") || province.equals("天津")
                    || province.equals("上海") || province.equals("重庆"))
                address = user.getCity() + " " + user.getArea();
            else
                address = user.getProvince() + " " + user.getCity()
                        + " " + user.getArea();
        }
        return address;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 124, 128 and 126 are launched by PhotoHelper through the callback set in
        // initViews. Take-photo and pick-photo both lead into cropImage, which in turn finishes
        // under 124.
        switch (requestCode) {
            case 124: // crop finished
                // The crop result is handled whenever data is present, and the result code is not
                // checked.
                if (data != null)
                    photoPicker.handleCropResult(data);
                break;
            case 128:  // take photo finished
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote to PhotoHelper's photo file, so that same file is cropped.
                    // Cancelling and any other result code show different toasts.
                    photoPicker.cropImage(Uri.fromFile(photoPicker.getPhotoFile()));
                } else if (resultCode == Activity.RESULT_CANCELED)
                    CommonUtils.showToast(getActivity(),
                            getResources().getString(R.string.account_parameter_26), Toast.LENGTH_SHORT);
                else
                    CommonUtils.showToast(getActivity(),
                            getResources().getString(R.string.account_parameter_27), Toast.LENGTH_SHORT);
                break;
            case 126:  // select photo finished
                if (resultCode == Activity.RESULT_OK) {
                    // A successful pick without a data URI shows an error toast instead of
                    // cropping.
                    Uri picUri = data.getData();
                    if (picUri != null)
                        photoPicker.cropImage(picUri);
                    else
                        CommonUtils.showToast(getActivity(),
                                getResources().getString(R.string.account_parameter_28), Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked, since each request here asks for a single permission.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 127) {
                photoPicker.takePhoto();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // logoutListener stays null unless the host activity implements LogoutListener, and the
        // logout confirmation calls it without a null check, so the host must implement it.
        if (context instanceof LogoutListener)
            logoutListener = (LogoutListener) context;
    }

    public void loadHeader(ImageView imageView) {
        // When either the picture directory or the photo file is missing, this returns silently
        // and the layout's default image stays.
        if (!photoPicker.getPicDirectory().exists())
            return;
        File photo = photoPicker.getPhotoFile();
        if (!photo.exists())
            return;
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getAbsolutePath());
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_button_setName:
                openModifyActivity(MODIFY_ACTIONS[0]);
                break;

            case R.id.account_button_setAddress:
                openModifyActivity(MODIFY_ACTIONS[1]);
                break;

            case R.id.account_button_setPassword:
                openModifyActivity(MODIFY_ACTIONS[2]);
                break;

            case R.id.account_button_setParameter:
                openModifyActivity(MODIFY_ACTIONS[3]);
                break;

            case R.id.account_button_setGender:
                showGenderDialog();
                break;

            // Opens the helper page in NormalWebViewActivity, which receives its title and URL as
            // extras.
            case R.id.account_button_helper:
                Intent intent = new Intent();
                intent.setClass(getActivity(), NormalWebViewActivity.class);
                intent.putExtra("title", "净水助手");
                intent.putExtra("url", "https://kefu.waterco.example/client?k=YOUR_APP_KEY&wp=");
                startActivity(intent);
                break;

            case R.id.account_button_apply:
                // 提交报修信息
                Map<String, Object> param = userManager.toParamMap();
                final PurificationApplication application = (PurificationApplication) getActivity().getApplication();
                String btId = application.getSelectedBtId();
                if (btId == null || TextUtils.isEmpty(btId)) {
                    CommonUtils.showToast(getActivity(), "当前没有绑定设备", Toast.LENGTH_SHORT);
                    Log.e("tag", "no current device btId");
                } else {
                    // btid carries the selected device, faultType is fixed at "2", and gback and
                    // seqNum are sent as empty strings.
                    param.put("btid", btId);
                    param.put("gback", "");
                    param.put("faultType", "2");
                    param.put("seqNum", "");
                    requestClient.postJson(getActivity(), "https://iot.waterco.example/cloudiot/device/addReqBill",
                            param, new NetworkManager.JsonCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    try {
                                        // The response must contain "reqid" and "tel" to build the
                                        // repair page address. If either is missing, the
                                        // JSONException is caught and no page opens. The page runs
                                        // in WebViewActivity, which finishes itself once the page
                                        // reaches the service prefix.
                                        String reqId = response.getString("reqid");
                                        String tel = response.getString("tel");
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), WebViewActivity.class);
                                        String url = "http://weixin.waterco.example/Mobile/WXBX.aspx?reqid="
                                                + reqId + "&Mobile=" + tel + "&SATE=1";
                                        Log.e("tag", "url: " + url);
                                        intent.putExtra("url", url);
                                        startActivityForResult(intent, 273);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onNetworkFailure(boolean offline) {
                                }

                                @Override
                                public void onError(JSONObject error) {
                                    // optString returns an empty string when "errmsg" is absent,
                                    // so the toast may be blank.
                                    CommonUtils.showToast(getActivity(), error.optString("errmsg"), Toast.LENGTH_SHORT);
                                }
                            });
                }
                break;

            case R.id.account_button_header:
                showAvatarDialog();
                break;

            case R.id.account_button_logout:
                final ConfirmDialog dialog = new ConfirmDialog(getContext(),
                        "确定退出当前账号？", 2);
                dialog.setListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // After confirming, the steps run in order: notify the host through
                        // logoutListener, start LoginActivity, finish every activity tracked by
                        // AppManager, clear the stored users, then finish the host activity.
                        dialog.dismiss();
                        logoutListener.logout();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                        UserRepository manager = new UserRepository(getActivity().getApplicationContext());
                        manager.clearUsers();
                        getActivity().finish();
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is skipped when initViews has not run. Otherwise every profile label is
        // rebuilt from the stored user, so edits saved by AccountModifyActivity appear on return.
        if (userManager != null) {
            PurificationUser user = userManager.getCurrentUser();
            String username = user.getNickname();
            // A null or empty nickname falls back to a default name string, which is used for both
            // name labels.
            if (null == username || username.isEmpty())
                username = getActivity().getString(R.string.angel);
            if ("0".equals(user.getSex())) {
                genderText.setText(getString(R.string.gender_man));
            } else {
                genderText.setText(getString(R.string.gender_woman));
            }
            nameText.setText(username);
            setNameText.setText(username);
            numberText.setText(user.getUserPhone());
            addressText.setText(formatAddress(user));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps the fragment from holding on to an activity it has left.
        logoutListener = null;
    }

    /**
     * Implemented by the host activity, which onAttach picks up and which is called when the user
     * confirms logout.
     */
    public interface LogoutListener {
        void logout();
    }

}
