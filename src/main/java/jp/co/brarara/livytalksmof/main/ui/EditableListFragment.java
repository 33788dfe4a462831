/*
 * Base for list screens that combine a searchable, editable list with an action button in the
 * navigation bar; subclasses supply the adapter, list view, search bar, empty-result view and call
 * widget, and react to edit and delete events. Edit state lives in the adapter's isEditing flag,
 * and the fragment keeps the right button, back button and bottom bar in step with it when edit
 * mode starts, on resume, and when editing is cancelled or stopped. Text typed in the search bar
 * runs the adapter's filter, and the match count decides whether the list or the empty-result view
 * is shown. onActivityCreated wires the listeners and attaches the call widget, and onDestroyView
 * removes them and detaches it, so the two stay paired.
 */
package jp.co.brarara.livytalksmof.main.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;

import java.util.ArrayList;

import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.ui.CallWidgetView;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.component.OverScrollListView.OverScrollListView;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.OnDetectScrollListener;
import jp.co.brarara.livytalksmof.component.SearchBarView;
import jp.co.brarara.livytalksmof.main.adapter.EditableListAdapter;
import jp.co.brarara.livytalksmof.util.ViewAnimationUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * 
 * Fragment that contains EditableListAdapter, SearchBarView and Editing
 * operation.
 */
public abstract class EditableListFragment<T> extends NavigationBarFragment implements
        SearchBarView.OnSearchBarFocusChangedListener {

    /**
     * Edit state, checked items, row locking and filtering are all read from this adapter, so it
     * must be non-null by onResume and whenever an action or back press is handled.
     */
    public abstract EditableListAdapter<T> getListAdapter();

    /**
     * Receives the item click listener and, when a search bar exists, the scroll direction
     * listener.
     */
    public abstract OverScrollListView getListView();

    /**
     * Null is tolerated by the lifecycle and cancel paths, which then skip search setup, filtering
     * and scroll-driven hiding.
     */
    public abstract SearchBarView getSearchBarView();

    /**
     * Shown in place of the list when a non-empty query matches nothing.
     */
    public abstract View getSearchEmptyResultView();

    /**
     * Called with true after entering edit mode (from doEditAction, or when onResume finds the
     * adapter already editing) and with false when leaving it through cancelEditing or
     * stopEditing.
     */
    protected abstract void onEditing(boolean editing);

    /**
     * Receives the list the adapter builds from the checked items; when confirmation is requested
     * it runs only after the user presses Delete in the dialog.
     */
    protected abstract void onDeleteItems(ArrayList<T> listData);

    /**
     * Null means no widget is attached or detached.
     */
    public abstract CallWidgetView getAlternateCallWidget();

    /**
     * The search bar starts hidden here; onResume slides it back only if it still holds search
     * text.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set up the Search Bar view
        if (getSearchBarView() != null) {
            getSearchBarView().addTextChangedListener(onTextChanged);
            getSearchBarView().setOnSearchBarFocusChangedListener(this);
            // The abstract return type is already OverScrollListView, so this test acts as a null
            // check.
            if (getListView() instanceof OverScrollListView) {
                // Scrolling or over-scrolling toward the top slides the search bar in; scrolling
                // or over-scrolling downward slides it out.
                getListView().setOnDetectScrollListener(new OnDetectScrollListener() {

                    @Override
                    public void onUpScrolling() {
                        // scroll up and show.
                        ViewAnimationUtils.slideDownShow(getMainContext(), 
                                getSearchBarView());
                    }

                    @Override
                    public void onDownScrolling() {
                        // scroll down and hide.
                        ViewAnimationUtils.slideUpHide(getMainContext(), 
                                getSearchBarView());
                    }

                    @Override
                    public void onOverUpScrolling() {
                        // over-scroll up and show.
                        ViewAnimationUtils.slideDownShow(
                                getMainContext(), getSearchBarView());
                    }

                    @Override
                    public void onOverDownScrolling() {
                        // over-scroll down and hide.
                        ViewAnimationUtils.slideUpHide(
                                getMainContext(), getSearchBarView());
                    }
                });
            }

            // Hide the search bar on first
            ViewAnimationUtils.slideUpHide(getMainContext(), getSearchBarView());
        }

        if (getListView() != null) {
            getListView().setOnItemClickListener(onListViewItemClickListener);
        }
        // attach the call widget to main context
        attachCallWidgetToMainContext();

    }

    /**
     * Rebuilds the action buttons from the adapter, because edit mode survives in the adapter
     * while the views are recreated: editing shows Cancel and Delete and replays onEditing(true),
     * otherwise Edit is shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getListAdapter().isEditing()) {
            showCancelView();
            showDeleteView();
            onEditing(true);
        } else {
            showEditView();
        }

        // Reset the search bar if one exists
        if (getSearchBarView() != null) {
            // Returning from the back stack clears any previous query; otherwise a bar that still
            // holds text is slid back into view after onActivityCreated hid it.
            if (isRestoredFromBackStack()) {
                getSearchBarView().resetView();
            } else {
                if (!TextUtils.isEmpty(getSearchBarView().getSearchText())) {
                    ViewAnimationUtils.slideDownShow(getMainContext(), getSearchBarView());
                }
            }
        }
    }

    /**
     * Example: with hideBottomBarInEditingMode true and the adapter editing, both sides are false
     * and no bottom bar is reported; every other combination keeps the default true from
     * NavigationBarFragment.
     */
    @Override
    protected boolean hasBottomBar() {
        boolean result = !hideBottomBarInEditingMode() || !getListAdapter().isEditing();
        return result;
    }

    /**
     * Undoes the wiring from onActivityCreated so the search bar and list view hold no callbacks
     * into this fragment once its view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Remove the search bar listener and reset the state
        if (getSearchBarView() != null) {
            getSearchBarView().removeTextChangedListener(onTextChanged);
            getSearchBarView().setOnSearchBarFocusChangedListener(null);
            getListView().setOnScrollListener(null);
            getListView().setOnDetectScrollListener(null);
            getListView().setOnTouchListener(null);
            getListView().setOnItemClickListener(null);
        }

        // detach call widget from main context
        detachCallWidgetFromMainContext();
    }

    /**
     * Locks every adapter row and redraws, then dims to 0.4 alpha and disables the buttons of the
     * current mode: Cancel and Delete while editing, Edit otherwise.
     */
    public void blockUi() {
        getListAdapter().lockAll();
        getListAdapter().notifyDataSetChanged();

        if (getListAdapter().isEditing()) {
            disableCancelView();
            disableDeleteView();
        } else {
            disableEditView();
        }
    }

    /**
     * Mirror of blockUi: unlocks all rows, redraws, and restores full alpha and enabled state on
     * the current mode's buttons.
     */
    public void unblockUi() {
        getListAdapter().unlockAll();
        getListAdapter().notifyDataSetChanged();
        if (getListAdapter().isEditing()) {
            enableCancelView();
            enableDeleteView();
        } else {
            enableEditView();
        }
    }

    /**
     * Stop editing through the adapter and return to the normal mode
     */
    public void stopEditing() {
        // Does nothing once the fragment is detached, because the view restoration that follows
        // reaches getMainContext and needs a host activity.
        if (!isAdded()) {
            return;
        }
        // stopEditing and cancelEditing differ only in which adapter call ends the edit; both then
        // run the same restoration in cancelEditingImpl.
        getListAdapter().stopEditing();
        cancelEditingImpl();

    }

    public void cancelEditing() {
        if (!isAdded()) {
            return;
        }
        getListAdapter().cancelEditing();
        cancelEditingImpl();
    }

    /**
     * Handler of stop search from outside.
     */
    public void cancelSearching() {
        // Ignored when detached; otherwise clears the search bar and slides it out of view.
        if (!isAdded()) {
            return;
        }
        if (getSearchBarView() != null) {
            getSearchBarView().resetView();
            ViewAnimationUtils.slideUpHide(getMainContext(), getSearchBarView());
        }
    }

    /**
     * Cancels editing when in edit mode, otherwise defers to the default handling
     */
    @Override
    public boolean onBackSoftKeyPressed() {
        // Consumed only while a back button exists and the adapter is editing; it goes through
        // doCancel, so when hasConfirmCancelEditing returns true the press is still consumed but
        // editing is left as is. Otherwise the parent decides.
        boolean result = false;
        if ((getCancelView() != null) && (getListAdapter().isEditing())) {
            doCancel();
            result = true;
        } else {
            result = super.onBackSoftKeyPressed();
            
        }
        return result;
    }

    @Override
    public boolean onBackPressed() {
        // Unlike the soft key path, this calls cancelEditing directly, so editing ends even when
        // hasConfirmCancelEditing returns true; false is returned when not editing.
        super.onBackPressed();

        boolean result = false;
        if ((getCancelView() != null) && (getListAdapter().isEditing())) {
            cancelEditing();
            result = true;

        }
        return result;
    }

    /**
     * Ties the soft keyboard to search bar focus: gaining focus opens it on the bar's text field,
     * losing focus hides it.
     */
    @Override
    public void onFocusChanged(SearchBarView searchBar, boolean hasFocused) {
        if (!hasFocused) {
            hideKeyboard();
        } else {
            showKeyBoard(getSearchBarView().getViewEditTextSearch());
        }

    }

    /**
     * Each text change runs the adapter's Filter, which reports the match count back in
     * onFilterComplete.
     */
    private TextWatcher onTextChanged = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                final int count) {
            getListAdapter().getFilter().filter(s, new Filter.FilterListener() {

                @Override
                public void onFilterComplete(int count) {
                    // Example: query "ab" with 0 matches hides the list and shows the empty-result
                    // view; an empty query with 0 items keeps the list visible, so an empty list
                    // is not shown as a failed search.
                    if ((count == 0) && (!TextUtils.isEmpty(s))) {
                        ViewUtils.makeViewGone(getListView());
                        ViewUtils.makeViewVisibility(getSearchEmptyResultView());
                    } else {
                        ViewUtils.makeViewVisibility(getListView());
                        ViewUtils.makeViewGone(getSearchEmptyResultView());
                    }
                    // if child class want to something with result
                    onListViewFilterCompleteChanged(s, count);
                }
            });
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Hook called after each filter pass with the query and match count, once the list and empty
     * view visibility has been set.
     */
    protected void onListViewFilterCompleteChanged(CharSequence s, int count) {
        // sub class can override.
    }

    // in case child classes want to change or ignore on item click default
    // action
    private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The row's tag is read as the adapter's ViewHolder; a missing tag gives null and
            // skips the call-icon check.
            EditableListAdapter.ViewHolder holder = (EditableListAdapter.ViewHolder) view.getTag();

            // Handler on click phone number
            if ((holder != null) && (holder.ivCall.getVisibility() == View.VISIBLE)
                    && (holder.ivCall.isEnabled())) {
                // A tap on a row whose call icon is visible and enabled is forwarded as a click on
                // that icon, and this wins even in edit mode.
                holder.ivCall.performClick();
            } else {

                // Editing operation triggered
                if (getListAdapter().isEditing()) {
                    // Handler for the check box
                    @SuppressWarnings("unchecked")
                    T data = (T) parent.getItemAtPosition(position);
                    // In edit mode the tap toggles the check on the row's item; a null item is
                    // ignored, and holder may be null here.
                    if (data != null) {
                        getListAdapter().toggleCheck(data, holder);
                    }
                } else {
                    // Normal-mode taps not forwarded to the call icon go to the subclass hook.
                    onListViewItemClick(parent, view, position, id);
                }
            }
        }
    };

    /**
     * Null is ignored so the default handler stays. The field is read when onActivityCreated
     * registers the list listener, so a replacement only affects clicks if set before then.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        if (listener != null) {
            onListViewItemClickListener = listener;
        }

    }

    /**
     * Receives normal-mode taps that were not forwarded to a call icon.
     */
    protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        // sub class can override
    }

    private AbsListView.OnScrollListener onListViewScrollListener = new AbsListView.OnScrollListener() {

        private boolean mIsScrollingUp = false;

        private boolean mIsScrollingDown = false;

        private int mLastFirstVisibleItem;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (getSearchBarView() != null) {
                if (mIsScrollingUp) {
                    ViewAnimationUtils.slideDownShow(getMainContext(), getSearchBarView());
                } else if (mIsScrollingDown) {
                    ViewAnimationUtils.slideUpHide(getMainContext(), getSearchBarView());
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            if (mLastFirstVisibleItem < firstVisibleItem) {
                mIsScrollingDown = true;
                mIsScrollingUp = false;
            } else if (mLastFirstVisibleItem > firstVisibleItem) {
                mIsScrollingUp = true;
                mIsScrollingDown = false;
            }
            mLastFirstVisibleItem = firstVisibleItem;
        }
    };

    /**
     * Handles when user click to enter edit mode. Default is Edit button click,
     * override this to change operation.
     */
    protected void doEditAction() {
        // The adapter switches to editing, with drag support only if canDraggable returns true;
        // the shared right button changes from Edit to Delete, the back button is shown as Cancel,
        // and the bottom bar is hidden when the subclass asks for it.
        getListAdapter().edit(canDraggable());
        hideEditView();
        showDeleteView();
        showCancelView();
        if (hideBottomBarInEditingMode()) {
            hideBottomBar();
        }
        onEditing(true);
    }

    /**
     * Handles when user want to delete selected items.
     * 
     * @param showDialogConfirm whether to ask for confirmation before deleting
     */
    protected void doDeleteAction(boolean showDialogConfirm) {
        // The Delete button passes true so the user confirms; passing false deletes the checked
        // items at once.
        precheckForDelete(showDialogConfirm);
    }

    /**
     * Handles when user want to cancel out of editing mode.
     */
    protected void doCancel() {

        // When hasConfirmCancelEditing returns true, editing is not ended here.
        if (!hasConfirmCancelEditing()) {
            cancelEditing();
        }
    }

    // -------------------------------------------------
    // Action views
    // -------------------------------------------------
    protected View getEditView() {
        // Edit and Delete share one right text button: each call relabels it Edit and points its
        // click at doEditAction, so calling this getter, even through hideEditView or
        // enableEditView, switches the button back to Edit.
        showRightButtonText(getMainContext().getString(R.string.edit), onEditViewClick);
        return getRightButtonText();
    }

    protected void showEditView() {
        if (getEditView() != null) {
            ViewUtils.makeViewVisibility(getEditView());
        }
    }

    protected void hideEditView() {
        if (getEditView() != null) {
            ViewUtils.makeViewGone(getEditView());
        }
    }

    private void enableEditView() {
        if (getEditView() != null) {
            // Full alpha pairs with enabled, and 0.4 alpha with disabled, so a disabled button
            // looks dimmed.
            getEditView().setAlpha(1.0f);
            getEditView().setEnabled(true);
        }
    }

    private void disableEditView() {
        if (getEditView() != null) {
            getEditView().setAlpha(0.4f);
            getEditView().setEnabled(false);
        }
    }

    protected View getDeleteView() {
        // Like getEditView, each call relabels the shared right button, here as Delete with a
        // click that deletes after confirmation.
        showRightButtonText(getMainContext().getString(R.string.delete), onDeleteViewClick);
        return getRightButtonText();
    }

    protected void showDeleteView() {
        if (getDeleteView() != null) {
            ViewUtils.makeViewVisibility(getDeleteView());
        }
    }

    protected void hideDeleteView() {
        if (getDeleteView() != null) {
            ViewUtils.makeViewGone(getDeleteView());
        }
    }

    private void enableDeleteView() {
        if (getDeleteView() != null) {
            getDeleteView().setAlpha(1.0f);
            getDeleteView().setEnabled(true);
        }
    }

    private void disableDeleteView() {
        if (getDeleteView() != null) {
            getDeleteView().setAlpha(0.4f);
            getDeleteView().setEnabled(false);
        }
    }

    protected View getCancelView() {
        // Cancel reuses the navigation bar's back button; both back-press handlers check it for
        // null before treating a press as a cancel.
        return getBackButton();
    }

    protected void showCancelView() {
        if (getCancelView() != null) {
            ViewUtils.makeViewVisibility(getCancelView());
        }
    }

    protected void hideCancelView() {
        if (getCancelView() != null) {
            ViewUtils.makeViewGone(getCancelView());
        }
    }

    private void enableCancelView() {
        if (getCancelView() != null) {
            getCancelView().setAlpha(1.0f);
            getCancelView().setEnabled(true);
        }
    }

    private void disableCancelView() {
        if (getCancelView() != null) {
            getCancelView().setAlpha(0.4f);
            getCancelView().setEnabled(false);
        }
    }

    private View.OnClickListener onEditViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Runs for the right button whenever getEditView last configured it.
            doEditAction();

        }
    };

    private View.OnClickListener onDeleteViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Deletion from this button always asks for confirmation.
            doDeleteAction(true);

        }
    };

    private View.OnClickListener onCancelViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            doCancel();
        }
    };

    // -----------------------------------------
    // Call widget
    // -----------------------------------------

    private void attachCallWidgetToMainContext() {
        // Paired with detachCallWidgetFromMainContext in onDestroyView; the getter should return
        // the same widget both times.
        if (getAlternateCallWidget() != null) {
            getMainContext().attachCallWidget(getAlternateCallWidget());
        }
    }

    private void detachCallWidgetFromMainContext() {
        if (getAlternateCallWidget() != null) {
            getMainContext().detachCallWidget(getAlternateCallWidget());
        }
    }

    // -----------------------------------------
    // Helper methods
    // -----------------------------------------
    /**
     * Get whether the items can be sorted and dragged
     * 
     * @return boolean
     */
    protected boolean canDraggable() {
        // The default false is passed to the adapter's edit call, so items cannot be dragged
        // unless a subclass overrides this.
        return false;
    }

    /**
     * Check whether the Bottom bar view will be hidden in editing mode
     * 
     * @return false by default
     */
    protected boolean hideBottomBarInEditingMode() {
        // When true, edit mode hides the bottom bar and hasBottomBar reports none while editing.
        return false;
    }

    /**
     * check whether user want to exit by alert dialog confirmation.
     */
    protected boolean hasConfirmCancelEditing() {
        // When true, doCancel and the soft back key leave editing in place.
        return false;
    }

    protected MainActivity getMainContext() {
        // The cast throws ClassCastException under any other host activity, and the result is null
        // while detached, which is why the public entry points check isAdded.
        return (MainActivity) getActivity();
    }

    /**
     * Message for the delete confirmation dialog; override to change its text.
     */
    protected int getDialogDeleteMessageResource() {
        return R.string.message_confirm_delete_items;
    }

    /**
     * Restores the normal-mode buttons; the bottom bar comes back only while the keyboard is
     * hidden, since onKeyboardShown hides it and onKeyboardHiding shows it again.
     */
    protected void backToEdit() {
        hideDeleteView();
        hideCancelView();
        showEditView();
        if (hideBottomBarInEditingMode() && (!isShowKeyBoard())) {
            showBottomBar();
        }
    }

    // Leave edit mode and restore the normal action views
    private void cancelEditingImpl() {
        // The subclass is notified first, then the buttons are restored, then MainActivity
        // refreshes through onBackStackChanged; the instanceof check skips that for other hosts.
        onEditing(false);
        backToEdit();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onBackStackChanged();
        }
    }

    private void showDialogNothingSelected() {
        // The nothing-selected dialog offers only a Back button with no action.
        getMainContext().showDialog(-1, R.string.no_item_chosen, R.string.back, null, -1, null);
    }

    private void showDialogDelete(final ArrayList<T> listData) {
        getMainContext().showDialog(-1, getDialogDeleteMessageResource(), R.string.delete,
                new CustomAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog alertDialog) {
                        // Only the Delete button triggers deletion; the Cancel button has no
                        // listener.
                        onDeleteItems(listData);
                    }
                }, R.string.cancel, null, false);
    }

    /**
     * First check whether there are any checked item If no items, then show an
     * empty confirmation dialog Else ask whether it's ok to delete
     */
    private void precheckForDelete(boolean showDialogConfirm) {
        // Example: with no rows checked, the nothing-selected dialog appears even when
        // showDialogConfirm is false.
        if (getListAdapter().hasChecked()) {
            ArrayList<T> listData = getListAdapter().getCheckedDataNotLock();
            if (showDialogConfirm) {
                // delete operation need confirmation.
                showDialogDelete(listData);
            } else {
                // delete directly without confirmation
                onDeleteItems(listData);
            }
        } else {
            showDialogNothingSelected();
        }
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        // hasBottomBar is false while editing when the subclass hides the bar, so the keyboard
        // leaves alone a bar that edit mode already hid; isAdded guards callbacks that arrive
        // after detach.
        if (hasBottomBar() && isAdded()) {
            hideBottomBar();
        }
    }

    @Override
    public void onKeyboardHiding() {
        super.onKeyboardHiding();
        // Same guards as onKeyboardShown, so the bar is not shown again during edit mode when the
        // subclass hides it.
        if (hasBottomBar() && isAdded()) {
            showBottomBar();
        }
    }
}
