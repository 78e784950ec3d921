package com.galdavo.purification.callback;

public interface SettingsView extends ActivityLauncher {

    void setRefreshing(boolean refreshing);

    void setEnabledState(boolean enabled);
    void setVisibleState(boolean visible);


    String getPhone();
    String getAlias();

    void onSaved();
    void showOperationResult(boolean success, String message);

    Integer getFilterDays();
    String getFilterCode();
    String getDeviceIdText();

    void onReset();

}
