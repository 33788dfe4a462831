package jp.co.brarara.livytalkforoffice.chatcontroller.utils;

import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.brarara.core.http.item.ImageHttp;
import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.AcceptType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.ChatRoomType;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.JsonKeyChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.MessageServiceType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.MessageSearch;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.MessageStatus;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Stamp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds chat items from server JSON objects; each method reads only the keys of JsonKeyChat it
 * names.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Builds a message from one server entry. Its sender decides whether it is outgoing; a file
     * message gets its attachment, a stamp message its stamp. Members who read it are loaded
     * apart, by ChatUnreadMemberParser.
     *
     * @param json     the message object
     * @param ownerId  id of the signed-in user
     * @param isSearch true to return a MessageSearch carrying the keyword
     * @param keyword  the search keyword
     * @return the message, or null without a JSON object or an id
     */
    public static Message parseChatMessage(JSONObject json, String ownerId, boolean isSearch, String keyword) {
        // A missing object and an empty id are both rejected, so every returned message has an id.
        if (json == null || TextUtils.isEmpty(JsonUtil.getString(json, JsonKeyChat.ID))) {
            LogUtils.error(TAG, "Message without id");
            return null;
        }
        // A search result is built as a MessageSearch so the adapter can highlight the keyword in
        // its text.
        Message message = isSearch ? new MessageSearch(keyword) : new Message();
        message.setId(JsonUtil.getString(json, JsonKeyChat.ID));
        message.setRoomId(JsonUtil.getString(json, JsonKeyChat.CHAT_ROOM_ID));
        String senderId = JsonUtil.getString(json, JsonKeyChat.USER_ID);
        message.setSenderId(senderId);
        // Outgoing only when the sender id equals the signed-in user's id. The adapter puts such
        // messages on the right and offers edit only for them.
        message.setOutgoing(senderId.equals(ownerId));
        message.setBody(JsonUtil.getString(json, JsonKeyChat.MESSAGE_BODY));
        MessageServiceType type = MessageServiceType.from(JsonUtil.getInt(json, JsonKeyChat.MESSAGE_SERVICE_ID));
        message.setMessageType(type);
        message.setReplyMessageId(JsonUtil.getString(json, JsonKeyChat.REPLY_ID));
        message.setReplyUserId(JsonUtil.getString(json, JsonKeyChat.REPLY_USER_ID));
        message.setUnreadUserNumber(JsonUtil.getInt(json, JsonKeyChat.UNREAD_MEMBER_COUNT));
        message.setUnread(JsonUtil.getBoolean(json, JsonKeyChat.UNREAD));
        message.setCreatedTime(JsonUtil.getString(json, JsonKeyChat.CREATED));
        message.setUpdatedTime(JsonUtil.getString(json, JsonKeyChat.MODIFIED));
        message.setDeleted(JsonUtil.getBoolean(json, JsonKeyChat.DELETED));
        message.setDeletedTime(JsonUtil.getString(json, JsonKeyChat.DELETED_DATE));
        // Anything read from the server counts as sent. The adapter shows the read state and the
        // reply and edit buttons only for sent messages.
        message.setStatus(MessageStatus.SENT_SUCCESSFUL);

        // Without a TO_USER array the list stays empty rather than null, and the adapter reads
        // that as no mentions.
        ArrayList<String> mentioned = new ArrayList<>();
        JSONArray toUsers = JsonUtil.getArray(json, JsonKeyChat.TO_USER);
        if (toUsers != null) {
            for (int index = 0; index < toUsers.length(); index++) {
                mentioned.add(JsonUtil.getString(toUsers, index));
            }
        }
        message.setListUserMentioned(mentioned);

        // The local id, and for a stamp the stamp and book ids, sit in this nested object rather
        // than at the top level.
        JSONObject info = JsonUtil.getJsonObject(json, JsonKeyChat.MESSAGE_INFO);
        message.setLocalId(JsonUtil.getString(info, JsonKeyChat.MESSAGE_LOCAL_ID));

        if (type == MessageServiceType.FILE) {
            ImageHttp image = new ImageHttp();
            image.setName(JsonUtil.getString(json, JsonKeyChat.FILE_NAME));
            image.setPath(JsonUtil.getString(json, JsonKeyChat.ATTACHMENT_URL));
            image.setThumbnailUrl(JsonUtil.getString(json, JsonKeyChat.THUMBNAIL_URL));
            image.setSize(JsonUtil.getLong(json, JsonKeyChat.ATTACHMENT_SIZE));
            message.setImage(image);
            // The file name is also kept as the body extra, which the adapter prefers when naming
            // the file to open.
            message.setBodyExtra(image.getName());
        } else if (type == MessageServiceType.STAMP) {
            // The stamp's image comes from the message's attachment URL, not from the nested
            // object. Its name is left empty.
            message.setStamp(new Stamp(JsonUtil.getString(info, JsonKeyChat.MESSAGE_STAMP_ID),
                    JsonUtil.getString(info, JsonKeyChat.MESSAGE_STAMP_BOOK_ID), "",
                    JsonUtil.getString(json, JsonKeyChat.ATTACHMENT_URL)));
        }
        return message;
    }

    /**
     * Builds a room from one server entry; its members are loaded apart, by ChatRoomMemberParser.
     *
     * @param json the room object
     * @return the room, or null without a JSON object or an id
     */
    public static RoomChat parseChatRoom(JSONObject json) {
        if (json == null || TextUtils.isEmpty(JsonUtil.getString(json, JsonKeyChat.ID))) {
            LogUtils.error(TAG, "Room without id");
            return null;
        }
        RoomChat room = new RoomChat();
        room.setId(JsonUtil.getString(json, JsonKeyChat.ID));
        // A room without a type is taken as a group.
        room.setChatRoomType(ChatRoomType.valueOf(JsonUtil.getInt(json, JsonKeyChat.TYPE, ChatRoomType.group.toValue())));
        room.setName(JsonUtil.getString(json, JsonKeyChat.NAME));
        room.setFuriganaName(JsonUtil.getString(json, JsonKeyChat.NAME_FURIGANA));
        room.setRoomIconUrl(JsonUtil.getString(json, JsonKeyChat.THUMBNAIL_URL));
        room.setRemoteId(JsonUtil.getString(json, JsonKeyChat.CHAT_USER_ID));
        room.setSummary(JsonUtil.getString(json, JsonKeyChat.MESSAGE));
        room.setCountUnread(JsonUtil.getInt(json, JsonKeyChat.UNREAD_COUNT));
        room.setCreatedTime(JsonUtil.getString(json, JsonKeyChat.CREATED));
        room.setUpdatedTime(JsonUtil.getString(json, JsonKeyChat.MODIFIED));
        room.setDeleted(JsonUtil.getBoolean(json, JsonKeyChat.DELETED));
        room.setDeletedTime(JsonUtil.getString(json, JsonKeyChat.DELETED_DATE));
        // Both accept states go through parseAcceptType, so a missing or unknown number reads as
        // not accepted.
        room.setAccepted(parseAcceptType(json, JsonKeyChat.ACCEPTED));
        room.setRemoteAccepted(parseAcceptType(json, JsonKeyChat.REMOTE_ACCEPTED));
        return room;
    }

    /**
     * @return the accept state stored under the key as its number; not_accepted when missing or
     * out of range
     */
    public static AcceptType parseAcceptType(JSONObject json, String key) {
        // With n constants in AcceptType, only 0 to n-1 are mapped. A missing key gives
        // not_accepted's number, and anything else, such as -1 or n, falls back to not_accepted.
        int value = JsonUtil.getInt(json, key, AcceptType.not_accepted.toValue());
        if (value < 0 || value >= AcceptType.values().length) {
            return AcceptType.not_accepted;
        }
        return AcceptType.valueOf(value);
    }
}
