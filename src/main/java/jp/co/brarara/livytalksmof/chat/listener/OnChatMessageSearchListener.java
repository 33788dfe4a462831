package jp.co.brarara.livytalksmof.chat.listener;

/**
 * This interface defines action when user do search message
 */
public interface OnChatMessageSearchListener
{
	/**
	 * Called when message has been searched
	 */
	void onChatMessageSearchListener(String searchData);
}
