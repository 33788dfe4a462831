package jp.co.brarara.livytalkforoffice.logincontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * An interface of the event handle for action login
 */
public interface OnLoginRequestHandler {

    /**
     * On login successful.
     */
    public void onLoginSuccessful();

    /**
     * On checking latest version.
     *
     * @param message the message
     */
    public void onNeedToGetLatestVersion(String message);

    /**
     * On login failed.
     *
     * @param error   the code of error
     * @param message the message of error
     */
    public void onLoginFailed(ErrorCode error, String message);
}
