/*
 * Orders chat rooms by updated time descending, newest first, by giving LESS_THAN a positive value
 * and GREATER_THAN a negative one. A null room is moved to the end, whichever side it is on. Rooms
 * with empty or unparseable times go after rooms with valid times. Rooms whose times are both
 * empty, or both unparseable, compare as EQUAL.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller;

import android.text.TextUtils;

import java.util.Comparator;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;

/**
 * RoomChatDescCompareByUpdatedDate
 *
 */
public class RoomChatDescCompareByUpdatedDate implements Comparator<RoomChat>{

    private final static String TAG = RoomChatDescCompareByUpdatedDate.class.getSimpleName();

    /**
     * A positive LESS_THAN places the left room after the other, which turns the ascending logic
     * below into descending order.
     */
    private static final int LESS_THAN = 1;
    private static final int GREATER_THAN = -1;
    private static final int EQUAL = 0;

    public int compare(RoomChat lhs, RoomChat rhs) {
        if(lhs==null)
            return LESS_THAN;
        if(rhs==null)
            return GREATER_THAN;
        // This checks identity rather than equals, so two distinct but equal rooms still go
        // through the time comparison.
        if(lhs == rhs)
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
                    // If the left time can't be parsed, that room goes to the end,
                    // level with a right room whose time can't be parsed either.
                    return isValidTime(rhs.getUpdatedTime()) ? LESS_THAN : EQUAL;
                }

                long rhsDate;
                try {
                    rhsDate = Long.parseLong(rhs.getUpdatedTime());
                }catch (Exception e) {
                    //discard invalid data
                    LogUtils.error(TAG, e);
                    // The left time parsed but the right one did not, so the valid left room goes
                    // first.
                    return GREATER_THAN;
                }

                // Example: "1500" vs "1200" returns -1, so the room updated at 1500 comes first.
                if (lhsDate > rhsDate)
                    return GREATER_THAN;
                else if (lhsDate == rhsDate)
                    return EQUAL;
                else
                    return LESS_THAN;
            }
        }else{
            if(TextUtils.isEmpty(rhs.getUpdatedTime()))
                return EQUAL;
            return LESS_THAN;
        }
    }

    /**
     * Any parse failure counts as invalid, including a null string, which makes Long.parseLong
     * throw NumberFormatException.
     */
    private static boolean isValidTime(String time) {
        try {
            Long.parseLong(time);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
