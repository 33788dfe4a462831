package jp.co.brarara.livytalksmof.contact.constant;

/**
 * Commands of a contact row: call the contact, chat with them or open their details.
 */
public enum CommandType {
    CALL,
    CHAT,
    DETAIL
}
