/*
 * Callback that reports an unread call-record count as an int, or an error code and message on
 * failure.
 */
package jp.co.brarara.livytalkforoffice.callhistorycontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

public interface OnCallRecordUnreadCountHandler {

    void onCallRecordUnreadLoadDone(int count);

    void onCallRecordUnreadLoadFailed(ErrorCode errorCode, String message);
}
