/*
 * Callback pair for an unread-count request: the group's and the total unread numbers, or an error
 * code and message.
 */
package jp.co.brarara.livytalksmof.history.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

public interface OnGetUnreadNumberListener {
    void onGetUnreadNumberDone(int unreadNumberOfThisGroup, int totalUnreadNumber);

    void onGetUnreadNumberFailed(ErrorCode errorCode, String messageError);
}
