/*
 * Takes the user through a two-step password reset. In the first panel they enter a phone number
 * and an SMS code; in the second they set a new password. Button clicks check the fields locally
 * before asking PasswordResetPresenter to check the phone, verify the code or reset the password.
 * The presenter reads the inputs through getPhone, getAuthCode and getPassword, and drives the
 * screen through the PhoneAuthView callbacks: onCodeVerified swaps the auth panel for the commit
 * panel, and onPasswordReset closes the activity. Back from the commit panel returns to the auth
 * panel instead of leaving.
 */
package com.galdavo.purification.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavo.purification.PurificationBaseActivity;
import com.galdavo.purification.R;
import com.galdavo.purification.callback.PhoneAuthView;
import com.galdavo.purification.presenter.PasswordResetPresenter;
import com.galdavo.purification.util.AppManager;
import com.galdavo.purification.util.CommonUtils;

public class FindPasswordActivity extends PurificationBaseActivity implements View.OnClickListener, PhoneAuthView {

    private Context context = this;
    private PasswordResetPresenter presenter;
    private EditText phoneEdit;
    private EditText authCodeEdit;
    private Button authCodeButton;
    private Button toCommitButton;

    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button commitButton;

    private LinearLayout authLayout;
    private LinearLayout commitLayout;

    @Override
    public void showAuthCodeButton(boolean enabled, String status) {
        authCodeButton.setText(status);
        authCodeButton.setClickable(enabled);
        authCodeButton.setTextColor(enabled ? ContextCompat.getColor(this, R.color.color_main)
                : ContextCompat.getColor(this, R.color.color_text));
    }

    @Override
    public void setNextButtonEnabled(boolean enabled) {
        toCommitButton.setClickable(enabled);
    }

    @Override
    public void setResetEnabled(boolean enabled) {
        commitButton.setClickable(enabled);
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
    public void onCodeVerified() {
        authLayout.setVisibility(View.GONE);
        commitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public void onPasswordReset() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (commitLayout.getVisibility() == View.VISIBLE && authLayout != null) {
            commitLayout.setVisibility(View.GONE);
            authLayout.setVisibility(View.VISIBLE);
            authCodeButton.setClickable(true);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        String phone = phoneEdit.getText().toString().trim();
        String tip;
        switch (view.getId())
        {
            case R.id.login_flag_btn_authCode:
            {
                // Requires exactly 11 characters: a 10-digit entry gets the number tip and no
                // request. The code field is cleared before a new code is requested.
                if (TextUtils.isEmpty(phone) || phone.length() != 11)
                {
                    tip = context.getString(R.string.login_number_tip);
                    CommonUtils.showToast(context, tip, Toast.LENGTH_SHORT);
                    return;
                }

                authCodeEdit.setText("");
                presenter.checkPhone();
            }
            break;
            case R.id.login_flag_btn_toCommit:
            {
                if (TextUtils.isEmpty(phone) || phone.length() != 11)
                {
                    tip = context.getString(R.string.login_number_tip);
                    CommonUtils.showToast(context, tip, Toast.LENGTH_SHORT);
                    return;
                }

                String code = authCodeEdit.getText().toString().trim();
                // The code is checked only for being non-empty; the presenter does the actual
                // verification.
                if (TextUtils.isEmpty(code))
                {
                    tip = context.getString(R.string.input_authCode);
                    CommonUtils.showToast(context, tip, Toast.LENGTH_SHORT);
                    return;
                }

                presenter.verifySmsCode();
            }
            break;
            case R.id.login_flag_btn_commit:
            {
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password))
                {
                    tip = context.getString(R.string.login_password);
                    CommonUtils.showToast(context, tip, Toast.LENGTH_SHORT);
                    return;
                }

                // A password must be at least 6 characters after trimming; "abc12" is rejected
                // here.
                if (password.length() < 6) {
                    tip = context.getString(R.string.password_tip3);
                    CommonUtils.showToast(context, tip, Toast.LENGTH_SHORT);
                    return;
                }

                String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                // The confirm field is cleared if it is empty, shorter than 6, or different from
                // the password, so the user must type it again.
                if(confirmPassword.isEmpty() || confirmPassword.length()<6 || !confirmPassword.equals(password)){
                    confirmPasswordEdit.setText("");
                    tip = context.getString(R.string.password_tip2);
                    CommonUtils.showToast(context, tip, Toast.LENGTH_SHORT);
                    return;
                }

                presenter.resetPassword();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_find_pwd);

        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        TextView mTitle = (TextView) findViewById(R.id.widget_toolbar_title);
        mTitle.setText(getResources().getString(R.string.login_forget));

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

        authLayout = (LinearLayout) findViewById(R.id.login_flag_view_auth);
        commitLayout = (LinearLayout) findViewById(R.id.login_flag_view_commit);

        passwordEdit = (EditText) findViewById(R.id.login_flag_edit_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.login_flag_edit_authPassword);
        commitButton = (Button) findViewById(R.id.login_flag_btn_commit);
        commitButton.setOnClickListener(this);

        // The auth panel is made visible here at start.
        authLayout.setVisibility(View.VISIBLE);

        phoneEdit = (EditText) findViewById(R.id.login_flag_edit_number);
        authCodeEdit = (EditText) findViewById(R.id.login_flag_edit_authCode);
        authCodeButton = (Button) findViewById(R.id.login_flag_btn_authCode);
        toCommitButton = (Button) findViewById(R.id.login_flag_btn_toCommit);
        authCodeButton.setOnClickListener(this);
        toCommitButton.setOnClickListener(this);
        // The presenter is created last, after every view and click listener is in place.
        presenter = new PasswordResetPresenter(this, this);
    }
}
