package jp.co.brarara.livytalkforoffice.core.push.constant;

/**
 * Type of a push message
 *
 */
public enum PushMessageType {
    /**
     * Post message
     */
    MESSAGE_CREATE,
    /**
     *  Delete message
     */
    MESSAGE_DELETE,
    /**
     * Update message
     */
    MESSAGE_UPDATE,
    /**
     * Update thread read status
     */
    THREAD_READ,
    /**
     * Create thread
     */
    THREAD_CREATE,
    /**
     * Update thread
     */
    THREAD_UPDATE,
    /**
     * Add member to thread
     */
    THREAD_ADD_MEMBER,
    /**
     * Delete member in thread
     */
    THREAD_DELETE_MEMBER,
    /**
     * Change user relation DELETE
     */
    CONTACT_DELETE,
    /**
     * Change user relation UPDATE
     */
    CONTACT_UPDATE,
    /**
     * Received from server if user logs in from another device
     */
    LOGIN_OTHER_DEVICE,
    /**
     * When user change profile
     */
    USER_STATUS;

    /**
     * Get enum item in values by index
     */
    public static PushMessageType valueOf(int index) {
        // Throws ArrayIndexOutOfBoundsException for a negative index or one at or past the number
        // of constants, for example 12 with the twelve values here.
        return PushMessageType.values()[index];
    }

    /**
     * Get the index of this item in values
     */
    public int toValue() {
        // The value is the declaration position, so reordering, inserting or removing constants
        // changes every index sent or stored; add new types only at the end.
        return ordinal();
    }
}
