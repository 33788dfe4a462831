/*
 * Loads the config map once at construction through ConfigParser and answers typed lookups with
 * fallbacks: an empty string for a missing or empty value, -1 for a non-numeric number, and an
 * exception for a boolean other than 0 or 1. hasUseConfigFile checks any path's existence on its
 * own and never reads the loaded map.
 */
package jp.co.brarara.core.config;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import jp.co.brarara.core.util.LogUtils;

/**
 * 偵錯設定工具物件
 *
 */
public class Configuration {

    public static final String TAG = Configuration.class.getSimpleName();

    private HashMap<String, String> mMapConfig;

    /**
     * 建構子
     *
     * @param filePath 設定檔相對路徑
     */
    public Configuration(String filePath) {
        ConfigParser parser = new ConfigParser(filePath);
        mMapConfig = parser.loadConfigFile();
    }

    /**
     * 取得字串類型的設定值
     */
    public String getStringValue(String key) {
        String value = mMapConfig.get(key);

        if (TextUtils.isEmpty(value)) {
            value = "";
        }

        return value;
    }

    /**
     * 取得數值類型的設定值
     */
    public int getIntValue(String key) {
        int intVal = -1;

        String value = mMapConfig.get(key);

        // 如果是 純數字
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            intVal = Integer.valueOf(value);
        }

        return intVal;
    }

    /**
     * 取得布林值類型的設定值
     *
     * @throws IllegalArgumentException 如果設定值不是 0 或 1
     */
    public boolean getBooleanValue(String key) throws IllegalArgumentException {
        boolean boolRet = false;

        String value = mMapConfig.get(key);
        // A missing key gives null and throws too, as does "true"; values are matched exactly.
        if ("0".equals(value) || "1".equals(value)) {
            boolRet = "1".equals(mMapConfig.get(key));
        } else {
            throw new IllegalArgumentException();
        }

        return boolRet;
    }

    /**
     * 確認是否有指定的設定值屬性
     */
    public boolean hasConfigKey(String key) {
        // A line like "a= " is stored with an empty value, so this can be true while
        // getStringValue returns an empty string.
        if (!mMapConfig.isEmpty() && mMapConfig.containsKey(key)) {
            return true;
        }

        return false;
    }

    /**
     * 取得是否有使用設定檔資訊
     */
    public boolean hasUseConfigFile(String filePath) {
        boolean has = false;

        // Exceptions, for example from a null path, are logged as warnings and give false.
        try {
            File file = new File(Environment.getExternalStorageDirectory(), filePath);
            if (!file.exists()) {
                LogUtils.error(TAG, "Debug config file is not used!");
            } else {
                has = true;
            }
        } catch (Exception e) {
            LogUtils.warn(TAG, e.toString());
        }

        return has;
    }
}
