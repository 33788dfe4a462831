package jp.co.brarara.core.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import jp.co.brarara.core.util.LogUtils;

/**
 * The Edit text has capable detect keyboard open/close state
 */
public class KeyboardDetectEditText extends EditText {

    /** A tag to log which depend on whom calls, like "onKeyPreIme@Keyboard@454d1b68". </br> */
    protected String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /** Keyboard listener */
    private OnEditTextKeyboardListener mOnKeyboardListener;

    /**
     * @param context Context object
     */
    public KeyboardDetectEditText(Context context) {
        super(context);
        init();
    }

    /**
     * The edit text can customize its property in XML. So must be call override constructor method
     * which pass its property values for it to display on screen.
     *
     * @param context Context object
     * @param attrs   The set value of edit text property on XML file
     */
    public KeyboardDetectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * @param context  Context object
     * @param attrs    The set value of edit text property on XML file
     * @param defStyle The default style of view
     */
    public KeyboardDetectEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initialize attributes of control
     */
    private void init() {
        // Install the touch listener which notifies the keyboard shown event
        setOnTouchListener(null);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Check again if the key is back key, and call the listener to notify the event to user
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            LogUtils.trace(TAG, "User hides keyboard!");
            // User call back to inform event
            if (mOnKeyboardListener != null) {
                LogUtils.trace(TAG, mOnKeyboardListener + ".onEditTextKeyboardHidden()");
                mOnKeyboardListener.onEditTextKeyboardHidden(this);
            }
        }
        // The event still goes to the superclass, so the system can close the keyboard as usual.
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Set the event listener of OnEditTextKeyboardListener for receive notification from this
     * control
     *
     * @param listener The listener which will receive the notification event - keyboard hidden and shown
     */
    public void setOnEditTextKeyboardListener(OnEditTextKeyboardListener listener) {
        this.mOnKeyboardListener = listener;
    }

    @Override
    public void setOnTouchListener(final OnTouchListener listener) {
        super.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    // The caller's result is ignored, and false is returned, so the normal touch
                    // handling and focus still run.
                    listener.onTouch(v, event);
                }
                LogUtils.trace(TAG, "User shows keyboard!");
                // User call back to inform event
                if (mOnKeyboardListener != null) {
                    LogUtils.trace(TAG, mOnKeyboardListener + ".onEditTextKeyboardShown()");
                    // This fires on every touch event, down, move and up alike, not once per
                    // keyboard opening.
                    mOnKeyboardListener.onEditTextKeyboardShown((EditText) v);
                }
                return false;
            }
        });
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The keyboard listener interface definition
     */
    public interface OnEditTextKeyboardListener {

        /**
         * The event notify when keyboard is shown on screen
         *
         * @param view Edittext view object
         */
        public void onEditTextKeyboardShown(EditText view);

        /**
         * The event notify when keyboard is hidden on screen
         *
         * @param view Edittext view object
         */
        public void onEditTextKeyboardHidden(EditText view);
    }

}
