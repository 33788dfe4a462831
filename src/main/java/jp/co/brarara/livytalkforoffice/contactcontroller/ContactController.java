/*
 * Keeps in-memory caches of the user's contacts, local contacts, trusted tenants and department
 * lists in one lazily created shared instance, and keeps them in step with the server. Each server
 * call builds a JSON body, posts it through MessageController under a fixed API path, and handles
 * the outcome in the response callbacks. On success the response is usually parsed on the
 * AsyncTask thread pool, and then the result is stored in a cache, passed straight to the
 * listener, or the same change is applied to the cached list. Lookup methods scan the caches in
 * order, so they only find data once the matching load or change has completed. Cancel methods
 * abort a pending request by the same API path its load method used, and cleanUp empties every
 * cache and drops the instance.
 */
package jp.co.brarara.livytalkforoffice.contactcontroller;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.brarara.core.http.item.PostPacket;
import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnContactListener;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnGetUserListener;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnLocalContactListener;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnUserListener;
import jp.co.brarara.livytalkforoffice.contactcontroller.parser.ContactParser;
import jp.co.brarara.livytalkforoffice.contactcontroller.parser.DepartmentParser;
import jp.co.brarara.livytalkforoffice.contactcontroller.parser.LocalContactParser;
import jp.co.brarara.livytalkforoffice.contactcontroller.parser.TenantParser;
import jp.co.brarara.livytalkforoffice.contactcontroller.parser.UserListParser;
import jp.co.brarara.livytalkforoffice.contactcontroller.parser.UserParser;
import jp.co.brarara.livytalkforoffice.contactcontroller.utils.Utils;
import jp.co.brarara.livytalkforoffice.core.http.MessageController;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.http.listener.OnHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for contacts, local contacts, tenants and departments
 */
public class ContactController {
    /**
     * Used as the log tag, and with a " - executeTask" suffix as the tag for errors raised while
     * starting background tasks.
     */
    public static final String TAG = ContactController.class.getSimpleName();
    private static ContactController sInstance = null;
    /**
     * Contacts from the last loadContactList. That load replaces the reference instead of
     * refilling the list, so a list obtained earlier from getContactList keeps the old data; add
     * and delete change the current list in place.
     */
    private ArrayList<Contact> mContactList = new ArrayList<Contact>();
    /**
     * Local contacts from the last loadLocalContactList, which replaces the reference the same
     * way; save, update and delete change the current list in place.
     */
    private ArrayList<LocalContact> mLocalContactList = new ArrayList<LocalContact>();
    /**
     * Department lists keyed by whatever strings DepartmentParser produces. Each
     * loadDepartmentList replaces the whole map, so only the most recent organization's result is
     * held.
     */
    private HashMap<String, List<Group>> mDepartmentMap = new HashMap<String, List<Group>>();
    /**
     * Tenant list. It is only ever cleared and refilled, never reassigned, so a reference returned
     * by getTenantList stays attached and reflects later loads.
     */
    private List<Group> mTenantList = new ArrayList<Group>();

    /**
     * Use method {@link ContactController#getInstance()}
     */
    private ContactController() {
        // Only logs; every cache is already initialised empty at its declaration.
        LogUtils.info(TAG, "Initiate memory!");

    }

    /**
     * @return singleton of class
     */
    public static ContactController getInstance() {
        // Built on the first call and reused until cleanUp sets the reference back to null.
        if (sInstance == null) {
            sInstance = new ContactController();
        }
        return sInstance;
    }

    /**
     * Clean up class memory
     */
    public static void cleanUp() {
        if (sInstance != null) {
            // Data is cleared before the reference is dropped. Callers still holding the old
            // instance, or lists it returned from getContactList, getLocalContactList or
            // getTenantList, therefore see them empty. The next getInstance call builds a fresh
            // controller.
            sInstance.clearAllData();
            sInstance = null;
        }
    }

    /**
     * Log when release memory
     */
    @Override
    protected void finalize() throws Throwable {
        // Logs when the garbage collector reclaims an instance, pairing with the constructor's log
        // line.
        LogUtils.info(TAG, "Release memory!");
        super.finalize();
    }

    /**
     * Clear all data
     */
    public void clearAllData() {
        // Clears in place, so every field keeps its current object and earlier references see the
        // empty state.
        mContactList.clear();
        mDepartmentMap.clear();
        mTenantList.clear();
        mLocalContactList.clear();
    }

    /**
     * Load contact data from server
     *
     * @param listener callback
     */
    public void loadContactList(final OnContactListener listener) {
        // The request body is an empty JSON object; the API path alone selects the data.
        JSONObject json = new JSONObject();

        // The packet is stamped with the current time in milliseconds.
        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(json.toString());
        // The same path string is what cancelLoadContactData passes to cancel this request.
        packet.setApi("/users/get_contacts");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                // The listener is optional; with null the outcome is silently dropped.
                if (listener != null) {
                    listener.onFailure(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                // The raw response is handed to ContactParser, run on the thread pool below. Its
                // done callback stores the parsed list and only then reports success.
                ContactParser parser = new ContactParser();
                parser.setContactParserListener(new ContactParser.OnContactParserListener() {

                    @Override
                    public void onParserDone(ArrayList<Contact> contactList) {
                        // Replaces the cache reference with the parser's list, so the null check
                        // in isContactListEmpty also covers a null result here.
                        mContactList = contactList;
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
                try {
                    // If starting the parser throws, the error is only logged and the listener
                    // receives neither callback.
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    /**
     * Load contact status data from server
     *
     * @param listener callback
     */
    public void loadContactsStatus(final OnContactListener listener) {
        // Refreshes only the status of contacts already cached; it adds and removes no entries.
        JSONObject json = new JSONObject();

        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(json.toString());
        packet.setApi("/users/check_contact_status");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (listener != null) {
                    listener.onFailure(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                // The background step builds status-only Contact objects from the response; the
                // merge into the cache happens in onPostExecute.
                AsyncTask<JSONObject, Void, ArrayList<Contact>> task =
                        new AsyncTask<JSONObject, Void, ArrayList<Contact>>() {
                            @Override
                            protected ArrayList<Contact> doInBackground(JSONObject... params) {
                                ArrayList<Contact> contactList = new ArrayList<Contact>();
                                // With no "contacts" array in the response the result is an empty
                                // list, so the merge changes nothing but success is still
                                // reported.
                                JSONArray jsonarray = JsonUtil.getArray(params[0], "contacts");
                                if (jsonarray != null) {
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject obj = JsonUtil.getJsonObject(jsonarray, i);
                                        // Each array entry is converted by
                                        // Utils.parseContactStatus.
                                        Contact contact = Utils.parseContactStatus(obj);
                                        // The signed-in user's own entry is skipped by comparing
                                        // ids with MessageController's owner id.
                                        if (!contact.getId().equals(MessageController.getInstance().getOwnerId())) {
                                            contactList.add(contact);
                                        }
                                    }
                                }
                                return contactList;
                            }

                            @Override
                            protected void onPostExecute(ArrayList<Contact> contactList) {
                                // onPostExecute runs on the main thread. For each status entry the
                                // whole cache is scanned, and the status is copied onto every
                                // cached contact with the same id. Example: a response with A and
                                // B and a cache with A and C updates A, ignores B and leaves C
                                // unchanged. Calling this before loadContactList has finished
                                // therefore updates nothing.
                                for (Contact contactsStatus : contactList) {
                                    for (Contact contactCurrent : mContactList) {
                                        if (contactsStatus.getId().equals(contactCurrent.getId())) {
                                            contactCurrent.setStatus(contactsStatus.getStatus());
                                            mContactList.set(mContactList.indexOf(contactCurrent), contactCurrent);
                                        }
                                    }
                                }
                                // Success is reported whether or not any cached contact matched.
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        };
                try {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    /**
     * Load local contact data from server
     *
     * @param listener callback
     */
    public void loadLocalContactList(final OnLocalContactListener listener) {
        // Same flow as loadContactList, but for local contacts, using LocalContactParser and the
        // local-contact cache.
        JSONObject json = new JSONObject();

        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(json.toString());
        packet.setApi("/users/get_local_contacts");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (listener != null) {
                    listener.onFailure(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                LocalContactParser parser = new LocalContactParser();
                parser.setLocalContactParserListener(new LocalContactParser.OnContactParserListener() {

                    @Override
                    public void onParserDone(ArrayList<LocalContact> localContactList) {
                        // Replaces the local-contact cache reference with the parsed list.
                        mLocalContactList = localContactList;
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    // A full load is reported only through onParserDone, so the single-item update
                    // callback is left empty.
                    @Override
                    public void onParseUpdateDone(LocalContact localContact) {
                    }

                });
                try {
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    /**
     * Cancel load contact data
     */
    public void cancelLoadContactData() {
        // Cancels by API path, so the string must match the one used in loadContactList.
        MessageController.getInstance().cancelHttpRequest("/users/get_contacts");
    }

    /**
     * Cancel load local contact data
     */
    public void cancelLoadLocalContactData() {
        // Must match the path used in loadLocalContactList.
        MessageController.getInstance().cancelHttpRequest("/users/get_local_contacts");
    }

    /**
     * Get all contact data
     *
     * @return array contact
     */
    public ArrayList<Contact> getContactList() {
        // Returns the live cache, not a copy; changes made by the caller change the cache itself.
        return mContactList;
    }

    /**
     * Get all local contact data
     *
     * @return list contacts
     */
    public ArrayList<LocalContact> getLocalContactList() {
        // Also the live cache; loadLocalContactList replaces the reference, so a list held from
        // before a reload goes stale.
        return mLocalContactList;
    }

    /**
     * Check contact list is void or not
     *
     * @return true when contact list is null |
     * true when contact list size is equal zero |
     * false when contact list is not empty
     */
    public boolean isContactListEmpty() {
        // Null is counted as empty because the parser callbacks assign their result directly.
        return mContactList == null || mContactList.isEmpty();
    }

    /**
     * Check local contact list is void or not
     *
     * @return true when local contact list is null |
     * true when local contact list size is equal zero |
     * false when local contact list is not empty
     */
    public boolean isLocalContactListEmpty() {
        return mLocalContactList == null || mLocalContactList.isEmpty();
    }

    /**
     * Get contact list by user id
     *
     * @param contactIds the array user id
     * @return the array contact
     */
    public List<Contact> getListContactById(List<String> contactIds) {
        // The result follows the order of contactIds. Ids with no cached contact are skipped, and
        // a repeated id yields the same contact twice. Null or empty input gives an empty list,
        // never null.
        List<Contact> contacts = new ArrayList<Contact>();
        if (contactIds != null && !contactIds.isEmpty()) {
            for (String id : contactIds) {
                Contact contact = getContactById(id);
                if (contact != null) {
                    contacts.add(contact);
                }
            }
        }

        return contacts;
    }

    /**
     * Get contact by user id
     *
     * @param contactId the user id
     * @return the contact
     */
    public Contact getContactById(String contactId) {
        // Linear scan that returns the first contact with an equal id; null entries are skipped,
        // and null is returned when nothing matches or the cache is empty.
        if (!isContactListEmpty()) {
            for (Contact contact : mContactList) {
                if (contact != null && contact.getId().equals(contactId)) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * Get local contact by user id
     *
     * @param  localContactId the user id
     * @return the local contact
     */
    public LocalContact getLocalContactById(String localContactId) {
        // Same first-match scan over the local-contact cache, comparing the server-side id.
        if (!isLocalContactListEmpty()) {
            for (LocalContact contact : mLocalContactList) {
                if (contact != null && contact.getId().equals(localContactId)) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * Get local contact by id of device contact
     *
     * @param  localContactIdDeviceContact id of a device contact
     * @return the local contact
     */
    public LocalContact getLocalContactByIdDeviceContact(String localContactIdDeviceContact) {
        // Matches on the device contact id instead of the server id; first match wins.
        if (!isLocalContactListEmpty()) {
            for (LocalContact contact : mLocalContactList) {
                if (contact != null && contact.getIdDeivceContact().equals(localContactIdDeviceContact)) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * Get contact by phone number
     *
     * @param phoneNumber the number phone
     * @return the contact
     */
    public Contact getContactByPhoneNumber(String phoneNumber) {
        // Returns the first cached contact whose number, after the prefix handling below, equals
        // phoneNumber exactly.
        if (!isContactListEmpty()) {
            for (Contact contact : mContactList) {
            	// The stored number is split on "_", and when that yields at least two pieces only
            	// the second piece is compared. Example: "x_123" compares as "123", "x_123_9" also
            	// as "123", and "123" is compared whole.
            	String arr[] = contact.getNumber().split("_");
            	String numberTemp = contact.getNumber();
            	if(arr.length >= 2){
            		numberTemp = arr[1];
            	}
                // The comparison is exact string equality with no normalisation, and an empty
                // phoneNumber never matches anything.
                if (contact != null && numberTemp.equals(phoneNumber) && !phoneNumber.isEmpty()) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * Get local contact by phone number
     *
     * @param phoneNumber the number phone
     * @return the localcontact
     */
    public LocalContact getLocalContactByPhoneNumber(String phoneNumber, final String language) {
        if (!isLocalContactListEmpty()) {
            // All exact phone matches are gathered into a separate list, so the sort below never
            // reorders the cache itself.
            List<LocalContact> listLocalContact = new ArrayList<LocalContact>();
            for (LocalContact ct : mLocalContactList) {
                if (ct != null && ct.getPhoneNumber().equals(phoneNumber) && !phoneNumber.isEmpty()) {
                    listLocalContact.add(ct);
                }
            }
            // A single match is returned as is, without sorting.
            if (listLocalContact.size() == 1) {
                return listLocalContact.get(0);
            } else if (!listLocalContact.isEmpty() && listLocalContact.size() > 1) {
                // With several matches they are sorted, and the first after sorting is returned,
                // so the name decides which contact wins.
                Collections.sort(listLocalContact, new Comparator<LocalContact>() {
                    @Override
                    public int compare(LocalContact lhs, LocalContact rhs) {
                        LocalContact p1 = lhs;
                        LocalContact p2 = rhs;
                        // Character.isLetter is true for any Unicode letter, including kana and
                        // kanji, and false for digits and symbols; the name used is getNameForSort
                        // for the given language.
                        boolean maybehira = Character.isLetter(p1.getNameForSort(language).charAt(0));
                        boolean otherishira = Character.isLetter(p2.getNameForSort(language).charAt(0));
                        // If both or neither name starts with a letter, the names are compared
                        // ignoring case. Otherwise the one starting with a letter sorts first.
                        // Example: "Sato" beats "#Ito", and "Alpha" beats "beta".
                        if ((maybehira && otherishira) || (!maybehira && !otherishira)) {
                            return (p1.getNameForSort(language).compareToIgnoreCase(p2.getNameForSort(language)));
                        } else if (maybehira) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });
                return listLocalContact.get(0);
            }
        }
        // Reached when the cache is empty or no local contact has that number.
        return null;
    }

    /**
     * Add new contact to list
     *
     * @param listener the callback
     * @param contact  the contacts add
     */
    public void addUserToContactList(final OnContactListener listener, Contact contact) {
        // A null contact sends nothing and calls no listener method; otherwise it is wrapped in a
        // one-item list for the list overload.
        if (contact != null) {
            List<Contact> listContacts = new ArrayList<Contact>();
            listContacts.add(contact);
            addUserToContactList(listener, listContacts);
        }
    }

    /**
     * Add new array user id to list contact
     *
     * @param listener the callback
     * @param userList the array user add
     */
    public void addUserToContactList(final OnContactListener listener, final List<Contact> userList) {
        // Null or empty input fails at once with SERVER_INVALID_INPUT and an empty message, and no
        // request is made.
        if (userList == null || userList.isEmpty()) {
            listener.onFailure(ErrorCode.SERVER_INVALID_INPUT, "");
        } else {
            // Only the ids go to the server; the Contact objects themselves are kept for the cache
            // update after success.
            List<String> listUserId = new ArrayList<String>();
            for (Contact contact : userList) {
                listUserId.add(contact.getId());
            }
            JSONObject json = new JSONObject();
            try {
                json.put("user_ids", new JSONArray(listUserId));
            } catch (JSONException e) {
                LogUtils.error(TAG, e.getMessage());
            }

            PostPacket packet = new PostPacket(System.currentTimeMillis());
            packet.setParameter(json.toString());
            packet.setApi("/users/add_contact");
            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                    if (listener != null) {
                        listener.onFailure(errorCode, messageError);
                    }
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {
                    // The cache changes only after the server accepts the request, using the
                    // caller's Contact objects rather than anything parsed from the response.
                    addUserToContactList(userList);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * After receive response from server add array user id to current contact
     *
     * @param listContact the contact list
     */
    private void addUserToContactList(List<Contact> listContact) {
        // Null entries in the list are skipped.
        if (listContact != null && !listContact.isEmpty()) {
            for (int index = 0; index < listContact.size(); index++) {
                Contact contact = listContact.get(index);
                if (contact != null) {
                    // Each contact is inserted at index 0, so a batch ends up reversed at the
                    // head. Example: adding [A, B] to [C] gives [B, A, C]. There is no check for
                    // an id already cached, so re-adding one produces two entries.
                    mContactList.add(0, contact);
                }
            }
        }
    }

    /**
     * Delete array user id from server
     *
     * @param listener the callback
     * @param userList the user list
     */
    public void deleteUserFromContactList(final OnContactListener listener, final List<Contact> userList) {
        if (userList == null || userList.isEmpty()) {
            listener.onFailure(ErrorCode.SERVER_INVALID_INPUT, "");
        } else {
        	 // The ids are captured before sending so the success handler can remove the contacts
        	 // by id.
        	 final List<String> listUserId = new ArrayList<String>();
	        for (Contact contact : userList) {
	            listUserId.add(contact.getId());
	        }
            JSONObject json = new JSONObject();
            try {
                json.put("user_ids", new JSONArray(listUserId));
            } catch (JSONException e) {
                LogUtils.error(TAG, e.getMessage());
            }
            PostPacket packet = new PostPacket(System.currentTimeMillis());
            packet.setParameter(json.toString());
            packet.setApi("/users/delete_contact");
            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                    if (listener != null) {
                        listener.onFailure(errorCode, messageError);
                    }
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {
                    // The cache is changed only after the server reports success.
                    deleteUserFromContactList(listUserId);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * After receive response from server delete the contacts from current contact list
     *
     * @param listContactId the contact id
     */
    public void deleteUserFromContactList(List<String> listContactId) {
        // Does nothing when the cache is empty. For each id the whole list is walked and every
        // entry with that id is removed. Removal goes through the iterator so the ongoing walk
        // stays valid.
        if (!isContactListEmpty()) {
            for (String id : listContactId) {
                Iterator<Contact> iter = mContactList.listIterator();
                while (iter.hasNext()) {
                    Contact ct = iter.next();
                    if (ct.getId().equals(id)) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Load tenant list from server
     *
     * @param listener the callback
     */
    public void loadTenantList(final OnContactListener listener) {
        JSONObject json = new JSONObject();

        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(json.toString());
        // The same path string is used by cancelLoadTenantList.
        packet.setApi("/organizations/get_organizations_trusted");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (listener != null) {
                    listener.onFailure(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                TenantParser parser = new TenantParser();
                parser.setTenantParserListener(new TenantParser.OnTenantParserListener() {
                    @Override
                    public void onParserDone(List<Group> list) {
                        // The list is cleared and refilled rather than reassigned, so earlier
                        // references from getTenantList see the new tenants.
                        mTenantList.clear();
                        mTenantList.addAll(list);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });

                try {
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    /**
     * Cancel load tenant from server
     */
    public void cancelLoadTenantList() {
        // Must match the path used in loadTenantList.
        MessageController.getInstance().cancelHttpRequest("/organizations/get_organizations_trusted");
    }

    /**
     * Get tenant list when response from server
     *
     * @return list the tenant
     */
    public List<Group> getTenantList() {
        // Returns the live list, which later loads refill in place.
        return mTenantList;
    }

    /**
     * Get tenant by tenant name
     *
     * @param tenantName the tenant name
     * @return the tenant
     */
    public Group getTenantByName(String tenantName) {
        // Exact, case-sensitive name match; the first match wins and null is returned when none
        // matches.
        for (Group tenant : mTenantList) {
            if (tenant.getName().equals(tenantName)) {
                return tenant;
            }
        }
        return null;
    }

    /**
     * Load department data
     *
     * @param listener callback
     * @param organizationId id of organization
     */
    public void loadDepartmentList(final OnContactListener listener, String organizationId) {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject.put drops the key when the value is null, so a null
            // organizationId sends an empty object.
            json.put("organization_id", organizationId);
        } catch (JSONException e) {
            LogUtils.error(TAG, e.getMessage());
        }

        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(json.toString());
        packet.setApi("/groups/get_list");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (listener != null) {
                    listener.onFailure(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {

                DepartmentParser parser = new DepartmentParser();
                parser.setDepartmentListener(new DepartmentParser.OnDepartmentParserListener() {
                            @Override
                            public void onParserDone(HashMap<String, List<Group>> result) {
                                // The whole map is replaced, discarding department lists from any
                                // earlier organization.
                                mDepartmentMap = result;
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        }
                );

                try {
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    /**
     * Cancel load department data
     */
    public void cancelLoadDepartmentList() {
        // Must match the path used in loadDepartmentList.
        MessageController.getInstance().cancelHttpRequest("/groups/get_list");
    }

    /**
     * Get department list by department id
     *
     * @param departmentId the department id
     * @return the department
     */
    public List<Group> getDepartmentList(String departmentId) {
        // A present key returns the stored list itself, not a copy. A missing key returns a new
        // empty list, so callers never need to check for null in that case.
        if (mDepartmentMap.containsKey(departmentId)) {
            return mDepartmentMap.get(departmentId);
        }
        return new ArrayList<Group>();
    }

    /**
     * Load user data
     *
     * @param listener callback
     * @param limit number record
     * @param offset number start
     * @param organizationId id company
     * @param groupId id group
     * @param keyword key word search
     * @param organizationKeyword key word of organization
     * @param isOutside outside user or not
     */
    public void loadUserList(final OnUserListener listener, int limit, int offset, List<String> organizationId,
                             List<String> groupId, String keyword, String organizationKeyword, boolean isOutside) {
        // Optional filters are left out of the body when unset; see createUserGetListJson.
        String strJSON = createUserGetListJson(limit, offset, organizationId, groupId, keyword,
                organizationKeyword, isOutside);

        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(strJSON);
        packet.setApi("/users/get_list");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (listener != null) {
                    listener.onFailure(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                UserListParser parser = new UserListParser();
                parser.setUserListParserListener(new UserListParser.OnUserListParserListener() {
                    @Override
                    public void onParserDone(ArrayList<Contact> list) {
                        if (listener != null) {
                            listener.onSuccess(list);
                        }
                    }
                });
                try {
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    /**
     * Cancel load user data
     */
    public void cancelLoadUserList() {
        // Must match the path used in loadUserList.
        MessageController.getInstance().cancelHttpRequest("/users/get_list");
    }

    /**
     * Looks up one user by phone number on the server. The parsed Contact goes only to the
     * listener and is not added to the cached contacts.
     */
    public void getUserByPhoneNumber(final OnGetUserListener listener, String phoneNumber) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Any exception from put is ignored, and the request is still sent.
            jsonObject.put("phone_number", phoneNumber);
        } catch (Exception e) {
        }

        PostPacket packet = new PostPacket(System.currentTimeMillis());
        packet.setParameter(jsonObject.toString());
        packet.setApi("/users/get_by_phone_num");
        MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {
            @Override
            public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                if (listener != null) {
                    listener.onFailure(errorCode, messageError);
                }
            }

            @Override
            public void onHttpResponseSuccessful(JSONObject result) {
                UserParser parser = new UserParser();
                parser.setUserParserListener(new UserParser.OnUserParserListener() {
                    @Override
                    public void onParserDone(Contact contact) {
                        if (listener != null) {
                            listener.onSuccess(contact);
                        }
                    }
                });
                try {
                    parser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result);
                } catch (Exception e) {
                    LogUtils.error(TAG + " - executeTask", e);
                }
            }
        });
    }

    public void cancelGetUserByPhoneNumber() {
        // Must match the path used in getUserByPhoneNumber.
        MessageController.getInstance().cancelHttpRequest("/users/get_by_phone_num");
    }

    /**
     * Fetches one user by id and passes it to the listener without caching it.
     */
    public void getUserInfo(final OnGetUserListener eventHandler, final String userId) {
        if (eventHandler == null) {
            // With no listener to report to, only a log line is written and no request is sent.
            LogUtils.error(TAG, "Null Listener");
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("id", userId);
            } catch (JSONException e) {
                LogUtils.error(TAG, e.getMessage());
            }
            PostPacket packet = new PostPacket(System.currentTimeMillis());
            packet.setParameter(json.toString());
            packet.setApi("/users/get");
            MessageController
                    .getInstance()
                    .sendHttpRequest(
                            packet,
                            new OnHttpResponseHandler() {
                                @Override
                                public void onHttpResponseSuccessful(JSONObject response) {
                                    AsyncTask<JSONObject, Void, Contact> task = new AsyncTask<JSONObject, Void, Contact>() {
                                        @Override
                                        protected Contact doInBackground(JSONObject... params) {
                                            // The user data is expected under the "user" key of
                                            // the response.
                                            final JSONObject userObject = JsonUtil.getJsonObject(params[0], "user");

                                            if (userObject == null) {
                                                // A missing "user" object is only logged; it is
                                                // still passed to Utils.parseContact, and the null
                                                // check in onPostExecute decides the outcome.
                                                LogUtils.error(TAG, "User object is null");
                                            }
                                            return Utils.parseContact(userObject);
                                        }

                                        @Override
                                        protected void onPostExecute(Contact contact) {
                                            // The listener is used here without a null check
                                            // because a null listener was rejected before sending.
                                            // A null parse result is reported as
                                            // SERVER_INTERNAL_ERROR with an empty message.
                                            if (contact != null) {
                                                eventHandler.onSuccess(contact);
                                            } else {
                                                eventHandler.onFailure(ErrorCode.SERVER_INTERNAL_ERROR, "");
                                            }
                                        }
                                    };
                                    try {
                                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
                                    } catch (Exception e) {
                                        LogUtils.error(TAG + " - executeTask", e);
                                    }
                                }

                                @Override
                                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                                    // No null check is needed here either, for the same reason.
                                    eventHandler.onFailure(errorCode, messageError);
                                }
                            });
        }
    }

    /**
     * Create json
     *
     * @param limit number record
     * @param offset number start
     * @param organizationId id company
     * @param groupId id group
     * @param keyword key word search
     * @param organizationKeyword key word of organization
     * @param isOutside outside user or not
     */
    private String createUserGetListJson(int limit, int offset, List<String> organizationId, List<String> groupId,
                                         String keyword, String organizationKeyword, boolean isOutside) {
        // Only set filters are written, so the server receives just what the caller supplied.
        JSONObject jsonObject = new JSONObject();
        try {
            // limit and offset are sent only when positive; zero or negative leaves the key out.
            if (limit > 0) {
                jsonObject.put("limit", limit);
            }
            if (offset > 0) {
                jsonObject.put("offset", offset);
            }
            // Id lists are sent as JSON arrays only when non-empty; null and empty are treated
            // alike.
            if (organizationId != null && !organizationId.isEmpty()) {
                JSONArray jsonArray = new JSONArray(organizationId);
                jsonObject.put("organization_id", jsonArray);
            }
            if (groupId != null && !groupId.isEmpty()) {
                JSONArray jsonArray = new JSONArray(groupId);
                jsonObject.put("group_id", jsonArray);
            }
            // TextUtils.isEmpty treats null and "" the same, so either leaves the keyword out.
            if (!TextUtils.isEmpty(keyword)) {
                jsonObject.put("search_keyword", keyword);
            }
            if (!TextUtils.isEmpty(organizationKeyword)) {
                jsonObject.put("search_keyword_organization", organizationKeyword);
            }
            // This flag is always sent, as 1 or 0. Example: limit 20, offset 0, keyword "abc",
            // isOutside false produces
            // {"limit":20,"search_keyword":"abc","organization_out_side":0}.
            jsonObject.put("organization_out_side", isOutside ? 1 : 0);
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }

        return jsonObject.toString();
    }

    /**
     * Removes only from the local cache; no request is sent.
     */
    public void removeAnItemInLocalContactList(String IdDeviceContact) {
        // An empty device id is ignored.
        if (!"".equals(IdDeviceContact)) {
            if (getLocalContactByIdDeviceContact(IdDeviceContact) != null) {
                // List.remove(Object) removes the first element that equals the entry found by
                // getLocalContactByIdDeviceContact.
                mLocalContactList.remove(getLocalContactByIdDeviceContact(IdDeviceContact));
            }
        }
    }

    /**
     * Clear tenant list
     */
    public void clearTenantList() {
        // Clears in place, so references from getTenantList see an empty list.
        mTenantList.clear();
    }

    /**
     * Callbacks for saving and updating local contacts
     */
    public interface OnCreateUpdateLocalContact extends OnContactListener {
        /**
         * callback method when local contacts were saved to server.
         * @param currentItem the saved local contacts.
         */
        void onSuccessAdd(ArrayList<LocalContact> currentItem);

        /**
         * callback method when a local contact was updated on server.
         * @param currentItem the instance of success data sent to server
         */
        void onSucessUpdate(LocalContact currentItem);
    }

    /**
     * Save local contacts
     * @param listener callback
     * @param localContactListAdd list data
     */

    public void saveLocalContact(final OnCreateUpdateLocalContact listener, final List<LocalContact> localContactListAdd) {
        // Null or empty input fails at once with SERVER_INVALID_INPUT, and no request is made.
        if (localContactListAdd == null || localContactListAdd.isEmpty()) {
            listener.onFailure(ErrorCode.SERVER_INVALID_INPUT, "");
        } else {
            // Each entry carries the two names, the two furigana names and the phone number, but
            // no id.
            JSONObject jsonContacts = new JSONObject();
            JSONArray jsonListLocalContact = new JSONArray();
            try {
                if (localContactListAdd != null) {
                    for (LocalContact localContact : localContactListAdd) {
                        JSONObject jsonLocalContact = new JSONObject();
                        jsonLocalContact.put("first_name", localContact.getFirstName());
                        jsonLocalContact.put("last_name", localContact.getLastName());
                        jsonLocalContact.put("first_name_furigana", localContact.getFirstNameFurigana());
                        jsonLocalContact.put("last_name_furigana", localContact.getLastNameFurigana());
                        jsonLocalContact.put("phone_number", localContact.getPhoneNumber());
                        jsonListLocalContact.put(jsonLocalContact);
                    }
                }
                jsonContacts.put("contacts", jsonListLocalContact);
            } catch (JSONException e) {
                LogUtils.error(TAG, e.getMessage());
            }

            PostPacket packet = new PostPacket(System.currentTimeMillis());
            packet.setParameter(jsonContacts.toString());
            // Same endpoint as updateLocalContact; the only difference in the request is the id
            // field that update adds.
            packet.setApi("/users/save_local_contacts");
            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                    if (listener != null) {
                        listener.onFailure(errorCode, messageError);
                    }
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {
                    LocalContactParser parser = new LocalContactParser();
                    // The response is parsed by parseNewLocalContactList, and only its list
                    // callback is used here.
                    parser.parseNewLocalContactList(result, new LocalContactParser.OnContactParserListener() {
                                @Override
                                public void onParserDone(ArrayList<LocalContact> localContactList) {
                                    // The saved contacts returned by the server are appended to
                                    // the end of the cache, unlike contacts, which are added at
                                    // the front.
                                    addtoLocalContactList(localContactList);
                                    if (listener != null) {
                                        listener.onSuccessAdd(localContactList);
                                    }
                                }
                                @Override
                                public void onParseUpdateDone(LocalContact localContact) {
                                }
                            }
                    );
                }
            });
        }
    }

    /**
     * After receive response from server add the items to local contact list
     *
     * @param listLocalContact the local contact
     */
    public void addtoLocalContactList(List<LocalContact> listLocalContact) {
        // Null entries are skipped. Nothing is deduplicated, so an entry already cached can appear
        // twice.
        if (listLocalContact != null && !listLocalContact.isEmpty()) {
            for (int index = 0; index < listLocalContact.size(); index++) {
                LocalContact localContact = listLocalContact.get(index);
                if (localContact != null) {
                    mLocalContactList.add(localContact);
                }
            }
        }
    }

    /**
     * Update local contacts
     * @param listener callback
     * @param localContactListUpdate list data
     */
    public void updateLocalContact(final OnCreateUpdateLocalContact listener, final List<LocalContact> localContactListUpdate) {
        // Null or empty input fails at once with SERVER_INVALID_INPUT, and no request is made.
        if (localContactListUpdate == null || localContactListUpdate.isEmpty()) {
            listener.onFailure(ErrorCode.SERVER_INVALID_INPUT, "");
        } else {
            JSONObject jsonContacts = new JSONObject();
            JSONArray jsonListLocalContact = new JSONArray();
            try {
                if (localContactListUpdate != null) {
                    for (LocalContact localContact : localContactListUpdate) {
                        JSONObject jsonLocalContact = new JSONObject();
                        // The id is what this body adds compared with saveLocalContact's.
                        jsonLocalContact.put("id", localContact.getId());
                        jsonLocalContact.put("first_name", localContact.getFirstName());
                        jsonLocalContact.put("last_name", localContact.getLastName());
                        jsonLocalContact.put("first_name_furigana", localContact.getFirstNameFurigana());
                        jsonLocalContact.put("last_name_furigana", localContact.getLastNameFurigana());
                        jsonLocalContact.put("phone_number", localContact.getPhoneNumber());
                        jsonListLocalContact.put(jsonLocalContact);
                    }
                }
                jsonContacts.put("contacts", jsonListLocalContact);
            } catch (JSONException e) {
                LogUtils.error(TAG, e.getMessage());
            }

            PostPacket packet = new PostPacket(System.currentTimeMillis());
            packet.setParameter(jsonContacts.toString());
            packet.setApi("/users/save_local_contacts");
            MessageController.getInstance().sendHttpRequest(packet, new OnHttpResponseHandler() {

                @Override
                public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                    if (listener != null) {
                        listener.onFailure(errorCode, messageError);
                    }
                }

                @Override
                public void onHttpResponseSuccessful(JSONObject result) {
                    LocalContactParser parser = new LocalContactParser();
                    // Only the single-item callback is used; the server's reply for an update is
                    // handled one contact at a time.
                    parser.parseUpdateLocalContact(result, new LocalContactParser.OnContactParserListener() {
                                @Override
                                public void onParserDone(ArrayList<LocalContact> localContactList) {
                                }
                                @Override
                                public void onParseUpdateDone(LocalContact localContact) {
                                    // The cache is updated first, so the listener sees the updated
                                    // entry.
                                    updateLocalContactToCurrentList(localContact);
                                    if (listener != null) {
                                        listener.onSucessUpdate(localContact);
                                    }
                                }
                            }
                    );
                }
            });
        }
    }


    /**
     * Swaps in the updated contact for the cached one with the same server id, moving it to the
     * end of the list. A contact with no cached match is ignored.
     */
    private void updateLocalContactToCurrentList(LocalContact localContact) {
        if (localContact != null) {
            for (LocalContact tempLocalContact : mLocalContactList) {
                if (tempLocalContact.getId().equals(localContact.getId())) {
                    mLocalContactList.remove(tempLocalContact);
                    mLocalContactList.add(localContact);
                    // The loop must stop right after changing the list, because advancing the
                    // for-each iterator after a remove or add would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }


    /**
     * Deletes one local contact on the server and, on success, from the cache. A contact with no
     * server id but a device id is removed locally without a request.
     */
    public void deleteLocalContact(final OnLocalContactListener listener, final LocalContact localContactDelete) {
        if (localContactDelete == null) {
            // A null contact fails at once with SERVER_INVALID_INPUT.
            listener.onFailure(ErrorCode.SERVER_INVALID_INPUT, "");
        } else if(TextUtils.isEmpty(localContactDelete.getId()) &&
                (TextUtils.isEmpty(localContactDelete.getIdDeivceContact()) == false)){
            // Not saved on server yet: only remove it locally
            mLocalContactList.remove(localContactDelete);
            listener.onSuccess();
        } else {
            JSONObject jsonContacts = new JSONObject();
            try {
                // The server id is sent as an integer; an id that is not numeric is reported
                // as invalid input and no request is sent.
                jsonContacts.put("id",Integer.parseInt(localContactDelete.getId()));
            } catch (JSONException e) {
                // A JSON error is only printed, and the request is still sent with whatever body
                // was built.
                e.printStackTrace();
            } catch (NumberFormatException e) {
                LogUtils.error(TAG, e.getMessage());
                if (listener != null) {
                    listener.onFailure(ErrorCode.SERVER_INVALID_INPUT, "");
                }
                // Returning here ensures no request is sent after the failure callback.
                return;
            }

            PostPacket packet = new PostPacket(System.currentTimeMillis());
            packet.setParameter(jsonContacts.toString());
            packet.setApi("/users/delete_local_contacts");
            MessageController.getInstance().sendHttpRequest(packet,
                    new OnHttpResponseHandler() {

                        @Override
                        public void onHttpResponseFailed(ErrorCode errorCode, String messageError) {
                            if (listener != null) {
                                listener.onFailure(errorCode, messageError);
                            }
                        }
                        @Override
                        public void onHttpResponseSuccessful(JSONObject result) {
                            // The cached entry is located by indexOf on a copy, so it is found
                            // only when LocalContact equality treats the copy as equal to the
                            // stored entry. When nothing matches, the cache is unchanged but
                            // success is still reported.
                            final LocalContact deletedItem = new LocalContact(localContactDelete);
                            final int idx = mLocalContactList.indexOf(deletedItem);
                            if (idx != -1) {
                                mLocalContactList.remove(idx);
                            }
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Thin wrapper with the same matching and name-based tie-breaking as
     * getLocalContactByPhoneNumber, returning null when no local contact has the number.
     */
    public LocalContact checkNumberPhoneInLocalContact(String numberPhone, String language) {
        LocalContact localContact = getLocalContactByPhoneNumber(numberPhone, language);
        return localContact;
    }
}
