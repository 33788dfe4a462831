/*
 * Typed, null-tolerant reads from org.json objects and arrays that turn every missing, mistyped or
 * failing value into a fallback instead of an exception: the caller's default (or 0, 0.0, false)
 * for numbers and booleans, "" for strings, null for nested objects and arrays. Object getters go
 * through the private key lookup, which returns null for a null object, a missing key or a
 * JSONException, and hands back JSONObject.NULL for a JSON null, so callers test both. Array
 * getters go through an index-checked lookup and accept only the exact element type. Missing keys
 * are logged as warnings and exceptions as errors.
 */
package jp.co.brarara.core.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();

    private JsonUtil() {
    }

    public static int getInt(final JSONObject json, final String key, final int defaultNumber) {
        int number = defaultNumber;

        if (json == null) {
            return number;
        }

        // This check returns before the key lookup runs, so a missing key is logged only once.
        if (!json.has(key)) {
            LogUtils.warn(TAG, "JSON Key [" + key + "] is not found!");
            return number;
        }

        Object obj = getObject(json, key);
        if (obj == null) {
            return number;
        }

        // A JSON null maps to the default here without reaching getInt, so no error is logged for
        // it.
        if (obj.equals(JSONObject.NULL)) {
            return number;
        }

        try {
            // getInt also converts numeric strings, so "42" yields 42. A value such as "abc" or a
            // nested object throws, the error is logged, and the default stays.
            number = json.getInt(key);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }

        return number;
    }

    /**
     * Same as the three-argument form with a default of 0. The long, double and boolean getters
     * below follow the same steps and fall back to 0L, 0.0 and false.
     */
    public static int getInt(final JSONObject json, final String key) {
        return getInt(json, key, 0);
    }

    public static long getLong(final JSONObject json, final String key, final long defaultNumber) {
        long number = defaultNumber;

        if (json == null) {
            return number;
        }

        if (!json.has(key)) {
            LogUtils.warn(TAG, "JSON Key [" + key + "] is not found!");
            return number;
        }

        Object obj = getObject(json, key);
        if (obj == null) {
            return number;
        }

        if (obj.equals(JSONObject.NULL)) {
            return number;
        }

        try {
            number = json.getLong(key);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }

        return number;
    }

    public static long getLong(final JSONObject json, final String key) {
        return getLong(json, key, 0L);
    }

    public static double getDouble(final JSONObject json, final String key, final double defaultNumber) {
        double number = defaultNumber;

        if (json == null) {
            return number;
        }

        if (!json.has(key)) {
            LogUtils.warn(TAG, "JSON Key [" + key + "] is not found!");
            return number;
        }

        Object obj = getObject(json, key);
        if (obj == null) {
            return number;
        }

        if (obj.equals(JSONObject.NULL)) {
            return number;
        }

        try {
            number = json.getDouble(key);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }

        return number;
    }

    public static double getDouble(final JSONObject json, final String key) {
        return getDouble(json, key, 0.0);
    }

    /**
     * Unlike the numeric getters, this does no parsing. Only the listed scalar wrappers are turned
     * into text, so 5 gives "5" and true gives "true". Nested objects, arrays and any other Number
     * type give "", as do a null object, a missing key and a JSON null.
     */
    public static String getString(final JSONObject json, final String key) {
        Object obj = getObject(json, key);
        if (obj == null) {
            return "";
        }

        if (obj.equals(JSONObject.NULL)) {
            return "";
        }

        String result = "";
        if (obj instanceof Integer ||
                obj instanceof Long ||
                obj instanceof Double ||
                obj instanceof Float ||
                obj instanceof Boolean ||
                obj instanceof String) {
            result = obj.toString();
        }

        return result;
    }

    public static boolean getBoolean(final JSONObject json, final String key,
                                     final boolean defaultValue) {
        boolean result = defaultValue;

        if (json == null) {
            return result;
        }

        if (!json.has(key)) {
            LogUtils.warn(TAG, "JSON Key [" + key + "] is not found!");
            return result;
        }

        Object obj = getObject(json, key);
        if (obj == null) {
            return result;
        }

        if (obj.equals(JSONObject.NULL)) {
            return result;
        }

        try {
            result = json.getBoolean(key);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }

        return result;
    }

    public static boolean getBoolean(final JSONObject json, final String key) {
        return getBoolean(json, key, false);
    }


    /**
     * Yields the value only when it is already a JSONObject. A string holding JSON text, or any
     * other type, yields null.
     */
    public static JSONObject getJsonObject(final JSONObject json, final String key) {
        Object obj = getObject(json, key);
        if (obj == null) {
            return null;
        }

        if (obj.equals(JSONObject.NULL)) {
            return null;
        }

        JSONObject result = null;
        if (obj instanceof JSONObject) {
            result = (JSONObject) obj;
        }

        return result;
    }

    public static JSONArray getArray(final JSONObject json, final String key) {
        Object obj = getObject(json, key);
        if (obj == null) {
            return null;
        }

        if (obj.equals(JSONObject.NULL)) {
            return null;
        }

        JSONArray result = null;
        if (obj instanceof JSONArray) {
            result = (JSONArray) obj;
        }

        return result;
    }

    /**
     * Shared by all the JSONObject getters. A null result covers a null object, a missing key and
     * a failed get alike.
     */
    private static Object getObject(final JSONObject json, final String key) {
        if (json == null) {
            return null;
        }

        if (!json.has(key)) {
            LogUtils.warn(TAG, "JSON Key [" + key + "] is not found!");
            return null;
        }

        Object result = null;
        try {
            result = json.get(key);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return result;
    }

    /**
     * Only String elements are returned. A number or boolean element yields "", so [1, "a"] at
     * index 0 gives "".
     */
    public static String getString(final JSONArray jsonArr, final int index) {
        Object obj = getObject(jsonArr, index);
        String result = "";

        if (obj instanceof String) {
            if (obj == null || obj.equals(JSONObject.NULL)) {
                return result;
            }

            result = (String) obj;
        }

        return result;
    }

    public static JSONObject getJsonObject(final JSONArray jsonArr, final int index) {
        Object obj = getObject(jsonArr, index);
        JSONObject result = null;

        if (obj instanceof JSONObject) {
            if (obj == null || obj.equals(JSONObject.NULL)) {
                return result;
            }

            result = (JSONObject) obj;
        }

        return result;
    }

    /**
     * Only a real Boolean element counts, so the string "true" or an index out of range yields
     * false.
     */
    public static boolean getBoolean(final JSONArray jsonArr, final int index) {
        Object obj = getObject(jsonArr, index);
        boolean result = false;

        if (obj instanceof Boolean) {
            if (obj == null || obj.equals(JSONObject.NULL)) {
                return result;
            }

            result = (Boolean) obj;
        }

        return result;
    }

    private static Object getObject(final JSONArray jsonArr, final int index) {
        // The index must lie in [0, length). For an array of length 3, index 3 or -1 returns null
        // before get is called.
        if (jsonArr == null || index >= jsonArr.length() || index < 0) {
            return null;
        }

        Object result = null;
        try {
            result = jsonArr.get(index);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }

        return result;
    }
}
