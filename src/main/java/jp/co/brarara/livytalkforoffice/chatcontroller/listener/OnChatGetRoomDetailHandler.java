package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for fetching one room's details; on success the whole RoomChat is handed over, on
 * failure only an error code and message.
 */
public interface OnChatGetRoomDetailHandler {
    /**
     * Called when getting room detail is done.
     *
     * @param room Room item will display details
     */
    void onChatGetRoomDetailDone(RoomChat room);

    /**
     * Called when getting room detail is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatGetRoomDetailFailed(ErrorCode errorCode, String errorMessage);
}
