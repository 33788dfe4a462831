/*
 * Part of the API server stand-in (see ApiServer): each user's call history records.
 */
package jp.co.brarara.apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.brarara.apiserver.ApiServer.ApiException;
import jp.co.brarara.apiserver.ApiServer.Request;

/**
 * The /call_history routes. A record belongs to the user whose app created it, or to the owner
 * that the seed's call_histories give it. An internal_caller record to another user has an
 * internal_callee twin owned by the receiver: a missed call until the caller's record is updated
 * as talked (END_CALL), then END_CALL with the same duration.
 */
final class CallApi {
    /** CallRecord.CallType values. */
    private static final int MISSED_CALL = 0, START_CALL = 1, END_CALL = 2;

    private final ApiServer s;
    /** Records by id, each with its owner under "owner". */
    private final Map<Long, JSONObject> mRecords = new LinkedHashMap<>();
    /** The callee's twin by the id of the caller's record. */
    private final Map<String, JSONObject> mTwins = new HashMap<>();
    private long mLastId;

    CallApi(ApiServer server) throws JSONException {
        s = server;
        JSONArray seeded = s.seed.optJSONArray("call_histories");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            mRecords.put(++mLastId, seeded.getJSONObject(i).put("id", String.valueOf(mLastId)));
        }
        s.route("/call_history/create", true, this::create);
        s.route("/call_history/update_status", true, this::update);
        s.route("/call_history/get_list", true, this::list);
        s.route("/call_history/delete", true, r -> {
            for (JSONObject record : records(r)) {
                mRecords.remove(record.getLong("id"));
            }
            return new JSONObject();
        });
        s.route("/call_history/mark_read_misscall", true, r -> {
            for (JSONObject record : records(r)) {
                record.put("read", true);
            }
            return new JSONObject();
        });
        s.route("/call_history/num_misscall", true, r -> {
            int count = 0;
            for (JSONObject record : owned(r.userId)) {
                count += record.getInt("call_status") == MISSED_CALL && !record.getBoolean("read") ? 1 : 0;
            }
            return new JSONObject().put("count", count);
        });
    }

    /** A user's records, oldest first. */
    List<JSONObject> owned(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : mRecords.values()) {
            if (record.optString("owner").equals(userId)) {
                list.add(record);
            }
        }
        return list;
    }

    private JSONObject record(String id, String userId) throws ApiException {
        JSONObject record = id.matches("\\d+") ? mRecords.get(Long.parseLong(id)) : null;
        if (record == null || !record.optString("owner").equals(userId)) {
            throw new ApiException(404, "No call record " + id);
        }
        return record;
    }

    private List<JSONObject> records(Request r) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String id : ApiServer.strings(r.body.getJSONArray("call_history_id"))) {
            list.add(record(id, r.userId));
        }
        return list;
    }

    private JSONObject recordJson(JSONObject record, Request r) throws Exception {
        JSONObject json = new JSONObject(record.toString());
        json.remove("owner");
        json.put("id", record.getString("id"));
        for (String side : new String[]{"sender", "receiver"}) {
            JSONObject user = s.users.get(record.optString(side + "_id"));
            if (user != null) {
                JSONObject info = s.userApi.userJson(user.getString("id"), r);
                for (String key : new String[]{"full_name", "full_name_furigana", "thumbnail_url", "organization_id",
                        "organization_name", "group_name", "public_chat", "public_call"}) {
                    json.put(side + "_" + key.replace("full_", ""), info.get(key));
                }
            }
        }
        return json;
    }

    private JSONObject create(Request r) throws Exception {
        JSONObject record = new JSONObject(r.body.getJSONObject("call_history").toString());
        record.put("id", String.valueOf(++mLastId)).put("owner", r.userId).put("date", record.optLong("date"))
                .put("call_status", START_CALL).put("duration", 0).put("read", false);
        mRecords.put(mLastId, record);
        String receiver = record.optString("receiver_id");
        if (record.optString("direction").equals("internal_caller") && s.users.containsKey(receiver)
                && !receiver.equals(r.userId)) {
            JSONObject twin = new JSONObject(record.toString()).put("id", String.valueOf(++mLastId))
                    .put("owner", receiver).put("direction", "internal_callee").put("call_status", MISSED_CALL);
            mRecords.put(mLastId, twin);
            mTwins.put(record.getString("id"), twin);
        }
        return new JSONObject().put("call_history", recordJson(record, r));
    }

    private JSONObject update(Request r) throws Exception {
        JSONObject changes = r.body.getJSONObject("call_history");
        JSONObject record = record(changes.optString("id"), r.userId);
        record.put("duration", changes.optInt("duration", record.getInt("duration")))
                .put("call_status", changes.optInt("call_status", record.getInt("call_status")))
                .put("read", changes.optBoolean("read", record.getBoolean("read")));
        JSONObject twin = mTwins.get(record.getString("id"));
        if (twin != null && record.getInt("call_status") == END_CALL) {
            twin.put("call_status", END_CALL).put("duration", record.getInt("duration"));
        }
        return new JSONObject().put("call_history", recordJson(record, r));
    }

    private JSONObject list(Request r) throws Exception {
        List<JSONObject> page = new ArrayList<>(ApiServer.page(owned(r.userId), record -> record.optLong("id"),
                r.body.optString("call_history_id"), r.body.optInt("limit")));
        Collections.reverse(page);
        JSONArray array = new JSONArray();
        for (JSONObject record : page) {
            array.put(recordJson(record, r));
        }
        return new JSONObject().put("call_histories", array);
    }
}
