/*
 * Merges one server JSON page of call histories into a list supplied by the caller, working off
 * the UI thread, then reports that list back on the UI thread. setCallHistoryList and setLimit
 * must be called before execute, and setCallHistoryParserListener should be too. doInBackground
 * parses the first JSONObject passed in. It matches each parsed record against the list by equals,
 * then updates that record or appends a new one, and sorts the whole list newest first.
 * onPostExecute hands the listener the list and a flag saying whether another page should be
 * requested.
 */
package jp.co.brarara.livytalkforoffice.callhistorycontroller.parser;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CallRecordParser
 *
 */
public class CallRecordParser extends AsyncTask<JSONObject, Void, List<CallRecord>> {
    private static String TAG = CallRecordParser.class.getSimpleName();

    private ArrayList<CallRecord> mCallHistoryList;
    private OnCallHistoryParserListener mListener;
    /**
     * Stays true when a response has no call_histories array, so the listener then assumes more
     * pages exist.
     */
    private boolean mHasMoreRecordNeedToLoad = true;
    /**
     * Page size of the request; a shorter page marks the last one. Left at 0, any response counts
     * as having more.
     */
    private int mLimit;

    public void setCallHistoryParserListener(OnCallHistoryParserListener listener) {
        this.mListener = listener;
    }

    public void setCallHistoryList(ArrayList<CallRecord> callHistoryList) {
        this.mCallHistoryList = callHistoryList;
    }

    public void setLimit(int limit) {
        this.mLimit = limit;
    }

    @Override
    protected List<CallRecord> doInBackground(JSONObject... params) {
        return parseJSON(params[0]);
    }

    @Override
    protected void onPostExecute(List<CallRecord> result) {
        if (mListener != null) {
            // result is the same list object given to setCallHistoryList, changed in place rather
            // than copied.
            mListener.onParseDone(result, mHasMoreRecordNeedToLoad);
        }
    }

    /**
     * Parse call history from JSONObject which received from server.
     * @param json
     * @return list of CallRecord
     */
    private List<CallRecord> parseJSON(JSONObject json) {

        JSONArray jsonarray = JsonUtil.getArray(json, "call_histories");
        if (jsonarray == null) {
            // Returns the list unchanged and unsorted, and mHasMoreRecordNeedToLoad keeps its
            // previous value.
            return mCallHistoryList;
        }
        LogUtils.trace(TAG, "Parse get list of call history: total records = " + jsonarray.length());

        // Don't have more records in case of the list is not enough as request
        mHasMoreRecordNeedToLoad = jsonarray.length() >= mLimit;

        // Example: with mLimit 20, a page of 20 records leaves the flag true, while a page of 7
        // sets it false.
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject obj = JsonUtil.getJsonObject(jsonarray, i);
            CallRecord loadedRecord = Utils.parseCallRecord(obj);
            if (loadedRecord != null) {
                //check existent record
                int idx = mCallHistoryList.indexOf(loadedRecord);
                // indexOf relies on CallRecord.equals, so a known record is updated in place and
                // existing references to it stay valid; a duplicate within one page updates the
                // copy added earlier.
                if (idx != -1) { //update exist record
                    CallRecord savedRecord = mCallHistoryList.get(idx);

                    savedRecord.copyFrom(loadedRecord);

                } else { //add new record
                    mCallHistoryList.add(loadedRecord);
                }
            }
        }

        // Sorting the whole merged list puts appended records in time order alongside the existing
        // ones.
        sort(mCallHistoryList);
        LogUtils.trace(TAG, "Parsed done. Total: " + mCallHistoryList.size());
        return mCallHistoryList;
    }

    /**
     * Sort the call history list by date
     *
     * @param callHistoryList
     */
    private void sort(List<CallRecord> callHistoryList) {
        if (callHistoryList == null || callHistoryList.isEmpty())
            return;
        // Orders by getTime descending, newest first; Collections.sort is stable, so records with
        // equal times keep their relative order.
        Collections.sort(callHistoryList, new Comparator<CallRecord>() {
            @Override
            public int compare(CallRecord lhs, CallRecord rhs) {
                long lhsDate = lhs.getTime();
                long rhsDate = rhs.getTime();
                // Explicit comparisons avoid the overflow that casting a long subtraction to int
                // could cause.
                if (lhsDate > rhsDate) {
                    return -1;
                } else if (lhsDate < rhsDate) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Receives the merged, sorted list and whether another page should be requested.
     */
    public interface OnCallHistoryParserListener {
        void onParseDone(List<CallRecord> result, boolean hasMoreRecordNeedToLoad);
    }
}
