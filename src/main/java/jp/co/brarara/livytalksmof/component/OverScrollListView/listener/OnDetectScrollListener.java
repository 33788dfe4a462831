package jp.co.brarara.livytalksmof.component.OverScrollListView.listener;

/**
 * Reports scroll direction and overscroll past either end of the list.
 */
public interface OnDetectScrollListener {

	/**
	 * That event will trigger when user slides screen upper the boundary of
	 * list list view up;
	 */
	void onOverUpScrolling();

	/**
	 * That event will trigger when user slides screen lower the boundary of
	 * list list view bottom.
	 */
	void onOverDownScrolling();
	
	void onUpScrolling();
	
	void onDownScrolling();
}
