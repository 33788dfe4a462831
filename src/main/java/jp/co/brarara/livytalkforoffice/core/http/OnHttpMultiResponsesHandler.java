/*
 * Callback for a batch of HTTP requests, receiving either one success or the failed packet indexes
 * with per-index codes and messages.
 */
package jp.co.brarara.livytalkforoffice.core.http;

import java.util.List;
import java.util.Map;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

interface OnHttpMultiResponsesHandler {
    void onHttpMultiResponsesFailed(List<Integer> failedIndexes, Map<Integer, ErrorCode> errorCodeMap, Map<Integer, String> errorMessageMap);

    void onHttpMultiResponsesSuccessful();
}
