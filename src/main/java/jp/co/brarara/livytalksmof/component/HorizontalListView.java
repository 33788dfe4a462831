package jp.co.brarara.livytalksmof.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Adapter view that lays its items out in one row and scrolls them sideways with the finger; a
 * tap on an item goes to the item click listener. Every item is built once per data change, which
 * suits the short lists it shows (the apps that can open a file).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mScrollX = 0;
	private int mMaxScrollX = 0;
	private final GestureDetector mGestureDetector;

	/**
	 * A change and an invalidation both rebuild every child from the adapter.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildChildren();
		}

		@Override
		public void onInvalidated() {
			rebuildChildren();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what makes GestureDetector deliver the scroll and tap
				// that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x. A finger moving left therefore
				// raises mScrollX, and the items move left. The cast drops fractions of a pixel on
				// each event.
				scrollItemsBy((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClickAt((int) e.getX(), (int) e.getY());
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter is detached so its changes no longer rebuild this view.
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts at the first item. mMaxScrollX is only updated at the next layout.
		mScrollX = 0;
		rebuildChildren();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at the given position starts at the left edge.
	 */
	@Override
	public void setSelection(int position) {
		// The position is used as a child index, which holds because every item has one child, in
		// adapter order. Example: with no padding, no scroll and items 100 px wide, position 2 has
		// left 200 and scrolls by 200. The scroll is clamped to mMaxScrollX.
		View child = getChildAt(position);
		if (child != null) {
			scrollItemsBy(child.getLeft());
		}
	}

	private void rebuildChildren() {
		// Neither the removal nor addViewInLayout requests a layout, so one requestLayout follows
		// for all the children.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// No view is passed for reuse, so the adapter builds each item new.
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// An item with no params gets its natural width and the full height.
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	private void scrollItemsBy(int dx) {
		// Example: with mMaxScrollX 300 and mScrollX 280, dx 50 gives 300 and dx -400 gives 0.
		// Layout is requested only when the value changes.
		int newScrollX = Math.max(0, Math.min(mMaxScrollX, mScrollX + dx));
		if (newScrollX != mScrollX) {
			mScrollX = newScrollX;
			requestLayout();
		}
	}

	private boolean performClickAt(int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Hit rects are the laid-out positions, which already include the scroll offset. They
			// are compared with touch points in this view's coordinates.
			child.getHitRect(rect);
			if (rect.contains(x, y)) {
				return performItemClick(child, i, mAdapter.getItemId(i));
			}
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This view's own size comes from its spec alone, never from its children.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// Each child may be at most the content height, and takes whatever width it needs. The
		// MATCH_PARENT height in its params is not applied here.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The first child starts mScrollX pixels left of the padding edge. All children are
		// aligned to the top padding.
		int x = getPaddingLeft() - mScrollX;
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + width, getPaddingTop() + child.getMeasuredHeight());
			x += width;
			totalWidth += width;
		}
		int visibleWidth = right - left - getPaddingLeft() - getPaddingRight();
		// Example: three children 100 px wide in 250 px of visible width give a maximum of 50.
		// Content narrower than the view gives 0. Before the first layout every scroll is clamped
		// to 0.
		mMaxScrollX = Math.max(0, totalWidth - visibleWidth);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every event first. The default handling runs only when it does
		// not consume the event.
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
