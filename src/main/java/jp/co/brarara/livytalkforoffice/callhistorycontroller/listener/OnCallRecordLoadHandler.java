/*
 * Callback for loading call records: success delivers the loaded list of CallRecord, and failure
 * delivers an error code and message instead.
 */
package jp.co.brarara.livytalkforoffice.callhistorycontroller.listener;

import java.util.List;

import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * OnCallRecordLoadHandler
 *
 */
public interface OnCallRecordLoadHandler {

    void onCallRecordLoadDone(List<CallRecord> result);

    void onCallRecordLoadFailed(ErrorCode errorCode, String message);

}
