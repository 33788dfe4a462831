package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for deleting several chat messages; success carries no data, failure carries an
 * error code and a user-facing message.
 */
public interface OnChatDeleteMessagesHandler {
    /**
     * Called when deleting messages is successful.
     */
    void onChatDeleteMessagesSuccessful();

    /**
     * Called when deleting messages is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatDeleteMessagesFailed(ErrorCode errorCode, String errorMessage);
}
