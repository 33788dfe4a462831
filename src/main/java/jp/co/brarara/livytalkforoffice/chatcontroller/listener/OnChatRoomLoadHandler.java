package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import java.util.List;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for loading the room list; on success the loaded rooms are passed as a list of
 * RoomChat.
 */
public interface OnChatRoomLoadHandler {
    /**
     * Called when loading room is done.
     *
     * @param roomList Loaded rooms list
     */
    void onChatRoomLoadDone(List<RoomChat> roomList);

    /**
     * Called when loading room is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatRoomLoadFailed(ErrorCode errorCode, String errorMessage);
}
