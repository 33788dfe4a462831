/*
 * Holds the server paths, each starting with a slash, for setting or deleting the device token and
 * for reporting background status.
 */
package jp.co.brarara.livytalkforoffice.core.push.constant;

/**
 * API for push register/unregister
 *
 */
public final class RequestApi {
    public static final String API_REGISTER = "/users/set_device_token";
    public static final String API_UNREGISTER = "/users/delete_device_token";
    public static final String API_BACKGROUND_STATUS = "/users/set_background_status";
}
