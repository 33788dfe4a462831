package jp.co.brarara.livytalksmof.chat.listener;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;

/**
 * This interface defines an action when user clicks on resend chat message
 */
public interface OnChatMessageResendListener
{

	/**
	 * Handle the action after resend a message
	 *
	 * @param messageSent the chat message which was sent successfully
	 */
	void onChatMessageResendListener(Message messageSent);
}
