/*
 * Shows the contact list inside MainActivity and lets the user refresh it, filter it, act on
 * single contacts, and select several contacts to delete. onCreateView builds the adapter from a
 * copy of ContactController's current list, and the list is rebuilt the same way after a
 * pull-to-refresh or a CONTACT_DELETE push. EditableListFragment drives edit mode through
 * onEditing, onDeleteItems and the delete-bar hooks, while this class swaps the add button for the
 * delete bar. Controller callbacks check isAdded before touching views, because they can arrive
 * after the fragment is detached.
 */
package jp.co.brarara.livytalksmof.contact.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnContactListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushMessageEventListener;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.ui.CallWidgetView;
import jp.co.brarara.livytalksmof.component.OverScrollListView.OverScrollListView;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.OnRefreshListener;
import jp.co.brarara.livytalksmof.component.SearchBarView;
import jp.co.brarara.livytalksmof.component.SelectionBarView;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.contact.adapter.ContactListAdapter;
import jp.co.brarara.livytalksmof.contact.constant.CommandType;
import jp.co.brarara.livytalksmof.contact.listener.OnContactCommandClickListener;
import jp.co.brarara.livytalksmof.main.adapter.EditableListAdapter;
import jp.co.brarara.livytalksmof.main.ui.EditableListFragment;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.util.ViewAnimationUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Contact list fragment.
 */
public class ContactListFragment extends EditableListFragment<Contact>
        implements OnPushMessageEventListener {

    /**
     * Holds a copy of the controller's contacts, so clearing or refilling it does not change the
     * list that ContactController keeps.
     */
    private ContactListAdapter mListAdapter;
    private OverScrollListView mListView;
    private SearchBarView mSearchContactBar;
    /**
     * Set in onCreate; the cast means the fragment only works when hosted by MainActivity.
     */
    private MainActivity mActivity;
    private TextView mTvSearchEmpty;
    private SelectionBarView mDeleteBar;
    /**
     * Delay in milliseconds before onResume shows the add button: 0 or 400.
     */
    private int SHOW_ADD_CHAT_BUTTON_TIMER;
    /**
     * Time of the last accepted call click, in elapsedRealtime milliseconds, used to drop a second
     * call click within one second.
     */
    private long mLastClickTime = 0;

    /**
     * Instance of ContactListFragment.
     * @return
     *      Instance of ContactListFragment.
     */
    public static ContactListFragment newInstance() {
        ContactListFragment fragment = new ContactListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here and used for dialogs, strings, the handler and navigation in all later
        // callbacks.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_list_fragment,
                container, false);

        mListView = (OverScrollListView) rootView.findViewById(R.id.lvContact);
        mSearchContactBar = (SearchBarView) rootView.findViewById(R.id.searchContactBar);
        mTvSearchEmpty = (TextView) rootView.findViewById(R.id.tvSearchNoContact);
        mDeleteBar = (SelectionBarView) rootView.findViewById(R.id.deleteContactBar);

        // The copy is taken when the view is built, so contacts added later appear only after a
        // refresh or a push.
        List<Contact> listData = new ArrayList<>(ContactController
                .getInstance().getContactList());

        // The chat and call flags decide which command buttons the adapter offers on each row.
        boolean chatRes = AppConfiguration.getInstance().hasChatFunc(mActivity.getApplicationContext());
        boolean callRes = AppConfiguration.getInstance().hasInternalCallFunc(mActivity.getApplicationContext());
        mListAdapter = new ContactListAdapter(getActivity(), listData, chatRes, callRes);
        mListAdapter.setOnItemCommandClick(mOnItemCommandClick);
        mListAdapter.setOnCheckItemChangeListener(onCheckContactChangeListener);
        mListView.setPullToRefreshHeaderView(mActivity.
                getLayoutInflater().inflate(R.layout.refresh_view, null));
        mListView.setOnRefreshListener(onRefreshChatListListener);
        boolean hasMoreData = ChatController.getInstance().hasMoreRoomChatNeedToLoad();
        // Load-more is turned on only when the list is not in edit mode and ChatController reports
        // more chat rooms to load.
        mListView.enableLoadMore(!mListAdapter.isEditing() && hasMoreData);
        mListView.setAdapter(mListAdapter);

        mDeleteBar.setTextForSelectionAction(mActivity.getString(R.string.delete));
        mDeleteBar.setOnSelectionBarClickListener(onDeleteBarListener);

        // The list starts visible and the no-result text starts hidden, matching the unfiltered
        // state.
        ViewUtils.makeViewVisibility(mListView);
        ViewUtils.makeViewGone(mTvSearchEmpty);

        return rootView;
    }

    /**
     * Action when pull to refresh.
     */
    private OnRefreshListener onRefreshChatListListener = new OnRefreshListener() {
        @Override
        public void onRefresh(Object bizContext) {
            // Pulling down starts a full reload from ContactController; its callback ends the
            // refresh animation.
            loadNewContact();
        }

        @Override
        public void onRefreshAnimationEnd() {
        }

        @Override
        public void onCancelRefresh() {
            // A cancelled pull stops the pending load, so no success callback refills the list.
            cancelLoadNewContact();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();

        // The add button is only scheduled outside edit mode; in edit mode the left slot stays
        // empty for the delete flow.
        if(!getListAdapter().isEditing()){
            // If MainActivity flagged a direct click on the contact list, the button appears at
            // once; otherwise it waits 400 ms.
            SHOW_ADD_CHAT_BUTTON_TIMER = MainActivity.isContactListClicked ? 0 : 400;
            mActivity.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isContactListFragmentShown = mActivity.isChatListFragmentShown();
                    // The check runs when the delayed task fires, so a screen change during the
                    // delay leaves the button hidden.
                    if(isContactListFragmentShown){
                        showAddContactButton();
                    }
                    // The flag is reset after each use, so the next resume without a click waits
                    // the full 400 ms.
                    MainActivity.isContactListClicked = false;
                }
            }, SHOW_ADD_CHAT_BUTTON_TIMER);
        }
        // Resyncs the delete button with the adapter's checked state, since checks can survive a
        // pause.
        mDeleteBar.setEnabledActionButton(mListAdapter.hasChecked());
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the list view no longer calls back into this fragment after its
        // views are gone.
        mListView.setOnRefreshListener(null);
        super.onDestroyView();
    }

    /**
     * Show add contact button.
     */
    private void showAddContactButton() {
        showLeftButton(R.drawable.sp_add_button, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the contact search screen and passes the controller's current contact list
                // twice, tagged with this class name as the caller.
                mActivity.showContactSearchingFragment(null,
                        ContactListFragment.class.getName(), null, ContactController.getInstance()
                                .getContactList(), ContactController.getInstance()
                                .getContactList());
            }
        });
    }

    /**
     * Hide add contact button.
     */
    private void hideAddContactButton() {
        hideLeftButton();
    }

    /**
     * Update title for contact screen.
     */
    private void updateTitle() {
        String title = getTitle();
        if(AppConfiguration.getInstance().isShownDebugInfo()){
            // With debug info on and 12 rows, the title becomes the base title followed by " (12
            // items)".
            title += " (" + mListAdapter.getCount() + " items)";
        }
        showTitle(title);
    }

    /**
     * Get title for this screen.
     * @return
     *      title for this screen.
     */
    private String getTitle() {
        return mActivity.getString(R.string.bar_contact_list);
    }

    /**
     * Load new contact.
     */
    private void loadNewContact() {
        ContactController.getInstance().loadContactList(new OnContactListener() {

            @Override
            public void onSuccess() {
                // Skips the view work when the fragment is no longer attached, because the load
                // finishes later on a callback.
                if (isAdded()) {
                    // Clearing and then adding a fresh copy replaces the rows instead of merging
                    // them, so contacts removed on the server disappear.
                    mListAdapter.clear();
                    mListAdapter.addAll(new ArrayList<Contact>(ContactController
                            .getInstance().getContactList()));
                    mListAdapter.notifyDataSetChanged();
                    mListView.finishRefreshing();
                    // The title is redone because the row count shown in debug mode may have
                    // changed.
                    updateTitle();
                }
            }

            @Override
            public void onFailure(ErrorCode errorCode, String messageError) {
                if (isAdded()) {
                    // The refresh spinner is stopped only while attached, but the error is still
                    // shown through the activity either way.
                    mListView.finishRefreshing();
                }
                mActivity.processMessageError(errorCode, messageError, true);
            }
        });
    }

    /**
     * Cancel load new contact.
     */
    private void cancelLoadNewContact() {
        ContactController.getInstance().cancelLoadContactData();
    }

    /**
     * This method decides what to do when editing or stopping editing.
     * @param isEditing
     *      True for performing editing otherwise not.
     */
    @Override
    protected void onEditing(boolean isEditing) {
        if (isEditing) {
            // Pull-to-refresh is turned off while editing, so a reload cannot replace rows the
            // user is checking.
            mListView.enableRefreshing(false);
            hideAddContactButton();
            // Resets the bar before it appears so selection left from an earlier edit session is
            // not shown.
            mDeleteBar.resetView();

            // The bar slides in only when no keyboard is up; onKeyboardHiding shows it later
            // otherwise.
            if(!isShowKeyBoard()){
                ViewAnimationUtils.slideUpShow(mActivity, mDeleteBar);
            }
        } else {
            mListView.enableRefreshing(true);
            showAddContactButton();
            ViewAnimationUtils.slideDownHide(mActivity, mDeleteBar);
        }
    }

    /**
     * Delete contact items.
     * @param listCheckedDataNotLock
     *      List of checked item are not lock.
     */
    @Override
    protected void onDeleteItems(ArrayList<Contact> listCheckedDataNotLock) {
        // A full-screen progress bar blocks input until the server answers; both callbacks hide it
        // even if the fragment has been detached.
        mActivity.showProgressBarFullScreen(true);
        ContactController.getInstance().deleteUserFromContactList(new OnContactListener() {

            @Override
            public void onSuccess() {
                mActivity.showProgressBarFullScreen(false);
                if (isAdded()) {
                    // Local rows are removed only after the server confirms, then edit mode ends
                    // and list or empty-result visibility is recomputed.
                    mListAdapter.doDeleteAction();
                    stopEditing();
                    makeListViewVisible();
                }
            }

            @Override
            public void onFailure(ErrorCode errorCode, String messageError) {
                mActivity.showProgressBarFullScreen(false);
                mActivity.processMessageError(errorCode, messageError, true);
            }
        }, listCheckedDataNotLock);
    }

    @Override
    public EditableListAdapter<Contact> getListAdapter() {
        return mListAdapter;
    }

    @Override
    public OverScrollListView getListView() {
        return mListView;
    }

    @Override
    public SearchBarView getSearchBarView() {
        return mSearchContactBar;
    }

    @Override
    public View getSearchEmptyResultView() {
        return mTvSearchEmpty;
    }

    @Override
    public CallWidgetView getAlternateCallWidget() {
        // Looked up on each call, so it needs getView to be non-null, meaning after onCreateView
        // and before the view is destroyed.
        return (CallWidgetView) getView().findViewById(R.id.callWidgetOnContactListScreen);
    }

    @Override
    protected View getDeleteView() {
        return mDeleteBar;
    }

    @Override
    protected void showDeleteView() {
        if(!isShowKeyBoard()){
            ViewAnimationUtils.slideUpShow(mActivity, mDeleteBar);
        }
    }

    @Override
    protected void hideDeleteView() {
        ViewAnimationUtils.slideDownHide(mActivity, mDeleteBar);
    }

    @Override
    protected View getCancelView() {
        // Getting the cancel view also puts a Cancel text button in the right slot that ends
        // editing through doCancel.
        showRightButtonText(mActivity.getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doCancel();
            }
        });
        return getRightButtonText();
    }

    @Override
    protected boolean hideBottomBarInEditingMode() {
        return true;
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);

        // While editing, the delete bar slides away when the keyboard opens so it is not left
        // sitting above the keyboard.
        if(getListAdapter().isEditing()){
            ViewAnimationUtils.slideDownHide(mActivity, mDeleteBar);
        }
    }

    @Override
    public void onKeyboardHiding() {
        super.onKeyboardHiding();
        if(getListAdapter().isEditing()){
            ViewAnimationUtils.slideUpShow(mActivity, mDeleteBar);
        }
    }

    /**
     * Dispatch event when pushed from server.
     *
     * @see OnPushMessageEventListener#onReceivedPushMessage(PushItem)
     */
    @Override
    public void onReceivedPushMessage(PushItem pushItem) {
        // CONTACT_DELETE has no break: after refilling the adapter from the controller it falls
        // through to CONTACT_UPDATE, which refreshes rows and the title. USER_STATUS only redraws
        // rows, since the count stays the same.
        switch (pushItem.getType()) {
            case CONTACT_DELETE:
                mListAdapter.clear();
                mListAdapter.addAll(new ArrayList<Contact>(ContactController
                        .getInstance().getContactList()));
            case CONTACT_UPDATE:
                mListAdapter.notifyDataSetChanged();
                updateTitle();
                break;
            case USER_STATUS:
                mListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Update user status.
     *
     * @param pushItem
     *            Push item.
     */
    private void updateStatusUser(PushItem pushItem) {
        List<String> listUserId = pushItem.getIdList();
        String userID = listUserId.get(0);

        for (int i = 0; i < getListAdapter().getCount(); i++) {

            final Contact contact = getListAdapter().getItem(i);
            contact.setStatus(pushItem.getStatus() == 1);

            if (userID.contains(contact.getId())) {


            }
        }
    }

    /**
     * Click item command in list view.
     */
    private OnContactCommandClickListener mOnItemCommandClick = new OnContactCommandClickListener() {
        @Override
        public void onCommandExecuted(CommandType type, Contact item) {
            // Any command is ignored while the activity reports an open dialog, so a second
            // confirmation cannot be stacked on the first.
            if (!mActivity.checkHasDialogShow()) {
                if (type.equals(CommandType.CALL)) {
                    // Example: a click accepted at 5000 ms makes a click at 5600 ms fail, since
                    // 600 is under 1000. The rejected click does not move mLastClickTime, so a
                    // click at 6100 ms passes with 1100.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        LogUtils.trace(TAG, "Prevent double click");
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // Calls, chats and details are all handed to MainActivity; the call and chat
                    // paths go through its confirmation dialogs.
                    mActivity.makeCallWithDialogConfirmation(item, true);
                } else if (type.equals(CommandType.CHAT)) {
                    mActivity.openP2PChatRoomWithDialogConfirmation(item);
                } else if (type.equals(CommandType.DETAIL)) {
                    mActivity.showContactDetailFragment(item);
                }
            }

        }
    };

    private EditableListAdapter.OnCheckItemChangeListener onCheckContactChangeListener = new EditableListAdapter.OnCheckItemChangeListener() {

        @Override
        public void onCheckItemChanged(int position, boolean isChecked) {
            // After every check change, the delete button is enabled only while at least one row
            // is checked.
            mDeleteBar.setEnabledActionButton(mListAdapter.hasChecked());
        }
    };

    private void makeListViewVisible() {
        boolean isEmptyAdapter = getListAdapter().isEmpty();

        // The no-result text replaces the list only when a filter is active and matches nothing;
        // an empty unfiltered list still shows the list view.
        if (getListAdapter().isFiltering() && isEmptyAdapter) {
            ViewUtils.makeViewGone(getListView());
            ViewUtils.makeViewVisibility(getSearchEmptyResultView());
        } else {
            ViewUtils.makeViewVisibility(getListView());
            ViewUtils.makeViewGone(getSearchEmptyResultView());
        }
    }

    private SelectionBarView.OnSelectionBarListener onDeleteBarListener = new SelectionBarView.OnSelectionBarListener() {

        @Override
        public void onSelectAllClick(View view) {

            // Select-all does nothing on an empty adapter or while the list is hidden, for example
            // when the no-result text is showing.
            if (getListAdapter().getCount() > 0 && getListView().isShown()) {

                // Acts as a toggle: when every row is already checked it unchecks them all,
                // otherwise it checks them all.
                if (mListAdapter.isAllChecked()) {
                    mListAdapter.uncheckAll();
                } else {
                    mListAdapter.checkAll();
                }

                mListAdapter.notifyDataSetChanged();
                // Delete stays disabled when nothing is checked after the toggle or when the list
                // is not visible.
                mDeleteBar.setEnabledActionButton(mListAdapter.hasChecked()
                        && getListView().isShown());
            }
        }

        @Override
        public void onActionClick(View view) {

            // Deletion goes through the base class, which reaches this fragment's onDeleteItems
            // with the checked rows that are not locked.
            doDeleteAction(true);
        }
    };
}
