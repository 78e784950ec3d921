/*
 * View side of WeChat login. The code check says whether registration is needed, and the register,
 * openId and login outcomes arrive with their results.
 */
package com.galdavo.purification.callback;

public interface WeChatLoginView {

    void setCommitEnabled(boolean enabled);
    void onCodeVerified(boolean needsRegister);
    void showRegisterResult(boolean success);

    void showAuthCodeButton(boolean enabled, String text);
    void showOpenIdResult(boolean success, String openId);
    void showLoginResult(boolean success, String result);

}
