package jp.co.brarara.livytalkforoffice.core.push.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Listener when unregister push process finish.
 *
 */
public interface OnPushUnregisterListener {

    /**
     * Call when unregister push to Server is success
     *
     */
    void onPushUnregisterSuccess();


    /**
     * Call when unregister push to Server is failed or canceled.
     *
     * @param errors         error code when failed
     * @param message        error message
     */
    void onPushUnregisterFailed(ErrorCode errors, String message);

}
