package jp.co.brarara.livytalksmof.chat.constant;

/**
 * Chat message command type
 */
public enum ChatMessageCommandType
{
	/**
	 * Show user profile
	 */
	SHOW_USER_PROFILE,

	/**
	 * Show reply message list
	 */
	SHOW_REPLY_MESSAGE_LIST,

	/**
	 * Show to user list
	 */
	SHOW_TO_USER_LIST,

	/**
	 * Show unread user list
	 */
	SHOW_UNREAD_USER_LIST,

	/**
	 * Show vote state list
	 */
	SHOW_VOTE_STATE_LIST,

	/**
	 * Zoom message
	 */
	ZOOM_MESSAGE,

	/**
	 * Make call
	 */
	MAKE_CALL,

	/**
	 * Bookmark message
	 */
	BOOKMARK_MESSAGE,

	/**
	 * Reply message
	 */
	REPLY_MESSAGE,

	/**
	 * Edit message
	 */
	EDIT_MESSAGE,

	/**
	 * Forward message
	 */
	FORWARD_MESSAGE;

}
