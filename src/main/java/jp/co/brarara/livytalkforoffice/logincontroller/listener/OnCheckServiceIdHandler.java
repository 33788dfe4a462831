package jp.co.brarara.livytalkforoffice.logincontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * An interface of the event handle for action check service id is permitted or not
 */
public interface OnCheckServiceIdHandler {

    /**
     * On check service name is successful.
     */
    public void onCheckServiceIdSuccessful();


    /**
     * On check service id is failed.
     *
     * @param error   the error
     * @param message the message
     */
    public void onCheckServiceIdFailed(ErrorCode error, String message);
}
