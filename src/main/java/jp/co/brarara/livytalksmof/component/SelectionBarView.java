package jp.co.brarara.livytalksmof.component;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * The class lets user to choose a specific list item to perform need actions
 * Note that, the label of the action may be changed depending on the screen
 * using the selection bar
 */
public class SelectionBarView extends LinearLayout {
    /**
     * A default label for the action
     */
    private String mSelectActionLabel = "";
    /**
     * A finger text view. This text view is used for interacting with the
     * selection bar
     */
    private TextView mSelectAction;
    /**
     * A flag indicate whether this selection bar uses select all button or not
     */
    private boolean mIsUsedSelectAll = true;
    /**
     * A finger text view. This text view is used for interacting with the list
     * item of the list container
     */
    private TextView mSelectAll;
    /**
     * Listener for the "select all" and "action" buttons
     */
    private OnSelectionBarListener mListener;

    public SelectionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated before initiateSelectionBar, which looks up the child views it
        // needs.
        LayoutInflater.from(context).inflate(R.layout.selection_bar,
                this);
        initiateSelectionBar();
    }

    public SelectionBarView(Context context) {
        this(context, null);
    }

    /**
     * Listen to "select all", "actions" button in the bar
     *
     * @param listener
     *            : the listener which process event when "select all" or
     *            "actions" is clicked
     */
    public void setOnSelectionBarClickListener(final OnSelectionBarListener listener) {
        mListener = listener;
    }

    /**
     * Change label to a user-wanted text
     *
     * @param label
     *            : the label you wants to set
     */
    public void setTextForSelectionAction(final String label) {
        mSelectActionLabel = label;
        // The label is stored first, so a later resetView puts it back.
        if (mSelectAction != null) {
            mSelectAction.setText(mSelectActionLabel);
        }
    }

    /**
     * Enable or disable the "action" button
     *
     * @param enabled
     *            : true enables the button, otherwise it is disabled
     */
    public void setEnabledActionButton(final boolean enabled) {
        mSelectAction.setEnabled(enabled);
    }

    /**
     * Whether to use "select all" button
     *
     * @param used
     *            : true represents "select all" is used, otherwise is not used
     */
    public void useSelectAll(final boolean used) {
        // This only records the choice; resetView must be called for the select-all button and
        // spacer to be shown or hidden.
        mIsUsedSelectAll = used;
    }

    /**
     * User-defined behavior to reset this view
     */
    public void resetView() {
        // The spacer next to select all is shown or hidden together with it.
        if (mIsUsedSelectAll) {
            ViewUtils.makeViewVisibility(mSelectAll);
            ViewUtils.makeViewVisibility(findViewById(R.id.dummySpaceView));
        } else {
            ViewUtils.makeViewGone(mSelectAll);
            ViewUtils.makeViewGone(findViewById(R.id.dummySpaceView));
        }

        // Reset leaves the action button disabled and sets its label back to the stored value.
        if (mSelectAction != null) {
            mSelectAction.setEnabled(false);
            mSelectAction.setText(mSelectActionLabel);
        }
    }

    private void initiateSelectionBar() {
        // mIsUsedSelectAll is always true at construction time, so the select-all button is always
        // wired up here.
        if (mIsUsedSelectAll) {
            mSelectAll = (TextView) findViewById(R.id.tvSelectAll);
            mSelectAll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mListener != null) {
                        mListener.onSelectAllClick(v);
                    }
                }
            });
            ViewUtils.makeViewVisibility(findViewById(R.id.dummySpaceView));
        } else {
            ViewUtils.makeViewGone(findViewById(R.id.dummySpaceView));
        }

        mSelectAction = (TextView) findViewById(R.id.tvSelectAction);
        mSelectAction.setText(mSelectActionLabel);
        mSelectAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mListener != null) {
                    mListener.onActionClick(v);
                }
            }
        });
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final String number_selected = "123";
        LogUtils.error("", number_selected);
        return super.onSaveInstanceState();
    }

    @Override
    public void restoreHierarchyState(SparseArray<Parcelable> container) {
        super.restoreHierarchyState(container);
        final String number_selected = "123";
        LogUtils.error("", number_selected);
    }

    /**
     * Get "Select Action" text view. This function is useful for user changing
     * label, status, etc programmatically
     *
     * @ return a text view widget being represented as a selection action
     */
    public TextView getTextViewAction() {
        return mSelectAction;
    }

    /**
     * This interface defines two events which will be trigged if user clicks
     * "select all" or "select action" button in the bar
     */
    public static interface OnSelectionBarListener {
        /**
         * An event which will be trigged when user clicks "select all" button
         */
        public void onSelectAllClick(View v);

        /**
         * An event which will be trigged when user clicks "action" button
         */
        public void onActionClick(View v);
    }
}
