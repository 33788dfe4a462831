package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for deleting a single chat message; success carries no data, failure carries an
 * error code and message.
 */
public interface OnChatMessageDeleteHandler {
    /**
     * Called when deleting message is done.
     */
    void onChatMessageDeleteDone();

    /**
     * Called when deleting message is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatMessageDeleteFailed(ErrorCode errorCode, String errorMessage);
}
