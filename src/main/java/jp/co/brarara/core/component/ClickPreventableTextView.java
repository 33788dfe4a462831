package jp.co.brarara.core.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose own click can be skipped once a span inside it took the tap, and whose spans
 * ignore the tap that ends a long press.
 */
public class ClickPreventableTextView extends TextView {

    /** The next click of the view is skipped */
    private boolean mPreventNextClick = false;

    /** The next span click is ignored, since it ends a long press */
    private boolean mIgnoreSpannableClick = false;

    public ClickPreventableTextView(Context context) {
        super(context);
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return true once after a long press, so the span skips that tap
     */
    public boolean ignoreSpannableClick() {
        boolean ignore = mIgnoreSpannableClick;
        // The flag is cleared on read, so only the one tap that ends the long press is ignored.
        mIgnoreSpannableClick = false;
        return ignore;
    }

    /**
     * Skips the view's next click, which a span already handled
     */
    public void preventNextClick() {
        mPreventNextClick = true;
    }

    @Override
    public boolean performLongClick() {
        // This is set before super runs, so the span sees it on the tap that follows.
        mIgnoreSpannableClick = true;
        return super.performLongClick();
    }

    @Override
    public boolean performClick() {
        if (mPreventNextClick) {
            mPreventNextClick = false;
            // The skipped click returns false without calling the listener, and only one click is
            // skipped.
            return false;
        }
        return super.performClick();
    }
}
