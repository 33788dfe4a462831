/*
 * Shows the user's chat rooms in a list with pull-to-refresh and load-more, plus a popup menu that
 * switches between all rooms and the unread, group or one-to-one filters. The selected menu item
 * id is stored in the fragment arguments. Through getChatAdapter, that id decides which of two
 * adapters is shown: one holds every room, the other is shared by all filters. Loads go through
 * the ChatController singleton, whose callbacks refill the shown adapter from the controller's
 * cached lists and update the title and load-more state. When chat notifications are off, they
 * also schedule another reload one minute later. Editing mode from the base class brings up a
 * delete bar, and deleting or rejecting rooms goes through the controller's leave request before
 * rows are removed.
 */
package jp.co.brarara.livytalksmof.chat.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.AcceptType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.RoomFilterType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomJoinHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomLeaveHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomLoadHandler;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushMessageEventListener;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.ui.CallWidgetView;
import jp.co.brarara.livytalksmof.chat.adapter.ChatRoomListAdapter;
import jp.co.brarara.livytalksmof.chat.constant.ChatRoomCommandType;
import jp.co.brarara.livytalksmof.chat.listener.OnChatRoomCommandClickListener;
import jp.co.brarara.livytalksmof.component.ActionMenu;
import jp.co.brarara.livytalksmof.component.OverScrollListView.OverScrollListView;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.OnLoadMoreListener;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.OnRefreshListener;
import jp.co.brarara.livytalksmof.component.SearchBarView;
import jp.co.brarara.livytalksmof.component.SelectionBarView;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.main.adapter.EditableListAdapter;
import jp.co.brarara.livytalksmof.main.ui.EditableListFragment;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.util.ViewAnimationUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class ChatRoomListFragment extends EditableListFragment<RoomChat> implements OnPushMessageEventListener {

    /**
     * Delay in milliseconds between automatic reloads (60000 ms is one minute); only
     * startDelayLoadNewChatRoom posts with it.
     */
    protected static final long REFRESH_CHAT_LIST_TIMER = 60000L;

    /**
     * Argument key holding the selected popup menu item id; newInstance seeds it with the
     * all-chats item, and every adapter and filter choice reads it back through
     * getMenuItemSelectedId.
     */
    protected static final String BUNDLE_KEY_MENU_ITEM_SELECTED_ID = "BUNDLE_KEY_MENU_ITEM_SELECTED_ID";

    /**
     * Adapter for the unfiltered list, seeded in onCreate from a copy of the controller's room
     * list.
     */
    private ChatRoomListAdapter mChatListAdapter;

    /**
     * Single adapter shared by the unread, group and private filters; it is emptied when a filter
     * is chosen and refilled from the controller's filtered list for the current selection.
     */
    private ChatRoomListAdapter mChatFilterListAdapter;


    /**
     * Host activity, cast in onCreate; nearly every method calls into it, so the fragment only
     * works inside a MainActivity.
     */
    private MainActivity mActivity;

    private OverScrollListView mChatListView;

    private SearchBarView mSearchChatBarView;

    private View mTvChatRoomEmpty;

    private SelectionBarView mDeleteChatRoomBar;

    /**
     * Delay in milliseconds before the Add button appears in onResume: 0 when the chat list was
     * just opened by a click, otherwise 400.
     */
    private int SHOW_ADD_CHAT_BUTTON_TIMER;

    /**
     * Built lazily once and then reused, so removeCallbacks with the same instance can cancel a
     * reload that is already posted.
     */
    private Runnable mLoadNewChatRoomRunnable;

    /**
     * The edit item switches to editing mode; any other item cancels the running room load and
     * stores the new selection before anything reads it back.
     */
    private PopupMenu.OnMenuItemClickListener onPopupMenuItemClick = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.chat_menu_edit) {
                doEditAction();
            } else {
                ViewUtils.makeViewGone(getSearchEmptyResultView());
                ChatController.getInstance().cancelLoadChatRoom();
                ViewUtils.makeViewGone(getSearchEmptyResultView());
                // The id must be saved first, because getChatAdapter and initData both choose
                // their adapter and filter from the stored id rather than from the clicked item.
                saveMenuItemSelectedId(item.getItemId());
                int menuItemId = item.getItemId();
                // For the three filters the shared filter adapter is cleared, so rooms from the
                // previously chosen filter do not stay visible while the new filter loads; the
                // all-chats adapter is kept and rebuilt by the load.
                switch (menuItemId) {
                    case R.id.chat_menu_show_unread_chat:
                    case R.id.chat_menu_show_group_chat:
                    case R.id.chat_menu_show_private_chat:
                        getChatAdapter().clear();
                        break;
                    default:
                        // Nothing to do
                        break;
                }
                // initData attaches the adapter for the new selection to the list view and starts
                // a load with the progress bar shown.
                initData(menuItemId, true);
                initData(item.getItemId(), true);
            }
            return true;
        }
    };

    /**
     * Keeps the delete bar's action button enabled only while at least one row is checked in the
     * adapter currently shown.
     */
    private EditableListAdapter.OnCheckItemChangeListener onCheckRoomChangeListener = new EditableListAdapter.OnCheckItemChangeListener() {
        @Override
        public void onCheckItemChanged(int position, boolean isChecked) {
            mDeleteChatRoomBar.setEnabledActionButton(getChatAdapter().hasChecked());
        }
    };

    /**
     * The popup is anchored to the tapped view, and the activity's popupMenuArrayList is cleared
     * first so that it holds only this popup.
     */
    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(mActivity, v);
        popup.inflate(R.menu.chat_list_fragment_menu);
        popup.setOnMenuItemClickListener(onPopupMenuItemClick);
        mActivity.popupMenuArrayList.clear();
        mActivity.popupMenuArrayList.add(popup);
        popup.show();
    }

    /**
     * Pull-to-refresh reloads the current selection without the activity's progress bar;
     * cancelling it cancels the controller's room load.
     */
    private OnRefreshListener onRefreshChatListListener = new OnRefreshListener() {
        @Override
        public void onRefresh(Object bizContext) {
            initData(getMenuItemSelectedId(), false);
        }

        @Override
        public void onCancelRefresh() {
            cancelLoadChatRoomList();
        }

        @Override
        public void onRefreshAnimationEnd() {
            // Nothing to do
        }
    };

    /**
     * Maps the selected id to a filter type in the same way initData does; any id that is not one
     * of the three filters, such as all-chats or edit, falls through to ALL.
     */
    private OnLoadMoreListener onLoadMoreChatListListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            switch (getMenuItemSelectedId()) {
                case R.id.chat_menu_show_unread_chat:
                    loadMoreChatRoom(RoomFilterType.UNREAD, false);
                    break;
                case R.id.chat_menu_show_group_chat:
                    loadMoreChatRoom(RoomFilterType.GROUP, false);
                    break;
                case R.id.chat_menu_show_private_chat:
                    loadMoreChatRoom(RoomFilterType.P2P, false);
                    break;
                default:
                    loadMoreChatRoom(RoomFilterType.ALL, false);
                    break;
            }
        }

        @Override
        public void onCancelLoadMore() {
            cancelLoadChatRoomList();
        }
    };

    /**
     * Only JOIN_ROOM is handled; it opens the join/reject chooser for the room in that row.
     */
    private OnChatRoomCommandClickListener onRoomChatCommandListener = new OnChatRoomCommandClickListener() {
        @Override
        public void onChatRoomSelected(ChatRoomCommandType roomCommandType, RoomChat roomChat) {
            switch (roomCommandType) {
                case JOIN_ROOM:
                    showJoinRoomChooserMenu(roomChat);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Select-all toggles: if every row is checked it unchecks them all, otherwise it checks them
     * all. It is ignored when the shown adapter is empty or the list is hidden, for example when a
     * search returns no rows.
     */
    private SelectionBarView.OnSelectionBarListener onDeleteChatRoomBar = new SelectionBarView.OnSelectionBarListener() {

        @Override
        public void onSelectAllClick(View view) {
            if (getListAdapter().getCount() > 0 && getListView().isShown()) {
                if (getChatAdapter().isAllChecked()) {
                    getChatAdapter().uncheckAll();
                } else {
                    getChatAdapter().checkAll();
                }

                getChatAdapter().notifyDataSetChanged();
                mDeleteChatRoomBar.setEnabledActionButton(getChatAdapter().hasChecked() && getListView().isShown());
            }

        }

        @Override
        public void onActionClick(View view) {
            doDeleteAction(true);
        }
    };

    /**
     * Seeds the selection with the all-chats item, so the first load, adapter choice and title all
     * use the unfiltered list.
     */
    public static ChatRoomListFragment newInstance() {
        ChatRoomListFragment frag = new ChatRoomListFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_MENU_ITEM_SELECTED_ID, R.id.chat_menu_show_all_chat);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Both adapters are built up front with the same listeners, so check changes and join commands
     * behave the same whichever adapter is shown. The controller's room list is copied into a new
     * ArrayList before it is handed to the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();

        // Init chat room list
        List<RoomChat> listRoom = new ArrayList<>(ChatController.getInstance().getRoomList());
        mChatListAdapter = new ChatRoomListAdapter(getActivity(), listRoom);
        mChatListAdapter.setOnCheckItemChangeListener(onCheckRoomChangeListener);
        mChatListAdapter.setOnChatRoomCommandClickListener(onRoomChatCommandListener);

        // Init filter adapter
        mChatFilterListAdapter = new ChatRoomListAdapter(getActivity(), new ArrayList<RoomChat>());
        mChatFilterListAdapter.setOnCheckItemChangeListener(onCheckRoomChangeListener);
        mChatFilterListAdapter.setOnChatRoomCommandClickListener(onRoomChatCommandListener);
    }

    /**
     * Load-more starts enabled only when the shown adapter is not in editing mode and the
     * controller reports more rooms for the current selection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_room_list_fragment, container, false);
        mSearchChatBarView = (SearchBarView) rootView.findViewById(R.id.searchChatRoomBar);
        mTvChatRoomEmpty = rootView.findViewById(R.id.tvChatRoomEmpty);
        mDeleteChatRoomBar = (SelectionBarView) rootView.findViewById(R.id.deleteChatRoomBar);

        mChatListView = (OverScrollListView) rootView.findViewById(R.id.chatList);
        mChatListView.setPullToRefreshHeaderView(mActivity.getLayoutInflater().inflate(R.layout.refresh_view, null));
        mChatListView.setPullToLoadMoreFooterView(mActivity.getLayoutInflater().inflate(R.layout.load_more_view, null));
        mChatListView.setOnRefreshListener(onRefreshChatListListener);
        mChatListView.setOnLoadMoreListener(onLoadMoreChatListListener);
        mChatListView.enableLoadMore(!getChatAdapter().isEditing() && hasMoreDataNeedToLoad());
        mChatListView.setAdapter(getChatAdapter());
        mDeleteChatRoomBar.setTextForSelectionAction(mActivity.getString(R.string.delete));
        mDeleteChatRoomBar.setOnSelectionBarClickListener(onDeleteChatRoomBar);
        return rootView;
    }

    /**
     * Runs only for a logged-in user and reloads the current selection with the progress bar. The
     * Add button is posted with a delay and shown only if the chat list is still the visible
     * screen when the runnable runs. The static click flag is reset in the runnable whether or not
     * the button is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mActivity.isLoggedInAlready()) {
            initData(getMenuItemSelectedId(), true);
            initData(getMenuItemSelectedId(), true);

            if (!getListAdapter().isEditing()) {
                // Example: when the chat list was reached by a click the button appears at once (0
                // ms); otherwise it waits 400 ms.
                SHOW_ADD_CHAT_BUTTON_TIMER = MainActivity.isChatRoomListClicked ? 0 : 400;

                // Show "Add" button
                mActivity.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean isChatListFragmentShown = mActivity.isChatListFragmentShown();
                        if (isChatListFragmentShown) {
                            showAddChatButton();
                        }
                        MainActivity.isChatRoomListClicked = false;
                    }
                }, SHOW_ADD_CHAT_BUTTON_TIMER);
            }
            mDeleteChatRoomBar.setEnabledActionButton(getChatAdapter().hasChecked());
        }
    }

    /**
     * When the fragment comes back from the back stack, the shown adapter is refilled from the
     * controller's cached lists, so rows appear before onResume starts a network load. The unread
     * badge is updated on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isRestoredFromBackStack()) {
            // Update new data
            updateAdapterData();
        }
        mActivity.updateChatRoomBadgeNewNumber();
    }

    /**
     * Removes the pending periodic reload so it cannot fire while the fragment is paused; the next
     * completed load started from onResume can schedule a new one when chat notifications are off.
     */
    @Override
    public void onPause() {
        cancelDelayLoadNewChatRoom();
        super.onPause();
    }

    /**
     * Hides any full-screen progress bar still shown by a join or leave request whose callback has
     * not arrived yet.
     */
    @Override
    public void onStop() {
        mActivity.showProgressBarFullScreen(false);
        super.onStop();
    }

    /**
     * Detaches the refresh and load-more listeners before the view goes away, so a late list event
     * cannot call into this fragment.
     */
    @Override
    public void onDestroyView() {
        mChatListView.setOnRefreshListener(null);
        mChatListView.setOnLoadMoreListener(null);
        super.onDestroyView();
    }

    /**
     * Cancels both the room list load and the room detail load held by the controller singleton.
     */
    @Override
    public void onDestroy() {
        ChatController.getInstance().cancelLoadChatRoom();
        ChatController.getInstance().cancelLoadRoomDetail();
        super.onDestroy();
    }

    /**
     * Only message, thread-member and contact changes refresh the list; every other push type is
     * ignored.
     */
    @Override
    public void onReceivedPushMessage(PushItem pushItem) {
        switch (pushItem.getType()) {
            case MESSAGE_CREATE:
            case MESSAGE_DELETE:
            case THREAD_UPDATE:
            case THREAD_ADD_MEMBER:
            case THREAD_DELETE_MEMBER:
            case CONTACT_DELETE:
            case CONTACT_UPDATE:
                receiverPush(pushItem);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the list from the controller's cached rooms without a new network request, then
     * fixes the list and empty-view visibility and the delete button state.
     */
    private void receiverPush(PushItem pushItem) {
        int id = getMenuItemSelectedId();

        // Show total item
        if (AppConfiguration.getInstance().isShownDebugInfo()) {
            updateTitle(id);
        }

        // Refresh the chat list
        updateListView();
        makeListViewVisible();
        mDeleteChatRoomBar.setEnabledActionButton(getChatAdapter().hasChecked());
    }

    /**
     * The Add button opens the create-room screen unless the activity already has a dialog
     * showing.
     */
    private void showAddChatButton() {
        showLeftButton(R.drawable.sp_add_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.checkHasDialogShow()) {
                    mActivity.showChatCreateRoomFragment();
                }
            }
        });
    }

    private void hideAddChatButton() {
        hideLeftButton();
    }

    /**
     * Three cases: a search with no matching rows hides the list and shows the empty view; a
     * selected filter with no rooms shows the empty view and keeps the list visible; any other
     * state shows the list and hides the empty view. Example: the unread filter with zero unread
     * rooms and no search text takes the second case.
     */
    private void makeListViewVisible() {
        boolean isEmptyAdapter = getChatAdapter().isEmpty();
        if (getChatAdapter().isFiltering() && isEmptyAdapter) {
            ViewUtils.makeViewGone(getListView());
            ViewUtils.makeViewVisibility(getSearchEmptyResultView());
            return;
        }

        if (isShownChatRoomFilter() && isEmptyAdapter) {
            ViewUtils.makeViewVisibility(getSearchEmptyResultView());
            ViewUtils.makeViewVisibility(getListView());
            return;
        }

        ViewUtils.makeViewVisibility(getListView());
        ViewUtils.makeViewGone(getSearchEmptyResultView());
    }

    /**
     * Filter ids count the shared filter adapter, the edit id leaves an empty title and a count of
     * 0, and any other id counts the all-rooms adapter. With debug info on, 12 rooms in the all
     * view gives the all-chats title followed by " (12 items)".
     */
    private void updateTitle(int menuItemId) {
        String screenTitle = "";
        int adapterCount = 0;
        switch (menuItemId) {
            case R.id.chat_menu_show_unread_chat:
                screenTitle = mActivity.getString(R.string.menu_option_show_unread_chat);
                adapterCount = mChatFilterListAdapter.getCount();
                break;
            case R.id.chat_menu_show_group_chat:
                screenTitle = mActivity.getString(R.string.menu_option_show_group_chat);
                adapterCount = mChatFilterListAdapter.getCount();
                break;
            case R.id.chat_menu_show_private_chat:
                screenTitle = mActivity.getString(R.string.menu_option_show_p2p_chat);
                adapterCount = mChatFilterListAdapter.getCount();
                break;
            case R.id.chat_menu_edit:
                break;
            default:
                screenTitle = mActivity.getString(R.string.menu_option_show_all_chat);
                adapterCount = mChatListAdapter.getCount();
                break;
        }
        if (AppConfiguration.getInstance().isShownDebugInfo()) {
            screenTitle = screenTitle + " (" + adapterCount + " items)";
        }
        showTitle(screenTitle);
    }

    /**
     * The adapter for the current selection is attached before the load starts, so the list
     * already shows the right adapter after a filter switch.
     */
    private void initData(int menuItemId, boolean showProgress) {
        mChatListView.setAdapter(getChatAdapter());
        switch (menuItemId) {
            case R.id.chat_menu_show_unread_chat:
                loadChatRoom(RoomFilterType.UNREAD, showProgress);
                break;
            case R.id.chat_menu_show_group_chat:
                loadChatRoom(RoomFilterType.GROUP, showProgress);
                break;
            case R.id.chat_menu_show_private_chat:
                loadChatRoom(RoomFilterType.P2P, showProgress);
                break;
            default:
                loadChatRoom(RoomFilterType.ALL, showProgress);
                break;
        }
    }

    /**
     * Central adapter switch: every filter id uses the shared filter adapter, while the all-chats
     * and edit ids use the all-rooms adapter.
     */
    private ChatRoomListAdapter getChatAdapter() {
        return isShownChatRoomFilter() ? mChatFilterListAdapter : mChatListAdapter;
    }

    /**
     * True for the three filter ids and for any other id that is neither all-chats nor edit.
     */
    private boolean isShownChatRoomFilter() {
        int id = getMenuItemSelectedId();
        return id != R.id.chat_menu_show_all_chat && id != R.id.chat_menu_edit;
    }

    /**
     * Asks the controller whether more rooms remain. The three filters use the per-filter check,
     * and every other id uses the unfiltered check.
     */
    private boolean hasMoreDataNeedToLoad() {
        int id = getMenuItemSelectedId();
        boolean hasMoreRoomFilterChatNeedToLoad;
        switch (id) {
            case R.id.chat_menu_show_unread_chat:
                hasMoreRoomFilterChatNeedToLoad = ChatController.getInstance().hasMoreRoomFilterChatNeedToLoad(RoomFilterType.UNREAD);
                break;
            case R.id.chat_menu_show_group_chat:
                hasMoreRoomFilterChatNeedToLoad = ChatController.getInstance().hasMoreRoomFilterChatNeedToLoad(RoomFilterType.GROUP);
                break;
            case R.id.chat_menu_show_private_chat:
                hasMoreRoomFilterChatNeedToLoad = ChatController.getInstance().hasMoreRoomFilterChatNeedToLoad(RoomFilterType.P2P);
                break;
            default:
                hasMoreRoomFilterChatNeedToLoad = ChatController.getInstance().hasMoreRoomChatNeedToLoad();
                break;

        }
        return hasMoreRoomFilterChatNeedToLoad;
    }

    /**
     * Refills the shown adapter from the controller's cached list for the current selection; the
     * edit id and unknown ids leave both adapters untouched.
     */
    private void updateAdapterData() {
        int id = getMenuItemSelectedId();
        switch (id) {
            case R.id.chat_menu_show_all_chat:
                mChatListAdapter.clear();
                mChatListAdapter.addAll(new ArrayList(ChatController.getInstance().getRoomList()));
                break;
            case R.id.chat_menu_show_unread_chat:
                mChatFilterListAdapter.clear();
                mChatFilterListAdapter.addAll(new ArrayList(ChatController.getInstance().getRoomFilterList(RoomFilterType.UNREAD)));
                break;
            case R.id.chat_menu_show_group_chat:
                mChatFilterListAdapter.clear();
                mChatFilterListAdapter.addAll(new ArrayList(ChatController.getInstance().getRoomFilterList(RoomFilterType.GROUP)));
                break;
            case R.id.chat_menu_show_private_chat:
                mChatFilterListAdapter.clear();
                mChatFilterListAdapter.addAll(new ArrayList(ChatController.getInstance().getRoomFilterList(RoomFilterType.P2P)));
                break;
            default:
                break;
        }
    }

    /**
     * The all-chats case passes the current search text to the adapter and then refills it from
     * the controller; the filter cases delegate to notifyAdapterDataChange. Of the two debug title
     * updates, the one after the refill is the one that counts the refilled rows.
     */
    private void updateListView() {
        int id = getMenuItemSelectedId();
        if (AppConfiguration.getInstance().isShownDebugInfo()) {
            updateTitle(id);
        }

        switch (id) {
            case R.id.chat_menu_show_all_chat:
                mChatListAdapter.setFilterKeyword(getSearchBarView().getSearchText());
                mChatListAdapter.clear();
                mChatListAdapter.addAll(new ArrayList(ChatController.getInstance().getRoomList()));
                mChatListAdapter.notifyDataSetChanged();
                break;
            case R.id.chat_menu_show_unread_chat:
            case R.id.chat_menu_show_group_chat:
            case R.id.chat_menu_show_private_chat:
                notifyAdapterDataChange();
                break;
            default:
                break;
        }
        mDeleteChatRoomBar.setEnabledActionButton(getChatAdapter().hasChecked());
        if (AppConfiguration.getInstance().isShownDebugInfo()) {
            updateTitle(id);
        }
    }

    /**
     * For each selection, passes the current search text to the matching adapter, replaces its
     * rows with a copy of the controller's list for that filter, and notifies the list. The delete
     * button is then re-evaluated against the adapter now shown.
     */
    private void notifyAdapterDataChange() {
        int id = getMenuItemSelectedId();
        switch (id) {
            case R.id.chat_menu_show_all_chat:
                mChatListAdapter.setFilterKeyword(getSearchBarView().getSearchText());
                mChatListAdapter.clear();
                mChatListAdapter.addAll(new ArrayList(ChatController.getInstance().getRoomList()));
                mChatListAdapter.notifyDataSetChanged();
                break;
            case R.id.chat_menu_show_unread_chat:
                mChatFilterListAdapter.setFilterKeyword(getSearchBarView().getSearchText());
                mChatFilterListAdapter.clear();
                mChatFilterListAdapter.addAll(new ArrayList(ChatController.getInstance().getRoomFilterList(RoomFilterType.UNREAD)));
                mChatFilterListAdapter.notifyDataSetChanged();
                break;
            case R.id.chat_menu_show_group_chat:
                mChatFilterListAdapter.setFilterKeyword(getSearchBarView().getSearchText());
                mChatFilterListAdapter.clear();
                mChatFilterListAdapter.addAll(new ArrayList(ChatController.getInstance().getRoomFilterList(RoomFilterType.GROUP)));
                mChatFilterListAdapter.notifyDataSetChanged();
                break;
            case R.id.chat_menu_show_private_chat:
                mChatFilterListAdapter.setFilterKeyword(getSearchBarView().getSearchText());
                mChatFilterListAdapter.clear();
                mChatFilterListAdapter.addAll(new ArrayList(ChatController.getInstance().getRoomFilterList(RoomFilterType.P2P)));
                mChatFilterListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        mDeleteChatRoomBar.setEnabledActionButton(getChatAdapter().hasChecked());
    }

    /**
     * The selection lives in the fragment arguments Bundle, read through the base class's
     * getArgumentsInteger.
     */
    private int getMenuItemSelectedId() {
        return getArgumentsInteger(BUNDLE_KEY_MENU_ITEM_SELECTED_ID);
    }

    private void saveMenuItemSelectedId(int itemId) {
        putArgumentsInteger(BUNDLE_KEY_MENU_ITEM_SELECTED_ID, itemId);
    }

    /**
     * Requests the next page of the given filter, with the configured maximum as the page size.
     * The badge is updated on every success. Rows and the load-more state change only when the
     * page is not empty and the fragment is still added. finishLoadingMore runs for every result
     * while added, so the footer resets even after an empty page or a failure.
     */
    private void loadMoreChatRoom(RoomFilterType type, boolean showProcessBar) {
        if (showProcessBar) {
            mActivity.showProgressBar(true);
        }
        int limit = getConfigMaxItem(mActivity.getApplicationContext());
        ChatController.getInstance().loadMoreChatRoom(new OnChatRoomLoadHandler() {
            @Override
            public void onChatRoomLoadDone(List<RoomChat> conversations) {
                mActivity.showProgressBar(false);
                mActivity.updateChatRoomBadgeNewNumber();
                // The callback can arrive after the fragment has been detached, so views and
                // adapters are touched only while isAdded is true.
                if (isAdded()) {
                    if (!conversations.isEmpty()) {
                        updateListView();
                        mChatListView.enableLoadMore(!getChatAdapter().isEditing() && hasMoreDataNeedToLoad());
                    } else {
                        LogUtils.trace(TAG, "Empty conversation");
                    }
                    mChatListView.finishLoadingMore();
                }
            }

            @Override
            public void onChatRoomLoadFailed(ErrorCode errorCode, String messageError) {
                mActivity.showProgressBar(false);
                mActivity.processMessageError(errorCode, messageError, true);
                if (isAdded()) {
                    mChatListView.finishLoadingMore();
                }
            }
        }, type, limit);
    }

    /**
     * Any posted reload is removed before a new one is posted, so at most one is queued. Because a
     * completed load with chat notifications off calls this again, reloads repeat once a minute
     * until they are cancelled on pause or on loss of network.
     */
    private void startDelayLoadNewChatRoom() {
        cancelDelayLoadNewChatRoom();
        if (mLoadNewChatRoomRunnable == null) {
            mLoadNewChatRoomRunnable = new Runnable() {
                @Override
                public void run() {
                    initData(getMenuItemSelectedId(), false);
                    LogUtils.info(TAG, "Reload chat room : the request has been sent!");
                }
            };
        }
        LogUtils.info(TAG, "Reload chat room : the request has been sent after " + REFRESH_CHAT_LIST_TIMER + " second");
        mActivity.getHandler().postDelayed(mLoadNewChatRoomRunnable, REFRESH_CHAT_LIST_TIMER);
    }

    /**
     * The reload can only be removed while the activity still returns a handler.
     */
    private void cancelDelayLoadNewChatRoom() {
        if (mActivity.getHandler() != null) {
            mActivity.getHandler().removeCallbacks(mLoadNewChatRoomRunnable);
        }
    }

    /**
     * The request limit is the configured maximum or the number of rows already shown, whichever
     * is larger, so a reload never returns fewer rows than are on screen. Example: with a maximum
     * of 20, a list of 35 rows asks for 35, and a list of 10 rows asks for 20.
     */
    private void loadChatRoom(RoomFilterType type, boolean showProcessBar) {
        if (showProcessBar) {
            mActivity.showProgressBar(true);
        }
        // Check config max item
        int max = getConfigMaxItem(mActivity.getApplicationContext());
        int currentCount = getChatAdapter().getCount();
        int limit = currentCount < max ? max : currentCount;
        ChatController.getInstance().loadNewChatRoom(new OnChatRoomLoadHandler() {
            @Override
            public void onChatRoomLoadDone(List<RoomChat> conversations) {
                mActivity.showProgressBar(false);
                if (isAdded()) {
                    if (conversations.isEmpty()) {
                        LogUtils.trace(TAG, "Empty conversation");
                    }
                    // The title, rows and load-more state are updated even for an empty result, so
                    // a filter with no rooms still shows its title and empty state.
                    updateTitle(getMenuItemSelectedId());
                    updateListView();
                    mChatListView.enableLoadMore(!getChatAdapter().isEditing() && hasMoreDataNeedToLoad());
                    mChatListView.finishRefreshing();
                    // Without chat notifications, schedule a periodic reload of the room list
                    if (!AppConfiguration.getInstance().isNotifyChat(mActivity.getApplicationContext())) {
                        mActivity.updateChatRoomBadgeNewNumber();
                        startDelayLoadNewChatRoom();
                    }
                    // Runs after the adapter is refilled, so the empty-view decision sees the new
                    // row count.
                    makeListViewVisible();
                }
            }

            @Override
            public void onChatRoomLoadFailed(ErrorCode errorCode, String messageError) {
                mActivity.showProgressBar(false);
                mActivity.processMessageError(errorCode, messageError, true);
                if (isAdded()) {
                    mChatListView.finishRefreshing();
                }
            }
        }, type, limit);
    }

    /**
     * Hides the activity progress bar only if it is showing, then cancels the controller's room
     * load for whichever filter is running.
     */
    private void cancelLoadChatRoomList() {
        if (mActivity.isShownProgressBar()) {
            mActivity.showProgressBar(false);
        }
        ChatController.getInstance().cancelLoadChatRoom();
    }

    /**
     * Single-room path, used by Reject in the chooser; it shows the result dialog when the leave
     * succeeds.
     */
    private void leaveChatRoom(RoomChat roomChat) {
        List<RoomChat> roomList = new ArrayList<>();
        roomList.add(roomChat);
        leaveChatRoom(true, roomList);
    }

    /**
     * Sends the ids of all given rooms in one leave request. On success the same RoomChat objects
     * are removed from the shown adapter and editing ends. The refused dialog appears only when
     * showResultDialog is true, which the bulk delete does not pass. On failure the adapter and
     * editing mode are left as they were, and only the error is shown.
     */
    private void leaveChatRoom(final boolean showResultDialog, final List<RoomChat> leaveRooms) {
        mActivity.showProgressBarFullScreen(true);
        List<String> deleteRoomIds = new ArrayList<>();
        for (RoomChat item : leaveRooms) {
            deleteRoomIds.add(item.getId());
        }
        ChatController.getInstance().leaveChatRooms(deleteRoomIds, new OnChatRoomLeaveHandler() {
            @Override
            public void onChatRoomLeaveSuccessful() {
                mActivity.showProgressBarFullScreen(false);
                LogUtils.trace(TAG, "Leaved " + leaveRooms.size() + " successfully!");
                mActivity.updateChatRoomBadgeNewNumber();
                if (isAdded()) {
                    // Remove from chat list adapter
                    getChatAdapter().removeAll(leaveRooms);
                    getChatAdapter().notifyDataSetChanged();
                    // Finish edit: hide delete and show add button
                    stopEditing();

                    if (showResultDialog) {
                        showJoinRoomConfirmDialog(false);
                    }
                    makeListViewVisible();
                }
            }

            @Override
            public void onChatRoomLeaveFailed(ErrorCode errorCode, String messageError) {
                mActivity.showProgressBarFullScreen(false);
                mActivity.processMessageError(errorCode, messageError, true);
            }
        });
    }

    /**
     * Joins one invited room. On success the shown rows are redrawn, the badge is updated and the
     * approved dialog is shown; on failure only the error is reported.
     */
    private void joinChatRoom(final RoomChat room) {
        mActivity.showProgressBarFullScreen(true);
        ChatController.getInstance().joinChatRoom(room.getId(), new OnChatRoomJoinHandler() {
            @Override
            public void onChatRoomJoinSuccessful() {
                mActivity.showProgressBarFullScreen(false);
                LogUtils.trace(TAG, "Joined " + room.getName() + " (" + room.getId() + ") successfully!");
                if (isAdded()) {
                    getChatAdapter().notifyDataSetChanged();
                    mActivity.updateChatRoomBadgeNewNumber();
                    showJoinRoomConfirmDialog(true);
                }
            }

            @Override
            public void onChatRoomJoinFailed(ErrorCode errorCode, String messageError) {
                mActivity.showProgressBarFullScreen(false);
                mActivity.processMessageError(errorCode, messageError, true);
            }
        });
    }

    /**
     * Picks the approved or refused message for the approval dialog, which has a single OK button.
     */
    private void showJoinRoomConfirmDialog(boolean approved) {
        int i = approved ? R.string.chat_join_room_approved : R.string.chat_join_room_refused;
        mActivity.showDialog(R.string.approval, i, R.string.ok, null, -1, null, false);
    }

    /**
     * Offers Join and Reject for an invitation; each button dismisses the menu before starting its
     * request. The menu is saved with the activity and then shown through its dialog method.
     */
    private void showJoinRoomChooserMenu(final RoomChat roomChat) {
        final ActionMenu actionMenu = new ActionMenu(mActivity);
        Spanned span = Html.fromHtml(mActivity.getString(R.string.invite_chat_room_menu_title));
        actionMenu.showActionTitle(span);
        actionMenu.showActionFirstButton(true, R.string.join, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                joinChatRoom(roomChat);
            }
        });
        actionMenu.showActionSecondButton(true, R.string.reject, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                leaveChatRoom(roomChat);
            }
        });
        mActivity.saveDialog(actionMenu);
        mActivity.showDialogSecure(actionMenu);
    }

    /**
     * Losing the connection removes the pending periodic reload; regaining it reloads the current
     * selection with the progress bar, but only while the fragment is added.
     */
    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        if (!isConnected) {
            cancelDelayLoadNewChatRoom();
        }

        if (isConnected && isAdded()) {
            initData(getMenuItemSelectedId(), true);
        }
    }

    /**
     * Returns the adapter now shown, so base-class editing, check and search logic always works on
     * the same adapter as this fragment.
     */
    @Override
    public EditableListAdapter<RoomChat> getListAdapter() {
        return getChatAdapter();
    }

    @Override
    public OverScrollListView getListView() {
        return mChatListView;
    }

    @Override
    public SearchBarView getSearchBarView() {

        return mSearchChatBarView;
    }

    @Override
    public View getSearchEmptyResultView() {
        return mTvChatRoomEmpty;
    }

    /**
     * Looked up in the current view on each call, so it needs the fragment's view to exist.
     */
    @Override
    public CallWidgetView getAlternateCallWidget() {
        return (CallWidgetView) getView().findViewById(R.id.callWidgetOnChatListScreen);
    }

    /**
     * Accepted rooms open their chat screen. Any other room opens the join/reject chooser unless a
     * dialog is already showing, and a null row does nothing.
     */
    @Override
    protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onListViewItemClick(parent, view, position, id);
        RoomChat room = (RoomChat) parent.getItemAtPosition(position);
        if (room != null && room.getAccepted() == AcceptType.accepted) {
            ((MainActivity) getActivity()).showChatRoomFragment(room, false);
        } else if (room != null && !mActivity.checkHasDialogShow()) {
            showJoinRoomChooserMenu(room);
        }
    }

    /**
     * Puts the options button on the right of the title bar; tapping it opens the filter and edit
     * popup, and the button is returned to the base class as the edit view.
     */
    @Override
    protected View getEditView() {
        showRightButton(R.drawable.sp_option, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        return getRightButton();
    }

    @Override
    protected View getDeleteView() {
        return mDeleteChatRoomBar;
    }

    /**
     * The delete bar slides up only while the keyboard is hidden; otherwise onKeyboardHiding shows
     * it later.
     */
    @Override
    protected void showDeleteView() {
        if (!isShowKeyBoard()) {
            ViewAnimationUtils.slideUpShow(mActivity, mDeleteChatRoomBar);
        }
    }

    @Override
    protected void hideDeleteView() {
        ViewAnimationUtils.slideDownHide(mActivity, mDeleteChatRoomBar);
    }

    @Override
    protected View getCancelView() {
        return getRightButtonText();
    }

    @Override
    protected void showCancelView() {
        showRightButtonText(mActivity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCancel();
            }
        });
    }

    @Override
    protected boolean hideBottomBarInEditingMode() {
        return true;
    }

    /**
     * Entering editing turns off refresh and load-more, hides the Add button and resets the delete
     * bar, which is shown only while the keyboard is hidden. Leaving editing turns refresh back
     * on, enables load-more only if more rooms remain, restores the Add button and hides the bar.
     */
    @Override
    protected void onEditing(boolean isEditing) {
        if (isEditing) {
            mChatListView.enableRefreshing(false);
            mChatListView.enableLoadMore(false);
            hideAddChatButton();
            mDeleteChatRoomBar.resetView();
            if (!isShowKeyBoard()) {
                ViewUtils.makeViewVisibility(mDeleteChatRoomBar);
            }

        } else {

            mChatListView.enableRefreshing(true);
            mChatListView.enableLoadMore(hasMoreDataNeedToLoad());
            showAddChatButton();
            ViewUtils.makeViewGone(mDeleteChatRoomBar);
        }
    }

    /**
     * Bulk delete leaves every room the base class passes in the checked, not-locked list, without
     * the result dialog.
     */
    @Override
    protected void onDeleteItems(ArrayList<RoomChat> listCheckedDataNotLock) {
        leaveChatRoom(false, listCheckedDataNotLock);
    }

    /**
     * Search text turns off refresh and load-more; clearing the search turns them back on, with
     * load-more subject to editing and more rooms remaining. While the adapter is filtering, the
     * match count decides whether the list or the empty view is shown.
     */
    @Override
    protected void onListViewFilterCompleteChanged(CharSequence s, int count) {
        super.onListViewFilterCompleteChanged(s, count);
        if (s != null && s.length() > 0) {
            mChatListView.enableRefreshing(false);
            mChatListView.enableLoadMore(false);
        } else {
            mChatListView.enableRefreshing(true);
            mChatListView.enableLoadMore(!getChatAdapter().isEditing() && hasMoreDataNeedToLoad());
        }
        mDeleteChatRoomBar.setEnabledActionButton(getChatAdapter().hasChecked() && getListView().isShown());
        if (getChatAdapter().isFiltering()) {
            if (count > 0) {
                ViewUtils.makeViewVisibility(getListView());
                ViewUtils.makeViewGone(getSearchEmptyResultView());
            } else {
                ViewUtils.makeViewGone(getListView());
                ViewUtils.makeViewVisibility(getSearchEmptyResultView());
            }
        }
    }

    /**
     * During editing, the delete bar slides away while the keyboard is up, matching the rule in
     * showDeleteView.
     */
    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        if (getListAdapter().isEditing()) {
            ViewAnimationUtils.slideDownHide(mActivity, mDeleteChatRoomBar);
        }
    }

    /**
     * During editing, the delete bar slides back once the keyboard is hidden.
     */
    @Override
    public void onKeyboardHiding() {
        super.onKeyboardHiding();
        if (getListAdapter().isEditing()) {
            ViewAnimationUtils.slideUpShow(mActivity, mDeleteChatRoomBar);
        }
    }

}
