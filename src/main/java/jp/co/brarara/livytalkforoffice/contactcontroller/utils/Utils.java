/*
 * Builds contact objects from server JSON by reading each field through JsonUtil. Two parsers also
 * flag the contact by comparing against the MessageController singleton. The owner flag compares
 * the contact's id with the owner id, and the local-user flag compares its organization id with
 * the owner organization id. Both comparisons use whatever owner values are set when the call
 * runs, so those setters must run before any parsing. parseContactStatus fills only identity and
 * online status. parseLocalContact maps a separate name-and-phone record.
 */
package jp.co.brarara.livytalkforoffice.contactcontroller.utils;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalkforoffice.core.http.MessageController;

import org.json.JSONObject;

public class Utils {
    /**
     * Maps every known key of a full directory entry onto a new Contact; the JSON object is only
     * read, never changed.
     */
    public static Contact parseContact(JSONObject info) {
        Contact contact = new Contact();

        String id = JsonUtil.getString(info, "id");
        contact.setId(id);
        // The owner id comes from HttpRequestManager through the singleton, so the flag reflects
        // the login in effect at parse time.
        contact.setOwnerUser(MessageController.getInstance().getOwnerId().equals(id));
        contact.setUsername(JsonUtil.getString(info, "username"));
        contact.setEmployeeId(JsonUtil.getString(info, "employee_id"));
        contact.setFullName(JsonUtil.getString(info, "full_name"));
        contact.setFullPhoneticName(JsonUtil.getString(info, "full_name_furigana"));
        contact.setAvatarUrl(JsonUtil.getString(info, "thumbnail_url"));
        String orgId = JsonUtil.getString(info, "organization_id");
        contact.setOrganizationId(orgId);
        // A contact counts as local when its organization id equals the owner organization id,
        // which stays "" until setOwnerOrganizationId is called.
        contact.setLocalUser(MessageController.getInstance().getOwnerOrganizationId().equals(orgId));
        contact.setOrganizationName(JsonUtil.getString(info, "organization_name"));
        contact.setOrganizationPhonetic(JsonUtil.getString(info, "organization_name_furigana"));
        contact.setDepartmentId(JsonUtil.getString(info, "group_id"));
        contact.setDepartmentName(JsonUtil.getString(info, "group_name"));
        contact.setEnablePublicChat(JsonUtil.getBoolean(info, "public_chat"));
        contact.setEnablePublicCall(JsonUtil.getBoolean(info, "public_call"));
        contact.setNumber(JsonUtil.getString(info, "sip_username"));
        String status = JsonUtil.getString(info, "status");
        // String.equals never throws NumberFormatException, so only "1" gives true and any other
        // value, including a missing status, gives false.
        try {
            contact.setStatus("1".equals(status));
        } catch (NumberFormatException ignored) {
            contact.setStatus(false);
        }
        return contact;
    }

    /**
     * A lighter parse for status updates; every Contact field other than id, owner flag, username
     * and status keeps its default.
     */
    public static Contact parseContactStatus(JSONObject info) {
        Contact contact = new Contact();
        String id = JsonUtil.getString(info, "id");
        contact.setId(id);
        contact.setOwnerUser(MessageController.getInstance().getOwnerId().equals(id));
        contact.setUsername(JsonUtil.getString(info, "username"));
        String status = JsonUtil.getString(info, "status");
        try {
            // Same status rule as parseContact: only the string "1" sets the contact active.
            contact.setStatus("1".equals(status));
        } catch (NumberFormatException ignored) {
            contact.setStatus(false);
        }
        return contact;
    }

    /**
     * Builds a LocalContact from a server record with split first and last names, their furigana
     * and a phone number.
     */
    public static LocalContact parseLocalContact(JSONObject info) {
        LocalContact contact = new LocalContact();
        String id = JsonUtil.getString(info, "id");
        contact.setId(id);
        // Set to an empty string because the record comes from the server, not from a device
        // contact.
        contact.setIdDeivceContact("");
        contact.setFirstName(JsonUtil.getString(info, "first_name"));
        contact.setLastName(JsonUtil.getString(info, "last_name"));
        contact.setFirstNameFurigana(JsonUtil.getString(info, "first_name_furigana"));
        contact.setLastNameFurigana(JsonUtil.getString(info, "last_name_furigana"));
        contact.setPhoneNumber(JsonUtil.getString(info, "phone_number"));
        return contact;
    }
}
