/*
 * Shows the messages linked to one chat message in one of two modes, chosen by a boolean argument.
 * In upward mode it uses the "replied" list calls and lets a tapped row be handed back to the
 * caller. Otherwise it uses the "reply" list calls, zooms the given message and opens tapped
 * files. newInstance stores the room, message and mode in the arguments, and onCreate reads them
 * and builds the adapter from ChatController's local list. onResume sets the title and reloads
 * from ChatController, replacing the adapter contents and marking visible messages read. Push
 * events and row commands then reload, update members, open menus or other fragments, or remove
 * messages, and the fragment closes when the list becomes empty.
 */
package jp.co.brarara.livytalksmof.chat.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.ChatRoomType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatGetRoomMemberHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatLoadReplyMessagesHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageDeleteHandler;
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
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageSelectedListener;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageSendListener;
import jp.co.brarara.livytalksmof.chat.listener.OnClickFileView;
import jp.co.brarara.livytalksmof.component.ActionMenu;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.component.OverScrollListView.ChatMessageListView;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.history.HistoryManager;
import jp.co.brarara.livytalksmof.main.ui.ChatBaseFragment;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.util.ChatUtils;

public class ChatMessageReplyFragment extends ChatBaseFragment implements OnPushMessageEventListener, OnClickFileView, AbsListView.OnScrollListener {

    /**
     * Class name used as this fragment's back-stack tag; the item-click handler pops to it before
     * reporting the selection.
     */
    public static final String BACK_STACK_TAG = ChatMessageReplyFragment.class.getName();
    /**
     * Argument key for the mode flag; the room and message keys are written as literal strings in
     * newInstance and onCreate.
     */
    private static final String BUNDLE_KEY_LOAD_REPLY_MSG_UPWARD = "BUNDLE_KEY_LOAD_REPLY_MSG_UPWARD";

    // UI
    private MainActivity mActivity;
    private ChatMessageListView mChatMsgListView;
    private ChatRoomAdapter mAdapter;

    // Data
    private ArrayList<Contact> mMemberList;
    private Message mMessage;
    private RoomChat mRoomChat;
    /**
     * Mode flag read from the arguments in onCreate. It picks the title, the load call, the
     * adapter options and whether rows and files react to taps.
     */
    private boolean mIsLoadingMsgUpward = false;
    /**
     * Elapsed-realtime timestamp of the last accepted call command, used for the one-second
     * double-tap guard.
     */
    private long mLastClickTime = 0;

    // Listener
    private OnChatMessageSelectedListener mChatMessageSelectedListener;
    private OnChatMessageSendListener mChatMessageSendListener;
    /**
     * Installed only in upward mode by initChatMsgListView. It pops the back stack to this
     * fragment's tag first and only then passes the chosen message to the selection listener.
     */
    private AdapterView.OnItemClickListener mOnListViewItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Message selectedMsg = (Message) parent.getItemAtPosition(position);

            mActivity.popBackFragment(BACK_STACK_TAG);

            // Both the row item and the listener may be null; either one skips the callback, but
            // the pop above has already been requested.
            if (selectedMsg != null && mChatMessageSelectedListener != null) {
                mChatMessageSelectedListener.onChatMessageSelectedListener(selectedMsg);
            }
        }
    };

    private OnChatMessageCommandClickListener mOnChatMessageCommand = new OnChatMessageCommandClickListener() {
        @Override
        public void onExecuted(ChatMessageCommandType commandType, ArrayList<Contact> mentionedList, Message message) {
            if (message != null) {
                // Sender looked up in the fragment's own member copy; null when the sender is not
                // in it, in which case MAKE_CALL places no call.
                Contact user = ChatUtils.getChatMemberContact(mMemberList, message.getSenderId());

                switch (commandType) {
                    case MAKE_CALL:
                        // Example: taps at 5000 ms and 5600 ms differ by 600, below 1000, so the
                        // second is ignored and the stamp stays 5000; a tap at 6100 is accepted.
                        // The stamp is updated before the null-user check, so even a tap that
                        // places no call starts a new window.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            LogUtils.trace(TAG, "Prevent double click");
                            break;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        if (user != null) {
                            mActivity.makeCallWithDialogConfirmation(user, true);
                        }
                        break;
                    case REPLY_MESSAGE:
                        showReplyActionChooserMenu(message);
                        break;
                    case EDIT_MESSAGE:
                        showEditActionChooserMenu(message);
                        break;

                    case SHOW_REPLY_MESSAGE_LIST:
                        mActivity.showChatMessageRepliedFragment(mChatMessageSelectedListener, mRoomChat, message);
                        break;
                    case SHOW_TO_USER_LIST:
                        mActivity.showChatMessageMentionedUserListFragment(mentionedList);
                        break;
                    case SHOW_UNREAD_USER_LIST:
                        // Unread-member list is opened only for group rooms; other room types
                        // ignore this command.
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
     * Create 返信メッセージフラグメント instance
     * @param createdListener   OnChatMessageSendListener
     * @param selectedListener  OnChatMessageSelectedListener
     * @param roomChat          RoomChat instance
     * @param standardMessage   標準メッセージ instance
     * @param showReplyUpward   返信メッセージ up or down
     * @return the fragment
     */
    public static ChatMessageReplyFragment newInstance(OnChatMessageSendListener createdListener, OnChatMessageSelectedListener selectedListener,
                                                       @NonNull RoomChat roomChat, Message standardMessage, boolean showReplyUpward) {
        ChatMessageReplyFragment fragment = new ChatMessageReplyFragment();

        fragment.setOnChatMessageSelectedListener(selectedListener);
        fragment.setOnChatMessageCreatedListener(createdListener);

        // generateArgs from the base class builds the bundle from the room; onCreate later reads
        // the room back through getChatRoom.
        Bundle bundle = generateArgs(roomChat);
        bundle.putParcelable("BUNDLE_KEY_ROOM_OBJ", roomChat);
        bundle.putParcelable("BUNDLE_KEY_CHAT_MESSAGE_OBJ", standardMessage);
        bundle.putBoolean(BUNDLE_KEY_LOAD_REPLY_MSG_UPWARD, showReplyUpward);
        fragment.setArguments(bundle);

        return fragment;
    }


    //*********************
    // Fragment Life Cycle
    //*********************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mActivity = (MainActivity) getActivity();
        mRoomChat = getChatRoom();
        mMessage = (Message) getArgumentsParcelable("BUNDLE_KEY_CHAT_MESSAGE_OBJ");
        mIsLoadingMsgUpward = getArgumentsBoolean(BUNDLE_KEY_LOAD_REPLY_MSG_UPWARD);

        // Without a room the adapter stays null and onCreateView skips wiring the list; the member
        // list is still created empty so later in-place updates have a list to work on.
        if (mRoomChat != null) {
            // getMemberList and the push handler change this list in place and then only notify
            // the adapter, so the list object must stay the same one passed to setMemberList.
            mMemberList = ChatUtils.copyUserInfo(mRoomChat.getMemberList());
            // Must run after mMessage and the mode flag are read, since initChatMsgAdapter uses
            // both to pick the initial list and adapter options.
            mAdapter = initChatMsgAdapter();
        } else {
            mMemberList = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the conversation layout; only the list view with id lvChat is used.
        View view = inflater.inflate(R.layout.chat_conversation_fragment, container, false);

        mChatMsgListView = (ChatMessageListView) view.findViewById(R.id.lvChat);

        if (mRoomChat != null) {
            initChatMsgListView();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Title and load both run on every resume, so returning from a fragment opened on top
        // refreshes the list.
        if (mIsLoadingMsgUpward) {
            showTitle(mActivity.getString(R.string.chat_message_reply_list_title));
        } else {
            showTitle(mActivity.getString(R.string.chat_message_detail_title));
        }

        if (mIsLoadingMsgUpward) {
            loadMessageRepliedList();
        } else {
            loadReplyMessageList();
        }
    }


    //*********************
    // Private Method
    //*********************

    /**
     * Set OnChatMessageSelectedListener
     * @param listener  OnChatMessageSelectedListener
     */
    private void setOnChatMessageSelectedListener(OnChatMessageSelectedListener listener) {
        mChatMessageSelectedListener = listener;
    }

    /**
     * Set OnChatMessageSendListener
     * @param listener  OnChatMessageSendListener
     */
    private void setOnChatMessageCreatedListener(OnChatMessageSendListener listener) {
        mChatMessageSendListener = listener;
    }

    /**
     * Init チャットメッセージリストビュー
     */
    private void initChatMsgListView() {
        // Pull-to-refresh and long clicks are switched off; row taps are enabled only in upward
        // mode, and scrolling drives read marking through onScrollStateChanged.
        mChatMsgListView.setAdapter(mAdapter);
        mChatMsgListView.setOnScrollListener(this);
        mChatMsgListView.setOnRefreshListener(null);
        mChatMsgListView.setOnItemClickListener((mIsLoadingMsgUpward) ? mOnListViewItemClick : null);
        mChatMsgListView.setOnItemLongClickListener(null);
    }

    /**
     * Init チャットメッセージAdapter
     */
    private ChatRoomAdapter initChatMsgAdapter() {
        ArrayList<Message> msgList;

        // The first contents come from ChatController's local list; the network load started in
        // onResume replaces them.
        if (mIsLoadingMsgUpward) {
            msgList = ChatController.getInstance().getListMessageReplied(mRoomChat.getId(), mMessage.getId(), mMessage.getReplyMessageId());
        } else {
            msgList = ChatController.getInstance().getListReplyMessage(mRoomChat.getId(), mMessage.getId());
        }

        ChatRoomAdapter adapter = new ChatRoomAdapter(mActivity, msgList);

        adapter.setOnMessageResentListener(null);
        adapter.setOnClickFileViewListener((mIsLoadingMsgUpward) ? null : this);
        adapter.setOnChatMessageCommandClickListener(mOnChatMessageCommand);
        adapter.setViewMode(mIsLoadingMsgUpward);

        // Board and memo rooms count as not normal: they hide the footer buttons and the unread
        // counter. The footer is also hidden in upward mode.
        boolean normalType = (mRoomChat.getChatRoomType() != ChatRoomType.bbs && mRoomChat.getChatRoomType() != ChatRoomType.memo);
        adapter.showButtonMessageFooter(normalType && (!mIsLoadingMsgUpward));
        adapter.showUnreadCounter(normalType);

        adapter.setEnabledCallIcon(AppConfiguration.getInstance().hasInternalCallFunc(mActivity.getApplicationContext()));
        adapter.setMemberList(mMemberList);
        // Only the reply mode zooms on the given message; upward mode passes null.
        adapter.setMessageZoom(((mIsLoadingMsgUpward) ? null : mMessage.getId()));

        return adapter;
    }

    /**
     * 返信されたメッセージ一覧を表示する
     */
    private void loadMessageRepliedList() {
        // Only this loader shows the progress bar. Both callbacks hide it even when the fragment
        // is detached, while the adapter and list are touched only when isAdded() is true.
        mActivity.showProgressBar(true);
        ChatController.getInstance().loadChatMessagesReplied(new OnChatLoadReplyMessagesHandler() {
            @Override
            public void onChatLoadReplyMessagesDone(List<Message> messages) {
                mActivity.showProgressBar(false);

                if (isAdded()) {
                    mAdapter.clear();
                    mAdapter.addAll(messages);
                    mAdapter.notifyDataSetChanged();
                    // Queued on the list view so read marking runs after the list has laid out the
                    // new rows and sees the current visible positions.
                    mChatMsgListView.post(new Runnable() {
                        public void run() {
                            sendReadChatMessages();
                        }
                    });
                }
            }

            @Override
            public void onChatLoadReplyMessagesFailed(ErrorCode errorCode, String messageError) {
                mActivity.showProgressBar(false);
                mActivity.processMessageError(errorCode, messageError, false);
            }
        }, mRoomChat.getId(), mMessage.getId());
    }

    /**
     * 返信メッセージ一覧を表示する
     */
    private void loadReplyMessageList() {
        // Same flow as loadMessageRepliedList without the progress bar; the server call differs,
        // the room and message ids are the same.
        ChatController.getInstance().loadChatReplyMessages(new OnChatLoadReplyMessagesHandler() {
            @Override
            public void onChatLoadReplyMessagesDone(List<Message> messages) {
                if (isAdded()) {
                    mAdapter.clear();
                    mAdapter.addAll(messages);
                    mAdapter.notifyDataSetChanged();
                    mChatMsgListView.post(new Runnable() {
                        public void run() {
                            sendReadChatMessages();
                        }
                    });
                }
            }

            @Override
            public void onChatLoadReplyMessagesFailed(ErrorCode errorCode, String messageError) {
                mActivity.processMessageError(errorCode, messageError, false);
            }
        }, mRoomChat.getId(), mMessage.getId());
    }

    /**
     * Delegates to the base class with this fragment's list and adapter; called after each load
     * and whenever scrolling stops.
     */
    private void sendReadChatMessages() {
        sendReadChatMessages(mChatMsgListView, mAdapter);
    }

    /**
     * 返信操作メニューを表示する
     *
     * @param message The message
     */
    private void showReplyActionChooserMenu(final Message message) {
        // Show dialog
        final ActionMenu actionMenu = new ActionMenu(mActivity);

        // Menu title string is parsed as HTML, so markup in the resource is rendered rather than
        // shown as text.
        Spanned span = Html.fromHtml(mActivity.getString(R.string.reply_action_chooser_menu_title));
        actionMenu.showActionTitle(span);

        actionMenu.showActionFirstButton(true, R.string.reply, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                // The two buttons differ only in the last argument, false for a plain reply here
                // and true for a quoted reply below.
                mActivity.showChatCreateMessageFragment(mChatMessageSendListener, mRoomChat, message, true, false);
            }

        });

        actionMenu.showActionSecondButton(true, R.string.quote_reply, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                mActivity.showChatCreateMessageFragment(mChatMessageSendListener, mRoomChat, message, true, true);
            }
        });

        // The menu is registered with the activity and then shown; each button closes it through
        // dismissSecureDialog before acting.
        mActivity.saveDialog(actionMenu);
        mActivity.showDialogSecure(actionMenu);
    }

    /**
     * 編集操作メニューを表示する
     *
     * @param message The message
     */
    private void showEditActionChooserMenu(final Message message) {
        // Show dialog
        final ActionMenu actionMenu = new ActionMenu(mActivity);

        Spanned span = Html.fromHtml(mActivity.getString(R.string.edit_action_chooser_menu_title));
        actionMenu.showActionTitle(span);

        actionMenu.showActionFirstButton(true, R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);

                String confirmMsg = mActivity.getString(R.string.notify_chat_message_delete);
                // Deletion starts only from the OK button of this confirmation; Cancel has no
                // listener and just closes it.
                mActivity.showDialog(null, confirmMsg, mActivity.getString(R.string.ok), new CustomAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog alertDialog) {
                        deleteChatMessage(message.getId());
                    }
                }, getString(R.string.cancel), null, false);
            }
        });

        mActivity.saveDialog(actionMenu);
        mActivity.showDialogSecure(actionMenu);
    }

    /**
     * メッセージ削除する
     *
     * @param messageId the message Id
     */
    private void deleteChatMessage(final String messageId) {
        mActivity.showProgressBarFullScreen(true);

        final List<String> messageIdList = new ArrayList<>();
        messageIdList.add(messageId);

        ChatController.getInstance().deleteMessages(new OnChatMessageDeleteHandler() {
            @Override
            public void onChatMessageDeleteDone() {
                mActivity.showProgressBarFullScreen(false);
                if (isAdded()) {
                    // A stand-alone Message carrying only the id is used to find and remove the
                    // row, so the lookup succeeds only if Message equality compares ids.
                    Message tempMsg = new Message();
                    tempMsg.setId(messageId);
                    if (mAdapter.getPosition(tempMsg) != -1) {
                        mAdapter.remove(tempMsg);
                        mAdapter.notifyDataSetChanged();
                    }
                    // When the list becomes empty the fragment closes itself, for example after
                    // deleting the only reply shown.
                    if (mAdapter.isEmpty()) {
                        mActivity.popBackFragment();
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
     * Reloads the room and refills mMemberList in place, keeping the same list object the adapter
     * already holds.
     */
    private void getMemberList() {
        getChatRoomMember(new OnChatGetRoomMemberHandler() {
            @Override
            public void onChatGetRoomMemberDone(RoomChat roomChat) {
                // Replaces the stored room with the freshly fetched one, so later room-id checks
                // use it.
                mRoomChat = roomChat;

                mMemberList.clear();
                mMemberList.addAll(ChatUtils.copyUserInfo(roomChat.getMemberList()));
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChatGetRoomMemberFailed(ErrorCode errorCode, String messageError) {
                mActivity.processMessageError(errorCode, messageError, false);
            }
        });
    }

    //*********************
    // Override Method
    //*********************
    @Override
    public void onReceivedPushMessage(PushItem pushItem) {
        switch (pushItem.getType()) {
            case CONTACT_DELETE:
                // HistoryManager edits mMemberList in place for the pushed contact ids, and the
                // adapter is then redrawn with the changed names.
                HistoryManager.getInstance().deleteMemberInChatRoom(mRoomChat.getId(), mMemberList, pushItem.getIdList());
                mAdapter.notifyDataSetChanged();
                break;
            case CONTACT_UPDATE:
                HistoryManager.getInstance().updateMemberInfoInChatRoom(mRoomChat.getId(), mMemberList, pushItem.getIdList());
                mAdapter.notifyDataSetChanged();
                break;
            case THREAD_ADD_MEMBER:
            case THREAD_DELETE_MEMBER:
                // Member changes in other rooms are ignored; only this room triggers a member
                // reload.
                if (pushItem.getItemId().equals(mRoomChat.getId())) {
                    getMemberList();
                }
                break;
            case THREAD_READ:
            case MESSAGE_CREATE:
            case MESSAGE_UPDATE: {
                String roomId;
                // MESSAGE_CREATE carries the room id in its parent id; THREAD_READ and
                // MESSAGE_UPDATE carry it in the item id. A match reloads the whole list in the
                // current mode.
                if (pushItem.getType() == PushMessageType.MESSAGE_CREATE) {
                    roomId = pushItem.getParentId();
                } else {
                    roomId = pushItem.getItemId();
                }
                if (roomId.equals(mRoomChat.getId())) {
                    if (mIsLoadingMsgUpward){
                        loadMessageRepliedList();
                    } else {
                        loadReplyMessageList();
                    }
                }
                break;
            }
            case MESSAGE_DELETE:
                if (pushItem.getItemId().equals(mRoomChat.getId())) {
                    // The push item is cleared, the ids are deleted from ChatController's store,
                    // and the matching rows are removed from the adapter by id as in
                    // deleteChatMessage.
                    PushController.getInstance().removeItem(mActivity, pushItem);
                    if (pushItem.getDeletedIdList().size() > 0) {
                        ChatController.getInstance().deleteMessages(pushItem.getItemId(), pushItem.getDeletedIdList());
                        for (String msgId : pushItem.getDeletedIdList()) {
                            Message message = new Message();
                            message.setId(msgId);
                            mAdapter.remove(message);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    // Checked even when no ids were listed, so an already empty list also closes
                    // the fragment.
                    if (mAdapter.isEmpty()){
                        mActivity.popBackFragment();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickFileView(FileType fileType, String fileName, String localUrl, String fileUrl) {
        hideKeyboard();

        // Empty file URL shows an error; images open a preview, other files open an app chooser,
        // and any other type is ignored. These taps arrive only in reply mode.
        if (TextUtils.isEmpty(fileUrl)) {
            mActivity.showDialogMessageError(getString(R.string.file_not_supported));
        } else {
            switch (fileType) {
                case IMAGE:
                    showImagePreviewDialog(fileName, localUrl, fileUrl);
                    break;
                case FILE:
                    showApplicationChooserMenu(fileName, localUrl, fileUrl);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Read marking waits until scrolling stops, so messages that only pass through the
            // screen during a fling are not reported.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                sendReadChatMessages();
                break;
            default:
                break;
        }
    }

    /**
     * Required by the scroll-listener interface; per-frame scroll updates are not used.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
}
