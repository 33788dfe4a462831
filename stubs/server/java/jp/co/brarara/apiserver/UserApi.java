/*
 * Part of the API server stand-in (see ApiServer): versions, regions, service ids, login,
 * users, contacts, organizations, groups, local contacts, device tokens and background status.
 */
package jp.co.brarara.apiserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.brarara.apiserver.ApiServer.ApiException;
import jp.co.brarara.apiserver.ApiServer.Request;

/**
 * The /users, /versions, /organizations and /groups routes.
 */
final class UserApi {
    private static final String[] FLAGS = {"public_chat", "public_call", "notify_chat", "notify_call",
            "chat_flag", "internal_call_flag", "external_call_flag"};

    private final ApiServer s;
    private final Map<String, Set<String>> mContacts = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> mLocalContacts = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> mDevices = new HashMap<>();
    private final Map<String, Integer> mBackground = new HashMap<>();
    private int mLastLocalContactId;

    UserApi(ApiServer server) throws JSONException {
        s = server;
        for (JSONObject user : s.users.values()) {
            for (String flag : FLAGS) {
                user.put(flag, user.optBoolean(flag, true));
            }
            user.put("notify_days", user.optInt("notify_days")).put("notify_hours", user.optInt("notify_hours"));
            mContacts.put(user.getString("id"), new LinkedHashSet<>(ApiServer.strings(user.optJSONArray("contacts"))));
            mLocalContacts.put(user.getString("id"), new LinkedHashMap<String, JSONObject>());
            mDevices.put(user.getString("id"), new LinkedHashMap<String, JSONObject>());
        }
        s.route("/versions/latest", false, this::latestVersion);
        s.route("/users/get_region", false, this::regions);
        s.route("/users/check_service", false, this::checkService);
        s.route("/users/login", false, this::login);
        s.route("/users/logout", true, r -> {
            s.sessions.remove(r.token);
            return new JSONObject();
        });
        s.route("/users/get", true, r -> new JSONObject().put("user",
                userJson(r.body.optString("id").isEmpty() ? r.userId : r.body.optString("id"), r)));
        s.route("/users/update", true, this::update);
        s.route("/users/change_password", true, this::changePassword);
        s.route("/users/upload_avatar", true, this::uploadAvatar);
        s.route("/users/check_call_status", true, this::checkCallStatus);
        s.route("/users/get_contacts", true, r -> new JSONObject().put("contacts", users(mContacts.get(r.userId), r)));
        s.route("/users/check_contact_status", true, this::contactStatus);
        s.route("/users/add_contact", true, r -> changeContacts(r, true));
        s.route("/users/delete_contact", true, r -> changeContacts(r, false));
        s.route("/users/get_list", true, this::userList);
        s.route("/users/get_by_phone_num", true, this::userByPhoneNumber);
        s.route("/organizations/get_organizations_trusted", true, this::trustedOrganizations);
        s.route("/groups/get_list", true, this::groups);
        s.route("/users/get_local_contacts", true, r -> new JSONObject().put("contacts",
                new JSONArray(mLocalContacts.get(r.userId).values())));
        s.route("/users/save_local_contacts", true, this::saveLocalContacts);
        s.route("/users/delete_local_contacts", true, this::deleteLocalContact);
        s.route("/users/set_device_token", true, this::setDeviceToken);
        s.route("/users/delete_device_token", true, r -> {
            mDevices.get(r.userId).remove(r.body.optString("device_token"));
            return new JSONObject();
        });
        s.route("/users/set_background_status", true, r -> {
            mBackground.put(r.userId, r.body.getInt("value"));
            return new JSONObject();
        });
    }

    Set<String> deviceTokens(String userId) {
        return mDevices.get(userId).keySet();
    }

    Set<String> contactIds(String userId) {
        return mContacts.get(userId);
    }

    Map<String, JSONObject> localContacts(String userId) {
        return mLocalContacts.get(userId);
    }

    Integer backgroundStatus(String userId) {
        return mBackground.get(userId);
    }

    List<String> regionPaths() {
        List<String> paths = new ArrayList<>();
        JSONArray regions = s.seed.optJSONArray("regions");
        for (int i = 0; regions != null && i < regions.length(); i++) {
            paths.add(regions.optJSONObject(i).optString("path"));
        }
        return paths;
    }

    boolean isOnline(String userId) {
        return s.sessions.containsValue(userId);
    }

    /** A user as the contact, member and profile parsers read one; the owner also gets the SIP password. */
    JSONObject userJson(String id, Request r) throws Exception {
        JSONObject user = s.user(id);
        JSONObject org = s.organizations.get(user.getString("organization_id"));
        JSONObject group = s.groups.get(user.optString("group_id"));
        JSONObject json = new JSONObject();
        for (String key : new String[]{"id", "username", "full_name", "full_name_furigana", "employee_id",
                "organization_id", "group_id", "sip_username", "notify_days", "notify_hours"}) {
            json.put(key, user.opt(key));
        }
        for (String flag : FLAGS) {
            json.put(flag, user.getBoolean(flag));
        }
        json.put("organization_name", org.getString("name"));
        json.put("organization_name_furigana", org.optString("name_furigana"));
        json.put("group_name", group == null ? "" : group.getString("name"));
        json.put("sip_account", user.getString("sip_username"));
        json.put("sip_access", org.optString("sip_access", "localhost"));
        json.put("thumbnail_url", s.thumbnailUrl(r.baseUrl, user.optString("avatar", null)));
        json.put("status", isOnline(id) ? "1" : "0");
        if (id.equals(r.userId)) {
            json.put("sip_password", user.getString("sip_password"));
        }
        return json;
    }

    private JSONArray users(Iterable<String> ids, Request r) throws Exception {
        JSONArray array = new JSONArray();
        for (String id : ids) {
            array.put(userJson(id, r));
        }
        return array;
    }

    private JSONObject latestVersion(Request r) throws Exception {
        JSONObject latest = s.seed.getJSONObject("latest_version");
        return new JSONObject().put("version", latest.getString("version"))
                .put("url", r.baseUrl + latest.getString("url")).put("api_url", r.baseUrl);
    }

    private JSONObject regions(Request r) throws Exception {
        JSONArray regions = new JSONArray();
        JSONArray seeded = s.seed.getJSONArray("regions");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject region = seeded.getJSONObject(i);
            regions.put(new JSONObject().put("name", region.getString("name"))
                    .put("api_url", r.host + region.getString("path")));
        }
        return new JSONObject().put("region", regions);
    }

    private JSONObject organizationByServiceId(String serviceId) throws ApiException {
        for (JSONObject org : s.organizations.values()) {
            if (org.optString("service_id").equals(serviceId)) {
                return org;
            }
        }
        throw new ApiException(404, "Unknown service ID");
    }

    private JSONObject checkService(Request r) throws Exception {
        JSONObject org = organizationByServiceId(r.body.optString("key1") + "-" + r.body.optString("key2")
                + "-" + r.body.optString("key3") + "-" + r.body.optString("key4"));
        return new JSONObject().put("api_url", r.baseUrl).put("organization_id", org.getString("id"))
                .put("organization_name", org.getString("name"));
    }

    private JSONObject login(Request r) throws Exception {
        JSONObject credentials = r.body.getJSONObject("user");
        JSONObject user = null;
        for (JSONObject candidate : s.users.values()) {
            if (candidate.getString("username").equals(credentials.optString("username"))
                    && candidate.getString("password").equals(credentials.optString("password"))) {
                user = candidate;
            }
        }
        if (user == null) {
            throw new ApiException(401, "Wrong user name or password");
        }
        JSONObject org = s.organizations.get(user.getString("organization_id"));
        String serviceId = r.body.optString("service_id");
        if (!serviceId.isEmpty() && !serviceId.equals(org.optString("service_id"))) {
            throw new ApiException(401, "The user is not in this service");
        }
        JSONObject latest = s.seed.getJSONObject("latest_version");
        if (older(r.body.optString("version"), latest.getString("version"))) {
            // The app reads a URL in place of the user id as "update first".
            return new JSONObject().put("user_id", r.baseUrl + latest.getString("url"));
        }
        return new JSONObject().put("user_id", user.getString("id"))
                .put("token_access", s.openSession(user.getString("id")))
                .put("organization_id", org.getString("id")).put("organization_name", org.getString("name"))
                .put("service_id", org.optString("service_id"));
    }

    private static boolean older(String version, String latest) {
        String[] a = version.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private JSONObject update(Request r) throws Exception {
        JSONObject user = s.user(r.userId);
        JSONObject options = r.body.getJSONObject("user_options");
        for (String name : ApiServer.strings(options.names())) {
            if (name.equals("notify_days") || name.equals("notify_hours")) {
                user.put(name, options.getInt(name));
            } else if (name.startsWith("public_") || name.startsWith("notify_")) {
                user.put(name, options.getInt(name) != 0);
            } else {
                throw new ApiException(400, "Unknown setting " + name);
            }
        }
        return new JSONObject().put("user", userJson(r.userId, r));
    }

    private JSONObject changePassword(Request r) throws Exception {
        JSONObject user = s.user(r.userId);
        if (!user.getString("password").equals(r.body.optString("old_password"))) {
            throw new ApiException(400, "The current password is wrong");
        }
        if (r.body.optString("new_password").isEmpty()) {
            throw new ApiException(400, "The new password is empty");
        }
        user.put("password", r.body.getString("new_password"));
        return new JSONObject();
    }

    private JSONObject uploadAvatar(Request r) throws Exception {
        ApiServer.Upload upload = r.uploads.get("file");
        if (upload == null) {
            throw new ApiException(400, "No file");
        }
        String fileId = s.saveFile(upload.name, upload.data);
        if (s.thumbnailUrl(r.baseUrl, fileId).isEmpty()) {
            throw new ApiException(400, "The avatar is not an image");
        }
        s.user(r.userId).put("avatar", fileId);
        return new JSONObject().put("thumbnail_url", s.thumbnailUrl(r.baseUrl, fileId))
                .put("url", s.fileUrl(r.baseUrl, fileId));
    }

    private JSONObject checkCallStatus(Request r) throws Exception {
        String id = r.body.getString("user_id");
        JSONObject user = s.user(id);
        JSONObject answer = new JSONObject().put("is_online", isOnline(id))
                .put("notify_status", user.getBoolean("notify_call"))
                .put("internal_call", user.getBoolean("internal_call_flag") ? "1" : "0")
                .put("service_number", s.organizations.get(user.getString("organization_id")).optString("service_number"));
        // Stand-ins for an absent callee: the others of the callee's department.
        JSONArray ids = new JSONArray(), online = new JSONArray(), notify = new JSONArray(), internal = new JSONArray();
        for (JSONObject other : s.users.values()) {
            String otherId = other.getString("id");
            if (!otherId.equals(id) && !otherId.equals(r.userId)
                    && other.optString("group_id").equals(user.optString("group_id"))) {
                ids.put(otherId);
                online.put(isOnline(otherId));
                notify.put(other.getBoolean("notify_call"));
                internal.put(other.getBoolean("internal_call_flag") ? "1" : "0");
            }
        }
        return answer.put("transfer_user_id", ids).put("transfer_user_id_is_online", online)
                .put("transfer_user_id_notify_status", notify).put("transfer_user_id_internal_call", internal);
    }

    private JSONObject contactStatus(Request r) throws Exception {
        JSONArray array = new JSONArray();
        for (String id : mContacts.get(r.userId)) {
            array.put(new JSONObject().put("id", id).put("username", s.user(id).getString("username"))
                    .put("status", isOnline(id) ? "1" : "0"));
        }
        return new JSONObject().put("contacts", array);
    }

    private JSONObject changeContacts(Request r, boolean add) throws Exception {
        List<String> ids = ApiServer.strings(r.body.getJSONArray("user_ids"));
        for (String id : ids) {
            s.user(id);
            if (id.equals(r.userId)) {
                throw new ApiException(400, "One can't be one's own contact");
            }
        }
        if (add) {
            mContacts.get(r.userId).addAll(ids);
        } else {
            mContacts.get(r.userId).removeAll(ids);
        }
        return new JSONObject();
    }

    private boolean isUnder(String groupId, List<String> roots) {
        for (String id = groupId; id != null && !id.isEmpty(); ) {
            if (roots.contains(id)) {
                return true;
            }
            JSONObject group = s.groups.get(id);
            id = group == null ? null : group.optString("parent_id");
        }
        return false;
    }

    private static boolean matches(String keyword, String... values) {
        String lower = keyword.toLowerCase(Locale.ROOT);
        for (String value : values) {
            if (value.toLowerCase(Locale.ROOT).contains(lower)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject userList(Request r) throws Exception {
        String ownOrg = s.user(r.userId).getString("organization_id");
        boolean outside = r.body.optInt("organization_out_side") == 1;
        List<String> orgIds = ApiServer.strings(r.body.optJSONArray("organization_id"));
        List<String> groupIds = ApiServer.strings(r.body.optJSONArray("group_id"));
        String keyword = r.body.optString("search_keyword");
        String orgKeyword = r.body.optString("search_keyword_organization");
        List<String> trusted = ApiServer.strings(s.organizations.get(ownOrg).optJSONArray("trusted"));
        List<String> found = new ArrayList<>();
        for (JSONObject user : s.users.values()) {
            String org = user.getString("organization_id");
            JSONObject organization = s.organizations.get(org);
            boolean keep = outside ? trusted.contains(org) : org.equals(ownOrg);
            keep &= orgIds.isEmpty() || orgIds.contains(org);
            keep &= groupIds.isEmpty() || isUnder(user.optString("group_id"), groupIds);
            keep &= keyword.isEmpty() || matches(keyword, user.getString("username"), user.getString("full_name"),
                    user.optString("full_name_furigana"));
            keep &= orgKeyword.isEmpty() || matches(orgKeyword, organization.getString("name"),
                    organization.optString("name_furigana"));
            if (keep) {
                found.add(user.getString("id"));
            }
        }
        int offset = Math.min(r.body.optInt("offset"), found.size());
        int limit = r.body.optInt("limit");
        int end = limit > 0 ? Math.min(found.size(), offset + limit) : found.size();
        return new JSONObject().put("users", users(found.subList(offset, end), r));
    }

    private JSONObject userByPhoneNumber(Request r) throws Exception {
        String number = r.body.optString("phone_number");
        for (JSONObject user : s.users.values()) {
            String sip = user.getString("sip_username");
            if (!number.isEmpty() && (sip.equals(number) || sip.endsWith("_" + number))) {
                return new JSONObject().put("user", userJson(user.getString("id"), r));
            }
        }
        throw new ApiException(404, "No user with number " + number);
    }

    private JSONObject trustedOrganizations(Request r) throws Exception {
        JSONObject own = s.organizations.get(s.user(r.userId).getString("organization_id"));
        JSONArray array = new JSONArray();
        for (String id : ApiServer.strings(own.optJSONArray("trusted"))) {
            JSONObject org = s.organizations.get(id);
            array.put(new JSONObject().put("Organization", new JSONObject().put("id", id)
                    .put("name", org.getString("name")).put("name_furigana", org.optString("name_furigana"))));
        }
        return new JSONObject().put("organizations", array);
    }

    private JSONObject groups(Request r) throws Exception {
        String orgId = r.body.optString("organization_id");
        JSONObject org = s.organizations.get(orgId);
        if (org == null) {
            throw new ApiException(404, "No organization " + orgId);
        }
        // The organization itself is the root that the department screens start from.
        JSONArray array = new JSONArray().put(new JSONObject().put("Group", new JSONObject()
                .put("id", orgId).put("parent_id", "").put("name", org.getString("name"))));
        for (JSONObject group : s.groups.values()) {
            if (group.getString("organization_id").equals(orgId)) {
                array.put(new JSONObject().put("Group", new JSONObject().put("id", group.getString("id"))
                        .put("parent_id", group.getString("parent_id")).put("name", group.getString("name"))));
            }
        }
        return new JSONObject().put("groups", array);
    }

    private JSONObject saveLocalContacts(Request r) throws Exception {
        Map<String, JSONObject> saved = mLocalContacts.get(r.userId);
        JSONArray contacts = r.body.getJSONArray("contacts");
        JSONArray created = new JSONArray();
        JSONObject updated = null;
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.getJSONObject(i);
            String id = contact.optString("id");
            if (id.isEmpty()) {
                id = String.valueOf(++mLastLocalContactId);
                created.put(contact.put("id", id));
            } else if (!saved.containsKey(id)) {
                throw new ApiException(404, "No local contact " + id);
            } else {
                updated = contact;
            }
            saved.put(id, contact);
        }
        // An update is answered with the one contact as an object, a save with the list.
        return new JSONObject().put("contacts", updated != null ? updated : created);
    }

    private JSONObject deleteLocalContact(Request r) throws Exception {
        if (mLocalContacts.get(r.userId).remove(r.body.optString("id")) == null) {
            throw new ApiException(404, "No local contact " + r.body.optString("id"));
        }
        return new JSONObject();
    }

    private JSONObject setDeviceToken(Request r) throws Exception {
        Map<String, JSONObject> devices = mDevices.get(r.userId);
        devices.remove(r.body.optString("old_device_token"));
        String token = r.body.optString("device_token");
        if (token.isEmpty()) {
            throw new ApiException(400, "No device token");
        }
        devices.put(token, r.body);
        return new JSONObject();
    }
}
