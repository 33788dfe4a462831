/*
 * Callback pair for an HTTP request: success receives a JSON object, failure an ErrorCode and
 * message.
 */
package jp.co.brarara.livytalkforoffice.core.http.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

import org.json.JSONObject;

public interface OnHttpResponseHandler {
	void onHttpResponseSuccessful(JSONObject obj);
	void onHttpResponseFailed(ErrorCode errCode, String strErrorMessage);
}
