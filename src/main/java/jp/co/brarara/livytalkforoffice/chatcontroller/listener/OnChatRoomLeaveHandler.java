package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for the current user leaving a chat room; success carries no data, failure an
 * error code and message.
 */
public interface OnChatRoomLeaveHandler {
    /**
     * Called when leaving room is successful.
     */
    void onChatRoomLeaveSuccessful();

    /**
     * Called when leaving room is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatRoomLeaveFailed(ErrorCode errorCode, String errorMessage);
}
