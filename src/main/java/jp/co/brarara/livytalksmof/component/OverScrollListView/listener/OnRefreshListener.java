package jp.co.brarara.livytalksmof.component.OverScrollListView.listener;

/**
 * Implemented by the list's owner to start, finish or abandon a pull-down refresh.
 */
public interface OnRefreshListener {

	/**
	 * User pull down list view on more step.
	 * 
	 * @param obj
	 */
	void onRefresh(Object obj);
	
	/**
	 * Refresh Complete
	 */
	void onRefreshAnimationEnd();

	/**
	 * Notify user want to cancel refreshing.
	 */
	void onCancelRefresh();
}
