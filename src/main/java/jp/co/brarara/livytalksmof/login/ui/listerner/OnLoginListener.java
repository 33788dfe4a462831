package jp.co.brarara.livytalksmof.login.ui.listerner;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Results of a login started by a login screen.
 */
public interface OnLoginListener {

    /**
     * The app is too old for the server; the URL leads to the newer version
     */
    void onNeedToGetLatestVersion(String updateUrl);

    /**
     * Carries the remember-password choice of this login.
     */
    void onLoginSuccessful(boolean isRememberPassword);

    void onLoginFailed(ErrorCode errorCode, String messageError);
}
