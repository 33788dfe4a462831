/*
 * Adds a top navigation bar and no bottom bar to the NoBarFragment base, and exposes the bar's
 * title, buttons and title editing to subclasses. Almost every method fetches the bar through
 * getNavigationBarManager() and forwards the call, skipping it when no manager is returned. Show
 * and hide calls first ask the manager whether the element is already showing, so they only act on
 * a real change. Enable and disable calls are forwarded without that check. The four view getters
 * are the exception: they use the manager without a null check.
 */
package jp.co.brarara.livytalksmof.main.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import jp.co.brarara.livytalksmof.component.FocusDetectEditText;
import jp.co.brarara.livytalksmof.config.AppConfiguration;

public class TopBarFragment extends NoBarFragment {

    /**
     * Returning true here and false from hasBottomBar is what separates this fragment from its
     * NoBarFragment base, which presumably reads these flags when it builds its layout.
     */
    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected boolean hasBottomBar() {
        return false;
    }

    /**
     * Reads the history limit from the AppConfiguration singleton, not from the navigation bar. It
     * is the one method here that works without a navigation bar manager.
     */
    public int getConfigMaxItem(Context ctx) {
        return AppConfiguration.getInstance().getMaxLoadHistory(ctx);
    }

    /**
     * Puts the title into edit mode. It does nothing when no manager is available, so a caller
     * cannot tell whether editing actually started.
     */
    public void editTitle() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.editTitle();
        }
    }

    /**
     * Forwards the length limit for the editable title. Set it before editing starts so the limit
     * is in place while the user types.
     */
    public void setEditTitleMaxLength(int length) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.setEditTitleMaxLength(length);
        }
    }

    public void stopEditTitle() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.stopEditTitle();
        }
    }

    public void enableEditTitle(boolean isEnabled) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.enableEditTitle(isEnabled);
        }
    }

    /**
     * Falls back to an empty string, never null, when no manager exists. Callers can use the
     * result directly, but they cannot tell "no bar" apart from "edited to empty".
     */
    public String getEditedTitle() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        return navigationBarManager == null ? "" : navigationBarManager.getEditedTitle();
    }

    /**
     * Short-circuits to false without a manager, so "no bar" reads as "not updating".
     */
    public boolean isUpdatingTitle() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        return navigationBarManager != null && navigationBarManager.isUpdatingTitle();
    }

    /**
     * The long-click and click overloads differ only in listener type, which is how Java picks
     * between them. Passing a bare null listener will not compile unless it is cast to one of the
     * two types.
     */
    public void showTitle(String text, int iconResId, View.OnLongClickListener clickListener) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.showTitle(text, iconResId, clickListener);
        }
    }

    public void showTitle(String text, int iconResId, View.OnClickListener clickListener) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.showTitle(text, iconResId, clickListener);
        }
    }

    public void setTitleFocusChangedListener(FocusDetectEditText.OnEditTextFocusChangedListener listener){
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.setTitleFocusChangedListener(listener);
        }
    }

    public void setTitleColor(int color) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.setTitleColor(color);
        }
    }

    /**
     * Takes a full ColorStateList, unlike setTitleColor, so the title colour can change with view
     * state such as pressed or disabled.
     */
    public void setTitleColorStateList(ColorStateList
                                                  colorStateList) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.setTitleColorStateList(colorStateList);
        }
    }

    public void showTitle(String text, int iconResId) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.showTitle(text, iconResId);
        }
    }

    /**
     * Delegates to the two-argument manager call with 0 as the icon resource id.
     */
    public void showTitle(String text) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.showTitle(text, 0);
        }
    }

    /**
     * Takes a string resource id instead of text. It has the same parameter shape as
     * showTitle(String) only in name; the int is resolved by the manager.
     */
    public void showTitle(final int resId) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.showTitle(resId);
        }
    }

    /**
     * The isLeftButtonTextShowing guard means a second call while the text is visible is ignored.
     * It does not replace the text or the listener. To change them, hide the text first and then
     * show it again.
     */
    public void showLeftButtonText(final String text, final View.OnClickListener listener) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null && !navigationBarManager.isLeftButtonTextShowing()) {
            navigationBarManager.showLeftButtonText(text, listener);
        }
    }

    /**
     * Only hides when the manager reports the text as showing, so repeated hides are harmless
     * no-ops.
     */
    public void hideLeftButtonText() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null && navigationBarManager.isLeftButtonTextShowing()) {
            navigationBarManager.hideLeftButtonText();
        }
    }

    /**
     * Not guarded by the showing state. Enabling or disabling a hidden element is passed to the
     * manager as is.
     */
    public void enableLeftButtonText() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.enableLeftButtonText();
        }
    }

    public void disableLeftButtonText() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.disableLeftButtonText();
        }
    }

    /**
     * Same guard as the text variant: while the left icon button is showing, a new resource id or
     * listener is ignored until hideLeftButton runs.
     */
    public void showLeftButton(int resourceId, final View.OnClickListener listener) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null && !navigationBarManager.isLeftButtonShowing()) {
            navigationBarManager.showLeftButton(resourceId, listener);
        }
    }

    public void hideLeftButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null && navigationBarManager.isLeftButtonShowing()) {
            navigationBarManager.hideLeftButton();
        }
    }

    public void enableLeftButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.enableLeftButton();
        }
    }

    public void disableLeftButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.disableLeftButton();
        }
    }

    /**
     * Reaches the manager directly without the null check the other methods use. Callers must be
     * sure a manager exists, for example after the bar has been set up.
     */
    public View getRightButtonText() {
        return getNavigationBarManager().getRightButtonText();
    }

    /**
     * Ignored while the right text is already showing. For example, calling it with "Save" and
     * then with "Done" leaves "Save" and its first listener in place.
     */
    public void showRightButtonText(String text, final View.OnClickListener listener) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null && !navigationBarManager.isRightButtonTextShowing()) {
            navigationBarManager.showRightButtonText(text, listener);
        }
    }

    public void hideRightButtonText() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null && navigationBarManager.isRightButtonTextShowing()) {
            navigationBarManager.hideRightButtonText();
        }
    }

    public void enableRightButtonText() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.enableRightButtonText();
        }
    }

    public void disableRightButtonText() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.disableRightButtonText();
        }
    }

    /**
     * Like getRightButtonText, this dereferences the manager without a null check.
     */
    public View getRightButton() {
        return getNavigationBarManager().getRightButton();
    }

    public void showRightButton(int resourceId, final View.OnClickListener listener) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null && !navigationBarManager.isRightButtonShowing()) {
            navigationBarManager.showRightButton(resourceId, listener);
        }
    }

    public void hideRightButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null && navigationBarManager.isRightButtonShowing()) {
            navigationBarManager.hideRightButton();
        }
    }

    public void enableRightButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.enableRightButton();
        }
    }

    public void disableRightButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.disableRightButton();
        }
    }

    /**
     * Also dereferences the manager directly; the extra right button has its own showing flag,
     * separate from the right button.
     */
    public View getRightExtraButton() {
        return getNavigationBarManager().getRightExtraButton();
    }

    /**
     * Guarded by isRightExtraButtonShowing, so it can be shown or hidden on its own, whatever
     * state the right button is in.
     */
    public void showRightExtraButton(int resourceId, final View.OnClickListener listener) {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null && !navigationBarManager.isRightExtraButtonShowing()) {
            navigationBarManager.showRightExtraButton(resourceId, listener);
        }
    }

    public void hideRightExtraButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null && navigationBarManager.isRightExtraButtonShowing()) {
            navigationBarManager.hideRightExtraButton();
        }
    }

    public void enableRightExtraButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.enableRightExtraButton();
        }
    }

    public void disableRightExtraButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.disableRightExtraButton();
        }
    }

    /**
     * Returns the back button view straight from the manager, again with no null check.
     */
    public View getBackButton() {
        return getNavigationBarManager().getBackButton();
    }

    /**
     * The back button takes no listener here, so what a tap does is decided by the manager. The
     * showing guard prevents a repeated show.
     */
    public void showBackButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null && !navigationBarManager.isBackButtonShowing()) {
            navigationBarManager.showBackButton();
        }
    }

    public void hideBackButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null && navigationBarManager.isBackButtonShowing()) {
            navigationBarManager.hideBackButton();
        }
    }

    public void enableBackButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.enableBackButton();
        }
    }

    public void disableBackButton() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        if (navigationBarManager != null) {
            navigationBarManager.disableBackButton();
        }
    }

    /**
     * Each of these query methods returns false when no manager exists, so callers treat a missing
     * bar as "nothing showing".
     */
    public boolean isLeftButtonShowing() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        return navigationBarManager != null && navigationBarManager.isLeftButtonShowing();
    }

    public boolean isLeftButtonTextShowing() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        return navigationBarManager != null && navigationBarManager.isLeftButtonTextShowing();
    }

    public boolean isRightButtonShowing() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        return navigationBarManager != null && navigationBarManager.isRightButtonShowing();
    }

    public boolean isRightButtonTextShowing() {
        final NavigationBarManager navigationBarManager = getNavigationBarManager();
        return navigationBarManager != null && navigationBarManager.isRightButtonTextShowing();
    }

}
