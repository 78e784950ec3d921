/*
 * View side of registration that also launches activities. It supplies the phone, auth code, sex,
 * password and repeated password, and it toggles the region, commit and auth-code controls.
 */
package com.galdavo.purification.callback;

public interface RegisterView extends ActivityLauncher {

    void setRegionButtonEnabled(boolean enabled);

    void showRegionPanel(boolean region);
    void setCommitEnabled(boolean enabled);


    String getPhone();
    String getAuthCode();

    void clearAuthCode();
    void showAuthCodeButton(boolean enabled, String text);

    Integer getSex();
    String getPassword();
    String getRepeatPassword();

    void clearRepeatPassword();

}
