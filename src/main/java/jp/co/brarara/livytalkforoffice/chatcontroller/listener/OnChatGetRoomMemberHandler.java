package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for loading a room's members; success delivers them inside a RoomChat rather than
 * as a separate member list.
 */
public interface OnChatGetRoomMemberHandler {
    /**
     * Called when room's members loading is done.
     *
     * @param room Room item contains some members in room
     */
    void onChatGetRoomMemberDone(RoomChat room);

    /**
     * Called when room's members loading is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatGetRoomMemberFailed(ErrorCode errorCode, String errorMessage);
}
