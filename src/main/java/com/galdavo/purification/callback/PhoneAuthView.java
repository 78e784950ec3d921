/*
 * View contract that PasswordResetPresenter reads the phone, code and password from, and whose
 * buttons it toggles during the reset flow.
 */
package com.galdavo.purification.callback;

public interface PhoneAuthView {

    void showAuthCodeButton(boolean enabled, String text);
    void setNextButtonEnabled(boolean enabled);
    void setResetEnabled(boolean enabled);

    String getPhone();
    String getAuthCode();

    void onCodeVerified();
    String getPassword();
    void onPasswordReset();

}
