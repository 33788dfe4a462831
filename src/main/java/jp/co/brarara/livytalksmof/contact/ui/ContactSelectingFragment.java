/*
 * Shows the contacts passed in the fragment arguments and lets the user pick one or several of
 * them, with subclasses overriding the protected hooks to change the layout and receive the
 * result. generateArgs builds the argument bundle. onCreate takes the hidden contacts out of the
 * main list and records where each one was, onCreateView wires the adapter and the bottom
 * selection bar, and onResume applies the checked and locked lists and sets the action button
 * state. onDestroy puts the hidden contacts back. Check changes flow through updateCheckedList,
 * the bar's action hands the checked contacts to onContactMultipleSelected and pops this fragment,
 * and contact push messages update the status of the matching entry.
 */
package jp.co.brarara.livytalksmof.contact.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushMessageEventListener;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.ui.CallWidgetView;
import jp.co.brarara.livytalksmof.component.OverScrollListView.OverScrollListView;
import jp.co.brarara.livytalksmof.component.SearchBarView;
import jp.co.brarara.livytalksmof.component.SelectionBarView;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.contact.adapter.ContactSelectingAdapter;
import jp.co.brarara.livytalksmof.contact.constant.CommandType;
import jp.co.brarara.livytalksmof.contact.listener.OnContactCommandClickListener;
import jp.co.brarara.livytalksmof.main.adapter.EditableListAdapter;
import jp.co.brarara.livytalksmof.main.ui.EditableListFragment;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.util.ViewAnimationUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * 連絡先選択フラグメントです。
 */
public class ContactSelectingFragment extends EditableListFragment<Contact> implements
        OnPushMessageEventListener {
    /**
     * Key for the positions at which hidden contacts were removed from the main list; generateArgs
     * stores null under it and onCreate fills it only when there are hidden contacts.
     */
    protected static final String BUNDLE_KEY_HIDDEN_CONTACT_INDEX_LIST = "BUNDLE_KEY_HIDDEN_CONTACT_INDEX_LIST";
    /**
     * Tag passed to popBackFragment when the action button closes this screen.
     */
    public static final String BACK_STACK_TAG = ContactSelectingFragment.class.getSimpleName();

    /**
     * Set in onCreate by casting the host activity, so a host that is not a MainActivity makes
     * onCreate throw ClassCastException.
     */
    private MainActivity mActivity;
    private SearchBarView mSearchBarView;
    private View mSearchEmpty;
    private OverScrollListView mLvContact;
    private LinearLayout mLayoutBottomBarArea;
    /**
     * Null means single selection, which the check listener uses to choose between
     * onContactSelected and the checked list; it is set in onCreateView from
     * getBottomSelectionBar.
     */
    private View mBottomSelectionView;
    private CallWidgetView mAlternateCalLWidget;
    /**
     * Main contact list from the arguments with hidden contacts removed; the adapter is built on
     * this same list, and updateStatusUser and onDestroy change it in place.
     */
    private ArrayList<Contact> mMainContactList;
    /**
     * Text of the selection bar's action button, read in onResume; comparing it with
     * R.string.change picks the rule for enabling the button.
     */
    String actionName;
    /**
     * When positive on the change screen, the check listener keeps the action button enabled even
     * with nothing checked now.
     */
    int userAddedSize;
    /**
     * Null until the first check change on the change screen, then the selection bar view's
     * isEnabled value; onResume only tests whether it is null.
     */
    Boolean isEditUserAdded = null;
    private ContactSelectingAdapter mContactSelectingAdapter;
    /**
     * elapsedRealtime of the last accepted call command, used to ignore call taps that come within
     * 1000 ms.
     */
    private long mLastClickTime = 0;
    /**
     * 連絡先リストアイテムのチェック状態が変更された際のリスナー。
     */
    private EditableListAdapter.OnCheckItemChangeListener onCheckContactChangeListener = new EditableListAdapter.OnCheckItemChangeListener() {
        @Override
        public void onCheckItemChanged(int position, boolean isChecked) {
            // The position indexes the adapter's items, so it follows the order the adapter shows.
            Contact contact = getAdapter().getItem(position);
            // With no bottom bar the contact goes straight to onContactSelected and the checked
            // list is left unchanged.
            if (mBottomSelectionView == null) {
                // single-selection
                onContactSelected(contact);
            } else {
                // multiple-selection
                updateCheckedList(isChecked, contact);
                if (mBottomSelectionView instanceof SelectionBarView) {
                    // On screens whose action is not the change action, the button is enabled only
                    // while something is checked and the list is shown.
                    if (!actionName.equals(getMainActivity().getString(R.string.change))) {
                        ((SelectionBarView) mBottomSelectionView).
                                setEnabledActionButton(getAdapter().hasChecked()
                                        && getListView().isShown());
                    }else {
                        // Example: entering the change screen with 2 contacts checked and
                        // unchecking both still leaves the button enabled, because userAddedSize
                        // is 2.
                        if (userAddedSize>0) {
                            ((SelectionBarView) mBottomSelectionView).
                                    setEnabledActionButton(true);
                        } else {
                            ((SelectionBarView) mBottomSelectionView).
                                    setEnabledActionButton(getAdapter().hasChecked()
                                            && getListView().isShown());
                        }
                        // Storing a non-null value here marks that a check was changed, so
                        // onResume then uses hasChecked instead of forcing the button off.
                        isEditUserAdded = ((SelectionBarView) mBottomSelectionView).
                                isEnabled();

                    }

                }
            }
        }
    };
    /**
     * 連絡先リストアイテムのコマンドがクリックされた際のリスナー。
     */
    private OnContactCommandClickListener onItemCommandClickListener = new OnContactCommandClickListener() {
        @Override
        public void onCommandExecuted(CommandType type, Contact contact) {
            // No command runs while the activity reports a dialog on screen.
            if (!mActivity.checkHasDialogShow()) {
                if (type.equals(CommandType.CALL)) {
                    // call command
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
                        LogUtils.trace(TAG,"Prevent double click");
                        return;
                    }
                    // The time is stamped only after the check passes: taps at 0, 600 and 1100 ms
                    // make two calls, because the 600 ms tap is ignored and 1100 is measured from
                    // 0.
                    mLastClickTime = SystemClock.elapsedRealtime();
                    mActivity.makeCallWithDialogConfirmation(contact, true);
                } else if (type.equals(CommandType.CHAT)) {
                    // chat command
                    mActivity.openP2PChatRoomWithDialogConfirmation(contact);
                }
            }
        }
    };
    /**
     * アクションバーのクリックイベントのリスナー。
     */
    private SelectionBarView.OnSelectionBarListener onAddContactBarListener = new SelectionBarView.OnSelectionBarListener() {
        @Override
        public void onSelectAllClick(View v) {
            boolean isAllChecked = getAdapter().isAllChecked();
            // Copied into a new list before the adapter changes, so the removeAll below works on a
            // snapshot of the earlier checks.
            List<Contact> previouslyChecked = new ArrayList<>(getAdapter().getCheckedDataNotLock());
            if (isAllChecked) {
                getAdapter().uncheckAll();
                // uncheckAll leaves rows hidden by a filter checked, so those stay in the list.
                previouslyChecked.removeAll(getAdapter().getCheckedDataNotLock());
            } else {
                // Example: with 3 rows and 2 checked, isAllChecked is false, all 3 get checked and
                // then added to the checked list, where the 2 already present are skipped.
                getAdapter().checkAll();
            }
            getAdapter().notifyDataSetChanged();
            // Unless every item was checked, the checked list is grown from the new check state.
            // Otherwise the contacts that uncheckAll unchecked are removed.
            updateCheckedList(!isAllChecked,
                    isAllChecked ? previouslyChecked : getAdapter().getCheckedDataNotLock());
            // After the bulk change the button is enabled only while something is checked and the
            // list is shown.
            if (mBottomSelectionView instanceof SelectionBarView) {
                ((SelectionBarView) mBottomSelectionView)
                        .setEnabledActionButton(getAdapter().hasChecked() && getListView().isShown());
            }
        }

        @Override
        public void onActionClick(View v) {
            List<Contact> contacts = getAdapter().getCheckedDataNotLock();
            // The checked contacts go to the hook in a new list, and the hook runs before
            // popBackFragment, while this fragment is still on the back stack.
            onContactMultipleSelected(new ArrayList<>(contacts));
            mActivity.popBackFragment(BACK_STACK_TAG);
        }
    };

    /**
     * 連絡先選択画面の引数を生成します。
     *
     * @param title               タイトル。
     * @param mainContactList     連絡先一覧。
     * @param checkedList         選択された連絡先。
     * @param lockedList          ロックされている連絡先。
     * @param hiddenList          非表示の連絡先。
     * @return 引数。
     */
    protected static Bundle generateArgs(String title,
                                         ArrayList<Contact> mainContactList, ArrayList<Contact> checkedList,
                                         ArrayList<Contact> lockedList, ArrayList<Contact> hiddenList) {
        Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_FRAGMENT_TITLE", title);
        args.putParcelableArrayList("BUNDLE_KEY_CONTACT_LIST_OBJ", mainContactList);

        ArrayList<Contact> tempCheckedList = null;
        // The checked contacts are put in a new list, so the stored list is a different object
        // from the caller's; null or empty input stores null instead.
        if (checkedList != null && !checkedList.isEmpty()) {
            tempCheckedList = new ArrayList<>();
            tempCheckedList.addAll(checkedList);
        }
        args.putParcelableArrayList("BUNDLE_KEY_CHECKED_CONTACT_LIST_OBJ", tempCheckedList);
        // Locked and hidden lists are stored as given and may be null.
        args.putParcelableArrayList("BUNDLE_KEY_LOCKED_CONTACT_LIST_OBJ", lockedList);
        args.putParcelableArrayList("BUNDLE_KEY_HIDDEN_CONTACT_LIST_OBJ", hiddenList);
        args.putIntegerArrayList(BUNDLE_KEY_HIDDEN_CONTACT_INDEX_LIST, null);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
        // The removals below and the restore in onDestroy both work on this list object.
        mMainContactList = getMainList();
        // remove hidden item from original list
        // for not drawing hidden item on list view
        ArrayList<Contact> hiddenList = getArgumentsContactArrayList("BUNDLE_KEY_HIDDEN_CONTACT_LIST_OBJ");
        // Each hidden contact is found by equals in the main list; contacts not found are dropped,
        // so the stored hidden list and the index list stay the same length.
        if (hiddenList != null && !hiddenList.isEmpty()) {
            ArrayList<Contact> newHiddenList = new ArrayList<>();
            ArrayList<Integer> hiddenIndexList = new ArrayList<>();
            for (Contact ct : hiddenList) {
                int idx = mMainContactList.indexOf(ct);
                if (idx != -1) {
                    // The main list's own element is kept rather than ct, because indexOf matches
                    // by equals and the two may be different objects.
                    Contact hiddenContact = mMainContactList.get(idx);
                    newHiddenList.add(hiddenContact);
                    // Each index is taken after earlier removals. Example: main [A,B,C,D], hidden
                    // [B,D] gives B at 1, leaving [A,C,D], then D at 2, leaving [A,C], so [1,2] is
                    // recorded.
                    mMainContactList.remove(idx);
                    hiddenIndexList.add(idx);
                }
            }
            // Only the contacts actually removed are stored, pairing one to one with the recorded
            // indices, which the size check in onDestroy needs.
            putArgumentsContactArrayList("BUNDLE_KEY_HIDDEN_CONTACT_LIST_OBJ", newHiddenList);
            putArgumentsIntegerArrayList(BUNDLE_KEY_HIDDEN_CONTACT_INDEX_LIST,
                    hiddenIndexList);
        }
        // getCheckedList gives an empty list when generateArgs was given no checked contacts. The
        // count fixes the number of contacts checked on entry, which the change screen uses to
        // enable its action.
        userAddedSize = getCheckedList().size();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.contact_selecting_fragment, container, false);
        mLvContact = (OverScrollListView) view.findViewById(R.id.lvContact);
        mLayoutBottomBarArea = (LinearLayout) view.findViewById(R.id.layoutBottomBarArea);
        mSearchBarView = (SearchBarView) view.findViewById(R.id.searchBar);
        mSearchEmpty = view.findViewById(R.id.tvEmpty);
        mAlternateCalLWidget = (CallWidgetView) view.findViewById(R.id.callWidgetOnContactSelectingScreen);
        // The list starts visible; validateListView in onResume hides it when the adapter is
        // empty.
        ViewUtils.makeViewVisibility(mLvContact);
        // A new adapter is made on every onCreateView, and getAdapter reads it back from the list
        // view.
        mLvContact.setAdapter(createAdapter());
        if (isMultiSelection()) {
            // Editing mode is what onKeyboardShown and onKeyboardHiding test before moving the
            // bar.
            getAdapter().edit();
        }
        // add selection bar to area
        mBottomSelectionView = getBottomSelectionBar();
        // The action starts disabled; onResume sets its real state.
        if (mBottomSelectionView != null) {
            mLayoutBottomBarArea.addView(mBottomSelectionView);
            ((SelectionBarView) mBottomSelectionView).setEnabledActionButton(false);
        }
        return view;
    }

    @Override
    protected boolean hasBottomBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked and locked contacts are applied again on every resume, so returning to the
        // screen shows the contacts kept in the checked list.
        if (isMultiSelection()) {
            // selection state
            getAdapter().check(getCheckedList());
            getAdapter().lock(getLockedList());
            // update UI
            getAdapter().notifyDataSetChanged();
            if (mBottomSelectionView instanceof SelectionBarView) {
                ((SelectionBarView) mBottomSelectionView).setEnabledActionButton(getAdapter().hasChecked() && getListView().isShown());
            }
        }
        // This second pass overrides the state set above. On the change screen the button stays
        // off until a check changes: opened with 2 checked, it is still disabled.
        if (mBottomSelectionView instanceof SelectionBarView) {
            // The check listener compares against this value, so it relies on onResume having set
            // it.
            actionName = ((SelectionBarView) mBottomSelectionView).getTextViewAction().getText().toString();
            if (!actionName.equals(getMainActivity().getString(R.string.change))) {
                ((SelectionBarView) mBottomSelectionView).setEnabledActionButton(getAdapter().hasChecked());
            }else {
                if (isEditUserAdded!=null) {
                    ((SelectionBarView) mBottomSelectionView).setEnabledActionButton(getAdapter().hasChecked());
                }else {
                    ((SelectionBarView) mBottomSelectionView).setEnabledActionButton(false);
                }
            }

        }
        updateTitle();
        validateListView();

    }

    /**
     * 画面が破棄された際の処理
     */
    @Override
    public void onDestroy() {
        // restore hidden item to original list
        // after backward action
        ArrayList<Contact> hiddenList = getArgumentsContactArrayList("BUNDLE_KEY_HIDDEN_CONTACT_LIST_OBJ");
        ArrayList<Integer> hiddenIndexList = getArgumentsIntegerArrayList(BUNDLE_KEY_HIDDEN_CONTACT_INDEX_LIST);
        // The getters never return null; the restore is skipped unless both lists are non-empty
        // and the same length.
        if (!hiddenList.isEmpty() && !hiddenIndexList.isEmpty() && hiddenList.size() == hiddenIndexList.size()) {
            // Re-inserting in reverse removal order rebuilds the original positions, because each
            // index was taken after the earlier removals. Example: hiding items at 2 then 5 records
            // [2, 4]; restoring 4 first and then 2 gives back the same order.
            for (int i = hiddenList.size() - 1; i >= 0; i--) {
                int index = hiddenIndexList.get(i);
                // onCreate records only found positions, so -1 never comes from it.
                if (index != -1) {
                    // A position past the current end, for example after the list shrank, appends
                    // instead; a position equal to the size also appends, which add(index) would
                    // give as well.
                    if (index <= mMainContactList.size() - 1) {
                        mMainContactList.add(hiddenIndexList.get(i), hiddenList.get(i));
                    } else {
                        mMainContactList.add(hiddenList.get(i));
                    }
                }
            }
        }
        // The restore runs before the parent's teardown.
        super.onDestroy();
    }

    @Override
    public EditableListAdapter<Contact> getListAdapter() {
        return getAdapter();
    }

    @Override
    public OverScrollListView getListView() {
        return mLvContact;
    }

    @Override
    public SearchBarView getSearchBarView() {
        // Each call also sets visibility: when the search bar is not used it is hidden and null is
        // returned.
        if (hasUsedSearchBar()) {
            return mSearchBarView;
        } else {
            ViewUtils.makeViewGone(mSearchBarView);
        }
        return null;
    }

    @Override
    public View getSearchEmptyResultView() {
        // As with the search bar, the empty-result view is made visible or gone each time it is
        // asked for.
        if (hasUsedSearchBar()) {
            ViewUtils.makeViewVisibility(mSearchEmpty);
            return mSearchEmpty;
        } else {
            ViewUtils.makeViewGone(mSearchEmpty);
        }
        return null;
    }

    @Override
    public CallWidgetView getAlternateCallWidget() {
        return mAlternateCalLWidget;
    }

    public MainActivity getMainActivity() {
        return mActivity;
    }

    /**
     * No edit, cancel or delete controls are supplied; selection is driven by the bottom selection
     * bar.
     */
    @Override
    protected View getEditView() {
        return null;
    }

    @Override
    protected View getCancelView() {
        return null;
    }

    @Override
    protected View getDeleteView() {
        return null;
    }

    /**
     * リストビューの状態をバリデートします。
     */
    private void validateListView() {
        boolean show = true;
        // Example: an adapter over an empty main list makes hideLv true, so the list view is gone.
        boolean hideLv = getAdapter() == null || getAdapter().isEmpty();
        show &= !hideLv;
        showListView(show);
    }

    /**
     * 連絡先リストを表示します。
     * @param show リストの状態は表示か否かです。
     */
    private void showListView(boolean show) {
        if (show) {
            ViewUtils.makeViewVisibility(mLvContact);
        } else {
            ViewUtils.makeViewGone(mLvContact);
        }
    }

    /**
     * 連絡先リストアダプターを取得します。
     *
     * @return 連絡先リストアダプター。
     */
    private ContactSelectingAdapter getAdapter() {
        // Returns null before onCreateView has set an adapter.
        return (ContactSelectingAdapter) mLvContact.getAdapter();
    }

    /**
     * 連絡先リストアダプターを生成します。
     *
     * @return 連絡先リストアダプター。
     */
    private ContactSelectingAdapter createAdapter() {

        // The adapter shares mMainContactList, so status changes in updateStatusUser appear after
        // notifyDataSetChanged.
        mContactSelectingAdapter = new ContactSelectingAdapter(mActivity, mMainContactList);
        mContactSelectingAdapter.setOnItemCommandClick(onItemCommandClickListener);
        // The right checkbox and the call icon both follow canMakeQuickCall.
        mContactSelectingAdapter.setShowRightCheckBox(canMakeQuickCall());
        mContactSelectingAdapter.setSingleTabCheckBox(isSingleTabCheckBox());
        mContactSelectingAdapter.setShowStatusIcon(isHideStatus());
        mContactSelectingAdapter.setShownCallIcon(canMakeQuickCall());
        // Call and chat icons are shown by the subclass flags but enabled only when the app
        // configuration reports the call or chat feature.
        mContactSelectingAdapter.setEnabledCallIcon(AppConfiguration.getInstance().hasInternalCallFunc(mActivity.getApplicationContext()));
        mContactSelectingAdapter.setShownChatIcon(canMakeQuickChat());
        mContactSelectingAdapter.setEnabledChatIcon(AppConfiguration.getInstance().hasChatFunc(mActivity.getApplicationContext()));
        mContactSelectingAdapter.setOnCheckItemChangeListener(onCheckContactChangeListener);
        return (mContactSelectingAdapter);
    }

    /**
     * 選択された連絡先を更新します。
     *
     * @param selectAll   全部選択されたか否かです。
     * @param contactList 連絡先リスト。
     */
    private void updateCheckedList(boolean selectAll, List<Contact> contactList) {
        // A null or empty list changes nothing.
        if (contactList == null || contactList.isEmpty()) {
            return;
        }
        // Each contact goes through the single-contact version, so adding skips contacts already
        // present.
        for (Contact contact : contactList) {
            updateCheckedList(selectAll, contact);
        }
    }

    /**
     * 選択された連絡先を更新します。
     *
     * @param isAdded 追加された連絡先か否かです。
     * @param contact 連絡先。
     */
    private void updateCheckedList(boolean isAdded, Contact contact) {
        if (contact == null) {
            return;
        }
        ArrayList<Contact> checkedList = getCheckedList();
        // Adding skips a contact already present by equals; removing deletes every equal entry and
        // passes over null entries.
        if (isAdded) {
            if (!checkedList.contains(contact)) {
                checkedList.add(contact);
            }
        } else {
            // Removal goes through the iterator, because removing from the list inside a for-each
            // loop would throw ConcurrentModificationException.
            Iterator<Contact> iterator = checkedList.iterator();
            while (iterator.hasNext()) {
                Contact item = iterator.next();
                if (item != null && item.equals(contact)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 基となる連絡先リストを取得します。
     *
     * @return 連絡先リスト。
     */
    protected ArrayList<Contact> getMainList() {
        // The getters read the arguments on each call.
        return getArgumentsContactArrayList("BUNDLE_KEY_CONTACT_LIST_OBJ");
    }

    /**
     * 選択された連絡先を取得します。
     *
     * @return 連絡先。
     */
    protected ArrayList<Contact> getCheckedList() {
        return getArgumentsContactArrayList("BUNDLE_KEY_CHECKED_CONTACT_LIST_OBJ");
    }

    /**
     * ロックされた連絡先を取得します。
     *
     * @return 連絡先。
     */
    protected ArrayList<Contact> getLockedList() {
        return getArgumentsContactArrayList("BUNDLE_KEY_LOCKED_CONTACT_LIST_OBJ");
    }

    /**
     * タイトルを更新します。
     */
    protected void updateTitle() {
        // An empty or missing title falls back to the contact list title.
        String title = getArgumentsString("BUNDLE_KEY_FRAGMENT_TITLE");
        if (!TextUtils.isEmpty(title)) {
            showTitle(title);
        } else {
            showTitle(mActivity.getString(R.string.bar_contact_list));
        }
    }

    /**
     * マルチ選択が可能かを判定します。
     *
     * @return 可能か否かです。
     */
    protected boolean isMultiSelection() {
        // A subclass returning false gets no bottom bar and no editing mode, onResume skips check
        // and lock, and the check listener calls onContactSelected.
        return true;
    }

    /**
     * 下部選択バーを取得します。
     *
     * @return 下部選択バー。
     */
    protected View getBottomSelectionBar() {
        SelectionBarView view = null;
        if (isMultiSelection()) {
            // The default bar offers select-all and an "add" action, so actionName here does not
            // equal the change text.
            view = new SelectionBarView(mActivity);
            view.useSelectAll(true);
            view.setTextForSelectionAction(mActivity.getString(R.string.add));
            view.setOnSelectionBarClickListener(onAddContactBarListener);
        }
        return view;
    }

    /**
     * 下部選択バーを表示更新します。
     */
    protected void refreshBottomSelectionBar() {
        if (mBottomSelectionView != null && mBottomSelectionView instanceof SelectionBarView) {
            ((SelectionBarView) mBottomSelectionView).setEnabledActionButton(getListAdapter().hasChecked());
        }

    }

    /**
     * 検索バーを利用するかを判定します。
     *
     * @return 可能か否かです。
     */
    protected boolean hasUsedSearchBar() {
        return true;
    }

    /**
     * 通話ボタンを常時表示にするかを判定します。
     *
     * @return 通話ボタンを常時表示するか否か。
     */
    protected boolean canMakeQuickCall() {
        // These defaults are read in createAdapter, so a change takes effect only when
        // onCreateView builds a new adapter.
        return false;
    }

    /**
     * チェックボックスがタップ時に反応するかを判定します。
     *
     * @return チェックボックスはタップ時に反応するか否か。
     */
    protected boolean isSingleTabCheckBox() {
        return false;
    }

    /**
     * ステータスアイコンの表示設定を判定します。
     *
     * @return 連絡先のステータスアイコンを表示しないか否か。
     */
    protected boolean isHideStatus() {
        return false;
    }
    /**
     * チャットアイコンを常時表示にするかを判定します。
     *
     * @return チャットアイコンを常時表示するか否か。
     */
    protected boolean canMakeQuickChat() {
        return false;
    }


    /**
     * 連絡先が選択されたときの処理
     *
     * @param contact 連絡先
     */
    protected void onContactSelected(Contact contact) {}

    /**
     * 連絡先が複数選択されたときの処理
     *
     * @param contacts 複数選択された連絡先リスト
     */
    protected void onContactMultipleSelected(ArrayList<Contact> contacts) {}

    /**
     * 編集状態の切替後の処理
     *
     * @param isEditing 編集状態か否か
     */
    @Override
    protected void onEditing(boolean isEditing) {
        // When editing starts the bar is reset.
        if (isEditing
                && mBottomSelectionView != null
                && mBottomSelectionView instanceof SelectionBarView) {
            ((SelectionBarView) mBottomSelectionView).resetView();
        }
    }

    /**
     * Deletion does nothing on this screen.
     */
    @Override
    protected void onDeleteItems(ArrayList<Contact> listCheckedDataNotLock) {}

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        // While the keyboard is up in editing mode the bar slides down out of view, and
        // onKeyboardHiding slides it back.
        if (getListAdapter().isEditing()) {
            ViewAnimationUtils.slideDownHide(mActivity, mBottomSelectionView);
        }
    }

    @Override
    public void onKeyboardHiding() {
        super.onKeyboardHiding();
        if (getListAdapter().isEditing()) {
            ViewAnimationUtils.slideUpShow(mActivity, mBottomSelectionView);
        }

    }

    @Override
    public void onReceivedPushMessage(PushItem pushItem) {
        // A delete message is handled like an update: the matching contact's status is set and the
        // contact stays in the list.
        switch (pushItem.getType()) {
            case CONTACT_UPDATE:
            case CONTACT_DELETE:
            case USER_STATUS:
                updateStatusUser(pushItem);
                break;
            default:
                break;
        }
    }

    private void updateStatusUser(PushItem pushItem) {
        List<String> strings = pushItem.getIdList();
        if (strings==null||strings.size()==0) {
            return;
        }
        // Only the first id in the message is used.
        String id = strings.get(0);

        // The probe contact carries only the id, and indexOf finds the entry by Contact.equals.
        Contact contact = new Contact("",id,"");
        if (mMainContactList != null && mMainContactList.size() >0) {
            //check contact have in contact list
            int idx = mMainContactList.indexOf(contact);
            if (idx != -1) {
                Contact contactSave = mMainContactList.get(idx);
                // Status 1 maps to true; any other value maps to false.
                contactSave.setStatus(pushItem.getStatus()==1 ? true : false);
                mMainContactList.get(idx).copyInfoFrom(contactSave);
            }

        }
        // The refresh runs whether or not a contact matched, and it needs the adapter created in
        // onCreateView.
        mContactSelectingAdapter.notifyDataSetChanged();
    }
}
