package jp.co.brarara.livytalksmof.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * A listview that supports "pull to load more" at the bottom and "pull to
 * update new" at the top.
 * <p/>
 * There are four modes: - NONE mode. No function. Use update new or load more
 * on demand - UPDATE_NEW mode. Support update new mode - LOAD_MORE mode. Support
 * loadmore mode - BOTH mode. Support update new and load more
 */
public class PullToRefreshListView extends ListView implements
        AbsListView.OnScrollListener {
    /** TAG. */
    private static final String TAG = PullToRefreshListView.class
            .getSimpleName();

    /**
     * Listener to update new or load more data.
     * <p/>
     * When the list scrolls to top or to bottom (and the scroll bar goes over
     * the top or bottom), onUpdateNew or onLoadMore will be called. The caller
     * can start to load new data depend on onUpdateNew or onLoadMore.
     * <p/>
     * Notice onCancel is called when onUpdateNew or onLoadMore does not handled.
     * <p/>
     * At that time, the caller should call - completeUpdateNew - or
     * completeLoadMore
     */
    public interface OnRefreshListener {
        /** Load more data. */
        void onLoadMore();

        /** Update new data */
        void onUpdateNew();

        /** Do nothing when onLoadMore / onUpdateNew are not handled. */
        void onCancel();
    }

    /** Actions supported */
    public enum Action {
        /** No action */
        NONE,
        /** Update new when pull to refresh */
        UPDATE_NEW,
        /** Load more when pull to refresh */
        LOAD_MORE,
        /** Both update new and load more */
        BOTH
    }

    /**
     * State (change due to user's action (such as pulling) or
     * complete...UpdateNew / LoadMore function).
     */
    private enum State {
        /** Initial state */
        PULL_TO_REFRESH,
        /** State: while updating or loading more */
        DOING,
        /** State: when pulling up or down to over limit */
        RELEASE_TO_REFRESH,
        /**
         * State: when user pulls up or load more but onUpdateNew or onLoadMore
         * is not handled
         */
        CANCEL
    }

    /**
     * The content view in header / footer which includes following UI elements:
     * - Refresh arrow - Message - Progress bar (waiting loading data message)
     */
    private class ViewHolder {
        /** Content view */
        ViewGroup contentView;

        /** Message label (change by modes) */
        TextView messageView;

        /** Arrow indicating that user need to pull up / down to update */
        ImageView imageView;

        /** Progress bar */
        View progressBar;

        /** The height of this view */
        private int height = 0;

        /**
         * Constructor.
         *
         * @param contentView
         *            Content view.
         * @param messageRes
         *            Message res id.
         */
        public ViewHolder(ViewGroup contentView, int messageRes) {

            // Header and footer inflate the same layout, so both holders look up the same child
            // ids.
            this.contentView = contentView;

            messageView = (TextView) contentView
                    .findViewById(R.id.headerMessage);
            imageView = (ImageView) contentView.findViewById(R.id.headerImage);
            progressBar = contentView
                    .findViewById(R.id.headerProgressbar);
            // Every holder starts with the arrow shown and the progress bar hidden, matching the
            // PULL_TO_REFRESH state.
            ViewUtils.makeViewVisibility(imageView);
            ViewUtils.makeViewInvisibility(progressBar);

            messageView.setText(messageRes);
        }

        /**
         * Get padding bottom.
         *
         * @return Padding bottom to be used.
         */
        int getPaddingBottom() {
            return contentView.getPaddingBottom();
        }

        /**
         * Get the view bottom
         *
         * @return Bottom of the view
         */
        public int getBottom() {
            return contentView.getBottom();
        }

        /**
         * Set padding top.
         *
         * @param topPadding
         *            Padding top to set.
         */
        void setTopPadding(int topPadding) {
            contentView.setPadding(contentView.getPaddingLeft(), topPadding,
                    contentView.getPaddingRight(),
                    contentView.getPaddingBottom());
        }

        /**
         * Set padding bottom.
         *
         * @param bottomPadding
         *            Padding bottom to set.
         */
        void setBottomPadding(int bottomPadding) {
            contentView.setPadding(contentView.getPaddingLeft(),
                    contentView.getPaddingTop(), contentView.getPaddingRight(),
                    bottomPadding);
        }

        /** Clear the current animation. */
        void clearImageAnimation() {
            imageView.clearAnimation();
        }

        /**
         * Start an animation on imageView.
         *
         * @param animation
         *            Animation to start.
         */
        void startImageAnimation(Animation animation) {
            imageView.clearAnimation();
            imageView.startAnimation(animation);
        }

        /**
         * Get the height of this view (measured once, then cached)
         *
         * @return Height of this view
         */
        private int getHeight() {
            // A zero height means not measured yet, so a view that truly measures zero is measured
            // again on every call.
            if (height == 0) {
                measure();
                height = contentView.getMeasuredHeight();
            }

            return height;
        }

        /** Measure the view. */
        void measure() {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Zero size with spec mode zero gives UNSPECIFIED for WRAP_CONTENT or MATCH_PARENT
            // widths, so the width is the content's natural width, not the list's.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);

            int lpHeight = lp.height;
            int childHeightSpec;
            // Only a fixed positive layout height is measured EXACTLY; WRAP_CONTENT and
            // MATCH_PARENT are negative constants and fall through to UNSPECIFIED.
            if (lpHeight > 0) {
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
                        View.MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
            }
            contentView.measure(childWidthSpec, childHeightSpec);
        }
    }

    /**
     * Header of listview
     */
    private ViewHolder mHeaderView;

    /** Footer of listview */
    private ViewHolder mFooterView;

    /** State during update new */
    private State mStateUpdateNew;

    /** State during load more */
    private State mStateLoadMore;

    /** Animation to flip up */
    private RotateAnimation mImageFlipUpAnimation;

    /** Animation to flip down */
    private RotateAnimation mImageFlipDownAnimation;

    /**
     * Last y coordinate - This information is used to determine whether user
     * scrolls up or down
     */
    private float mLastY;

    /** Y coordinate from which the header pull is measured */
    private float mHeaderStartY;

    /** Action to do */
    private Action mAction;

    /** Message to shown when pull up to update new */
    private final int MESSAGE_UP_PULL = R.string.message_pull_to_update_new;

    /** Message to shown when release to update new */
    private final int MESSAGE_UP_RELEASE = R.string.message_release_to_update_new;

    /** Message to shown when loading to update new */
    private final int MESSAGE_UP_LOADING = R.string.message_loading;

    /** Message to shown when pull down to load more */
    private final int MESSAGE_DOWN_PULL = R.string.message_pull_to_load_more;

    /** Message to shown when release to load more */
    private final int MESSAGE_DOWN_RELEASE = R.string.message_release_to_load_more;

    /** Message to shown when loading more */
    private final int MESSAGE_DOWN_LOADING = R.string.message_loading;

    /**
     * Boolean value to determine whether support load more function
     */
    private boolean mUseLoadMore = false;

    /**
     * Boolean value to determine whether support update new function
     */
    private boolean mUseUpdateNew = false;

    /** OnRefreshListener. */
    private OnRefreshListener mOnRefreshListener;

    /** Log trace message. */
    private void trace(String str) {
    }

    /** Log error message. */
    private void error(String str) {
    }

    /**
     * Constructor.
     *
     * @param context
     *            Current context.
     * @param attrs
     *            See {#see ListView#PullToRefreshListView(Context,
     *            AttributeSet, int)}.
     * @param defStyle
     *            See {#see ListView#PullToRefreshListView(Context,
     *            AttributeSet, int)}.
     */
    public PullToRefreshListView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * Constructor.
     *
     * @param context
     *            See {#see ListView#PullToRefreshListView(Context)}.
     */
    public PullToRefreshListView(Context context) {
        this(context, null, 0);
    }

    /**
     * Constructor.
     *
     * @param context
     *            See {#see ListView#PullToRefreshListView(Context,
     *            AttributeSet)}.
     * @param attrs
     *            See {#see ListView#PullToRefreshListView(Context,
     *            AttributeSet)}.
     */
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initialize the header / footer views, initial state, and animation.
     *
     * @param context
     *            Current context.
     */
    private void init(Context context) {
        mStateUpdateNew = State.PULL_TO_REFRESH;
        mStateLoadMore = State.PULL_TO_REFRESH;

        mAction = Action.BOTH;
        mUseUpdateNew = true;
        mUseLoadMore = true;

        // The header and footer must be added after both holders exist, because resetHeader and
        // resetFooter below use the measured heights.
        mHeaderView = new ViewHolder((ViewGroup) LayoutInflater.from(
                getContext()).inflate(R.layout.refresh_header, this, false),
                R.string.message_pull_to_update_new);
        mFooterView = new ViewHolder((ViewGroup) LayoutInflater.from(
                getContext()).inflate(R.layout.refresh_header, this, false),
                R.string.message_pull_to_load_more);

        addHeaderView(mHeaderView.contentView);
        addFooterView(mFooterView.contentView);

        // The flip-down animation runs from -180 to 0 degrees and the flip-up from 0 to 180;
        // fillAfter keeps the arrow at its end angle after the 250 ms run.
        mImageFlipDownAnimation = createRotateAnimation(-180f, 0f);
        mImageFlipUpAnimation = createRotateAnimation(0f, 180f);

        setSmoothScrollbarEnabled(true);
        // The list registers itself as its own scroll listener through super, so onScroll can turn
        // load more on or off as the item count changes.
        super.setOnScrollListener(this);
        // Reset hides both panels by setting a negative padding equal to their measured height.
        resetHeader();
        resetFooter();
    }

    /** Create rotate animation to allow user know that he can release . */
    private RotateAnimation createRotateAnimation(float start, float target) {
        RotateAnimation animation = new RotateAnimation(start, target,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        return animation;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            // Starting touching
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mHeaderStartY = mLastY;
                break;

            // Stop touching
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Update new (header view)
                if (mUseUpdateNew) {
                    // On release the header acts only while the first row is on screen and no
                    // update is running; a release in RELEASE_TO_REFRESH starts the update.
                    if (getFirstVisiblePosition() == 0
                            && mStateUpdateNew != State.DOING) {
                        if (mStateUpdateNew == State.PULL_TO_REFRESH) {
                            resetHeader();
                        } else if (mStateUpdateNew == State.RELEASE_TO_REFRESH) {
                            changeStateUpdateNew(State.DOING);
                        }
                    } else if (mStateUpdateNew != State.DOING) {
                        resetHeader();
                    }
                }

                // Load more (footer view)
                if (mUseLoadMore) {
                    // The footer counts as reached only when the last adapter position, the footer
                    // itself included, is visible.
                    if (getLastVisiblePosition() == getCount() - 1
                            && mStateLoadMore != State.DOING) {
                        if (mStateLoadMore == State.PULL_TO_REFRESH) {
                            resetFooter();
                        } else if (mStateLoadMore == State.RELEASE_TO_REFRESH) {
                            changeStateLoadMore(State.DOING);
                        }
                    } else if (mStateLoadMore != State.DOING) {
                        resetFooter();
                    }
                }

                break;

            // Touch moves
            case MotionEvent.ACTION_MOVE:
                // Update new
                if (mUseUpdateNew) {
                    if (getFirstVisiblePosition() == 0) {
                        if (mStateUpdateNew != State.DOING) {
                            // Let the header padding follow the finger
                            setHeaderTopPadding(ev);

                            // The state changes only when the header bottom crosses twice its
                            // height, and the checks on the current state stop the arrow animation
                            // restarting on every move event.
                            if (mHeaderView.getBottom() > mHeaderView
                                    .getHeight() * 2
                                    && mStateUpdateNew != State.RELEASE_TO_REFRESH) {
                                changeStateUpdateNew(State.RELEASE_TO_REFRESH);
                            } else if (mHeaderView.getBottom() <= mHeaderView
                                    .getHeight() * 2
                                    && mStateUpdateNew != State.PULL_TO_REFRESH) {
                                changeStateUpdateNew(State.PULL_TO_REFRESH);
                            }
                        }
                    }

                    // Cancel a running update when the list is scrolled away
                    // from the top
                    else {
                        mHeaderStartY = ev.getY();
                        // An update that is running is cancelled as soon as the first row scrolls
                        // out of view while a finger is moving.
                        if (mStateUpdateNew == State.DOING) {
                            changeStateUpdateNew(State.CANCEL);
                        }
                    }
                }

                // Load more
                if (mUseLoadMore) {
                    if (getLastVisiblePosition() == getCount() - 1) {
                        if (mStateLoadMore != State.DOING) {
                            // Let the footer padding follow the finger
                            setFooterBottomPadding(ev);

                            // For the footer the threshold is measured on the bottom padding
                            // rather than on the view bottom, again at twice the footer height.
                            if (mFooterView.getPaddingBottom() > mFooterView
                                    .getHeight() * 2
                                    && mStateLoadMore != State.RELEASE_TO_REFRESH) {
                                changeStateLoadMore(State.RELEASE_TO_REFRESH);
                            } else if (mFooterView.getPaddingBottom() <= mFooterView
                                    .getHeight() * 2
                                    && mStateLoadMore != State.PULL_TO_REFRESH) {
                                changeStateLoadMore(State.PULL_TO_REFRESH);
                            }
                        }
                    }

                    // Cancel a running load when the list is scrolled away
                    // from the bottom
                    else {
                        if (mStateLoadMore == State.DOING) {
                            changeStateLoadMore(State.CANCEL);
                        }
                    }
                }

                break;
            default:
                break;
        }

        // The base handler still runs for every event, so normal list scrolling goes on while the
        // panels are pulled.
        return super.onTouchEvent(ev);
    }

    /**
     * Change the mode of listview.
     *
     * @param state
     */
    private void changeStateUpdateNew(State state) {
        // Skip if update new function is not supported
        if (!mUseUpdateNew) {
            error("Cannot change state update new. This function is disabled");
            return;
        }

        trace("Change state update new = " + state);

        mStateUpdateNew = state;

        // Each state change first hides the arrow and progress bar, so each case only shows what
        // it needs.
        mHeaderView.clearImageAnimation();
        ViewUtils.makeViewInvisibility(mHeaderView.imageView);
        ViewUtils.makeViewInvisibility(mHeaderView.progressBar);

        switch (state) {
            // Case 1: Pull up to update new (default state)
            case PULL_TO_REFRESH:
                mHeaderView.messageView.setText(R.string.message_pull_to_update_new);
                ViewUtils.makeViewVisibility(mHeaderView.imageView);
                mHeaderView.startImageAnimation(mImageFlipDownAnimation);
                break;

            // Case 2: Doing update new
            case DOING:
                mHeaderView.messageView.setText(R.string.message_loading);
                ViewUtils.makeViewVisibility(mHeaderView.progressBar);
                // Zero padding keeps the whole header in view while the update runs.
                mHeaderView.setTopPadding(0);

                // With no listener the state goes straight to CANCEL, which calls
                // completeUpdateNew and comes back to PULL_TO_REFRESH.
                if (mOnRefreshListener == null) {
                    changeStateUpdateNew(State.CANCEL);
                } else {
                    mOnRefreshListener.onUpdateNew();
                }
                break;

            // Case: Release to update new
            case RELEASE_TO_REFRESH:
                mHeaderView.messageView.setText(R.string.message_release_to_update_new);
                ViewUtils.makeViewVisibility(mHeaderView.imageView);
                mHeaderView.startImageAnimation(mImageFlipUpAnimation);
                break;

            // Case: On cancel
            case CANCEL:
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onCancel();
                }

                // Cancelling falls back to the initial state through completeUpdateNew, which
                // calls this method again with PULL_TO_REFRESH.
                completeUpdateNew();
                break;

            default:
                break;
        }
    }

    /**
     * Change load more state.
     *
     * @param state
     *            State to change.
     */
    private void changeStateLoadMore(State state) {
        // Skip if load more function is not support
        if (!mUseLoadMore) {
            error("Cannot change state load more. This function is disabled");
            return;
        }

        trace("Change state load more = " + state);

        mStateLoadMore = state;

        mFooterView.clearImageAnimation();
        ViewUtils.makeViewInvisibility(mFooterView.imageView);
        ViewUtils.makeViewInvisibility(mFooterView.progressBar);

        switch (state) {
            // Case 1: Pull down to load more (default state)
            case PULL_TO_REFRESH:
                mFooterView.messageView.setText(R.string.message_pull_to_load_more);
                ViewUtils.makeViewVisibility(mFooterView.imageView);
                // The footer uses the opposite arrow rotations from the header, because it is
                // pulled upward.
                mFooterView.startImageAnimation(mImageFlipUpAnimation);
                break;

            // Case 2: Doing load more
            case DOING:
                mFooterView.messageView.setText(R.string.message_loading);
                ViewUtils.makeViewVisibility(mFooterView.progressBar);
                mFooterView.setBottomPadding(0);

                if (mOnRefreshListener == null) {
                    changeStateLoadMore(State.CANCEL);
                } else {
                    mOnRefreshListener.onLoadMore();
                }
                break;

            // Case 3: Release to load more
            case RELEASE_TO_REFRESH:
                mFooterView.messageView.setText(R.string.message_release_to_load_more);
                ViewUtils.makeViewVisibility(mFooterView.imageView);
                mFooterView.startImageAnimation(mImageFlipDownAnimation);
                break;

            // Case: On cancel
            case CANCEL:
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onCancel();
                }

                // As with the header, CANCEL ends by returning to PULL_TO_REFRESH.
                completeLoadMore();
                break;

            default:
                break;
        }
    }

    /**
     * Set header top padding.
     *
     * @param me
     *            Motion event.
     */
    private void setHeaderTopPadding(MotionEvent me) {
        // Only the historical samples of a move event are used, so the last padding set comes from
        // the newest historical point, not the current one.
        for (int i = 0; i < me.getHistorySize(); i++) {
            // Padding is the finger travel minus the header height; with a 60 px header a 150 px
            // drag gives 90 px, and drags shorter than the height give a negative padding that
            // hides part of the header.
            int topPadding = (int) (me.getHistoricalY(i) - mHeaderStartY - mHeaderView
                    .getHeight());
            mHeaderView.setTopPadding(topPadding);
        }
    }

    /**
     * Set footer bottom padding.
     *
     * @param me
     *            Motion Event
     */
    private void setFooterBottomPadding(MotionEvent me) {
        for (int i = 0; i < me.getHistorySize(); i++) {
            // Same rule for the footer with the direction reversed, since the finger moves up: a
            // 150 px upward drag with a 60 px footer gives 90 px.
            int bottomPadding = (int) (mLastY - me.getHistoricalY(i) - mFooterView
                    .getHeight());
            mFooterView.setBottomPadding(bottomPadding);
        }
    }

    /** Reset header top border. */
    private void resetHeader() {
        mHeaderView.clearImageAnimation();
        mHeaderView.setTopPadding(-mHeaderView.getHeight());
    }

    /** Reset footer bottom border. */
    private void resetFooter() {
        mFooterView.clearImageAnimation();
        mFooterView.setBottomPadding(-mFooterView.getHeight());
    }

    /**
     * Normally the caller does not need to call this function.
     * <p/>
     * When onUpdateNew() is called, the doing state is set. Then the caller
     * calls completeUpdateNew() to notify that update new data is complete
     */
    public void doUpdateNew() {
        changeStateUpdateNew(State.DOING);
    }

    /**
     * Perform load more
     */
    public void doLoadMore() {
        changeStateLoadMore(State.DOING);
    }

    /**
     * Complete update-new.
     * <p/>
     * If update new function is not supported, this function does nothing.
     */
    public void completeUpdateNew() {
        // Skip if update new function is not supported
        if (!mUseUpdateNew) {
            error("Cannot complete update new. This function is disabled");
            return;
        }

        // The header is hidden again before the state goes back to PULL_TO_REFRESH, which only
        // changes the text and arrow.
        resetHeader();
        changeStateUpdateNew(State.PULL_TO_REFRESH);
    }

    /**
     * Complete load more.
     */
    public void completeLoadMore() {
        // Skip if load more function is not support
        if (!mUseLoadMore) {
            trace("Cannot complete load more. This function is disabled");
            return;
        }

        resetFooter();
        changeStateLoadMore(State.PULL_TO_REFRESH);
    }

    /**
     * Set the action to do on this listview.
     *
     * @param action
     *            Action to that this listview will do.
     */
    public void setAction(Action action) {
        mAction = action;
        // UPDATE_NEW and BOTH turn update new on; LOAD_MORE and BOTH turn load more on; NONE turns
        // both off.
        mUseUpdateNew = mAction == Action.UPDATE_NEW || mAction == Action.BOTH;
        mUseLoadMore = mAction == Action.LOAD_MORE || mAction == Action.BOTH;
    }

    /** Get action of the list view. */
    public Action getAction() {
        return mAction;
    }

    /**
     * Set color for message in header / footer.
     *
     * @param color
     *            The color to be used.
     */
    public void setMessageColor(final int color) {
        mHeaderView.messageView.setTextColor(color);
        mFooterView.messageView.setTextColor(color);
    }

    /**
     * Set font size of the message in header / footer.
     *
     * @param size
     *            Font size to be used.
     */
    public void setMessageSize(final float size) {
        mHeaderView.messageView.setTextSize(size);
        mFooterView.messageView.setTextSize(size);
    }

    /**
     * Set the image to be shown on header / footer when user needs to pull up
     * to update new. Usually this is is sth like a down arrow.
     *
     * @param imageResource
     *            Resource id of the image.
     */
    public void setImageArrowDown(final int imageResource) {
        mHeaderView.imageView.setImageResource(imageResource);
        mFooterView.imageView.setImageResource(imageResource);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        boolean isSettingLoadMore = mAction == Action.LOAD_MORE
                || mAction == Action.BOTH;
        // Load more is disabled whenever all items fit on screen, even if the action allows it,
        // and is turned on again once the list grows beyond the screen.
        mUseLoadMore = isSettingLoadMore && visibleItemCount < totalItemCount;

        // Reset footer when all items fit on the screen.
        if (isSettingLoadMore && visibleItemCount >= totalItemCount) {
            resetFooter();
            // This change applies only when load more is allowed by the action, but mUseLoadMore
            // is already false here, so changeStateLoadMore returns without changing the state.
            changeStateLoadMore(State.PULL_TO_REFRESH);
        }
    }

    /**
     * Set listener for update new and load more.
     *
     * @param onRefreshListener
     *            Listener.
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }
}
