package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for the current user joining a chat room; success carries no data, failure an
 * error code and message.
 */
public interface OnChatRoomJoinHandler {
    /**
     * Called when user joins room successfully.
     */
    void onChatRoomJoinSuccessful();

    /**
     * Called when user joins room failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatRoomJoinFailed(ErrorCode errorCode, String errorMessage);
}
