/*
 * Maps each message service kind to a numeric id and a lower-case name, and back again.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller.constant;

import android.text.TextUtils;

/** message service type **/
public enum MessageServiceType {
    CHAT(4, "chat"),
    FILE(6, "file"),
    STAMP(8, "stamp"),;

    private String mValue;
    private int mId;

    MessageServiceType(int id, String v) {
        this.mValue = v;
        this.mId = id;
    }

    public static MessageServiceType from(String value) {
        // Null, empty and unmatched strings all give CHAT; matching is case-sensitive, so "File"
        // gives CHAT.
        return TextUtils.isEmpty(value) ? CHAT : value.equals(FILE.mValue) ? FILE : value.equals(STAMP.mValue) ? STAMP : CHAT;
    }

    public static MessageServiceType from(int value) {
        // Any id other than 6 or 8 gives CHAT, for example 0 or 5.
        return value == FILE.mId ? FILE : value == STAMP.mId ? STAMP : CHAT;
    }

    public int getId() {
        return mId;
    }

    public String getValue() {
        return mValue;
    }
}
