package jp.co.brarara.core.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import jp.co.brarara.core.component.Keyboard;
import jp.co.brarara.core.listener.OnNetworkChangeListener;
import jp.co.brarara.core.util.LogUtils;

/**
 * Base Android Fragment
 */
@SuppressLint("UseSparseArrays")
public class BaseFragment extends Fragment implements OnNetworkChangeListener, Keyboard.OnKeyboardVisibility {

    /** Define constant using as alpha value when show view */
    protected static final float ALPHA_SHOWN = 1.0f;

    /** Define constant using as alpha value when hide view */
    protected static final float ALPHA_HIDDEN = 0.0f;

    /** Define constant using as alpha value when disable view */
    protected static final float ALPHA_DISABLED = 0.40f;

    /** A tag to log which depend on whom calls, like "onResume@ClaimMainFragment@454d1b68". </br> */
    protected String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /** Handler using to processing message */
    private Handler mHandler;

    /** Keyboard manager using to manage show/hide keyboard action */
    private Keyboard mKeyboard;

    /** A flag indicate this fragment is visible to user or not */
    private boolean mIsVisibleToUser = false;

    /** Indicate the fragment is first time created. Set to true when onCreate, set to false on onResume */
    private boolean mIsFirstTimeInit = false;

    /** Indicate this fragment is restored from back stack or not */
    private boolean mIsRestoredFromBackStack = false;

    /** Store the control id which user showing keyboard */
    private int mUserShownKeyboardOnView = -1;

    /**
     * Standard callback which called when fragment created first time
     *
     * @param savedInstanceState This bundle of data useful to restore fragment that killed by OS resources
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.trace(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Retain this fragment instance across configuration changes
        setRetainInstance(true);
        // Stays true only until the first onResume, which lets subclasses tell first setup apart
        // from later resumes.
        mIsFirstTimeInit = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtils.trace(TAG, "hide = " + hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Standard callback which called when view of control created
     *
     * @param view               View object
     * @param savedInstanceState This bundle of data useful to restore resources
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtils.trace(TAG, "onViewCreated view=" + view + ", bundle=" + savedInstanceState);
        // A new Keyboard is made for each view, and onDestroyView releases it, so it never
        // outlives the view it observes.
        mKeyboard = new Keyboard(view, this);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Standard callback which called when save instance data
     *
     * @param outState This bundle of data useful to restore fragment that killed by OS resources
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.trace(TAG, "onSaveInstanceState outState=" + outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Standard callback which called when activity of fragment created
     *
     * @param savedInstanceState This bundle of data useful to restore resources
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.trace(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Standard callback which called when configuration of application changed
     *
     * @param newConfig The new configuration data
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.trace(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Standard callback which called when fragment appear
     */
    @Override
    public void onResume() {
        LogUtils.trace(TAG, "onResume");
        mIsFirstTimeInit = false;
        super.onResume();
        // A stored id of -1 means no field had the keyboard up when the fragment paused, so
        // nothing is reopened.
        if (mUserShownKeyboardOnView != -1) {
            // getView() is only non-null between onCreateView and onDestroyView, and onResume
            // falls inside that window.
            View view = getView().findViewById(mUserShownKeyboardOnView);
            if (view != null && view instanceof EditText) {
                LogUtils.trace(TAG, "Need to show keyboard!");
                // Keyboard.show delays the request by 400 ms, so the field has time to attach
                // before the input method is asked.
                mKeyboard.show((EditText) view);
            }
        }
    }

    /**
     * Standard callback which called when user change focus - e.g. Home, Back, or other app
     * start getting focus
     */
    @Override
    public void onPause() {
        LogUtils.trace(TAG, "onPause");
        // Only a fragment that had the keyboard open updates the stored id, so focus moving
        // without a keyboard is not recorded.
        if (mUserShownKeyboardOnView != -1) {
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null && focusView instanceof EditText) {
                int newId = focusView.getId();
                // Views without an id return -1, which would read as no keyboard, so they leave
                // the stored id unchanged.
                if (newId != -1 && newId != mUserShownKeyboardOnView) {
                    LogUtils.trace(TAG, "Correct the view is focused");
                    mUserShownKeyboardOnView = focusView.getId();
                }
            }
        }
        // The keyboard is hidden here, but the stored id is kept, so onResume can show it again on
        // the same field.
        LogUtils.trace(TAG, "Need to hide keyboard!");
        if (mKeyboard != null) {
            mKeyboard.hide();
        }
        super.onPause();
    }

    /**
     * Standard callback which called when Fragment becomes visible to user
     */
    @Override
    public void onStart() {
        LogUtils.trace(TAG, "onStart");
        mIsVisibleToUser = true;
        super.onStart();
    }

    /**
     * Standard callback which called when Fragment go to background - e.g. due to HOME key pressed, etc...
     */
    @Override
    public void onStop() {
        LogUtils.trace(TAG, "onStop");
        mIsVisibleToUser = false;
        // Cleared on stop because the flag only means the view was rebuilt while the fragment
        // stayed in the back stack.
        mIsRestoredFromBackStack = false;
        super.onStop();
    }

    /**
     * Standard callback which called when the fragment is destroyed
     */
    @Override
    public void onDestroy() {
        LogUtils.trace(TAG, "onDestroy");
        mIsRestoredFromBackStack = false;
        super.onDestroy();
    }

    /**
     * Standard callback which called when fragment attach to activity
     *
     * @param activity Activity object
     */
    @Override
    public void onAttach(Activity activity) {
        LogUtils.trace(TAG, "onAttach");
        super.onAttach(activity);
    }

    /**
     * Standard callback which called when fragment attach to activity
     *
     * @param context Context object
     */
    @SuppressLint("NewApi")
    @Override
    public void onAttach(Context context) {
        LogUtils.trace(TAG, "onAttach");
        super.onAttach(context);
    }

    /**
     * Standard callback which called when fragment detach to activity
     */
    @Override
    public void onDetach() {
        LogUtils.trace(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        LogUtils.trace(TAG, "onDestroyView");
        // Set when the view is torn down while the instance stays alive, which happens when it
        // goes on the back stack.
        mIsRestoredFromBackStack = true;
        if (mKeyboard != null) {
            // The layout listener must be removed before the view is dropped, or the old view tree
            // keeps calling it.
            mKeyboard.cleanUp();
            mKeyboard = null;
        }
        super.onDestroyView();
    }

    /**
     * Get the application handler object
     *
     * @return Handler object
     */
    public Handler getHandler() {
        if (mHandler == null) {
            // Created lazily on the main looper, so posted work always runs on the UI thread
            // whatever thread calls this.
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * Get the keyboard object which can use to show/hide keyboard
     *
     * @return Keyboard object
     */
    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    /**
     * This call back indicate user hides keyboard manually
     */
    protected void userHidesKeyboard() {
        // Clearing the id stops onResume from reopening the keyboard after the user closed it.
        mUserShownKeyboardOnView = -1;
    }

    /**
     * This call back indicate keyboard is shown. View id showed keyboard is stored.
     *
     * @param viewId - View id which showed keyboard.
     */
    protected void userShowsKeyboard(int viewId) {
        mUserShownKeyboardOnView = viewId;
    }

    /**
     * Hide keyboard on the view
     */
    public void hideKeyboard() {
        if (mKeyboard != null) {
            mKeyboard.hide();
            // View has been hidden keyboard
            userHidesKeyboard();
        }
    }

    /**
     * Show keyboard on the view
     *
     * @param editText EditText need to show keyboard
     */
    public void showKeyBoard(EditText editText) {
        if (mKeyboard != null) {
            // Store the view id user showed keyboard
            userShowsKeyboard(editText.getId());
            mKeyboard.show(editText);
        }
    }

    /**
     * Check keyboard is visible or not
     *
     * @return <li> false - Keyboard is not visible
     * <li> true - Keyboard is visible
     */
    public boolean isShowKeyBoard() {
        // Before onViewCreated or after onDestroyView there is no Keyboard, so this reports false.
        return mKeyboard != null ? mKeyboard.isVisible() : false;
    }

    /**
     * This call back will be called when Back hard key pressed.
     *
     * @return <li> true - This event has been handled by the fragment
     * <li> false - This fragment doesn't handle the event
     */
    public boolean onBackPressed() {
        boolean handled = false;
        // While the keyboard is up, Back closes it first and the event is consumed, so navigation
        // is not triggered.
        if (mKeyboard != null && mKeyboard.isVisible()) {
            // The back button is for hiding keyboard. So need to inform the system this event
            // was handle properly.
            mKeyboard.hide();
            handled = true;
        } else {
            LogUtils.trace(TAG, "onBackPressed");
        }
        return handled;
    }

    /**
     * This call back will be called when Back soft key pressed.
     *
     * @return <li> true - This event has been handled by the fragment
     * <li> false - This fragment doesn't handle the event
     */
    public boolean onBackSoftKeyPressed() {
        LogUtils.trace(TAG, "onBackSoftKeyPressed");
        return false;
    }

    /**
     * Return a flag indicate this fragment is visible to user or not
     *
     * @return <li> false - Fragment is not visible to user
     * <li> true - Fragment is visible to user
     */
    public boolean isVisibleToUser() {
        return mIsVisibleToUser;
    }

    /**
     * Set this fragment is visible to user or not
     *
     * @param isVisibleToUser <li> false - Fragment is not visible to user
     *                        <li> true - Fragment is visible to user
     */
    public void setVisibleToUser(boolean isVisibleToUser) {
        this.mIsVisibleToUser = isVisibleToUser;
    }

    /**
     * A flag indicate the fragment is created first time or not
     *
     * @return <li> true - the fragment is created first time and still not be called onResume
     * <li> false - the fragment is not created first time
     */
    public boolean isFirstTimeInit() {
        return mIsFirstTimeInit;
    }

    /**
     * Check the fragment is restored from back stack or not. The flag is set when the view is
     * destroyed and reset on onStop and onDestroy.
     */
    public boolean isRestoredFromBackStack() {
        return mIsRestoredFromBackStack;
    }

    /**
     * A flag indicate this fragment can finish and switch to other screen or not. This call back
     * need implement for each fragment manually. For e.g. when the fragment making the saving data
     * call to remote server - it automatically the fragment can not close.
     *
     * @return <li> true - this fragment can be switched to other screen
     * <li> false - this fragment can not switch to others
     */
    public boolean canFinish() {
        return true;
    }

    /**
     * Check a fragment need display Back button on action bar or not
     *
     * @return <li> false - Don't need to display button back
     * <li> true - Need to display button back
     */
    public boolean needShowBackButton() {
        return false;
    }

    /**
     * Call back indicate network change its state on device
     *
     * @param isConnected <li> true - network is connected
     *                    <li> false - network is disconnected.
     */
    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        LogUtils.trace(TAG, "onNetworkChangeListener");
    }

    @Override
    public void onKeyboardShown(int heightOfKeyboard) {
        // Subclasses override this. This only notifies keyboard is visible.
    }

    @Override
    public void onKeyboardHiding() {
        // Subclasses override this. This only notifies keyboard is hiding.
    }
}
