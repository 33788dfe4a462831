package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback for a file upload: progress can fire repeatedly before a single successful or failed
 * call ends the upload.
 */
public interface OnChatUploadFileHandler {
    /**
     * Called when uploading file is in progress.
     *
     * @param uploadProgress Upload file progress value
     */
    void onChatUploadFileProgress(int uploadProgress);

    /**
     * Called when uploading file is successful.
     */
    void onChatUploadFileSuccessful();

    /**
     * Called when uploading file is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatUploadFileFailed(ErrorCode errorCode, String errorMessage);
}
