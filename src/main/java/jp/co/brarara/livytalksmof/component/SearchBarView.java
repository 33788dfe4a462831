package jp.co.brarara.livytalksmof.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.brarara.core.util.Util;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * The class represents a search bar showing on contact screens.
 * <p/>
 */
public class SearchBarView extends LinearLayout {

    /** TAG. */
    private static final String TAG = SearchBarView.class.getSimpleName();

    /** The edit text identifies search bar on contact screen. */
    private EditText mEtSearch;

    /** The button for resetting search bar on contact screen. */
    private ImageButton mBtnClear;

    /** The button for resertting the whole search view on contact screen. */
    private TextView mBtnCancel;

    /** The context for this search bar. */
    private Context mContext;

    /** The listener for changes the forcus of search bar. */
    private OnSearchBarFocusChangedListener mListener;

    /** The click listener for this search bar. */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons, so the clicked view is compared with each of them.
            if (mBtnClear == v) {
                clearSearchText();
            } else if (mBtnCancel == v) {
                resetView();
            }
        }
    };

    /** The text change listener for this search bar. */
    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The clear button is shown only while the field holds text and is removed from the
            // layout when it is empty.
            if (!TextUtils.isEmpty(s)) {
                ViewUtils.makeViewVisibility(mBtnClear);
            } else {
                ViewUtils.makeViewGone(mBtnClear);
            }
        }
    };

    /**
     * A constructor.
     * <p/>
     * Navigation to superclass constructor, this view has to take Context or
     * AttributeSet or Style parameter while view is being initialized from code
     * or XML.
     *
     * @param context
     *            the context to use
     */
    public SearchBarView(final Context context) {
        this(context, null);
        // Created from code, no outer inflater calls onFinishInflate, so the children are looked
        // up here.
        onFinishInflate();
    }

    /**
     * A constructor.
     * <p/>
     * Navigation to superclass constructor, this view has to take Context or
     * AttributeSet or Style parameter while view is being initialized from code
     * or XML.
     *
     * @param context
     *            the context to use
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public SearchBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view here, so the children can be looked up in
        // onFinishInflate.
        inflater.inflate(R.layout.contact_search_bar, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEtSearch = (EditText) findViewById(R.id.etSearch);
        mEtSearch.addTextChangedListener(textChangedListener);
        // Every touch on the field switches to the focused look and informs the listener;
        // returning false lets the field still handle the touch itself.
        mEtSearch.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                focused();

                return false;
            }
        });

        mBtnClear = (ImageButton) findViewById(R.id.btnClear);
        ViewUtils.makeViewGone(mBtnClear);
        mBtnClear.setOnClickListener(clickListener);

        mBtnCancel = (TextView) findViewById(R.id.btnCancel);
        ViewUtils.makeViewGone(mBtnCancel);
        mBtnCancel.setOnClickListener(clickListener);

        // The bar starts in the unfocused look: centered text, drawable hint, cancel button
        // hidden.
        unfocused();
    }

    /**
     * Clear search text on the search bar.
     */
    public void clearSearchText() {
        mEtSearch.getText().clear();
    }

    /**
     * Get the text containing in the search bar.
     *
     * @return The text of the search bar.
     */
    public String getSearchText() {
        return mEtSearch.getText().toString();
    }

    /**
     * Clear all content and view of the search bar.
     */
    public void resetView() {
        clearSearchText();
        unfocused();
    }

    /**
     * Add text changed listener for the search bar.
     *
     * @param textWatcher
     *            listener for the text search
     */
    public void addTextChangedListener(final TextWatcher textWatcher) {
        mEtSearch.addTextChangedListener(textWatcher);
    }

    /**
     * Remove a listener for search bar.
     *
     * @param textWatcher
     *            the listener to remove
     */
    public void removeTextChangedListener(final TextWatcher textWatcher) {
        mEtSearch.removeTextChangedListener(textWatcher);
    }

    /**
     * Set focus change listener for the search bar.
     *
     * @param listener
     *            listener for the text search
     */
    public void setOnSearchBarFocusChangedListener(
            final OnSearchBarFocusChangedListener listener) {
        mListener = listener;
    }

    /**
     * Show or hide cancel button of the search bar.
     *
     * @param show
     *            false to hide, otherwise shown.
     */
    public void showCancelButton(final boolean show) {
        if (show) {
            ViewUtils.makeViewVisibility(mBtnCancel);
        } else {
            ViewUtils.makeViewGone(mBtnCancel);
        }
    }

    /**
     * Set the compound drawable for edit text and move text to the left if the
     * search bar has focus.
     */
    private void focused() {
        // In the focused look the search icon becomes a left compound drawable and the hint is
        // plain text, aligned to the start.
        String hint = mContext.getResources().getString(R.string.search_bar_hint);
        Drawable icon = Util.getDrawable(mContext, R.drawable.ic_search);
        ViewUtils.makeViewVisibility(mBtnCancel);
        mEtSearch.setGravity(Gravity.START
                | Gravity.CENTER_VERTICAL);
        mEtSearch.setCompoundDrawablesWithIntrinsicBounds(icon, null, null,
                null);
        mEtSearch.setHint(hint);

        if (mListener != null) {
            mListener.onFocusChanged(this, true);
        }
    }

    /**
     * Set the compound drawable to null for edit text and move text to the
     * center if that edit text has no focus.
     */
    private void unfocused() {
        String hint = mContext.getResources().getString(
                R.string.search_bar_hint);
        // In the unfocused look the icon is drawn inside the hint instead, and the text is
        // centered.
        Spanned sp = Util.createDrawableHint(mContext,
                R.drawable.ic_search, hint);

        ViewUtils.makeViewGone(mBtnCancel);
        mEtSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                null);
        mEtSearch.setGravity(Gravity.CENTER);
        mEtSearch.setHint(sp);

        // Focus is cleared after the look is changed, so resetView also takes focus away from the
        // field.
        mEtSearch.clearFocus();

        if (mListener != null) {
            mListener.onFocusChanged(this, false);
        }
    }

    /**
     * Get the reference of the EditText which represent the search bar.
     *
     * @return The reference of the edit text
     */
    public EditText getViewEditTextSearch() {
        return mEtSearch;
    }

    /**
     * This listener handles when the focus of search bar changes.
     */
    public interface OnSearchBarFocusChangedListener {

        /**
         * This callback it called when a focus of the search bar is changed
         *
         * @param view
         *            the reference of search bar
         * @param hasFocus
         *            The focus state of the search bar. True if the search bar
         *            has focus, false otherwise
         */
        void onFocusChanged(SearchBarView view, boolean hasFocus);

    }
}
