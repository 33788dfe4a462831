/*
 * Holds string constants used as key names in chat JSON data, covering users, organizations, chat
 * rooms, messages, replies and stamps. The class is final and has only public static fields with
 * no methods or state, so callers read the constants directly. Strings are lower case with
 * underscores between words, though some, such as "username" and "filename", join their words with
 * none. Two constants share one string, as noted below.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller.constant;

/**
 * jsonkeyクラス.
 */
public final class JsonKeyChat {
    /**
     * ユーザID.
     */
    public static final String USER_ID = "user_id";

    /**
     * ユーザー名.
     */
    public static final String USER_NAME = "username";

    /**
     * チャットユーザID.
     */
    public static final String CHAT_USER_ID = "chat_user_id";

    /**
     * 総数.
     */
    public static final String TOTAL = "total";

    /**
     * 制限 変数 .
     */
    public static final String LIMIT = "limit";
    /**
     * Like every key here, this is a compile-time constant, so its string is copied into the code
     * that uses it, and changing the value means rebuilding those callers.
     */
    public static final String OFFSET = "offset";


    /**
     * レスポンス結果のJSONキー.message.
     */
    public static final String MESSAGE = "message";

    /**
     * レスポンス結果のJSONキー.messages.
     */
    public static final String MESSAGES = "messages";

    /**
     * ID.
     */
    public static final String ID = "id";

    /**
     * Type.
     */
    public static final String TYPE = "type";

    /**
     * 組織ID.
     */
    public static final String ORGANIZATION_ID = "organization_id";

    /**
     * 組織名.
     */
    public static final String ORGANIZATION_NAME = "organization_name";

    /**
     * stamp books.
     */
    public static final String STAMP_BOOKS = "stamp_books";

    /** SIPアカウント. **/
    public static final String SIP_ACCOUNT = "sip_account";

    /** グループの名前. **/
    public static final String GROUP_NAME = "group_name";

    /** text user name filed key. */
    public static final String FULL_NAME = "full_name";

    /** text user name phonétic field key. */
    public static final String FULL_NAME_FURIGANA = "full_name_furigana";

    /**
     * NAME and NAME_FURIGANA are separate keys from FULL_NAME and FULL_NAME_FURIGANA above; their
     * strings differ only by the full_ prefix.
     */
    public static final String NAME = "name";
    public static final String NAME_FURIGANA = "name_furigana";


    /**
     * P2P.
     */
    public static final String P2P = "p2p";

    /** Group. **/
    public static final String GROUP = "group";

    /** 既読. **/
    public static final String READ_MEMBERS = "read_members";

    /** 未読. **/
    public static final String UNREAD_MEMBERS = "unread_members";

    /** LeftMembers. **/
    public static final String LEFT_MEMBERS = "left_members";

    /** 未読数. **/
    public static final String UNREAD_MEMBER_COUNT = "unread_member_count";

    /**
     * KEYWORD is "keyword", a different key from MESSAGE_SEARCH_KEYWORD, whose string is
     * "search_keyword".
     */
    public static final String KEYWORD = "keyword";

    /** BBS. **/
    public static final String BBS = "bbs";

    /** MEMO. **/
    public static final String MEMO = "memo";

    /**
     * UNREAD and UNREAD_COUNT are separate keys from UNREAD_MEMBER_COUNT, whose string is
     * "unread_member_count".
     */
    public static final String UNREAD = "unread";
    public static final String UNREAD_COUNT = "unread_count";

    //!chat room
    public static final String CHAT_ROOM_MEMBERS = "chat_room_members";
    /**
     * CHAT_ROOM and CHAT_ROOMS differ only by a trailing s, giving a singular and a plural key.
     */
    public static final String CHAT_ROOM_ID = "chat_room_id";
    public static final String CHAT_ROOM = "chat_room";
    public static final String CHAT_ROOMS = "chat_rooms";

    //!message
    /** message local id. **/
    public static final String MESSAGE_LOCAL_ID = "local_id";

    /**
     * ZIP_FILE_SIZE is "zip_file_size", a different key from ATTACHMENT_SIZE below.
     */
    public static final String ZIP_FILE_SIZE = "zip_file_size";

    /** message service id **/
    public static final String MESSAGE_SERVICE_ID = "message_service_id";

    public static final String MESSAGE_SEARCH_KEYWORD = "search_keyword";

    /**
     * The string "accepted" matches the name of AcceptType.accepted, but here it is only a key
     * name and carries no state value.
     */
    public static final String ACCEPTED = "accepted";

    /**
     * 　ID of message.
     */
    public static final String MESSAGE_ID = "message_id";

    /**
     * message body
     */
    public static final String MESSAGE_BODY = "body";

    /** message stamp id. **/
    public static final String MESSAGE_STAMP_ID = "stamp_id";

    /** message stamp book id. **/
    public static final String MESSAGE_STAMP_BOOK_ID = "stamp_book_id";

    /** message info. **/
    public static final String MESSAGE_INFO = "info";

    /** modified. **/
    public static final String MODIFIED = "modified";

    /** deleted. **/
    public static final String DELETED = "deleted";

    /** deleted date **/
    public static final String DELETED_DATE = "deleted_date";

    /** created. **/
    public static final String CREATED = "created";

    /**
     * STAMP_BOOK_ID holds the same string as MESSAGE_STAMP_BOOK_ID, "stamp_book_id", so both
     * constants name one key.
     */
    public static final String STAMP_BOOK_ID = "stamp_book_id";
    /**
     * The key strings here do not follow the constant names: FILE_NAME is "filename" and
     * IS_ZIP_FILE is "is_zip".
     */
    public static final String FILE_NAME = "filename";
    public static final String ZIP_FILE_NAME = "zip_file_name";
    public static final String IS_ZIP_FILE = "is_zip";
    public static final String THUMBNAIL_URL = "thumbnail_url";

    public static final String TO_USER = "to_user";

    /**
     * ATTACHMENT_URL and ATTACHMENT_SIZE share the attachment_ prefix, while THUMBNAIL_URL above
     * does not.
     */
    public static final String ATTACHMENT_URL = "attachment_url";
    public static final String ATTACHMENT_SIZE = "attachment_size";

    public static final String STAMPS = "stamps";

    /**public call **/
    public static final String PUBLIC_CALL = "public_call";
    /**public chat **/
    public static final String PUBLIC_CHAT = "public_chat";

    /**thread id **/
    public static final String THREAD_ID = "thread_id";

    /**thread name **/
    public static final String THREAD_NAME = "thread_name";

    /** replies **/
    public static final String REPLIES = "replies";

    /** reply_user_id **/
    public static final String REPLY_USER_ID = "reply_user_id";

    /** reply id **/
    public static final String REPLY_ID = "reply_id";

    /** remote accepted **/
    public static final String REMOTE_ACCEPTED = "remote_accepted";
}
