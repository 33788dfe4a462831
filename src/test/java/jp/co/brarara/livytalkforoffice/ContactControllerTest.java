/*
 * Exercises ContactController against the test API server: the contact list and its status, tenant
 * and department trees, user lookups, adding and removing contacts, parcel round trips of
 * transfer-list nodes, and local contacts. Each callback call is wrapped in await, so the test
 * reads either a result or an ErrorCode in line. ContactController is a singleton. After cleanUp
 * the tests fetch getInstance() again and reload from the server, which shows that each change was
 * stored there and not only in the cache.
 */
package jp.co.brarara.livytalkforoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.EmployeeNode;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnGetUserListener;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnLocalContactListener;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnUserListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * ContactController's jobs against the API server stand-in: contacts and their status, tenants,
 * departments and users to add or remove, users by id and number, local contacts.
 */
public class ContactControllerTest extends ServerTestBase {
    /**
     * Fetched once per test instance. After cleanUp the tests call getInstance() instead of using
     * this field.
     */
    private final ContactController mContacts = ContactController.getInstance();

    /**
     * Sorted, so the comparisons do not depend on the order the server returns.
     */
    private static List<String> ids(List<? extends Contact> contacts) {
        List<String> ids = new ArrayList<>();
        for (Contact contact : contacts) {
            ids.add(contact.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Unlike ids, this keeps the server's order, so the department assertions check order too.
     */
    private static List<String> names(List<Group> groups) {
        List<String> names = new ArrayList<>();
        for (Group group : groups) {
            names.add(group.getName());
        }
        return names;
    }

    /**
     * Passes 0 for both numeric arguments and null for the two filters after the group ids. The
     * reply is the sorted user ids or an ErrorCode.
     */
    private Object loadUsers(List<String> organizationIds, List<String> groupIds, boolean outside) {
        return await(reply -> mContacts.loadUserList(new OnUserListener() {
            @Override
            public void onSuccess(ArrayList<Contact> users) {
                reply.set(ids(users));
            }

            @Override
            public void onFailure(ErrorCode error, String message) {
                reply.set(error);
            }
        }, 0, 0, organizationIds, groupIds, null, null, outside));
    }

    /**
     * Looks the user up by phone number or by id. On success the reply is the full name.
     */
    private Object getUser(boolean byNumber, String key) {
        return await(reply -> {
            OnGetUserListener listener = new OnGetUserListener() {
                @Override
                public void onSuccess(Contact contact) {
                    reply.set(contact.getFullName());
                }

                @Override
                public void onFailure(ErrorCode error, String message) {
                    reply.set(error);
                }
            };
            if (byNumber) {
                mContacts.getUserByPhoneNumber(listener, key);
            } else {
                mContacts.getUserInfo(listener, key);
            }
        });
    }

    @Test
    public void contactsComeWithTheirStatus() {
        // The other user logs in first. Afterwards contact 102 reads as online and 103 does not.
        login("suzuki", "suzuki-pass");
        login("tanaka", "tanaka-pass");
        assertEquals(OK, await(reply -> mContacts.loadContactList(contactListener(reply))));
        assertEquals(Arrays.asList("102", "103"), ids(mContacts.getContactList()));
        assertEquals("Suzuki Hanako", mContacts.getContactById("102").getFullName());

        // Status is a separate load. getStatus reads it from the cached contacts.
        assertEquals(OK, await(reply -> mContacts.loadContactsStatus(contactListener(reply))));
        assertTrue(mContacts.getContactById("102").getStatus());
        assertFalse(mContacts.getContactById("103").getStatus());
    }

    @Test
    public void contactsAreAddedAndRemovedFromTenantsDepartmentsAndUsers() {
        login("tanaka", "tanaka-pass");
        assertEquals(OK, await(reply -> mContacts.loadTenantList(contactListener(reply))));
        assertEquals(Arrays.asList("Partner Works"), names(mContacts.getTenantList()));

        // After loading with "1", the empty key returns the top department and "1" returns the two
        // under it, in that order.
        assertEquals(OK, await(reply -> mContacts.loadDepartmentList(contactListener(reply), "1")));
        assertEquals(Arrays.asList("Brarara Office"), names(mContacts.getDepartmentList("")));
        assertEquals(Arrays.asList("Sales", "Development"), names(mContacts.getDepartmentList("1")));
        // A department holds the users of the departments under it.
        assertEquals(Arrays.asList("102", "103", "104"), loadUsers(null, Arrays.asList("12"), false));
        // With the outside flag and organization "2", user 201 comes back.
        assertEquals(Arrays.asList("201"), loadUsers(Arrays.asList("2"), null, true));

        // Only an id is set on the contact that is added.
        Contact smith = new Contact();
        smith.setId("201");
        assertEquals(OK, await(reply -> mContacts.loadContactList(contactListener(reply))));
        assertEquals(OK, await(reply -> mContacts.addUserToContactList(contactListener(reply), smith)));
        // A fresh load after cleanUp shows 201 among the contacts, so the add reached the server.
        ContactController.cleanUp();
        assertEquals(OK, await(reply -> ContactController.getInstance().loadContactList(contactListener(reply))));
        assertEquals(Arrays.asList("102", "103", "201"), ids(ContactController.getInstance().getContactList()));

        assertEquals(OK, await(reply -> ContactController.getInstance().deleteUserFromContactList(
                contactListener(reply), Arrays.asList(smith))));
        // Deleting the same contact and reloading gives back the original two.
        ContactController.cleanUp();
        assertEquals(OK, await(reply -> ContactController.getInstance().loadContactList(contactListener(reply))));
        assertEquals(Arrays.asList("102", "103"), ids(ContactController.getInstance().getContactList()));
    }

    @Test
    public void usersAreFoundByIdAndByNumber() {
        login("tanaka", "tanaka-pass");
        assertEquals("Kato Saburo", getUser(false, "104"));
        assertEquals("Suzuki Hanako", getUser(true, "1102"));
        // An unknown number still succeeds, with an empty full name instead of an ErrorCode.
        assertEquals("", getUser(true, "9999"));
    }

    @Test
    public void transferListNodesComeBackFromAParcelWithTheirDepartmentAndContact() {
        EmployeeNode department = new EmployeeNode(true, new Group("1", "12", "Development"), null);
        EmployeeNode person = new EmployeeNode(false, null, new Contact("12", "103", "Sato Jiro"));
        // Both nodes go into one Parcel. The position is rewound to 0 so the read starts at the
        // first node, and the parcel is recycled after reading.
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(Arrays.asList(department, person));
        parcel.setDataPosition(0);
        List<EmployeeNode> nodes = parcel.createTypedArrayList(EmployeeNode.CREATOR);
        parcel.recycle();
        assertTrue(nodes.get(0).isGroup());
        assertEquals("Development", nodes.get(0).getBaseInfo().getName());
        assertFalse(nodes.get(1).isGroup());
        assertEquals("Sato Jiro", nodes.get(1).getContact().getName());
    }

    @Test
    public void localContactsAreSavedUpdatedAndDeleted() {
        login("tanaka", "tanaka-pass");
        List<LocalContact> saved = new ArrayList<>();
        // Two local contacts that differ only in last name.
        for (String name : new String[]{"Yamada", "Ito"}) {
            LocalContact contact = new LocalContact();
            contact.setLastName(name);
            contact.setFirstName("Ken");
            contact.setPhoneNumber("0900000000");
            saved.add(contact);
        }
        // Saving a list answers through onSuccessAdd. The update and delete below use the returned
        // copies, not the objects in saved.
        Object added = await(reply -> mContacts.saveLocalContact(new ContactController.OnCreateUpdateLocalContact() {
            @Override
            public void onSuccessAdd(ArrayList<LocalContact> contacts) {
                reply.set(contacts);
            }

            @Override
            public void onSucessUpdate(LocalContact contact) {
                reply.set(contact);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(ErrorCode error, String message) {
                reply.set(error);
            }
        }, saved));
        LocalContact yamada = ((List<LocalContact>) added).get(0);
        LocalContact ito = ((List<LocalContact>) added).get(1);

        yamada.setPhoneNumber("0911111111");
        // Only onSucessUpdate and onFailure set a reply here. The reply is the phone number the
        // update hands back.
        Object updated = await(reply -> mContacts.updateLocalContact(new ContactController.OnCreateUpdateLocalContact() {
            @Override
            public void onSuccessAdd(ArrayList<LocalContact> contacts) {
            }

            @Override
            public void onSucessUpdate(LocalContact contact) {
                reply.set(contact.getPhoneNumber());
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(ErrorCode error, String message) {
                reply.set(error);
            }
        }, Arrays.asList(yamada)));
        assertEquals("0911111111", updated);

        assertEquals(OK, await(reply -> mContacts.deleteLocalContact(localListener(reply), ito)));
        // After the delete and a reload from a cleared cache, only the updated contact remains,
        // with its new number.
        ContactController.cleanUp();
        assertEquals(OK, await(reply -> ContactController.getInstance().loadLocalContactList(localListener(reply))));
        List<LocalContact> kept = ContactController.getInstance().getLocalContactList();
        assertEquals(1, kept.size());
        assertEquals("Yamada", kept.get(0).getLastName());
        assertEquals("0911111111", kept.get(0).getPhoneNumber());
    }

    /**
     * Shared by the local-contact calls whose listener has only onSuccess and onFailure.
     */
    private static OnLocalContactListener localListener(AtomicReference<Object> reply) {
        return new OnLocalContactListener() {
            @Override
            public void onSuccess() {
                reply.set(OK);
            }

            @Override
            public void onFailure(ErrorCode error, String message) {
                reply.set(error);
            }
        };
    }
}
