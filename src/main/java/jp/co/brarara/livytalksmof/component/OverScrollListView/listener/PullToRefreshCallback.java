/*
 * Notifications for a pull-to-refresh gesture: crossing the header height, pull offset, and
 * refreshing start and end.
 */
package jp.co.brarara.livytalksmof.component.OverScrollListView.listener;

public interface PullToRefreshCallback {
	void onReachBelowHeaderViewHeight();

	void onReachAboveHeaderViewHeight();

	void onStartPulling();

	void onPull(int headerViewTop);

	void onFinishRefreshing();

	void onStartRefreshing();

	void onEndRefreshing();
}
