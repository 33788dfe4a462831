/*
 * Reads a key=value text file, resolved against the external storage directory, into a map. All
 * lines are read into a list first and the reader is closed in finally; parsing then runs over
 * whatever was read. Errors are only logged, so the result is never null and may be empty or
 * partial.
 */
package jp.co.brarara.core.config;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.brarara.core.util.LogUtils;

/**
 * 分析設定檔
 */
class ConfigParser {

    private static final String TAG = ConfigParser.class.getSimpleName();

    private static final String COMMENT_SYM = "#";
    private static final String DELIMITER = "=";

    private String mFilePath = "";

    /**
     * 建構子
     */
    public ConfigParser(String filePath) {
        mFilePath = filePath;
    }

    /**
     * 讀取設定清單
     */
    public HashMap<String, String> loadConfigFile() {
        HashMap<String, String> mapConfig = new HashMap<String, String>();

        if (TextUtils.isEmpty(mFilePath)) {
            LogUtils.error(TAG, "Empty Debug config file path!");
        } else {
            // 讀取設定檔
            File file = new File(Environment.getExternalStorageDirectory(), mFilePath);
            // A missing file is logged and gives an empty map rather than an error.
            if (!file.exists()) {
                LogUtils.error(TAG, "Debug config file is not used!");
            } else {
                List<String> listContent = new ArrayList<String>();
                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(new FileReader(file));

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        listContent.add(line);
                    }
                } catch (IOException e) {
                    // On a read error the lines read so far are kept and still parsed below.
                    LogUtils.error(TAG, e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            LogUtils.error(TAG, e);
                        }
                    }
                }

                // 組成設定參數集合
                if (!listContent.isEmpty()) {
                    for (int i = 0; i < listContent.size(); i++) {
                        String line = listContent.get(i);

                        // 將註解資訊濾掉
                        if (line.startsWith(COMMENT_SYM)) {
                            continue;
                        }

                        // 將值空白者濾掉
                        if (!line.contains(DELIMITER)) {
                            continue;
                        }

                        // Splitting drops trailing empty parts, so "key=" gives one part and is
                        // skipped, while "a=b=c" keeps only "b" as the value.
                        String[] single = line.split(DELIMITER);
                        if (single == null || single.length < 2) {
                            continue;
                        }

                        String key = single[0].trim();
                        String value = single[1].trim();
                        // A later line with the same key overwrites an earlier one.
                        mapConfig.put(key, value);
                    }
                }
            }
        }

        return mapConfig;
    }

}
