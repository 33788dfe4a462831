package jp.co.brarara.livytalkforoffice.chatcontroller;

import android.text.TextUtils;

import java.util.Comparator;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.MessageStatus;

/**
 * MessageAscCompareByCreatedDate
 *
 */
public class MessageAscCompareByCreatedDate implements Comparator<Message>{

    /**
     * Oldest first by created time; messages still sending always come after the rest.
     */
    private final static String TAG = MessageAscCompareByCreatedDate.class.getSimpleName();

    private static final int LESS_THAN = -1;
    private static final int GREATER_THAN = 1;
    private static final int EQUAL = 0;

    /**
     * A null on the left sorts first and a null on the right sorts last, so two nulls give -1 both
     * ways.
     */
    public int compare(Message lhs, Message rhs) {
        if(lhs==null)
            return LESS_THAN;
        if(rhs==null)
            return GREATER_THAN;
        // Equal messages stop here, before any status or time checks.
        if(lhs.equals(rhs))
            return EQUAL;

        //if status of any message is SENDING, just show it after other messages
        if(lhs.getStatus()== MessageStatus.SENDING && rhs.getStatus()!=MessageStatus.SENDING)
            return GREATER_THAN;
        // Two messages that are both sending fall through and are compared by time.
        if(rhs.getStatus()== MessageStatus.SENDING && lhs.getStatus()!=MessageStatus.SENDING)
            return LESS_THAN;

        //check createdTime
        if(!TextUtils.isEmpty(lhs.getCreatedTime())) {
            // A message without a created time sorts before one that has a time.
            if(TextUtils.isEmpty(rhs.getCreatedTime()))
                return GREATER_THAN;
            else{
                long lhsDate;
                try {
                    lhsDate = Long.parseLong(lhs.getCreatedTime());
                }catch (Exception e) {
                    //should not come here
                    LogUtils.error(TAG, e);
                    // If the left time can't be parsed, the left message sorts first.
                    return LESS_THAN;
                }

                long rhsDate;
                try {
                    rhsDate = Long.parseLong(rhs.getCreatedTime());
                }catch (Exception e) {
                    //in case invalid created time, anyway send it after the other one
                    LogUtils.error(TAG, e);
                    // If the right time can't be parsed, the left message sorts last.
                    return GREATER_THAN;
                }

                if (lhsDate > rhsDate)
                    return GREATER_THAN;
                else if (lhsDate == rhsDate)
                    return EQUAL;
                else
                    return LESS_THAN;
            }
        }else{
            // A left message with no created time sorts first, unless the right one has none either.
            if(TextUtils.isEmpty(rhs.getCreatedTime()))
                return EQUAL;
            return LESS_THAN;
        }
    }
}
