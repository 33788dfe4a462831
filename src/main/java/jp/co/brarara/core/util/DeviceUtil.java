/*
 * Static helpers for device and app facts (locale, package version and name, screen size and
 * density, storage space) and for a small Base64-backed preference store kept in the PREF_FILE
 * preferences file. saveSharedPreferences turns a String, boxed number, Boolean, string Set, List
 * or Map into Base64 text before writing it; the typed getters read that text back through decode
 * and parse it. A Set is stored as a string set with each element encoded on its own, while a List
 * or Map is first joined into one ";"-separated string and then encoded as a whole. getUuid shares
 * the same preferences file and caches its identifier there.
 */
package jp.co.brarara.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 端末に関する情報取得
 * <p/>
 */
public final class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();
    /**
     * Preferences file name shared by every preference helper here and by getUuid, so their keys
     * live in one namespace.
     */
    public static final String PREF_FILE = "device_util.txt";
    public static final String PREF_UUID = "device_uuid";

    /**
     * Only static members exist, so instances are blocked.
     */
    private DeviceUtil() {
    }

    public static Locale getCurrentDeviceLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Sets the JVM default locale and pushes a configuration holding only the new locale into this
     * context's resources, so later resource lookups through it resolve against newLocale.
     */
    public static void changeDefaultLocale(Context context, Locale newLocale) {
        LogUtils.trace(TAG, "changeDefaultLocale: Update locale: " + newLocale.getDisplayName());
        Locale.setDefault(newLocale);
        Configuration config = new Configuration();
        config.locale = newLocale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Falls back to 1 when the own package cannot be found, after logging the exception.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, e);
        }
        return versionCode;
    }

    /**
     * Returns "" if the package lookup fails; otherwise whatever versionName the package declares.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, e);
        }
        return version;
    }

    /**
     * Looks up the package by its own name, so on success the result equals
     * context.getPackageName(); "" on lookup failure.
     */
    public static String getAppId(Context context){
        String appId = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appId = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, e);
        }
        return appId;
    }

    /**
     * Save all types into shared preference.
     */
    public static void saveSharedPreferences(Context context, String key, Object obj) {
        // Encode all as string, base64, saved into shared preferences
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE);
        // Every branch below ends in commit(), which writes to disk synchronously before
        // returning.
        SharedPreferences.Editor editor = sharedPref.edit();
        // A null value passed to putString removes the key, so later string reads see the ""
        // default.
        if (obj == null) {
            LogUtils.trace(TAG, "saveSharedPreferences: Clear key " + key);
            editor.putString(key, null);
            editor.commit();
        } else {
            LogUtils.trace(TAG, "saveSharedPreferences: Save Key " + key);
            // Convert
            if (obj instanceof Set) {
                Set<String> setEncodedStrings = new HashSet<>();
                if (obj != null && !((Set) obj).isEmpty()) {
                    // Only the first element in the set's iteration order is type-checked; each
                    // later element is simply cast to String in the loop.
                    if (!(((Set) obj).toArray()[0] instanceof String)) {
                        throw new IllegalArgumentException("The value should be Set<String>");
                    }
                    LogUtils.trace(TAG, "saveSharedPreferences: A set:");
                    for (Object valueItem : (Set<?>) obj) {
                        LogUtils.trace(TAG, (String) valueItem);
                        // Each element is encoded separately, and blank elements all encode to "",
                        // so {"a", " ", ""} is stored as two entries: the Base64 of "a" and "".
                        setEncodedStrings.add(encode((String) valueItem));
                    }
                }
                // An empty input set is still written, as an empty string set;
                // getSharedPreferencesSet treats that like a missing key and returns its default.
                editor.putStringSet(key, setEncodedStrings);
                editor.commit();
                LogUtils.trace(TAG, "saveSharedPreferences: Encoded and saved successfully");
            } else if (obj instanceof List) {
                // Elements are joined with ";" and the joined string is encoded once. Because no
                // separator is added while the accumulator is empty, leading empty elements
                // vanish: ["", "b"] is saved as "b".
                String savedStrings = "";
                if (obj != null && !((List) obj).isEmpty()) {
                    if (!(((List) obj).get(0) instanceof String)) {
                        throw new IllegalArgumentException("The value should be List<String>");
                    }
                    LogUtils.trace(TAG, "saveSharedPreferences: A list:");
                    for (Object valueItem : (List<?>) obj) {
                        LogUtils.trace(TAG, (String) valueItem);
                        if (TextUtils.isEmpty(savedStrings)) {
                            savedStrings += (String) valueItem;
                        } else {
                            savedStrings += ";" + (String) valueItem;
                        }
                    }
                }
                editor.putString(key, encode(savedStrings));
                editor.commit();
                LogUtils.trace(TAG, "saveSharedPreferences: Encoded and saved successfully");
            } else if (obj instanceof Map) {
                String savedStrings = "";
                if (obj != null && !((Map<?, ?>) obj).isEmpty()) {
                    // All entries are validated before anything is built, so an invalid entry
                    // throws without writing.
                    Set<?> objs = ((Map) obj).entrySet();
                    for (Object object : objs) {
                        if (!(object instanceof Map.Entry)
                                || !(((Map.Entry) object).getKey() instanceof String)) {
                            throw new IllegalArgumentException("The value should be Map<String, String>");
                        }
                        // Null values are allowed, anything else must be a String
                        Object entryValue = ((Map.Entry) object).getValue();
                        if (entryValue != null && !(entryValue instanceof String)) {
                            throw new IllegalArgumentException("The value should be Map<String, String>");
                        }
                    }
                    LogUtils.trace(TAG, "saveSharedPreferences: A Map:");
                    for (Object objectValueItem : objs) {
                        Map.Entry<?, ?> valueItem = (Map.Entry) objectValueItem;
                        String itemKey = (String) valueItem.getKey();
                        String itemValue = (String) valueItem.getValue();
                        // A null value is concatenated as the text "null", so {"k": null} is saved
                        // as "k=>null" and reads back with the value "null".
                        String savedItem = itemKey + "=>" + itemValue;
                        LogUtils.trace(TAG, savedItem);
                        if (TextUtils.isEmpty(savedStrings)) {
                            savedStrings += savedItem;
                        } else {
                            savedStrings += ";" + savedItem;
                        }
                    }
                }
                editor.putString(key, encode(savedStrings));
                editor.commit();
                LogUtils.trace(TAG, "saveSharedPreferences: Encoded and saved successfully");
            } else {
                // Boxed Integer, Float, Long and Boolean become their decimal or "true"/"false"
                // text; any other type, Double included, throws.
                String valueAsString;
                if (obj instanceof Integer) {
                    valueAsString = "" + ((Integer) obj);
                } else if (obj instanceof Float) {
                    valueAsString = "" + ((Float) obj);
                } else if (obj instanceof Long) {
                    valueAsString = "" + ((Long) obj);
                } else if (obj instanceof Boolean) {
                    valueAsString = "" + ((Boolean) obj);
                } else if (obj instanceof String) {
                    valueAsString = (String) obj;
                } else {
                    throw new IllegalArgumentException("The value should be base types as int, long, float, String");
                }
                LogUtils.trace(TAG, valueAsString);
                // encode maps blank text to "", so saving "" or "  " leaves the same stored value
                // as a missing key.
                editor.putString(key, encode(valueAsString));
                editor.commit();
                LogUtils.trace(TAG, "saveSharedPreferences: Encoded and saved successfully");
            }
        }
    }

    /**
     * A missing key yields "" from getString, and decode returns "" for both blank and malformed
     * input, so this never returns null.
     */
    public static String getSharedPreferencesString(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE);
        String value = decode(sharedPref.getString(key, ""));
        LogUtils.trace(TAG, "getSharedPreferencesString: Key: " + key + " Value: " + value);
        return value;
    }

    /**
     * Int
     */
    public static int getSharedPreferencesInt(Context context, String key, Integer defValue) {
        String value = getSharedPreferencesString(context, key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        } else {
            try {
                // trim drops surrounding whitespace before parsing; text that still fails to
                // parse, such as "12a", yields defValue after logging.
                return Integer.parseInt(value.trim());
            } catch (Exception e) {
                LogUtils.error(TAG, e);
                return defValue;
            }
        }
    }

    public static long getSharedPreferencesLong(Context context, String key, long defValue) {
        String value = getSharedPreferencesString(context, key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        } else {
            try {
                return Long.parseLong(value.trim());
            } catch (Exception e) {
                LogUtils.error(TAG, e);
                return defValue;
            }
        }
    }

    /**
     * Float
     */
    public static float getSharedPreferencesFloat(Context context, String key, float defValue) {
        String value = getSharedPreferencesString(context, key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        } else {
            try {
                return Float.parseFloat(value.trim());
            } catch (Exception e) {
                LogUtils.error(TAG, e);
                return defValue;
            }
        }
    }

    public static boolean getSharedPreferencesBoolean(Context context, String key, boolean defValue) {
        String value = getSharedPreferencesString(context, key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        } else {
            try {
                // parseBoolean does not throw: it is true only for "true" in any case, so a stored
                // "yes" returns false, not defValue.
                return Boolean.parseBoolean(value.trim());
            } catch (Exception e) {
                LogUtils.error(TAG, e);
                return defValue;
            }
        }
    }

    /**
     * Get a set of strings
     */
    public static Set<String> getSharedPreferencesSet(Context context, String key, Set<String> defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE);
        // Set elements were encoded individually on save, so the raw string set is read here and
        // each element decoded.
        Set<String> strings = sharedPref.getStringSet(key, null);
        Set<String> returnStrings = new HashSet<>();
        if (strings != null && !strings.isEmpty()) {
            for (String string : strings) {
                returnStrings.add(decode(string));
            }
        } else {
            // Both a missing key and an empty stored set return defValue itself, which may be
            // null.
            returnStrings = defValue;
        }
        return returnStrings;
    }

    /**
     * Get a list of strings
     */
    public static List<String> getSharedPreferencesList(Context context, String key, List<String> defValue) {
        String savedListStr = getSharedPreferencesString(context, key);
        if (TextUtils.isEmpty(savedListStr)) {
            LogUtils.error(TAG, "getSharedPreferencesList: Load list - Empty value");
            return defValue;
        } else {
            // split removes trailing empty strings, so a stored ";" gives a zero-length array and
            // the default; "a;;b" gives ["a", "", "b"]. A saved element containing ";" comes back
            // as several elements.
            String[] stringParts = savedListStr.split("[;]");
            if (stringParts == null || stringParts.length == 0) {
                LogUtils.error(TAG, "getSharedPreferencesList: Load list - It is not a list" + savedListStr);
                return defValue;
            } else {
                List<String> returnStrings = new ArrayList<>();
                for (String string : stringParts) {
                    returnStrings.add(string);
                }
                return returnStrings;
            }
        }
    }

    public static Map<String, String> getSharedPreferencesMap(
            Context context, String key, Map<String, String> defValue) {
        String savedListStr = getSharedPreferencesString(context, key);
        if (TextUtils.isEmpty(savedListStr)) {
            LogUtils.error(TAG, "getSharedPreferencesMap: Load list - Empty value");
            return defValue;
        } else {
            String[] stringParts = savedListStr.split("[;]");
            if (stringParts == null || stringParts.length == 0) {
                LogUtils.error(TAG, "getSharedPreferencesMap: Load list - It is not a list" + savedListStr);
                return defValue;
            } else {
                Map<String, String> returnStrings = new HashMap<>();
                for (String valueKey : stringParts) {
                    // The character class splits at '=' and at '>' separately, so "k=>v" becomes
                    // ["k", "", "v"] and parts[2] is the value. "k=>" loses its trailing empties
                    // and becomes ["k"], which maps k to "". Keys or values containing '=' or '>'
                    // change the part count, and entries with two parts or more than three are
                    // logged and skipped.
                    String[] parts = valueKey.split("[=>]");
                    if (parts == null || (!(parts.length == 1) && parts.length != 3)) {
                        LogUtils.error(TAG, "getSharedPreferencesMap: Value: " + valueKey
                                + " - It is invalid. It should in form: A=>B");
                        continue;
                    }
                    returnStrings.put(parts[0], parts.length == 3 ? parts[2] : "");
                }
                return returnStrings;
            }
        }
    }

    /**
     * Returns the shorter side regardless of orientation: 1920x1080 in landscape gives 1080.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels : metrics.widthPixels;
    }

    /**
     * Returns the longer side regardless of orientation: 1080x1920 in portrait gives 1920.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
    }

    public static float getScreenDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Only the MEDIA_MOUNTED state counts; a read-only mount or any other state is reported as
     * unavailable.
     */
    public static boolean isExternalAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Bytes not yet allocated on the external storage partition, or 0 when it is not mounted.
     */
    public static long externalFreeSize() {
        if (!isExternalAvailable()) {
            return 0;
        }
        File externalFolder = Environment.getExternalStorageDirectory();
        long freeSize = externalFolder.getFreeSpace();
        return freeSize;
    }

    /**
     * Size in bytes of the external storage partition, or 0 when it is not mounted.
     */
    public static long externalTotalSize() {
        if (!isExternalAvailable()) {
            return 0;
        }
        File externalFolder = Environment.getExternalStorageDirectory();
        long freeSize = externalFolder.getTotalSpace();
        return freeSize;
    }

    /**
     * Measures the partition that holds the app's private files directory.
     */
    public static long internalFreeSize(Context context) {
        File appFolder = context.getFilesDir();
        return appFolder.getFreeSpace();
    }

    public static long internalTotalSize(Context context) {
        File appFolder = context.getFilesDir();
        return appFolder.getTotalSpace();
    }

    /**
     * This function get a universally unique identifier (UUID)
     * by Secure id or
     * by Telephony id or
     * by Random
     */
    public static String getUuid(Context context) {
        // A cached identifier wins, so once stored, the value stays stable until the preferences
        // file is cleared. It is written as plain text without the Base64 step, which is why it is
        // read directly here rather than through getSharedPreferencesString.
        SharedPreferences preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String savedUuid = preferences.getString(PREF_UUID, "");
        if (!TextUtils.isEmpty(savedUuid)) {
            LogUtils.trace(TAG, "getUuid: Get save device id: " + savedUuid);
            return savedUuid;
        }
        //Use the Android ID unless it's empty, in which case fallback on deviceId,
        //unless it's not available, then fallback on a random number which we store
        //to a prefs file
        String deviceId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtils.trace(TAG, "getUuid: Get device id as Secure id: " + deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            // The telephony device id is consulted only when the secure Android ID is empty.
            deviceId = ((TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE)).getDeviceId();
            LogUtils.trace(TAG, "getUuid: Try to get device id as Telephony id: " + deviceId);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            byte[] idEncode = null;
            try {
                // UTF-8 bytes feed the hash; the platform default charset is the fallback if UTF-8
                // is reported unsupported.
                idEncode = deviceId.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                idEncode = deviceId.getBytes();
            }
            // nameUUIDFromBytes builds an MD5-based (type 3) UUID, so the same device id always
            // maps to the same 36-character string.
            savedUuid = UUID.nameUUIDFromBytes(idEncode).toString();
        } else {
            // With no device id at all, a random UUID is used, and substring(4) drops its first
            // four characters, leaving 32 characters.
            savedUuid = UUID.randomUUID().toString().substring(4);
            LogUtils.trace(TAG, "getUuid: Get device id random: " + savedUuid);
        }
        // Persisted synchronously so the next call takes the cached branch above.
        preferences.edit().putString(PREF_UUID, savedUuid).commit();
        return savedUuid;
    }

    /**
     * Blank input encodes to "", so whitespace-only text is not preserved. Other text is converted
     * with the platform default charset, and Base64.DEFAULT adds line breaks, including a trailing
     * newline.
     */
    private static String encode(String str) {
        if (str == null || str.trim().isEmpty()) {
            return "";
        }
        try {
            return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            return "";
        }
    }

    /**
     * Mirror of encode: blank input gives "", and input that Base64 cannot decode is logged and
     * also gives "". Bytes are turned back into text with the platform default charset.
     */
    private static String decode(String str) {
        if (str == null || str.trim().isEmpty()) {
            return "";
        }
        try {
            byte[] decodedValue = Base64.decode(str.getBytes(), Base64.DEFAULT);
            return new String(decodedValue);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            return "";
        }
    }
}
