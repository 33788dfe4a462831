package jp.co.brarara.livytalksmof.chat.listener;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;

/**
 * This interface defines an action when user clicks on message.
 */
public interface OnChatMessageSendListener
{
	/**
	 * Handle the action after initial a message.
	 *
	 * @param message the message which has been initialized
	 */
	void onCreatedChatMessage(Message message);

	/**
	 * Handle the action after a message has been sent successfully
	 *
	 * @param initialMessage   the message which has been initialized
	 * @param messageCompleted the message which was sent successfully
	 */
	void onUpdatedChatMessage(Message initialMessage, Message messageCompleted);
}
