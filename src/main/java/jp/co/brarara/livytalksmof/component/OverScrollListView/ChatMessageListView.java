package jp.co.brarara.livytalksmof.component.OverScrollListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Message list of a chat room. Older messages sit above, so reaching the top while endless
 * scrolling is on asks the refresh listener for the previous page, with the header shown.
 */
public class ChatMessageListView extends OverScrollListView {
	private boolean mEndLessScrollTop = false;

	public ChatMessageListView(Context context) {
		super(context);
	}

	public ChatMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatMessageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the view shown above the messages while older ones load.
	 */
	public void setHeaderView(View headerView) {
		setPullToRefreshHeaderView(headerView);
	}

	public void enableEndLessScrollTop(boolean enabled) {
		mEndLessScrollTop = enabled;
	}

	public boolean isEnableEndLessScrollTop() {
		return mEndLessScrollTop;
	}

	/**
	 * Adapter positions of the first and last message on screen, or null when none is shown.
	 */
	public int[] getVisibleItemsPos() {
		int headers = getHeaderViewsCount();
		int dataCount = getCount() - headers - getFooterViewsCount();
		if (dataCount <= 0 || getChildCount() == 0) {
			return null;
		}
		int first = Math.max(getFirstVisiblePosition() - headers, 0);
		int last = Math.min(getLastVisiblePosition() - headers, dataCount - 1);
		if (last < first) {
			return null;
		}
		return new int[]{first, last};
	}

	@Override
	protected void onScrollChanged(int firstVisibleItem) {
		// Only a scroll the user drives loads older messages, so opening a room at its top does
		// not page by itself.
		if (mEndLessScrollTop && getScrollState() != SCROLL_STATE_IDLE && !isRefreshing() && isOnTopListView()) {
			startRefreshing();
		}
	}
}
