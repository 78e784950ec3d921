package com.galdavo.purification.callback;

public interface ResetView {

    void setSendEnabled(boolean enabled);
    void setVerifyEnabled(boolean enabled);

    String getPhone();
    String getResetCode();

}
