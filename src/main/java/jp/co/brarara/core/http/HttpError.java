package jp.co.brarara.core.http;

import java.net.HttpURLConnection;

/**
 * Failure categories handed to listeners in HttpResult.
 */
public enum HttpError {
    HTTP_CONNECTION_FAILED,

    //HTTP 401, 403 error
    HTTP_AUTHENTICATION_FAILED,

    /**
     * Account has expiry.
     */
    ACCOUNT_EXPIRY,

    //Error from server
    HTTP_INTERNAL_SERVER_ERROR,

    //HTTP 400, 404 error
    HTTP_WRONG_REQUEST,

    //Cannot connect server after 'n' seconds
    NETWORK_TIMEOUT,

    //Unknown reason
    UNKNOWN,

    //Cannot parse data from server
    SERVER_WRONG_RESPONSE,

    /**
     * Cannot post successful, something wrong with network.
     */
    DISCONNECTED,

    /**
     * Input for data to upload is invalid and request return exception.
     */
    SERVER_INVALID_INPUT,

    SERVER_OAUTH_EXCEPTION,
	;

    /**
     * Wraps the name in brackets, e.g. "[UNKNOWN]", so any code that compares toString() must
     * expect the brackets.
     */
    @Override
    public String toString() {
        return "[" + super.toString() + "]";
    }

    /**
     * Get HttpError enum from HTTP status code
     */
    public static HttpError fromHttp(int result) {
        // Only the listed status codes are mapped. Any other code, including 0 from an exception
        // built without a status, becomes UNKNOWN. A 503 counts as a timeout, not a server error.
        switch (result) {
            case HttpURLConnection.HTTP_UNAVAILABLE:
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                return NETWORK_TIMEOUT;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                return HTTP_INTERNAL_SERVER_ERROR;
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
                return HTTP_WRONG_REQUEST;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                return HTTP_AUTHENTICATION_FAILED;
            default:
                return UNKNOWN;
        }
    }
}
