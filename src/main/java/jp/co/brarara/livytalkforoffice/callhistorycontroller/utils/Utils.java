/*
 * Builds a CallRecord from one call-history JSON object. It copies the id, duration, time,
 * direction, read flag and call type, then the sender fields into the caller side and the receiver
 * fields into the callee side. Each party's id is compared with the owner id held by
 * MessageController, and its organization id with the owner organization id. This marks whether
 * that party is the owner and whether it belongs to the owner's organization. MessageController
 * must therefore already hold a non-null owner id and owner organization id before any record is
 * parsed.
 */
package jp.co.brarara.livytalkforoffice.callhistorycontroller.utils;

import android.text.TextUtils;

import java.util.Locale;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord;
import jp.co.brarara.livytalkforoffice.core.http.MessageController;

import org.json.JSONObject;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Returns a new record rather than null; fields missing from the JSON take whatever values
     * JsonUtil returns for absent keys.
     */
    public static CallRecord parseCallRecord(JSONObject jsonObject) {
        CallRecord item = new CallRecord();

        item.setId(JsonUtil.getString(jsonObject, "id"));

        //set duration
        item.setDuration(JsonUtil.getInt(jsonObject, "duration"));
        //set time
        item.setTime(JsonUtil.getLong(jsonObject, "date"));
        //set direction
        String direction = JsonUtil.getString(jsonObject, "direction");
        // A missing or empty direction leaves the record's direction unset.
        if (!TextUtils.isEmpty(direction)) {
            try {
                // Locale.ROOT upper-casing lets a lowercase value match its upper-case enum
                // constant name whatever the device locale is. An unknown name throws
                // IllegalArgumentException, which is logged, and the direction is left unset.
                CallRecord.CallDirection callDirection = CallRecord.CallDirection.valueOf(direction.toUpperCase(Locale.ROOT));
                item.setDirection(callDirection);
            } catch (Exception e) {
                LogUtils.error(TAG, e);
            }
        }
        item.setRead(JsonUtil.getBoolean(jsonObject, "read"));
        //set call type
        item.setType(CallRecord.CallType.valueOf(JsonUtil.getInt(jsonObject, "call_status")));

        //parse caller information
        String senderId = JsonUtil.getString(jsonObject, "sender_id");
        item.setCallerId(senderId);
        // equals is called on the owner id, so a null senderId simply yields false, but a null
        // owner id would throw.
        item.setCallerOwnerUser(MessageController.getInstance().getOwnerId().equals(senderId));
        item.setCallerName(JsonUtil.getString(jsonObject, "sender_name"));
        item.setCallerPhoneticName(JsonUtil.getString(jsonObject, "sender_name_furigana"));
        item.setCallerAvatar(JsonUtil.getString(jsonObject, "sender_thumbnail_url"));
        item.setCallerNumber(JsonUtil.getString(jsonObject, "sender_number"));
        String senderOrgId = JsonUtil.getString(jsonObject, "sender_organization_id");
        item.setCallerOrganizationId(senderOrgId);
        // Same pattern for the organization: a null or different sender organization id marks the
        // caller as not local.
        item.setCallerLocalUser(MessageController.getInstance().getOwnerOrganizationId().equals(senderOrgId));
        item.setCallerOrganizationName(JsonUtil.getString(jsonObject, "sender_organization_name"));
        item.setCallerDepartmentName(JsonUtil.getString(jsonObject, "sender_group_name"));
        item.setCallerEnablePublicChat(JsonUtil.getBoolean(jsonObject, "sender_public_chat"));
        item.setCallerEnablePublicCall(JsonUtil.getBoolean(jsonObject, "sender_public_call"));

        //parse callee information
        String receiverId = JsonUtil.getString(jsonObject, "receiver_id");
        item.setCalleeId(receiverId);
        // Caller and callee flags are computed separately, so either side, or both, can be marked
        // as the owner.
        item.setCalleeOwnerUser(MessageController.getInstance().getOwnerId().equals(receiverId));
        item.setCalleeName(JsonUtil.getString(jsonObject, "receiver_name"));
        item.setCalleePhoneticName(JsonUtil.getString(jsonObject, "receiver_name_furigana"));
        item.setCalleeAvatar(JsonUtil.getString(jsonObject, "receiver_thumbnail_url"));
        item.setCalleeNumber(JsonUtil.getString(jsonObject, "receiver_number"));
        String receiverOrgId = JsonUtil.getString(jsonObject, "receiver_organization_id");
        item.setCalleeOrganizationId(receiverOrgId);
        // A null receiver organization id yields false here, marking the callee as not local.
        item.setCalleeLocalUser(MessageController.getInstance().getOwnerOrganizationId().equals(receiverOrgId));
        item.setCalleeOrganizationName(JsonUtil.getString(jsonObject, "receiver_organization_name"));
        item.setCalleeDepartmentName(JsonUtil.getString(jsonObject, "receiver_group_name"));
        item.setCalleeEnablePublicChat(JsonUtil.getBoolean(jsonObject, "receiver_public_chat"));
        item.setCalleeEnablePublicCall(JsonUtil.getBoolean(jsonObject, "receiver_public_call"));

        return item;
    }
}
