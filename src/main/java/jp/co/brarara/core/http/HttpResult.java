package jp.co.brarara.core.http;

import org.json.JSONObject;

/**
 * Result of one packet of an HttpTask: the JSON body on success, or the error code and message
 * on failure (the JSON object then stays null).
 */
public class HttpResult {
    /**
     * Stays null on failure, so callers check the error code first.
     */
    private JSONObject mJsonObject;
    private HttpError mErrorCode;
    /**
     * This starts empty, never null. The error code stays null until it is set.
     */
    private String mErrorMessage = "";

    public JSONObject getJsonObject() {
        return mJsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.mJsonObject = jsonObject;
    }

    public HttpError getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(HttpError errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }
}
