/*
 * Gathers request path strings for chat room, message, stamp and stamp book operations. Each path
 * is a slash, a resource segment and an action segment, such as /chat_rooms/join, and the class
 * holds only constants.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller.constant;

/**
 * APIクラス.
 */
public final class RequestApiChat {
    /**
     * Shares the /chat_rooms prefix with the room paths below and differs from them only in its
     * action segment.
     */
    public static final String API_CHAT_ROOM_GET_MEMBER = "/chat_rooms/get_member";

    public static final String API_CHAT_ROOM_JOIN = "/chat_rooms/join";
    public static final String API_CHAT_ROOM_CREATE = "/chat_rooms/create";
    public static final String API_CHAT_ROOM_GET = "/chat_rooms/get";
    public static final String API_CHAT_ROOM_UPDATE = "/chat_rooms/update";
    public static final String API_CHAT_ROOM_LEAVE = "/chat_rooms/leave";
    /**
     * The unread count uses the action num_unread, unlike API_CHAT_UNREAD_ROOM_GET, whose action
     * is get_unread_rooms.
     */
    public static final String API_CHAT_ROOM_UNREAD_NUMBER = "/chat_rooms/num_unread";


    /** roomにメンバーを追加**/
    public static final String API_CHAT_ROOM_ADD_MEMBER = "/chat_rooms/add_member";


    /** 未読のroom**/
    public static final String API_CHAT_UNREAD_ROOM_GET = "/chat_rooms/get_unread_rooms";



    /** routine path of message API. */
    public static final String API_MESSAGE_CREATE = "/messages/create";
    public static final String API_MESSAGE_READ = "/messages/read";
    public static final String API_MESSAGE_UPDATE = "/messages/update";
    public static final String API_MESSAGE_DELETE = "/messages/delete";
    /**
     * Four paths end in /get_list (messages, stamps, stamp_books and chat_rooms), so only the
     * first segment tells them apart.
     */
    public static final String API_LOAD_MESSAGES = "/messages/get_list";
    public static final String API_GET_LIST_STAMP = "/stamps/get_list";
    public static final String API_GET_LIST_STAMP_BOOK = "/stamp_books/get_list";
    public static final String API_SEARCH_MESSAGES = "/messages/search";
    public static final String API_LOAD_CHAT_ROOM = "/chat_rooms/get_list";
    public static final String API_MESSAGE_GET_UNREAD_MEMBER = "/messages/get_unread_member";
    public static final String API_LOAD_REPLY_MESSAGES = "/messages/get_replies";
    public static final String API_LOAD_MESSAGES_REPLIED = "/messages/get_replied_list";
}
