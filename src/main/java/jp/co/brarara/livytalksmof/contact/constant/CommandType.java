package jp.co.brarara.livytalksmof.contact.constant;

/**
 * Commands of a contact row: call the contact or chat with them.
 */
public enum CommandType {
    CALL,
    CHAT
}
