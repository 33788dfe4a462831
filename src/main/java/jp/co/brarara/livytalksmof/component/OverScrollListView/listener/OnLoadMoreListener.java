package jp.co.brarara.livytalksmof.component.OverScrollListView.listener;

/**
 * Implemented by the list's owner to start or abandon fetching more items.
 */
public interface OnLoadMoreListener {

	/**
	 * User pull up list view on more step.
	 */
	void onLoadMore();

	/**
	 * User wanna cancel loading more.
	 */
	void onCancelLoadMore();
}
