package jp.co.brarara.livytalksmof.chat.listener;

/**
 * This interface defines action when refresh stamp in Stamp fragment.
 */
public interface OnStampRefreshListener
{
	/**
	 * Called when a stamp has been refreshed.
	 */
	void onStampRefresh();
}
