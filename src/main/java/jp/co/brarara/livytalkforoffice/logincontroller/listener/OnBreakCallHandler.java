package jp.co.brarara.livytalkforoffice.logincontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * An interface of the event handle for action break call.
 */
public interface OnBreakCallHandler {

    /**
     * On break call successful.
     */
    public void onSetStatusSuccessful();

    /**
     * On break call failed.
     *
     * @param error   the code of error
     * @param message the message of error
     */
    public void onSetStatusFailed(ErrorCode error, String message);
}
