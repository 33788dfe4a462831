package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for sending a chat message; success carries no data, failure an error code and a
 * user-facing message.
 */
public interface OnChatSendMessageHandler {
    /**
     * Called when sending message is successful.
     */
    void onChatSendMessageSuccessful();

    /**
     * Called when sending message is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatSendMessageFailed(ErrorCode errorCode, String errorMessage);
}
