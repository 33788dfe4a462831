package jp.co.brarara.livytalkforoffice.chatcontroller.item;

/**
 * Stored and parcelled by ordinal, so the order of these constants is part of the data format.
 */
public enum  MessageStatus{
    SENDING,        // Message is sending
    SENT_SUCCESSFUL,        // Message is sent successful
    SENT_FAIL;         // Message is sent fail

    /**
     * Throws ArrayIndexOutOfBoundsException for a value outside 0 to 2.
     */
    public static MessageStatus valueOf(int status){
        return values()[status];
    }

    public int toValue(){
        return this.ordinal();
    }
}
