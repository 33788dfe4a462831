/*
 * A list footer that shows a loading message and spinner while more items are fetched and hides
 * them otherwise. Its first child is the block that is shown or hidden. The text view and progress
 * bar inside it are looked up by id on first need and then cached. The list drives it through
 * onReset, onStartLoadingMore and onEndLoadingMore.
 */
package jp.co.brarara.livytalksmof.component.OverScrollListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.PullToLoadMoreCallback;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class LoadMoreView extends FrameLayout implements PullToLoadMoreCallback {
	private String mLoadingText;
	private TextView mTvLoadMore;
	private ProgressBar mProgressBar;

	public LoadMoreView(Context context) {
		super(context);
	}

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The value lasts only if set after inflation, because onFinishInflate overwrites it with the
	 * loading resource string.
	 */
	public void setLoadingText(String loadingText) {
		mLoadingText = loadingText;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mLoadingText = getContext().getResources().getString(R.string.message_loading);
		ensuresLoadMoreViewsAvailability();
		// The footer starts hidden until a load begins.
		ViewUtils.makeViewGone(getChildAt(0));
	}

	private void ensuresLoadMoreViewsAvailability() {
		if (mTvLoadMore == null) {
			mTvLoadMore = (TextView) findViewById(R.id.loadMoreMessage);
		}

		if (mProgressBar == null) {
			mProgressBar = (ProgressBar) findViewById(R.id.loadMoreProgressbar);
		}

	}

	@Override
	public void onReset() {
		ensuresLoadMoreViewsAvailability();
		ViewUtils.makeViewGone(getChildAt(0));
	}

	@Override
	public void onStartLoadingMore() {
		ensuresLoadMoreViewsAvailability();
		ViewUtils.makeViewVisibility(getChildAt(0));
		// The bar is shown along with its container, so it is visible on every load even if it was
		// hidden before.
		ViewUtils.makeViewVisibility(mProgressBar);
		mTvLoadMore.setText(mLoadingText);
	}

	@Override
	public void onEndLoadingMore() {
		ViewUtils.makeViewGone(getChildAt(0));
	}

	@Override
	public void setVisibility(int visibility){
		super.setVisibility(visibility); // setVisibility of this
		// Mirrors the visibility onto the first child, so showing this view again does not leave
		// the inner block hidden from an earlier reset.
		getChildAt(0).setVisibility(visibility);
	}

}
