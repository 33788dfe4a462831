package jp.co.brarara.livytalksmof.component.OverScrollListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.OnDetectScrollListener;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.OnLoadMoreListener;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.OnRefreshListener;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.PullToLoadMoreCallback;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.PullToRefreshCallback;

/**
 * List view that refreshes when it is pulled down past its top and loads more when the user
 * scrolls or pulls past its bottom. The refresh header and the load-more footer are handed in by
 * the owner; each sits in a wrapper that is added as the list's header or footer when it is first
 * given, so with a header the data positions start after one header row, and a list given neither
 * keeps its adapter unwrapped.
 */
public class OverScrollListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = OverScrollListView.class.getSimpleName();

	/** Distance in dp that the finger must pull past an edge before the list acts. */
	private static final int PULL_THRESHOLD_DP = 60;

	private FrameLayout mHeaderContainer;
	private FrameLayout mFooterContainer;
	private View mHeaderView;
	private View mFooterView;

	private OnRefreshListener mOnRefreshListener;
	private OnLoadMoreListener mOnLoadMoreListener;
	private OnDetectScrollListener mOnDetectScrollListener;
	private OnScrollListener mOnScrollListener;

	private boolean mRefreshingEnabled = true;
	private boolean mLoadMoreEnabled = false;
	private boolean mRefreshing = false;
	private boolean mLoadingMore = false;

	private int mScrollState = SCROLL_STATE_IDLE;
	private int mLastFirstVisibleItem = 0;
	private float mDownY = -1;
	private boolean mPulledDown = false;
	private boolean mPulledUp = false;
	private final int mPullThreshold;

	public OverScrollListView(Context context) {
		this(context, null);
	}

	public OverScrollListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPullThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
		super.setOnScrollListener(this);
	}

	/**
	 * Sets the view shown above the rows while the list is pulled down or refreshing.
	 */
	public void setPullToRefreshHeaderView(View headerView) {
		if (mHeaderContainer == null) {
			// The wrapper wraps its content, so a hidden header takes no height.
			mHeaderContainer = new FrameLayout(getContext());
			addHeaderView(mHeaderContainer, null, false);
		}
		mHeaderContainer.removeAllViews();
		mHeaderView = headerView;
		if (headerView != null) {
			mHeaderContainer.addView(headerView);
			headerView.setVisibility(mRefreshing ? VISIBLE : GONE);
		}
	}

	/**
	 * Sets the view shown below the rows while more rows are loading.
	 */
	public void setPullToLoadMoreFooterView(View footerView) {
		if (mFooterContainer == null) {
			mFooterContainer = new FrameLayout(getContext());
			addFooterView(mFooterContainer, null, false);
		}
		mFooterContainer.removeAllViews();
		mFooterView = footerView;
		if (footerView != null) {
			mFooterContainer.addView(footerView);
			if (footerView instanceof PullToLoadMoreCallback) {
				((PullToLoadMoreCallback) footerView).onReset();
			}
			footerView.setVisibility(mLoadingMore ? VISIBLE : GONE);
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public void setOnDetectScrollListener(OnDetectScrollListener listener) {
		mOnDetectScrollListener = listener;
	}

	/**
	 * The list keeps its own scroll listener; the one given here is called from it.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/**
	 * Turns pull-to-refresh on or off; turning it off during a refresh cancels that refresh.
	 */
	public void enableRefreshing(boolean enabled) {
		mRefreshingEnabled = enabled;
		if (!enabled && mRefreshing) {
			finishRefreshing();
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onCancelRefresh();
			}
		}
	}

	/**
	 * Turns load-more on or off; turning it off while loading cancels that load.
	 */
	public void enableLoadMore(boolean enabled) {
		mLoadMoreEnabled = enabled;
		if (!enabled && mLoadingMore) {
			finishLoadingMore();
			if (mOnLoadMoreListener != null) {
				mOnLoadMoreListener.onCancelLoadMore();
			}
		}
	}

	public boolean isEnableRefreshing() {
		return mRefreshingEnabled;
	}

	public boolean isEnableLoadMore() {
		return mLoadMoreEnabled;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public boolean isLoadingMore() {
		return mLoadingMore;
	}

	/**
	 * Shows the header and asks the listener to refresh; ignored while a refresh runs or when
	 * nobody listens.
	 */
	public void startRefreshing() {
		if (mRefreshing || mOnRefreshListener == null) {
			return;
		}
		LogUtils.trace(TAG, "start refreshing");
		mRefreshing = true;
		if (mHeaderView != null) {
			mHeaderView.setVisibility(VISIBLE);
			if (mHeaderView instanceof PullToRefreshCallback) {
				((PullToRefreshCallback) mHeaderView).onStartRefreshing();
			}
		}
		mOnRefreshListener.onRefresh(null);
	}

	/**
	 * Hides the header once the owner's refresh is done.
	 */
	public void finishRefreshing() {
		mRefreshing = false;
		if (mHeaderView != null) {
			if (mHeaderView instanceof PullToRefreshCallback) {
				((PullToRefreshCallback) mHeaderView).onEndRefreshing();
			}
			mHeaderView.setVisibility(GONE);
		}
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefreshAnimationEnd();
		}
	}

	/**
	 * Shows the footer and asks the listener for more rows; ignored while loading, when disabled
	 * or when nobody listens.
	 */
	public void startLoadingMore() {
		if (mLoadingMore || !mLoadMoreEnabled || mOnLoadMoreListener == null) {
			return;
		}
		LogUtils.trace(TAG, "start loading more");
		mLoadingMore = true;
		if (mFooterView != null) {
			mFooterView.setVisibility(VISIBLE);
			if (mFooterView instanceof PullToLoadMoreCallback) {
				((PullToLoadMoreCallback) mFooterView).onStartLoadingMore();
			}
		}
		mOnLoadMoreListener.onLoadMore();
	}

	/**
	 * Hides the footer once the owner's load is done.
	 */
	public void finishLoadingMore() {
		mLoadingMore = false;
		if (mFooterView != null) {
			if (mFooterView instanceof PullToLoadMoreCallback) {
				((PullToLoadMoreCallback) mFooterView).onEndLoadingMore();
			}
			mFooterView.setVisibility(GONE);
		}
	}

	/**
	 * True while the list shows its first row, the header if it has one, from its top.
	 */
	public boolean isOnTopListView() {
		if (getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getListPaddingTop();
	}

	/**
	 * True while the last row, or the footer below it, is on screen.
	 */
	public boolean isOnBottomListView() {
		return getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPulledDown = false;
				mPulledUp = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY < 0) {
					mDownY = ev.getY();
				}
				float dy = ev.getY() - mDownY;
				if (dy > mPullThreshold && isOnTopListView()) {
					if (!mPulledDown) {
						mPulledDown = true;
						if (mOnDetectScrollListener != null) {
							mOnDetectScrollListener.onOverUpScrolling();
						}
						if (mRefreshingEnabled && !mRefreshing && mHeaderView != null) {
							// The header shows as soon as the pull is long enough; release refreshes.
							mHeaderView.setVisibility(VISIBLE);
						}
					}
				} else if (dy < -mPullThreshold && isOnBottomListView()) {
					if (!mPulledUp) {
						mPulledUp = true;
						if (mOnDetectScrollListener != null) {
							mOnDetectScrollListener.onOverDownScrolling();
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mPulledDown && mRefreshingEnabled && !mRefreshing) {
					if (mOnRefreshListener != null) {
						startRefreshing();
					} else if (mHeaderView != null) {
						mHeaderView.setVisibility(GONE);
					}
				} else if (mPulledUp) {
					startLoadingMore();
				}
				mDownY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (!mRefreshing && mHeaderView != null) {
					mHeaderView.setVisibility(GONE);
				}
				mDownY = -1;
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Direction is reported only for scrolls the user drives, not for layout passes.
		if (mScrollState != SCROLL_STATE_IDLE && mOnDetectScrollListener != null) {
			if (firstVisibleItem > mLastFirstVisibleItem) {
				mOnDetectScrollListener.onDownScrolling();
			} else if (firstVisibleItem < mLastFirstVisibleItem) {
				mOnDetectScrollListener.onUpScrolling();
			}
		}
		mLastFirstVisibleItem = firstVisibleItem;
		// Reaching the footer by scrolling loads the next page.
		if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadingMore();
		}
		onScrollChanged(firstVisibleItem);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Called on every scroll after the list's own handling; subclasses add their behaviour here.
	 */
	protected void onScrollChanged(int firstVisibleItem) {
	}

	protected int getScrollState() {
		return mScrollState;
	}
}
