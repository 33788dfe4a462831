package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for reporting messages as read so the server's read count is updated; success
 * carries no data.
 */
public interface OnChatMessageReadHandler {
    /**
     * Called when updating reading message count successful.
     */
    void onChatMessageReadSuccessful();

    /**
     * Called when updating reading message count failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatMessageReadFailed(ErrorCode errorCode, String errorMessage);
}
