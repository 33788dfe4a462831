package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for updating a chat room's settings; success carries no data, failure an error
 * code and message.
 */
public interface OnChatUpdateRoomHandler {
    /**
     * Called when update room is successful.
     */
    void onChatUpdateRoomSuccessful();

    /**
     * Called when update room is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatUpdateRoomFailed(ErrorCode errorCode, String errorMessage);
}
