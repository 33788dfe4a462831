/*
 * Keeps the app's call history in one shared in-memory list and syncs it with the server through
 * MessageController HTTP requests that create, update, mark as read, delete, count and page call
 * records. When a create or update fails with a disconnect, a busy server or a timeout, saveRecord
 * queues the record as JSON in a shared preference. checkAndSendToServer replays that queue after
 * a later create or update succeeds. Responses are handled in AsyncTask or CallRecordParser
 * callbacks that change the shared list, so callers read the list and the has-more flag through
 * the singleton from getInstance. The private JSON writers and parseInfoObject define the request
 * bodies and the format of queued entries.
 */
package jp.co.brarara.livytalkforoffice.callhistorycontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.co.brarara.core.http.item.PostPacket;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallReadMissedCallHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordCreateHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordDeleteRecordsHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordLoadHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordUnreadCountHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordUpdateHandler;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.parser.CallRecordParser;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.utils.Utils;
import jp.co.brarara.livytalkforoffice.core.http.MessageController;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.http.listener.OnHttpResponseHandler;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared through getInstance. cleanUp drops it, so the next getInstance starts
 * again with an empty list and the has-more flag set to true.
 */
public class CallHistoryController {

    private static CallHistoryController sInstance;
    private static String                    TAG              = CallHistoryController.class.getSimpleName();
    /**
     * Starts true and is only ever lowered by a list load. Once a load reports no more records, it
     * stays false for the life of this instance.
     */
    private boolean                          mHasMoreCallHistoryNeedToLoad;
    /**
     * Assigned once in the constructor and never reassigned, only cleared, refilled, added to or
     * removed from. The parser orders it on load, and sort orders it after a create.
     */
    private ArrayList<CallRecord>            mCallHistoryList;
    /**
     * Last record handed to a create request. createRecord compares local ids against it to drop a
     * repeat of the same record.
     */
    private CallRecord                       mLastRecord;
    /**
     * Preference key for the resend queue: one JSON string whose saved_records array holds objects
     * with a saved_fake_id (the record's local id) and a saved_record (the recordToJson output).
     */
    private final static String PREF_SAVED_RECORDS = "PREF_SAVED_RECORDS";

    /**
     * Set to true whenever getInstance builds a new instance. Nothing in this class sets it back
     * to false, cleanUp included.
     */
    public static boolean isFirstCalled = false;
    /**
     * Groups of call directions used by createListDirectionStrs: INSIDE stands for the two
     * internal directions and OUTSIDE for the two external ones.
     */
    public enum Direction {
        INSIDE, OUTSIDE
    }

    private CallHistoryController() {
        mHasMoreCallHistoryNeedToLoad = true;
        mCallHistoryList = new ArrayList<>();
    }

    /**
     * Synchronized so that two threads cannot both see a null instance and each build a
     * controller.
     */
    public synchronized static CallHistoryController getInstance() {
        if (sInstance == null) {
            sInstance = new CallHistoryController();
            isFirstCalled = true;
        }
        return sInstance;
    }

    /**
     * Later getInstance calls build a fresh controller. Requests already sent still call back into
     * the old instance, because their callbacks hold a reference to it.
     */
    public static void cleanUp() {
        LogUtils.info(TAG, "Clear singleton object!");
        sInstance = null;
    }

    /**
     * get List<CallRecord>
     *
     * @return ArrayList<CallRecord>
     */
    public ArrayList<CallRecord> getCallHistoryList() {
        // Returns the live list, not a copy. Request callbacks in this class add to it, remove from
        // it and replace it, so callers should not keep iterating it across those callbacks.
        return mCallHistoryList;
    }

    /**
     * Get value indicates if list still have items need to load
     *
     * @return false if all items had loaded completed
     */
    public boolean hasMoreCallHistoryNeedToLoad() {
        return mHasMoreCallHistoryNeedToLoad;
    }

    /**
     * @return List of call records are unread
     */
    public ArrayList<String> getUnreadCallHistoryList() {
        // Collects the ids of records whose hasRead is false, in list order. Returns an empty
        // list, not null, when there are none.
        ArrayList<String> unreadList = new ArrayList<>();
        if (mCallHistoryList != null && !mCallHistoryList.isEmpty()) {
            for (CallRecord item : mCallHistoryList) {
                if (!item.hasRead()) {
                    unreadList.add(item.getId());
                }
            }
        }
        return unreadList;
    }

    /**
     * Create new call record
     *
     * @param record
     * @param handler
     */
    public void createRecord(final Context context, final CallRecord record, final OnCallRecordCreateHandler handler) {
        // A null record fails at once with SERVER_INVALID_INPUT, and nothing is sent or queued.
        if (record == null) {
            LogUtils.error(TAG, "Create call history: wrong parameters !");
            if (handler != null) {
                handler.onCallHistoryCreateFailed(ErrorCode.SERVER_INVALID_INPUT, "");
            }
            return;
        }

        // Check duplicate
        if (mLastRecord != null && StringUtils.isNotEmpty(mLastRecord.getLocalId()) &&
                mLastRecord.getLocalId().equalsIgnoreCase(record.getLocalId())) {
            // A record whose local id matches the last created one, ignoring case, is dropped
            // silently: neither handler callback runs and mLastRecord stays as it was.
            return;
        }
        // A record without a local id gets the current time in milliseconds as text, for example
        // 1234567 becomes "1234567". saveRecord keys queued entries by this id.
        if (TextUtils.isEmpty(record.getLocalId())) {
            record.setLocalId("" + System.currentTimeMillis());
        }
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setApi("/call_history/create");
        // The body carries direction, date, and the sender and receiver ids and numbers. No id is
        // sent, because the response supplies it.
        packet.setParameter(createNewRecordJson(record));
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseSuccessful(final JSONObject data) {

                // The response is parsed off the main thread. The shared list is touched only in
                // onPostExecute, which AsyncTask runs on the main thread.
                AsyncTask<JSONObject, Void, Void> updateRecord = new AsyncTask<JSONObject, Void, Void>() {
                    private boolean mAddToList;

                    @Override
                    protected Void doInBackground(JSONObject... params) {
                        // The created record sits under call_history in the response.
                        // parseCallRecord turns it into a CallRecord whose id is the server id
                        // used below.
                        JSONObject object = JsonUtil.getJsonObject(params[0], "call_history");
                        CallRecord newCallRecord = Utils.parseCallRecord(object);

                        // For an external call with no caller id, the record is deleted on the
                        // server right away using the id it was just given. It is not added to the
                        // in-memory list, but the handler still receives onCallHistoryCreateDone.
                        if (record.getDirection() == CallRecord.CallDirection.EXTERNAL_CALLER && StringUtils.isEmpty(record.getCallerId())) {
                            // The new server id goes into a one-element list. deleteRecords gets a
                            // null handler, so the outcome of that delete is only logged.
                            String[] del = {newCallRecord.getId()};
                            deleteRecords(null, Arrays.asList(del));
                        } else {
                            // The caller's own record object is filled in place, so the reference
                            // the caller holds, and mLastRecord, carry the server id afterwards.
                            record.setId(newCallRecord.getId());
                            record.copyFrom(newCallRecord);
                            // A successful create shows the server is reachable, so queued records
                            // are replayed here. checkAndSendToServer returns at once when the
                            // queue is empty.
                            checkAndSendToServer(context);

                            // Read in onPostExecute, so the list change happens on the main thread
                            // and not in the background.
                            mAddToList = true;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void jsonObject) {
                        super.onPostExecute(jsonObject);
                        if (mAddToList) {
                            // The record is appended and the list is then re-sorted newest first
                            // by time, so a record with an older date lands in date order rather
                            // than at the end.
                            mCallHistoryList.add(record);
                            sort(mCallHistoryList);
                        }
                        if (handler != null) {
                            handler.onCallHistoryCreateDone(record);
                        }
                    }
                };

                try {
                    // Starting the task can throw, for example when the executor rejects it. The
                    // error is only logged, and in that case the handler is never called.
                    updateRecord.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                LogUtils.error(TAG, "Create call history failed");
                // Only disconnects, a busy server and timeouts are treated as retryable and queued
                // locally. Any other error drops the record. The handler gets the failure in both
                // cases.
                switch (errorCode) {
                    case DISCONNECTED:
                    case SERVER_BUSY:
                    case NETWORK_TIMEOUT:
                        saveRecord(context, record);
                        break;
                    default:
                        break;
                }

                if (handler != null) {
                    handler.onCallHistoryCreateFailed(errorCode, messageError);
                }
            }
        });
        // Set right after dispatch, before any response arrives, so a later call with the same
        // local id is dropped whether or not this request succeeds.
        mLastRecord = record;
    }

    /**
     * Replays the queue. Each usable entry is sent again with no handler: through createRecord
     * when its stored id is empty, or otherwise through updateRecord with its saved_fake_id
     * restored as the local id.
     */
    public void checkAndSendToServer(Context context) {
        LogUtils.trace(TAG, "Try to sent sever call records");
        String strData = DeviceUtil.getSharedPreferencesString(context, PREF_SAVED_RECORDS);

        // An empty preference means nothing is queued, so nothing is sent and nothing is cleared.
        if (TextUtils.isEmpty(strData)) {
            LogUtils.trace(TAG, "All data is sent sever");
            return;
        }

        JSONObject json;
        try {
            // If the stored text does not parse, the replay stops and the preference is left as it
            // is, so the text is not cleared either.
            json = new JSONObject(strData);
        } catch (Exception e) {
            LogUtils.error(TAG, "Data is invalid! Failed to send to server!");
            return;
        }

        // The queue is the saved_records array. A missing or empty array means there is nothing to
        // resend.
        JSONArray records = JsonUtil.getArray(json, "saved_records");
        if (records == null || records.length() == 0) {
            LogUtils.trace(TAG, "All data is sent server");
            return;
        }
        LogUtils.trace(TAG, "Number of record call is: " + records.length());
        // Entries with no object, no saved_fake_id or no saved_record are skipped, and they are
        // lost when the queue is cleared below.
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = JsonUtil.getJsonObject(records, i);
            if (record == null) {
                LogUtils.error(TAG, "Empty record at index: " + i);
                continue;
            }

            String fakeId = JsonUtil.getString(record, "saved_fake_id");
            if (TextUtils.isEmpty(fakeId)) {
                LogUtils.error(TAG, "Empty fakeId at index: " + i);
                continue;
            }

            JSONObject recordHistory = JsonUtil.getJsonObject(record, "saved_record");
            if (recordHistory == null) {
                LogUtils.error(TAG, "No record at index: " + i);
                continue;
            }

            // On the create path the parsed record has no local id, so createRecord gives it a new
            // time-based one.
            CallRecord callRecord = parseInfoObject(recordHistory);
            if (TextUtils.isEmpty(callRecord.getId())) {
                createRecord(context, callRecord, null);
            } else {
                // Restoring the fake id means that if this update fails again with a retryable
                // error, saveRecord finds and replaces the same queued entry instead of adding a
                // second one.
                callRecord.setLocalId(fakeId);
                updateRecord(context, callRecord, null);
            }
        }
        // The whole queue is cleared once every entry has been handed on. Records whose resend
        // fails with a retryable error are queued again by the create and update failure
        // callbacks.
        DeviceUtil.saveSharedPreferences(context, PREF_SAVED_RECORDS, "");
    }

    /**
     * Adds or replaces one queued entry keyed by the record's local id, by reading, changing and
     * writing back the single JSON string in the preference. If the stored text is corrupt, it is
     * discarded and a new queue is started.
     */
    protected void saveRecord(Context context, CallRecord record) {
        LogUtils.trace(TAG, "Save record to loca for sending server later.");
        JSONObject json;

        String strData =  DeviceUtil.getSharedPreferencesString(context, PREF_SAVED_RECORDS);
        if (TextUtils.isEmpty(strData)) {
            json = new JSONObject();
        } else {
            try {
                json = new JSONObject(strData);
            } catch (Exception e) {
                LogUtils.error(TAG, "Data is invalid! Create new data.");
                json = new JSONObject();
            }
        }

        // The entry is stored with the server id included (possibly empty). checkAndSendToServer
        // later uses that id to choose between create and update.
        JSONObject info = recordToJson(record, false);

        JSONArray records = JsonUtil.getArray(json, "saved_records");
        try {
            boolean isExist = false;
            // A missing or empty array is replaced by a new one, so records is never null when the
            // append below runs.
            if (records == null || records.length() == 0) {
                records = new JSONArray();
                LogUtils.trace(TAG, "No thing saved yet, create new.");
            } else {
                for (int i = 0; i < records.length(); i++) {
                    JSONObject object = JsonUtil.getJsonObject(records, i);
                    if (object == null) {
                        continue;
                    }

                    String fakeid = JsonUtil.getString(object, "saved_fake_id");
                    // Entries are matched by exact, case-sensitive equality of local id, unlike
                    // the case-insensitive duplicate check in createRecord.
                    if (record.getLocalId().equals(fakeid)) {
                        JSONObject obj = JsonUtil.getJsonObject(object, "saved_record");
                        // call_status is stored as a number. getString returns it as text, which
                        // parseInt turns back into the numeric type value for CallType.valueOf.
                        String type = obj.getString("call_status");
                        CallRecord.CallType callType = CallRecord.CallType.valueOf(Integer.parseInt(type));
                        LogUtils.trace(TAG, "saved callType = " + type);
                        LogUtils.trace(TAG, "new callType = " + record.getType());
                        // An existing entry is replaced only when the new call type value is
                        // greater than the stored one. For example, stored 2 and new 3 replaces
                        // it, while new 2 or 1 keeps the stored entry. A skip counts as existing,
                        // so no second entry with the same local id is appended.
                        if (callType != null && (callType.toValue() >= record.getType().toValue())) {
                            LogUtils.error(TAG, "Data is more minimum call type. Skip");
                            isExist = true;
                            break;
                        }

                        // The replacement changes the entry object inside records, so the change
                        // is kept when the whole array is written back below.
                        object.put("saved_record", info);
                        isExist = true;
                        LogUtils.trace(TAG, "Replace the existing record.");
                        break;
                    }
                }
            }

            // Appends a new entry when no entry for this local id was found.
            if (! isExist) {
                LogUtils.trace(TAG, "Saving the existing record.");

                JSONObject obj = new JSONObject();
                obj.put("saved_fake_id", record.getLocalId());
                obj.put("saved_record", info);

                records.put(obj);
            }

            // The full queue is rewritten as one string on every save. A JSON error anywhere in
            // the try block leaves the preference unchanged.
            json.put("saved_records", records);
            DeviceUtil.saveSharedPreferences(context, PREF_SAVED_RECORDS, json.toString());

        } catch (Exception ex) {
            LogUtils.error(TAG, "Fail to save record. " + ex.getMessage());
        }
    }

    /**
     * Update the status of a call record on the server
     * @param record
     * @param handler
     */
    public void updateRecord(final Context context, final CallRecord record, final OnCallRecordUpdateHandler handler) {
        // Sends the duration, numeric call status and read flag for a record that already has a
        // server id. Success and failure are both reported through the handler's create-named
        // callbacks.
        LogUtils.trace(TAG, "Update call record.");
        // A null record fails at once with SERVER_INVALID_INPUT, and nothing is sent or queued.
        if (record == null) {
            LogUtils.error(TAG, "Update call record: wrong parameters !");
            if (handler != null) {
                handler.onCallHistoryCreateFailed(ErrorCode.SERVER_INVALID_INPUT, "");
            }
            return;
        }

        // Without a server id there is nothing to update, so a record with a local id is queued.
        // checkAndSendToServer later sends it through createRecord because its stored id is empty.
        // The handler still gets a failure.
        if (TextUtils.isEmpty(record.getId())) {
            LogUtils.error(TAG, "Null id, this message is not saved on server. Save record to send later!");
            if (!TextUtils.isEmpty(record.getLocalId())) {
                saveRecord(context, record);
            } else {
                LogUtils.error(TAG, "This record has no fake id and save local failed.");
            }
            if (handler != null) {
                handler.onCallHistoryCreateFailed(ErrorCode.SERVER_INVALID_INPUT, "");
            }
            return;
        }

        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setApi("/call_history/update_status");
        packet.setParameter(createUpdateRecordJson(record));

        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseSuccessful(JSONObject data) {
                // A successful update triggers a replay of queued records, in the same way a
                // successful create does.
                checkAndSendToServer(context);
                if (handler != null) {
                    handler.onCallHistoryCreateDone();
                }
            }

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                // As in createRecord, only these three errors queue the record. Its local id
                // decides which queued entry it replaces.
                switch (errorCode) {
                    case DISCONNECTED:
                    case SERVER_BUSY:
                    case NETWORK_TIMEOUT:
                        saveRecord(context, record);
                        break;
                    default:
                        break;
                }

                if (handler != null) {
                    handler.onCallHistoryCreateFailed(errorCode, messageError);
                }
            }
        });

    }

    /**
     * Mark the given missed calls as read
     * @param eventHandler
     * @param readList
     */
    public void readCallRecord(final OnCallReadMissedCallHandler eventHandler, final ArrayList<String> readList) {
        // Marks records as read on the server first, then in the shared list. A null list fails
        // with SERVER_INVALID_INPUT, but an empty list is still sent.
        LogUtils.trace(TAG, "Read Missed Calls");
        if (readList == null) {
            LogUtils.error(TAG, "Update call record: wrong parameters !");
            if (eventHandler != null) {
                eventHandler.onCallReadMissedCallFailed(ErrorCode.SERVER_INVALID_INPUT, "");
            }
            return;
        }
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        // The ids go out as a JSON array under call_history_id, the same shape as the delete
        // request.
        packet.setParameter(createJsonReadMissCalls(readList));
        packet.setApi("/call_history/mark_read_misscall");


        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onCallReadMissedCallFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject data) {
                // doInBackground does no work. The task only moves the list update into
                // onPostExecute on the main thread.
                AsyncTask updateRecord = new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object jsonObject) {
                        super.onPostExecute(jsonObject);
                        // Each id is looked up with indexOf on a CallRecord built from that id, so
                        // matching relies on CallRecord's equals. Ids not found in the list are
                        // skipped.
                        for (String id : readList) {
                            CallRecord record = new CallRecord(id);
                            int idx = mCallHistoryList.indexOf(record);
                            if (idx != -1) {
                                mCallHistoryList.get(idx).setRead(true);
                            }
                        }
                        if (eventHandler != null) {
                            eventHandler.onCallReadMissedCallDone();
                        }
                    }
                };
                try {
                    updateRecord.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);

                }
            }
        });
    }

    /**
     * Counts queued, not-yet-sent records whose type is MISSED_CALL, using the same parsing and
     * skip rules as checkAndSendToServer. Returns 0 when nothing is queued or the stored text does
     * not parse. Never changes the queue.
     */
    public int getLocalMissedCallCount(Context context) {
        int missedCount = 0;
        LogUtils.trace(TAG, "Try to count local call records");
        String strData = DeviceUtil.getSharedPreferencesString(context, PREF_SAVED_RECORDS);

        if (TextUtils.isEmpty(strData)) {
            LogUtils.trace(TAG, "No record is saved");
            return missedCount;
        }

        JSONObject json;
        try {
            json = new JSONObject(strData);
        } catch (Exception e) {
            LogUtils.error(TAG, "Data is invalid! Failed to count!");
            return missedCount;
        }

        JSONArray records = JsonUtil.getArray(json, "saved_records");
        if (records == null || records.length() == 0) {
            LogUtils.trace(TAG, "No record is saved");
            return missedCount;
        }
        LogUtils.trace(TAG, "Number of record call is: " + records.length());
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = JsonUtil.getJsonObject(records, i);
            if (record == null) {
                LogUtils.error(TAG, "Empty record at index: " + i);
                continue;
            }

            String fakeId = JsonUtil.getString(record, "saved_fake_id");
            if (TextUtils.isEmpty(fakeId)) {
                LogUtils.error(TAG, "Empty fakeId at index: " + i);
                continue;
            }

            JSONObject recordHistory = JsonUtil.getJsonObject(record, "saved_record");
            if (recordHistory == null) {
                LogUtils.error(TAG, "No record at index: " + i);
                continue;
            }

            CallRecord callRecord = parseInfoObject(recordHistory);
            if (callRecord.getType() == CallRecord.CallType.MISSED_CALL) {
                missedCount++;
            }
        }
        return  missedCount;
    }

    /**
     * Asks the server for the missed-call count and passes the response's count field to the
     * handler. Nothing in this class changes.
     */
    public void loadCallRecordUnreadNumber(final OnCallRecordUnreadCountHandler eventHandler) {
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setApi("/call_history/num_misscall");

        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onCallRecordUnreadLoadFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject data) {
                int unreadCallRecord = JsonUtil.getInt(data, "count");
                if (eventHandler != null) {
                    eventHandler.onCallRecordUnreadLoadDone(unreadCallRecord);
                }
            }
        });
    }

    /**
     * Delete call records
     * @param eventHandler
     * @param deleteIds
     */
    public void deleteRecords(final OnCallRecordDeleteRecordsHandler eventHandler, final List<String> deleteIds) {
        // A null or empty id list fails at once with SERVER_INVALID_INPUT and sends nothing. Both
        // branches accept a null handler, as createRecord passes one.
        if (deleteIds == null || deleteIds.isEmpty()) {
            LogUtils.error(TAG, "Wrong parameters");
            if (eventHandler != null) {
                eventHandler.onCallRecordDeleteFailed(ErrorCode.SERVER_INVALID_INPUT, "Wrong parameters");
            }
            return;
        }

        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(createJsonDeleteRecords(deleteIds));
        packet.setApi("/call_history/delete");

        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                LogUtils.trace(TAG,"Delete records failed");

                if (eventHandler != null) {
                    eventHandler.onCallRecordDeleteFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject data) {
                AsyncTask updateData = new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] params) {
                        LogUtils.error(TAG, "Delete records successfully");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object jsonObject) {
                        super.onPostExecute(jsonObject);
                        // Matching entries are removed from the shared list only after the server
                        // confirms the delete, with one indexOf lookup per id. Ids not in the list
                        // are ignored.
                        for (final String recordId : deleteIds) {
                            CallRecord deleteRecord = new CallRecord(recordId);
                            int idx = mCallHistoryList.indexOf(deleteRecord);
                            if (idx != -1) {
                                mCallHistoryList.remove(idx);
                            }
                        }
                        if (eventHandler != null) {
                            eventHandler.onCallRecordDeleteSuccessful();
                        }
                    }
                };

                try {
                    updateData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);

                }
            }
        });
    }

    /**
     * get first call records from the server
     * @param eventHandler
     *            callback handler
     * @param lastRecordId
     *            start record id
     * @param limit
     *            number of records need to load
     */
    public void loadNewCallRecords(OnCallRecordLoadHandler eventHandler, String lastRecordId, int limit) {
        // A limit of zero or less fails before any request is made. Otherwise lastRecordId is
        // passed through unchanged.
        LogUtils.trace(TAG, "Load new call history records");
        if (limit <= 0) {
            LogUtils.error(TAG, "Load new call record : Limit must be greater than 0");
            eventHandler.onCallRecordLoadFailed(ErrorCode.SERVER_INVALID_INPUT, "Limit must be greater than 0");
            return;
        }
        loadCallRecords(eventHandler, lastRecordId, limit);
    }

    /**
     * get more call records from the server
     * @param eventHandler
     *            callback handler
     * @param lastRecordId
     * @param limit
     *            number of records need to load
     */
    public void loadMoreCallRecords(OnCallRecordLoadHandler eventHandler, String lastRecordId, int limit) {
        LogUtils.trace(TAG, "Load more call history records");
        if (limit <= 0) {
            LogUtils.error(TAG, "Load more messages: error null room ID");
            eventHandler.onCallRecordLoadFailed(ErrorCode.SERVER_INVALID_INPUT, "Limit must be greater than 0");
            return;
        }
        // The only difference from loadNewCallRecords is the "-" prefix added to the id, for
        // example "120" is sent as "-120".
        loadCallRecords(eventHandler, "-" + lastRecordId, limit);
    }

    /**
     * get call records from the server
     * @param eventHandler
     *            callback handler
     * @param startRecordId
     * @param limit
     *            number of records need to load
     */
    private void loadCallRecords(final OnCallRecordLoadHandler eventHandler, final String startRecordId, final int limit) {
        // Sends the start id and limit, then hands the response to CallRecordParser together with
        // a copy of the current list.
        LogUtils.trace(TAG, "Loading call history record");

        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setApi("/call_history/get_list");
        packet.setParameter(createLoadCallHistoryJson(startRecordId, limit));

        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (eventHandler != null) {
                    eventHandler.onCallRecordLoadFailed(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject data) {

                CallRecordParser parser = new CallRecordParser();
                // The parser gets a copy, so the shared list stays untouched until onParseDone
                // puts the result into it.
                parser.setCallHistoryList(new ArrayList<>(mCallHistoryList));
                parser.setLimit(limit);
                parser.setCallHistoryParserListener(new CallRecordParser.OnCallHistoryParserListener() {
                    @Override
                    public void onParseDone(List<CallRecord> callHistoryList, boolean hasMoreRecordNeedToLoad) {
                        // The shared list is emptied and refilled rather than reassigned, so
                        // references obtained from getCallHistoryList see the new contents.
                        mCallHistoryList.clear();
                        mCallHistoryList.addAll(callHistoryList);
                        // The flag only ever moves from true to false. For example, after one load
                        // reports no more records, a later load that reports more still leaves it
                        // false.
                        if (mHasMoreCallHistoryNeedToLoad) {
                            mHasMoreCallHistoryNeedToLoad = hasMoreRecordNeedToLoad;
                        }
                        if (eventHandler != null) {
                            eventHandler.onCallRecordLoadDone(callHistoryList);
                        }
                    }
                });
                try {
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });

    }

    /**
     * Each cancel method passes the same api path that its request sets, so the two strings have
     * to stay identical for a cancel to match.
     */
    public void cancelLoadCallRecords() {
        MessageController.getInstance().cancelHttpRequest("/call_history/get_list");
    }

    public void cancelCreateCallRecord() {
        MessageController.getInstance().cancelHttpRequest("/call_history/create");
    }

    public void cancelUpdateCallRecord() {
        MessageController.getInstance().cancelHttpRequest("/call_history/update_status");
    }

    public void cancelDeteleCallRecord() {
        MessageController.getInstance().cancelHttpRequest("/call_history/delete");
    }

    public void cancelReadMissCall() {
        MessageController.getInstance().cancelHttpRequest("/call_history/mark_read_misscall");
    }

    public void cancelLoadCallRecordUnreadNumber() {
        MessageController.getInstance().cancelHttpRequest("/call_history/num_misscall");
    }

    /***
     * Create new a call record json
     * @param callRecord
     * @return
     */
    private String createNewRecordJson(CallRecord callRecord) {
        // Builds a call_history object. Direction is the enum name lower-cased with Locale.ROOT,
        // for example EXTERNAL_CALLER becomes "external_caller", and the date is sent as a string
        // of the time value. A JSONException is logged, and whatever was built is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject callHistoryObject = new JSONObject();
            callHistoryObject.put("direction", callRecord.getDirection().name().toLowerCase(Locale.ROOT));
            callHistoryObject.put("date", String.valueOf(callRecord.getTime()));
            callHistoryObject.put("sender_id", callRecord.getCallerId());
            callHistoryObject.put("receiver_id", callRecord.getCalleeId());
            callHistoryObject.put("sender_number", callRecord.getCallerNumber());
            callHistoryObject.put("receiver_number", callRecord.getCalleeNumber());
            jsonObject.put("call_history", callHistoryObject);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Update call record Json
     * @param callRecord
     * @return
     */
    private String createUpdateRecordJson(CallRecord callRecord) {
        // Sends the server id with duration, the numeric call_status and the read flag. Unlike the
        // create body, it carries no direction or party data.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject callHistoryObject = new JSONObject();
            callHistoryObject.put("id", callRecord.getId());
            callHistoryObject.put("duration", callRecord.getDuration());
            callHistoryObject.put("call_status", callRecord.getType().toValue());
            callHistoryObject.put("read", callRecord.hasRead());
            jsonObject.put("call_history", callHistoryObject);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * create json string delete call record
     * @param deleteIds
     * @return
     */
    private String createJsonDeleteRecords(List<String> deleteIds) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The ids become a JSON array under call_history_id, for example the list a, b gives
            // {"call_history_id":["a","b"]}.
            JSONArray jsonArrayUserIds = new JSONArray(deleteIds);
            jsonObject.put("call_history_id", jsonArrayUserIds);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * create json string read call record
     *
     * @param readList
     * @return
     */
    private String createJsonReadMissCalls(ArrayList<String> readList) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray(readList);
            jsonObject.put("call_history_id", jsonArray);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * get list of call record direction strings
     * @param direction
     * @return
     */
    private List<String> createListDirectionStrs(Direction direction) {
        // Returns the two direction strings for a group: the lower-cased toString of
        // INTERNAL_CALLER and INTERNAL_CALLEE for INSIDE, or of the two external directions for
        // OUTSIDE.
        List<String> directionStrs = new ArrayList<>();
        switch (direction) {
            case INSIDE:
                directionStrs.add(CallRecord.CallDirection.INTERNAL_CALLER.toString().toLowerCase(Locale.getDefault()));
                directionStrs.add(CallRecord.CallDirection.INTERNAL_CALLEE.toString().toLowerCase(Locale.getDefault()));
                break;
            case OUTSIDE:
                directionStrs.add(CallRecord.CallDirection.EXTERNAL_CALLER.toString().toLowerCase(Locale.getDefault()));
                directionStrs.add(CallRecord.CallDirection.EXTERNAL_CALLEE.toString().toLowerCase(Locale.getDefault()));
                break;
        }

        return directionStrs;
    }

    /**
     * sort call records by time, newest first
     *
     * @param historyList
     */
    private void sort(List<CallRecord> historyList) {
        // Sorts in place, newest first. Times are compared directly rather than subtracted, so
        // large gaps cannot overflow an int result. For example, times 5, 9, 7 become 9, 7, 5. A
        // null or empty list is left alone.
        if (null != historyList && !historyList.isEmpty()) {
            Collections.sort(historyList, new Comparator<CallRecord>() {
                @Override
                public int compare(CallRecord lhs, CallRecord rhs) {
                    long t1 = lhs.getTime();
                    long t2 = rhs.getTime();
                    return t1 > t2 ? -1 : t1 < t2 ? 1 : 0;
                }
            });
        }
    }

    /**
     * Builds the saved_record part of a queued entry. parseInfoObject reads it back with the same
     * keys, where call_status is the numeric type value and date is the raw long time.
     */
    private JSONObject recordToJson(CallRecord record, boolean toSendServer) {
        JSONObject jsonObjectInfo = new JSONObject();

        try {
            jsonObjectInfo.put("sender_number", record.getCallerNumber());
            jsonObjectInfo.put("receiver_number", record.getCalleeNumber());
            jsonObjectInfo.put("date", record.getTime());

            String ownerId = MessageController.getInstance().getOwnerId();
            // For incoming directions the record's caller is the other party, for outgoing ones its
            // callee. The owner id fills whichever side of the call the user was on.
            String userId = record.getCallerId();
            String callerId;
            String calleeId;
            CallRecord.CallDirection direction = record.getDirection();
            // For example, with owner O: an INTERNAL_CALLER record with callee B stores sender_id
            // O and receiver_id B, while an EXTERNAL_CALLEE record with caller A stores sender_id
            // A and receiver_id O. user_id holds the record's caller id in every case.
            switch (direction) {
                case INTERNAL_CALLEE:
                case EXTERNAL_CALLEE:
                    callerId = userId;
                    calleeId = ownerId;
                    break;
                case INTERNAL_CALLER:
                case EXTERNAL_CALLER:
                default:
                    callerId = ownerId;
                    calleeId = record.getCalleeId();
                    break;
            }
            jsonObjectInfo.put("direction", record.getDirection().name().toLowerCase(Locale.ROOT));
            jsonObjectInfo.put("user_id", userId);
            jsonObjectInfo.put("duration", record.getDuration());
            jsonObjectInfo.put("receiver_id", calleeId);
            jsonObjectInfo.put("sender_id", callerId);
            jsonObjectInfo.put("call_status", record.getType().toValue());
            // saveRecord passes false, so the server id, even when empty, is kept in the entry for
            // checkAndSendToServer to inspect.
            if (! toSendServer) {
                jsonObjectInfo.put("id", record.getId());
            }

        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }

        return jsonObjectInfo;
    }


    /**
     * create json string call history
     *
     * @param startRecordId
     * @return
     */
    private String createLoadCallHistoryJson(String startRecordId, int limit) {
        JSONObject jsonObject = new JSONObject();
        try {
            // startRecordId goes in exactly as given, including the "-" prefix added by
            // loadMoreCallRecords.
            jsonObject.put("call_history_id", startRecordId);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
        return jsonObject.toString();
    }

    /**
     * Turns a queued entry back into a CallRecord without setting a local id; checkAndSendToServer
     * adds one when needed. It also reads keys that recordToJson never writes, such as read and
     * the name, thumbnail, group and organization fields. For queued entries, those values depend
     * on how JsonUtil treats missing keys.
     */
    private CallRecord parseInfoObject(JSONObject recordObject) {
        CallRecord callRecord = new CallRecord();

        callRecord.setId(JsonUtil.getString(recordObject, "id"));
        callRecord.setDuration(JsonUtil.getInt(recordObject, "duration"));
        callRecord.setTime(JsonUtil.getLong(recordObject, "date"));
        String direction = JsonUtil.getString(recordObject, "direction");
        // The stored lower-case name maps back through toUpperCase, for example "internal_callee"
        // gives INTERNAL_CALLEE. An empty or unknown value leaves the direction as CallRecord sets
        // it; the valueOf exception is logged and parsing continues.
        if (! TextUtils.isEmpty(direction)) {
            try {
                CallRecord.CallDirection callDirection = CallRecord.CallDirection.valueOf(
                        direction.toUpperCase(Locale.ROOT));
                callRecord.setDirection(callDirection);
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
        callRecord.setRead(JsonUtil.getBoolean(recordObject, "read"));
        // call_status holds the number written by toValue(), turned back into a type through
        // CallType.valueOf(int).
        callRecord.setType(CallRecord.CallType.valueOf(JsonUtil.getInt(recordObject, "call_status")));
        callRecord.setCallerId(JsonUtil.getString(recordObject, "sender_id"));
        callRecord.setCallerName(JsonUtil.getString(recordObject, "sender_name"));
        callRecord.setCallerAvatar(JsonUtil.getString(recordObject, "sender_thumbnail_url"));
        callRecord.setCallerNumber(JsonUtil.getString(recordObject, "sender_number"));
        callRecord.setCallerDepartmentName(JsonUtil.getString(recordObject, "sender_group_name"));
        callRecord.setCallerOrganizationName(JsonUtil.getString(recordObject, "sender_organization_name"));
        callRecord.setCalleeId(JsonUtil.getString(recordObject, "receiver_id"));
        callRecord.setCalleeName(JsonUtil.getString(recordObject, "receiver_name"));
        callRecord.setCalleeAvatar(JsonUtil.getString(recordObject, "receiver_thumbnail_url"));
        callRecord.setCalleeNumber(JsonUtil.getString(recordObject, "receiver_number"));
        callRecord.setCalleeDepartmentName(JsonUtil.getString(recordObject, "receiver_group_name"));
        callRecord.setCalleeOrganizationName(JsonUtil.getString(recordObject, "receiver_organization_name"));
        return callRecord;
    }
}
