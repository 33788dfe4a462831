/*
 * Shared HTTP settings: timeout and buffer sizes, header names and values, the JSON media type,
 * and the multipart upload content type built from a fixed boundary.
 */
package jp.co.brarara.core.http;

public class HttpConstant {
    public static final int TIMEOUT_CONNECTION = 15;
    public static final int SEGMENT_SIZE = 2 * 1024;
    public static final int TIMEOUT_DATA = 60;
    public static final int MAX_BUFFER_READ_FILE_SIZE = 1024 * 16; //16KB
    public static final String DATAS = "datas";

    /**
     * The qualified name lets this refer to BOUNDARY, which is declared below; both are constant
     * expressions, so the boundary text is already joined in.
     */
    public static final String CONTENT_TYPE_UPLOAD = "multipart/form-data; boundary=" + HttpConstant.BOUNDARY;
    public static final String BOUNDARY = "WebKitFormBoundaryE19zNvXGzXaLvS5C";

    /**
     * Format pattern for the Authorization header value; its %s slot takes the token.
     */
    public static final String HEADER_AUTHORIZATION_VALUE = "token_access %s";
    public static final String HEADER_CHARSET = "Accept-Charset";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String MEDIA_TYPE_JSON_VALUE = "application/json; charset=utf-8";

    public static final String KEEP_ALIVE = "Keep-Alive";
    public static final String HEADER_CONNECTION = "Connection";
    public static final String CLOSE = "close";

}
