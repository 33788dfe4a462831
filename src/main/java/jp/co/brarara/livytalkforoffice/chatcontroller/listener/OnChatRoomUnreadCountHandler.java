package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for fetching a room's unread message count; on success the count is passed as a
 * plain int.
 */
public interface OnChatRoomUnreadCountHandler {
    /**
     * Called when loading unread message count is done.
     *
     * @param unreadMessageCount Unread message count
     */
    void onChatRoomUnreadLoadDone(int unreadMessageCount);

    /**
     * Called when loading unread message count is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatRoomUnreadLoadFailed(ErrorCode errorCode, String errorMessage);
}
