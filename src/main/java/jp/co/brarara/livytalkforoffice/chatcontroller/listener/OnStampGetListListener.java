package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for fetching the stamp list; success carries no data, so the stamps must be read
 * elsewhere.
 */
public interface OnStampGetListListener {
    /**
     * Called when Get stamp is successful.
     */
    void onStampGetSuccessful();

    /**
     * Called when Get stamp is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onStampGetFailed(ErrorCode errorCode, String errorMessage);
}
