package jp.co.brarara.core.http.listener;

import java.util.Map;

import jp.co.brarara.core.http.HttpResult;

/**
 * Callbacks of an HttpTask, all on the main thread.
 */
public interface OnHttpTaskListener {

    /**
     * Upload progress in percent
     */
    void onProgressUpdate(int progress);

    /**
     * Every packet has run; the map holds one result for each packet index
     */
    void onHttpTaskDone(Map<Integer, HttpResult> resultMap);

    /**
     * The task was cancelled before it finished
     */
    void onCancelled();
}
