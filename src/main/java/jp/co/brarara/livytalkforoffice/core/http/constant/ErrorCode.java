/*
 * Defines the app's error codes and converts three kinds of failure input into them: raw HTTP
 * status codes, values of the HTTP library's HttpError enum, and numeric codes sent by the server.
 * Client-side constants carry -1 as their value, while server-side ones carry the number the
 * server sends, which fromServer compares against. Each converter falls back to UNKNOWN for input
 * it does not map.
 */
package jp.co.brarara.livytalkforoffice.core.http.constant;

import java.net.HttpURLConnection;

import jp.co.brarara.core.http.HttpError;

public enum ErrorCode {
	/*****Client Side Error*******/
	HTTP_CONNECTION_FAILED,
	HTTP_AUTHENTICATION_FAILED,
	HTTP_INTERNAL_SERVER_ERROR,
	HTTP_WRONG_REQUEST,
	NETWORK_TIMEOUT,
	UNKNOWN,
	SERVER_WRONG_RESPONSE,
	DISCONNECTED,

	/*****Server Side Error*******/
	SERVER_FUNCTION_DISABLED(1),
	ACCOUNT_EXPIRY(2),

	SERVER_INVALID_INPUT(400),
	SERVER_AUTHENTICATION_FAILED(401),
	SERVER_OAUTH_EXCEPTION(403),
	SERVER_RESOURCE_NOT_FOUND(404),
	SERVER_OPERATION_TIMEOUT(408),
	SERVER_INTERNAL_ERROR(500),
	SERVER_BUSY(503);

	/**
	 * -1 for client-side codes, otherwise the server's numeric code; getValue exposes it.
	 */
	private final int mValue;

	private ErrorCode() {
		mValue = -1;
	}

	private ErrorCode (int value) {
        mValue = value;
    }

	/**
	 * Groups HTTP statuses into coarse client-side codes: 400 and 404 give HTTP_WRONG_REQUEST, 401
	 * and 403 authentication failure, 500 internal error, 408 and 503 NETWORK_TIMEOUT, and
	 * anything else, including 200, gives UNKNOWN.
	 */
	public static ErrorCode fromHttp(int statusCode) {
		ErrorCode code = null;
		switch (statusCode) {
			case HttpURLConnection.HTTP_BAD_REQUEST:
			case HttpURLConnection.HTTP_NOT_FOUND:
				code = HTTP_WRONG_REQUEST;
				break;
			case HttpURLConnection.HTTP_UNAUTHORIZED:
			case HttpURLConnection.HTTP_FORBIDDEN:
				code = HTTP_AUTHENTICATION_FAILED;
				break;
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				code = HTTP_INTERNAL_SERVER_ERROR;
				break;
			case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
			case HttpURLConnection.HTTP_UNAVAILABLE:
				code = NETWORK_TIMEOUT;
				break;
			default:
				code = UNKNOWN;
				break;
		}

		return code;
	}

	/**
	 * Maps each handled HttpError constant to the same-named code here, and unmatched ones to
	 * UNKNOWN; a null argument throws NullPointerException at the switch.
	 */
	public static ErrorCode fromHttpError(HttpError httpError) {
		ErrorCode code = UNKNOWN;

		switch (httpError) {
			case HTTP_AUTHENTICATION_FAILED:
				code = HTTP_AUTHENTICATION_FAILED;
				break;
			case DISCONNECTED:
				code = DISCONNECTED;
				break;
			case HTTP_CONNECTION_FAILED:
				code = HTTP_CONNECTION_FAILED;
				break;
			case HTTP_INTERNAL_SERVER_ERROR:
				code = HTTP_INTERNAL_SERVER_ERROR;
				break;
			case HTTP_WRONG_REQUEST:
				code = HTTP_WRONG_REQUEST;
				break;
			case NETWORK_TIMEOUT:
				code = NETWORK_TIMEOUT;
				break;
			case SERVER_INVALID_INPUT:
				code = SERVER_INVALID_INPUT;
				break;
			case SERVER_OAUTH_EXCEPTION:
				code = SERVER_OAUTH_EXCEPTION;
				break;
			default :
				break;
		}

		return code;
	}

	/**
	 * Matches against the server-side numbers, so fromServer(401) gives
	 * SERVER_AUTHENTICATION_FAILED while fromHttp(401) gives HTTP_AUTHENTICATION_FAILED; -1 and
	 * unlisted numbers give UNKNOWN.
	 */
	public static ErrorCode fromServer(int statusCode) {
		ErrorCode code = UNKNOWN;

		if (statusCode == SERVER_INVALID_INPUT.mValue) {
			code = SERVER_INVALID_INPUT;
		} else if (statusCode == SERVER_AUTHENTICATION_FAILED.mValue) {
			code = SERVER_AUTHENTICATION_FAILED;
		} else if (statusCode == SERVER_OAUTH_EXCEPTION.mValue) {
			code = SERVER_OAUTH_EXCEPTION;
		} else if (statusCode == SERVER_RESOURCE_NOT_FOUND.mValue) {
			code = SERVER_RESOURCE_NOT_FOUND;
		} else if (statusCode == SERVER_OPERATION_TIMEOUT.mValue) {
			code = SERVER_OPERATION_TIMEOUT;
		} else if (statusCode == SERVER_BUSY.mValue) {
			code = SERVER_BUSY;
		} else if (statusCode == SERVER_INTERNAL_ERROR.mValue) {
			code = SERVER_INTERNAL_ERROR;
		} else if (statusCode == SERVER_FUNCTION_DISABLED.mValue) {
			code = SERVER_FUNCTION_DISABLED;
		} else if (statusCode == ACCOUNT_EXPIRY.mValue) {
			code = ACCOUNT_EXPIRY;
		}

		return code;
	}

	public int getValue() {
		return mValue;
	}

	@Override
	public String toString(){
		// Wraps the constant name in brackets, e.g. "[SERVER_BUSY]", so this text cannot be passed
		// back to valueOf.
		return "["+super.toString()+"]";
	}
}
