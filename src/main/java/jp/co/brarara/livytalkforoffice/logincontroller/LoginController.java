/*
 * Manages the login session of an Android client. It builds JSON request bodies, sends them
 * through the shared MessageController, and keeps the returned account data in two places:
 * SharedPreferences (through DeviceUtil) and MessageController's in-memory network parameters.
 * Login is a chain of two requests. The /users/login reply is parsed on a background AsyncTask,
 * which stores the owner id and token; only after that does the main-thread callback send
 * /users/get for the profile, whose outcome reports success or resets stored data. The singleton
 * keeps no session fields of its own, so the preferences file and MessageController are the shared
 * state, and loadData or ensureNetworkParameters copy stored values back into MessageController
 * after a restart.
 */
package jp.co.brarara.livytalkforoffice.logincontroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.brarara.core.http.item.FileUploadPacket;
import jp.co.brarara.core.http.item.GetPacket;
import jp.co.brarara.core.http.item.PostPacket;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.core.util.WebUtils;
import jp.co.brarara.livytalkforoffice.core.http.MessageController;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.http.listener.OnHttpResponseHandler;
import jp.co.brarara.livytalkforoffice.logincontroller.constant.UserSetting;
import jp.co.brarara.livytalkforoffice.logincontroller.item.Region;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnCheckCallStatusRequestHandler;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnCheckServiceIdHandler;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnGetLatestVersionRequestHandler;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnGetRegionListHandler;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnLoginRequestHandler;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnLogoutRequestHandler;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnUserSettingListener;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnUserUploadAvatarListener;
import jp.co.brarara.livytalkforoffice.logincontroller.utils.LoginLocaleUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton facade over the login-related API calls and their persisted results. Every getter
 * reads SharedPreferences on each call instead of caching, so values written by one caller are
 * seen at once by the others.
 */
@SuppressLint("DefaultLocale")
public final class LoginController {
    private static final String TAG = LoginController.class.getSimpleName();

    /**
     * The string values below are the persisted preference names, not just labels. Renaming a
     * value leaves previously saved data under the old name, where no getter will find it.
     */
    private static final String PREF_SERVER_URL           = "PREF_SERVER_URL";

    private static final String PREF_SERVICE_ID           = "PREF_SERVICE_ID";

    private static final String PREF_ORGANIZATION_ID      = "PREF_ORGANIZATION_ID";
    private static final String PREF_ORGANIZATION_NAME    = "PREF_ORGANIZATION_NAME";

    private static final String PREF_OWNER_ID             = "PREF_OWNER_ID";

    /**
     * The constant is named for the access token, but the stored key is "PREF_TOKEN"; that string
     * is what existing installs have on disk.
     */
    private static final String PREF_ACCESS_TOKEN         = "PREF_TOKEN";

    private static final String PREF_AUTO_LOGIN           = "PREF_AUTO_LOGIN";

    private static final String PREF_REMEMBER_PASSWORD    = "PREF_REMEMBER_PASSWORD";

    private static final String PREF_AUTO_START_APP       = "PREF_AUTO_START_APP";

    private static final String PREF_AUTO_CODEC_APP       = "PREF_AUTO_CODEC_APP";

    private static final String PREF_CODEC_APPLY          = "PREF_CODEC_APPLY";

    private static final String PREF_USER_NAME            = "PREF_USER_NAME";
    private static final String PREF_PASSWORD             = "PREF_PASSWORD";
    private static final String PREF_FULL_NAME            = "PREF_FULL_NAME";
    private static final String PREF_FULL_PHONETIC_NAME   = "PREF_FULL_PHONETIC_NAME";

    private static final String PREF_GROUP_ID             = "PREF_GROUP_ID";
    private static final String PREF_GROUP_NAME           = "PREF_GROUP_NAME";
    private static final String PREF_USER_AVATAR_URL      = "PREF_USER_AVATAR_URL";

    private static final String PREF_SIP_ACCESS           = "PREF_SIP_ACCESS";
    private static final String PREF_SIP_ID               = "PREF_SIP_ID";
    private static final String PREF_SIP_PASS             = "PREF_SIP_PASS";
    private static final String PREF_CERTIFICATE          = "PREF_CERTIFICATE";

    private static final String PREF_FLAG_CHAT            = "PREF_FLAG_CHAT";
    private static final String PREF_FLAG_INTERNAL_CALL   = "PREF_FLAG_INTERNAL_CALL";
    private static final String PREF_FLAG_EXTERNAL_CALL   = "PREF_FLAG_EXTERNAL_CALL";

    /**
     * Separator used by getServiceId to split the joined service id; it matches the "-" that
     * checkServiceId places between the four keys before saving.
     */
    private final String HYPHEN_MINUS = "-";

    /**
     * Sent as "device_type" in both the login and latest-version request bodies, and returned
     * unchanged by getDeviceType.
     */
    private static final String DEVICE_TYPE = "2";

    /**
     * Singleton instance of LoginController.
     */
    private static LoginController      sInstance          = null;

    /**
     * Private so that getInstance is the only way to obtain the controller.
     */
    private LoginController() {
        LogUtils.info(TAG, "Initiate memory!");
    }

    /**
     * Only logs the release; there is no resource to free because the instance holds no state.
     */
    @Override
    protected void finalize() throws Throwable {
        LogUtils.info(TAG, "Release memory!");
        super.finalize();
    }

    /**
     * Method for creating singleton instance of this class.
     *
     * @return sInstance is a singleton instance of this class.
     */
    public synchronized static LoginController getInstance() {
        // Lazily creates the instance on first use; the synchronized modifier keeps two threads
        // calling at once from creating two instances.
        if (sInstance == null) {
            sInstance = new LoginController();
        }
        return sInstance;
    }

    /**
     * Method for cleaning singleton instance of this class.
     */
    public static void cleanUp() {
        LogUtils.info(TAG, "Clear singleton object!");
        // Drops the reference so the next getInstance builds a new controller. Saved preferences
        // and MessageController's parameters are not touched.
        sInstance = null;
    }

    //===============================
    // USER ACTION
    //===============================

    /**
     * User login action.
     *
     * @param context
     *            context
     * @param locale
     *            client locale (example: Locale.JAPAN, Locale.US)
     * @param serviceId
     *            service id
     * @param version
     *            version
     * @param username
     *            username
     * @param password
     *            password
     * @param eventHandler
     *            OnLoginRequestHandler
     */
    public void login(Context context, Locale locale, String serviceId, String version, String username, String password, final OnLoginRequestHandler eventHandler) {

        // With no handler the request is never sent, because there would be nothing to report the
        // result to.
        if (null == eventHandler) {
            LogUtils.error(TAG, "Null Listener");
        } else {
            final Context destContext = context;
            // The device UUID and the locale string are computed here, on the calling thread, and
            // embedded in the body built by createLoginJson.
            final String udid = DeviceUtil.getUuid(context);
            final String strLocale = LoginLocaleUtils.getLocaleString(locale);
            final String strJson = createLoginJson(strLocale, serviceId, version, username, password, udid);
            // Username and password are kept in final locals so that the background task can save
            // them once the reply proves valid.
            final String destUsername = username;
            final String destPassword = password;

            PostPacket packet = new PostPacket(System.currentTimeMillis());
            packet.setParameter(strJson);
            packet.setApi("/users/login");
            // HTTP-level failures go straight to onLoginFailed; a successful reply is parsed off
            // the calling thread before anything is reported.
            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                    eventHandler.onLoginFailed(errorCode, messageError);
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {

                    // The Boolean result is three-valued: null means an update is needed, true
                    // means the login data was stored, and false means the reply lacked an id or a
                    // token.
                    AsyncTask<JSONObject, Void, Boolean> task = new AsyncTask<JSONObject, Void, Boolean>() {
                        private String updateUrl;

                        @Override
                        protected Boolean doInBackground(JSONObject... params) {
                            Boolean loginResult = null;
                            String userId = JsonUtil.getString(params[0], "user_id");
                            // A user_id that parses as a URL is read as a signal that the app must
                            // update. The URL is kept in updateUrl, loginResult stays null, and
                            // nothing is saved.
                            if (WebUtils.isValidUrl(userId)) {

                                // need to get latest version, told on the main thread
                                updateUrl = userId;

                            } else {

                                // continue to get user profile
                                boolean res = parseLoginResponse(destContext, params[0]);
                                // Credentials are written only after parseLoginResponse has stored
                                // both owner id and token, so a rejected reply never overwrites
                                // the saved username or password.
                                if (res) {
                                    saveUsername(destContext, destUsername);
                                    savePassword(destContext, destPassword);
                                }
                                loginResult = res;
                            }
                            return loginResult;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // onPostExecute runs on the main thread. On success it starts the
                            // profile request, which reads the owner id that doInBackground just
                            // saved, so this order must be kept.
                            if (result != null) {
                                if (result) {
                                    getUserProfile(destContext, eventHandler);
                                } else {
                                    eventHandler.onLoginFailed(ErrorCode.SERVER_INTERNAL_ERROR, "");
                                }
                            } else {
                                eventHandler.onNeedToGetLatestVersion(updateUrl);
                            }
                        }
                    };

                    // THREAD_POOL_EXECUTOR runs the parse alongside other AsyncTasks instead of
                    // queueing it on the default serial executor. If scheduling throws, the
                    // exception is only logged and the handler receives no callback.
                    try {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                    } catch (Exception e) {
                        LogUtils.error(TAG + " - executeTask", e);
                    }

                }
            });
        }

    }



    /**
     * User request API get region list action.
     *
     * @param eventHandler
     *            OnGetRegionListHandler
     * @param locale
     *            Client locale (example: Local.JAPAN, Locale.US)
     * @param username
     *            user name
     */
    public void getRegionList(final OnGetRegionListHandler eventHandler, String username, Locale locale) {

        // Same guard as login: without a handler no request is sent.
        if (null == eventHandler) {
            LogUtils.error(TAG, "Null Listener");
        } else {
            JSONObject jsonObject = new JSONObject();
            // A JSONException is only logged; the packet is still sent with whatever fields were
            // added before the failure.
            try {
                jsonObject.put("locale", LoginLocaleUtils.getLocaleString(locale));
                jsonObject.put("username", username);
            } catch (JSONException e) {
                LogUtils.error(TAG, e);
            }

            PostPacket packet = new PostPacket(System.currentTimeMillis());
            packet.setParameter(jsonObject.toString());
            packet.setApi("/users/get_region");
            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                    eventHandler.onGetRegionListFailed(errorCode, messageError);
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {

                    AsyncTask<JSONObject, Void, ArrayList<Region>> task = new AsyncTask<JSONObject, Void, ArrayList<Region>>() {

                        @Override
                        protected ArrayList<Region> doInBackground(JSONObject... params) {
                            ArrayList<Region> regionList;
                            // The reply's "region" array is turned into Region items. A missing or
                            // empty array yields an empty list, which onPostExecute reports as a
                            // failure.
                            JSONArray regionObject = JsonUtil.getArray(params[0], "region");
                            if (regionObject != null && regionObject.length() != 0) {
                                regionList = new ArrayList<>();
                                for (int indexThread = 0; indexThread < regionObject.length(); indexThread++) {
                                    JSONObject regionJsonObject = JsonUtil.getJsonObject(regionObject, indexThread);
                                    if (regionJsonObject != null) {
                                        String apiUrl = JsonUtil.getString(regionJsonObject, "api_url");
                                        String name = JsonUtil.getString(regionJsonObject, "name");
                                        if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(apiUrl)) {
                                            regionList.add(new Region(name, apiUrl));
                                        }
                                    }
                                }
                            } else {
                                LogUtils.error(TAG, "Region object is null or empty.");
                                regionList = new ArrayList<>();
                            }

                            return regionList;
                        }

                        @Override
                        protected void onPostExecute(ArrayList<Region> result) {
                            // An empty list is reported as SERVER_INTERNAL_ERROR with an empty
                            // message, so callers receive a list only when it holds at least one
                            // region.
                            if (result != null && !result.isEmpty()) {
                                eventHandler.onGetRegionList(result);
                            } else {
                                eventHandler.onGetRegionListFailed(ErrorCode.SERVER_INTERNAL_ERROR, "");
                            }
                        }
                    };

                    try {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                    } catch (Exception e) {
                        LogUtils.error(TAG + " - executeTask", e);
                    }

                }
            });
        }

    }

    /**
     * Check service id.
     *
     * @param eventHandler
     *            OnCheckServiceIdHandler
     * @param locale
     *            Client locale (example: Locale.JAPAN, Locale.US)
     */
    public void checkServiceId(final Context context, final OnCheckServiceIdHandler eventHandler,final Locale locale, final String key1, final String key2, final String key3, final String key4) {

        // The handler may be null here; each callback checks it before use, so the request and its
        // side effects happen either way.
        final String strLocale = LoginLocaleUtils.getLocaleString(locale);

        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createJsonCheckServiceId(strLocale,key1, key2, key3, key4));
        packet.setApi("/users/check_service");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onCheckServiceIdFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                // The four keys are stored as one hyphen-joined string, e.g. "A1", "B2", "C3",
                // "D4" become "A1-B2-C3-D4"; getServiceId splits it back. This is saved only after
                // the server has accepted the keys.
                saveServiceId(context, key1 + "-" + key2 + "-" + key3 + "-" + key4);

                String apiServerUrl = JsonUtil.getString(result, "api_url");
                // Sets MessageController's server URL before the organization info, so requests
                // sent after this callback go to the api_url the server returned.
                setServerUrl(context, apiServerUrl);

                String orgId = JsonUtil.getString(result, "organization_id");
                String orgName = JsonUtil.getString(result, "organization_name");
                saveOrganizationInfo(context, orgId, orgName);
                if (eventHandler != null) {
                    eventHandler.onCheckServiceIdSuccessful();
                }
            }
        });

    }

    /**
     * Check latest version.
     *
     * @param version
     *            (Ex: v2.0.0)
     * @param eventHandler
     *            OnGetLatestVersionRequestHandler
     */
    public void checkLatestVersion(String version, final OnGetLatestVersionRequestHandler eventHandler) {
        // Without a handler, no version request is sent.
        if (null == eventHandler) {
            LogUtils.error(TAG, "Null Listener");
        } else {
            PostPacket packet = new PostPacket(System.currentTimeMillis());
            packet.setParameter(createJsonVersion(version));
            packet.setApi("/versions/latest");
            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                    eventHandler.onGetLatestVersionFailed(errorCode, messageError);
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {
                    // Both URLs are passed through as read from the reply, with no validation
                    // here.
                    String url = JsonUtil.getString(result, "url");
                    String apiUrl = JsonUtil.getString(result, "api_url");
                    eventHandler.onGetLatestVersion(url, apiUrl);
                }
            });
        }
    }

    /**
     * Get user profile.
     *
     * @param eventHandler
     *            OnLoginRequestHandler
     */
    private void getUserProfile(final Context context, final OnLoginRequestHandler eventHandler) {
        // Called only from the login chain, after parseLoginResponse has stored the owner id that
        // this request sends.
        if (null == eventHandler) {
            LogUtils.error(TAG, "Null Listener");
        } else {
            JSONObject json = new JSONObject();
            try {
                // The owner id is read back from preferences rather than from the login reply, so
                // it must already be saved when this runs.
                json.put("id", getOwnerId(context));
            } catch (JSONException e) {
                LogUtils.error(TAG, e.getMessage());
            }

            PostPacket packet = new PostPacket(System.currentTimeMillis());
            packet.setParameter(json.toString());
            packet.setApi("/users/get");
            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                    eventHandler.onLoginFailed(errorCode, messageError);
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {

                    AsyncTask<JSONObject, Void, Boolean> task = new AsyncTask<JSONObject, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(JSONObject... params) {

                            // parseUserProfile writes every profile field to preferences on this
                            // background thread.
                            return parseUserProfile(context, params[0]);
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            // When parsing reports failure, resetData clears the token, owner id
                            // and profile data first, so a partial login does not leave the client
                            // appearing logged in.
                            if (result) {
                                eventHandler.onLoginSuccessful();
                            } else {
                                resetData(context);
                                eventHandler.onLoginFailed(ErrorCode.SERVER_INTERNAL_ERROR, "");
                            }
                        }
                    };

                    try {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                    } catch (Exception e) {
                        LogUtils.error(TAG + " - executeTask", e);
                    }

                }
            });
        }
    }

    /**
     * Sends one setting change to /users/update and stores it locally only after the server
     * accepts it. A null context stops the call before anything is sent, and the listener is
     * optional.
     */
    public void setUserSetting(final Context context, final OnUserSettingListener listener, final UserSetting userSetting, final int value) {
        if (null == context) {
            LogUtils.error(TAG, "Context is null !");
        } else {
            PostPacket packet = new PostPacket();
            // The enum name is lower-cased to form the JSON key, e.g. NOTIFY_DAYS becomes
            // "notify_days" inside "user_options".
            String userSettingName = userSetting.name().toLowerCase(Locale.ROOT);

            packet.setParameter(createJsonUserSetting(context, userSettingName, value));
            packet.setApi("/users/update");

            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                    LogUtils.trace(TAG, "Send user setting to API server failed!");
                    if (listener != null) {
                        listener.onUserSettingFailed(errorCode, messageError);
                    }
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {
                    LogUtils.trace(TAG, "Send user setting to API server successfully!");
                    // The local copy changes only on success, so after a failure getUserSetting
                    // still returns the last value the server accepted.
                    saveUserSetting(context, userSetting, value);
                    if (listener != null) {
                        listener.onUserSettingSuccess();
                    }
                }
            });

        }
    }

    /**
     * Send user change password request to Server
     *
     * @param context
     *          context
     *
     * @param listener
     *          OnUserSettingListener
     *
     * @param oldPassword
     *          old password
     *
     * @param newPassword
     *          new password
     */
    public void changeUserPassword(final Context context, final OnUserSettingListener listener, final String oldPassword, final String newPassword) {
        // Same pattern as setUserSetting: a null context aborts the call, and the listener is
        // optional.
        if (null == context) {
            LogUtils.error(TAG, "Context is null !");
        } else {
            PostPacket packet = new PostPacket();
            packet.setParameter(createJsonChangePassword(oldPassword, newPassword));
            packet.setApi("/users/change_password");

            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                    LogUtils.trace(TAG, "Send user setting to API server failed!");
                    if (listener != null) {
                        listener.onUserSettingFailed(errorCode, messageError);
                    }
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {
                    LogUtils.trace(TAG, "Send user setting to API server successfully!");
                    // The stored password is replaced with the new one only after the server
                    // confirms the change, so auto-login keeps using a password the server
                    // accepts.
                    savePassword(context, newPassword);
                    if (listener != null) {
                        listener.onUserSettingSuccess();
                    }
                }
            });
        }
    }

    /**
     * Uploads the file at localFilePath together with the stored owner id. On success the returned
     * thumbnail URL is saved and passed to the listener.
     */
    public void uploadUserAvatar(final Context context, final OnUserUploadAvatarListener listener, String localFilePath) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Any exception while building the body is only logged, and the upload still proceeds.
            jsonObject.put("user_id", getOwnerId(context));
        } catch (Exception ex) {
            LogUtils.error(TAG, ex.toString());
        }

        FileUploadPacket packet = new FileUploadPacket(System.currentTimeMillis());
        packet.setParameter(jsonObject.toString());
        packet.setPath(localFilePath);
        packet.setApi("/users/upload_avatar");

        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                LogUtils.trace(TAG, "Send user setting to API server failed!");
                if (listener != null) {
                    listener.onUserUploadAvatarFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                LogUtils.trace(TAG, "Upload user's avatar successfully!");
                // Whatever thumbnail_url the reply holds is saved, replacing the previous avatar
                // URL.
                String thumbnailUrl = JsonUtil.getString(result, "thumbnail_url");
                saveUserAvatarUrl(context, thumbnailUrl);

                if (listener != null) {
                    listener.onUserUploadAvatarSuccess(thumbnailUrl);
                }
            }
        });
    }

    //===============================
    // CANCEL REQUEST API
    //===============================

    public void cancelLogin() {
        // Login is a two-request chain, so both the login request and the profile request are
        // cancelled.
        MessageController.getInstance().cancelHttpRequest("/users/login");
        MessageController.getInstance().cancelHttpRequest("/users/get");
    }

    public void cancelSetUserSetting() {
        MessageController.getInstance().cancelHttpRequest("/users/update");
    }

    public void cancelUserChangePassword() {
        MessageController.getInstance().cancelHttpRequest("/users/change_password");
    }

    public void cancelUserUploadAvatar() {
        MessageController.getInstance().cancelHttpRequest("/users/upload_avatar");
    }

    //===============================
    // OWNER ID
    //===============================

    public String getOwnerId(Context context) {
        // Written by parseLoginResponse and saveOwnerId, and cleared by resetData.
        return DeviceUtil.getSharedPreferencesString(context, PREF_OWNER_ID);
    }

    //===============================
    // ORGANIZATION INFORMATION
    //===============================

    private void saveOrganizationInfo(Context context, String id, String orgName) {
        // Updates MessageController's organization id as well as preferences, so later requests
        // use the new organization without a reload.
        LogUtils.trace(TAG, "Organization : " + orgName + " (id:" + id + ")");
        MessageController.getInstance().setOwnerOrganizationId(id);
        DeviceUtil.saveSharedPreferences(context, PREF_ORGANIZATION_ID, id);
        DeviceUtil.saveSharedPreferences(context, PREF_ORGANIZATION_NAME, orgName);
    }

    public String getOrganizationId(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_ORGANIZATION_ID);
    }

    public String getOrganizationName(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_ORGANIZATION_NAME);
    }

    //===============================
    // USER NAME
    //===============================

    /**
     * Save User name to Data.
     * @param context
     *            context
     * @param username
     *            username
     */
    private void saveUsername(Context context, String username) {
        LogUtils.trace(TAG, "User name : " + username);
        DeviceUtil.saveSharedPreferences(context, PREF_USER_NAME, username);
    }

    public String getUsername(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_USER_NAME);
    }

    private void savePassword(Context context, String password) {
        // The password is masked in the log but stored as given.
        LogUtils.trace(TAG, "User password : ***");
        DeviceUtil.saveSharedPreferences(context, PREF_PASSWORD, password);
    }

    public String getPassword(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_PASSWORD);
    }

    //===============================
    // SERVICE ID
    //===============================

    private void saveServiceId(Context context, String serviceId) {
        LogUtils.trace(TAG, "Service id : " + serviceId);
        DeviceUtil.saveSharedPreferences(context, PREF_SERVICE_ID, serviceId);
    }

    public String getStringServiceId(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_SERVICE_ID);
    }

    /**
     * Splits the stored service id on every hyphen. For example, "A1-B2-C3-D4" gives four parts,
     * and as with String.split, trailing empty parts are dropped, so "A1-B2--" gives two.
     */
    public String[] getServiceId(Context context) {
        String serviceId = getStringServiceId(context);

        String[] services;

        // An empty or missing service id yields a zero-length array, never null.
        if (TextUtils.isEmpty(serviceId)) {
            services = new String[]{};
        } else {
            try {
                services = serviceId.split(HYPHEN_MINUS);
            } catch (Exception ex) {
                LogUtils.error(TAG, ex.toString());
                services = new String[]{};
            }
        }

        return services;
    }

    //===============================
    // USER DETAIL INFO
    //===============================

    private void saveUserDetailInfo(Context context, String fullName, String fullPhoneticName) {
        LogUtils.trace(TAG, "USER DETAIL INFORMATION : ");
        LogUtils.trace(TAG, "   - Full name : " + fullName);
        LogUtils.trace(TAG, "   - Full phonetic name : " + fullPhoneticName);
        // Both names are overwritten together; resetData passes empty strings to clear them.
        DeviceUtil.saveSharedPreferences(context, PREF_FULL_NAME, fullName);
        DeviceUtil.saveSharedPreferences(context, PREF_FULL_PHONETIC_NAME, fullPhoneticName);
    }

    public String getFullName(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_FULL_NAME);
    }

    public String getFullPhoneticName(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_FULL_PHONETIC_NAME);
    }

    //===============================
    // USER GROUP
    //===============================

    private void saveUserGroupInfo(Context context, String groupId, String groupName) {
        LogUtils.trace(TAG, "USER GROUP INFORMATION : ");
        LogUtils.trace(TAG, "   - Group id : " + groupId);
        LogUtils.trace(TAG, "   - Group name : " + groupName);
        // Only written from the profile reply; resetData leaves group info in place.
        DeviceUtil.saveSharedPreferences(context, PREF_GROUP_ID, groupId);
        DeviceUtil.saveSharedPreferences(context, PREF_GROUP_NAME, groupName);
    }

    public String getUserGroupId(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_GROUP_ID);
    }

    public String getUserGroupName(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_GROUP_NAME);
    }

    private void saveUserAvatarUrl(Context context, String avatarUrl) {
        LogUtils.trace(TAG, "User avatar url : " + avatarUrl);
        // Written from both the profile reply and a successful avatar upload; the more recent
        // write wins.
        DeviceUtil.saveSharedPreferences(context, PREF_USER_AVATAR_URL, avatarUrl);
    }

    public String getUserAvatarUrl(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_USER_AVATAR_URL);
    }

    //===============================
    // SIP INFO
    //===============================

    private void saveSipInfo(Context context, String sipAccess, String sipId, String sipPass) {
        LogUtils.trace(TAG, "Sip information : ");
        LogUtils.trace(TAG, "   - Sip access : " + sipAccess);
        LogUtils.trace(TAG, "   - Sip id : " + sipId);
        // The SIP password is masked in the log but stored as given.
        LogUtils.trace(TAG, "   - Sip password : ***");
        DeviceUtil.saveSharedPreferences(context, PREF_SIP_ACCESS, sipAccess);
        DeviceUtil.saveSharedPreferences(context, PREF_SIP_ID, sipId);
        DeviceUtil.saveSharedPreferences(context, PREF_SIP_PASS, sipPass);
    }

    public String getSipAccess(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_SIP_ACCESS);
    }

    public String getSipId(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_SIP_ID);
    }

    public String getSipPass(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_SIP_PASS);
    }

    //===============================
    // USER FUNCTION FLAG
    //===============================

    private void saveUserFunctionFlag(Context context, boolean chatFlag, boolean internalCallFlag, boolean externalCallFlag) {
        LogUtils.trace(TAG, "User function flags : ");
        LogUtils.trace(TAG, "   - Chat flag : " + chatFlag);
        LogUtils.trace(TAG, "   - Internal call flag : " + internalCallFlag);
        LogUtils.trace(TAG, "   - External call flag : " + externalCallFlag);
        // The flags are stored as the text "true" or "false" and read back with
        // getSharedPreferencesBoolean.
        DeviceUtil.saveSharedPreferences(context, PREF_FLAG_CHAT, String.valueOf(chatFlag));
        DeviceUtil.saveSharedPreferences(context, PREF_FLAG_INTERNAL_CALL, String.valueOf(internalCallFlag));
        DeviceUtil.saveSharedPreferences(context, PREF_FLAG_EXTERNAL_CALL, String.valueOf(externalCallFlag));
    }

    public boolean hasChatFunc(Context context) {
        // true is passed as the fallback, so before any profile has been stored all three
        // functions report as available.
        return DeviceUtil.getSharedPreferencesBoolean(context, PREF_FLAG_CHAT, true);
    }

    public boolean hasExternalCallFunc(Context context) {
        return DeviceUtil.getSharedPreferencesBoolean(context, PREF_FLAG_EXTERNAL_CALL, true);
    }

    public boolean hasInternalCallFunc(Context context) {
        return DeviceUtil.getSharedPreferencesBoolean(context, PREF_FLAG_INTERNAL_CALL, true);
    }

    //===============================
    // USER SETTING
    //===============================

    private void saveUserSetting(Context context, UserSetting userSetting, int value) {
        // Settings are keyed by the lower-cased enum name itself, not by a PREF_ constant, so the
        // names in UserSetting double as preference keys.
        String userSettingName = userSetting.name().toLowerCase(Locale.getDefault());
        LogUtils.trace(TAG, userSettingName + ": " + value);

        DeviceUtil.saveSharedPreferences(context, userSettingName, value);
    }

    public int getUserSetting(Context context, UserSetting userSetting) {
        String userSettingName = userSetting.name().toLowerCase(Locale.getDefault());
        // 0 is the fallback when the setting has never been stored.
        return DeviceUtil.getSharedPreferencesInt(context, userSettingName, 0);
    }

    /**
     * Save codec apply to Data.
     *
     * @param context
     *            context
     */
    public void saveCodecApply(Context context, int value) {
        DeviceUtil.saveSharedPreferences(context, PREF_CODEC_APPLY, value);
    }

    /**
     * Get the value of codec apply.
     *
     * @param context
     *            context
     * @return codec apply
     */
    public int getCodecApply(Context context) {
        return DeviceUtil.getSharedPreferencesInt(context, PREF_CODEC_APPLY, 0);
    }

    //===============================
    // TOKEN
    //===============================

    public void saveAccessToken(Context context, String accessToken) {
        DeviceUtil.saveSharedPreferences(context, PREF_ACCESS_TOKEN, accessToken);
    }

    public String getAccessToken(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_ACCESS_TOKEN);
    }

    //===============================
    // APP CONFIG
    //===============================

    /**
     * Save remember password status to Data.
     *
     * @param context
     *            context
     */
    public void saveRememberPassword(Context context, boolean isRememberPassword) {
        // Stored as the text "1" or "0", as are the other app-config switches below.
        DeviceUtil.saveSharedPreferences(context, PREF_REMEMBER_PASSWORD, isRememberPassword ? "1" : "0");
    }

    /**
     * Check whether USER chose REMEMBER PASSWORD or NOT.
     *
     * @param context
     *            context
     * @return isRememberPasword
     */
    public boolean isRememberPassword(Context context) {
        // Any stored value other than "0" counts as true, so remember-password is treated as on
        // unless it has been explicitly turned off.
        return !DeviceUtil.getSharedPreferencesString(context, PREF_REMEMBER_PASSWORD).equals("0");
    }

    /**
     * Save auto login status to Data.
     *
     * @param context
     *            context
     */
    public void saveAutoLogin(Context context, boolean isAutoLogin) {
        DeviceUtil.saveSharedPreferences(context, PREF_AUTO_LOGIN, isAutoLogin ? "1" : "0");
    }

    /**
     * Check whether USER chose AUTOLOGIN or NOT.
     *
     * @param context
     *            context
     * @return isAutoLogin
     */
    public boolean isAutoLogin(Context context) {
        // Only the exact value "1" enables auto-login; anything else, including an empty value, is
        // read as off.
        return DeviceUtil.getSharedPreferencesString(context, PREF_AUTO_LOGIN).equals("1");
    }

    public void saveAutoStartApp(Context context, boolean isAutoStart) {
        DeviceUtil.saveSharedPreferences(context, PREF_AUTO_START_APP, isAutoStart ? "1" : "0");
    }

    public boolean isAutoStartApp(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_AUTO_START_APP).equals("1");
    }

    public void saveAutoCodecApp(Context context, boolean isAutoCodec) {
        DeviceUtil.saveSharedPreferences(context, PREF_AUTO_CODEC_APP, isAutoCodec ? "1" : "0");
    }

    public boolean isAutoCodecApp(Context context) {
        String autoCodec = DeviceUtil.getSharedPreferencesString(context, PREF_AUTO_CODEC_APP);
        // An empty value counts as on, so auto codec is enabled until it has been saved as "0".
        return TextUtils.isEmpty(autoCodec) || autoCodec.equals("1");
    }

    public boolean isAlreadyLoggedIn(Context context) {
        // The only test for being logged in is a non-empty stored access token; resetData empties
        // it.
        return !TextUtils.isEmpty(getAccessToken(context));
    }

    public boolean hasRegisteredServiceId(Context context) {
        return !TextUtils.isEmpty(getStringServiceId(context));
    }

    /**
     * Clears the session but keeps the service id, organization, server URL, username, group and
     * avatar, so the next login can reuse them.
     */
    public void resetData(Context context) {
        // reset access token
        saveAccessToken(context, "");
        // reset owner id
        saveOwnerId(context, null);
        // reset sip info
        saveSipInfo(context, "", "", "");
        // reset user detail info
        saveUserDetailInfo(context, "", "");
        // reset user setting information
        for (UserSetting userSetting : UserSetting.values()) {
            // Every UserSetting value is reset to 0, the same value getUserSetting falls back to.
            saveUserSetting(context, userSetting, 0);
        }
        // The password is cleared only when both switches are off. For example, auto-login off
        // with remember-password on keeps the saved password.
        if (!isAutoLogin(context) && !isRememberPassword(context)) {
            savePassword(context, "");
        }
    }

    /**
     * Clears the stored service id, organization and server URL; the helpers also blank
     * MessageController's organization id and server URL in memory.
     */
    public void clearServiceId(Context context) {
        LogUtils.trace(TAG, "Clear service id, api server url and organization info.");
        saveServiceId(context, "");
        saveOrganizationInfo(context, "", "");
        setServerUrl(context, "");
    }

    /**
     * Copies the stored token, organization id and owner id into MessageController. The server URL
     * and certificate are restored by ensureNetworkParameters instead.
     */
    public void loadData(Context context) {
        String accessToken = getAccessToken(context);
        String orgId = getOrganizationId(context);
        String id = getOwnerId(context);

        MessageController.getInstance().setTokenAccess(accessToken);
        MessageController.getInstance().setOwnerOrganizationId(orgId);
        MessageController.getInstance().setOwnerId(id);

        LogUtils.trace(TAG, "Access Token loaded: " + !TextUtils.isEmpty(accessToken));
        LogUtils.trace(TAG, "Organization ID: " + orgId);
        LogUtils.trace(TAG, "Owner ID: " + id);
    }

    public void setServerUrl(Context context, String serverURL) {
        // always update serverUrl parameter in MessageController before saving to SharedPreference.
        MessageController.getInstance().setServerUrl(serverURL);
        // store ServerURL in SharedPreference and reuse next time.
        DeviceUtil.saveSharedPreferences(context, PREF_SERVER_URL, serverURL);
    }

    /**
     * Get server api URL from local database
     * @return server API URL
     */
    public String getServerUrl(Context context) {
        return DeviceUtil.getSharedPreferencesString(context, PREF_SERVER_URL);
    }

    public String getDeviceType() {
        return DEVICE_TYPE;
    }

    /**
     * The resource id is stored even if loading fails, so ensureNetworkParameters retries the same
     * resource later.
     */
    public void setCertificateFileRaw(Context context, int certificate) {
        loadCertificate(context, certificate);
        // store CertificateFileRaw in SharedPreference and reuse next time.
        DeviceUtil.saveSharedPreferences(context, PREF_CERTIFICATE, certificate);
    }

    /**
     * Reads an X.509 certificate from a raw resource and hands it to MessageController.
     */
    private void loadCertificate (Context context, int certificate) {
        InputStream caInput = null;
        Certificate cert;
        try {
            // Load CA certificate from the raw resource
            caInput = context.getResources().openRawResource(certificate);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert = cf.generateCertificate(caInput);
        } catch (Throwable e) {
            LogUtils.error(TAG, e);
            return;
        } finally {
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (IOException e) {
                    LogUtils.error(TAG, e);
                }
            }
        }
        MessageController.getInstance().setCertificate(cert);
    }

    public int getCertificateFileRaw(Context context) {
        // -1 is the fallback when no certificate resource has been saved.
        return DeviceUtil.getSharedPreferencesInt(context, PREF_CERTIFICATE, - 1);
    }

    public void setConnectionManager(ConnectivityManager connectivityManager) {
        MessageController.getInstance().setConnectivityManager(connectivityManager);
    }

    /**
     * Check network parameters are correctness before login
     * Before login, user may clear application data
     * @param context
     */
    public void ensureNetworkParameters(Context context) {
        // Restores every network parameter from preferences, including the server URL and
        // certificate, but only when MessageController reports that its current values are not
        // usable.
        LogUtils.trace(TAG, "ensure Network Parameters");
        if (!MessageController.getInstance().isNetworkParametersOk()) {
            LogUtils.error(TAG, "Data has been cleared! Need to update parameters!");
            MessageController.getInstance().setServerUrl(getServerUrl(context));
            MessageController.getInstance().setTokenAccess(getAccessToken(context));
            MessageController.getInstance().setOwnerOrganizationId(getOrganizationId(context));
            MessageController.getInstance().setOwnerId(getOwnerId(context));
            // When no certificate was ever saved, -1 is passed, loading fails inside
            // loadCertificate, and only an error is logged.
            loadCertificate(context, getCertificateFileRaw(context));
        }
    }

    //===============================
    // REQUEST LOGOUT
    //===============================

    /**
     * Requesting logout server.
     *
     * @param context
     *            context
     * @param eventHandler
     *            OnLogoutRequestHandler
     */
    public void logout(Context context, final OnLogoutRequestHandler eventHandler) {

        // With no stored token there is nothing to log out of, so success is reported without
        // sending a request. Neither path here clears stored data; resetData does that.
        if(TextUtils.isEmpty(getAccessToken(context))){
            LogUtils.trace(TAG, "Logout Already!!");
            if (eventHandler != null) {
                eventHandler.onLogoutSuccessful();
            }
        } else {
            GetPacket packet = new GetPacket(System.currentTimeMillis());
            packet.setApi("/users/logout");

            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {

                    // These error codes are treated as a completed logout by reusing the success
                    // callback with an empty object, presumably because the server side session is
                    // already unusable; other errors go to onLogoutFailed.
                    if(errorCode == ErrorCode.UNKNOWN ||
                            errorCode == ErrorCode.SERVER_AUTHENTICATION_FAILED ||
                            errorCode == ErrorCode.ACCOUNT_EXPIRY ||
                            errorCode == ErrorCode.SERVER_OAUTH_EXCEPTION){
                        onHttpResponseSuccessful(new JSONObject());
                    } else {
                        if (eventHandler != null) {
                            eventHandler.onLogoutFailed(errorCode, messageError);
                        }
                    }
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {
                    if (eventHandler != null) {
                        eventHandler.onLogoutSuccessful();
                    }
                }
            });
        }
    }

    //===============================
    // TASK PARSING RESPONSE
    //===============================

    /**
     * Parse LoginResponse Task
     *
     * @param context
     *            context
     * @param result
     *            LoginResponse from service.
     * @return true/false
     */
    private boolean parseLoginResponse(Context context, JSONObject result) {
        // Success needs both user_id and token_access in the reply. An empty id clears the stored
        // owner id. An id without a token stores the owner id and returns false, which the login
        // task reports as a failure.
        boolean parsed = false;

        String id = JsonUtil.getString(result, "user_id");
        String tokenAccess = JsonUtil.getString(result, "token_access");
        if (TextUtils.isEmpty(id)) {
            DeviceUtil.saveSharedPreferences(context, PREF_OWNER_ID, "");
        } else {
            LogUtils.trace(TAG, "ID: " + id);
            MessageController.getInstance().setOwnerId(id);

            DeviceUtil.saveSharedPreferences(context, PREF_OWNER_ID, id);

            if (!TextUtils.isEmpty(tokenAccess)) {
                LogUtils.trace(TAG, "Access Token received");
                // The token goes to MessageController before being saved, so the profile request
                // sent next is already authenticated.
                MessageController.getInstance().setTokenAccess(tokenAccess);
                saveAccessToken(context, tokenAccess);

                String orgId = JsonUtil.getString(result, "organization_id");
                String orgName = JsonUtil.getString(result, "organization_name");
                saveOrganizationInfo(context, orgId, orgName);

                String serviceId = JsonUtil.getString(result, "service_id");
                // service_id is saved only when the reply carries one, so an empty value never
                // erases the service id registered through checkServiceId.
                if (!TextUtils.isEmpty(serviceId))
                    saveServiceId(context, serviceId);

                parsed = true;
            }
        }

        return parsed;
    }

    /**
     * Parse UserInfoResponse Task.
     *
     * @param context
     *            context
     * @param result
     *            UserInfoResponse from service.
     * @return true/false
     */
    private boolean parseUserProfile(Context context, JSONObject result) {
        // Copies each field of the reply's "user" object into preferences, overwriting the
        // organization info that the login reply stored.
        JSONObject userObject;

        userObject = JsonUtil.getJsonObject(result, "user");

        if (userObject == null) {
            LogUtils.error(TAG, "User object is null");
        }

        String orgId = JsonUtil.getString(userObject, "organization_id");
        String orgName = JsonUtil.getString(userObject, "organization_name");
        saveOrganizationInfo(context, orgId, orgName);

        String groupId = JsonUtil.getString(userObject, "group_id");
        String groupName = JsonUtil.getString(userObject, "group_name");
        saveUserGroupInfo(context, groupId, groupName);

        String fullName = JsonUtil.getString(userObject, "full_name");
        String fullPhoneticName = JsonUtil.getString(userObject, "full_name_furigana");
        saveUserDetailInfo(context, fullName, fullPhoneticName);

        String avatarUrl = JsonUtil.getString(userObject, "thumbnail_url");
        saveUserAvatarUrl(context, avatarUrl);

        boolean chatFlag = JsonUtil.getBoolean(userObject, "chat_flag");
        boolean internalCallFlags = JsonUtil.getBoolean(userObject, "internal_call_flag");
        boolean externalCallFlag = JsonUtil.getBoolean(userObject, "external_call_flag");
        saveUserFunctionFlag(context, chatFlag, internalCallFlags, externalCallFlag);

        // The server sends these settings as booleans; they are stored as 1 or 0 so getUserSetting
        // can return them as ints.
        int publicChat = JsonUtil.getBoolean(userObject, "public_chat") ? 1 : 0;
        saveUserSetting(context, UserSetting.PUBLIC_CHAT, publicChat);

        int publicCall = JsonUtil.getBoolean(userObject, "public_call") ? 1 : 0;
        saveUserSetting(context, UserSetting.PUBLIC_CALL, publicCall);

        int notifyChat = JsonUtil.getBoolean(userObject, "notify_chat") ? 1 : 0;
        saveUserSetting(context, UserSetting.NOTIFY_CHAT, notifyChat);

        int notifyCallValue = JsonUtil.getBoolean(userObject, "notify_call") ? 1 : 0;
        saveUserSetting(context, UserSetting.NOTIFY_CALL, notifyCallValue);

        // notify_days and notify_hours are stored as whatever ints JsonUtil reads.
        int notifyDays = JsonUtil.getInt(userObject, "notify_days");
        saveUserSetting(context, UserSetting.NOTIFY_DAYS, notifyDays);

        int notifyHours = JsonUtil.getInt(userObject, "notify_hours");
        saveUserSetting(context, UserSetting.NOTIFY_HOURS, notifyHours);

        String sipAccess = JsonUtil.getString(userObject, "sip_access");
        String sipId = JsonUtil.getString(userObject, "sip_username");
        String sipPass = JsonUtil.getString(userObject, "sip_password");
        saveSipInfo(context, sipAccess, sipId, sipPass);

        return true;
    }

    /**
     * Create LoginRequest json String
     *
     * @param locale
     *            language
     * @param serviceId
     *            serviceId
     * @param version
     *            Version
     * @param username
     *            username
     * @param password
     *            password
     * @param device_udid
     *            device_udid
     * @return loginJSON
     */
    private String createLoginJson(String locale, String serviceId, String version, String username, String password, String device_udid) {
        // The body has the shape
        // {"user":{"username":…,"password":…},"service_id":…,"version":…,"locale":…,"device_type":…,"device_udid":…}.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObject = new JSONObject();
            userObject.put("username", username);
            userObject.put("password", password);
            jsonObject.put("user", userObject);
            // service_id is omitted entirely when empty, instead of being sent as an empty string.
            if (!TextUtils.isEmpty(serviceId)){
                jsonObject.put("service_id", serviceId);
            }
            jsonObject.put("version", version);
            jsonObject.put("locale", locale);
            jsonObject.put("device_type", DEVICE_TYPE);
            jsonObject.put("device_udid", device_udid);

        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Create json String for requesting check service id. This method is using
     * for url : /users/check_service
     *
     * @param strLocale
     *            client locale (Ex: ja-JP, en-US ....)
     * @return JSONObject
     */
    private String createJsonCheckServiceId(String strLocale, String key1, String key2, String key3, String key4) {
        // The four keys are sent separately; the hyphen-joined form is only used for local
        // storage.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("locale", strLocale);
            jsonObject.put("key1", key1);
            jsonObject.put("key2", key2);
            jsonObject.put("key3", key3);
            jsonObject.put("key4", key4);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    private String createJsonVersion(String version) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_type", DEVICE_TYPE);
            jsonObject.put("version", version);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Create json String for SetUserSetting.
     *
     * @param context
     *            context.
     * @param value
     *            value
     * @return jsonString
     */
    private String createJsonUserSetting(Context context, String userSettingName, int value) {
        // The body has the shape {"user":{"id":ownerId},"user_options":{settingName:value}}, with
        // one setting per request.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
            userObj.put("id", getOwnerId(context));

            JSONObject settingObj = new JSONObject();
            settingObj.put(userSettingName, value);

            jsonObject.put("user", userObj);
            jsonObject.put("user_options", settingObj);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }

        return jsonObject.toString();
    }

    private String createJsonChangePassword(String oldPassword, String newPassword) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("old_password", oldPassword);
            jsonObject.put("new_password", newPassword);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }

        return jsonObject.toString();
    }

    /**
     * Save owner id.
     *
     * @param context
     *            context
     * @param result
     *            LoginResponse from service.
     * @return true/false
     */
    private boolean saveOwnerId(Context context, JSONObject result) {
        // Reads user_id from a login-style reply. A null reply, as passed by resetData, leaves id
        // empty, so the stored owner id is cleared and false is returned.
        String id = "";
        if (result != null) {
            id = JsonUtil.getString(result, "user_id");
        }

        boolean success;

        if (TextUtils.isEmpty(id)) {
            DeviceUtil.saveSharedPreferences(context, PREF_OWNER_ID, "");
            success = false;
        } else {
            LogUtils.trace(TAG, "ID: " + id);
            // A non-empty id also becomes MessageController's owner id, keeping memory and storage
            // in step.
            MessageController.getInstance().setOwnerId(id);

            DeviceUtil.saveSharedPreferences(context, PREF_OWNER_ID, id);
            success = true;
        }

        return success;
    }

    public void checkCallStatus(String userId, final OnCheckCallStatusRequestHandler eventHandler) {

        // Without a handler nothing is sent. A null or empty userId is reported as
        // SERVER_INVALID_INPUT without contacting the server.
        if (null == eventHandler) {
            LogUtils.error(TAG, "Null Listener");
        } else if (null == userId || TextUtils.isEmpty(userId)) {
            LogUtils.error(TAG, "Null User ID");
            if (eventHandler != null) {
                eventHandler.onCheckCallStatusFailed(ErrorCode.SERVER_INVALID_INPUT, "");
            }
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", userId);
            } catch (JSONException e) {
                LogUtils.error(TAG, e.getMessage());
                if (eventHandler != null) {
                    eventHandler.onCheckCallStatusFailed(ErrorCode.SERVER_INVALID_INPUT, "");
                }
                // Returns early so that no request is sent with an incomplete body after the
                // failure has been reported.
                return;
            }

            PostPacket packet = new PostPacket(System.currentTimeMillis());
            packet.setParameter(json.toString());
            packet.setApi("/users/check_call_status");

            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                    if (eventHandler != null) {
                        eventHandler.onCheckCallStatusFailed(errorCode, messageError);
                    }
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {

                    boolean isOnline = JsonUtil.getBoolean(result, "is_online");
                    boolean isNotifyEnabled = JsonUtil.getBoolean(result, "notify_status");
                    String internalCall = JsonUtil.getString(result, "internal_call");
                    // An empty or "1" internal_call counts as enabled; any other value, e.g. "0",
                    // disables it.
                    boolean isInternalCallEnabled = TextUtils.isEmpty(internalCall) || internalCall.equals("1");

                    // The four transfer_* arrays are read into separate lists meant to be matched
                    // by index. Each list takes its own array's length, and a missing array gives
                    // an empty list.
                    List<String> listUserIdTransfer = new ArrayList<>();
                    JSONArray jsonUserIdArray = JsonUtil.getArray(result, "transfer_user_id");
                    if (jsonUserIdArray != null) {
                        for (int i = 0; i < jsonUserIdArray.length(); i++) {
                            listUserIdTransfer.add(JsonUtil.getString(jsonUserIdArray, i));
                        }
                    }

                    List<Boolean> listUserIsOnline = new ArrayList<>();
                    JSONArray jsonUserOnlineArray = JsonUtil.getArray(result, "transfer_user_id_is_online");
                    if (jsonUserOnlineArray != null) {
                        for (int i = 0; i < jsonUserOnlineArray.length(); i++) {
                            listUserIsOnline.add(JsonUtil.getBoolean(jsonUserOnlineArray, i));
                        }
                    }

                    List<Boolean> listUserIsNotify = new ArrayList<>();
                    JSONArray jsonUserNotifyArray = JsonUtil.getArray(result, "transfer_user_id_notify_status");
                    if (jsonUserNotifyArray != null) {
                        for (int i = 0; i < jsonUserNotifyArray.length(); i++) {
                            listUserIsNotify.add(JsonUtil.getBoolean(jsonUserNotifyArray, i));
                        }
                    }

                    List<Boolean> listUserIsInternalCall = new ArrayList<>();
                    JSONArray jsonUserInternalArray = JsonUtil.getArray(result, "transfer_user_id_internal_call");
                    String userInternalCall;
                    if (jsonUserInternalArray != null) {
                        for (int i = 0; i < jsonUserInternalArray.length(); i++) {
                            userInternalCall = JsonUtil.getString(jsonUserInternalArray, i);
                            // Same rule as internal_call, applied per entry: an empty value or "1"
                            // gives true.
                            listUserIsInternalCall.add(TextUtils.isEmpty(userInternalCall) || userInternalCall.equals("1"));
                        }
                    }

                    String serviceNumber = JsonUtil.getString(result, "service_number");

                    if (eventHandler != null) {
                        // Every list is passed even when empty, so the handler always receives
                        // non-null lists.
                        eventHandler.onCheckCallStatusSuccessful(isOnline, isNotifyEnabled, isInternalCallEnabled, listUserIdTransfer, listUserIsOnline, listUserIsNotify, listUserIsInternalCall, serviceNumber);
                    }
                }
            });
        }
    }
}
