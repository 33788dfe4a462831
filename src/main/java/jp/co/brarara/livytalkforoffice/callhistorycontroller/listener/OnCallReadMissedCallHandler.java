/*
 * Callback for a mark-missed-calls-read request: a done notice on success, or an error code and
 * message on failure.
 */
package jp.co.brarara.livytalkforoffice.callhistorycontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * OnCallReadMissedCallHandler
 *
 */
public interface OnCallReadMissedCallHandler {

    void onCallReadMissedCallDone();

    void onCallReadMissedCallFailed(ErrorCode errorCode, String message);
}
