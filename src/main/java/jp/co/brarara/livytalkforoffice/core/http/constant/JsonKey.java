/*
 * Names the JSON keys for an error object and for its code and message.
 */
package jp.co.brarara.livytalkforoffice.core.http.constant;

public final class JsonKey {

	public static final String ERROR = "error";

	public static final String CODE = "code";

	public static final String ERROR_MESSAGE = "message";
}
