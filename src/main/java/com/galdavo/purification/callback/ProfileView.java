package com.galdavo.purification.callback;

public interface ProfileView {

    void setBusy(boolean busy);
    void setLoadingVisible(boolean visible);
    void setSubmitEnabled(boolean enabled);

    void showStatusMessage(boolean success, String msg);
    void showNameResult(boolean success, String msg);
    void showPasswordResult(boolean success, String msg);

}
