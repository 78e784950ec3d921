/*
 * View side of login: it supplies the phone and password and shows the outcomes of login and token
 * refresh.
 */
package com.galdavo.purification.callback;

public interface LoginView {

    void showLoginResult(boolean success);
    void showTokenRefreshResult(boolean success);

    String getPhone();
    String getPassword();

}
