/*
 * Looks up every view of both bars once from the activity's content view and then shows, hides,
 * enables and fills them on request. Each tab is bound to a BottomType by its ordinal, and tab
 * clicks go to one listener. The title is either a TextView or an editor that swaps in for it, and
 * exactly one of the two is visible. Show and hide calls on a bar are ignored while that bar is
 * locked. Nothing in this class changes a lock by itself.
 */
package jp.co.brarara.livytalksmof.main.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.FocusDetectEditText;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Drives the two navigation bars of MainActivity: the top bar (back, left and right buttons, the
 * title, which can be edited) and the bottom bar (one tab for each top screen, with the unread
 * badges of chat and history). A locked bar keeps its visibility until it is unlocked.
 */
public class NavigationBarManager {

    /**
     * The top screens, one tab each
     */
    public enum BottomType {
        /**
         * The order of these constants must match the order of mTabs in the constructor, because
         * tabs are found by ordinal; reordering one without the other ties clicks and selection to
         * the wrong tab.
         */
        CHAT,
        CONTACT,
        EXTERNAL_CALL,
        HISTORY,
        SETTINGS
    }

    /**
     * Told when a tab of the bottom bar is tapped
     */
    public interface OnBottomNavigationBarClickedListener {
        /**
         * view is the tab that was tapped.
         */
        void onBottomNavigationButtonClicked(BottomType type, View view);
    }

    /** Badge numbers above this show as "99+" */
    private static final int MAX_BADGE_NUMBER = 99;

    /**
     * Used only to read a string resource in showTitle(int), so that method must not be called
     * after cleanUp.
     */
    private Activity mActivity;
    private View mTopBar;
    private View mBottomBar;
    private ImageView mBackButton;
    private ImageView mLeftButton;
    private TextView mLeftButtonText;
    private TextView mTitle;
    private FocusDetectEditText mEditTitle;
    private ImageView mRightButton;
    private TextView mRightButtonText;
    private ImageView mRightExtraButton;
    private TextView mChatBadge;
    private TextView mHistoryBadge;
    /**
     * Indexed by BottomType ordinal: chat, contact, external call, history, settings.
     */
    private View[] mTabs;

    /**
     * null means that no tab is selected, as after reset.
     */
    private BottomType mSelectedBottomType;
    /**
     * A lock only blocks the show and hide calls; it leaves the bar's current visibility as it is.
     */
    private boolean mIsTopBarLocked = false;
    private boolean mIsBottomBarLocked = false;

    /**
     * The activity's layout must be set before this runs, since each view is found through
     * activity.findViewById and used at once.
     */
    public NavigationBarManager(Activity activity, View.OnClickListener backButtonListener,
                                final OnBottomNavigationBarClickedListener bottomListener) {
        mActivity = activity;
        mTopBar = activity.findViewById(R.id.navigationTopBar);
        mBottomBar = activity.findViewById(R.id.navigationBottomBar);
        mBackButton = (ImageView) activity.findViewById(R.id.btnNavigationBack);
        mLeftButton = (ImageView) activity.findViewById(R.id.btnNavigationLeft);
        mLeftButtonText = (TextView) activity.findViewById(R.id.btnNavigationLeftText);
        mTitle = (TextView) activity.findViewById(R.id.tvNavigationTitle);
        mEditTitle = (FocusDetectEditText) activity.findViewById(R.id.etNavigationTitle);
        mRightButton = (ImageView) activity.findViewById(R.id.btnNavigationRight);
        mRightButtonText = (TextView) activity.findViewById(R.id.btnNavigationRightText);
        mRightExtraButton = (ImageView) activity.findViewById(R.id.btnNavigationRightExtra);
        mChatBadge = (TextView) activity.findViewById(R.id.tvBadgeChat);
        mHistoryBadge = (TextView) activity.findViewById(R.id.tvBadgeHistory);
        mTabs = new View[]{activity.findViewById(R.id.btnTabChat), activity.findViewById(R.id.btnTabContact),
                activity.findViewById(R.id.btnTabExternalCall), activity.findViewById(R.id.btnTabHistory),
                activity.findViewById(R.id.btnTabSettings)};

        // The back listener is set only here; showBackButton does not change it.
        mBackButton.setOnClickListener(backButtonListener);
        // Each click listener captures its own type, and bottomListener is checked at click time,
        // so a null listener makes the tabs do nothing.
        for (final BottomType type : BottomType.values()) {
            mTabs[type.ordinal()].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomListener != null) {
                        bottomListener.onBottomNavigationButtonClicked(type, v);
                    }
                }
            });
        }
        // Puts the views in a known state before any screen uses them.
        reset();
    }

    /**
     * Back to the state after start: only the title shows on top, no tab is selected
     */
    public void reset() {
        // reset leaves bar visibility, locks and badges untouched.
        mSelectedBottomType = null;
        for (View tab : mTabs) {
            tab.setSelected(false);
        }
        hideBackButton();
        hideLeftButton();
        hideLeftButtonText();
        hideRightButton();
        hideRightButtonText();
        hideRightExtraButton();
        stopEditTitle();
        // Only the text is cleared; the icon and the title's click listeners stay until the next
        // showTitle.
        mTitle.setText("");
    }

    public void cleanUp() {
        mActivity = null;
    }

    //region Bars

    public void showTopBar() {
        // While locked the call is dropped, not queued: a show ignored under the lock does not
        // take effect when the bar is unlocked later.
        if (!mIsTopBarLocked) {
            ViewUtils.makeViewVisibility(mTopBar);
        }
    }

    public void hideTopBar() {
        if (!mIsTopBarLocked) {
            ViewUtils.makeViewGone(mTopBar);
        }
    }

    public void showBottomBar() {
        if (!mIsBottomBarLocked) {
            ViewUtils.makeViewVisibility(mBottomBar);
        }
    }

    public void hideBottomBar() {
        if (!mIsBottomBarLocked) {
            ViewUtils.makeViewGone(mBottomBar);
        }
    }

    public void lockTopBar() {
        mIsTopBarLocked = true;
    }

    public void unlockTopBar() {
        mIsTopBarLocked = false;
    }

    public void lockBottomBar() {
        mIsBottomBarLocked = true;
    }

    public void unlockBottomBar() {
        mIsBottomBarLocked = false;
    }
    //endregion

    //region Bottom bar

    /**
     * Marks the tab of the screen that shows
     */
    public void changeBottomBarButton(BottomType type) {
        // Passing null deselects every tab, and getSelectedBottomType then reports CHAT.
        mSelectedBottomType = type;
        for (BottomType tab : BottomType.values()) {
            mTabs[tab.ordinal()].setSelected(tab == type);
        }
    }

    /**
     * @return the selected tab; CHAT, the first screen, while none is selected
     */
    public BottomType getSelectedBottomType() {
        // Unlike isChat, this falls back to CHAT when no tab is selected.
        return mSelectedBottomType != null ? mSelectedBottomType : BottomType.CHAT;
    }

    public boolean isChat() {
        // Compares the raw field, so this is false while no tab is selected, even though
        // getSelectedBottomType then returns CHAT.
        return mSelectedBottomType == BottomType.CHAT;
    }

    /**
     * Shows the unread numbers of chat rooms and calls; a zero hides its badge
     */
    public void updateBadgeNewNumber(int chatNumber, int callNumber) {
        updateBadge(mChatBadge, chatNumber);
        // The call count goes on the history tab's badge.
        updateBadge(mHistoryBadge, callNumber);
    }

    private void updateBadge(TextView badge, int number) {
        if (number > 0) {
            // Example: 150 shows "99+", 99 shows "99"; zero or a negative number hides the badge.
            badge.setText(number > MAX_BADGE_NUMBER ? MAX_BADGE_NUMBER + "+" : String.valueOf(number));
            ViewUtils.makeViewVisibility(badge);
        } else {
            ViewUtils.makeViewGone(badge);
        }
    }
    //endregion

    //region Title

    public void showTitle(String text, int iconResId) {
        // Every showTitle ends editing and clears both title listeners, so a title does not keep
        // the handlers of the screen before; the overloads with a listener set theirs after this.
        stopEditTitle();
        mTitle.setText(text);
        // An icon id of 0 leaves the title without a left drawable.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        mTitle.setOnClickListener(null);
        mTitle.setOnLongClickListener(null);
    }

    public void showTitle(int resId) {
        showTitle(mActivity.getString(resId), 0);
    }

    public void showTitle(String text, int iconResId, View.OnClickListener clickListener) {
        showTitle(text, iconResId);
        // Only the click listener is set; the long click listener stays cleared.
        mTitle.setOnClickListener(clickListener);
    }

    public void showTitle(String text, int iconResId, View.OnLongClickListener clickListener) {
        showTitle(text, iconResId);
        mTitle.setOnLongClickListener(clickListener);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setTitleColorStateList(ColorStateList colorStateList) {
        mTitle.setTextColor(colorStateList);
    }

    /**
     * Swaps the title for an editor that starts with the title's text
     */
    public void editTitle() {
        // The editor starts from the current title text; edits are not copied back to mTitle, so a
        // caller reads getEditedTitle and calls showTitle itself.
        mEditTitle.setText(mTitle.getText());
        ViewUtils.makeViewGone(mTitle);
        ViewUtils.makeViewVisibility(mEditTitle);
        // Focus changes reach the listener set with setTitleFocusChangedListener.
        mEditTitle.requestFocus();
    }

    public void stopEditTitle() {
        // The edited text stays in the editor until the next editTitle replaces it.
        ViewUtils.makeViewGone(mEditTitle);
        ViewUtils.makeViewVisibility(mTitle);
    }

    public boolean isUpdatingTitle() {
        // Editing is read from the editor's visibility; no separate flag is kept.
        return mEditTitle.getVisibility() == View.VISIBLE;
    }

    public String getEditedTitle() {
        return mEditTitle.getText().toString();
    }

    public void enableEditTitle(boolean isEnabled) {
        mEditTitle.setEnabled(isEnabled);
    }

    public void setEditTitleMaxLength(int length) {
        // Replaces all filters of the editor with this one length limit.
        mEditTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setTitleFocusChangedListener(FocusDetectEditText.OnEditTextFocusChangedListener listener) {
        mEditTitle.setOnFocusDetectChangedListener(listener);
    }
    //endregion

    //region Buttons

    public View getBackButton() {
        return mBackButton;
    }

    public void showBackButton() {
        ViewUtils.makeViewVisibility(mBackButton);
    }

    public void hideBackButton() {
        ViewUtils.makeViewGone(mBackButton);
    }

    public boolean isBackButtonShowing() {
        // Reports visibility only; whether the button is enabled is set separately.
        return mBackButton.getVisibility() == View.VISIBLE;
    }

    public void enableBackButton() {
        mBackButton.setEnabled(true);
    }

    public void disableBackButton() {
        mBackButton.setEnabled(false);
    }

    public void showLeftButton(int resourceId, View.OnClickListener listener) {
        showImageButton(mLeftButton, resourceId, listener);
    }

    public void hideLeftButton() {
        ViewUtils.makeViewGone(mLeftButton);
    }

    public boolean isLeftButtonShowing() {
        return mLeftButton.getVisibility() == View.VISIBLE;
    }

    public void enableLeftButton() {
        mLeftButton.setEnabled(true);
    }

    public void disableLeftButton() {
        mLeftButton.setEnabled(false);
    }

    public void showLeftButtonText(String text, View.OnClickListener listener) {
        showTextButton(mLeftButtonText, text, listener);
    }

    public void hideLeftButtonText() {
        ViewUtils.makeViewGone(mLeftButtonText);
    }

    public boolean isLeftButtonTextShowing() {
        return mLeftButtonText.getVisibility() == View.VISIBLE;
    }

    public void enableLeftButtonText() {
        mLeftButtonText.setEnabled(true);
    }

    public void disableLeftButtonText() {
        mLeftButtonText.setEnabled(false);
    }

    public View getRightButton() {
        return mRightButton;
    }

    public void showRightButton(int resourceId, View.OnClickListener listener) {
        showImageButton(mRightButton, resourceId, listener);
    }

    public void hideRightButton() {
        ViewUtils.makeViewGone(mRightButton);
    }

    public boolean isRightButtonShowing() {
        return mRightButton.getVisibility() == View.VISIBLE;
    }

    public void enableRightButton() {
        mRightButton.setEnabled(true);
    }

    public void disableRightButton() {
        mRightButton.setEnabled(false);
    }

    public View getRightButtonText() {
        return mRightButtonText;
    }

    public void showRightButtonText(String text, View.OnClickListener listener) {
        showTextButton(mRightButtonText, text, listener);
    }

    public void hideRightButtonText() {
        ViewUtils.makeViewGone(mRightButtonText);
    }

    public boolean isRightButtonTextShowing() {
        return mRightButtonText.getVisibility() == View.VISIBLE;
    }

    public void enableRightButtonText() {
        mRightButtonText.setEnabled(true);
    }

    public void disableRightButtonText() {
        mRightButtonText.setEnabled(false);
    }

    public View getRightExtraButton() {
        return mRightExtraButton;
    }

    public void showRightExtraButton(int resourceId, View.OnClickListener listener) {
        showImageButton(mRightExtraButton, resourceId, listener);
    }

    public void hideRightExtraButton() {
        ViewUtils.makeViewGone(mRightExtraButton);
    }

    public boolean isRightExtraButtonShowing() {
        return mRightExtraButton.getVisibility() == View.VISIBLE;
    }

    public void enableRightExtraButton() {
        mRightExtraButton.setEnabled(true);
    }

    public void disableRightExtraButton() {
        mRightExtraButton.setEnabled(false);
    }

    /**
     * Showing re-enables the button, so one that was disabled before becomes tappable again;
     * hiding leaves its listener in place.
     */
    private void showImageButton(ImageView button, int resourceId, View.OnClickListener listener) {
        button.setImageResource(resourceId);
        button.setOnClickListener(listener);
        button.setEnabled(true);
        ViewUtils.makeViewVisibility(button);
    }

    /**
     * Same steps as showImageButton: text, listener, enabled, then visible.
     */
    private void showTextButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setEnabled(true);
        ViewUtils.makeViewVisibility(button);
    }
    //endregion
}
