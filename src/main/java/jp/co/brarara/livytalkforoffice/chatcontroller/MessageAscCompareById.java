/*
 * Orders messages by id ascending, comparing id length first and then the strings
 * lexicographically. This matches numeric order for digit ids without leading zeros. A null left
 * message, or a message with an empty id, sorts first.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller;

import android.text.TextUtils;

import java.util.Comparator;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;

/**
 * MessageAscCompareById
 *
 */
public class MessageAscCompareById implements Comparator<Message>{

    public int compare(Message lhs, Message rhs) {
        if(lhs==null)
            return -1;
        if(rhs==null)
            return 1;
        if(lhs.equals(rhs))
            return 0;

        //check id
        if(!TextUtils.isEmpty(lhs.getId())) {
            if(TextUtils.isEmpty(rhs.getId()))
                return 1;

            // Example: "9" vs "10" gives -1 on length alone, while "12" vs "10" falls through to
            // compareTo and gives a positive value.
            return (lhs.getId().length() >= rhs.getId().length()) ?
                    ((lhs.getId().length() > rhs.getId().length()) ? 1 : lhs.getId().compareTo(rhs.getId())) :
                    -1;

        }else{
            // A message with no id sorts before one with an id.
            if(TextUtils.isEmpty(rhs.getId()))
                return 0;
            return -1;
        }
    }
}
