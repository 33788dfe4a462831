package jp.co.brarara.livytalkforoffice.logincontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * An interface of the event handle for action logout.
 */
public interface OnLogoutRequestHandler {

    /**
     * On logout successful.
     */
    public void onLogoutSuccessful();


    /**
     * On logout failed.
     *
     * @param error   the code of error
     * @param message the message of error
     */
    public void onLogoutFailed(ErrorCode error, String message);
}
