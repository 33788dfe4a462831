/*
 * Orders messages by updated time ascending, parsing each time string as a long. Null left
 * messages, empty times and unparseable times sort before valid ones, with empty times ahead of
 * unparseable ones. Messages that are equal, or that both have empty or both unparseable times,
 * compare as EQUAL.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller;

import android.text.TextUtils;

import java.util.Comparator;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;

/**
 * MessageAscCompareByUpdatedDate
 *
 */
public class MessageAscCompareByUpdatedDate implements Comparator<Message>{

    private final static String TAG = MessageAscCompareByUpdatedDate.class.getSimpleName();

    private static final int LESS_THAN = -1;
    private static final int GREATER_THAN = 1;
    private static final int EQUAL = 0;

    public int compare(Message lhs, Message rhs) {
        if(lhs==null)
            return LESS_THAN;
        if(rhs==null)
            return GREATER_THAN;
        // Messages equal by equals compare as EQUAL before any time is read.
        if(lhs.equals(rhs))
            return EQUAL;

        //check updatedTime
        if(!TextUtils.isEmpty(lhs.getUpdatedTime())) {
            if(TextUtils.isEmpty(rhs.getUpdatedTime()))
                return GREATER_THAN;
            else{
                long lhsDate;
                try {
                    lhsDate = Long.parseLong(lhs.getUpdatedTime());
                }catch (Exception e) {
                    //discard invalid data
                    LogUtils.error(TAG, e);
                    // If only the left time can't be parsed, the left message sorts first.
                    try {
                        // The right time is parsed only to test it, and the parsed value is
                        // discarded.
                        Long.parseLong(rhs.getUpdatedTime());
                    }catch (Exception e2) {
                        return EQUAL;
                    }
                    return LESS_THAN;
                }

                long rhsDate;
                try {
                    rhsDate = Long.parseLong(rhs.getUpdatedTime());
                }catch (Exception e) {
                    //discard invalid data
                    LogUtils.error(TAG, e);
                    // Reached only when the left time parsed, so the valid left message sorts
                    // after the invalid right one, mirroring the LESS_THAN case above.
                    return GREATER_THAN;
                }

                // Example: "1500" vs "1200" returns GREATER_THAN, so the later update is placed
                // last.
                if (lhsDate > rhsDate)
                    return GREATER_THAN;
                else if (lhsDate == rhsDate)
                    return EQUAL;
                else
                    return LESS_THAN;
            }
        }else{
            // A left message with no updated time sorts first, unless the right has none either.
            if(TextUtils.isEmpty(rhs.getUpdatedTime()))
                return EQUAL;
            return LESS_THAN;
        }
    }
}
