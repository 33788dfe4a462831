/*
 * Callbacks a load-more footer uses to reset, start and end loading.
 */
package jp.co.brarara.livytalksmof.component.OverScrollListView.listener;

public interface PullToLoadMoreCallback {

	void onReset();

	void onStartLoadingMore();

	void onEndLoadingMore();

}
