package jp.co.brarara.livytalksmof.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import jp.co.brarara.core.util.LogUtils;

/**
 * Extended definition of EditText, this is a improved version of normal text edit which
 * has additional function to report when it is focused and unfocused.
 */
public class FocusDetectEditText extends EditText {

    /**
     * Per-instance tag with an identity hash so log lines from several fields can be told apart.
     */
    protected String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private OnEditTextFocusChangedListener mOnFocusChangedListener;

    public FocusDetectEditText(Context context) {
        super(context);
    }

    public FocusDetectEditText(Context context, AttributeSet set) {
        super(context, set);
    }

    public FocusDetectEditText(Context context, AttributeSet set, int style) {
        super(context, set, style);
    }

    /**
     * Set on focus changed listener of the editor.
     * @param listener listener to be notified when the editor is focused or unfocused.
     */
    public void setOnFocusDetectChangedListener(OnEditTextFocusChangedListener listener) {
        mOnFocusChangedListener = listener;
    }

    @Override
    public void clearFocus() {
        // Does not call super, so the framework focus is never actually cleared; only the cursor
        // is hidden and listeners are told the field is unfocused.
        notifyEditTextUnfocused();
    }

    private void notifyEditTextFocused() {
        LogUtils.trace(TAG, "Edit text has been focused!");
        setCursorVisible(true);
        if (mOnFocusChangedListener != null) {
            mOnFocusChangedListener.onFocusChanged(this, true);
        }
    }

    private void notifyEditTextUnfocused() {
        LogUtils.trace(TAG, "Edit text has been unfocused!");
        setCursorVisible(false);
        if (mOnFocusChangedListener != null) {
            mOnFocusChangedListener.onFocusChanged(this, false);
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        notifyEditTextFocused();
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event, including moves and up events, reports focus again, so listeners must
        // handle repeated true notifications.
        notifyEditTextFocused();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is caught before the IME handles it, on key up only, so one press reports unfocus
        // once while the keyboard is still being dismissed.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)) {
            notifyEditTextUnfocused();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Listener to a state of a edit text (Focused, unfocused).
     */
    public interface OnEditTextFocusChangedListener {
        /**
         * Invoked when state of this edit text is changed.
         * @param editText instance of the editor which caused the event.
         * @param isFocused true if the editor is focused, which mean current active content input.
         * false if the editor is unfocused. */
        void onFocusChanged(FocusDetectEditText editText, boolean isFocused);
    }
}
