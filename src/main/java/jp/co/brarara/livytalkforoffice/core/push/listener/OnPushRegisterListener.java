package jp.co.brarara.livytalkforoffice.core.push.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Reports the result of sending the device token to the app's own server, after GCM registration.
 */
public interface OnPushRegisterListener {
    /**
     * Call when register push to Server is success
     *
     */
    void onPushRegisterSuccess();

    /**
     * Call when register push to Server is failed or canceled.
     *
     * @param errors         error code when failed
     * @param message        error message
     */
    void onPushRegisterFailed(ErrorCode errors, String message);

}
