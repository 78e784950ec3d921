package com.galdavo.purification.callback;

public interface PhoneAuthView {

    void showPhoneStatus(boolean enabled, String msg);
    void setCodeButtonEnabled(boolean enabled);
    void setResetEnabled(boolean enabled);

    String getPhone();
    String getAuthCode();

    void onCodeVerified();
    String getPassword();
    void onPasswordReset();

}
