package jp.co.brarara.livytalkforoffice.logincontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * An interface of the event handle for action set status.
 */
public interface OnSetStatusRequestHandler {

    /**
     * On set status successful.
     */
    public void onSetStatusSuccessful();

    /**
     * On set status failed.
     *
     * @param error   the code of error
     * @param message the message of error
     */
    public void onSetStatusFailed(ErrorCode error, String message);
}
