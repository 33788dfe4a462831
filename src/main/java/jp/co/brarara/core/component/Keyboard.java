package jp.co.brarara.core.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.brarara.core.util.LogUtils;

/**
 * The Keyboard class managing show/hide of keyboard on the android view
 */
public class Keyboard {

    /** Duration of time from show keyboard action request to show queue on screen of device */
    private static final long DELAY_TIME_TO_SHOW = 400;

    /** A tag to log which depend on whom calls, like "show@Keyboard@454d1b68". </br> */
    protected String TAG = Keyboard.class.getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Implement this callback define function object which listen the keyboard open/close on
     * android device
     */
    public interface OnKeyboardVisibility {

        /**
         * This event called on keyboard displaying
         *
         * @param heightOfKeyboard - Height pixel of keyboard
         */
        public void onKeyboardShown(int heightOfKeyboard);

        /**
         * This event called on keyboard hiding
         */
        public void onKeyboardHiding();
    }

    /** Store the default height when showing keyboard */
    private int mHeightDifference = -1;

    /** Record the time user requested show keyboard */
    private long mTimeRequestedShow = -1;

    /** Listener of event keyboard open/hiding */
    private OnKeyboardVisibility mListener;

    /** A flag indicate the keyboard is displaying */
    private boolean mIsKeyBoardVisible = false;

    /** Top view which listening keyboard event */
    private View mContentView;

    /** Receiver of action in to notify the keyboard is displaying or not */
    private ResultReceiver mKeyboardResultReceiver = new KeyBoardResultReceiver(new Handler(Looper.getMainLooper()));

    /** Global layout call back, it receive the call back which indicate keyboard shown */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // get the dimension of android screen display
            mContentView.getWindowVisibleDisplayFrame(r);
            // The root view height covers the whole window, while the visible frame shrinks by the
            // keyboard and system bars.
            int screenHeight = mContentView.getRootView().getHeight();
            // r.bottom is the position above soft keypad or device button.
            // If keypad is shown, the r.bottom is smaller than that before.
            int heightDifference = screenHeight - r.bottom;
            // Layout passes with the same gap are ignored, so listeners hear of each change only
            // once.
            if (mHeightDifference != heightDifference) {
                mHeightDifference = heightDifference;
                // A gap over 100 px counts as a keyboard, which keeps small system bars from
                // passing as one. For example, a 1920 px root with r.bottom at 1100 gives 820,
                // which is shown.
                if (heightDifference > 100) {
                    if (!mIsKeyBoardVisible) {
                        mIsKeyBoardVisible = true;
                        if (mListener != null) {
                            LogUtils.trace(TAG, mListener + ".onKeyboardShown()");
                            mListener.onKeyboardShown(heightDifference);
                        }
                    }
                } else {
                    if (mIsKeyBoardVisible) {
                        mIsKeyBoardVisible = false;
                        if (mListener != null) {
                            LogUtils.trace(TAG, mListener + ".onKeyboardHiding()");
                            mListener.onKeyboardHiding();
                        }
                    }
                }
                LogUtils.trace(TAG, "mIsKeyBoardVisible=" + mIsKeyBoardVisible);
            }
        }
    };

    /**
     * The keyboard class has view and its listener
     *
     * @param contentView             A view which user show/hide keyboard action happen
     * @param onKeyboardVisibilityObj A object listen to event - keyboard open/hiding
     */
    public Keyboard(View contentView, OnKeyboardVisibility onKeyboardVisibilityObj) {
        this.mContentView = contentView;
        this.mListener = onKeyboardVisibilityObj;
        // Register global of screen with listener
        this.mContentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * The keyboard class with a view and no listener of keyboard open/hiding events
     *
     * @param view A view which user show/hide keyboard action happen
     */
    public Keyboard(View view) {
        this(view, null);
    }

    /**
     * Clean up the resources after using, e.g. unregister listener. This action should be called
     * on the fragment lifecycle onDestroyView
     */
    public void cleanUp() {
        // removeGlobalOnLayoutListener is the older name for removeOnGlobalLayoutListener, and the
        // newer call exists only from Jelly Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        } else {
            mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }
        mListener = null;
        // After cleanUp, show and hide still pass a null receiver to the input method, which only
        // drops the result callback.
        mKeyboardResultReceiver = null;
    }

    /**
     * Set a object event listener which can listen the keyboard open/hiding
     *
     * @param onKeyboardVisibility listener object
     */
    public void setOnKeyboardVisibility(OnKeyboardVisibility onKeyboardVisibility) {
        this.mListener = onKeyboardVisibility;
    }

    /**
     * Show keyboard on view
     *
     * @param view A view able to display keyboard on device
     */
    public void show(final EditText view) {
        if (view == null) {
            LogUtils.error(TAG, "Try to show Keyboard but view is null");
        } else if (mTimeRequestedShow != -1 && (System.currentTimeMillis() - mTimeRequestedShow) < DELAY_TIME_TO_SHOW) {
            LogUtils.error(TAG, "Try to show Keyboard but Keyboard had supposed to show already!");
        } else {
            LogUtils.trace(TAG, "Focus showing keyboard!");
            // Record the time just requested show keyboard on view
            mTimeRequestedShow = System.currentTimeMillis();
            // Post 400 milliseconds to show keyboard
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If hiding keyboard was requested meanwhile, ignore the request show keyboard action
                    if (mTimeRequestedShow == -1) {
                        LogUtils.error(TAG, "Try to show Keyboard but hiding keyboard was called!");
                    } else {
                        InputMethodManager imm = ((InputMethodManager) view.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE));
                        view.requestFocus();
                        // The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
                        imm.showSoftInput(view, 1, mKeyboardResultReceiver);
                        LogUtils.error(TAG, "Shown Keyboard!");
                        mTimeRequestedShow = -1;
                    }
                }
            }, DELAY_TIME_TO_SHOW);
        }
    }

    /**
     * Hide keyboard on view
     */
    public void hide() {
        LogUtils.trace(TAG, "Focus hiding keyboard!");
        // Resetting first stops any delayed show from reopening the keyboard after this hide.
        mTimeRequestedShow = -1;
        InputMethodManager imm = ((InputMethodManager) mContentView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0, mKeyboardResultReceiver);
    }

    /**
     * Get height of keyboard showing
     *
     * @return Hight pixel of keyboard view
     */
    public int getHeight() {
        // This is -1 until the first layout pass, and after that it is the last measured gap, even
        // while hidden.
        return mHeightDifference;
    }

    /**
     * Check the keyboard displaying or not
     *
     * @return <li> true - is visible
     * <li> false - is not visible
     */
    public boolean isVisible() {
        return mIsKeyBoardVisible;
    }

    /**
     * Class notify event change of keyboard on view
     */
    private static class KeyBoardResultReceiver extends ResultReceiver {

        /**
         * @param handler Handler object
         */
        public KeyBoardResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            LogUtils.trace("KeyBoardResultReceiver", "resultCode " + resultCode + " resultData "
                    + resultData);
        }
    }
}
