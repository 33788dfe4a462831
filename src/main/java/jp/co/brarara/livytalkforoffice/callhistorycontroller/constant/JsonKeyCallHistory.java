/*
 * String constants naming the fields of call history JSON. They cover a call's receiver and sender
 * details, its status, date, duration and direction, plus keys for lists, single and saved
 * records, ids, counts, limits and the read flag. The class holds only these constants.
 */
package jp.co.brarara.livytalkforoffice.callhistorycontroller.constant;

public final class JsonKeyCallHistory {

    public static final String ID = "id";

    public static final String RECEIVER_ID = "receiver_id";

    public static final String RECEIVER_NAME = "receiver_name";

    public static final String RECEIVER_NUMBER = "receiver_number";

    public static final String RECEIVER_NAME_FURIGANA = "receiver_name_furigana";

    public static final String RECEIVER_ORGANIZATION_ID = "receiver_organization_id";

    public static final String RECEIVER_ORGANIZATION_NAME = "receiver_organization_name";

    /**
     * The constant says department, but the key text is receiver_group_name. The string, not the
     * constant name, is what appears in the JSON.
     */
    public static final String RECEIVER_DEPARTMENT_NAME = "receiver_group_name";

    public static final String RECEIVER_THUMBNAIL_URL = "receiver_thumbnail_url";

    public static final String RECEIVER_PUBLIC_CHAT = "receiver_public_chat";

    public static final String RECEIVER_PUBLIC_CALL = "receiver_public_call";

    public static final String CALL_STATUS = "call_status";
    public static final String DATE = "date";
    public static final String DURATION = "duration";
    public static final String DIRECTION = "direction";

    public static final String SENDER_ID = "sender_id";

    public static final String SENDER_NAME = "sender_name";

    public static final String SENDER_NUMBER = "sender_number";

    public static final String SENDER_NAME_FURIGANA = "sender_name_furigana";

    public static final String SENDER_ORGANIZATION_ID = "sender_organization_id";

    public static final String SENDER_ORGANIZATION_NAME = "sender_organization_name";

    /**
     * Follows the same pattern as the receiver side: the key text is sender_group_name.
     */
    public static final String SENDER_DEPARTMENT_NAME = "sender_group_name";

    public static final String SENDER_THUMBNAIL_URL = "sender_thumbnail_url";

    public static final String SENDER_PUBLIC_CHAT = "sender_public_chat";

    public static final String SENDER_PUBLIC_CALL = "sender_public_call";

    /**
     * The plural and singular keys are separate strings (call_histories and call_history), so a
     * lookup using the wrong one finds nothing.
     */
    public static final String CALL_HISTORIES = "call_histories";
    public static final String NUMBER = "number";
    public static final String CALL_HISTORY_ID = "call_history_id";
    public static final String CALL_HISTORY = "call_history";
    public static final String SAVED_FAKE_ID = "saved_fake_id";
    public static final String SAVED_RECORD = "saved_record";
    public static final String SAVED_RECORDS = "saved_records";
    public static final String USER_ID = "user_id";

    /**
     * These keys must match the JSON text exactly, since key lookups are case-sensitive.
     */
    public static final String LIMIT = "limit";
    public static final String READ = "read";

    public static final String COUNT = "count";
}
