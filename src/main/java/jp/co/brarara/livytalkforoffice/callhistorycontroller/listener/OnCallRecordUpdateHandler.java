/*
 * Update callback whose success method takes no arguments and whose failure method carries an
 * error code and message.
 */
package jp.co.brarara.livytalkforoffice.callhistorycontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * OnCallRecordUpdateHandler
 *
 */
public interface OnCallRecordUpdateHandler {

    void onCallHistoryCreateDone();

    void onCallHistoryCreateFailed(ErrorCode errorCode, String message);

}
