package jp.co.brarara.livytalkforoffice.logincontroller.constant;

/**
 * This class is a constant of show keys of Json
 */
public final class JsonKeyLogin {

    /**
     * Keys for the locale and password-change request bodies; the strings must match the server's
     * JSON field names exactly.
     */
    public static final String LOCALE = "locale";
    public static final String OLD_PASSWORD = "old_password";
    public static final String NEW_PASSWORD = "new_password";
    /**
     * The Constant for request login.
     */
    public static final String LOGIN_USER = "user";

    /**
     * The Constant for request login.
     */
    public static final String LOGIN_PASSWORD = "password";

    /**
     * The Constant for request login user id.
     */
    public static final String LOGIN_USERNAME = "username";

    /**
     * The Constant for request login id of service.
     */
    public static final String LOGIN_SERVICE_ID = "service_id";

    /**
     * The Constant for user's id.
     */
    public static final String ID = "id";

    /**
     * The Constant for user's name.
     */
    public static final String NAME = "name";

    /**
     * The Constant for user's fullname.
     */
    public static final String FULL_NAME = "full_name";

    /**
     * The Constant for user's full_name_furigana.
     */
    public static final String FULL_NAME_FURIGANA = "full_name_furigana";

    /**
     * The Constant for user's thumbnail_url.
     */
    public static final String THUMBNAIL_URL = "thumbnail_url";

    /**
     * The Constant for user's version.
     */
    public static final String VERSION = "version";

    /**
     * The Constant for user's url.
     */
    public static final String URL = "url";

    /**
     * The Constant for user's organization_id.
     */
    public static final String ORGANIZATION_ID = "organization_id";

    /**
     * The Constant for user's group_id.
     */
    public static final String GROUP_ID = "group_id";

    /**
     * The Constant for user's organization_name.
     */
    public static final String ORGANIZATION_NAME = "organization_name";

    /**
     * The Constant for user's group_name.
     */
    public static final String GROUP_NAME = "group_name";

    /**
     * The Constant for user's flag sip access.
     */
    public static final String SIP_ACCESS = "sip_access";

    /**
     * The Constant for user's sip username.
     */
    public static final String SIP_USERNAME = "sip_username";

    /**
     * The Constant for user's sip password.
     */
    public static final String SIP_PASSWORD = "sip_password";

    /**
     * The Constant for user's access token.
     */
    public static final String TOKEN_ACCESS = "token_access";

    /**
     * The Constant for user's external call flag.
     */
    public static final String EXTERNAL_CALL_FLAG = "external_call_flag";

    /**
     * The Constant for user's internal call flag.
     */
    public static final String INTERNAL_CALL_FLAG = "internal_call_flag";

    /**
     * The Constant for user's chat flag.
     */
    public static final String CHAT_FLAG = "chat_flag";

    /**
     * Key for the service number field in the user data.
     */
    public static final String SERVICE_NUMBER = "service_number";

    /**
     * Keys for the user's chat, call and notification settings; they share their names with the
     * UserSetting constants.
     */
    public static final String PUBLIC_CHAT = "public_chat";

    public static final String PUBLIC_CALL = "public_call";

    public static final String NOTIFY_CHAT = "notify_chat";

    public static final String NOTIFY_CALL = "notify_call";

    public static final String NOTIFY_DAYS = "notify_days";

    public static final String NOTIFY_HOURS = "notify_hours";

    /**
     * Keys for the user object and the region, device and option fields sent with it.
     */
    public static final String USER = "user";
    public static final String REGION = "region";
    public static final String DEVICE_TYPE = "device_type";
    public static final String DEVICE_UDID = "device_udid";
    public static final String USER_OPTIONS = "user_options";

    /**
     * Keys for generic values; the meaning of each is set by the server response.
     */
    public static final String KEY1 = "key1";
    public static final String KEY2 = "key2";
    public static final String KEY3 = "key3";
    public static final String KEY4 = "key4";
    public static final String API_URL = "api_url";
    /**
     * Keys for call status results, each holding one entry per user being checked.
     */
    public static final String IS_INTERNAL_CALL_ENABLE = "internal_call";
    public static final String IS_NOTIFY_STATUS = "notify_status";
    public static final String IS_ONLINE = "is_online";
    /**
     * The transfer user id keys map to parallel lists: entry i of each list refers to the same
     * user.
     */
    public static final String TRANSFER_USER_ID = "transfer_user_id";
    public static final String TRANSFER_USER_ID_IS_ONLINE = "transfer_user_id_is_online";
    public static final String TRANSFER_USER_ID_NOTIFY_STATUS = "transfer_user_id_notify_status";
    public static final String TRANSFER_USER_ID_INTERNAL_CALL = "transfer_user_id_internal_call";

}
