/*
 * Collects the string keys used in push registration requests, server responses and notification
 * data, so the code that writes a payload and the code that reads it use the same names. The
 * constants are only plain strings and carry no logic; several of them share a value, so they are
 * interchangeable wherever they are used as map or JSON keys.
 */
package jp.co.brarara.livytalkforoffice.core.push.constant;

/**
 * Keys used in push requests, responses and notification data.
 *
 */
public class PushKey {

    // for device
    public static final String DEVICE_UUID = "device_udid";
    public static final String DEVICE_VERSION = "device_version";
    public static final String DEVICE_TYPE = "device_type";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String OLD_DEVICE_TOKEN = "old_device_token";

    public static final String DEFINED_NOTIFICATION_TYPES = "defined_notification_types";
    public static final String DEFINED_UI_TYPES = "defined_ui_types";
    public static final String DEFINED_UI_IN_ONE_AND_NEWEST_TYPES = "defined_ui_in_one_and_newest_types";

    /**
     * Device type value for Android
     */
    public static final String DEVICE_TYPE_ANDROID = "2";

    // data status push
    public static final String TYPE = "type";
    public static final String VALUE = "value";
    /**
     * The constant is named PARENT_ID, but its key is "chat_room_id", so search for that string
     * when matching server payloads.
     */
    public static final String PARENT_ID = "chat_room_id";
    public static final String USER_ID = "user_id";
    public static final String ADDED_USER_IDS = "added_user_ids";
    public static final String DELETED_USER_IDS = "deleted_user_ids";
    public static final String MESSAGE_ID = "message_id";
    public static final String ITEM_ID = "item_id";

    public static final String TIME = "time";

    /**
     * Name for group put in Bundle when show notification for push message
     */
    public static final String GROUPS = "groups";

    /**
     * Group key
     */
    public static final String GROUP_KEY = "group_key";

    /**
     * Group key title
     */
    public static final String GROUP_TITLE = "group_title";

    /**
     * These keys carry the identifier and icon resource of a grouped notification, alongside the
     * group key and title above.
     */
    public static final String GROUP_NOTIFICATION_ID = "group_notification_id";
    public static final String GROUP_NOTIFICATION_ICON_RESOURCE = "group_notification_icon_resource";

    // data push onResponse
    public static final String ID = "id";
    public static final String STATUS = "status";
    public static final String MESSAGE = "message";

    // group data
    public static final String GROUP_DATA = "group_data";
    /**
     * This holds the same string "type" as TYPE. Editing one of them does not change the other,
     * even where both are used to read the same payload.
     */
    public static final String GROUP_DATA_TYPE = "type";
    public static final String GROUP_DATA_ITEMS = "items";
    public static final String MODIFIER_ID = "modifier_id";
    public static final String MODIFIER_NAME = "modifier_name";
    public static final String CONTACT_USER_ID = "contact_user_id";

}
