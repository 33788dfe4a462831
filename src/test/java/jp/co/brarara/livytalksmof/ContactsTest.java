/*
 * Exercises the contact and local address-book screens end to end, logging in as tanaka and
 * walking the tabs. The server object both answers the app and is read back, through contact ids
 * and stored local contacts, to confirm what each action saved. An in-process ContentProvider
 * registered under the contacts authority plays the device address book, answering the contact
 * list, phone number and structured-name queries. The private helpers find list rows by their
 * visible text, click a row or a view inside it, and press dialog buttons, each followed by idle
 * so queued main-thread work runs before the next check. Some tests stop the server to drive the
 * connection-error paths.
 */
package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.constant.PushMessageType;
import jp.co.brarara.livytalksmof.call.CallStatusOverlayService;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomFragment;
import jp.co.brarara.livytalksmof.component.OverScrollListView.OverScrollListView;
import jp.co.brarara.livytalksmof.contact.databasehanler.DatabaseHandler;
import jp.co.brarara.livytalksmof.contact.ui.ContactAddFragment;
import jp.co.brarara.livytalksmof.contact.ui.ContactDetailFragment;
import jp.co.brarara.livytalksmof.contact.ui.ContactListFragment;
import jp.co.brarara.livytalksmof.contact.ui.ContactSearchingFragment;
import jp.co.brarara.livytalksmof.contact.ui.DepartmentSelectingFragment;
import jp.co.brarara.livytalksmof.contact.ui.LocalContactAddFragment;
import jp.co.brarara.livytalksmof.contact.ui.LocalContactDetailsFragment;
import jp.co.brarara.livytalksmof.contact.ui.LocalContactListFragment;
import jp.co.brarara.livytalksmof.contact.ui.TenantSelectingFragment;

/**
 * The contact screens from the app's start, as tanaka (101, contacts suzuki 102 and sato 103)
 * reaches them through the tabs, against the API server stand-in.
 */
public class ContactsTest extends AppTestBase {

    /** The device's address book that the sync screen reads: id, given and family name, readings, number. */
    public static class AddressBook extends ContentProvider {
        /**
         * Each row holds id, given name, family name, given and family readings, and phone number.
         * The numbers keep their dashes and spaces, so the synced list can be checked for the
         * stripped forms 09011112222 and +81355556666.
         */
        private static final String[][] PEOPLE = {{"1", "Ken", "Yamada", "けん", "やまだ", "090-1111-2222"},
                {"2", "Aiko", "Ito", "あいこ", "いとう", "+81 3 5555 6666"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The URI picks the cursor's shape. A path of /contacts lists every person with
         * HAS_PHONE_NUMBER set to "1". The phone URI returns the number of the person whose id
         * equals args[0]. Any other URI is treated as a structured-name lookup and matches
         * args[1], so that caller's selection arguments must carry the contact id second.
         * Projection, selection and sort order are ignored, and an unmatched id gives an empty
         * cursor rather than null.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor;
            if (uri.getPath().equals("/contacts")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (String[] person : PEOPLE) {
                    cursor.addRow(new Object[]{person[0], "1"});
                }
            } else if (uri.equals(Phone.CONTENT_URI)) {
                cursor = new MatrixCursor(new String[]{Phone.NUMBER});
                for (String[] person : PEOPLE) {
                    if (person[0].equals(args[0])) {
                        cursor.addRow(new Object[]{person[5]});
                    }
                }
            } else {
                cursor = new MatrixCursor(new String[]{StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME,
                        StructuredName.PHONETIC_GIVEN_NAME, StructuredName.PHONETIC_FAMILY_NAME});
                for (String[] person : PEOPLE) {
                    if (person[0].equals(args[1])) {
                        cursor.addRow(new Object[]{person[1], person[2], person[3], person[4]});
                    }
                }
            }
            return cursor;
        }

        /**
         * Nothing here writes: getType and insert return null, and delete and update report zero
         * rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Logs in and lets the delayed start run: the call screen is attached a second after log in. */
    private void loginAsTanaka() {
        loginAs("tanaka", "tanaka-pass");
        // idleFor advances the paused main looper's clock, so delayed posts run without real
        // waiting. Two seconds leaves a margin over the one-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void openContacts() {
        loginAsTanaka();
        click(R.id.btnTabContact);
        waitFor(() -> top() instanceof ContactListFragment);
    }

    private void openAddressBook() {
        // The provider is registered before login, so the address book is already answerable when
        // the local contacts screen is opened.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        loginAsTanaka();
        click(R.id.btnTabExternalCall);
        click(R.id.btn_add_contact);
        assertTrue(top() instanceof LocalContactListFragment);
    }

    /**
     * The expected strings in the tests put " | " between neighbouring texts, so they check order
     * as well as presence.
     */
    private String shown() {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Searches only the list's current child views, that is, rows laid out on screen, not every
     * adapter item. The first row whose text contains the substring wins, so "Sato" matches any
     * row containing it. When none matches, fail throws, and the return after it is never reached.
     */
    private View row(int listId, String text) {
        ListView list = view(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        fail("No row " + text + " in " + texts(list));
        return null;
    }

    private void clickRow(int listId, String text) {
        ListView list = view(listId);
        View row = row(listId, text);
        // getPositionForView maps the visible child back to its adapter position, so the item
        // listener gets the same position and id as a real tap would give.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    private void clickInRow(int listId, String text, int viewId) {
        row(listId, text).findViewById(viewId).performClick();
        idle();
    }

    private void alertButton(int id) {
        alert().findViewById(id).performClick();
        idle();
    }

    /**
     * Flattens the server's local contacts for account 101 into "last_name phone" strings;
     * optString gives "" for a missing field. The list follows the iteration order of the server
     * map's values, and the assertions compare lists in that order.
     */
    private List<String> serverLocalContactNames() {
        List<String> names = new ArrayList<>();
        for (JSONObject contact : server.localContacts("101").values()) {
            names.add(contact.optString("last_name") + " " + contact.optString("phone_number"));
        }
        return names;
    }

    @Test
    public void contactListShowsStatusAndSearches() {
        // Only 102 gets an open session, so suzuki's row shows the online icon and sato's the
        // offline one.
        server.openSession("102");
        openContacts();
        // The top bar's "+" and "Edit" keep their sides: neither lies over the other.
        View add = view(R.id.btnNavigationLeft), edit = view(R.id.btnNavigationRightText);
        // Measures and lays out the window at a fixed 480x800, so the views get real bounds.
        // Unlaid views have zero bounds, which would make the overlap check pass by accident.
        activity.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.getWindow().getDecorView().layout(0, 0, 480, 800);
        assertTrue(add.isShown() && edit.isShown());
        // The message carries both edges, so a failure shows the coordinates.
        assertTrue(add.getRight() + " <= " + edit.getLeft(), add.getRight() <= edit.getLeft());
        assertTrue(shown(), shown().contains("Suzuki Hanako | Mobile | Sato Jiro | Development"));
        assertEquals(R.drawable.ic_status_online, shadowOf(row(R.id.lvContact, "Suzuki")
                .findViewById(R.id.ivStatusUser).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_status_offline, shadowOf(row(R.id.lvContact, "Sato")
                .findViewById(R.id.ivStatusUser).getBackground()).getCreatedFromResId());

        type(R.id.etSearch, "suzu");
        // Waits for sato's row to drop out first, then confirms suzuki's remains, so the match is
        // not checked before filtering has run.
        waitFor(() -> !texts(view(R.id.lvContact)).contains("Sato"));
        assertTrue(texts(view(R.id.lvContact)).contains("Suzuki Hanako"));
    }

    @Test
    public void contactDetailStartsAChatAndACall() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application is told which binder to hand out for CallStatusOverlayService.
        // The service is created through setupService and its onBind result is returned whenever
        // the app binds that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallStatusOverlayService.class),
                Robolectric.setupService(CallStatusOverlayService.class).onBind(null));
        openContacts();
        // The detail opens from the avatar view inside the row, not from a row click.
        clickInRow(R.id.lvContact, "Suzuki", R.id.ivCircularAvatar);
        assertTrue(top() instanceof ContactDetailFragment);
        assertTrue(shown(), shown().contains("Suzuki Hanako | Mobile | Call | Chat"));
        // Suzuki is on tanaka's list already.
        assertFalse(view(R.id.ivAddFavourite).isEnabled());

        click(R.id.ll_chat);
        // Starting a chat asks for confirmation before the room opens.
        alertButton(R.id.btnPositive);
        waitFor(() -> top() instanceof ChatRoomFragment);
        // The controller finds the p2p room by the peer's user id, 102, and names it after that
        // peer.
        assertEquals("Suzuki Hanako", ChatController.getInstance().getP2PRoom("102").getName());

        click(R.id.btnTabContact);
        waitFor(() -> top() instanceof ContactListFragment);
        clickInRow(R.id.lvContact, "Suzuki", R.id.ivCircularAvatar);
        click(R.id.ll_internal_call);
        // Without a licence the call layer gets as far as calling; the call screen shows the callee.
        waitFor(() -> shown().contains(activity.getString(R.string.call_status_calling) + " | Suzuki Hanako"));
    }

    @Test
    public void aContactNotOnTheListIsAddedFromItsDetail() {
        openContacts();
        // 104 is not among tanaka's contacts, so the add button starts enabled. Once the server
        // lists 104 under 101, the button turns disabled.
        activity.showContactDetailFragment(new Contact("13", "104", "Kato Saburo"));
        idle();
        assertTrue(view(R.id.ivAddFavourite).isEnabled());
        click(R.id.ivAddFavourite);
        waitFor(() -> server.contactIds("101").contains("104"));
        assertFalse(view(R.id.ivAddFavourite).isEnabled());
    }

    @Test
    public void contactsAreAddedThroughDepartmentAndTenantAndRemoved() {
        openContacts();
        click(R.id.btnNavigationLeft);
        assertTrue(top() instanceof ContactSearchingFragment);
        click(R.id.ivFilterLocalDepartment);
        waitFor(() -> top() instanceof DepartmentSelectingFragment && texts(view(R.id.lvDepartment)).length() > 0);
        // Tapping the arrow expands the department into its children instead of selecting it. The
        // later row click on Development selects it and returns to the search screen with that
        // filter shown.
        clickInRow(R.id.lvDepartment, "Brarara Office", R.id.ivArrow);
        waitFor(() -> texts(view(R.id.lvDepartment)).contains("Development"));
        clickRow(R.id.lvDepartment, "Development");
        assertTrue(shown(), shown().contains("Users in my company | Development"));
        click(R.id.tvSearchLocalUser);
        waitFor(() -> top() instanceof ContactAddFragment);
        assertTrue(shown(), shown().contains("Suzuki Hanako | Mobile | Sato Jiro | Development | Kato Saburo"));
        // Tanaka's contacts are found in the department's list by id: ticked and locked.
        CheckBox sato = row(R.id.lvContact, "Sato").findViewById(R.id.cbRight);
        assertTrue(sato.isChecked() && !sato.isEnabled());
        assertFalse(((CheckBox) row(R.id.lvContact, "Kato").findViewById(R.id.cbRight)).isChecked());
        // Ticking the box adds the contact at once; there is no separate confirm step, so the test
        // waits on the server set.
        clickInRow(R.id.lvContact, "Kato", R.id.cbRight);
        waitFor(() -> server.contactIds("101").contains("104"));

        // One back press returns to the search screen, where the tenant filter is used next.
        click(R.id.btnNavigationBack);
        click(R.id.ivFilterTenant);
        waitFor(() -> top() instanceof TenantSelectingFragment && texts(view(R.id.lvTenant)).length() > 0);
        clickRow(R.id.lvTenant, "Partner Works");
        click(R.id.tvSearchExternalUser);
        waitFor(() -> top() instanceof ContactAddFragment);
        clickInRow(R.id.lvContact, "John Smith", R.id.cbRight);
        waitFor(() -> server.contactIds("101").contains("201"));

        click(R.id.btnNavigationBack);
        click(R.id.btnNavigationBack);
        assertTrue(top() instanceof ContactListFragment);
        // The right-hand text button switches the list into edit mode, where the left checkbox
        // marks rows for deletion.
        click(R.id.btnNavigationRightText);
        clickInRow(R.id.lvContact, "Sato", R.id.cbLeft);
        click(R.id.tvSelectAction);
        alertButton(R.id.btnPositive);
        waitFor(() -> !texts(view(R.id.lvContact)).contains("Sato"));
        // The final set is 102 kept, 103 deleted, and 104 and 201 added through the two add paths.
        assertEquals(new HashSet<>(Arrays.asList("102", "104", "201")), server.contactIds("101"));
        assertEquals("John Smith | Partner Works | Kato Saburo | Mobile | Suzuki Hanako | Mobile | ",
                texts(view(R.id.lvContact)));
    }

    @Test
    public void localContactsAreSyncedSavedAddedAndDeleted() {
        openAddressBook();
        // Sync asks for confirmation, then shows a completion alert that has to be dismissed
        // before the list is read.
        click(R.id.btnNavigationLeftText);
        alertButton(R.id.btnPositive);
        waitFor(() -> activity.getString(R.string.text_notification_sync_completed).equals(alertMessage()));
        alertButton(R.id.btnPositive);
        assertTrue(shown(), shown().contains("Aiko Ito | +81355556666 | か | Ken Yamada | 09011112222"));
        // Both address-book people are stored in the local database by the sync.
        assertEquals(2, new DatabaseHandler(activity).getAllContacts().size());

        // A synced contact goes to the server once it is edited.
        clickRow(R.id.contactList, "Yamada");
        assertTrue(top() instanceof LocalContactDetailsFragment);
        click(R.id.btnNavigationRightText);
        type(R.id.etPhoneNumber, "0901110000");
        click(R.id.btnNavigationRightText);
        waitFor(() -> top() instanceof LocalContactListFragment);
        // Only the edited contact reaches the server; the synced but unedited Ito stays local
        // only.
        assertEquals(Arrays.asList("Yamada 0901110000"), serverLocalContactNames());
        assertEquals("Ito", new DatabaseHandler(activity).getAllContacts().get(0).getLastName());

        // A contact entered through the add form is sent to the server straight away and appears
        // after Yamada in the server's list.
        click(R.id.btnNavigationRight);
        type(R.id.etLast, "Mori");
        type(R.id.etFuriganaLast, "もり");
        type(R.id.etFirst, "Jun");
        type(R.id.etFuriganaFirst, "じゅん");
        type(R.id.etPhoneNumber, "0312345678");
        click(R.id.btnNavigationRightText);
        waitFor(() -> top() instanceof LocalContactListFragment);
        assertTrue(shown(), shown().contains("Jun Mori | 0312345678"));
        assertEquals(Arrays.asList("Yamada 0901110000", "Mori 0312345678"), serverLocalContactNames());

        clickRow(R.id.contactList, "Mori");
        click(R.id.btnNavigationRightText);
        // Deleting from the detail screen removes the row from the shown list and from the server.
        click(R.id.btDelete);
        alertButton(R.id.btnPositive);
        waitFor(() -> top() instanceof LocalContactListFragment);
        assertFalse(shown(), shown().contains("Mori"));
        assertEquals(Arrays.asList("Yamada 0901110000"), serverLocalContactNames());
    }

    @Test
    public void pullToRefreshShowsTheLocalContactsOnTheServer() {
        openAddressBook();
        LocalContact added = new LocalContact("", "", "Rei", "れい", "Abe", "あべ", "0311112222");
        // Saves through the controller directly, skipping the screen. The server then holds the
        // contact while the shown list still lacks it, which is what the refresh below has to pick
        // up.
        ContactController.getInstance().saveLocalContact(new ContactController.OnCreateUpdateLocalContact() {
            @Override
            public void onSuccessAdd(ArrayList<LocalContact> saved) {
            }

            @Override
            public void onSucessUpdate(LocalContact updated) {
            }

            @Override
            public void onSuccess() {
            }

            // Only the failure callback acts: any error fails the test.
            @Override
            public void onFailure(ErrorCode errorCode, String messageError) {
                fail(messageError);
            }
        }, Arrays.asList(added));
        waitFor(() -> !server.localContacts("101").isEmpty());
        assertFalse(shown(), shown().contains("Rei Abe"));

        ((OverScrollListView) view(R.id.contactList)).startRefreshing();
        waitFor(() -> shown().contains("Rei Abe | 0311112222"));
    }

    @Test
    public void localContactAddScreenNamesAnEmptyFieldAndKeepsTheInputOnServerError() {
        openAddressBook();
        click(R.id.btnNavigationRight);
        type(R.id.etFuriganaLast, "もり");
        type(R.id.etFirst, "Jun");
        type(R.id.etFuriganaFirst, "じゅん");
        type(R.id.etPhoneNumber, "0312345678");
        // With the last name empty, the alert names that field and nothing is sent.
        click(R.id.btnNavigationRightText);
        assertEquals(activity.getString(R.string.text_error_input_last), alertMessage());
        alertButton(R.id.btnPositive);

        type(R.id.etLast, "Mori");
        // With the server stopped, the save fails with a connection error. The screen stays open,
        // and neither the server nor the controller's local list gains the contact.
        server.stop();
        click(R.id.btnNavigationRightText);
        waitFor(() -> activity.getString(R.string.error_connection).equals(alertMessage()));
        assertTrue(top() instanceof LocalContactAddFragment);
        assertTrue(server.localContacts("101").isEmpty());
        assertTrue(ContactController.getInstance().getLocalContactList().isEmpty());
    }

    @Test
    public void aContactDeletePushTakesTheContactOffTheShownList() {
        openContacts();
        // The push is handed to the activity directly, as if just received, and removes 103 from
        // the shown list.
        PushItem push = new PushItem();
        push.setType(PushMessageType.CONTACT_DELETE);
        push.setIdList(new ArrayList<>(Arrays.asList("103")));
        activity.onReceivedPushMessage(push);
        idle();
        assertEquals("Suzuki Hanako | Mobile | ", texts(view(R.id.lvContact)));
    }

    @Test
    public void theTenantScreenKeepsItsTenantsWhenTheAppComesBack() {
        openContacts();
        click(R.id.btnNavigationLeft);
        click(R.id.ivFilterTenant);
        waitFor(() -> top() instanceof TenantSelectingFragment && texts(view(R.id.lvTenant)).length() > 0);
        // Pausing and stopping, then restarting and resuming, takes the activity through a return
        // to the foreground. The tenant list must still have rows and still select.
        controller.pause().stop();
        controller.restart().start().resume();
        idle();
        assertTrue(((ListView) view(R.id.lvTenant)).getAdapter().getCount() > 0);
        clickRow(R.id.lvTenant, "Partner Works");
        assertTrue(top() instanceof ContactSearchingFragment);
        assertTrue(shown(), shown().contains("Partner Works"));
    }

    @Test
    public void aFailedPullToRefreshOfTheLocalContactsEndsTheRefresh() {
        openAddressBook();
        server.stop();
        OverScrollListView list = view(R.id.contactList);
        list.startRefreshing();
        waitFor(() -> activity.getString(R.string.error_connection).equals(alertMessage()));
        // A failed refresh must clear the refreshing state, or the list would stay in refresh mode
        // after the error alert.
        assertFalse(list.isRefreshing());
    }
}
