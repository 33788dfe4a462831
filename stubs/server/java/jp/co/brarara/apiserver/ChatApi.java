/*
 * Part of the API server stand-in (see ApiServer): chat rooms, their members and messages,
 * read marks, replies, mentions, search, unread counts, attached files and the stamp books.
 */
package jp.co.brarara.apiserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.brarara.apiserver.ApiServer.ApiException;
import jp.co.brarara.apiserver.ApiServer.Request;

/**
 * The /chat_rooms, /messages, /stamp_books and /stamps routes.
 */
final class ChatApi {
    /** ChatRoomType and AcceptType values, MessageServiceType ids. */
    private static final int P2P = 0, GROUP = 1;
    private static final int ACCEPTED = 0, NOT_ACCEPTED = 1;
    private static final int CHAT = 4, FILE = 6, STAMP = 8;

    /** A room and its members with their AcceptType value. */
    static final class Room {
        final String id;
        final int type;
        String name;
        long modified = now();
        final Map<String, Integer> members = new LinkedHashMap<>();

        Room(String id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }
    }

    /** A message; ids are numbers that grow, as the app's paging and jumps ask. */
    static final class Message {
        final long id;
        final String roomId;
        final String senderId;
        final long created = now();
        long modified = created;
        int serviceId;
        String body;
        String replyId = "";
        String fileId;
        JSONObject info;
        List<String> toUsers = new ArrayList<>();
        final Set<String> readBy = new HashSet<>();

        Message(long id, String roomId, String senderId) {
            this.id = id;
            this.roomId = roomId;
            this.senderId = senderId;
        }
    }

    private final ApiServer s;
    private final Map<String, Room> mRooms = new LinkedHashMap<>();
    private final Map<Long, Message> mMessages = new LinkedHashMap<>();
    /** Stamp image file ids by book id, and by book id + "/" + stamp id. */
    private final Map<String, String> mStampFiles = new HashMap<>();
    private int mLastRoomId;
    private long mLastMessageId;

    ChatApi(ApiServer server, Path dir) throws Exception {
        s = server;
        JSONArray books = s.seed.getJSONArray("stamp_books");
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            mStampFiles.put(book.getString("id"), stampFile(dir, book));
            JSONArray stamps = book.getJSONArray("stamps");
            for (int j = 0; j < stamps.length(); j++) {
                mStampFiles.put(book.getString("id") + "/" + stamps.getJSONObject(j).getString("id"),
                        stampFile(dir, stamps.getJSONObject(j)));
            }
        }
        s.route("/chat_rooms/create", true, this::createRoom);
        s.route("/chat_rooms/get", true, r -> new JSONObject().put("chat_room",
                roomJson(member(r.body.optString("id"), r.userId), r)));
        s.route("/chat_rooms/get_list", true, this::rooms);
        s.route("/chat_rooms/get_member", true, this::members);
        s.route("/chat_rooms/update", true, r -> {
            JSONObject json = r.body.getJSONObject("chat_room");
            Room room = member(json.optString("id"), r.userId);
            room.name = json.optString("name");
            room.modified = now();
            return new JSONObject().put("chat_room", roomJson(room, r));
        });
        s.route("/chat_rooms/leave", true, this::leave);
        s.route("/chat_rooms/join", true, r -> {
            member(r.body.optString("id"), r.userId).members.put(r.userId, ACCEPTED);
            return new JSONObject();
        });
        s.route("/chat_rooms/add_member", true, this::addMembers);
        s.route("/chat_rooms/num_unread", true, this::unreadRooms);
        s.route("/messages/create", true, this::createMessage);
        s.route("/messages/update", true, this::updateMessage);
        s.route("/messages/delete", true, this::deleteMessages);
        s.route("/messages/read", true, this::read);
        s.route("/messages/get_list", true, r -> messages(r, ""));
        s.route("/messages/search", true, r -> messages(r, r.body.optString("keyword")));
        s.route("/messages/get_replies", true, this::replies);
        s.route("/messages/get_replied_list", true, this::repliedList);
        s.route("/messages/get_unread_member", true, this::unreadMembers);
        s.route("/stamp_books/get_list", true, this::stampBooks);
        s.route("/stamps/get_list", true, this::stamps);
    }

    /** The rooms a user is in. */
    List<Room> rooms(String userId) {
        List<Room> list = new ArrayList<>();
        for (Room room : mRooms.values()) {
            if (room.members.containsKey(userId)) {
                list.add(room);
            }
        }
        return list;
    }

    /** The messages of a room, oldest first. */
    List<Message> messages(String roomId) {
        List<Message> list = new ArrayList<>();
        for (Message message : mMessages.values()) {
            if (message.roomId.equals(roomId)) {
                list.add(message);
            }
        }
        return list;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String stampFile(Path dir, JSONObject item) throws Exception {
        String image = item.getString("image");
        return s.saveFile(image, Files.readAllBytes(dir.resolve("stamps").resolve(image)));
    }

    private Room member(String roomId, String userId) throws ApiException {
        Room room = mRooms.get(roomId);
        if (room == null || !room.members.containsKey(userId)) {
            throw new ApiException(404, "No chat room " + roomId);
        }
        return room;
    }

    private Message message(String id, String userId) throws ApiException {
        Message message = id.matches("\\d+") ? mMessages.get(Long.parseLong(id)) : null;
        if (message == null) {
            throw new ApiException(404, "No message " + id);
        }
        member(message.roomId, userId);
        return message;
    }

    private boolean isUnread(Message message, String userId) {
        return !message.senderId.equals(userId) && !message.readBy.contains(userId);
    }

    private int unreadCount(Room room, String userId) {
        int count = 0;
        for (Message message : messages(room.id)) {
            count += isUnread(message, userId) ? 1 : 0;
        }
        return count;
    }

    private String remoteId(Room room, String userId) {
        for (String id : room.members.keySet()) {
            if (room.type == P2P && !id.equals(userId)) {
                return id;
            }
        }
        return "";
    }

    JSONObject roomJson(Room room, Request r) throws Exception {
        String remoteId = remoteId(room, r.userId);
        JSONObject remote = remoteId.isEmpty() ? null : s.user(remoteId);
        List<Message> messages = messages(room.id);
        return new JSONObject().put("id", room.id).put("type", room.type)
                .put("name", remote != null ? remote.getString("full_name") : room.name)
                .put("name_furigana", remote != null ? remote.optString("full_name_furigana") : "")
                .put("chat_user_id", remoteId)
                .put("accepted", room.members.get(r.userId))
                .put("remote_accepted", remote != null ? room.members.get(remoteId) : ACCEPTED)
                .put("thumbnail_url", remote != null ? s.thumbnailUrl(r.baseUrl, remote.optString("avatar", null)) : "")
                .put("unread_count", unreadCount(room, r.userId))
                .put("message", messages.isEmpty() ? "" : messages.get(messages.size() - 1).body)
                .put("modified", room.modified);
    }

    JSONObject messageJson(Message message, Request r) throws Exception {
        Room room = mRooms.get(message.roomId);
        JSONObject sender = s.user(message.senderId);
        int unreadMembers = 0;
        for (String id : room.members.keySet()) {
            unreadMembers += isUnread(message, id) ? 1 : 0;
        }
        Message replied = message.replyId.isEmpty() ? null : mMessages.get(Long.parseLong(message.replyId));
        int replies = 0;
        for (Message other : mMessages.values()) {
            replies += other.replyId.equals(String.valueOf(message.id)) ? 1 : 0;
        }
        JSONObject json = new JSONObject().put("id", String.valueOf(message.id)).put("chat_room_id", message.roomId)
                .put("user_id", message.senderId).put("username", sender.getString("username"))
                .put("full_name", sender.getString("full_name")).put("body", message.body)
                .put("info", message.info).put("message_service_id", message.serviceId)
                .put("created", message.created).put("modified", message.modified)
                .put("unread", isUnread(message, r.userId)).put("unread_member_count", unreadMembers)
                .put("reply_id", message.replyId).put("reply_user_id", replied == null ? "" : replied.senderId)
                .put("replies", replies).put("to_user", new JSONArray(message.toUsers));
        if (message.fileId != null) {
            json.put("filename", s.fileName(message.fileId)).put("attachment_size", s.fileSize(message.fileId))
                    .put("attachment_url", s.fileUrl(r.baseUrl, message.fileId))
                    .put("thumbnail_url", s.thumbnailUrl(r.baseUrl, message.fileId));
        }
        return json;
    }

    private JSONArray messagesJson(List<Message> messages, Request r) throws Exception {
        JSONArray array = new JSONArray();
        for (Message message : messages) {
            array.put(messageJson(message, r));
        }
        return array;
    }

    private JSONObject createRoom(Request r) throws Exception {
        JSONObject json = r.body.getJSONObject("chat_room");
        int type = json.getInt("type");
        String remoteId = r.body.optString("chat_user_id");
        if (type == P2P) {
            s.user(remoteId);
            if (remoteId.equals(r.userId)) {
                throw new ApiException(400, "A one-to-one room needs another user");
            }
            for (Room room : rooms(r.userId)) {
                if (room.type == P2P && room.members.containsKey(remoteId)) {
                    return new JSONObject().put("chat_room", roomJson(room, r));
                }
            }
        } else if (type != GROUP) {
            throw new ApiException(400, "Unknown room type " + type);
        }
        Room room = new Room(String.valueOf(++mLastRoomId), type, json.optString("name"));
        room.members.put(r.userId, ACCEPTED);
        if (type == P2P) {
            room.members.put(remoteId, NOT_ACCEPTED);
        }
        mRooms.put(room.id, room);
        return new JSONObject().put("chat_room", roomJson(room, r));
    }

    private JSONObject rooms(Request r) throws Exception {
        String type = r.body.optString("type");
        List<Room> rooms = new ArrayList<>();
        for (Room room : rooms(r.userId)) {
            if (type.isEmpty() || (type.equals("p2p") && room.type == P2P) || (type.equals("group") && room.type == GROUP)
                    || (type.equals("unread") && unreadCount(room, r.userId) > 0)) {
                rooms.add(room);
            }
        }
        rooms.sort(Comparator.comparingLong((Room room) -> room.modified).reversed());
        int offset = Math.min(r.body.optInt("offset"), rooms.size());
        int limit = r.body.optInt("limit");
        JSONArray array = new JSONArray();
        for (Room room : rooms.subList(offset, limit > 0 ? Math.min(rooms.size(), offset + limit) : rooms.size())) {
            array.put(roomJson(room, r));
        }
        return new JSONObject().put("chat_rooms", array);
    }

    private JSONObject members(Request r) throws Exception {
        Room room = member(r.body.optString("chat_room_id"), r.userId);
        JSONArray array = new JSONArray();
        for (Map.Entry<String, Integer> member : room.members.entrySet()) {
            array.put(s.userApi.userJson(member.getKey(), r).put("accepted", member.getValue()));
        }
        return new JSONObject().put("chat_room_members", array);
    }

    private JSONObject leave(Request r) throws Exception {
        for (String id : ApiServer.strings(r.body.getJSONArray("id"))) {
            Room room = member(id, r.userId);
            room.members.remove(r.userId);
            if (room.members.isEmpty()) {
                mRooms.remove(id);
                mMessages.values().removeIf(message -> message.roomId.equals(id));
            }
        }
        return new JSONObject();
    }

    private JSONObject addMembers(Request r) throws Exception {
        Room room = member(r.body.optString("chat_room_id"), r.userId);
        if (room.type == P2P) {
            throw new ApiException(400, "A one-to-one room takes no more members");
        }
        for (String id : ApiServer.strings(r.body.getJSONArray("user_id"))) {
            s.user(id);
            room.members.putIfAbsent(id, NOT_ACCEPTED);
        }
        room.modified = now();
        return new JSONObject();
    }

    private JSONObject unreadRooms(Request r) throws Exception {
        int total = 0;
        for (Room room : rooms(r.userId)) {
            total += unreadCount(room, r.userId) > 0 ? 1 : 0;
        }
        return new JSONObject().put("total", total);
    }

    /** Fills a message from a create or update request. */
    private void fill(Message message, Request r, JSONObject json) throws Exception {
        message.info = json.optJSONObject("info") != null ? json.getJSONObject("info") : new JSONObject();
        message.body = json.optString("body");
        message.serviceId = r.body.optInt("message_service_id", json.optInt("message_service_id", CHAT));
        message.replyId = json.optString("reply_id");
        if (!message.replyId.isEmpty()) {
            Message replied = message(message.replyId, r.userId);
            if (!replied.roomId.equals(message.roomId)) {
                throw new ApiException(400, "A reply stays in its room");
            }
        }
        message.toUsers = ApiServer.strings(r.body.optJSONArray("to_user"));
        ApiServer.Upload upload = r.uploads.get("file");
        String stampId = message.info.optString("stamp_id");
        if (upload != null) {
            message.fileId = s.saveFile(upload.name, upload.data);
            message.serviceId = FILE;
        } else if (!stampId.isEmpty()) {
            message.fileId = mStampFiles.get(message.info.optString("stamp_book_id") + "/" + stampId);
            if (message.fileId == null) {
                throw new ApiException(404, "No stamp " + stampId);
            }
            message.serviceId = STAMP;
        } else if (message.serviceId != FILE) {
            message.fileId = null;
        }
        if (message.body.isEmpty() && message.fileId == null) {
            throw new ApiException(400, "An empty message");
        }
        message.modified = now();
        mRooms.get(message.roomId).modified = message.modified;
    }

    private JSONObject createMessage(Request r) throws Exception {
        JSONObject json = r.body.getJSONObject("message");
        // Stamps come with the room as "thread_id" beside the message.
        Room room = member(json.optString("chat_room_id", r.body.optString("thread_id")), r.userId);
        Message message = new Message(mLastMessageId + 1, room.id, r.userId);
        fill(message, r, json);
        mMessages.put(++mLastMessageId, message);
        return new JSONObject().put("id", String.valueOf(message.id)).put("message", messageJson(message, r));
    }

    private JSONObject updateMessage(Request r) throws Exception {
        JSONObject json = r.body.getJSONObject("message");
        Message message = message(json.optString("id"), r.userId);
        if (!message.senderId.equals(r.userId)) {
            throw new ApiException(403, "Only the sender edits a message");
        }
        fill(message, r, json);
        return new JSONObject().put("message", messageJson(message, r))
                .put("attachment_url", s.fileUrl(r.baseUrl, message.fileId))
                .put("thumbnail_url", s.thumbnailUrl(r.baseUrl, message.fileId));
    }

    private JSONObject deleteMessages(Request r) throws Exception {
        member(r.body.optString("chat_room_id"), r.userId);
        List<Message> deleted = new ArrayList<>();
        for (String id : ApiServer.strings(r.body.getJSONArray("message_id"))) {
            Message message = message(id, r.userId);
            if (!message.senderId.equals(r.userId)) {
                throw new ApiException(403, "Only the sender deletes a message");
            }
            deleted.add(message);
        }
        for (Message message : deleted) {
            mMessages.remove(message.id);
        }
        return new JSONObject();
    }

    private JSONObject read(Request r) throws Exception {
        member(r.body.optString("chat_room_id"), r.userId);
        for (String id : ApiServer.strings(r.body.getJSONArray("message_id"))) {
            message(id, r.userId).readBy.add(r.userId);
        }
        return new JSONObject();
    }

    private JSONObject messages(Request r, String keyword) throws Exception {
        Room room = member(r.body.optString("chat_room_id"), r.userId);
        String lower = keyword.toLowerCase(Locale.ROOT);
        List<Message> found = new ArrayList<>();
        for (Message message : messages(room.id)) {
            String text = (message.body + " " + (message.fileId == null ? "" : s.fileName(message.fileId)))
                    .toLowerCase(Locale.ROOT);
            if (text.contains(lower)) {
                found.add(message);
            }
        }
        return new JSONObject().put("messages", messagesJson(ApiServer.page(found, message -> message.id,
                r.body.optString("message_id"), r.body.optInt("limit")), r));
    }

    private JSONObject replies(Request r) throws Exception {
        Message message = message(r.body.optString("id"), r.userId);
        List<Message> list = new ArrayList<>();
        list.add(message);
        for (Message other : mMessages.values()) {
            if (other.replyId.equals(String.valueOf(message.id))) {
                list.add(other);
            }
        }
        return new JSONObject().put("replies", messagesJson(list, r));
    }

    /** The message and the messages it replies to, up the chain, oldest first. */
    private JSONObject repliedList(Request r) throws Exception {
        List<Message> list = new ArrayList<>();
        for (Message message = message(r.body.optString("id"), r.userId); message != null;
                message = message.replyId.isEmpty() ? null : mMessages.get(Long.parseLong(message.replyId))) {
            list.add(0, message);
        }
        return new JSONObject().put("messages", messagesJson(list, r));
    }

    private JSONObject unreadMembers(Request r) throws Exception {
        Message message = message(r.body.optString("message_id"), r.userId);
        JSONArray unread = new JSONArray();
        JSONArray read = new JSONArray();
        for (String id : mRooms.get(message.roomId).members.keySet()) {
            if (!id.equals(message.senderId)) {
                JSONObject user = s.user(id);
                (message.readBy.contains(id) ? read : unread).put(new JSONObject().put("user_id", id)
                        .put("full_name", user.getString("full_name"))
                        .put("full_name_furigana", user.optString("full_name_furigana"))
                        .put("thumbnail_url", s.thumbnailUrl(r.baseUrl, user.optString("avatar", null))));
            }
        }
        return new JSONObject().put("unread_members", unread).put("read_members", read);
    }

    private JSONObject stampBooks(Request r) throws JSONException {
        JSONArray books = s.seed.getJSONArray("stamp_books");
        JSONArray array = new JSONArray();
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            array.put(new JSONObject().put("id", book.getString("id")).put("name", book.getString("name"))
                    .put("thumbnail_url", s.fileUrl(r.baseUrl, mStampFiles.get(book.getString("id")))));
        }
        return new JSONObject().put("stamp_books", array);
    }

    private JSONObject stamps(Request r) throws Exception {
        JSONArray books = s.seed.getJSONArray("stamp_books");
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if (book.getString("id").equals(r.body.optString("stamp_book_id"))) {
                JSONArray array = new JSONArray();
                JSONArray stamps = book.getJSONArray("stamps");
                for (int j = 0; j < stamps.length(); j++) {
                    String id = stamps.getJSONObject(j).getString("id");
                    array.put(new JSONObject().put("id", id).put("name", stamps.getJSONObject(j).getString("name"))
                            .put("attachment_url", s.fileUrl(r.baseUrl, mStampFiles.get(book.getString("id") + "/" + id))));
                }
                return new JSONObject().put("stamps", array);
            }
        }
        throw new ApiException(404, "No stamp book " + r.body.optString("stamp_book_id"));
    }
}
