/*
 * Runs one chat room screen. It shows the room's messages in a pull-to-refresh list, sends, edits
 * and deletes messages, switches into and out of a keyword search view, and reacts to push events,
 * network changes and file transfers. State is split between fields (the room, its member list,
 * the normal and search adapters) and the fragment arguments bundle (search mode, keyword, whether
 * older pages remain, a message to jump to), which is read and written through small accessor
 * pairs. onCreate builds adapters from the controller's cached lists, and onResume fetches room
 * detail and members and then loads messages. Every load finishes in a handler from
 * generateLoadMessagesHandler, which decides whether to scroll to the end, keep the position, or
 * schedule the next poll. When chat notifications are off, polling runs on the activity's handler
 * with a delay that starts at one second and doubles up to thirty-two seconds while no new
 * messages arrive.
 */
package jp.co.brarara.livytalksmof.chat.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.ChatRoomType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.MessageServiceType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.MessageStatus;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatAddMembersHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatGetRoomDetailHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatGetRoomMemberHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatLoadMessagesHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageDeleteHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageUpdateHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatSendMessageHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatSendStampHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatUploadFileHandler;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushController;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.constant.PushMessageType;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushMessageEventListener;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.chat.adapter.ChatRoomAdapter;
import jp.co.brarara.livytalksmof.chat.constant.ChatMessageCommandType;
import jp.co.brarara.livytalksmof.chat.constant.FileType;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageCommandClickListener;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageResendListener;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageSearchListener;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageSelectedListener;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageSendListener;
import jp.co.brarara.livytalksmof.chat.listener.OnClickFileView;
import jp.co.brarara.livytalksmof.component.ActionMenu;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.component.OverScrollListView.ChatMessageListView;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.OnRefreshListener;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.contact.listener.OnContactSelectionListener;
import jp.co.brarara.livytalksmof.history.HistoryManager;
import jp.co.brarara.livytalksmof.main.listener.OnInterruptUiInprogressListener;
import jp.co.brarara.livytalksmof.main.ui.ChatBaseFragment;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.util.ChatUtils;
import jp.co.brarara.livytalksmof.util.StringUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Besides the base fragment behaviour, this class receives resend and file-tap callbacks from its
 * adapters, push events, requests to leave while a transfer is running, and list scroll state,
 * which it uses to report visible messages as read.
 */
public class ChatRoomFragment extends ChatBaseFragment implements OnChatMessageResendListener, OnClickFileView, OnPushMessageEventListener, OnInterruptUiInprogressListener, AbsListView.OnScrollListener {
    /**
     * Keys into the arguments bundle; the values under them are rewritten while the fragment
     * lives, so the bundle holds the fragment's mode and paging state, not only its start-up
     * input.
     */
    private static final String BUNDLE_KEY_ROOM_OBJ = "BUNDLE_KEY_ROOM_OBJ";
    private static final String BUNDLE_KEY_SHOW_ADD_MEMBER_AT_FIRST = "BUNDLE_KEY_SHOW_ADD_MEMBER_AT_FIRST";
    private static final String BUNDLE_KEY_SEARCH_MESSAGE_MODE = "BUNDLE_KEY_SEARCH_MESSAGE_MODE";
    private static final String BUNDLE_KEY_SEARCH_KEYWORD = "BUNDLE_KEY_SEARCH_KEYWORD";
    private static final String BUNDLE_KEY_HAS_MORE_MESSAGE_NEED_TO_LOAD = "BUNDLE_KEY_HAS_MORE_MESSAGE_NEED_TO_LOAD";
    private static final String BUNDLE_KEY_HAS_MORE_SEARCH_MESSAGE_NEED_TO_LOAD = "BUNDLE_KEY_HAS_MORE_SEARCH_MESSAGE_NEED_TO_LOAD";
    private static final String BUNDLE_KEY_MESSAGE_JUMP = "BUNDLE_KEY_MESSAGE_JUMP";
    /**
     * Tag under which this fragment is placed on the back stack, taken from the class's simple
     * name.
     */
    public static final String BACK_STACK_TAG = ChatRoomFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance; set true in onCreate and false in onPause.
     */
    public static boolean isChatRoomOpen = false;
    /*refresh chat message control */
    private final long DEFAULT_RELOAD_TIME = 1000;
    private final long MAX_RELOAD_TIMER = 32000;
    private final long STEP_FACTOR = 2;
    /**
     * Cast from getActivity in onCreate, so the host must be a MainActivity; most UI work, dialogs
     * and the polling handler go through it.
     */
    private MainActivity mActivity = null;
    /**
     * Replaced whenever room detail or member requests succeed and on a THREAD_UPDATE push; null
     * means no room was given, and the room-dependent setup is skipped.
     */
    private RoomChat mRoomChat = null;
    /**
     * Holds copies made by ChatUtils.copyUserInfo. The same list object is handed to both adapters
     * and to the member screens, and it is cleared and refilled in place rather than reassigned,
     * so holders of the reference see the new members.
     */
    private ArrayList<Contact> mChatMemberList = new ArrayList<>();
    private ChatMessageListView mChatMsgListView = null;
    /**
     * Shown in place of the list when a search returns no results; see makeListViewVisibility.
     */
    private View mChatMsgSearchEmpty;
    /**
     * mAdapter always backs the normal message list once a room exists; mSearchAdapter is only
     * built when search mode is entered or restored and may be null otherwise.
     */
    private ChatRoomAdapter mAdapter = null;
    private ChatRoomAdapter mSearchAdapter = null;
    /**
     * While true, the next non-empty load result scrolls the list to the newest message and then
     * resets this flag; later loads keep the user's position unless they were already at the
     * bottom.
     */
    protected boolean mIsFirstTimeLoadMessage = false;
    /*reload new messages runnable*/
    private Runnable mReloadMsgRunnable = null;
    /**
     * Current polling delay, updated only by getDelayTime.
     */
    private long mDelayTime = DEFAULT_RELOAD_TIME;
    /**
     * Confirmation dialog shown when the user tries to leave during an upload; kept so it can be
     * dismissed automatically once no upload remains in flight.
     */
    protected Dialog mDialogCancelUploadProgress;

    /**
     * True when the current search produced no results; makeListViewVisibility reads it to choose
     * between the list and the empty view.
     */
    boolean isNoResultShown = false;

    /**
     * Elapsed-realtime stamp of the last accepted call tap, used to ignore a second tap within one
     * second.
     */
    private long mLastClickTime = 0;

    /**
     * Seeds the arguments with defaults: normal mode, empty keyword, both "more to load" flags
     * true so the first page may page upward, and no jump target. Later loads can only turn the
     * flags off.
     */
    public static ChatRoomFragment newInstance(@NonNull final RoomChat roomChat, boolean showAddMember) {
        ChatRoomFragment ret = new ChatRoomFragment();

        Bundle bundle = generateArgs(roomChat);
        bundle.putParcelable(BUNDLE_KEY_ROOM_OBJ, roomChat);
        bundle.putBoolean(BUNDLE_KEY_SHOW_ADD_MEMBER_AT_FIRST, showAddMember);
        bundle.putBoolean(BUNDLE_KEY_SEARCH_MESSAGE_MODE, false);
        bundle.putString(BUNDLE_KEY_SEARCH_KEYWORD, "");
        bundle.putBoolean(BUNDLE_KEY_HAS_MORE_MESSAGE_NEED_TO_LOAD, true);
        bundle.putBoolean(BUNDLE_KEY_HAS_MORE_SEARCH_MESSAGE_NEED_TO_LOAD, true);
        bundle.putParcelable(BUNDLE_KEY_MESSAGE_JUMP, null);
        ret.setArguments(bundle);
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // must get activity after call onAttach(Activity) method.
        mActivity = (MainActivity) getActivity();
        // When this is null, no adapters are built, onCreateView leaves the list unconfigured and
        // onResume does nothing.
        mRoomChat = getChatRoom();

        if (mRoomChat != null) {
            // not receive push for id is opening
            PushController.getInstance().setIdNotReceivePush(mRoomChat.getId());

            // An empty member list from the room object leaves the held list as is; members are
            // filled later by the member request in prepareForRoom.
            if (!mRoomChat.getMemberList().isEmpty()) {
                mChatMemberList.clear();
                mChatMemberList.addAll(ChatUtils.copyUserInfo(mRoomChat.getMemberList()));
            }

            // The adapter wraps the controller's cached list for this room, and onDestroy clears
            // that cache.
            mAdapter = initChatMsgAdapter(ChatController.getInstance().getMessageList(mRoomChat.getId()));

            // Search mode can already be set in the arguments when the fragment is recreated, so
            // the search adapter is rebuilt here with the stored keyword.
            if (isSearchMessageMode()) {
                mSearchAdapter = initChatMsgAdapter(ChatController.getInstance().getMessageSearchList(mRoomChat.getId(), getSearchKeyword()));
            }
        }

        isChatRoomOpen = true;
        // Records the room id and type value as the last opened room, or "" and -1 when there is
        // no room; onBackPressed resets the same record to "" and -1.
        HistoryManager.getInstance().setLastOpenedChatRoomId(mActivity, (mRoomChat != null ? mRoomChat.getId() : ""), (mRoomChat != null ? mRoomChat.getChatRoomType().toValue() : -1));

        // Set by newInstance; when true, the add-member picker opens immediately on top of the
        // room.
        boolean shown = getArgumentsBoolean(BUNDLE_KEY_SHOW_ADD_MEMBER_AT_FIRST);

        if (shown) {
            //Show ChatAddMemberFragment
            ArrayList<Contact> contactList = ContactController.getInstance().getContactList();
            mActivity.showChatAddMemberFragment(onMemberSelectionListener, mActivity.getString(R.string.bar_contact_list), mRoomChat.getId(), mActivity.getListContactIsPublicChat(contactList), null, mChatMemberList, true);
        }

        // Makes the first non-empty load jump to the end of the list.
        mIsFirstTimeLoadMessage = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater; the list view and the search-empty view are both
        // kept for later visibility switching.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.chat_conversation_fragment, container, false);
        mChatMsgListView = (ChatMessageListView) view.findViewById(R.id.lvChat);
        mChatMsgSearchEmpty = view.findViewById(R.id.tvSearchEmpty);

        // Without a room there is no adapter, so the list is left unbound.
        if (mRoomChat != null) {
            initChatMsgListView();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


        // The jump target is handled first. Search mode is left before jumping so the lookup runs
        // against the normal adapter. prepareForRoom then starts the network requests, and the
        // title and buttons are refreshed from current state.
        if (mRoomChat != null) {
            if (getMessageJump() != null) {
                if (isSearchMessageMode()) {
                    exitSearchMode();
                }

                jumpToMessage(getMessageJump());
            }
            prepareForRoom();
            updateTitle();
            showMenuOptionButton();
            showNewChatMessageButton();
            // After coming back from the back stack, the list and empty views are restored to
            // match the stored search state.
            if (isRestoredFromBackStack()) {
                makeListViewVisibility();
            }
        }
    }

    @Override
    public void onPause() {
        // Clearing the id lets push notifications for this room be received again, and any pending
        // poll is cancelled so no reload runs while the screen is paused.
        updateTitle();
        PushController.getInstance().setIdNotReceivePush("");
        cancelDelayLoadNewMessages();
        isChatRoomOpen = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        // With no room, the back button is forced so the user can still leave; otherwise in-flight
        // message loads are cancelled.
        if (mRoomChat == null) {
            mActivity.forceShowBackButton();
        } else {
            ChatController.getInstance().cancelLoadMessages();
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Outstanding detail, member and message requests are cancelled, and the refresh and title
        // listeners are detached so the list view and title no longer call back into this
        // fragment.
        ChatController.getInstance().cancelLoadRoomDetail();
        ChatController.getInstance().cancelLoadRoomMember();
        ChatController.getInstance().cancelLoadMessages();
        mChatMsgListView.setOnRefreshListener(null);
        setTitleFocusChangedListener(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mRoomChat != null) {
            // Drops this room's cached messages and cancels any upload still running, since the
            // adapters that showed them are discarded with the fragment.
            ChatController.getInstance().clearCacheMessages(mRoomChat.getId());
            ChatController.getInstance().cancelUploadFile();
        }


        super.onDestroy();

    }

    @Override
    public boolean canFinish() {
        boolean canFinish = true;
        if (hasUploadingFiles()) {
            showConfirmDialogCancelFileUpload(new CustomAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(CustomAlertDialog dialog) {
                    mActivity.finish();
                }
            });
            canFinish = false;
        } else {
            canFinish = super.canFinish();
        }
        return canFinish;
    }

    /**
     * bbs rooms get no new-message button; for other room types the button opens the compose
     * screen and is enabled only once members are known.
     */
    private void showNewChatMessageButton() {
        if (mRoomChat.getChatRoomType() != ChatRoomType.bbs) {
            showRightExtraButton(R.drawable.sp_new_message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.showChatCreateMessageFragment(onSendNewChatMsgListener, mRoomChat, null, false, false);
                }
            });

            validateNewChatMessageButton();
        }
    }

    /**
     * Acts only when the button is visible, enabling it when at least one member is held and
     * disabling it otherwise.
     */
    private void validateNewChatMessageButton() {
        if (getRightExtraButton().getVisibility() == View.VISIBLE) {
            if (mChatMemberList != null && !mChatMemberList.isEmpty()) {
                enableRightExtraButton();
            } else {
                disableRightExtraButton();
            }
        }
    }

    private void showMenuOptionButton() {
        showRightButton(R.drawable.sp_option, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });

        validateMenuOption();
    }

    /**
     * The option menu needs members for its actions, so it is disabled while the member list is
     * empty.
     */
    private void validateMenuOption() {
        if (mChatMemberList != null && !mChatMemberList.isEmpty()) {
            enableRightButton();
        } else {
            disableRightButton();
        }
    }

    /**
     * Menu items are hidden by position, so the order in the menu resource matters: bbs and memo
     * rooms hide items 0 to 2, p2p rooms hide items 1 and 2, and search mode disables item 3.
     * Clicks are handled by id in onPopupMenuItemClick.
     */
    private void showPopupMenu(View v) {
        PopupMenu popup = new PopupMenu(mActivity, v);

        // Inflating the Popup using xml file
        popup.inflate(R.menu.chat_room_fragment_menu);

        // registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(onPopupMenuItemClick);

        if (mRoomChat != null) {
            ChatRoomType roomType = mRoomChat.getChatRoomType();

            switch (roomType) {
                case bbs:
                case memo:
                    popup.getMenu().getItem(0).setVisible(false);
                    popup.getMenu().getItem(1).setVisible(false);
                    popup.getMenu().getItem(2).setVisible(false);
                    break;
                case p2p:
                    popup.getMenu().getItem(1).setVisible(false);
                    popup.getMenu().getItem(2).setVisible(false);
                    break;
                default:
                    break;
            }

            if (isSearchMessageMode()) {
                popup.getMenu().getItem(3).setEnabled(false);
            }
        }

        // The activity keeps only the most recent popup in its list.
        mActivity.popupMenuArrayList.clear();
        mActivity.popupMenuArrayList.add(popup);

        popup.show();
    }

    /**
     * Offers a plain reply (first button) or a quoting reply (second button); both open the
     * compose screen with the message and differ only in the last flag. The dialog is saved with
     * the activity before it is shown.
     */
    private void showReplyActionChooserMenu(final Message message) {
        final ActionMenu actionMenu = new ActionMenu(mActivity);

        Spanned span = Html.fromHtml(mActivity.getString(R.string.reply_action_chooser_menu_title));
        actionMenu.showActionTitle(span);

        actionMenu.showActionFirstButton(true, R.string.reply, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                mActivity.showChatCreateMessageFragment(onSendNewChatMsgListener, mRoomChat, message, true, false);
            }
        });

        actionMenu.showActionSecondButton(true, R.string.quote_reply, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                mActivity.showChatCreateMessageFragment(onSendNewChatMsgListener, mRoomChat, message, true, true);
            }
        });

        mActivity.saveDialog(actionMenu);
        mActivity.showDialogSecure(actionMenu);
    }

    /**
     * First button deletes after an OK/cancel confirmation; second button opens the update screen,
     * whose result comes back through onUpdatedChatMessage.
     */
    private void showEditActionChooserMenu(final Message message) {
        final ActionMenu actionMenu = new ActionMenu(mActivity);

        Spanned span = Html.fromHtml(mActivity.getString(R.string.edit_action_chooser_menu_title));
        actionMenu.showActionTitle(span);

        actionMenu.showActionFirstButton(true, R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                String confirmMsg = mActivity.getString(R.string.notify_chat_message_delete);
                mActivity.showDialog(null, confirmMsg, mActivity.getString(R.string.ok),
                        new CustomAlertDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog alertDialog) {
                                deleteChatMessage(message.getId());
                            }
                        }, getString(R.string.cancel), null, false);
            }
        });

        actionMenu.showActionSecondButton(true, R.string.edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                mActivity.showChatUpdateMessageFragment(onSendNewChatMsgListener, mRoomChat, message);
            }
        });

        mActivity.saveDialog(actionMenu);
        mActivity.showDialogSecure(actionMenu);
    }

    /**
     * Called from onCreateView and on every search mode change, so it re-attaches listeners and
     * rebinds the list to whichever adapter getAdapter picks. Endless top scrolling follows the
     * normal-mode flag, and the selection starts at the top.
     */
    private void initChatMsgListView() {
        mChatMsgListView.setHeaderView(mActivity.getLayoutInflater().inflate(R.layout.refresh_view, null));

        mChatMsgListView.setOnScrollListener(this);

        // Set a listener to be invoked when the list should be refreshed.
        mChatMsgListView.setOnRefreshListener(onChatMsgRefreshListener);

        /* not support Option menu */
        mChatMsgListView.setOnItemClickListener(null);
        mChatMsgListView.setOnItemLongClickListener(null);

        mChatMsgListView.enableEndLessScrollTop(hasMoreMessageNeedToLoad());
        mChatMsgListView.setAdapter(getAdapter());
        mChatMsgListView.setSelection(0);

    }

    /**
     * Builds an adapter over the given list and wires it to this fragment's resend, file-tap and
     * command callbacks. For bbs and memo rooms, the footer buttons and unread counters are
     * hidden, and the call icon follows the app configuration. The shared member list is passed
     * in, not a copy.
     */
    private ChatRoomAdapter initChatMsgAdapter(List<Message> data) {
        ChatRoomAdapter adapter = new ChatRoomAdapter(mActivity, data);
        adapter.setOnMessageResentListener(this);
        adapter.setOnClickFileViewListener(this);
        adapter.setOnChatMessageCommandClickListener(onChatMsgClickedListener);
        adapter.setViewMode(false);

        boolean isNormalChatRoom = (mRoomChat.getChatRoomType() != ChatRoomType.bbs
                && mRoomChat.getChatRoomType() != ChatRoomType.memo);
        adapter.showButtonMessageFooter(isNormalChatRoom);
        adapter.showUnreadCounter(isNormalChatRoom);
        adapter.setEnabledCallIcon(AppConfiguration.getInstance().hasInternalCallFunc(mActivity.getApplicationContext()));

        adapter.setMemberList(mChatMemberList);
        adapter.setMessageZoom(null);
        return adapter;
    }

    /**
     * Every list operation goes through here, so in search mode reads, notifications and upload
     * scans act on the search results and not on the room's full list.
     */
    private ChatRoomAdapter getAdapter() {
        return (isSearchMessageMode() ? mSearchAdapter : mAdapter);
    }

    /**
     * Flags are written first because getAdapter, the load handler and the title read them. Normal
     * loads are cancelled so their results cannot land in search mode. A fresh search adapter is
     * built from the cached search list, the first-load flag makes the result scroll to its end,
     * and the list is rebound.
     */
    private void enterSearchMode(String keyword) {
        setSearchMessageMode(true);
        setSearchKeyword(keyword);
        ChatController.getInstance().cancelLoadMessages();

        List<Message> searchList = ChatController.getInstance().getMessageSearchList(mRoomChat.getId(), getSearchKeyword());
        mSearchAdapter = initChatMsgAdapter(searchList);
        mIsFirstTimeLoadMessage = true;
        loadSearchMessages();

        initChatMsgListView();
    }

    /**
     * Clears search state and empties the search adapter, then rebinds the normal adapter. If the
     * fragment came back from the back stack with an empty normal list, a full reload with a
     * progress bar runs; otherwise the list jumps to its newest message.
     */
    private void exitSearchMode() {
        setSearchMessageMode(false);
        setSearchKeyword("");
        mSearchAdapter.clear();
        isNoResultShown = false;
        updateTitle();
        initChatMsgListView();
        makeListViewVisibility();
        if (isRestoredFromBackStack() && getAdapter().isEmpty()) {
            mIsFirstTimeLoadMessage = true;
            refreshAndLoadNewMessages(true);
        } else {
            refreshListAndGoToTheEnd();
        }
    }

    /**
     * These accessors keep mode, keyword, paging flags and the jump target in the arguments bundle
     * instead of fields.
     */
    private void setSearchMessageMode(boolean searchMode) {
        putArgumentsBoolean(BUNDLE_KEY_SEARCH_MESSAGE_MODE, searchMode);
    }

    private void setSearchKeyword(String searchKeyword) {
        putArgumentsString(BUNDLE_KEY_SEARCH_KEYWORD, searchKeyword);
    }

    private boolean isSearchMessageMode() {
        return getArgumentsBoolean(BUNDLE_KEY_SEARCH_MESSAGE_MODE);
    }

    private String getSearchKeyword() {
        return getArgumentsString(BUNDLE_KEY_SEARCH_KEYWORD);
    }

    private void setMoreMessageNeedToLoad(boolean hasMore) {
        putArgumentsBoolean(BUNDLE_KEY_HAS_MORE_MESSAGE_NEED_TO_LOAD, hasMore);
    }

    private boolean hasMoreMessageNeedToLoad() {
        return getArgumentsBoolean(BUNDLE_KEY_HAS_MORE_MESSAGE_NEED_TO_LOAD);
    }

    private void setMoreSearchMessageNeedToLoad(boolean hasMore) {
        putArgumentsBoolean(BUNDLE_KEY_HAS_MORE_SEARCH_MESSAGE_NEED_TO_LOAD, hasMore);
    }

    private boolean hasMoreSearchMessageNeedToLoad() {
        return getArgumentsBoolean(BUNDLE_KEY_HAS_MORE_SEARCH_MESSAGE_NEED_TO_LOAD);
    }

    private void setMessageJump(Message msgJump) {
        putArgumentsParcelable(BUNDLE_KEY_MESSAGE_JUMP, msgJump);
    }

    private Message getMessageJump() {
        return (Message) getArgumentsParcelable(BUNDLE_KEY_MESSAGE_JUMP);
    }

    /**
     * Removes this room's pending notifications under both the parent-id and id lookups. It then
     * requests room detail and members together and shows a progress bar. Messages are loaded only
     * after the member request returns, on success or failure, so a failed member fetch still
     * fills the list with whatever members are already held.
     */
    private void prepareForRoom() {
        PushController.getInstance().removeItemByParentId(mActivity, "chat", mRoomChat.getId());
        PushController.getInstance().removeItemById(mActivity, "chat", mRoomChat.getId());

        mActivity.showProgressBar(true);
        getChatRoomDetail();
        getChatRoomMember(new OnChatGetRoomMemberHandler() {
            @Override
            public void onChatGetRoomMemberDone(final RoomChat roomChat) {
                // A late reply after the fragment is detached is ignored entirely, including the
                // room and member updates.
                if (isAdded()) {
                    mRoomChat = roomChat;
                    mChatMemberList.clear();
                    mChatMemberList.addAll(ChatUtils.copyUserInfo(roomChat.getMemberList()));

                    if (isSearchMessageMode()) {
                        loadSearchMessages();
                    } else {
                        refreshAndLoadNewMessages(true);
                    }

                    validateNewChatMessageButton();
                    validateMenuOption();
                }
            }

            @Override
            public void onChatGetRoomMemberFailed(ErrorCode errorCode, String messageError) {
                mActivity.processMessageError(errorCode, messageError, false);
                if (isAdded()) {
                    if (isSearchMessageMode()) {
                        loadSearchMessages();
                    } else {
                        refreshAndLoadNewMessages(true);
                    }
                }
            }
        });
    }

    private void getChatRoomDetail() {
        ChatController.getInstance().getRoomDetail(onGetRoomDetailListener, mRoomChat.getId());
    }

    /**
     * When scrolling stops, the messages now on screen are reported as read through the base
     * class.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // send read message in current screen
                sendReadChatMessages();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        /* not care */
    }

    private void sendReadChatMessages() {
        sendReadChatMessages(mChatMsgListView, getAdapter());
    }

    /**
     * The base class runs first, then the checks go in order: an active download asks to cancel,
     * search mode is left, and an upload in flight asks to confirm before popping. Only a plain
     * back clears the last-opened room record. Returns true when one of those cases handled it,
     * otherwise the base result.
     */
    @Override
    public boolean onBackPressed() {
        boolean onBackPressed = super.onBackPressed();

        if (isDownloading()) {
            showCancelDownloadFileDialog(new CustomAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(CustomAlertDialog alertDialog) {
                    cancelDownloadFile();
                }
            });
            onBackPressed = true;
        } else if (isSearchMessageMode()) {
            exitSearchMode();
            onBackPressed = true;
        } else if (hasUploadingFiles()) {
            showConfirmDialogCancelFileUpload(new CustomAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(CustomAlertDialog alertDialog) {
                    mActivity.popBackFragment();
                }
            });
            onBackPressed = true;
        } else {
            // back to root room list
            HistoryManager.getInstance().setLastOpenedChatRoomId(mActivity, "", -1);
        }

        return onBackPressed;
    }

    @Override
    public boolean onBackSoftKeyPressed() {
        return onBackPressed();
    }

    @Override
    public void onChatMessageResendListener(Message message) {
        sendChatMessage(message);
    }

    /**
     * Ignored when no room is open. Message create and update pushes are matched on the parent id,
     * and thread and delete pushes on the item id. Each matched push is removed from the pending
     * list before the room is reloaded, so its notification is consumed here.
     */
    @Override
    public void onReceivedPushMessage(PushItem pushItem) {
        LogUtils.trace(TAG, "Open from PUSH Notification - onReceivedPushMessage");

        if (pushItem == null) {
            LogUtils.trace(TAG, "null PUSH data");
        } else {
            if (mRoomChat != null) {
                PushMessageType pushType = pushItem.getType();

                switch (pushType) {
                    case MESSAGE_CREATE:
                        if (pushItem.getParentId().equals(mRoomChat.getId())) {
                            PushController.getInstance().removeItem(mActivity, pushItem);
                            loadNewMessages();
                        }
                        break;

                    case MESSAGE_DELETE:
                        if (pushItem.getItemId().equals(mRoomChat.getId())) {
                            PushController.getInstance().removeItem(mActivity, pushItem);

                            // Deleted ids go to the controller's cache and, in search mode, to the
                            // search adapter, so both lists drop the messages before the current
                            // one is redrawn.
                            int deletedIdListSize = pushItem.getDeletedIdList().size();
                            if (deletedIdListSize > 0) {
                                ChatController.getInstance().deleteMessages(pushItem.getItemId(), pushItem.getDeletedIdList());

                                if (isSearchMessageMode()) {
                                    deleteSearchChatMessage(pushItem.getDeletedIdList());
                                }

                                getAdapter().notifyDataSetChanged();
                                makeListViewVisibility();

                                if (AppConfiguration.getInstance().isShownDebugInfo()) {
                                    updateTitle();
                                }
                            }
                        }
                        break;

                    case MESSAGE_UPDATE:
                        if (pushItem.getParentId().equals(mRoomChat.getId())) {
                            PushController.getInstance().removeItem(mActivity, pushItem);
                            refreshAndLoadNewMessages(false);
                        }
                        break;

                    case THREAD_READ:
                        if (pushItem.getItemId().equals(mRoomChat.getId())) {
                            PushController.getInstance().removeItem(mActivity, pushItem);
                            // load other chat members read status
                            refreshAndLoadNewMessages(false);
                        }
                        break;

                    case THREAD_UPDATE:
                        if (pushItem.getItemId().equals(mRoomChat.getId())) {
                            // Re-reads the room from the controller's cache so the title reflects
                            // the update.
                            mRoomChat = ChatController.getInstance().getChatRoomById(mRoomChat.getId()); // new from cache
                            updateTitle();
                        }
                        break;

                    case THREAD_ADD_MEMBER:
                    case THREAD_DELETE_MEMBER:
                        if (pushItem.getItemId().equals(mRoomChat.getId())) {
                            // Any membership change refetches members; a removal also reloads
                            // messages because read state and sender data can change.
                            getChatRoomMember(onGetRoomMemberListener);

                            if (pushType == PushMessageType.THREAD_DELETE_MEMBER) {
                                refreshAndLoadNewMessages(false);
                            }
                        }
                        break;

                    case CONTACT_UPDATE:
                        // Contact pushes are not matched against the room; the held member list is
                        // updated in place and only the normal adapter is redrawn.
                        HistoryManager.getInstance().updateMemberInfoInChatRoom(mRoomChat.getId(), mChatMemberList, pushItem.getIdList());
                        mAdapter.notifyDataSetChanged();
                        break;

                    case CONTACT_DELETE:
                        HistoryManager.getInstance().deleteMemberInChatRoom(mRoomChat.getId(), mChatMemberList, pushItem.getIdList());
                        mAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * A message without a remote URL cannot be opened and shows an error. Otherwise images open in
     * a full-screen preview and other files in an app chooser.
     */
    @Override
    public void onClickFileView(FileType fileType, String fileName, String localUrl, String fileUrl) {
        hideKeyboard();

        if (TextUtils.isEmpty(fileUrl)) {
            mActivity.showDialogMessageError(getString(R.string.file_not_supported));
        } else {
            switch (fileType) {
                case IMAGE:
                    //Full screen for image
                    showImagePreviewDialog(fileName, localUrl, fileUrl);
                    break;
                case FILE:
                    showApplicationChooserMenu(fileName, localUrl, fileUrl);
                    break;
            }
        }
    }

    /**
     * Returns true when a transfer is running and a dialog was shown. Confirming cancels the
     * transfer and then starts the saved intent. False lets the caller go ahead at once.
     */
    @Override
    public boolean onInterruptUiInprogressListener(final Intent savedIntent) {
        if (isDownloading()) {
            showCancelDownloadFileDialog(new CustomAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(CustomAlertDialog alertDialog) {
                    cancelDownloadFile();
                    startActivity(savedIntent);
                }
            });
        } else if (hasUploadingFiles()) {
            showConfirmDialogCancelFileUpload(new CustomAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(CustomAlertDialog alertDialog) {
                    // Uploading rows are marked failed in the UI before the controller's upload is
                    // cancelled.
                    cancelUiUploadingFiles();
                    ChatController.getInstance().cancelUploadFile();
                    startActivity(savedIntent);
                }
            });
        } else {
            return false;
        }

        return true;

    }

    /**
     * Losing the network stops polling. Getting it back refreshes room detail and members and,
     * with chat notifications off, restarts polling at the default one-second delay.
     */
    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        if (!isConnected) {
            cancelDelayLoadNewMessages();
        }

        if (isConnected && mRoomChat != null && isAdded()) {
            getChatRoomDetail();
            getChatRoomMember(onGetRoomMemberListener);

            if (!AppConfiguration.getInstance().isNotifyChat(mActivity.getApplicationContext())) {
                /* update chat when network reconnected . */
                startDelayLoadNewMessages(getDelayTime(true));
            }
        }
    }

    /**
     * Receives results from the compose, reply and update screens: new messages are sent, edited
     * ones go through updateChatMessage.
     */
    private OnChatMessageSendListener onSendNewChatMsgListener = new OnChatMessageSendListener() {
        @Override
        public void onCreatedChatMessage(Message message) {
            sendChatMessage(message);
        }

        @Override
        public void onUpdatedChatMessage(Message oldMessage, Message newMessage) {
            updateChatMessage(oldMessage, newMessage);
        }
    };

    /**
     * Handles the popup items by id and always reports the click as consumed.
     */
    private PopupMenu.OnMenuItemClickListener onPopupMenuItemClick = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.chat_room_menu_user_list:
                    mActivity.showChatMemberListFragment(mRoomChat.getId(), mChatMemberList);
                    break;

                case R.id.chat_room_menu_add_user:
                    //Show ChatAddMemberFragment

                    // get list instance
                    ArrayList<Contact> contactList = ContactController.getInstance().getContactList();
                    // The contact list is stored on the activity as well as passed to the picker.
                    mActivity.setListContactTemp(contactList);
                    mActivity.showChatAddMemberFragment(onMemberSelectionListener, mActivity.getString(R.string.bar_contact_list), mRoomChat.getId(), mActivity.getListContactIsPublicChat(contactList), null, mChatMemberList, true);
                    break;

                case R.id.chat_room_name_change:
                    mActivity.showChatRoomNameChangeFragment(mRoomChat);
                    break;

                case R.id.chat_room_search:
                    mActivity.showChatMessageSearchFragment(new OnChatMessageSearchListener() {
                        @Override
                        public void onChatMessageSearchListener(String keyword) {
                            enterSearchMode(keyword);
                        }
                    });
                    break;
            }
            return true;
        }
    };

    /**
     * Dismisses the top dialog only when it is an ActionMenu, so opening a reply or edit chooser
     * replaces an open chooser instead of stacking on it.
     */
    private void hideActionMenuIfExist() {
        if (mActivity.checkHasDialogShow()) {
            List<Dialog> dialogs = mActivity.getListdialog();
            if (dialogs != null && dialogs.size() > 0) {
                Dialog dialog = dialogs.get(dialogs.size() - 1);
                if (dialog instanceof ActionMenu) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * The room is replaced even when the fragment is detached, but the title and adapter are
     * touched only while it is added. Footer buttons and unread counters are switched off for bbs
     * and memo rooms, matching initChatMsgAdapter.
     */
    private OnChatGetRoomDetailHandler onGetRoomDetailListener = new OnChatGetRoomDetailHandler() {
        @Override
        public void onChatGetRoomDetailDone(final RoomChat roomChat) {
            mRoomChat = roomChat;

            if (isAdded()) {
                updateTitle();

                boolean isNormalRoom = (mRoomChat.getChatRoomType() != ChatRoomType.bbs
                        && mRoomChat.getChatRoomType() != ChatRoomType.memo);
                getAdapter().showButtonMessageFooter(isNormalRoom);
                getAdapter().showUnreadCounter(isNormalRoom);

                getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void onChatGetRoomDetailFailed(ErrorCode errorCode, String messageError) {
            mActivity.processMessageError(errorCode, messageError, false);
        }
    };

    /**
     * Used for push- and network-triggered member refreshes; it replaces the room and refills the
     * shared member list in place before redrawing the current adapter.
     */
    private OnChatGetRoomMemberHandler onGetRoomMemberListener = new OnChatGetRoomMemberHandler() {
        @Override
        public void onChatGetRoomMemberDone(final RoomChat roomChat) {
            mRoomChat = roomChat;
            mChatMemberList.clear();
            mChatMemberList.addAll(ChatUtils.copyUserInfo(roomChat.getMemberList()));
            getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onChatGetRoomMemberFailed(ErrorCode errorCode, String messageError) {
            mActivity.processMessageError(errorCode, messageError, false);
        }
    };

    /**
     * The sender is looked up in the member list by sender id and may be null, in which case a
     * call request does nothing.
     */
    private OnChatMessageCommandClickListener onChatMsgClickedListener = new OnChatMessageCommandClickListener() {
        @Override
        public void onExecuted(ChatMessageCommandType commandType, ArrayList<Contact> mentionedList, Message message) {
            if (message != null) {
                Contact sender = ChatUtils.getChatMemberContact(mChatMemberList, message.getSenderId());

                switch (commandType) {
                    case ZOOM_MESSAGE:
                        mActivity.showChatMessageReplyFragment(onSendNewChatMsgListener, onChatMessageSelectedListener, mRoomChat, message);
                        break;

                    case MAKE_CALL:
                        //Prevent double click
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
                            LogUtils.trace(TAG, "Prevent double click");
                        } else {
                            mLastClickTime = SystemClock.elapsedRealtime();

                            if (sender != null) {
                                mActivity.makeCallWithDialogConfirmation(sender, true);
                            }
                        }
                        break;
                    case REPLY_MESSAGE:
                        hideActionMenuIfExist();
                        showReplyActionChooserMenu(message);
                        break;

                    case EDIT_MESSAGE:
                        hideActionMenuIfExist();
                        showEditActionChooserMenu(message);
                        break;

                    case SHOW_TO_USER_LIST:
                        mActivity.showChatMessageMentionedUserListFragment(mentionedList);
                        break;

                    case SHOW_REPLY_MESSAGE_LIST:
                        mActivity.showChatMessageRepliedFragment(onChatMessageSelectedListener, mRoomChat, message);
                        break;

                    case SHOW_UNREAD_USER_LIST:
                        // The unread member list opens only for group rooms.
                        if (mRoomChat != null && mRoomChat.getChatRoomType() == ChatRoomType.group) {
                            mActivity.showChatUnreadMemberListFragment(mRoomChat.getId(), message);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Screens opened from a message store the chosen message as the jump target; onResume and the
     * refresh listener pick it up and clear it after jumping.
     */
    private OnChatMessageSelectedListener onChatMessageSelectedListener = new OnChatMessageSelectedListener() {
        @Override
        public void onChatMessageSelectedListener(final Message message) {
            setMessageJump(message);
        }
    };

    /**
     * On pull-to-refresh, a pending jump target takes priority, then search paging. After those,
     * paging of older messages runs when endless top scrolling is on and the list is at its top.
     * Otherwise the whole list is reloaded.
     */
    private OnRefreshListener onChatMsgRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(Object bizContext) {
            if (isAdded()) {
                if (getMessageJump() != null) {
                    loadMoreAndJumpToMessage();
                } else if (isSearchMessageMode()) {
                    loadMoreSearchMessages();
                } else {
                    if (mChatMsgListView.isEnableEndLessScrollTop()
                            && mChatMsgListView.isOnTopListView()) {
                        loadMoreMessage();
                    } else {
                        refreshMessagesList();
                    }
                }
            }
        }

        @Override
        public void onRefreshAnimationEnd() {
        }

        @Override
        public void onCancelRefresh() {
            // Cancelling the pull gesture cancels the controller's message load.
            ChatController.getInstance().cancelLoadMessages();
        }
    };

    /**
     * Sends the ids of the picked contacts. On success, contacts not already present (by Contact
     * equality) are appended to the shared member list and marked not accepted. On failure, the
     * error is shown.
     */
    private OnContactSelectionListener onMemberSelectionListener = new OnContactSelectionListener() {

        @Override
        public void onContactMultipleSelected(final ArrayList<Contact> contactList) {
            mActivity.showProgressBarFullScreen(true);

            List<String> listId = new ArrayList<String>();
            for (Contact contact : contactList) {
                listId.add(contact.getId());
            }
            ChatController.getInstance().addMembersToChatRoom(new OnChatAddMembersHandler() {

                @Override
                public void onChatAddMembersSuccessful() {
                    mActivity.showProgressBarFullScreen(false);
                    for (Contact contact : contactList) {
                        if (!mChatMemberList.contains(contact)) {
                            contact.setAccepted(Contact.AcceptType.not_accepted);
                            mChatMemberList.add(contact);
                        }
                    }
                }

                @Override
                public void onChatAddMembersFailed(ErrorCode errorCode, String messageError) {
                    mActivity.showProgressBarFullScreen(false);
                    mActivity.processMessageError(errorCode, messageError, true);
                }
            }, mRoomChat.getId(), listId);
        }

        @Override
        public void onContactSelected(Contact contact) {

        }
    };

    /**
     * Only search mode with no results shows the empty view; every other case shows the list.
     */
    private void makeListViewVisibility() {
        if (isSearchMessageMode()) {
            if (isNoResultShown) {
                ViewUtils.makeViewVisibility(mChatMsgSearchEmpty);
                ViewUtils.makeViewGone(mChatMsgListView);
            } else {
                ViewUtils.makeViewVisibility(mChatMsgListView);
                ViewUtils.makeViewGone(mChatMsgSearchEmpty);
            }
        } else {
            ViewUtils.makeViewVisibility(mChatMsgListView);
            ViewUtils.makeViewGone(mChatMsgSearchEmpty);
        }
    }

    /**
     * Builds a bare Message carrying only the id and asks the search adapter to remove it, so
     * which entry is removed depends on how the adapter and Message match entries. Afterwards, the
     * no-result flag follows whether any results remain.
     */
    private void deleteSearchChatMessage(List<String> messageIdList) {
        if (mSearchAdapter != null) {
            for (String id : messageIdList) {
                Message message = new Message();
                message.setId(id);
                mSearchAdapter.remove(message);
            }
            isNoResultShown = mSearchAdapter.isEmpty();
        }
    }

    /**
     * Each message gets a local id once, so a resend keeps its id. Files are uploaded with
     * progress tracking, stamps are sent directly, and chat text is rejected with a dialog if
     * blank. Whatever the branch, search mode is left, the list jumps to the end, and polling
     * restarts at one second when notifications are off.
     */
    private void sendChatMessage(final Message message) {
        if (TextUtils.isEmpty(message.getLocalId())) {
            message.setLocalId(createLocalId());
        }
        /*send file message*/
        if (message.getMessageType() == MessageServiceType.FILE) {
            // Setting progress to 0 before the upload starts makes hasUploadingFiles count this
            // message at once; -1 is written on success or failure to mark it idle again.
            message.getImage().setTransferProgress(0);
            ChatController.getInstance().uploadFile(new OnChatUploadFileHandler() {
                @Override
                public void onChatUploadFileSuccessful() {
                    message.getImage().setTransferProgress(-1);
                    updateUiSendingMessage();
                }

                @Override
                public void onChatUploadFileFailed(ErrorCode errorCode, String messageError) {
                    message.getImage().setTransferProgress(-1);
                    updateUiSendingMessageFailed(message, errorCode, messageError);
                }

                @Override
                public void onChatUploadFileProgress(int value) {
                    message.getImage().setTransferProgress(value);
                    updateUiSendingMessage();
                }
            }, mRoomChat.getId(), message);
        } else if (message.getMessageType() == MessageServiceType.STAMP) {
            /*send message stamp*/
            ChatController.getInstance().sendStamp(new OnChatSendStampHandler() {
                @Override
                public void onChatSendStampSuccessful() {
                    updateUiSendingMessage();
                }

                @Override
                public void onChatSendStampFailed(ErrorCode errorCode, String messageError) {
                    updateUiSendingMessageFailed(message, errorCode, messageError);
                }
            }, mRoomChat.getId(), message);
        } else if (message.getMessageType() == MessageServiceType.CHAT) {
            /*send message chat message*/
            if (StringUtils.isNullOrWhiteSpaces(message.getBody())) {
                mActivity.showDialogMessageError(mActivity.getString(R.string.error_chat_invalid_message));
            } else {
                ChatController.getInstance().sendMessage(new OnChatSendMessageHandler() {
                    @Override
                    public void onChatSendMessageSuccessful() {
                        updateUiSendingMessage();
                    }

                    @Override
                    public void onChatSendMessageFailed(ErrorCode errorCode, String messageError) {
                        updateUiSendingMessageFailed(message, errorCode, messageError);
                    }
                }, mRoomChat.getId(), message);
            }
        }

        if (isSearchMessageMode()) {
            exitSearchMode();
        }

        refreshListAndGoToTheEnd();

        if (!AppConfiguration.getInstance().isNotifyChat(mActivity.getApplicationContext())) {
            /* update chat when have to send message . */
            startDelayLoadNewMessages(getDelayTime(true));
        }

    }

    /**
     * Mirrors sendChatMessage for edits: file progress is tracked the same way with -1 as idle,
     * search mode is left, and polling restarts. Unlike a send, the list does not jump to its end.
     */
    private void updateChatMessage(Message oldMessage, final Message newMessage) {
        ChatController.getInstance().updateMessages(new OnChatMessageUpdateHandler() {
            @Override
            public void onChatMessageUpdateDone() {
                if (newMessage.getMessageType() == MessageServiceType.FILE) {
                    newMessage.getImage().setTransferProgress(-1);
                }
                updateUiSendingMessage();
            }

            @Override
            public void onChatMessageUpdateFailed(ErrorCode errorCode, String messageError) {
                if (newMessage.getMessageType() == MessageServiceType.FILE) {
                    newMessage.getImage().setTransferProgress(-1);
                }
                updateUiSendingMessageFailed(newMessage, errorCode, messageError);
            }

            @Override
            public void onChatMessageUpdateProgress(int value) {
                if (newMessage.getMessageType() == MessageServiceType.FILE) {
                    newMessage.getImage().setTransferProgress(value);
                }
                updateUiSendingMessage();
            }
        }, mRoomChat.getId(), oldMessage, newMessage);

        if (isSearchMessageMode()) {
            exitSearchMode();
        }

        if (!AppConfiguration.getInstance().isNotifyChat(mActivity.getApplicationContext())) {
            /* update chat when have to send message . */
            startDelayLoadNewMessages(getDelayTime(true));
        }

    }

    /**
     * Blocks the screen with a full-screen progress bar while the single-id delete runs. On
     * success, the id is also removed from the search results so the search view stays in step
     * with the controller.
     */
    private void deleteChatMessage(String messageId) {
        mActivity.showProgressBarFullScreen(true);

        final List<String> messageIdList = new ArrayList<String>();
        messageIdList.add(messageId);
        ChatController.getInstance().deleteMessages(new OnChatMessageDeleteHandler() {
            @Override
            public void onChatMessageDeleteDone() {
                mActivity.showProgressBarFullScreen(false);
                if (isAdded()) {
                    if (isSearchMessageMode()) {
                        deleteSearchChatMessage(messageIdList);
                    }

                    getAdapter().notifyDataSetChanged();
                    makeListViewVisibility();

                    if (AppConfiguration.getInstance().isShownDebugInfo()) {
                        updateTitle();
                    }
                }
            }

            @Override
            public void onChatMessageDeleteFailed(ErrorCode errorCode, String messageError) {
                mActivity.showProgressBarFullScreen(false);
                mActivity.processMessageError(errorCode, messageError, true);
            }
        }, mRoomChat.getId(), messageIdList);
    }

    /**
     * The cancel-upload confirmation is dismissed once no upload is left, since there is nothing
     * to cancel. Then the current list is redrawn.
     */
    private void updateUiSendingMessage() {
        if (mDialogCancelUploadProgress != null && mDialogCancelUploadProgress.isShowing() && !hasUploadingFiles()) {
            mActivity.dismissSecureDialog(mDialogCancelUploadProgress);
            mDialogCancelUploadProgress = null;
        }

        getAdapter().notifyDataSetChanged();

        if (AppConfiguration.getInstance().isShownDebugInfo()) {
            updateTitle();
        }
    }

    /**
     * A file rejected as invalid input gets a file-specific message; other errors go through
     * showFailed. The list is redrawn only while the fragment is attached.
     */
    private void updateUiSendingMessageFailed(Message message, ErrorCode errorCode, String messageError) {
        if (mDialogCancelUploadProgress != null && mDialogCancelUploadProgress.isShowing() && !hasUploadingFiles()) {
            mActivity.dismissSecureDialog(mDialogCancelUploadProgress);
            mDialogCancelUploadProgress = null;
        }

        if (message.getMessageType() == MessageServiceType.FILE && errorCode == ErrorCode.SERVER_INVALID_INPUT) {
            mActivity.showDialogMessageError(mActivity.getString(R.string.error_file_invalid));
        } else {
            showFailed(errorCode, messageError);
        }

        if (isAdded()) {
            updateUiSendingMessage();
        }
    }

    /**
     * Concatenates the device UUID with the current time in milliseconds; for example, time 12345
     * produces the UUID immediately followed by "12345".
     */
    private String createLocalId() {
        return DeviceUtil.getUuid(mActivity.getApplicationContext()) + System.currentTimeMillis();
    }

    /**
     * Scans the current adapter only: any row whose image progress is not -1 counts as an upload
     * in flight. In search mode, only the search results are checked.
     */
    private boolean hasUploadingFiles() {
        if (getAdapter() != null) {
            for (int i = 0; i < getAdapter().getCount(); i++) {
                Message msg = getAdapter().getItem(i);
                if (msg != null && msg.getImage() != null && msg.getImage().getTransferProgress() != -1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Marks every in-flight upload row as failed and idle, so the UI and hasUploadingFiles agree
     * once the controller's upload is cancelled.
     */
    private void cancelUiUploadingFiles() {
        if (getAdapter() != null) {
            for (int i = 0; i < getAdapter().getCount(); i++) {
                Message msg = getAdapter().getItem(i);
                if (msg != null && msg.getImage() != null && msg.getImage().getTransferProgress() != -1) {
                    msg.setStatus(MessageStatus.SENT_FAIL);
                    msg.getImage().setTransferProgress(-1);
                }
            }

            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Search mode shows the search label, " : " and the keyword; otherwise the room name. With
     * debug info on, the normal adapter's message count is appended even in search mode.
     */
    private void updateTitle() {
        String title = "";
        if (isSearchMessageMode()) {
            title = mActivity.getString(R.string.search) + " : " + getSearchKeyword();
        } else {
            title = mRoomChat.getName();
        }

        if (AppConfiguration.getInstance().isShownDebugInfo()) {
            title = title + " (" + mAdapter.getCount() + " msg)";
        }

        showTitle(title);
    }

    /**
     * Any pending reload is cancelled first, so at most one is ever queued. The reload runs
     * without a progress bar, and its completion handler schedules the next one, which keeps the
     * polling loop going.
     */
    private void startDelayLoadNewMessages(long delay) {
        cancelDelayLoadNewMessages();

        if (mReloadMsgRunnable == null) {
            mReloadMsgRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshAndLoadNewMessages(false);
                    LogUtils.info(TAG, "Reload messages : the request has been sent!");
                }
            };
        }

        LogUtils.info(TAG, "Reload messages : the request has been sent after " + delay + " second");
        mActivity.getHandler().postDelayed(mReloadMsgRunnable, delay);
    }

    private void cancelDelayLoadNewMessages() {
        if (mActivity.getHandler() != null) {
            mActivity.getHandler().removeCallbacks(mReloadMsgRunnable);
        }
    }

    private long getCurrentPeriodTime() {
        return mDelayTime;
    }

    /**
     * Passing true resets the delay to 1000; passing false doubles it and caps it at 32000. Both
     * paths store the result in mDelayTime, so calls must happen once per poll. For example, 16000
     * becomes 32000, and 32000 stays 32000 because 64000 is capped.
     */
    private long getDelayTime(boolean useDefaultValue) {
        if (useDefaultValue) {
            mDelayTime = DEFAULT_RELOAD_TIME;
        } else {
            mDelayTime *= STEP_FACTOR;

            if (mDelayTime > MAX_RELOAD_TIMER) {
                mDelayTime = MAX_RELOAD_TIMER;
            }
        }
        return mDelayTime;
    }

    /**
     * Requests at least the configured page size but never fewer than the rows already shown, so a
     * refresh reloads everything on screen. With a page size of 20, 35 shown rows load 35, and 5
     * shown rows load 20.
     */
    private void refreshAndLoadNewMessages(boolean showProcessBar) {
        if (showProcessBar) {
            mActivity.showProgressBar(true);
        }

        int max = getConfigMaxItem(mActivity.getApplicationContext());
        int currentCount = getAdapter().getCount();
        int loadCount = (currentCount < max ? max : currentCount) ;
        ChatController.getInstance().loadNewChatMessages(generateLoadMessagesHandler(false, false), mRoomChat.getId(), loadCount);
    }

    /**
     * Used for new-message pushes; always requests exactly the configured page size.
     */
    private void loadNewMessages() {
        int max = getConfigMaxItem(mActivity.getApplicationContext());
        ChatController.getInstance().loadNewChatMessages(generateLoadMessagesHandler(false, false), mRoomChat.getId(), max);
    }

    /**
     * Same count rule as refreshAndLoadNewMessages, but its handler also ends the pull-to-refresh
     * animation.
     */
    private void refreshMessagesList() {
        int max = getConfigMaxItem(mActivity.getApplicationContext());
        int currentCount = getAdapter().getCount();
        int loadCount = (currentCount < max ? max : currentCount);
        ChatController.getInstance().loadNewChatMessages(generateLoadMessagesHandler(true, false), mRoomChat.getId(), loadCount);
    }

    /**
     * Pages older messages before the current top message's id. With an empty list or a null top
     * row there is nothing to page from, so only the refresh animation is stopped.
     */
    private void loadMoreMessage() {
        if (getAdapter() != null && !getAdapter().isEmpty()) {
            Message topMessage = getAdapter().getItem(0);

            if (topMessage == null) {
                if (mChatMsgListView.isRefreshing()) {
                    mChatMsgListView.finishRefreshing();
                }
            } else {
                int limit = getConfigMaxItem(mActivity.getApplicationContext());
                String topChatMsgId = topMessage.getId();
                OnChatLoadMessagesHandler handler = generateLoadMessagesHandler(false, true);
                ChatController.getInstance().loadMoreChatMessages(handler, mRoomChat.getId(), topChatMsgId, limit);
            }
        } else {
            if (mChatMsgListView.isRefreshing()) {
                mChatMsgListView.finishRefreshing();
            }
        }
    }

    /**
     * Parses the jump target's id as an integer and asks for messages starting from the id one
     * below it; for example, "120" becomes "119". A non-numeric id leaves msgId empty, and the
     * jump target is simply dropped.
     */
    private void loadMoreAndJumpToMessage() {
        String msgId = "";

        try {
            int id = Integer.valueOf(getMessageJump().getId());
            msgId = String.valueOf(id - 1);
        } catch (Exception ex) {
            LogUtils.error(TAG, ex.toString());
        }

        if (TextUtils.isEmpty(msgId)) {
            setMessageJump(null);
        } else {
            ChatController.getInstance().loadChatMessages(new OnChatLoadMessagesHandler() {
                @Override
                public void onChatLoadMessagesDone(List<Message> messages, boolean hasNewMessages, boolean hasMoreMessageNeedToLoad) {
                    if (isAdded()) {
                        if (mChatMsgListView.isRefreshing()) {
                            mChatMsgListView.finishRefreshing();
                        }

                        getAdapter().notifyDataSetChanged();

                        if (AppConfiguration.getInstance().isShownDebugInfo()) {
                            updateTitle();
                        }
                        // The adapter position is shifted by the list's header rows before
                        // selecting, and the jump target is cleared whether the load succeeded or
                        // failed.
                        int position = getAdapter().getPosition(getMessageJump());
                        int newPosition = position + mChatMsgListView.getHeaderViewsCount();
                        mChatMsgListView.setSelection(newPosition);
                        setMessageJump(null);
                    }
                }

                @Override
                public void onChatLoadMessagesFailed(ErrorCode errorCode, String messageError) {
                    mActivity.processMessageError(errorCode, messageError, false);
                    setMessageJump(null);

                    if (isAdded()) {
                        if (mChatMsgListView.isRefreshing()) {
                            mChatMsgListView.finishRefreshing();
                        }
                    }
                }
            }, mRoomChat.getId(), msgId, 0);
        }
    }

    private OnChatLoadMessagesHandler generateLoadMessagesHandler(final boolean needCompleteRefreshListViewAfterLoad, final boolean needCompleteLoadMoreListViewAfterLoad) {
        // Snapshot taken when the request starts. List positions include header rows, so a last
        // visible position at or beyond the adapter count means the newest message was on screen;
        // oldSize is used to keep the view steady after loading older messages.
        boolean lastItemVisible = (mChatMsgListView.getLastVisiblePosition() >= getAdapter().getCount());
        final int oldSize = getAdapter().getCount();
        final boolean isLastItemShown = lastItemVisible;

        return new OnChatLoadMessagesHandler() {
            @Override
            public void onChatLoadMessagesDone(List<Message> messages, boolean hasNewMessages, boolean hasMoreMessageNeedToLoad) {
                mActivity.showProgressBar(false);
                if (isAdded()) {
                    if (isSearchMessageMode()) {
                        // A flag is updated only while it is still true, so once a load says no
                        // older messages remain, endless top scrolling stays off for that mode.
                        if (hasMoreSearchMessageNeedToLoad()) {
                            setMoreSearchMessageNeedToLoad(hasMoreMessageNeedToLoad);
                            mChatMsgListView.enableEndLessScrollTop(hasMoreMessageNeedToLoad);
                        }
                    } else {
                        if (hasMoreMessageNeedToLoad()) {
                            setMoreMessageNeedToLoad(hasMoreMessageNeedToLoad);
                            mChatMsgListView.enableEndLessScrollTop(hasMoreMessageNeedToLoad);
                        }

                    }

                    if (needCompleteLoadMoreListViewAfterLoad || needCompleteRefreshListViewAfterLoad) {
                        if (mChatMsgListView.isRefreshing()) {
                            mChatMsgListView.finishRefreshing();
                        }
                    }

                    // An empty result changes nothing in normal mode; in search mode it switches
                    // to the no-result view, and no poll is scheduled.
                    if (messages.isEmpty()) {
                        LogUtils.trace(TAG, "Empty conversation");

                        if (isSearchMessageMode()) {
                            isNoResultShown = true;
                            makeListViewVisibility();
                        }
                    } else {
                        if (mIsFirstTimeLoadMessage) {
                            mIsFirstTimeLoadMessage = false;
                            refreshListAndGoToTheEnd();
                        } else {
                            // Later loads keep the user's position unless the newest message was
                            // visible, in which case the list follows to the new end.
                            refreshListViewHasData(isLastItemShown);

                            // After loading older messages, selection moves to the returned count
                            // minus the old size plus one so the earlier top row stays in view;
                            // for example, 40 returned and 20 before gives position 21. The early
                            // return skips poll scheduling.
                            if (needCompleteLoadMoreListViewAfterLoad) {
                                int curCount = messages.size();
                                int offest = curCount - oldSize + 1;
                                mChatMsgListView.setSelection(offest);
                                return;
                            }
                        }

                        // Polling only runs outside search mode with notifications off. New
                        // messages reset the delay to 1000. Without new messages the delay
                        // doubles, and once at 32000 it stays there; for example, 4000 with
                        // nothing new becomes 8000.
                        if (!isSearchMessageMode() && !AppConfiguration.getInstance().isNotifyChat(mActivity.getApplicationContext())) {
                            long time = DEFAULT_RELOAD_TIME;
                            if (!hasNewMessages && getCurrentPeriodTime() == MAX_RELOAD_TIMER) {
                                time = MAX_RELOAD_TIMER;
                            } else {
                                time = getDelayTime(hasNewMessages);
                            }

                            startDelayLoadNewMessages(time);
                        }
                    }
                }
            }

            // Failures show the error, stop any refresh animation and redraw the list, but
            // schedule no further poll.
            @Override
            public void onChatLoadMessagesFailed(ErrorCode errorCode, String messageError) {
                showFailed(errorCode, messageError);
                if (isAdded()) {
                    if (needCompleteLoadMoreListViewAfterLoad || needCompleteRefreshListViewAfterLoad) {
                        if (mChatMsgListView.isRefreshing()) {
                            mChatMsgListView.finishRefreshing();
                        }
                    }
                    getAdapter().notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Loads the first page of search results with the stored keyword; the handler is built before
     * the list is rebound in enterSearchMode, so its snapshot reflects the previous adapter.
     */
    private void loadSearchMessages() {
        mActivity.showProgressBar(true);
        int limit = getConfigMaxItem(mActivity.getApplicationContext());
        OnChatLoadMessagesHandler handler = generateLoadMessagesHandler(false, false);
        ChatController.getInstance().searchChatMessages(handler, mRoomChat.getId(), "0", getSearchKeyword(), limit);
    }

    /**
     * Pages further search results using the top result's id with a leading minus sign as the
     * cursor; with no results there is nothing to page from, so only the refresh animation is
     * stopped.
     */
    private void loadMoreSearchMessages() {
        if (mSearchAdapter != null && !mSearchAdapter.isEmpty()) {
            String searchMsgId = "";

            Message topSearchMessage = mSearchAdapter.getItem(0);
            if (topSearchMessage != null) {
                searchMsgId = topSearchMessage.getId();
            }

            int limit = getConfigMaxItem(mActivity.getApplicationContext());
            OnChatLoadMessagesHandler handler = generateLoadMessagesHandler(false, true);
            ChatController.getInstance().searchChatMessages(handler, mRoomChat.getId(), "-" + searchMsgId, getSearchKeyword(), limit);
        } else {
            if (mChatMsgListView.isRefreshing()) {
                mChatMsgListView.finishRefreshing();
            }
        }
    }

    /**
     * Follows new messages to the end only when the user was already at the bottom; otherwise the
     * list is redrawn in place.
     */
    private void refreshListViewHasData(boolean isLastItemShown) {
        if (isLastItemShown) {
            refreshListAndGoToTheEnd();
        } else {
            getAdapter().notifyDataSetChanged();

            if (AppConfiguration.getInstance().isShownDebugInfo()) {
                updateTitle();
            }
        }
    }

    // called when the room is opened from a notification
    public void focusNewestMessageWhenTapNotification() {
        // Search mode is left first so the newest message shown is from the room's full list.
        if (isSearchMessageMode()) {
            exitSearchMode();
        }

        refreshListAndGoToTheEnd();
    }

    /**
     * When the list is not on screen yet, the scroll to the last row is posted so it runs after
     * layout. The read report is always posted so it runs after the selection has been applied.
     */
    private void refreshListAndGoToTheEnd() {
        getAdapter().notifyDataSetChanged();

        if (AppConfiguration.getInstance().isShownDebugInfo()) {
            updateTitle();
        }

        if (mChatMsgListView.isShown()) {
            mChatMsgListView.setSelection(mChatMsgListView.getCount() - 1);
        } else {
            mChatMsgListView.post(new Runnable() {
                @Override
                public void run() {
                    mChatMsgListView.setSelection(mChatMsgListView.getCount() - 1);
                }
            });
        }

        // auto send read
        mChatMsgListView.post(new Runnable() {
            @Override
            public void run() {
                sendReadChatMessages();
            }
        });
    }

    /**
     * A message not found in the current adapter (position -1) leaves the list at its top;
     * otherwise the header row count is added to the adapter position.
     */
    private void jumpToMessage(Message message) {
        int position = getAdapter().getPosition(message);

        if (position != -1) {
            getAdapter().notifyDataSetChanged();
            int newPosition = position + mChatMsgListView.getHeaderViewsCount();
            mChatMsgListView.setSelection(newPosition);

        } else {
            mChatMsgListView.setSelection(0);
        }
    }

    /**
     * The returned dialog is kept so updateUiSendingMessage can close it when uploads finish on
     * their own.
     */
    private void showConfirmDialogCancelFileUpload(CustomAlertDialog.OnButtonClickListener onClickListener) {
        mDialogCancelUploadProgress = mActivity.showDialog(-1, R.string.notify_confirm_cancel_upload_file, R.string.ok, onClickListener, R.string.cancel, null, false);
    }

    /**
     * Always hides the progress bar. The error dialog is skipped only for SERVER_WRONG_RESPONSE
     * while a room is open; every other error, or any error with no room, is passed to the
     * activity.
     */
    private void showFailed(ErrorCode errorCode, String messageError) {
        mActivity.showProgressBar(false);
        if (mRoomChat == null || errorCode != ErrorCode.SERVER_WRONG_RESPONSE) {
            mActivity.processMessageError(errorCode, messageError, true);
        }
    }

}
