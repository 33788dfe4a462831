package jp.co.brarara.livytalksmof.chat.listener;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalksmof.chat.constant.ChatRoomCommandType;

/**
 * This interface defines an action when user clicks on chat room.
 */
public interface OnChatRoomCommandClickListener
{
	/**
	 * Called when a chat room has been clicked.
	 *
	 * @param commandType the command type
	 * @param chatRoom    the chat room which has been clicked
	 */
	void onChatRoomSelected(ChatRoomCommandType commandType, RoomChat chatRoom);
}
