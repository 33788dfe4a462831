package jp.co.brarara.livytalksmof.chat.listener;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;

/**
 * This interface defines action when user chooses message
 */
public interface OnChatMessageSelectedListener
{
	/**
	 * Called when message has been selected
	 */
	void onChatMessageSelectedListener(Message message);
}
