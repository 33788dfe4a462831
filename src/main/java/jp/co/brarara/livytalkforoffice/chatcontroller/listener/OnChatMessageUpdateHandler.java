package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback for updating a message that may upload files: progress can fire several times before
 * exactly one done or failed call.
 */
public interface OnChatMessageUpdateHandler {
    /**
     * Called when uploading files is in progress.
     *
     * @param uploadProgress Upload file progress value
     */
    void onChatMessageUpdateProgress(int uploadProgress);

    /**
     * Called when updating message is done.
     */
    void onChatMessageUpdateDone();

    /**
     * Called when updating message is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatMessageUpdateFailed(ErrorCode errorCode, String errorMessage);
}
