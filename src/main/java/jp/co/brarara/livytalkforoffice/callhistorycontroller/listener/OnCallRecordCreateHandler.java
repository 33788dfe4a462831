/*
 * Callback for creating a call record: success hands back the created CallRecord, and failure
 * hands back an error code and message.
 */
package jp.co.brarara.livytalkforoffice.callhistorycontroller.listener;

import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * OnCallRecordCreateHandler
 *
 */
public interface OnCallRecordCreateHandler {

    void onCallHistoryCreateDone(CallRecord callRecord);

    void onCallHistoryCreateFailed(ErrorCode errorCode, String message);

}
