package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for creating a chat room; on success the new room's ID is passed so the caller can
 * open or refer to it.
 */
public interface OnChatCreateRoomHandler {
    /**
     * Called when create room is done.
     *
     * @param roomId Room's ID
     */
    void onChatCreateRoomSuccessful(String roomId);

    /**
     * Called when create room is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatCreateRoomFailed(ErrorCode errorCode, String errorMessage);
}
