/*
 * Lists the call screen states, and valueOf(int) and toValue() convert between a state and its
 * declaration ordinal.
 */
package jp.co.brarara.livytalksmof.call.constant;

public enum CallView {
    READY,

    NOT_READY,

    INCOMING,

    OUTGOING,

    OUTGOING_RINGING,

    INCALL,

    DISCONNECT,

    OUTGOING_FAILED;

    public static CallView valueOf(final int i) {
        return values()[i];
    }

    public int toValue() {
        return ordinal();
    }
}
