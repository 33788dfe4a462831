/*
 * Receives push payloads, filters and stores them, and turns them into notifications or screen
 * hand-offs; it also registers the device token with GCM and with the backend. One in-memory
 * instance holds lazily built caches of three type sets (show on UI, show on UI as one newest
 * item, show a notification) and of the notification groups, each read from SharedPreferences as
 * JSON on first use and written back whenever it changes. processMessage is the main path: it
 * parses the payload, wakes the device for new messages, stores the item in a group, posts a
 * notification, then gives the item to listeners or, if there are none, starts the configured
 * activity. Registration runs startPush, then the GCM task, then sendRegistrationToBackend, and
 * the token is stored only after the backend accepts it. Unregistration runs GCM first, then the
 * backend, and afterwards resets all stored push data.
 */
package jp.co.brarara.livytalkforoffice.core.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.brarara.core.http.exception.NetworkConnectException;
import jp.co.brarara.core.http.item.PostPacket;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.http.MessageController;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.http.listener.OnHttpResponseHandler;
import jp.co.brarara.livytalkforoffice.core.push.constant.PushMessageType;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnGcmRegisterListener;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushMessageEventListener;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushRegisterListener;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushUnregisterListener;
import jp.co.brarara.livytalkforoffice.core.push.receiver.NotificationDeleteReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push receiver for all project group
 */
public class PushController {

    public static final String TAG = PushController.class.getSimpleName();
    /**
     * Action set on the broadcast Intent behind a notification tap; a receiver must listen for
     * exactly this string to handle the tap, so renaming it breaks notification clicks.
     */
    public static final String NOTIFICATION_ACTION = "jp.co.brarara.livytalksmof.core.push.NOTIFICATION";
    /**
     * The keys below name SharedPreferences entries read and written through DeviceUtil. Changing
     * a key's string makes the value saved under the old key unreachable.
     */
    private static final String PROPERTY_SERVER_URL = "PROPERTY_SERVER_URL";
    private static final String PROPERTY_SERVER_SENDER_ID = "PROPERTY_SERVER_SENDER_ID";
    private static final String PROPERTY_REG_ID = "PROPERTY_REG_ID";
    private static final String PROPERTY_APP_VERSION = "PROPERTY_APP_VERSION";
    /**
     * Holds the JSON written by saveLocalPushData, shaped {"groups":[...]}, and read back by
     * loadLocalPushData.
     */
    private static final String PROPERTY_PUSH_DATA = "PROPERTY_SAVED_PUSH_DATA";
    /**
     * This key and the next two hold JSON objects that wrap an array of PushMessageType names, one
     * object per type set.
     */
    private static final String PROPERTY_PUSH_DEFINED_DATA_TO_SHOW_UI = "PROPERTY_SAVED_PUSH_DEFINED_DATA_TO_SHOW_UI";
    private static final String PROPERTY_PUSH_DEFINED_DATA_TO_SHOW_UI_IN_ONE_AND_NEWEST = "PROPERTY_PUSH_DEFINED_DATA_TO_SHOW_UI_IN_ONE_AND_NEWEST";
    private static final String PROPERTY_PUSH_DEFINED_DATA_TO_SHOW_NOTIFICATION = "PROPERTY_SAVED_PUSH_DEFINED_DATA_TO_SHOW_NOTIFICATION";
    private static final String PROPERTY_NOTIFICATION_TITLE_DEFAULT = "PROPERTY_NOTIFICATION_TITLE_DEFAULT";
    private static final String PROPERTY_NOTIFICATION_CONTEXT = "PROPERTY_NOTIFICATION_CONTEXT";
    private static final String PROPERTY_IS_GROUP_SHOWN = "PROPERTY_IS_SHOW_GROUP";
    private static final String PROPERTY_BACKGROUND_STATUS = "PROPERTY_BACKGROUND_STATUS";
    public static final String EXTRA_GROUP_NAME = "EXTRA_GROUP_NAME";
    public static final String EXTRA_ITEM = "EXTRA_ITEM";
    public static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";
    /**
     * Request code handed to the Play Services error dialog; the calling activity receives it back
     * in its result callback.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String PROPERTY_MESSAGE_PREVIOUS = "PROPERTY_MESSAGE_PREVIOUS";

    /**
     * When more items for a room are stored than this, createMessageForThread shows "(99+)"
     * instead of the exact count.
     */
    private static final int MAX_COUNT_NOTIFICATION = 99;
    /**
     * Longest text kept from "[name]message" before an ellipsis is appended in
     * createMessageForThread.
     */
    private static final int MAX_CHAR_IN_A_LINE = 24;
    /**
     * Set by notifyServerSettingsChanged and cleared by unregisterPush,
     * sendUnregistrationToBackend and resetData; while it is true, processMessage drops every
     * incoming push.
     */
    private boolean mIsServerSettingsChanged = false;
    /**
     * Cache of the types that passToUi may show; null means not loaded yet, and
     * loadLocalDefinedDataToShowOnUi fills it once from preferences.
     */
    private Map<PushMessageType, Boolean> mDefinedDataToShowOnUi;
    /**
     * Cache of the types of which saveToShowOnUiLater keeps only one queued item, replaced by the
     * newest.
     */
    private Map<PushMessageType, Boolean> mDefinedDataToShowOnUiInOneAndNewest;
    /**
     * Cache of the types allowed to be stored and shown as notifications; savePushItem checks it
     * through shouldShowNotification.
     */
    private Map<PushMessageType, Boolean> mDefinedDataToShowNotification;
    /**
     * Notification groups keyed by group key; loaded once by loadLocalPushData and kept in step
     * with preferences by saveLocalPushData after each change.
     */
    private Map<String, PushGroup> mSavedPushData;
    /**
     * Singleton instance of PushController on memory.
     */
    private static PushController sInstance;

    /**
     * Parent id whose pushes are neither stored nor notified. Listeners and the UI hand-off still
     * receive those pushes.
     */
    private String mParentIdNotReceivePush = "";
    /**
     * Listeners that get every processed item; passDataToListener walks them in insertion order.
     */
    private List<OnPushMessageEventListener> mOnPushMessageEventListeners = new ArrayList<OnPushMessageEventListener>();

    // 表示待ちのPushData
    private List<PushItem> mSavedPushDataToShowOnUi = new ArrayList<PushItem>();

    /**
     * Singleton Class
     */
    private PushController() {
        LogUtils.info(TAG, "Initiate memory!");
    }

    @Override
    protected void finalize() throws Throwable {
        LogUtils.info(TAG, "Release memory!");
        super.finalize();
    }

    /**
     * Get singleton pattern instance
     *
     * @return {@code PushController} instance
     */
    public static PushController getInstance() {
        // The instance is created on first call. After cleanUp the next call builds a fresh one,
        // whose caches are empty and reload from preferences on first use.
        if (sInstance == null) {
            sInstance = new PushController();
        }

        return sInstance;
    }

    /**
     * Clean up singleton instance and release memory on heap
     */
    public static void cleanUp() {
        LogUtils.info(TAG, "Clear singleton object!");

        // Only the static reference is dropped. Code that still holds the old instance keeps using
        // it, including its pending UI queue and listeners.
        sInstance = null;
    }

    /**
     * 画面に渡す通知種類を取得（再起動時キャッシュする）
     *
     * @param context
     * @return
     */
    private Map<PushMessageType, Boolean> loadLocalDefinedDataToShowOnUi(Context context) {
        // Once built, the cached map is returned as is. Stored changes made by other means are not
        // seen until the cache is cleared or the instance is recreated.
        if (mDefinedDataToShowOnUi != null) return mDefinedDataToShowOnUi;

        LogUtils.trace(TAG, "Need load local defined types to show ui again!");

        // 保持しているPush型一覧リサイクルクリア
        // Clear defined type list
        mDefinedDataToShowOnUi = new HashMap<PushMessageType, Boolean>();

        // Read another string in the saved packet data
        String strJsonData = DeviceUtil.getSharedPreferencesString(context, PROPERTY_PUSH_DEFINED_DATA_TO_SHOW_UI);
        // The empty map is already cached at this point, so on this failure and the two below it
        // stays as the cache. A missing or broken stored value is not read again until the cache
        // is reset.
        if (TextUtils.isEmpty(strJsonData)) {
            LogUtils.error(TAG, "Local defined types to UI is not available!");
            // 保持しているPush型一覧を返却
            // return defined type list
            return mDefinedDataToShowOnUi;
        }

        // Convert to Json
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(strJsonData);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
            // 保持しているPush型一覧を返却
            // return defined type list
            return mDefinedDataToShowOnUi;
        }

        // Expects {"defined_ui_types":["TYPE",...]}, the shape written by
        // saveLocalDefinedDataToShowUi.
        JSONArray jsonArray = JsonUtil.getArray(jsonObject, "defined_ui_types");
        if (jsonArray == null || jsonArray.length() == 0) {
            LogUtils.error(TAG, "Local defined types to UI is an empty array!");
            // 保持しているPush型一覧を返却
            // return defined type list
            return mDefinedDataToShowOnUi;
        }

        // A name that matches no PushMessageType constant makes valueOf throw; it is logged and
        // skipped. Example: ["MESSAGE_CREATE","UNKNOWN"] gives {MESSAGE_CREATE=true}.
        for (int indexGroup = 0; indexGroup < jsonArray.length(); indexGroup++) {
            String strType = JsonUtil.getString(jsonArray, indexGroup);
            if (TextUtils.isEmpty(strType)) continue;

            PushMessageType type = null;
            try {
                type = PushMessageType.valueOf(strType);
            } catch (Exception e) {
                LogUtils.error(TAG, e.toString());
            }

            if (type != null) {
                mDefinedDataToShowOnUi.put(type, true);
            }
        }

        return mDefinedDataToShowOnUi;
    }

    /**
     * Loads the one-newest type set in the same way as loadLocalDefinedDataToShowOnUi, but under
     * its own preference key and the JSON field defined_ui_in_one_and_newest_types. A bad or
     * missing value leaves an empty cached map.
     */
    private Map<PushMessageType, Boolean> loadLocalDefinedDataToShowOnUiInOneAndNewest(Context context) {
        if (mDefinedDataToShowOnUiInOneAndNewest != null) return mDefinedDataToShowOnUiInOneAndNewest;

        LogUtils.trace(TAG, "Need load local defined types to show ui again!");

        // 保持しているPush型一覧リサイクルクリア
        // Clear defined type list
        mDefinedDataToShowOnUiInOneAndNewest = new HashMap<PushMessageType, Boolean>();

        // Read another string in the saved packet data
        String strJsonData = DeviceUtil.getSharedPreferencesString(context, PROPERTY_PUSH_DEFINED_DATA_TO_SHOW_UI_IN_ONE_AND_NEWEST);
        if (TextUtils.isEmpty(strJsonData)) {
            LogUtils.error(TAG, "Local defined types to UI is not available!");
            // 保持しているPush型一覧を返却
            // return defined type list
            return mDefinedDataToShowOnUiInOneAndNewest;
        }

        // Convert to Json
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(strJsonData);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
            // 保持しているPush型一覧を返却
            // return defined type list
            return mDefinedDataToShowOnUiInOneAndNewest;
        }

        // The field name must match the one written by
        // saveLocalDefinedDataToShowOnUiInOneAndNewest, or the stored set reads back as empty.
        JSONArray jsonArray = JsonUtil.getArray(jsonObject, "defined_ui_in_one_and_newest_types");
        if (jsonArray == null || jsonArray.length() == 0) {
            LogUtils.error(TAG, "Local defined types to UI is an empty array!");
            // 保持しているPush型一覧を返却
            // return defined type list
            return mDefinedDataToShowOnUiInOneAndNewest;
        }

        for (int indexGroup = 0; indexGroup < jsonArray.length(); indexGroup++) {
            String strType = JsonUtil.getString(jsonArray, indexGroup);
            if (TextUtils.isEmpty(strType)) continue;

            PushMessageType type = null;
            try {
                type = PushMessageType.valueOf(strType);
            } catch (Exception e) {
                LogUtils.error(TAG, e.toString());
            }

            if (type != null) {
                mDefinedDataToShowOnUiInOneAndNewest.put(type, true);
            }
        }

        return mDefinedDataToShowOnUiInOneAndNewest;
    }

    /**
     * Save push types to show on UI into local file (SharedPreferences)
     *
     * @param context Application context.
     */
    private void saveLocalDefinedDataToShowUi(Context context, Map<PushMessageType, Boolean> mapSaved) {
        // Only the keys are written. Every value put into these maps is true, so the load methods
        // rebuild the same map by setting true for each name read back.
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();

            for (PushMessageType type : mapSaved.keySet()) {
                jsonArray.put(type.name());
            }

            jsonObject.put("defined_ui_types", jsonArray);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            // When serialising fails, nothing is written and the previously stored value stays in
            // place, while the in-memory map may already hold the new types.
            return;
        }


        DeviceUtil.saveSharedPreferences(context,
                PROPERTY_PUSH_DEFINED_DATA_TO_SHOW_UI,
                jsonObject.toString());
    }

    /**
     * Writes the one-newest type set as {"defined_ui_in_one_and_newest_types":[...]}, in HashMap
     * key order.
     */
    private void saveLocalDefinedDataToShowOnUiInOneAndNewest(Context context, Map<PushMessageType, Boolean> mapSaved) {
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();

            for (PushMessageType type : mapSaved.keySet()) {
                jsonArray.put(type.name());
            }

            jsonObject.put("defined_ui_in_one_and_newest_types", jsonArray);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            return;
        }


        DeviceUtil.saveSharedPreferences(context,
                PROPERTY_PUSH_DEFINED_DATA_TO_SHOW_UI_IN_ONE_AND_NEWEST,
                jsonObject.toString());
    }
    /**
     * 通知を行う型のプッシュを取得する
     *
     * @param context
     * @return
     */
    private Map<PushMessageType, Boolean> loadLocalDefinedDataToShowNotification(Context context) {
        // Builds the notification type set on first use. A missing, malformed or empty stored
        // value leaves an empty map, so shouldShowNotification then returns false for every type.
        if (mDefinedDataToShowNotification != null) return mDefinedDataToShowNotification;

        LogUtils.trace(TAG, "Need load local defined types to show notification again!");

        // 保持しているPush型一覧リサイクルクリア
        // Clear Notification type list
        mDefinedDataToShowNotification = new HashMap<PushMessageType, Boolean>();

        // Read another string in the saved packet data
        String strJsonData = DeviceUtil.getSharedPreferencesString(context, PROPERTY_PUSH_DEFINED_DATA_TO_SHOW_NOTIFICATION);
        if (TextUtils.isEmpty(strJsonData)) {
            LogUtils.error(TAG, "Local defined types to show notification is not available!");
            // 保持しているPush型一覧返却
            // return defined notification
            return mDefinedDataToShowNotification;
        }

        // Convert to Json
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(strJsonData);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
            // 保持しているPush型一覧返却
            // return defined notification
            return mDefinedDataToShowNotification;
        }

        // Reads the array written by saveLocalDefinedDataToShowNotification under
        // defined_notification_types.
        JSONArray jsonArray = JsonUtil.getArray(jsonObject, "defined_notification_types");
        if (jsonArray == null || jsonArray.length() == 0) {
            LogUtils.error(TAG, "Local defined types to show notification is an empty array!");
            // 保持しているPush型一覧返却
            // return defined notification
            return mDefinedDataToShowNotification;
        }

        for (int indexGroup = 0; indexGroup < jsonArray.length(); indexGroup++) {
            String strType = JsonUtil.getString(jsonArray, indexGroup);
            if (TextUtils.isEmpty(strType)) continue;

            PushMessageType type = null;
            try {
                type = PushMessageType.valueOf(strType);
            } catch (Exception e) {
                LogUtils.error(TAG, e.toString());
            }

            if (type != null) {
                mDefinedDataToShowNotification.put(type, true);
            }
        }

        return mDefinedDataToShowNotification;
    }

    /**
     * Save push type to receive data from push
     *
     * @param context  Application Context
     * @param mapSaved mapSaved type list
     */
    private void saveLocalDefinedDataToShowNotification(Context context, Map<PushMessageType, Boolean> mapSaved) {
        // Writes {"defined_notification_types":["TYPE",...]} in HashMap iteration order, which the
        // loader does not depend on.
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArray = new JSONArray();

            for (PushMessageType type : mapSaved.keySet()) {
                jsonArray.put(type.name());
            }

            jsonObject.put("defined_notification_types", jsonArray);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            return;
        }


        DeviceUtil.saveSharedPreferences(context,
                PROPERTY_PUSH_DEFINED_DATA_TO_SHOW_NOTIFICATION,
                jsonObject.toString());
    }


    /**
     * Get all push data from local file (SharedPreferences)
     *
     * @param context Application context.
     */
    private Map<String, PushGroup> loadLocalPushData(Context context) {
        // Returns the cached groups when present, so saveLocalPushData and every caller share this
        // one map object.
        if (mSavedPushData != null) return mSavedPushData;
        LogUtils.trace(TAG, "Need load local push data again!");

        mSavedPushData = new HashMap<String, PushGroup>();

        // Read another string in the saved packet data
        String strJsonData = DeviceUtil.getSharedPreferencesString(context, PROPERTY_PUSH_DATA);
        if (TextUtils.isEmpty(strJsonData)) {
            LogUtils.error(TAG, "Local push data is not available!");
            return mSavedPushData;
        }

        // Convert to Json
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(strJsonData);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
            return mSavedPushData;
        }

        // Each group object holds group_key, icon and title resources, a notification id and
        // group_data, which is a list of {type, items}, as written by saveLocalPushData.
        JSONArray jsonArrayOfGroups = JsonUtil.getArray(jsonObject, "groups");
        if (jsonArrayOfGroups == null || jsonArrayOfGroups.length() == 0) {
            LogUtils.error(TAG, "Local push data is a null array!");
            return mSavedPushData;
        }

        // Load key-value list per each group
        for (int indexGroup = 0; indexGroup < jsonArrayOfGroups.length(); indexGroup++) {
            // Entries that are not objects, or that lack group_key (parsePushGroup returns null),
            // are skipped. If two entries share a key, the later one replaces the earlier one in
            // the map.
            JSONObject groupObject = JsonUtil.getJsonObject(jsonArrayOfGroups, indexGroup);
            if (groupObject == null) continue;
            // Create group from json data
            PushGroup group = parsePushGroup(groupObject);
            if (group == null) {
                continue;
            }

            // Register group by its key
            mSavedPushData.put(group.getKey(), group);
        }//for(...)

        return mSavedPushData;
    }

    /**
     * Save all push data into local file (SharedPreferences)
     *
     * @param context Application context.
     */
    private void saveLocalPushData(Context context, Map<String, PushGroup> mapData) {
        // Rewrites the whole group map into one JSON string on every call, so each stored item
        // adds to the cost of every save.
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray jsonArrayOfGroups = new JSONArray();

            for (Map.Entry<String, PushGroup> entry : mapData.entrySet()) {
                PushGroup group = entry.getValue();
                JSONObject jsonGroup = new JSONObject();

                // Field names here must match those read in parsePushGroup; the title resource is
                // stored under group_title.
                jsonGroup.put("group_key", group.getKey());
                jsonGroup.put("group_notification_icon_resource", group.getNotificationIconResource());
                jsonGroup.put("group_title", group.getNotificationTitleResource());
                jsonGroup.put("group_notification_id", group.getNotificationId());

                JSONArray jsonArrayOfItem = new JSONArray();
                // One object per message type holds that type's items. Items whose toJson returns
                // null are left out and so vanish after the next reload.
                for (Map.Entry<PushMessageType, List<PushItem>> mapItems : group.getItems().entrySet()) {
                    JSONObject jsonItemsPerPushType = new JSONObject();
                    jsonItemsPerPushType.put("type", mapItems.getKey().name());

                    JSONArray jsonArrayOfItemData = new JSONArray();

                    List<PushItem> allitem = mapItems.getValue();
                    for (PushItem item : allitem) {
                        JSONObject itemJson = item.toJson();
                        if (itemJson != null) {
                            jsonArrayOfItemData.put(itemJson);
                        }
                    }
                    jsonItemsPerPushType.put("items", jsonArrayOfItemData);
                    jsonArrayOfItem.put(jsonItemsPerPushType);
                }

                jsonGroup.put("group_data", jsonArrayOfItem);
                jsonArrayOfGroups.put(jsonGroup);
            }

            jsonObject.put("groups", jsonArrayOfGroups);
        } catch (Exception e) {
            // Any exception aborts the whole save, so the stored string keeps its previous content
            // while the in-memory map holds the newer state.
            LogUtils.error(TAG, e);
            return;
        }

        DeviceUtil.saveSharedPreferences(context,
                PROPERTY_PUSH_DATA,
                jsonObject.toString());
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    public boolean checkPlayServices(Activity activity) {
        // Returns true when Play Services are available, and also when the error can be resolved
        // by the user, after showing that dialog. It returns false only for errors the user cannot
        // resolve.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // When required
            LogUtils.trace(TAG, "Check GCM requirement: failed");
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // show warning when required.
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                return false;
            }
        } else {
            LogUtils.trace(TAG, "Check GCM requirement: OK");
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service, if
     * there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public String getRegistrationId(Context context) {
        // A stored id counts only if the app version code saved with it matches the current one.
        // Example: an id saved under version 5 gives "" once the app is version 6, which forces
        // the registration flow to treat the device as new.
        String registrationId = DeviceUtil
                .getSharedPreferencesString(context, PROPERTY_REG_ID);
        if (registrationId.isEmpty()) {
            LogUtils.error(TAG, "Registration id not found.");
            return "";
        }
        // Check if app was updated; if so, the saved registration ID is not used.
        int registeredVersion = DeviceUtil.getSharedPreferencesInt(context,
                PROPERTY_APP_VERSION, -1);
        int currentVersion = DeviceUtil.getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            LogUtils.error(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }


    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     */
    private void storeRegistrationId(Context context, String regId) {
        // The id and the version code are always written together. resetData passes "" here, after
        // which getRegistrationId returns "".
        final int appVersion = DeviceUtil.getAppVersionCode(context);
        LogUtils.trace(TAG, "Saving regId on app version " + appVersion);
        DeviceUtil.saveSharedPreferences(context, PROPERTY_REG_ID, regId);
        DeviceUtil.saveSharedPreferences(context, PROPERTY_APP_VERSION, appVersion);
    }

    /**
     * Unregister push
     *
     * @param onPushUnregisterListener
     */
    public void unregisterPush(final Context context, final OnPushUnregisterListener onPushUnregisterListener) {
        // Runs the GCM unregister task first and calls the backend only when it succeeds. Without
        // a valid stored id the listener gets success at once and nothing else runs.
        LogUtils.trace(TAG, "Push unregistering");
        mIsServerSettingsChanged = false;

        String regId = getRegistrationId(context);
        if (TextUtils.isEmpty(regId)) {
            LogUtils.trace(TAG, "Push not register yet!");
            if (onPushUnregisterListener != null) {
                onPushUnregisterListener.onPushUnregisterSuccess();
            }
            return;
        }

        PushTaskUnregister asyncTask = new PushTaskUnregister(context, new OnPushUnregisterListener() {
            @Override
            public void onPushUnregisterSuccess() {
                sendUnregistrationToBackend(context, new OnPushUnregisterListener() {
                    @Override
                    public void onPushUnregisterSuccess() {
                        if (onPushUnregisterListener != null) {
                            onPushUnregisterListener.onPushUnregisterSuccess();
                        }
                    }

                    @Override
                    public void onPushUnregisterFailed(ErrorCode errorCode, String messageError) {
                        if (onPushUnregisterListener != null) {
                            onPushUnregisterListener.onPushUnregisterFailed(errorCode, messageError);
                        }
                    }
                });
            }

            @Override
            public void onPushUnregisterFailed(ErrorCode errorCode, String messageError) {
                LogUtils.error(TAG, "Unregister failed!");

                if (onPushUnregisterListener != null) {
                    onPushUnregisterListener.onPushUnregisterFailed(errorCode, messageError);
                }
            }
        });

        try {
            // Runs on the shared thread pool. If launching the task throws, the error is only
            // logged and the listener receives no callback.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            LogUtils.error(TAG + " - executeTask", e);
        }
    }

    /**
     * Send the unregistration to server and reset the local push data afterwards.
     *
     * @param onPushUnregisterListener Used to flow execute
     */
    public void sendUnregistrationToBackend(final Context context, final OnPushUnregisterListener onPushUnregisterListener) {
        // Both outcomes of the HTTP request call resetData, so the local token and stored push
        // data are cleared even when the backend reports failure. The two early exits below leave
        // local data untouched.
        LogUtils.trace(TAG, "Send UnregistrationId To Web server");
        mIsServerSettingsChanged = false;

        final String regId = getRegistrationId(context);
        if (TextUtils.isEmpty(regId)) {
            LogUtils.error(TAG, "registrationId is empty");
            if (onPushUnregisterListener != null) {
                onPushUnregisterListener.onPushUnregisterFailed(ErrorCode.SERVER_INVALID_INPUT, "registrationId is empty");
            }
            return;
        }

        try {
            // checkUrl throws for a null, empty or whitespace-only URL.
            checkUrl(getServerUrl(context));
        } catch (NetworkConnectException e) {
            LogUtils.error(TAG, e);
            if (onPushUnregisterListener != null) {
                onPushUnregisterListener.onPushUnregisterFailed(ErrorCode.SERVER_RESOURCE_NOT_FOUND, "Wrong Server PUSH URL");
            }
            return;
        }

        // The device UUID is sent as device_udid and must match the value used at registration.
        final String deviceId = DeviceUtil.getUuid(context);

        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createJsonUnregister(regId, deviceId));
        packet.setApi("/users/delete_device_token");
        // Send to web server
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                LogUtils.trace(TAG, "Send UnregistrationId to web server failed!");
                if (onPushUnregisterListener != null) {
                    onPushUnregisterListener.onPushUnregisterFailed(errorCode, messageError);
                }

                // The listener is called before resetData, so code inside the callback still sees
                // the old token and stored groups.
                resetData(context);
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                LogUtils.trace(TAG, "Send UnregistrationId to web server successfully!");
                if (onPushUnregisterListener != null) {
                    onPushUnregisterListener.onPushUnregisterSuccess();
                }

                resetData(context);
            }
        });
    }

    /**
     * Produces {"device_token":regId,"device_udid":deviceId}; a JSONException is only logged and
     * the object built so far is returned.
     */
    private String createJsonUnregister(String regId, String deviceId) {
        JSONObject jsonResultGroup = new JSONObject();

        try {
            jsonResultGroup.put("device_token", regId);
            jsonResultGroup.put("device_udid", deviceId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }

        return jsonResultGroup.toString();
    }

    /**
     * Start to register to server with Push Asyn Task
     *
     * @param onPushRegister Callback to use start flow.
     */
    public void startPush(Context context, final OnPushRegisterListener onPushRegister) {
        // An existing valid id is only logged. GCM is asked for an id on every call, and the
        // result is sent to the backend again.
        String regId = getRegistrationId(context);

        if (!TextUtils.isEmpty(regId)) {
            LogUtils.trace(TAG, "Already registered.");
        }

        LogUtils.trace(TAG, "Checking from GCM server...");
        final Context tempContext = context;
        PushTaskRegister mRegisterTask = new PushTaskRegister(context, new OnGcmRegisterListener() {

            @Override
            public void onPushRegisterSuccess(String registrationId) {
                LogUtils.trace(TAG, "GCM server: id received");

                // The id stored before this registration is sent as old_device_token so the
                // backend can replace it. It is "" after an app update or when no id was stored.
                String regId = getRegistrationId(tempContext);
                LogUtils.error(TAG, "Register to web server again!");
                sendRegistrationToBackend(tempContext, registrationId, regId, onPushRegister);
            }

            @Override
            public void onPushRegisterFailed(ErrorCode errorCode, String messageError) {
                LogUtils.error(TAG, "Register failed!");
                if (TextUtils.isEmpty(messageError)) {
                    LogUtils.error(TAG, errorCode.toString());
                } else {
                    LogUtils.error(TAG, messageError);
                }
                if (onPushRegister != null) {
                    onPushRegister.onPushRegisterFailed(errorCode, messageError);
                }
            }
        });

        try {
            // The stored sender id is passed as the task parameter; it is read from preferences,
            // so setServerSenderId must be called before startPush.
            mRegisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getServerSenderUrl(context));
        } catch (Exception e) {
            LogUtils.error(TAG + " - executeTask", e);
        }
    }

    /**
     * Sends the registration ID to the client server over HTTP
     *
     * @param registrationId           New registration ID.
     * @param regId                    Current/old registration ID
     * @param onPushRegisterListener
     */
    public void sendRegistrationToBackend(final Context context, final String registrationId, String regId, final OnPushRegisterListener onPushRegisterListener) {
        // The new id is stored only after the backend accepts it. When no server URL is set, the
        // method logs and returns without calling the listener.
        LogUtils.trace(TAG, "Send RegistrationId To Web server");

        try {
            checkUrl(getServerUrl(context));
        } catch (NetworkConnectException e) {
            LogUtils.error(TAG, e);
            return;
        }

        // Get device configuration
        final String deviceId = DeviceUtil.getUuid(context);
        // Fixed device_type value sent to the backend by this client.
        final String deviceType = "2";
        // The Android release string, for example "8.0.0", is sent as device_version.
        final String deviceVersion = Build.VERSION.RELEASE;

        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createJsonRegister(registrationId, regId, deviceId, deviceType, deviceVersion));
        packet.setApi("/users/set_device_token");
        // Send to web server
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                LogUtils.trace(TAG, "Send to web server failed!");
                // Send failed listener
                if (onPushRegisterListener != null) {
                    onPushRegisterListener.onPushRegisterFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                // A failed backend call stores nothing, so getRegistrationId keeps returning the
                // previous value and the next startPush sends it as the old token again.
                LogUtils.trace(TAG, "Send to web server successfully!");
                // Save device configuration
                storeRegistrationId(context, registrationId);

                // Send success listener
                if (onPushRegisterListener != null) {
                    onPushRegisterListener.onPushRegisterSuccess();
                }
            }
        });
    }

    /**
     * A null old id becomes "", so old_device_token is always present. Example: registrationId
     * "abc" with regId null gives {"device_token":"abc","old_device_token":"",...}.
     */
    private String createJsonRegister(String registrationId, String regId, String deviceId, String deviceType, String deviceVersion) {
        if (regId == null) regId = "";

        JSONObject jsonResultGroup = new JSONObject();

        try {
            jsonResultGroup.put("device_token", registrationId);
            jsonResultGroup.put("old_device_token", regId);
            jsonResultGroup.put("device_type", deviceType);
            jsonResultGroup.put("device_udid", deviceId);
            jsonResultGroup.put("device_version", deviceVersion);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }

        return jsonResultGroup.toString();
    }


    /**
     * Uses trim so that a URL of only spaces, such as "  ", is rejected like an empty one.
     */
    private void checkUrl(String serverUrl) throws NetworkConnectException {
        if (TextUtils.isEmpty(serverUrl)
                || serverUrl.trim().isEmpty()) {

            throw new NetworkConnectException(
                    "Empty Server PUSH URL! Please use PushController.getInstance().setServerUrl() to set Server PUSH URL");
        }
    }

    /**
     * Process message that received from server
     *
     * @param context Application context.
     * @param message Message that received from server
     */
    public void processMessage(Context context, String message) {
        // Order matters here: the settings flag, then parsing, then the LOGIN_OTHER_DEVICE exit,
        // then sound and wake-up, then storage and notification, and finally listener or UI
        // delivery.
        if (TextUtils.isEmpty(message)) {
            LogUtils.error(TAG, "Empty Message");
            return;
        }

        LogUtils.trace(TAG, message.toString());

        // This check comes before parsing, so while the flag is set even LOGIN_OTHER_DEVICE pushes
        // are dropped.
        if (mIsServerSettingsChanged) {
            LogUtils.error(TAG, "Need logout to apply changing of setting. Skip push!");
            return;
        }

        // Debug only: while logging is enabled, the raw payload is shown as a toast.
        if(LogUtils.logEnable){
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        // Make Bean to cache of packet
        PushItem item = parsePushItem(message);
        LogUtils.printBean(TAG, item);
        // The string parser returns null only for malformed JSON. A payload with a missing or
        // unknown type yields an item with a null type, which the next check rejects.
        if (item == null) {
            LogUtils.error(TAG, "Cannot parse the message");
            return;
        }

        // Check type of message
        if (item.getType() == null) {
            LogUtils.error(TAG, "Cannot detect what type of message is");
            return;
        }

        // Exception 1: LOGIN_OTHER_DEVICE
        if (item.getType() == PushMessageType.LOGIN_OTHER_DEVICE) {
            passToUi(context, item);
            return;
        }



        // Start standard handle
        if (item.getType() == PushMessageType.MESSAGE_CREATE || item.getType() == PushMessageType.MESSAGE_UPDATE) {
            //call notification
            try {
                // The sound is loaded from the app's raw resource through an android.resource URI;
                // any failure to load or play it is logged and processing goes on.
                Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.message);
                Ringtone r = RingtoneManager.getRingtone(context, path);
                r.play();
            } catch (Exception ex) {
                LogUtils.error(TAG, "Can not play file message.");
            }

            //call waiting
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isInteractive exists from API 20; older releases fall back to isScreenOn.
            boolean isDisplay = Build.VERSION.SDK_INT >= 20 ? powerManager.isInteractive() : powerManager.isScreenOn();
            if (!isDisplay) {
                // With the screen off, a full wake lock with ACQUIRE_CAUSES_WAKEUP turns the
                // display on and a partial lock keeps the CPU running. Both are acquired with a
                // 10000 ms timeout, so they end without an explicit release.
                PowerManager.WakeLock wl = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "SCREENLOCK");
                wl.acquire(10000);
                PowerManager.WakeLock wl_cpu = powerManager.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK), "SCREENLOCK");
                wl_cpu.acquire(10000);
            }
        }

        // 通知処理

        LogUtils.trace(TAG, "Type: '" + item.getType() + "'");

        // Items without an item id are never stored or notified, but they still reach listeners or
        // the UI below.
        if (!TextUtils.isEmpty(item.getItemId())) {

            // Pushes for the parent id set through setIdNotReceivePush are not stored. Example:
            // with "42" set, a MESSAGE_CREATE for chat room 42 produces no notification, yet
            // listeners still receive it.
            if (!mParentIdNotReceivePush.equals(item.getParentId())) {
                // Save push data and generate notification
                PushGroup pushGroup = savePushItem(context, item);

                // Notification
                if (pushGroup != null) {
                    generateNotification(context, pushGroup, item);
                }
            }
        }

        // Listener
        if (!passDataToListener(item)) {
            // Exception 2: UI action by activity
            passToUi(context, item);
        }
    }

    /**
     * Only one parent id is held; each call replaces the previous one.
     */
    public void setIdNotReceivePush(String mIdNotReceivePush) {
        this.mParentIdNotReceivePush = mIdNotReceivePush;
    }

    /**
     * True only when the item's type is a key mapped to true in the UI set. A null context or item
     * gives false, and so does an empty set.
     */
    public boolean shouldShowUi(Context context, PushItem value) {
        if (context == null || value == null) return false;

        Map<PushMessageType, Boolean> definedDataToShowUi = loadLocalDefinedDataToShowOnUi(context);
        if (definedDataToShowUi == null) return false;

        Boolean shouldShow = definedDataToShowUi.get(value.getType());
        if (shouldShow != null && shouldShow) {
            return true;
        }

        return false;
    }

    /**
     * Same check against the one-newest set; saveToShowOnUiLater uses it both for the new item and
     * for each queued item.
     */
    public boolean shouldShowOnUiInOneAndNewest(Context context, PushItem value) {
        if(context == null || value == null) return false;

        Map<PushMessageType, Boolean> definedDataToShowUiInOneAndNewest = loadLocalDefinedDataToShowOnUiInOneAndNewest(context);

        if(definedDataToShowUiInOneAndNewest == null) return false;

        Boolean shouldShow = definedDataToShowUiInOneAndNewest.get(value.getType());
        if(shouldShow != null && shouldShow){
            return true;
        }

        return false;
    }

    /**
     * 通知を表示すべき通知か判定する
     *
     * @param context
     * @param item
     * @return
     */
    public boolean shouldShowNotification(Context context, PushItem item) {
        // Gate for storing and notifying: savePushItem returns null, and so no notification is
        // posted, when this returns false.
        if (context == null || item == null) return false;

        Map<PushMessageType, Boolean> definedDataToShowUi = loadLocalDefinedDataToShowNotification(context);
        if (definedDataToShowUi == null) return false;

        Boolean shouldShow = definedDataToShowUi.get(item.getType());
        if (shouldShow != null && shouldShow) {
            return true;
        }

        return false;
    }

    /**
     * Create a bean from json data
     *
     * @param groupObject json data
     * @return bean or null if has exception
     */
    private PushGroup parsePushGroup(JSONObject groupObject) {
        // group_key is the only required field; an object without it is dropped by
        // loadLocalPushData.
        if (groupObject == null || !groupObject.has("group_key")) {
            LogUtils.error(TAG, "parsePushGroup: Group " + (groupObject == null ? "is null" : "has no group name"));
            return null;
        }

        PushGroup group = new PushGroup();
        group.setKey(JsonUtil.getString(groupObject, "group_key"));
        group.setNotificationId(JsonUtil.getInt(groupObject, "group_notification_id"));
        group.setNotificationIconResource(JsonUtil.getInt(groupObject, "group_notification_icon_resource"));
        group.setNotificationTitleResource(JsonUtil.getInt(groupObject, "group_title"));

        // Get list item from push type mapping
        JSONArray groupDataArray = JsonUtil.getArray(groupObject, "group_data");

        // A group with no data is still returned, so groups registered through registerGroupData
        // survive a reload even while they are empty.
        if (groupDataArray == null || groupDataArray.length() == 0) {
            LogUtils.error(TAG, "parsePushGroup: Group " + group.getKey() + " is empty data!");
            return group;
        }

        for (int indexGroup = 0; indexGroup < groupDataArray.length(); indexGroup++) {
            JSONObject groupDataObject = JsonUtil.getJsonObject(groupDataArray, indexGroup);
            if (groupDataObject == null) continue;
            // Get message type
            String strType = JsonUtil.getString(groupDataObject, "type");
            if (TextUtils.isEmpty(strType)) continue;

            PushMessageType type = null;
            try {
                type = PushMessageType.valueOf(strType);
            } catch (Exception e) {
                LogUtils.error(TAG, e.toString());
            }

            if (type == null) continue;
            // The type is defined on the group even when its item list is empty, so after a reload
            // the group keeps accepting that type.
            group.setDefinedType(type);

            JSONArray itemJsonArray = JsonUtil.getArray(groupDataObject, "items");
            // Prepare item holder data

            if (itemJsonArray == null || itemJsonArray.length() <= 0) continue;
            for (int indexData = 0; indexData < itemJsonArray.length(); indexData++) {
                JSONObject itemJsonObject = JsonUtil.getJsonObject(itemJsonArray, indexData);
                if (itemJsonObject == null) continue;
                // Create bean from json string
                PushItem item = parsePushItem(itemJsonObject);
                // Items read from a type bucket take the bucket's type, whatever type field the
                // stored item JSON holds.
                item.setType(type);
                // Add item if data show in body
                group.saveItem(item);
            }
        }

        return group;
    }

    /**
     * Parse server message into a bean
     *
     * @param message server message
     * @return bean or null if has exception
     */
    private PushItem parsePushItem(String message) {
        // Returns null only when the string is not valid JSON; every other result comes from the
        // JSONObject overload, which never returns null.
        PushItem item;
        try {
            // Read another string in the saved server message
            JSONObject dataJson = new JSONObject(message);
            item = parsePushItem(dataJson);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
            return null;
        }

        return item;
    }

    /**
     * Create a bean from json data
     *
     * @param jsonObject json data
     * @return bean or null if has exception
     */
    private PushItem parsePushItem(JSONObject jsonObject) {
        // For null input or an unknown type, a blank PushItem is returned rather than null, so
        // callers must check getType().
        PushItem item = new PushItem();
        if (jsonObject == null) {
            return item;
        }

        PushMessageType pushType = null;

        try {
            // valueOf throws for a missing or unrecognised type string; the exception is logged
            // and the blank item is returned.
            pushType = PushMessageType.valueOf(JsonUtil.getString(jsonObject, "type"));
        } catch (Exception e) {
            LogUtils.error(TAG, e.toString());
        }

        if (pushType == null) {
            return item;
        }

        // The time is when the JSON is parsed. parsePushGroup also calls this method, so stored
        // items get a new time on every reload.
        item.setTime(System.currentTimeMillis());
        item.setType(pushType);
        item.setItemId(JsonUtil.getString(jsonObject, "item_id"));
        item.setMessage(JsonUtil.getString(jsonObject, "message"));
        item.setModifierId(JsonUtil.getString(jsonObject, "modifier_id"));
        item.setModifierName(JsonUtil.getString(jsonObject, "modifier_name"));

        // chat_room_id becomes the parent id; generateNotification later parses it as the int
        // notification id for the room.
        if (jsonObject.has("chat_room_id")) {
            item.setParentId(JsonUtil.getString(jsonObject, "chat_room_id"));
        }

        // Deleted message ids go to the deleted list, which THREAD_DELETE_MEMBER also fills with
        // user ids. passToUi looks in that list for the owner's id.
        if (pushType == PushMessageType.MESSAGE_DELETE && jsonObject.has("message_id")) {
            JSONArray jsonArray = JsonUtil.getArray(jsonObject, "message_id");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    String id = JsonUtil.getString(jsonArray, index);
                    if (!TextUtils.isEmpty(id)) {
                        item.getDeletedIdList().add(id);
                    }
                }
            }
        }

        // Read message ids go to the general id list.
        if (pushType == PushMessageType.THREAD_READ && jsonObject.has("message_id")) {
            JSONArray jsonArray = JsonUtil.getArray(jsonObject, "message_id");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    String id = JsonUtil.getString(jsonArray, index);
                    if (!TextUtils.isEmpty(id)) {
                        item.getIdList().add(id);
                    }
                }
            }
        }

        // Removed user ids share the deleted list, so passToUi forces the UI when the current user
        // is among them.
        if (pushType == PushMessageType.THREAD_DELETE_MEMBER && jsonObject.has("deleted_user_ids")) {
            JSONArray jsonArray = JsonUtil.getArray(jsonObject, "deleted_user_ids");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    String id = JsonUtil.getString(jsonArray, index);
                    if (!TextUtils.isEmpty(id)) {
                        item.getDeletedIdList().add(id);
                    }
                }
            }
        }

        // Added user ids are kept apart in the added list.
        if (pushType == PushMessageType.THREAD_ADD_MEMBER && jsonObject.has("added_user_ids")) {
            JSONArray jsonArray = JsonUtil.getArray(jsonObject, "added_user_ids");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    String id = JsonUtil.getString(jsonArray, index);
                    if (!TextUtils.isEmpty(id)) {
                        item.getAddedIdList().add(id);
                    }
                }
            }
        }

        // The user id is added even when it is empty. A status that is not a number leaves the
        // item's status unchanged.
        if (pushType == PushMessageType.USER_STATUS) {
            String userId = JsonUtil.getString(jsonObject, "user_id");
            String status = JsonUtil.getString(jsonObject, "status");
            item.getIdList().add(userId);
            try {
                item.setStatus(Integer.parseInt(status));
            } catch (Exception e) {
            }
        }

        // Both contact update and delete put the affected user ids into the general id list.
        boolean isContactPush = pushType == PushMessageType.CONTACT_UPDATE || pushType == PushMessageType.CONTACT_DELETE;
        if (isContactPush && jsonObject.has("contact_user_id")) {
            JSONArray jsonArray = JsonUtil.getArray(jsonObject, "contact_user_id");
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    String id = JsonUtil.getString(jsonArray, index);
                    if (!TextUtils.isEmpty(id)) {
                        item.getIdList().add(id);
                    }
                }
            }
        }

        return item;
    }

    /**
     * @param context
     * @param item
     */
    public void passToUi(Context context, PushItem item) {
        // 投稿から自分が外されて自動的に退出させられたときに

        List<String> deletedIdList = item.getDeletedIdList();

        // The UI is forced when the owner's id appears in the deleted list, for example when the
        // current user was removed from a thread; the type registration check is then skipped.
        boolean needToShow = false;

        if (!deletedIdList.isEmpty()) {
            String myId = MessageController.getInstance().getOwnerId();

            for (String id : deletedIdList) {

                if (id.equals(myId)) {
                    needToShow = true;
                }
            }
        }

        // Otherwise the type must be registered for the UI, or the method returns with nothing
        // shown and the item left in the pending queue.
        if (!needToShow && !shouldShowUi(context, item)) return;

        // Taking the item out of the pending queue keeps hideUi from delivering it again.
        removeFromShowingUiLater(item);

        // 外部クラスで設定されたActivityへ遷移する
        Class<?> notificationContext = getNotificationContext(context);
        Intent intent;
        // When no activity class is stored or it cannot be loaded, an Intent without a component
        // is used.
        if (notificationContext == null) {
            intent = new Intent();
        } else {
            intent = new Intent(context, notificationContext);
        }
        intent.putExtra(PushController.EXTRA_ITEM, item);
        // NEW_TASK is needed because the context may be a service or the application context
        // rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // A 300 ms vibration follows each UI hand-off.
        Vibrator vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        long milliseconds = 300;
        vibrator.vibrate(milliseconds);
    }

    /**
     * Delivers queued items one by one, 500 ms apart, on the main thread. If listeners exist, the
     * first item goes to them, is removed, and hideUi schedules the next; if none exist, the item
     * goes to passToUi, which removes it only when it passes the UI check.
     */
    public void hideUi(final Context context) {

        if (mSavedPushDataToShowOnUi.isEmpty()) return;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                // Checked again because the queue may have been emptied during the 500 ms delay.
                if (mSavedPushDataToShowOnUi.isEmpty()) return;

                LogUtils.trace(TAG, "Remain Push Item: ");
                for (PushItem item : mSavedPushDataToShowOnUi) {
                    LogUtils.printBean(TAG, item);
                }

                // Index 0 is the earliest position in the queue; saveToShowOnUiLater appends at
                // the end or replaces an item in place.
                PushItem newestItem = mSavedPushDataToShowOnUi.get(0);

                LogUtils.trace(TAG, "Removed Push Item: ");
                LogUtils.printBean(TAG, newestItem);

                if(passDataToListener(newestItem)){
                    mSavedPushDataToShowOnUi.remove(newestItem);
                    hideUi(context);
                } else {
                    passToUi(context, newestItem);
                }
            }
        }, 500);

    }

    /**
     * A one-newest item replaces the first queued one-newest item at the same position; any other
     * item is appended. Example: queue [A, N1, B] plus new N2 gives [A, N2, B]; a normal C gives
     * [A, N1, B, C].
     */
    public void saveToShowOnUiLater(Context context, PushItem item) {

        if(shouldShowOnUiInOneAndNewest(context, item)){
            for(int i = 0; i < mSavedPushDataToShowOnUi.size(); i++){
                PushItem savedItem = mSavedPushDataToShowOnUi.get(i);
                if(shouldShowOnUiInOneAndNewest(context, savedItem)){
                    mSavedPushDataToShowOnUi.remove(i);
                    mSavedPushDataToShowOnUi.add(i, item);
                    return;
                }
            }
        }

        mSavedPushDataToShowOnUi.add(item);
    }

    /**
     * Matches by item id and removes only the first match. The method returns right after
     * removing, so the for-each loop does not go on over the changed list.
     */
    private void removeFromShowingUiLater(PushItem item) {
        if (mSavedPushDataToShowOnUi.isEmpty()) return;

        for (PushItem savedItem : mSavedPushDataToShowOnUi) {
            if (savedItem.getItemId().equals(item.getItemId())) {
                mSavedPushDataToShowOnUi.remove(savedItem);
                return;
            }
        }
    }

    /**
     * Returns "" when the resource cannot be resolved, so a bad title id yields a notification
     * without a title instead of an error.
     */
    private String getString(Context context, int res) {
        String content = "";
        try {
            content = context.getString(res);

        } catch (Throwable e) {
            LogUtils.error(TAG, e);
        }

        return content;
    }

    /**
     * Generate Notification for each payload data.
     *
     * @param context Application Context.
     * @param item    Payload data from server.
     */
    private void generateNotification(Context context, PushGroup pushGroup, PushItem item) {
        // The application context is used for the PendingIntents and the system services, so they
        // do not depend on the caller's lifetime.
        Context appContext = context.getApplicationContext();

        if (item == null) {
            LogUtils.error(TAG, "generateNotification: Single notification but item is null");
            return;
        }

        int smallIconRes = pushGroup.getNotificationIconResource();
        long when = System.currentTimeMillis();
        String contentTitle = "";

        // Title order: the group's title resource if non-zero, else the stored default if it is
        // not -1, else "" (showNotification then sets no title).
        if (pushGroup.getNotificationTitleResource() != 0) {
            contentTitle = getString(appContext, pushGroup.getNotificationTitleResource());
        }else{
            int defaultTitle = getNotificationTitleDefault(appContext);
            if(defaultTitle != -1)
                contentTitle = getString(appContext, defaultTitle);
        }

        String message = createMessageForThread(pushGroup, item);

        int notificationId;
        try {
            // The chat room id becomes the notification id, so each room has one notification that
            // each new message replaces. Example: parent "42" posts as id 42; a parent id that is
            // not numeric posts nothing.
            notificationId = Integer.parseInt(item.getParentId());
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
            return;
        }

        // BigTextStyle shows the same message expanded.
        NotificationCompat.Style style = new NotificationCompat.BigTextStyle().bigText(message);
        // Delete when user swipe notification by Intent
        Intent deleteIntent = new Intent(appContext, NotificationDeleteReceiver.class);
        if (item != null) {
            deleteIntent.putExtra(PushController.EXTRA_ITEM, item);
        }

        // The delete intent uses request code notificationId and the content intent uses
        // notificationId + 1, so the two PendingIntents of one notification stay distinct.
        // FLAG_UPDATE_CURRENT puts the newest item into their extras.
        final PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(
                appContext, notificationId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Open app when user click notification by Intent
        Intent contentIntent = new Intent();
        if (item != null) {
            contentIntent.putExtra(PushController.EXTRA_ITEM, item);
        }
        // The notification id travels with the tap broadcast so the receiver knows which
        // notification was opened.
        contentIntent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        contentIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // A broadcast carrying only an action and a category, delivered to whichever receiver is
        // registered for NOTIFICATION_ACTION.
        contentIntent.setAction(NOTIFICATION_ACTION);
        final PendingIntent pendingIntentContent = PendingIntent.getBroadcast(
                appContext, notificationId + 1, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification
        showNotification(appContext, smallIconRes, contentTitle, message, notificationId, when, style, pendingIntentDelete, pendingIntentContent);

        Vibrator vibrator = (Vibrator) appContext.getSystemService(appContext.VIBRATOR_SERVICE);
        long milliseconds = 300;
        vibrator.vibrate(milliseconds);
    }

    /**
     * Each optional part is applied only when present: icon id non-zero, non-empty title and text,
     * non-null style and intents. when == 0 keeps the builder's own timestamp.
     */
    public void showNotification(Context context, int smallIconRes, String contentTitle, String message, int notificationId, long when, NotificationCompat.Style style, PendingIntent pendingIntentDelete, PendingIntent pendingIntentContent) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

        if (smallIconRes != 0) {
            mBuilder.setSmallIcon(smallIconRes);
        }

        if (!TextUtils.isEmpty(contentTitle)) {
            mBuilder.setContentTitle(contentTitle);
        }

        if (style != null) {
            mBuilder.setStyle(style);
        }

        if (!TextUtils.isEmpty(message)) {
            mBuilder.setContentText(message);
        }

        if (pendingIntentDelete != null) {
            mBuilder.setDeleteIntent(pendingIntentDelete);
        }

        if (pendingIntentContent != null) {
            mBuilder.setContentIntent(pendingIntentContent);
        }


        Notification notification = mBuilder.build();
        if (when != 0) {
            notification.when = when;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the notification already shown.
        manager.notify(notificationId, notification);
    }

    /**
     * Builds "[name]message", cut to 24 characters with an ellipsis, plus a count of the group's
     * items for the same room. Example: "[Ann]Hello everyone, meeting at three" becomes
     * "[Ann]Hello everyone, mee..." and, with 3 items, "[Ann]Hello everyone, mee...(3)".
     */
    private String createMessageForThread(PushGroup pushGroup, PushItem item) {
        String message = "";

        if (item != null) {

            Map<PushMessageType, List<PushItem>> mapItems = pushGroup.getItems();
            // A group with no item lists gives "", so the notification has no text.
            if (mapItems == null || mapItems.isEmpty()) return message;

            List<PushItem> items = new ArrayList<PushItem>();
            for (Map.Entry<PushMessageType, List<PushItem>> mapItem : mapItems.entrySet()) {
                List<PushItem> subItemList = mapItem.getValue();
                if (subItemList.isEmpty()) continue;

                items.addAll(mapItem.getValue());
            }

            // The count includes the item just stored by savePushItem, so the first message of a
            // room counts 1 and shows no suffix.
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                PushItem currentItem = items.get(i);

                if (currentItem == null) {
                    count++;
                } else if (currentItem.getParentId().equals(item.getParentId())) {
                    count++;
                }
            }

            String threadMessage = "";
            // Example: count 120 shows "(99+)", count 5 shows "(5)", and count 1 shows nothing.
            if (count > MAX_COUNT_NOTIFICATION) {
                threadMessage = "(" + MAX_COUNT_NOTIFICATION + "+)";
            } else if (count > 1) {
                threadMessage = "(" + count + ")";
            }

            message = "[" + item.getModifierName() + "]";
            message += item.getMessage();

            // Truncate to one line and end with three dots
            if (message.length() > MAX_CHAR_IN_A_LINE) {
                // trim may leave fewer than 24 characters. The branches below make the text end in
                // exactly three dots: "Wait.." becomes "Wait..." and "Wait." becomes "Wait...".
                message = message.substring(0, MAX_CHAR_IN_A_LINE).trim();

                if (message.endsWith("...")) {
                    message += "";
                } else if (message.endsWith("..")) {
                    message += ".";
                } else if (message.endsWith(".")) {
                    message += "..";
                } else {
                    message += "...";
                }
            }

            message += threadMessage;
        }

        return message;
    }

    /**
     * Empties the stored token, so getRegistrationId returns "", and clears all group items and
     * notifications. Type registrations, server URL and sender id are kept.
     */
    public void resetData(Context context) {
        mIsServerSettingsChanged = false;

        // Remove push data
        storeRegistrationId(context, "");
        clearData(context);
    }

    /**
     * Stores a fully qualified class name; getNotificationContext loads it with Class.forName
     * whenever passToUi runs.
     */
    public void setNotificationContext(Context context, String canonicalName) {
        DeviceUtil.saveSharedPreferences(context,
                PROPERTY_NOTIFICATION_CONTEXT, canonicalName);
    }

    public Class<?> getNotificationContext(Context context) {
        String strContext = DeviceUtil.getSharedPreferencesString(context, PROPERTY_NOTIFICATION_CONTEXT);


        Class<?> clazz;
        try {
            // A name that cannot be found yields null, and passToUi then builds an Intent without
            // a component.
            clazz = (Class<?>) Class.forName(strContext);
        } catch (ClassNotFoundException e) {
            LogUtils.error(TAG, e);
            clazz = null;
        }

        return clazz;
    }

    /**
     * Duplicates are found by reference, so adding the same listener object twice keeps one entry.
     */
    public void addOnPushMessageEventListener(OnPushMessageEventListener eventListener) {
        for (OnPushMessageEventListener temp : mOnPushMessageEventListeners) {
            if (eventListener == temp) return;
        }

        mOnPushMessageEventListeners.add(eventListener);
    }

    public void removeOnPushMessageEventListener(OnPushMessageEventListener eventListener) {
        mOnPushMessageEventListeners.remove(eventListener);
    }

    /**
     * Returns the live list, so changes made by the caller change which listeners receive pushes.
     */
    public List<OnPushMessageEventListener> getOnPushMessageEventListeners() {
        return mOnPushMessageEventListeners;
    }

    /**
     * When this flag is true, removeItem and the removeItemBy methods refresh the group's
     * notification after a removal.
     */
    public void setNotificationGroupShown(Context context, boolean isGroupShown) {
        DeviceUtil.saveSharedPreferences(context, PROPERTY_IS_GROUP_SHOWN, isGroupShown);
    }

    public boolean isNotificationGroupShown(Context context) {
        return DeviceUtil.getSharedPreferencesBoolean(context, PROPERTY_IS_GROUP_SHOWN, false);
    }

    /**
     * Once set, processMessage drops all pushes until an unregister or resetData clears the flag.
     */
    public void notifyServerSettingsChanged() {
        this.mIsServerSettingsChanged = true;
    }

    /**
     * @param context Application Context
     * @param url     Server URL
     */
    public void setServerUrl(Context context, String url) {
        DeviceUtil.saveSharedPreferences(context, PROPERTY_SERVER_URL, url);
    }

    /**
     * @param context Application Context
     * @return Server URL
     */
    public String getServerUrl(Context context) {
        // An empty value makes checkUrl throw in both backend calls.
        return DeviceUtil.getSharedPreferencesString(context, PROPERTY_SERVER_URL);
    }

    public void setServerSenderId(Context context, String senderId) {
        DeviceUtil.saveSharedPreferences(context, PROPERTY_SERVER_SENDER_ID, senderId);
    }

    /**
     * @param context Application Context
     * @return URL of SenderId
     */
    public String getServerSenderUrl(Context context) {
        // Returns the stored sender id, which startPush passes to the GCM register task.
        return DeviceUtil.getSharedPreferencesString(context, PROPERTY_SERVER_SENDER_ID);
    }

    public int getNotificationTitleDefault(Context context){
        // -1 means no default title was set; generateNotification then leaves the title empty.
        return DeviceUtil.getSharedPreferencesInt(context, PROPERTY_NOTIFICATION_TITLE_DEFAULT, -1);
    }

    public void setNotificationTitleDefault(Context context, int notificationTitleDefault){
        DeviceUtil.saveSharedPreferences(context, PROPERTY_NOTIFICATION_TITLE_DEFAULT, notificationTitleDefault);
    }

    /**
     * Replaces any group with the same key, dropping its stored items. The notification id comes
     * from the map size before insertion: with an empty map the first group gets 1234, the next
     * one 1235.
     */
    public void registerGroupData(Context context, String key, int notificationTitle, int drawableResource, PushMessageType... pushMessageTypes) {
        if (TextUtils.isEmpty(key)) {
            LogUtils.error(TAG, "This key is null");
            return;
        }

        LogUtils.trace(TAG, "Register group key " + key);

        // Load previous notification data
        loadLocalPushData(context);

        // Create new group
        PushGroup pushGroup = new PushGroup();
        pushGroup.setKey(key);
        pushGroup.setNotificationIconResource(drawableResource);
        pushGroup.setNotificationTitleResource(notificationTitle);
        pushGroup.setNotificationId(mSavedPushData.size() + 1234);

        // Create key-value structure data to check while generating notification
        if (pushMessageTypes != null && pushMessageTypes.length > 0) {
            for (int indexPushType = 0; indexPushType < pushMessageTypes.length; indexPushType++) {
                pushGroup.setDefinedType(pushMessageTypes[indexPushType]);
            }
        }


        // Add new group
        mSavedPushData.put(key, pushGroup);
        // Saved at once, so the group and its defined types survive a restart.
        saveLocalPushData(context, mSavedPushData);
    }

    /**
     * UIに出す通知を登録する
     * @param context
     * @param pushMessageTypes
     */
    public void registerMessagesOnUi(Context context, PushMessageType... pushMessageTypes) {
        // Registrations add to the set; types already present are ignored, and preferences are
        // written only when at least one type is new.
        if (pushMessageTypes == null || pushMessageTypes.length == 0) return;

        loadLocalDefinedDataToShowOnUi(context);

        boolean isChanged = false;

        for (PushMessageType type : pushMessageTypes) {
            if (!mDefinedDataToShowOnUi.containsKey(type)) {
                isChanged = true;
                mDefinedDataToShowOnUi.put(type, true);
            }
        }

        if (isChanged) {
            saveLocalDefinedDataToShowUi(context, mDefinedDataToShowOnUi);
        }
    }

    public void deleteMessagesOnUi (Context context) {
        // This clears both the stored value and the cached map, so the change takes effect at once.
        DeviceUtil.saveSharedPreferences(context, PROPERTY_PUSH_DEFINED_DATA_TO_SHOW_UI, "");

        // After this, shouldShowUi returns false for every type until registerMessagesOnUi is
        // called again.
        if (mDefinedDataToShowOnUi != null) {
            mDefinedDataToShowOnUi.clear();
        }
    }

    /**
     * UIに出す特殊通知を登録する
     * @param context
     * @param pushMessageTypes
     */
    public void registerMessagesOnUiInOneAndNewest(Context context, PushMessageType... pushMessageTypes) {
        // Adds to the one-newest set, which has its own cache and key; it is independent of the
        // set filled by registerMessagesOnUi.
        if (pushMessageTypes == null || pushMessageTypes.length == 0) return;

        loadLocalDefinedDataToShowOnUiInOneAndNewest(context);
        boolean isChanged = false;

        for (PushMessageType type : pushMessageTypes) {
            if (!mDefinedDataToShowOnUiInOneAndNewest.containsKey(type)) {
                isChanged = true;
                mDefinedDataToShowOnUiInOneAndNewest.put(type, true);
            }
        }

        if(isChanged){
            saveLocalDefinedDataToShowOnUiInOneAndNewest(context, this.mDefinedDataToShowOnUiInOneAndNewest);
        }
    }

    /**
     * Check that the type is registered or not
     *
     * @param context  Application context.
     * @param pushItem Data with type information in it.
     * @return true if the PushType is registered, in there are.
     */
    public boolean isMessageRegisteredOnUi(Context context, PushItem pushItem) {
        // Checks only whether the key is present; the value is not read.
        if (pushItem == null) return false;
        Map<PushMessageType, Boolean> savedDefinedItems = loadLocalDefinedDataToShowOnUi(context);
        return savedDefinedItems.containsKey(pushItem.getType());
    }

    public boolean isMessageRegisteredOnNotification(Context context, PushItem pushItem) {
        if (pushItem == null) return false;

        // The loader always returns a map, even an empty one, so containsKey never runs on null
        // here.
        Map<PushMessageType, Boolean> savedDefinedItems = loadLocalDefinedDataToShowNotification(context);
        return savedDefinedItems.containsKey(pushItem.getType());
    }

    /**
     * Add PushTypes to show on notification.
     *
     * @param context          Application context.
     * @param pushMessageTypes Types to register.
     */
    public void registerMessagesOnNotification(Context context, PushMessageType... pushMessageTypes) {
        // Adds types to the set that savePushItem requires before storing an item and notifying;
        // it writes to preferences only when something changed.
        if (pushMessageTypes == null || pushMessageTypes.length == 0) return;

        loadLocalDefinedDataToShowNotification(context);

        boolean isChanged = false;

        for (PushMessageType type : pushMessageTypes) {
            if (!mDefinedDataToShowNotification.containsKey(type)) {
                isChanged = true;
                mDefinedDataToShowNotification.put(type, true);
            }
        }

        if (isChanged) {
            saveLocalDefinedDataToShowNotification(context, mDefinedDataToShowNotification);
        }
    }

    /**
     * After this, savePushItem rejects every item, so no notifications are posted until types are
     * registered again.
     */
    public void unregisterMessagesOnNotification(Context context) {
        DeviceUtil.saveSharedPreferences(context, PROPERTY_PUSH_DEFINED_DATA_TO_SHOW_NOTIFICATION, "");

        if (mDefinedDataToShowNotification != null) {
            mDefinedDataToShowNotification.clear();
        }
    }

    /**
     * Groups are tried in HashMap iteration order, which is not defined. While each type belongs
     * to only one group, the group chosen does not depend on that order. The whole map is saved as
     * soon as one group accepts the item.
     */
    private PushGroup savePushItem(Context context, PushItem item) {
        if (item == null) return null;

        if (!shouldShowNotification(context, item)) {
            LogUtils.error(TAG, "generateNotification: This item is not allowed to show notification");
            return null;
        }

        Map<String, PushGroup> data = loadLocalPushData(context);

        // Save into the first group that accepts the item
        for (Map.Entry<String, PushGroup> entry : data.entrySet()) {

            PushGroup group = entry.getValue();
            if (group == null) continue;

            if (group.saveItem(item)){
                saveLocalPushData(context, data);
                return group;
            }
        }//for(...)

        return null;
    }

    /**
     * Remove specific item
     *
     * @param context Application context
     * @param item    what item
     */
    public void removeItem(Context context, PushItem item) {
        // The item leaves the pending UI queue even when no group holds it.
        if (item == null) return;

        removeFromShowingUiLater(item);

        // Should show group
        boolean isGroupShown = isNotificationGroupShown(context);

        // Load saved groups
        Map<String, PushGroup> mapGroups = loadLocalPushData(context);

        // Remove item data
        for (Map.Entry<String, PushGroup> entry : mapGroups.entrySet()) {
            PushGroup group = entry.getValue();
            if (group == null) {
                continue;
            }

            if (group.getItems().isEmpty()) {
                continue;
            }

            // The loop stops at the first group that removed the item, so a copy in another group
            // stays.
            if (!group.removeItem(item)) continue;

            // Refresh
            if (isGroupShown) {
                refreshNotifications(context, group);
            }

            // Only one is done
            return;
        }//for(...)
    }

    /**
     * Remove item by parent id
     *
     * @param context  Application context.
     * @param parentId ID of object contain this item.
     */
    public void removeItemByParentId(Context context, String parentId) {
        // Applies the per-group removal to every group, and each call also purges the pending UI
        // queue.
        if (TextUtils.isEmpty(parentId)) {
            return;
        }

        // Load saved groups
        Map<String, PushGroup> mapGroups = loadLocalPushData(context);
        for (Map.Entry<String, PushGroup> entry : mapGroups.entrySet()) {
            removeItemByParentId(context, entry.getKey(), parentId);
        }

    }

    /**
     * Same fan-out by item id across all groups.
     */
    public void removeItemById(Context context, String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }

        // Load saved groups
        Map<String, PushGroup> mapGroups = loadLocalPushData(context);
        for (Map.Entry<String, PushGroup> entry : mapGroups.entrySet()) {
            removeItemById(context, entry.getKey(), itemId);
        }
    }

    /**
     * Refresh notification data
     *
     * @param context       Application context
     * @param specificGroup Group that has more/less data
     */
    private void refreshNotifications(Context context, PushGroup specificGroup) {
        // When the group has no items left, clearDataByGroupKey cancels its notification id,
        // empties it and saves.
        if (specificGroup.isAtLeastAnItem()) {
            // With at least one item, generate notification
            generateNotification(context, specificGroup, null);
        } else {
            // With no item, clear group data
            clearDataByGroupKey(context, specificGroup.getKey());
        }
    }

    /**
     * Remove item by id
     *
     * @param context  Application context.
     * @param groupKey Key of group that holds the item.
     * @param itemId   ID of the item.
     */
    public void removeItemById(Context context, String groupKey, String itemId) {
        // Purges matching items from the pending UI queue first, then removes the item from the
        // named group and refreshes its notification if the group flag is set.
        if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(groupKey)) {
            return;
        }

        // Should show group
        boolean isShownGroup = isNotificationGroupShown(context);

        // Load saved groups
        Map<String, PushGroup> mapGroups = loadLocalPushData(context);

        for (int index = 0; index < mSavedPushDataToShowOnUi.size(); index++) {
            PushItem item = mSavedPushDataToShowOnUi.get(index);
            if (item.getItemId().equals(itemId)) {
                mSavedPushDataToShowOnUi.remove(item);
            }
        }

        PushGroup group = mapGroups.get(groupKey);
        // An unknown key or an empty group ends here, after the queue purge.
        if (group == null || group.getItems().isEmpty()) {
            LogUtils.trace(TAG, "removeItemById: the group follow key is not available or empty data");
            return;
        }

        // Remove from group
        if (!group.removeItemById(itemId)) return;

        // Refresh
        if (isShownGroup) {
            refreshNotifications(context, group);
        }
    }

    /**
     * Remove item by parent id
     *
     * @param context  Application context.
     * @param groupKey Key of group that holds the item.
     * @param parentId ID of object contain this item.
     */
    public void removeItemByParentId(Context context, String groupKey, String parentId) {
        // Also cancels the room's notification, whose id is the parent id parsed as an int,
        // matching generateNotification.
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(groupKey)) {
            return;
        }

        // Should show group
        boolean isShownGroup = isNotificationGroupShown(context);

        // Load saved groups
        Map<String, PushGroup> mapGroups = loadLocalPushData(context);

        for (int index = 0; index < mSavedPushDataToShowOnUi.size(); index++) {
            PushItem item = mSavedPushDataToShowOnUi.get(index);
            if (item.getParentId().equals(parentId)) {
                mSavedPushDataToShowOnUi.remove(item);
            }
        }

        PushGroup group = mapGroups.get(groupKey);
        if (group == null || group.getItems().isEmpty()) {
            LogUtils.trace(TAG, "removeItemById: the group follow key is not available or empty data");
            return;
        }

        // Remove from group
        if (group.removeItemByParentId(parentId)) {

            try {
                // A parent id that is not numeric cannot be a notification id; the error is logged
                // and the refresh still runs.
                clearNotificationById(context, Integer.parseInt(parentId));
            } catch (Exception ex) {
                LogUtils.error(TAG, ex.toString());
            }

            // Refresh
            if (isShownGroup) {
                refreshNotifications(context, group);
            }
        }
    }

    /**
     * Remove all saved data.
     *
     * @param context Application context.
     */
    public void clearData(Context context) {
        // Every group stays registered with its settings; only its items are reset. The groups are
        // saved afterwards.
        LogUtils.trace(TAG, "clearData");

        // getApplicationContext() is used to keep scope of notification permanent
        NotificationManager manager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Load saved data
        Map<String, PushGroup> mapData = loadLocalPushData(context);

        for (Map.Entry<String, PushGroup> entry : mapData.entrySet()) {
            PushGroup group = entry.getValue();
            group.resetData();

            manager.cancel(group.getNotificationId());
        }

        // Per-room notifications use parent ids, not group ids, so cancelAll is what removes them.
        manager.cancelAll();
        saveLocalPushData(context, mapData);
    }

    /**
     * Clear all data and notification of a specific group.
     *
     * @param key Key of group to be cleared.
     */
    public void clearDataByGroupKey(Context context, String key) {
        // Empties one group's items, cancels the notification posted under the group's own id, and
        // saves. The group stays registered.
        if (TextUtils.isEmpty(key)) {
            LogUtils.error(TAG, "clearNotificationByGroup: Empty group key!");
            return;
        }

        LogUtils.trace(TAG, "clearNotificationByGroup: Group key = " + key);

        Map<String, PushGroup> mapData = loadLocalPushData(context);
        PushGroup group = mapData.get(key);
        if (group == null) {
            LogUtils.error(TAG, "clearNotificationByGroup: There is no group for the key!");
            return;
        }

        NotificationManager manager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        manager.cancel(group.getNotificationId());
        group.resetData();
        saveLocalPushData(context, mapData);
    }

    /**
     * Clear specific notification.
     *
     * @param notificationId ID of notification to be cleared.
     */
    public void clearNotificationById(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        manager.cancel(notificationId);
    }

    /**
     * Every non-null listener receives the item. The result is true if at least one did, and
     * processMessage and hideUi then skip the UI hand-off.
     */
    private boolean passDataToListener(PushItem item) {
        boolean hasListener = false;

        if (mOnPushMessageEventListeners != null && !mOnPushMessageEventListeners.isEmpty()) {
            for (OnPushMessageEventListener listener : mOnPushMessageEventListeners) {
                if (listener == null) continue;

                hasListener = true;
                LogUtils.trace(TAG, "Send message to " + listener.getClass().getName());

                listener.onReceivedPushMessage(item);
            }
        } else {
            LogUtils.trace(TAG, "No listener for this push type!");
        }

        return hasListener;
    }

    /**
     * サーバーにバックグランド中のステータスを送信する
     *
     * @param context
     */
    public void setAppBackgroundStatus(Context context) {
        // The backend receives 1 for background and 0 for foreground.
        sendBackgroundStatus(context, 1);
    }

    /**
     * サーバーにフォアグランド中のステータスを送信する
     *
     * @param context
     */
    public void setAppForegroundStatus(Context context) {
        sendBackgroundStatus(context, 0);
    }

    /**
     * 現在バックグランド中であるか返却する
     *
     * @param context
     * @return バックグランド中であればtrue、そうでなければfalse
     */
    public boolean isBackgroundStatus(Context context) {
        // Reflects the last status the server confirmed; with nothing stored it defaults to 0,
        // which counts as foreground.
        int status = DeviceUtil.getSharedPreferencesInt(context, PROPERTY_BACKGROUND_STATUS, 0);
        return status == 1;
    }

    /**
     * The status is saved locally only after the server confirms it, so isBackgroundStatus keeps
     * the old value if the request fails.
     */
    private void sendBackgroundStatus(final Context context, final int status) {
        // サーバーに送信
        PostPacket packet = new PostPacket();
        packet.setParameter(createJsonBackgroundStatuc(status));
        packet.setApi("/users/set_background_status");
        // http post
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode httpStatus, String message) {
                // 特になし
                LogUtils.error(TAG, message);
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                // 成功時にはステータスを保存
                LogUtils.trace(TAG, "Has set background status for client app.");

                if (context != null) {
                    DeviceUtil.saveSharedPreferences(context, PROPERTY_BACKGROUND_STATUS, status);
                }
            }
        });
    }

    /**
     * Produces {"value":status}, with status 1 or 0 from the two callers above.
     */
    private String createJsonBackgroundStatuc(int status) {
        JSONObject jsonResultGroup = new JSONObject();

        try {
            jsonResultGroup.put("value", status);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }

        return jsonResultGroup.toString();
    }

}//class(...)
