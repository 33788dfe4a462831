package jp.co.brarara.livytalkforoffice.core.push.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Reports the result of getting a registration ID from GCM, before any server registration.
 */
public interface OnGcmRegisterListener {
    /**
     * Call when registering push to GCM is success
     *
     * @param registrationId   native push id
     */
    void onPushRegisterSuccess(String registrationId);

    /**
     * Call when register push to GCM is failed or canceled.
     *
     * @param errors         error code when failed
     * @param message        error message
     */
    void onPushRegisterFailed(ErrorCode errors, String message);

}
