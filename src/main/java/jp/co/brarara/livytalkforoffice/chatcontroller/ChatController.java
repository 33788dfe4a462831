package jp.co.brarara.livytalkforoffice.chatcontroller;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.brarara.core.http.item.FileUploadPacket;
import jp.co.brarara.core.http.item.ImageHttp;
import jp.co.brarara.core.http.item.Packet;
import jp.co.brarara.core.http.item.PostPacket;
import jp.co.brarara.core.util.DateUtil;
import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.AcceptType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.ChatRoomType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.MessageServiceType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.RoomFilterType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Member;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.MessageSearch;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.MessageStatus;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Stamp;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatAddMembersHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatCreateRoomHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatGetRoomDetailHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatGetRoomMemberHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatLoadMessagesHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatLoadReplyMessagesHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageDeleteHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageLoadUnreadMemberHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageReadHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageUpdateHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomJoinHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomLeaveHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomLoadHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatRoomUnreadCountHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatSendMessageHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatSendStampHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatUpdateRoomHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatUploadFileHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnStampGetListListener;
import jp.co.brarara.livytalkforoffice.chatcontroller.parser.ChatMessageParser;
import jp.co.brarara.livytalkforoffice.chatcontroller.parser.ChatMessageRepliedParser;
import jp.co.brarara.livytalkforoffice.chatcontroller.parser.ChatMessageSearchParser;
import jp.co.brarara.livytalkforoffice.chatcontroller.parser.ChatReplyMessageParser;
import jp.co.brarara.livytalkforoffice.chatcontroller.parser.ChatRoomMemberParser;
import jp.co.brarara.livytalkforoffice.chatcontroller.parser.ChatRoomParser;
import jp.co.brarara.livytalkforoffice.chatcontroller.parser.ChatUnreadMemberParser;
import jp.co.brarara.livytalkforoffice.chatcontroller.utils.Utils;
import jp.co.brarara.livytalkforoffice.core.http.MessageController;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.http.listener.OnHttpResponseHandler;
import jp.co.brarara.livytalkforoffice.core.http.listener.OnHttpUploadResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements all the main functions required by the chat function. This class interacts with server via the core library
 *
 */
public class ChatController {
    private static final String TAG = ChatController.class.getSimpleName();
    private static ChatController sInstance = null;
    /**
     * Sent as message_id by loadNewChatMessages to ask for the newest page. loadMoreChatMessages
     * sends "-" plus a real ID instead.
     */
    private static final String DEFAULT_ID = "0";

    /**
     * Generated once from the clock when the class loads, so it is never taken from the server
     * response. It keys the local recent-stamp list in mStamps and is the ID of the "Recent" book
     * that loadStamps puts first.
     */
    private static final String BOOK_RECENT_ID = "" + System.currentTimeMillis();

    /** True once a stamp loading failure has been reported */
    private boolean mOneLoadStampFailedBefore = false;

    private boolean mIsUseStampRecentBook = true;


    /** True if there are more chat rooms to load */
    private boolean mHasMoreRoomNeedToLoad = true;
    /** Save the list of chat room */
    private ArrayList<RoomChat> mRoomList = new ArrayList<>();
    /** Save the list of current chat room filter */
    private ArrayList<RoomChat> mFilterList = new ArrayList<>();
    private Map<RoomFilterType, LoadRoomFilterInfo> mLoadRoomFilterInfo = new HashMap<>();
    /** Save the list of message */
    private Map<String, ArrayList<Message>> mMessageMap;
    /** Save the search message by a keyword*/
    private Map<String, ArrayList<Message>> mMessageSearchMap;
    /** List of Stamp book*/
    private ArrayList<Stamp> mListStampBook;
    /** Whether the stamp list of each stamp book has been responded, keyed by book ID */
    private Map<String, Boolean> mListGetStampsDone;
    /** List stamp contain key bookId */
    private Map<String, ArrayList<Stamp>> mStamps;

    /**
     * Constructor and intitialize the memory
     */
    private ChatController() {
        /** Initialize the load room filter info */
        mLoadRoomFilterInfo.put(RoomFilterType.GROUP, new LoadRoomFilterInfo());
        // Only GROUP, UNREAD and P2P get an entry. hasMoreRoomFilterChatNeedToLoad assumes the
        // filter is one of these.
        mLoadRoomFilterInfo.put(RoomFilterType.UNREAD, new LoadRoomFilterInfo());
        mLoadRoomFilterInfo.put(RoomFilterType.P2P, new LoadRoomFilterInfo());
        /** Initialize the message list */
        mMessageMap = new HashMap<>();
        mMessageSearchMap = new HashMap<>();
        /** Initialize the stamp data */
        mListStampBook = new ArrayList<>();
        mListGetStampsDone = new HashMap<>();
        mStamps = new HashMap<>();
        // The recent book's list must exist from the start, since addStamp reads it before any
        // stamp load.
        mStamps.put(BOOK_RECENT_ID, new ArrayList<Stamp>());
        LogUtils.info(TAG, "Initiate memory!");
    }

    /**
     * This function will return a singleton instance of this class
     * @return a singleton of ChatController
     */
    public static synchronized ChatController getInstance() {
        // Synchronized, so two threads cannot build two instances. After cleanUp the next call
        // builds a new instance with empty caches.
        if (sInstance == null) {
            sInstance = new ChatController();
        }
        return sInstance;
    }

    public static void cleanUp() {
        /** Release the singleton instance */
        LogUtils.info(TAG, "Clear singleton object!");
        // Only the static reference is dropped. Callers still holding the old instance keep its
        // state.
        sInstance = null;
    }

    @Override
    protected void finalize() throws Throwable {
        LogUtils.info(TAG, "Release memory!");
        super.finalize();
    }

    /**
     * Get the list of chat room.
     * @return The list of chat room
     */
    public List<RoomChat> getRoomList() {
        return mRoomList;
    }


    /**
     * Get list of room filter chat
     *
     * @param type The type filter
     * @return the list of room filter chat
     */
    public List<RoomChat> getRoomFilterList(RoomFilterType type) {
        // A new list is built from the shared filter list on each call, so changing it does not
        // touch the cache.
        ArrayList<RoomChat> list = new ArrayList<>();
        for (int i = 0; i < mFilterList.size(); i++) {
            RoomChat room = mFilterList.get(i);
            switch (type) {
                case GROUP:
                    if (room.getChatRoomType() == ChatRoomType.group) {
                        list.add(room);
                    }
                    break;
                case P2P:
                    if (room.getChatRoomType() == ChatRoomType.p2p) {
                        list.add(room);
                    }
                    break;
                case UNREAD:
                    // UNREAD is decided locally from the room's unread count, not by which request
                    // loaded the room.
                    if (room.getCountUnread() > 0) {
                        list.add(room);
                    }
                    break;
                default:
                    break;
            }
        }
        return list;
    }

    /**
     * Returns a flag indicating if there are more chat room to load
     * @return the flag
     */
    public boolean hasMoreRoomChatNeedToLoad() {
        return mHasMoreRoomNeedToLoad;
    }


    /**
     * Get a status has more room to load
     *
     * @param filter The type of filter
     * @return true if there are more rooms of this filter to load
     */
    public boolean hasMoreRoomFilterChatNeedToLoad(RoomFilterType filter) {
        // Works only for filters that have an entry in mLoadRoomFilterInfo.
        return mLoadRoomFilterInfo.get(filter).hasMoreRoomNeedToLoad();
    }
    /**
     * This function is used to set again the flag related to the room filter list to true
     *
     */
    public void reSetRoomFilterData() {
        for (Map.Entry<RoomFilterType, LoadRoomFilterInfo> entry : mLoadRoomFilterInfo.entrySet()) {
            entry.getValue().setHasMoreRoomNeedToLoad(true);
        }
    }
    /**
     * Find the chat room by it ID
     * @param roomId The ID of room chat
     * @return the chat room found
     */
    public RoomChat getChatRoomById(String roomId) {
        // Null entries are skipped. A room with a null ID would throw.
        if (!mRoomList.isEmpty()) {
            for (RoomChat room : mRoomList) {
                if (room != null) {
                    if (room.getId().equals(roomId)) {
                        return room;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get the peer to peer chat room
     * @param remoteId The remote user ID
     * @return The p2p chat room
     */
    public RoomChat getP2PRoom(String remoteId) {
        if (!mRoomList.isEmpty()) {
            for (RoomChat room : mRoomList) {
                if (room != null) {
                    // Matches only p2p rooms, by the remote user ID.
                    if ((room.getChatRoomType() == ChatRoomType.p2p) && (room.getRemoteId().equals(remoteId))) {
                        return room;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get the list of member of a room chat
     * @param room The room chat
     * @return the list of member of a room chat
     */
    public List<Member> getMemberList(RoomChat room) {
        if (room == null) {
           // A null room gives a new empty list that is not linked to any room.
           return new ArrayList<Member>();
        }
        return room.getMemberList();
    }

    /**
     * Get the list of message of a room chat
     * @param roomId The room chat ID
     * @return the list of message of itself
     */
    public ArrayList<Message> getMessageList(String roomId) {
        // A missing room gets an empty list that is stored, so callers can add to the returned
        // list and see it in the cache.
        ArrayList<Message> messages = mMessageMap.get(roomId);
        if (messages == null) {
            messages = new ArrayList<>();
            mMessageMap.put(roomId, messages);
        }
        return messages;
    }

    /**
     * Delete a list of message
     * @param chatRoomId THe room chat ID
     * @param messageIdList The list of message ID
     */
    public void deleteMessages(String chatRoomId, List<String> messageIdList ) {
        List<Message> messages = getMessageList(chatRoomId);
        List<Message> searchMessage = mMessageSearchMap.get(chatRoomId);
        for (String id : messageIdList) {
            Message tempMsg = new Message();
            tempMsg.setId(id);
            // A temporary Message that carries only the ID is used as the search key. This removes
            // the cached entry only if Message equality is decided by ID.
            int idx = messages.indexOf(tempMsg);
            if (idx != -1) {
                messages.remove(tempMsg);
            }
            // The search cache for the room is cleaned too, so a deleted message does not stay in
            // search results.
            if (searchMessage != null) {
                if (searchMessage.indexOf(tempMsg) != -1) {
                    searchMessage.remove(tempMsg);
                }
            }
        }
    }

    /**
     * Get the result of search message in this app
     * @param roomId The room chat ID
     * @param keyword The keyword to search
     * @return The result of search message
     */
    public ArrayList<Message> getMessageSearchList(String roomId, String keyword) {
        ArrayList<Message> searchMessages = mMessageSearchMap.get(roomId);
        if (searchMessages== null) {
            searchMessages = new ArrayList<>();
            mMessageSearchMap.put(roomId, searchMessages);
        }
        boolean sameKeyword = false;
        if (!searchMessages.isEmpty()) {
            // The first cached result is cast to MessageSearch to read the keyword it was built
            // for. If the keyword matches, the cached results are returned as they are. Any other
            // keyword rebuilds the list.
            MessageSearch searchMsg =(MessageSearch) searchMessages.get(0);
            if (searchMsg != null) {
                if (searchMsg != null && searchMsg.getKeyword().equals(keyword)) {
                    sameKeyword = true;
                } else {
                    sameKeyword = false;
                }
            }
        }
        if (!sameKeyword) {
            searchMessages.clear();
            // The keyword matches case-insensitively against both body and bodyExtra using the
            // default locale. Both getters must return non-null here.
            String keywordLower = keyword.toLowerCase(Locale.getDefault());
            for (Message message : getMessageList(roomId)) {
                if (message != null) {
                    String bodyLower = message.getBody().toLowerCase(Locale.getDefault());
                    String bodyExtraLower = message.getBodyExtra().toLowerCase(Locale.getDefault());
                    if (bodyLower.contains(keywordLower) || bodyExtraLower.contains(keywordLower)) {
                        MessageSearch msgSearch = new MessageSearch(message, keyword);
                        searchMessages.add(msgSearch);
                    }
                }
            }
        }
        return searchMessages;
    }

    /**
     * Get messages related to message replied.
     * The message whose ID is <code>standardMsgId</code> is put first, followed by the messages
     * whose <code>replyMessageId</code> is <code>standardMsgId</code>.
     *
     * @param roomId        The room chat ID
     * @param standardMsgId The message ID
     * @return The list of messages
     */
    public ArrayList<Message> getListReplyMessage(String roomId, String standardMsgId) {
        Message message;
        ArrayList<Message> messages = new ArrayList<>();
        ArrayList<Message> existedList = getMessageList(roomId);
        // An empty or null standardMsgId gives an empty list without scanning.
        if (existedList != null && !existedList.isEmpty() && !TextUtils.isEmpty(standardMsgId)) {
            for (int count = 0; count < existedList.size(); count++) {
                message = existedList.get(count);
                if (message != null) {
                    final String msgId = message.getId();
                    if (!TextUtils.isEmpty(msgId) && msgId.equals(standardMsgId)) {
                        // The standard message is inserted at index 0, so it leads the result even
                        // when replies come before it in the cache.
                        messages.add(0, message);
                    }
                    final String replyMsgId = message.getReplyMessageId();
                    if (!TextUtils.isEmpty(replyMsgId) && replyMsgId.equals(standardMsgId)) {
                        messages.add(message);
                    }
                }
            }
        }
        return messages;
    }

    /**
     * Get messages related to message was replied.
     * Each message whose <code>ID</code> equals both <code>standardMsgId</code> and <code>msgRepliedId</code>
     * is added to the result twice.
     *
     * @param roomId The room chat ID
     * @param standardMsgId The message ID
     * @param msgRepliedId The message was replied ID
     * @return The list of messages
     */
    public ArrayList<Message> getListMessageReplied(String roomId, String standardMsgId, String msgRepliedId ) {
        Message message;
        ArrayList<Message> messages = new ArrayList<>();
        ArrayList<Message> existedList = getMessageList(roomId);
        // Both IDs must be non-empty. Only a message whose ID equals both of them is collected.
        if (existedList != null && !existedList.isEmpty() && !TextUtils.isEmpty(standardMsgId) && !TextUtils.isEmpty(msgRepliedId)) {
            for (int count = 0; count < existedList.size(); count++) {
                message = existedList.get(count);
                if (message != null) {
                    final String msgId = message.getId();
                    if (!TextUtils.isEmpty(msgId) && msgId.equals(standardMsgId) && msgId.equals(msgRepliedId)) {
                        messages.add(message);
                        messages.add(message);
                    }
                }
            }
        }
        return messages;
    }

    /**
     * Check the use of stamp recent has been used or not.
     * @return true: Using, false: not
     */
    public boolean isUseStampRecentBook() {
        return mIsUseStampRecentBook;
    }

    /**
     * Set use of stamp recent or not
     * @param use true: using, false : not
     */
    public void setUseStampRecentBook(boolean use) {
        mIsUseStampRecentBook = use;
    }

    /**
     * Create a new text message. The message will be used for posting into a room.
     * @param eventHandler  The eventHandler of this event
     * @param roomId        The room chat ID
     * @param message       The message
     */
    public void sendMessage(final OnChatSendMessageHandler eventHandler, final String roomId, final Message message) {
        if (TextUtils.isEmpty(roomId) || message == null) {
            LogUtils.error(TAG, "Wrong parameters");
            if (message != null) {
                message.setStatus(MessageStatus.SENT_FAIL);
            }
            if (eventHandler != null) {
                eventHandler.onChatSendMessageFailed(ErrorCode.SERVER_INVALID_INPUT, "");
            }
            return;
        }
        /** Save message */
        ArrayList<Message> savedMessages = mMessageMap.get(roomId);
        if (savedMessages == null) {
            savedMessages = new ArrayList<>();
            mMessageMap.put(roomId, savedMessages);
        } else {
            // If this message object is being resent, for example after SENT_FAIL, it is removed
            // first. saveMessage then appends it again at the end instead of keeping a second
            // copy. This depends on Message equality.
            if (savedMessages.contains(message)) {
                savedMessages.remove(message);
            }
        }
        // Created and updated times are stored as decimal strings of the server-adjusted clock in
        // milliseconds. Both are set to the same value for a new send.
        long now = DateUtil.convertDateLocalToServer(Calendar.getInstance().getTimeInMillis());
        message.setCreatedTime("" + now);
        message.setUpdatedTime("" + now);
        message.setSenderId(MessageController.getInstance().getOwnerId());
        message.setOutgoing(true);
        message.setStatus(MessageStatus.SENDING);
        // The message is cached with status SENDING before the request, so the UI can show it at
        // once. Only the status changes on failure; the entry stays in the cache.
        saveMessage(roomId, message);
        /** Send message to server */
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createJsonSendMessage(message));
        packet.setApi("/messages/create");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                message.setStatus(MessageStatus.SENT_FAIL);
                if (eventHandler != null) {
                    eventHandler.onChatSendMessageFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                JSONObject messageJsonObject = JsonUtil.getJsonObject(result, "message");
                Message loadedMsg = Utils.parseChatMessage(messageJsonObject, MessageController.getInstance().getOwnerId(), false, null);
                if (loadedMsg != null) {
                    // The server ID is copied onto the same object held in the cache, so later
                    // lookups by ID find it without re-adding it.
                    message.setId(loadedMsg.getId());
                    message.copyInfoFrom(loadedMsg);
                }
                if (eventHandler != null) {
                    eventHandler.onChatSendMessageSuccessful();
                }
            }
        });
    }

    /**
     * Create a new stamp message. The message will be used for posting into a room.
     * @param eventHandler  The eventHandler of this event
     * @param roomId        The room chat ID
     * @param message       The message
     */
    public void sendStamp(final OnChatSendStampHandler eventHandler, final String roomId, final Message message) {
        if (TextUtils.isEmpty(roomId) || message == null || message.getStamp() == null) {
            LogUtils.error(TAG, "Wrong parameters");
            if (message != null) {
                message.setStatus(MessageStatus.SENT_FAIL);
            }
            if (eventHandler != null) {
                eventHandler.onChatSendStampFailed(ErrorCode.SERVER_INVALID_INPUT, "");
            }
            return;
        }
        if (isUseStampRecentBook()) {
            // The stamp moves to the front of the recent book before the send, so it stays there
            // even if the send fails.
            addStamp(BOOK_RECENT_ID, message.getStamp());
        }
        /** Save message */
        List<Message> savedMessages = mMessageMap.get(roomId);
        // Unlike sendMessage, no list is created here; saveMessage creates one when the room has
        // no cache yet.
        if (savedMessages != null && savedMessages.contains(message)) {
            savedMessages.remove(message);
        }
        long now = DateUtil.convertDateLocalToServer(Calendar.getInstance().getTimeInMillis());
        message.setCreatedTime("" + now);
        message.setUpdatedTime("" + now);
        message.setSenderId(MessageController.getInstance().getOwnerId());
        message.setOutgoing(true);
        message.setStatus(MessageStatus.SENDING);
        saveMessage(roomId, message);
        /** Send request to server and update status of message */
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createJsonSendStamp(message));
        packet.setApi("/messages/create");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                message.setStatus(MessageStatus.SENT_FAIL);
                if (eventHandler != null) {
                    eventHandler.onChatSendStampFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                // On success only the status and the ID from the top-level "id" field are set.
                // Nothing else is copied from the response.
                message.setStatus(MessageStatus.SENT_SUCCESSFUL);
                String id = JsonUtil.getString(result, "id");
                message.setId(id);
                LogUtils.trace(TAG, "Send message successfully, id = " + id);
                if (eventHandler != null) {
                    eventHandler.onChatSendStampSuccessful();
                }
            }
        });
    }

    /**
     * Create a new file message. The message will be used for posting into a room.
     * @param eventHandler  The eventHandler of this event
     * @param roomId        The room chat ID
     * @param message       The message
     */
    public void uploadFile(final OnChatUploadFileHandler eventHandler, final String roomId, final Message message) {
        if (TextUtils.isEmpty(roomId) || message == null || message.getImage() == null) {
            LogUtils.error(TAG, "Wrong parameters");
            if (message != null) {
                message.setStatus(MessageStatus.SENT_FAIL);
            }
            if (eventHandler != null) {
                eventHandler.onChatUploadFileFailed(ErrorCode.SERVER_INVALID_INPUT, "");
            }
            return;
        }
        /** Save message */
        List<Message> savedMessages = mMessageMap.get(roomId);
        if (savedMessages != null && savedMessages.contains(message)) {
            savedMessages.remove(message);
        }
        long now = DateUtil.convertDateLocalToServer(Calendar.getInstance().getTimeInMillis());
        message.setCreatedTime("" + now);
        message.setUpdatedTime("" + now);
        message.setSenderId(MessageController.getInstance().getOwnerId());
        message.setOutgoing(true);
        message.setStatus(MessageStatus.SENDING);
        saveMessage(roomId, message);
        /** Send request to server and update the status */
        FileUploadPacket packet = new FileUploadPacket(System.currentTimeMillis());
        packet.setParameter(createJsonSendMessage(message));
        // The local image path is the file that gets uploaded, so getImage() must be non-null,
        // which the check above ensures.
        packet.setPath(message.getImage().getPath());
        packet.setApi("/messages/create");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpUploadResponseHandler() {
            @Override
            public void onProgressUpdate(int value) {
                if (eventHandler != null) {
                    eventHandler.onChatUploadFileProgress(value);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                JSONObject messageJsonObject = JsonUtil.getJsonObject(result, "message");
                Message loadedMsg = Utils.parseChatMessage(messageJsonObject, MessageController.getInstance().getOwnerId(), false, null);
                if (loadedMsg != null) {
                    message.setId(loadedMsg.getId());
                    // Copy message info from loadedMsg to message
                    message.copyInfoFrom(loadedMsg);
                }
                if (eventHandler != null) {
                    eventHandler.onChatUploadFileSuccessful();
                }
            }

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                message.setStatus(MessageStatus.SENT_FAIL);
                if (eventHandler != null) {
                    eventHandler.onChatUploadFileFailed(errorCode, messageError);
                }
            }
        });
    }

    /**
     * Delete the list of messages. After this action, the message will be deleted on the server and it cannot be uncollected.
     * @param eventHandler  The eventHandler of this event
     * @param chatRoomId        The room chat ID
     * @param messageIdList       The list of message ID
     */
    public void deleteMessages(OnChatMessageDeleteHandler eventHandler, final String chatRoomId, final List<String> messageIdList) {
        if (TextUtils.isEmpty(chatRoomId)) {
            LogUtils.error(TAG, "Wrong parameters");
            if (eventHandler != null) {
                eventHandler.onChatMessageDeleteFailed(ErrorCode.SERVER_INVALID_INPUT, "Chat room id is null or empty!");
            }
            return;
        }
        if (messageIdList == null || messageIdList.isEmpty()) {
            LogUtils.error(TAG, "Wrong parameters");
            if (eventHandler != null) {
                eventHandler.onChatMessageDeleteFailed(ErrorCode.SERVER_INVALID_INPUT, "The list of message id is null or empty!");
            }
            return;
        }
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createJsonDeleteMessage(chatRoomId, messageIdList));
        packet.setApi("/messages/delete");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatMessageDeleteFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                // The local caches are only changed after the server confirms the delete. A failed
                // request leaves them untouched.
                ChatController.this.deleteMessages(chatRoomId, messageIdList);
                if (eventHandler != null) {
                    eventHandler.onChatMessageDeleteDone();
                }
            }
        });
    }


    /**
     * Update a message.
     * @param eventHandler  The eventHandler of this event
     * @param chatRoomId           The room chat ID
     * @param oldMessage           The message to be replaced
     * @param newMessage           The message to be replaced by
     */
    public void updateMessages(final OnChatMessageUpdateHandler eventHandler, final String chatRoomId, final Message oldMessage, final Message newMessage) {
        if (TextUtils.isEmpty(chatRoomId)) {
            LogUtils.error(TAG, "Wrong parameters");
            if (eventHandler != null) {
                eventHandler.onChatMessageUpdateFailed(ErrorCode.SERVER_INVALID_INPUT, "Chat room id is null or empty!");
            }
            return;
        }
        if (oldMessage == null || newMessage == null) {
            LogUtils.error(TAG, "Wrong parameters");
            if (eventHandler != null) {
                eventHandler.onChatMessageUpdateFailed(ErrorCode.SERVER_INVALID_INPUT, "Message is null!");
            }
            return;
        }
        // The new message takes over the old message's ID, creation time, sender and direction.
        // Only the updated time is new.
        newMessage.setId(oldMessage.getId());
        long now = DateUtil.convertDateLocalToServer(Calendar.getInstance().getTimeInMillis());
        newMessage.setUpdatedTime("" + now);
        newMessage.setCreatedTime(oldMessage.getCreatedTime());
        newMessage.setSenderId(oldMessage.getSenderId());
        newMessage.setOutgoing(oldMessage.isOutgoing());
        newMessage.setStatus(MessageStatus.SENDING);
        // A file is uploaded when the new message is a file. If both messages are files, it is
        // uploaded only when both paths are non-empty and differ. For example, "a.jpg" to "b.jpg"
        // uploads, but the same path sends a plain post.
        boolean hasUploadAttachedImage = (newMessage.getMessageType() == MessageServiceType.FILE);
        if (oldMessage.getMessageType() == MessageServiceType.FILE &&
                newMessage.getMessageType() == MessageServiceType.FILE) {
            // When both messages are FILE type, both must carry an image or this throws.
            String oldFilePath = oldMessage.getImage().getPath();
            String newFilePath = newMessage.getImage().getPath();
            hasUploadAttachedImage = (!TextUtils.isEmpty(oldFilePath) && !TextUtils.isEmpty(newFilePath) && !oldFilePath.equals(newFilePath));
        }
        ArrayList<Message> savedMessages = mMessageMap.get(chatRoomId);
        if (savedMessages != null) {
            // The new message takes the old one's slot, so the order of the list is kept while the
            // request is pending.
            int oldMsgIdx = savedMessages.indexOf(oldMessage);
            if (oldMsgIdx != -1) {
                savedMessages.remove(oldMsgIdx);
                savedMessages.add(oldMsgIdx, newMessage);
            }
        }
        PostPacket packet;
        if (hasUploadAttachedImage) {
            packet = new FileUploadPacket(System.currentTimeMillis(), "", newMessage.getImage().getPath());
        } else {
            packet = new PostPacket(System.currentTimeMillis());
        }
        packet.setParameter(createJsonUpdateMessage(newMessage));
        packet.setApi("/messages/update");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpUploadResponseHandler() {
            @Override
            public void onProgressUpdate(int value) {
                if (eventHandler != null) {
                    eventHandler.onChatMessageUpdateProgress(value);
                }
            }

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                newMessage.setStatus(MessageStatus.SENT_SUCCESSFUL);
                ArrayList<Message> savedMessages = mMessageMap.get(chatRoomId);
                if (savedMessages != null) {
                    // On failure the old message is put back in the slot the new one held, if it
                    // is still there.
                    int newMsgIdx = savedMessages.indexOf(newMessage);
                    if (newMsgIdx != -1) {
                        savedMessages.remove(newMsgIdx);
                        savedMessages.add(newMsgIdx, oldMessage);
                    }
                }
                if (eventHandler != null) {
                    eventHandler.onChatMessageUpdateFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                newMessage.setStatus(MessageStatus.SENT_SUCCESSFUL);
                if (newMessage.getMessageType() == MessageServiceType.FILE) {
                    // After an upload the local path is replaced by the server attachment and
                    // thumbnail URLs from the response.
                    newMessage.getImage().setPath(JsonUtil.getString(result, "attachment_url"));
                    newMessage.getImage().setThumbnailUrl(JsonUtil.getString(result, "thumbnail_url"));
                }
                if (eventHandler != null) {
                    eventHandler.onChatMessageUpdateDone();
                }
            }
        });
    }


    /**
     * Create a new chat room and join it if it is not accepted yet
     * @param eventHandler the event handler to get data
     * @param room contains the type and name of the new room
     * @param p2pMemberId the member ID for a p2p room
     */
    public void createChatRoom(final OnChatCreateRoomHandler eventHandler, final RoomChat room, final String p2pMemberId) {
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createJsonNewRoom(room, p2pMemberId));
        packet.setApi("/chat_rooms/create");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatCreateRoomFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                JSONObject roomObject = JsonUtil.getJsonObject(result, "chat_room");
                RoomChat loadedRoom = Utils.parseChatRoom(roomObject);
                if (loadedRoom == null) {
                    if (eventHandler != null) {
                        eventHandler.onChatCreateRoomFailed(ErrorCode.SERVER_INTERNAL_ERROR, "");
                    }
                } else {
                    RoomChat savedRoom;
                    // The created room may already be cached, for example an existing p2p room. It
                    // is then updated in place; otherwise it is put at the top of both lists.
                    int idx = mRoomList.indexOf(loadedRoom);
                    if (idx != -1) {
                        savedRoom = mRoomList.get(idx);
                        savedRoom.copyFrom(loadedRoom);
                    } else {
                        mRoomList.add(0, loadedRoom);
                        mFilterList.add(0, loadedRoom);
                    }
                    // A room that is not yet accepted is joined first. The caller hears of success
                    // only after the join. A failed join is reported as a failed create, although
                    // the room is already cached.
                    if (loadedRoom.getAccepted() == AcceptType.not_accepted) {
                        joinChatRoom(loadedRoom.getId(), new OnChatRoomJoinHandler() {

                            @Override
                            public void onChatRoomJoinSuccessful() {
                                if (eventHandler != null) {
                                    eventHandler.onChatCreateRoomSuccessful(loadedRoom.getId());
                                }
                            }

                            @Override
                            public void onChatRoomJoinFailed(ErrorCode errorCode, String messageError) {
                                if (eventHandler != null) {
                                    eventHandler.onChatCreateRoomFailed(errorCode, messageError);
                                }
                            }
                        });
                    } else if (eventHandler != null) {
                        eventHandler.onChatCreateRoomSuccessful(loadedRoom.getId());
                    }
                }
            }
        });
    }

    /**
     * Update chat room name
     * @param existedRoom room need to change
     * @param newRoomName new room name
     */
    public void updateChatRoom(final OnChatUpdateRoomHandler eventHandler, final RoomChat existedRoom, final String newRoomName) {
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createJsonUpdateRoom(existedRoom, newRoomName));
        packet.setApi("/chat_rooms/update");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatUpdateRoomFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                existedRoom.setName(newRoomName);
                if (eventHandler != null) {
                    eventHandler.onChatUpdateRoomSuccessful();
                }
            }
        });
    }

    /**
     * Leave list of room chat
     * @param roomIds id of room chat want to leave
     * @param eventHandler event handler to get data
     */
    public void leaveChatRooms(final List<String> roomIds, final OnChatRoomLeaveHandler eventHandler) {
        if (roomIds == null || roomIds.isEmpty()) {
            LogUtils.error(TAG, "Wrong parameters");
            if (eventHandler != null) {
                eventHandler.onChatRoomLeaveFailed(ErrorCode.SERVER_INVALID_INPUT, "Null or empty room list!");
            }
            return;
        }
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createJsonLeaveRooms(roomIds));
        packet.setApi("/chat_rooms/leave");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                // Temporary rooms built from the IDs are removed from both lists. This relies on
                // RoomChat equality.
                for (String roomId : roomIds) {
                    final RoomChat tempRoom = new RoomChat(roomId);
                    if (mRoomList.contains(tempRoom)) {
                        mRoomList.remove(tempRoom);
                    }
                    if (mFilterList.contains(tempRoom)) {
                        mFilterList.remove(tempRoom);
                    }
                }
                if (eventHandler != null) {
                    eventHandler.onChatRoomLeaveSuccessful();
                }
            }

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatRoomLeaveFailed(errorCode, messageError);
                }
            }
        });
    }

    /**
     * Join a room chat
     * @param roomId the room chat id
     * @param eventHandler event handler to get data
     */
    public void joinChatRoom(final String roomId, final OnChatRoomJoinHandler eventHandler) {
        if (roomId == null || roomId.isEmpty()) {
            LogUtils.error(TAG, "Wrong parameters");
            if (eventHandler != null) {
                eventHandler.onChatRoomJoinFailed(ErrorCode.SERVER_INVALID_INPUT, "Null or empty room list!");
            }
            return;
        }
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createJsonJoinRooms(roomId));
        packet.setApi("/chat_rooms/join");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                // The cached room, if any, is marked accepted only after the server confirms. A
                // room that is not cached is not added.
                RoomChat room = getChatRoomById(roomId);
                if (room != null) {
                    room.setAccepted(AcceptType.accepted);
                }
                if (eventHandler != null) {
                    eventHandler.onChatRoomJoinSuccessful();
                }
            }

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatRoomJoinFailed(errorCode, messageError);
                }
            }
        });
    }

    /**
     * Check if room chat existed or not
     * @param roomId the room chat id
     * @return true if room existed, else return false
     */
    public boolean isRoomExist(String roomId) {
        // Every cached room must have a non-null ID.
        for (RoomChat roomChat : mRoomList) {
            if (roomChat.getId().equals(roomId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove room chat by the room id
     * @param roomId the room chat need to remove
     * @return the removed room chat if found, else null
     */
    public RoomChat removeRoomById(String roomId) {
        RoomChat chat;
        for (int index = 0; index < mRoomList.size(); index++) {
            chat = mRoomList.get(index);
            if (chat.getId().equals(roomId)) {
                // Only the first match is removed, and only from mRoomList, not from the filter
                // list.
                mRoomList.remove(index);
                return chat;
            }
        }
        return null;
    }

    /**
     * Get room detail
     * @param roomId the room chat id
     * @param eventHandler the event handler to get data
     */
    public void getRoomDetail(final OnChatGetRoomDetailHandler eventHandler, final String roomId) {
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createGetRoomDetail(roomId));
        packet.setApi("/chat_rooms/get");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatGetRoomDetailFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                JSONObject roomObject = JsonUtil.getJsonObject(result, "chat_room");
                RoomChat loadedRoom = Utils.parseChatRoom(roomObject);
                RoomChat savedRoom;
                if (loadedRoom == null) {
                    if (eventHandler != null) {
                        eventHandler.onChatGetRoomDetailFailed(ErrorCode.SERVER_INTERNAL_ERROR, "");
                    }
                } else {
                    int idx_tmp = mFilterList.indexOf(loadedRoom);
                    if (idx_tmp != -1) {
                        savedRoom = mFilterList.get(idx_tmp);
                        // The updated times are compared with !=, and the list is re-sorted only
                        // when they differ, to avoid sorting on every refresh.
                        boolean isUpdatedDateChanged = (loadedRoom.getUpdatedTime() != savedRoom.getUpdatedTime());
                        savedRoom.copyFrom(loadedRoom);
                        if (isUpdatedDateChanged) {
                            Collections.sort(mFilterList, new RoomChatDescCompareByUpdatedDate());
                        }
                    } else {
                        // A room not yet in the filter list is added and the list is re-sorted, so
                        // its position follows the comparator and not the insertion order.
                        mFilterList.add(loadedRoom);
                        Collections.sort(mFilterList, new RoomChatDescCompareByUpdatedDate());
                    }
                    int idx = mRoomList.indexOf(loadedRoom);
                    if (idx != -1) {
                        savedRoom = mRoomList.get(idx);
                        // Only these fields are copied into the cached room in mRoomList; copyFrom
                        // is not used. Anything else the cached room holds is kept.
                        savedRoom.setName(loadedRoom.getName());
                        savedRoom.setFuriganaName(loadedRoom.getFuriganaName());
                        savedRoom.setChatRoomType(loadedRoom.getChatRoomType());
                        savedRoom.setRemoteId(loadedRoom.getRemoteId());
                        savedRoom.setRemoteAccepted(loadedRoom.getRemoteAccepted());
                        savedRoom.setRoomIconUrl(loadedRoom.getRoomIconUrl());
                        savedRoom.setAccepted(loadedRoom.getAccepted());
                        savedRoom.setCountUnread(loadedRoom.getCountUnread());
                        savedRoom.setSummary(loadedRoom.getSummary());
                        // This is compared before setUpdatedTime overwrites the value. After it,
                        // the two would always be equal.
                        boolean isUpdatedDateChanged = (loadedRoom.getUpdatedTime() != savedRoom.getUpdatedTime());
                        savedRoom.setUpdatedTime(loadedRoom.getUpdatedTime());
                        if (isUpdatedDateChanged) {
                            Collections.sort(mRoomList, new RoomChatDescCompareByUpdatedDate());
                        }
                        if (eventHandler != null) {
                            eventHandler.onChatGetRoomDetailDone(savedRoom);
                        }
                    } else {
                        mRoomList.add(loadedRoom);
                        Collections.sort(mRoomList, new RoomChatDescCompareByUpdatedDate());
                        if (eventHandler != null) {
                            eventHandler.onChatGetRoomDetailDone(loadedRoom);
                        }
                    }
                }
            }
        });
    }


    /**
     * Get room member detail
     * @param roomId the room chat id
     * @param eventHandler the event handler to get data
     */
    public void getRoomMember(final OnChatGetRoomMemberHandler eventHandler, final String roomId) {
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createGetRoomMember(roomId));
        packet.setApi("/chat_rooms/get_member");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatGetRoomMemberFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                // An unknown room is created from the ID alone, marked accepted and added to
                // mRoomList, so the members have an owner to attach to.
                RoomChat tempRoom = getChatRoomById(roomId);
                if (tempRoom == null) {
                    tempRoom = new RoomChat(roomId);
                    tempRoom.setAccepted(AcceptType.accepted);
                    mRoomList.add(tempRoom);
                }
                final RoomChat room = tempRoom;
                /** parse JSON */
                ChatRoomMemberParser parser = new ChatRoomMemberParser();
                parser.setOnChatRoomMemberParserListener(new ChatRoomMemberParser.OnChatRoomMemberParserListener() {
                    @Override
                    public void onParserDone(ArrayList<Member> memberList) {
                        // The member list is replaced as a whole, not merged.
                        room.getMemberList().clear();
                        room.getMemberList().addAll(memberList);
                        if (eventHandler != null) {
                            eventHandler.onChatGetRoomMemberDone(room);
                        }
                    }

                    @Override
                    public void onParserFailed() {
                        if (eventHandler != null) {
                            eventHandler.onChatGetRoomMemberFailed(ErrorCode.SERVER_INTERNAL_ERROR, "Parse chat room member list failed");
                        }
                    }
                });
                /** Parse JSON */
                try {
                    // Parsing runs on the shared pool. If it cannot be started, the error is only
                    // logged and no callback fires.
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    /**
     * Get a list of unread message
     * @param roomId contains room which need get list message
     * @return the IDs of the unread messages
     */
    public List<String> getUnreadMessageList(String roomId) {
        List<String> unreadMsgIdList = new ArrayList<>();
        List<Message> messageList = mMessageMap.get(roomId);
        if (messageList == null) {
            return unreadMsgIdList;
        }
        for (Message message : messageList) {
            // A room with no cache gives an empty list. Cached entries must not be null here.
            if (message.isUnread()) {
                unreadMsgIdList.add(message.getId());
            }
        }
        return unreadMsgIdList;
    }

    /**
     * Mark-as-read a message to prove the user read a message
     * @param eventHandler eventhandler to handler successful or failed call back function
     * @param roomId contain room id
     * @param msgIdList contain list of message need mark-as-read
     */
    public void readMessages(final OnChatMessageReadHandler eventHandler, final String roomId, final List<String> msgIdList) {
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createJsonReadMessage(roomId, msgIdList));
        packet.setApi("/messages/read");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatMessageReadFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                AsyncTask<JSONObject, Void, Void> updateData = new AsyncTask<JSONObject, Void, Void>() {
                    @Override
                    protected Void doInBackground(JSONObject... params) {
                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                        // This runs on the main thread and changes cached messages and the room
                        // counter in place. Clearing isUnread before decrementing means an ID
                        // listed twice in msgIdList is only counted once.
                        final List<Message> messages = mMessageMap.get(roomId);
                        if (messages != null) {
                            final RoomChat roomChat = getChatRoomById(roomId);
                            for (String msgId : msgIdList) {
                                for (Message msg : messages) {
                                    if (msg != null && msg.getId().equals(msgId) && msg.isUnread()) {
                                        msg.setUnread(false);
                                        int unreadUserNumber = msg.getUnreadUserNumber();
                                        // Both counters are decremented only while above zero, so
                                        // they never go negative. For example, a room with count 1
                                        // and two read messages ends at 0, not -1.
                                        if (unreadUserNumber > 0) {
                                            msg.setUnreadUserNumber(--unreadUserNumber);
                                        }
                                        if (roomChat != null) {
                                            int oldUnreadCount = roomChat.getCountUnread();
                                            if (oldUnreadCount > 0) {
                                                roomChat.setCountUnread(oldUnreadCount-1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // onPostExecute runs on the main thread, so the handler is told of success
                        // only after every cached message has been updated.
                        if (eventHandler != null) {
                            eventHandler.onChatMessageReadSuccessful();
                        }
                    }
                };
                try {
                    // If the task cannot be started, the error is only logged and the handler gets
                    // neither callback.
                    updateData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    /**
     * Add the members to an existing chat room
     * @param eventHandler the event handler to get data
     * @param roomId contains room id to add
     * @param newListUserId contains a list member to add to room
     */
    public void addMembersToChatRoom(final OnChatAddMembersHandler eventHandler, final String roomId, final List<String> newListUserId) {
        if (newListUserId == null || newListUserId.isEmpty() || TextUtils.isEmpty(roomId)) {
            LogUtils.error(TAG, "Wrong parameters");
            if (eventHandler != null) {
                eventHandler.onChatAddMembersFailed(ErrorCode.SERVER_INVALID_INPUT, "");
            }
        } else {
            PostPacket packet = new PostPacket(System.currentTimeMillis());
            packet.setParameter(createJsonAddMembers(roomId, newListUserId));
            packet.setApi("chat_rooms/add_member");
            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                    LogUtils.trace(TAG, "Add members failed");
                    if (eventHandler != null) {
                        eventHandler.onChatAddMembersFailed(errorCode, messageError);
                    }
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {
                    LogUtils.error(TAG, "Add members succesfully");
                    if (eventHandler != null) {
                        eventHandler.onChatAddMembersSuccessful();
                    }
                }
            });
        }
    }

    /**
     * Get the list of stamp books
     * @return the list of stamp books
     */
    public List<Stamp> getStampBookList() {
        return mListStampBook;
    }

    /**
     * Get list stamp by book Id
     *
     * @param stampBookId id of book want to get list stamp
     *
     * @return the stamps of the book, or an empty list
     */
    public List<Stamp> getStampList(String stampBookId) {
        List<Stamp> list = mStamps.get(stampBookId);
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * Create new message with the text message
     * @param roomId contains the room id
     * @param replyId id of reply message
     * @param replyUserId id of user reply
     * @param userTOListId id of to user
     * @param text contains text
     * @return new text message
     */
    public Message createTextMessage(String roomId, String replyId, String replyUserId, ArrayList<String> userTOListId,String text) {
        Message message = new Message();
        message.setRoomId(roomId);
        message.setReplyMessageId(replyId);
        message.setReplyUserId(replyUserId);
        message.setListUserMentioned(userTOListId);
        message.setMessageType(MessageServiceType.CHAT);
        // A null text becomes an empty body, so the search on body does not see null for this
        // message.
        message.setBody(text == null ? "" : text);
        return message;
    }

    /**
     * Create new message with the image
     * @param roomId contains the room id
     * @param replyId id of reply message
     * @param replyUserId id of user reply
     * @param userTOListId id of to user
     * @param text contains text
     * @param imageHttp contains the image
     * @return new file message
     */
    public Message createFileMessage(String roomId, String replyId, String replyUserId, ArrayList<String> userTOListId,String text,ImageHttp imageHttp) {
        Message message = new Message();
        message.setRoomId(roomId);
        message.setReplyMessageId(replyId);
        message.setReplyUserId(replyUserId);
        message.setListUserMentioned(userTOListId);
        message.setMessageType(MessageServiceType.FILE);
        message.setBody(text);
        message.setImage(imageHttp);
        // imageHttp must be non-null. Its name becomes bodyExtra, so local search also matches
        // file names.
        message.setBodyExtra(imageHttp.getName());
        return message;
    }

    /**
     * Create new message with the stamp
     * @param roomId contains the room id
     * @param replyId id of reply message
     * @param replyUserId id of user reply
     * @param userTOListId id of to user
     * @param stampTitle contains stamp title
     * @param stamp contains the stamp
     * @return new message
     */
    public Message createStampMessage(String roomId, String replyId, String replyUserId, ArrayList<String> userTOListId,Stamp stamp,String stampTitle) {
        Message message = new Message();
        message.setRoomId(roomId);
        message.setReplyMessageId(replyId);
        message.setReplyUserId(replyUserId);
        message.setListUserMentioned(userTOListId);
        message.setMessageType(MessageServiceType.STAMP);
        message.setStamp(stamp);
        message.setBody(stampTitle);
        return message;
    }

    /**
     * Load the newest chat messages of a room.
     * If the <code>limit </code> is less than or equal 0, the load fails.
     *
     * @param eventHandler  The event handler
     * @param roomId        The room identifier
     * @param limit         The maximum number of messages to load
     */
    public void loadNewChatMessages(OnChatLoadMessagesHandler eventHandler, String roomId, int limit) {
        LogUtils.trace(TAG, "Load new messages");
        if (TextUtils.isEmpty(roomId)) {
            LogUtils.error(TAG, "Load new messages: error null room id");
            // Unlike most methods, this one calls eventHandler without a null check, so the
            // handler must not be null.
            eventHandler.onChatLoadMessagesFailed(ErrorCode.SERVER_INVALID_INPUT, "Null room id");
            return;
        }
        if (limit <= 0) {
            LogUtils.error(TAG, "Load new messages: Limit must be greater than 0");
            eventHandler.onChatLoadMessagesFailed(ErrorCode.SERVER_INVALID_INPUT, "Limit must be greater than 0");
            return;
        }
        // An empty cache list is created so that loadChatMessages has a list to merge into.
        ArrayList<Message> messages = mMessageMap.get(roomId);
        if (messages == null) {
            messages = new ArrayList<>();
            mMessageMap.put(roomId, messages);
        }
        loadChatMessages(eventHandler, roomId, DEFAULT_ID, limit);
    }

    /**
     * Load more chat message before the given message's ID.
     * If the <code>limit </code> is less than or equal 0, the load fails.
     *
     * @param eventHandler  The event handler
     * @param roomId        The room identifier
     * @param messageId     The message identifier
     * @param limit         The maximum number of messages to load
     */
    public void loadMoreChatMessages(OnChatLoadMessagesHandler eventHandler, String roomId, String messageId, int limit) {
        LogUtils.trace(TAG, "Load more messages");
        if (TextUtils.isEmpty(roomId)) {
            LogUtils.error(TAG, "Load more messages: error null room ID");
            eventHandler.onChatLoadMessagesFailed(ErrorCode.SERVER_INVALID_INPUT, "Null room id");
            return;
        }
        if (limit <= 0) {
            LogUtils.error(TAG, "Load more messages: error null room ID");
            eventHandler.onChatLoadMessagesFailed(ErrorCode.SERVER_INVALID_INPUT, "Limit must be greater than 0");
            return;
        }
        ArrayList<Message> messages = mMessageMap.get(roomId);
        if (messages == null) {
            messages = new ArrayList<>();
            mMessageMap.put(roomId, messages);
        }
        if (messages.isEmpty() || TextUtils.isEmpty(messageId)) {
            LogUtils.error(TAG, "Load more messages: Null Message ID. " +
                    "There is no message now, Please use loadNewMessage instead.");
            eventHandler.onChatLoadMessagesFailed(ErrorCode.SERVER_INVALID_INPUT, "Null Message ID. " +
                    "There is no message now, Please use loadNewMessage instead.");
            return;
        }
        // The ID is sent with a leading minus to ask for messages before it. For example, message
        // "1520" is sent as "-1520". An empty ID or an empty cache is rejected above, so a bare
        // "-" is never sent.
        loadChatMessages(eventHandler, roomId, "-"+ messageId, limit);
    }

    /**
     * This function will trigger an action to load messages from the server.
     *
     * @param eventHandler  The event handler
     * @param roomId        The room identifier
     * @param messageId     The message identifier
     * @param limit         The maximum number of messages to load
     * @return Packet       The packet object which used to cancel if need
     */
    public Packet loadChatMessages(OnChatLoadMessagesHandler eventHandler, String roomId, String messageId, int limit) {
        LogUtils.trace(TAG, "Loading messages in room id = " + roomId + " from message id = " + messageId +
                            " with limit = " + limit);
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setApi("/messages/get_list");
        packet.setParameter(createJsonLoadMessages(roomId, messageId, limit));
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatLoadMessagesFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                /** parse JSON */
                ChatMessageParser parser = new ChatMessageParser();
                // The parser merges onto a copy of the cached messages. The cache is swapped in
                // onParserDone with the list the parser returns.
                parser.setChatMessageList(new ArrayList<>(getMessageList(roomId)));
                parser.setLimit(limit);
                parser.setOwnerId(MessageController.getInstance().getOwnerId());
                parser.setOnChatMessageParserListener(new ChatMessageParser.OnChatMessageParserListener() {

                    @Override
                    public void onParserDone(List<Message> messageList, boolean hasNewMsg, boolean hasMoreMessageNeedToLoad) {
                        // The room cache becomes exactly the parser's list, so it must hold both
                        // the older and the new messages.
                        getMessageList(roomId).clear();
                        getMessageList(roomId).addAll(messageList);
                        if (eventHandler != null) {
                            eventHandler.onChatLoadMessagesDone(messageList, hasNewMsg, hasMoreMessageNeedToLoad);
                        }
                    }

                    @Override
                    public void onParserFailed() {
                        if (eventHandler != null) {
                            eventHandler.onChatLoadMessagesFailed(ErrorCode.SERVER_INTERNAL_ERROR, "Parse chat message list failed");
                        }
                    }
                });
                /** Parse JSON */
                try {
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
        // The packet is returned so the caller can cancel this one request with
        // cancelLoadMessages(Packet).
        return packet;
    }

    /**
     * Searches on the server for keyword in the room, starting from messageId. The parsed results
     * replace the local search cache for the room and are passed to the handler with hasNewMsg set
     * to false.
     */
    public Packet searchChatMessages(OnChatLoadMessagesHandler eventHandler, String roomId, String messageId, final String keyword, int limit) {
        LogUtils.trace(TAG, "Searching messages in room id = " + roomId + " from message id = " + messageId +
                " (keyword : " + keyword + ") with limit = " + limit);
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setApi("/messages/search");
        packet.setParameter(createJsonLoadSearchMessages(roomId, messageId, keyword, limit));
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatLoadMessagesFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                /** parse JSON */
                ChatMessageSearchParser parser = new ChatMessageSearchParser();
                parser.setKeyword(keyword);
                // If the cached results belong to another keyword, calling getMessageSearchList
                // first rebuilds them from local messages before the copy is given to the parser.
                parser.setChatMessageSearchList(new ArrayList<>(getMessageSearchList(roomId, keyword)));
                parser.setLimit(limit);
                parser.setOwnerId(MessageController.getInstance().getOwnerId());
                parser.setOnChatMessageSearchParserListener(new ChatMessageSearchParser.OnChatMessageSearchParserListener() {

                    @Override
                    public void onParserDone(List<Message> messageList, boolean hasMoreMessageNeedToLoad) {
                        // Looked up again here, so a keyword change while parsing rebuilds the
                        // list before it is overwritten.
                        List<Message> searchMessages = getMessageSearchList(roomId, keyword);
                        searchMessages.clear();
                        searchMessages.addAll(messageList);
                        if (eventHandler != null) {
                            eventHandler.onChatLoadMessagesDone(messageList, false, hasMoreMessageNeedToLoad);
                        }
                    }

                    @Override
                    public void onParserFailed() {
                        if (eventHandler != null) {
                            eventHandler.onChatLoadMessagesFailed(ErrorCode.SERVER_INTERNAL_ERROR, "Parse chat message list failed");
                        }
                    }
                });
                /** Parse JSON */
                try {
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
        return packet;
    }

    /**
     * Loads the replies of messageId from the server. The result goes only to the handler and is
     * not cached. roomId is not sent.
     */
    public void loadChatReplyMessages(OnChatLoadReplyMessagesHandler eventHandler, String roomId, String messageId) {
        LogUtils.trace(TAG, "Loading the list of reply message");
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setApi("/messages/get_replies");
        packet.setParameter(createJsonLoadReplyMessages(messageId));
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatLoadReplyMessagesFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                /** parse JSON */
                ChatReplyMessageParser parser = new ChatReplyMessageParser();
                parser.setOwnerId(MessageController.getInstance().getOwnerId());
                parser.setOnChatReplyMessageParserListener(new ChatReplyMessageParser.OnChatReplyMessageParserListener() {

                    @Override
                    public void onParserDone(List<Message> messageList) {
                        if (eventHandler != null) {
                            eventHandler.onChatLoadReplyMessagesDone(messageList);
                        }
                    }

                    @Override
                    public void onParserFailed() {
                        if (eventHandler != null) {
                            eventHandler.onChatLoadReplyMessagesFailed(ErrorCode.SERVER_INTERNAL_ERROR, "Parse chat message list failed");
                        }
                    }
                });
                /** Parse JSON */
                try {
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    /**
     * Loads the replied list for messageId in roomId from the server. The result goes only to the
     * handler and is not cached.
     */
    public void loadChatMessagesReplied(OnChatLoadReplyMessagesHandler eventHandler, String roomId, String messageId) {
        LogUtils.trace(TAG, "Loading the list of message replied");
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setApi("/messages/get_replied_list");
        packet.setParameter(createJsonLoadMessagesReplied(roomId, messageId));
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatLoadReplyMessagesFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                /** parse JSON */
                ChatMessageRepliedParser parser = new ChatMessageRepliedParser();
                parser.setOwnerId(MessageController.getInstance().getOwnerId());
                parser.setOnChatMessageRepliedParserListener(new ChatMessageRepliedParser.OnChatMessageRepliedParserListener() {

                    @Override
                    public void onParserDone(List<Message> messageList) {
                        if (eventHandler != null) {
                            eventHandler.onChatLoadReplyMessagesDone(messageList);
                        }
                    }

                    @Override
                    public void onParserFailed() {
                        if (eventHandler != null) {
                            eventHandler.onChatLoadReplyMessagesFailed(ErrorCode.SERVER_INTERNAL_ERROR, "Parse chat message list failed");
                        }
                    }
                });
                /** Parse JSON */
                try {
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    /**
     * Load unread member by message
     * @param eventHandler handler for event callback
     * @param message Message to load unread member
     */
    public void loadUnreadMember(OnChatMessageLoadUnreadMemberHandler eventHandler, final Message message) {
        // A null message returns without calling the handler.
        if (message == null) {
            LogUtils.error(TAG, "Chat message is null.");
            return;
        }
        LogUtils.trace(TAG, "Loading the unread member of message : " + message.getId());
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setApi("/messages/get_unread_member");
        packet.setParameter(createJsonLoadMessageUnreadMember(message.getId()));
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onLoadUnreadMemberFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                /** parse JSON */
                ChatUnreadMemberParser parser = new ChatUnreadMemberParser();
                // The parser is given the message itself, so it can store the unread members on
                // it.
                parser.setMember(message);
                parser.setOnChatUnreadMemberParserListener(new ChatUnreadMemberParser.OnChatUnreadMemberParserListener() {

                    @Override
                    public void onParserDone() {
                        if (eventHandler != null) {
                            eventHandler.onLoadUnreadMemberDone();
                        }
                    }

                    @Override
                    public void onParserFailed() {
                        if (eventHandler != null) {
                            eventHandler.onLoadUnreadMemberFailed(ErrorCode.SERVER_INTERNAL_ERROR, "Parse chat message list failed");
                        }
                    }
                });
                /** Parse JSON */
                try {
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    /**
     * This function will release all locally cached chat history.
     */
    public void clearCacheHistory() {
        LogUtils.trace(TAG, "Clear history chat");
        mRoomList.clear();
        mFilterList.clear();
        mMessageMap.clear();
        mMessageSearchMap.clear();
        mHasMoreRoomNeedToLoad = true;
        // New filter info objects set every per-filter flag back to true.
        mLoadRoomFilterInfo.put(RoomFilterType.GROUP, new LoadRoomFilterInfo());
        mLoadRoomFilterInfo.put(RoomFilterType.UNREAD, new LoadRoomFilterInfo());
        mLoadRoomFilterInfo.put(RoomFilterType.P2P, new LoadRoomFilterInfo());
        // The pending room loads and searches are cancelled so their late responses do not refill
        // the cleared caches.
        cancelLoadChatRoom();
        cancelSearchChatMessages();
    }

    /**
     * Clear the local message buffer in a specific room id
     * @param roomId        The room identifier
     */
    public void clearCacheMessages(String roomId) {
        LogUtils.trace(TAG, "Clear room chat");
        if (TextUtils.isEmpty(roomId)) {
            LogUtils.error(TAG, "Clear room: error null room id");
            return;
        }
        mMessageMap.remove(roomId);
        mMessageSearchMap.remove(roomId);
        // The cancel is by API path, so it cancels message loads for all rooms, not only roomId.
        cancelLoadMessages();
        cancelSearchChatMessages();
    }

    /*
     * Cancel network calls to server
     */

    /**
     * This function will try to cancel all the load room requests which sent to the server.
     */
    public void cancelLoadChatRoom() {
        MessageController.getInstance().cancelHttpRequest("/chat_rooms/get_list");
    }

    /**
     * This function will try to cancel all the load stamp requests which sent to the server.
     */
    public void cancelLoadStamps() {
        MessageController.getInstance().cancelHttpRequest("/stamps/get_list");
        MessageController.getInstance().cancelHttpRequest("/stamp_books/get_list");
    }

    /**
     * This function will try to cancel all the create message requests which sent to the server.
     */
    public void cancelUploadFile() {
        MessageController.getInstance().cancelHttpRequest("/messages/create");
    }

    /**
     * This function will try to cancel all the load message requests which sent to the server.
     */
    public void cancelLoadMessages() {
        MessageController.getInstance().cancelHttpRequest("/messages/get_list");
    }

    /**
     * This function will try to cancel a load message request which sent to the server.
     *
     * @param packet        The packet object which used to cancel
     */
    public void cancelLoadMessages(Packet packet) {
        if (null != packet) {
            MessageController.getInstance().cancelHttpRequest(packet);
        }
    }

    /**
     * This function will try to cancel all the search message requests which sent to the server.
     */
    public void cancelSearchChatMessages() {
        MessageController.getInstance().cancelHttpRequest("/messages/search");
    }

    /**
     * This function will try to cancel all the load room detail requests which sent to the server.
     */
    public void cancelLoadRoomDetail() {
        MessageController.getInstance().cancelHttpRequest("/chat_rooms/get");
    }

    /**
     * This function will try to cancel all the load room member requests which sent to the server.
     */
    public void cancelLoadRoomMember() {
        MessageController.getInstance().cancelHttpRequest("/chat_rooms/get_member");
    }

    /**
     * This function will try to cancel all the read message requests which sent to the server.
     */
    public void cancelReadMessages() {
        MessageController.getInstance().cancelHttpRequest("/messages/read");
    }

    /**
     * This function will be update history chat.
     *
     * @param eventHandler  The event handler
     * @param filter        The type of filter
     * @param limit         The limit number of room chat need to load
     */
    public void loadNewChatRoom(OnChatRoomLoadHandler eventHandler, RoomFilterType filter,  int limit) {
        LogUtils.trace(TAG, "Update new history chat");
        loadChatRoom(eventHandler, filter, 0, limit);
    }

    /**
     * This function will be load more history chat.
     *
     * @param eventHandler  The event handler
     * @param filter        The type of filter
     * @param limit         The limit number of room chat need to load
     */
    public void loadMoreChatRoom(OnChatRoomLoadHandler eventHandler, RoomFilterType filter, int limit) {
        LogUtils.trace(TAG, "Load more history chat");
        // The offset is the number of rooms already cached for the filter. For example, 20 cached
        // group rooms ask for the page starting at 20.
        int size;
        // ALL counts the full room list. Every other filter counts its subset of the shared filter
        // list.
        if (filter == RoomFilterType.ALL) {
            size = mRoomList.size();
        } else {
            size = getRoomFilterList(filter).size();
        }
        loadChatRoom(eventHandler, filter, size, limit);
    }

    /**
     * Load the chat rooms from the server
     * @param eventHandler  The event handler
     * @param filter        The type of filter
     * @param offset        The offset number
     * @param limit         The limit number of room chat need to load
     */
    private void loadChatRoom(OnChatRoomLoadHandler eventHandler, RoomFilterType filter, int offset, int limit) {
        LogUtils.trace(TAG, "Loading chat history: offset from " + offset + " to " + limit);
        // ALL and any unlisted filter leave type null, so the "type" key is left out of the
        // request.
        String type = null;
        switch (filter) {
            case GROUP:
                type = "group";
                break;
            case P2P:
                type = "p2p";
                break;
            case UNREAD:
                type = "unread";
                break;
            case BBS:
                type = "bbs";
                break;
            case MEMO:
                type = "memo";
                break;
            default:
                break;
        }
        // A limit of 0 is answered locally with an empty success. A negative limit is still sent.
        if (limit == 0) {
            LogUtils.error(TAG, "Loading chat history: Wrong parameter 'limit' (0)");
            if (eventHandler != null) {
                eventHandler.onChatRoomLoadDone(new ArrayList<RoomChat>());
            }
            return;
        }
        /** Make post packet and add to queue */
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setApi("/chat_rooms/get_list");
        packet.setParameter(createLoadHistoryJson(type, offset, limit));
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatRoomLoadFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                int sizeBefore = mRoomList.size();
                /** parse JSON */
                ChatRoomParser parser = new ChatRoomParser();
                if (filter == RoomFilterType.ALL) {
                    // The parser gets a copy of the current list so it can merge the new page off
                    // the main thread. The live list is swapped only in onParserDone.
                    parser.setChatRoomList(new ArrayList<>(mRoomList));
                } else {
                    // All non-ALL filters share the single mFilterList, so loading one filter
                    // replaces the rooms cached for another.
                    parser.setChatRoomList(new ArrayList<>(mFilterList));
                }
                parser.setOffset(offset);
                parser.setLimit(limit);
                parser.setOnChatRoomParserListener(new ChatRoomParser.OnChatRoomParserListener() {

                    @Override
                    public void onParserDone(List<RoomChat> roomList, boolean hasMoreRoomNeedToLoad) {
                        if (filter == RoomFilterType.ALL) {
                            // The cached list is replaced by the merged result, not appended to.
                            // This means the parser's output must already contain the earlier
                            // pages.
                            mRoomList.clear();
                            mRoomList.addAll(roomList);
                            // This flag only moves from true to false. Once a page reports no more
                            // rooms it stays false until clearCacheHistory sets it back to true. A
                            // later page that says there are more rooms does not reopen it.
                            if (mHasMoreRoomNeedToLoad) {
                                mHasMoreRoomNeedToLoad = hasMoreRoomNeedToLoad;
                            }
                        } else {
                            mFilterList.clear();
                            mFilterList.addAll(roomList);
                            LoadRoomFilterInfo info = mLoadRoomFilterInfo.get(filter);
                            // Per-filter version of the one-way flag. It is set back to true only
                            // by reSetRoomFilterData or clearCacheHistory.
                            if (info != null && info.hasMoreRoomNeedToLoad()) {
                                info.setHasMoreRoomNeedToLoad(hasMoreRoomNeedToLoad);
                            }
                        }
                        if (eventHandler != null) {
                            eventHandler.onChatRoomLoadDone(roomList);
                        }
                    }
                });
                /** Parse JSON */
                try {
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    /**
     * This function will load list of stamp from server
     * @param listener      Stamp Listener
     */
    public void loadStamps(final OnStampGetListListener listener) {
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setApi("/stamp_books/get_list");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                onLoadDataFailed(listener, errorCode, messageError);
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                JSONArray jsonarray = JsonUtil.getArray(result, "stamp_books");
                if (jsonarray == null) {
                    onLoadDataFailed(listener, ErrorCode.SERVER_INTERNAL_ERROR, "JSON response is not existed ! ");
                } else {
                    mListStampBook.clear();
                    // The recent book is always the first entry when it is enabled. Its stamps
                    // come from the local list, not the server.
                    if (isUseStampRecentBook()) {
                        Stamp recentBook = new Stamp(BOOK_RECENT_ID, "", "Recent", null);
                        mListStampBook.add(recentBook);
                    }
                    // An empty book list reports success at once. Otherwise success waits for
                    // every book's stamp request.
                    if (jsonarray.length() == 0) {
                        onLoadDataSuccessfull(listener);
                    } else {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject obj = JsonUtil.getJsonObject(jsonarray, i);
                            final String id = JsonUtil.getString(obj, "id");
                            String name = JsonUtil.getString(obj, "name");
                            String url = JsonUtil.getString(obj, "thumbnail_url");
                            Stamp book = new Stamp(id,"",name,url);
                            mListStampBook.add(book);
                            // The book is marked pending before its request is sent.
                            // onLoadDataSuccessfull stays silent until no pending entry is left.
                            mListGetStampsDone.put(id, false);
                            loadListStamp(id, listener);
                        }
                    }
                }
            }
        });
    }

    /**
     * This function will load number of unread room from the server and returned its answer (number of unread room) to event handler.
     *
     * @param eventHandler  The event handler
     */
    public void loadChatRoomUnreadNumber(OnChatRoomUnreadCountHandler eventHandler) {
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setApi("/chat_rooms/num_unread");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onChatRoomUnreadLoadFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                // The total count of unread rooms, passed on as it is without caching.
                int unreadRoomNum = JsonUtil.getInt(result, "total");
                if (eventHandler != null) {
                    eventHandler.onChatRoomUnreadLoadDone(unreadRoomNum);
                }
            }
        });
    }


    /*
     * Private functions
     */

    /**
     * Save a message to the local cache
     * @param roomId the room chat id
     * @param message save message to local
     */
    private void saveMessage(String roomId, Message message) {
        ArrayList<Message> savedMessages = mMessageMap.get(roomId);
        if (savedMessages == null) {
            savedMessages = new ArrayList<>();
            mMessageMap.put(roomId, savedMessages);
        }
        savedMessages.add(message);
    }

    /**
     * Json create load history
     * @param type the room chat type (group, p2p, bbs, memo, unread)
     * @param offset start offset to get history
     * @param limit the room chat limit to get history
     * @return String form of json object
     */
    private String createLoadHistoryJson(String type, int offset, int limit) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (type != null) {
                jsonObject.put("type", type);
            }
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json create load messages
     * @param roomId the room chat id
     * @param messageId The starting message ID
     * @param limit The maximum number of message to load
     * @return String form of json object
     */
    private String createJsonLoadMessages(String roomId, String messageId, int limit) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chat_room_id", roomId);
            jsonObject.put("message_id", messageId);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json create search messages
     * @param roomId the room chat id
     * @param messageId The starting message ID
     * @param keyword The keyword to search
     * @param limit The maximum number of message to load
     * @return String form of json object
     */
    private String createJsonLoadSearchMessages(String roomId, String messageId, final String keyword, int limit) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chat_room_id", roomId);
            jsonObject.put("keyword", keyword);
            jsonObject.put("message_id", messageId);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json create load reply messages
     * @param messageId The message ID whose replies are loaded
     * @return String form of json object
     */
    private String createJsonLoadReplyMessages(String messageId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", messageId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json create load messages replied
     * @param roomId Chat room identifier. The room that contains the message
     * @param messageId The message ID
     * @return String form of json object
     */
    private String createJsonLoadMessagesReplied(String roomId, String messageId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chat_room_id", roomId);
            jsonObject.put("id", messageId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json create load message unread member
     * @param messageId Message ID
     * @return String form of json object
     */
    private String createJsonLoadMessageUnreadMember(String messageId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message_id", messageId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * This function will build the Json object for searching messages process and return a String value of it
     *
     * @param keyword       The keyword to search
     * @param messageId     The starting message ID
     * @param offset        The offset number
     * @param limit         The number of messages where the request is for
     * @return              A Json string for the searching messages process request
     */
    private String createSearchMessagesJson(String keyword, String messageId, int offset, int limit) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword", keyword);
            jsonObject.put("message_id", messageId);
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }


    /**
     * Json create new room
     * @param room contains room info
     * @param p2pMemberId contains member id register
     * @return String form of json object
     */
    private String createJsonNewRoom(RoomChat room, String p2pMemberId) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject roomObject = new JSONObject();

            // room must be non-null with a type. The catch accepts any Exception, so a failure
            // here sends a partly filled or empty object.
            roomObject.put("type", room.getChatRoomType().toValue());
            roomObject.put("name", room.getName());

            jsonObject.put("chat_room", roomObject);
            jsonObject.put("chat_user_id", p2pMemberId);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json update room
     * @param room Room chat to get id
     * @param newRoomName contains room name need update
     * @return String form of json object
     */
    private String createJsonUpdateRoom(RoomChat room, String newRoomName) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonThread = new JSONObject();
            jsonThread.put("name", newRoomName);
            jsonThread.put("id", room.getId());
            jsonObject.put("chat_room", jsonThread);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json send message
     * @param message Message need send
     * @return String form of json object
     */
    private String createJsonSendMessage(Message message) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject messageJsonObject = new JSONObject();
            JSONObject jsonObjectInfo = new JSONObject();

            jsonObjectInfo.put("local_id", message.getLocalId());

            messageJsonObject.put("info", jsonObjectInfo);
            messageJsonObject.put("body", message.getBody());
            messageJsonObject.put("chat_room_id", message.getRoomId());
            messageJsonObject.put("message_service_id", getServiceType(message).getId());
            // reply_id is sent only when there is a reply target. An empty ID leaves the key out.
            if (!TextUtils.isEmpty(message.getReplyMessageId())) {
                messageJsonObject.put("reply_id", message.getReplyMessageId());
            }
            jsonObject.put("message", messageJsonObject);
            // to_user is left out when nobody is mentioned.
            JSONArray jsonArrayUserTo = new JSONArray(message.getListUserMentioned());
            if (jsonArrayUserTo.length() > 0) {
               jsonObject.put("to_user", jsonArrayUserTo);
            }
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json send stamp
     * @param message Message contain stamp
     * @return String form of json object
     */
    private String createJsonSendStamp(Message message) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject messageJsonObject = new JSONObject();
            JSONObject jsonObjectInfo = new JSONObject();

            jsonObjectInfo.put("local_id", message.getLocalId());
            jsonObjectInfo.put("stamp_id",message.getStamp().getId());
            jsonObjectInfo.put("stamp_book_id",message.getStamp().getBookId());

            messageJsonObject.put("info", jsonObjectInfo);
            messageJsonObject.put("body",message.getBody());

            jsonObject.put("message",messageJsonObject);
            // The stamp request puts the room and service ID at the top level as thread_id and
            // message_service_id, not inside "message" as text messages do.
            jsonObject.put("thread_id",message.getRoomId());
            jsonObject.put("message_service_id",getServiceType(message).getId());
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json delete message
     *
     * @param chatRoomId The room chat ID
     * @param messageIdList The list of message ID to delete
     * @return String form of json object
     */
    private String createJsonDeleteMessage(String chatRoomId, List<String> messageIdList) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArrayUserIds = new JSONArray(messageIdList);
            jsonObject.put("chat_room_id", chatRoomId);
            jsonObject.put("message_id", jsonArrayUserIds);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json update message
     * @param message Message need to update
     * @return String form of json object
     */
    private String createJsonUpdateMessage(Message message) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject messageJsonObject = new JSONObject();
            JSONObject jsonObjectInfo = new JSONObject();
            jsonObjectInfo.put("local_id", message.getLocalId());

            messageJsonObject.put("id", message.getId());
            messageJsonObject.put("info", jsonObjectInfo);
            messageJsonObject.put("body", message.getBody());
            messageJsonObject.put("chat_room_id", message.getRoomId());
            messageJsonObject.put("message_service_id", getServiceType(message).getId());
            if (!TextUtils.isEmpty(message.getReplyMessageId())) {
                messageJsonObject.put("reply_id", message.getReplyMessageId());
            }
            jsonObject.put("message", messageJsonObject);
            JSONArray jsonArrayUserTo = new JSONArray(message.getListUserMentioned());
            if (jsonArrayUserTo.length() > 0) {
                jsonObject.put("to_user", jsonArrayUserTo);
            }
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Get service type message
     * @param message Message to get type
     * @return Service type
     */
    private MessageServiceType getServiceType(Message message) {
        // The service type depends only on whether an image is attached, not on getMessageType. A
        // stamp message without an image is sent as CHAT.
        if (message.getImage() != null) {
            return MessageServiceType.FILE;
        }
        return MessageServiceType.CHAT;
    }

    /**
     * Json get room detail
     * @param roomId roomId need to get
     * @return String form of json object
     */
    private String createGetRoomDetail(String roomId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", roomId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json create get room member
     * @param roomId contains roomId
     * @return String form of json object
     */
    private String createGetRoomMember(String roomId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chat_room_id", roomId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json read message
     * @param roomId contains roomId
     * @param msgIdList contains list message mark-as-read
     * @return String form of json object
     */
    private String createJsonReadMessage(String roomId, List<String> msgIdList) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArrayMsgIds = new JSONArray(msgIdList);
            jsonObject.put("message_id", jsonArrayMsgIds);
            jsonObject.put("chat_room_id", roomId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json leave room chat
     * @param roomIds list of room chat need to leave
     * @return String form of json object
     */
    private String createJsonLeaveRooms(List<String> roomIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArrayUserIds = new JSONArray(roomIds);
            jsonObject.put("id", jsonArrayUserIds);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json join room chat
     * @param roomId room chat need to join
     * @return String form of json object
     */
    private String createJsonJoinRooms(String roomId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", roomId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json delete members
     * @param roomId contains room
     * @param userIds list of user managed
     * @return String form of json object
     */
    private String createJsonDeleteMembers(String roomId, List<String> userIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArrayUserIds = new JSONArray(userIds);
            jsonObject.put("user_id", jsonArrayUserIds);
            jsonObject.put("thread_id", roomId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Json add members
     * @param roomId contains room need add
     * @param userIds list of member to add
     * @return String form of json object
     */
    private String createJsonAddMembers(String roomId, List<String> userIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", new JSONArray(userIds));
            jsonObject.put("chat_room_id", roomId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Add stamp recent book
     *
     * @param stampBookId the stamp book to remove an existing copy of the stamp from
     * @param recentStamp contains stamp
     */
    private void addStamp(String stampBookId, Stamp recentStamp) {
        // The list for stampBookId must exist. The recent book's list is created in the
        // constructor. Any existing copy of the stamp is removed, so the stamp appears once, at
        // the front.
        List<Stamp> stamps = mStamps.get(stampBookId);
        for (int indexIcon = 0; indexIcon < stamps.size(); indexIcon++) {
            if (stamps.get(indexIcon).getId().equals(recentStamp.getId())) {
                stamps.remove(indexIcon);
                break;
            }
        }
        // The newest stamp goes to index 0, so the recent book is ordered newest first.
        mStamps.get(BOOK_RECENT_ID).add(0,recentStamp);
    }

    /**
     * Notify the listener that loading stamps failed
     *
     * @param listener      Stamp get list listener
     * @param errorCode     The error code
     * @param messageError  The error message
     */
    private void onLoadDataFailed(OnStampGetListListener listener, ErrorCode errorCode, String messageError) {
        // Failure is reported at most once for the life of this instance, since nothing shown sets
        // the flag back. Later failures are dropped.
        if (!mOneLoadStampFailedBefore) {
            if (listener != null) {
                /** Notify one time only */
                mOneLoadStampFailedBefore = true;
                listener.onStampGetFailed(errorCode,messageError);
            }
        }

    }

    /**
     * Notify the listener that loading stamps succeeded
     *
     * @param listener      Stamp get list listener
     */
    private void onLoadDataSuccessfull(OnStampGetListListener listener) {
        // Notify only when every stamp book has received a response
        if (listener != null && !mListGetStampsDone.containsValue(false)) {
            listener.onStampGetSuccessful();
        }
    }
    /**
     * Load the stamps of a stamp book
     *
     * @param stampBookId   The stamp book ID
     * @param listener      Stamp get list listener
     */
    private void loadListStamp(final String stampBookId, final OnStampGetListListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("stamp_book_id", stampBookId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e.getMessage());
        }
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(json.toString());
        packet.setApi("/stamps/get_list");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                // A failed book still counts as answered, so the other books can still report
                // success.
                mListGetStampsDone.put(stampBookId, true);
                onLoadDataFailed(listener, errorCode, messageError);
            }

            @Override
            public void onHttpResponseSuccessful(final JSONObject result) {
                mListGetStampsDone.put(stampBookId, true);
                JSONArray jsonarray = JsonUtil.getArray(result, "stamps");
                if (jsonarray == null) {
                    onLoadDataFailed(listener, ErrorCode.SERVER_INTERNAL_ERROR, "JSON response is not existed ! ");
                } else {
                    final ArrayList<Stamp> list = new ArrayList<>();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject obj = JsonUtil.getJsonObject(jsonarray, i);
                        final String id = JsonUtil.getString(obj, "id");
                        final String name = JsonUtil.getString(obj, "name");
                        final String url = JsonUtil.getString(obj, "attachment_url");
                        list.add(new Stamp(id,stampBookId,name,url));
                    }
                    // Each book's list is replaced as a whole by the server's list.
                    mStamps.put(stampBookId, list);
                    onLoadDataSuccessfull(listener);
                }
            }
        });
    }

    /**
     * Get all room has unread
     *
     * @return the rooms with unread messages
     */
    public List<RoomChat> getUnreadRoomList() {
        List<RoomChat> list = new ArrayList<>();
        for (RoomChat room : mRoomList) {
            if (room.getCountUnread() > 0) {
                list.add(room);
            }
        }
        return list;
    }

    /**
     * Get room list
     *
     * @param type Get list room depend on type (type = group or p2p)
     * @return list room chat data
     */
    public List<RoomChat> getRoomListByThreadType(ChatRoomType type) {
        List<RoomChat> list = new ArrayList<>();
        for (RoomChat room : mRoomList) {
            if (room.getChatRoomType() == type) {
                list.add(room);
            }
        }
        return list;
    }

    /**
     * Class contains the loading chat filter
     */
    private class LoadRoomFilterInfo {
        /** True if there are more room to load */
        boolean mHasMoreRoomNeedToLoad = true;

        /**
         * Starts true, so a filter is taken to have more rooms until a page says otherwise.
         */
        public boolean hasMoreRoomNeedToLoad() {
            return mHasMoreRoomNeedToLoad;
        }

        public void setHasMoreRoomNeedToLoad(boolean has) {
            mHasMoreRoomNeedToLoad = has;
        }
    }
}
