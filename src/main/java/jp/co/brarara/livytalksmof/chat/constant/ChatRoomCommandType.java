package jp.co.brarara.livytalksmof.chat.constant;

/**
 * The enum Chat room command type.
 */
public enum ChatRoomCommandType
{
	/**
	 * Join chat room
	 */
	JOIN_ROOM
}
