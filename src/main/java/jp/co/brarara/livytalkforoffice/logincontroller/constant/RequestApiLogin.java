/*
 * Relative endpoint paths for the version, region, login, logout, service, call status and user
 * profile requests, kept as constants so request code names each path in one place.
 */
package jp.co.brarara.livytalkforoffice.logincontroller.constant;

public final class RequestApiLogin {
    public static final String API_GET_LATEST_VERSION = "/versions/latest";
    public static final String API_GET_REGION = "/users/get_region";
    /**
     * Every path here begins with a slash and names no host or query string.
     */
    public static final String API_LOGIN = "/users/login";
    public static final String API_CHECK_SERVICE_ID = "/users/check_service";
    public static final String API_CHECK_CALL_STATUS = "/users/check_call_status";
    public static final String API_LOGOUT = "/users/logout";
    public static final String API_USERS_CHANGE_PASSWORD = "/users/change_password";
    public static final String API_USER_GET_PROFILE = "/users/get";
    public static final String API_USER_UPLOAD_AVATAR = "/users/upload_avatar";
    public static final String API_USER_UPDATE = "/users/update";
}
