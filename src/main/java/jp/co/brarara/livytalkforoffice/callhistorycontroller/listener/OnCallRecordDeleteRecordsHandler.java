/*
 * Callback for deleting call records: a no-argument success notice, or a failure notice with an
 * error code and message.
 */
package jp.co.brarara.livytalkforoffice.callhistorycontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * OnCallRecordDeleteRecordsHandler
 *
 */
public interface OnCallRecordDeleteRecordsHandler {

    void onCallRecordDeleteSuccessful();

    void onCallRecordDeleteFailed(ErrorCode errorCode, String message);
}
