package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for sending a stamp; success carries no data, failure an error code and a
 * user-facing message.
 */
public interface OnChatSendStampHandler {
    /**
     * Called when sending stamp is successful.
     */
    void onChatSendStampSuccessful();

    /**
     * Called when sending stamp is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatSendStampFailed(ErrorCode errorCode, String errorMessage);
}
