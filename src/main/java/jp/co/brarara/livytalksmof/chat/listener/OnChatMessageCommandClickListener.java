package jp.co.brarara.livytalksmof.chat.listener;

import java.util.ArrayList;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalksmof.chat.constant.ChatMessageCommandType;

/**
 * This interface defines action when user clicks on action of message
 */
public interface OnChatMessageCommandClickListener
{
	/**
	 * On executed.
	 *
	 * @param commandType     the command type
	 * @param contacts        the contact list
	 * @param selectedMessage the selected message
	 */
	void onExecuted(ChatMessageCommandType commandType, ArrayList<Contact> contacts,
			Message selectedMessage);
}
