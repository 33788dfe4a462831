/*
 * Drives the chat screens as the tanaka account, while a separate Peer session reads back from the
 * server what each screen step changed. The first test follows one long path in a fixed order:
 * create a group, rename it, add a member, list the members, go back to the room list, start a
 * one-to-one room, then leave the group from the list's edit mode. Each step waits for the
 * expected top fragment before the next, because each later step starts from the screen the
 * previous one left. The other tests seed rooms through a Peer before logging in, so the room list
 * already holds them.
 */
package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.co.brarara.livytalksmof.chat.ui.ChatCreateRoomFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomListFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomNameChangeFragment;

/**
 * Making rooms and changing who is in them.
 */
public class ChatRoomMembersTest extends ChatTestBase {

    @Test
    public void groupIsCreatedRenamedGrownAndLeftAndAOneToOneRoomStarted() throws Exception {
        // The suzuki Peer is a second session used only to read the server's side. Index 0 of its
        // room list is taken as the new group, so suzuki must have no other room at this point.
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        loginAs("tanaka", "tanaka-pass");
        click(R.id.btnNavigationLeft);
        type(R.id.etGroupChatName, "Project");
        click(R.id.tvCreateGroupChat);
        // The new room opens with the contacts to invite.
        tapRow(R.id.lvContact, "Suzuki Hanako");
        click(R.id.tvSelectAction);
        // Waiting on both the fragment type and the title ties the check to the room just created,
        // not to whatever room screen happens to be on top.
        waitFor(() -> top() instanceof ChatRoomFragment && title().equals("Project"));
        JSONObject project = suzuki.call("/chat_rooms/get_list", new JSONObject()).getJSONArray("chat_rooms").getJSONObject(0);
        assertEquals("Project", project.getString("name"));
        String projectId = project.getString("id");

        choose(R.id.btnNavigationRight, R.id.chat_room_name_change);
        type(R.id.etNavigationTitle, "Project X");
        click(R.id.btnNavigationRightText);
        // The new title is checked only once the room screen is back on top, after the rename has
        // gone through.
        waitFor(() -> top() instanceof ChatRoomFragment && title().equals("Project X"));
        choose(R.id.btnNavigationRight, R.id.chat_room_menu_add_user);
        tapRow(R.id.lvContact, "Sato Jiro");
        click(R.id.tvSelectAction);
        // The room screen keeps its progress over it until the server has added the member.
        waitFor(() -> top() instanceof ChatRoomFragment
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        choose(R.id.btnNavigationRight, R.id.chat_room_menu_user_list);
        waitFor(() -> rows(R.id.lvContact).contains("Sato Jiro"));
        assertTrue(rows(R.id.lvContact).contains("Suzuki Hanako"));
        assertEquals("Project X", suzuki.call("/chat_rooms/get", new JSONObject().put("id", projectId))
                .getJSONObject("chat_room").getString("name"));
        // Ids come back in the server's member order: 101 for tanaka first, then 102 and 103 for
        // the two invited contacts. Comparing the JSON text makes that order part of the check.
        assertEquals("[\"101\",\"102\",\"103\"]", memberIds(suzuki, projectId));

        // Two back presses: the first leaves the member list for the room, the second leaves the
        // room for the room list.
        click(R.id.btnNavigationBack);
        waitFor(() -> top() instanceof ChatRoomFragment);
        click(R.id.btnNavigationBack);
        waitFor(() -> top() instanceof ChatRoomListFragment);
        click(R.id.btnNavigationLeft);
        click(R.id.viewCreateP2PChat);
        tapRow(R.id.lvContact, "Suzuki Hanako");
        // The one-to-one room is only created once the dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> top() instanceof ChatRoomFragment && title().equals("Suzuki Hanako"));
        // Seen by suzuki, the same p2p room is named after the other side (Tanaka Taro), while
        // tanaka's screen titles it Suzuki Hanako.
        JSONObject p2p = suzuki.call("/chat_rooms/get_list", new JSONObject().put("type", "p2p"))
                .getJSONArray("chat_rooms").getJSONObject(0);
        assertEquals("Tanaka Taro", p2p.getString("name"));

        // Leaving: the room list's edit mode deletes the checked rooms.
        click(R.id.btnNavigationBack);
        waitFor(() -> top() instanceof ChatRoomListFragment);
        choose(R.id.btnNavigationRight, R.id.chat_menu_edit);
        tapRow(R.id.chatList, "Project X");
        click(R.id.tvSelectAction);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> !rows(R.id.chatList).contains("Project X"));
        // After tanaka leaves, only 101 drops out and the others keep their order. Deleting from
        // the list therefore removes the member, while the room stays readable on the server.
        assertEquals("[\"102\",\"103\"]", memberIds(suzuki, projectId));
    }

    @Test
    public void blankRoomNamesAreRefused() throws Exception {
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        // Seeds a room named Project before login so the rename attempt below has a room to open.
        tanaka.group("Project");
        loginAs("tanaka", "tanaka-pass");
        click(R.id.btnNavigationLeft);
        // With an empty name the create button starts disabled. Whitespace does enable it, so the
        // refusal checked next comes from the click handler, not from the button state.
        assertFalse(view(R.id.tvCreateGroupChat).isEnabled());
        type(R.id.etGroupChatName, "   ");
        click(R.id.tvCreateGroupChat);
        assertEquals(activity.getString(R.string.error_chat_cannot_create_room_title), alertMessage());
        assertTrue(top() instanceof ChatCreateRoomFragment);

        click(R.id.btnNavigationBack);
        openRoom("Project");
        choose(R.id.btnNavigationRight, R.id.chat_room_name_change);
        type(R.id.etNavigationTitle, " ");
        click(R.id.btnNavigationRightText);
        assertEquals(activity.getString(R.string.chat_room_name_empty), alertMessage());
        assertTrue(top() instanceof ChatRoomNameChangeFragment);
        // The server still holds only the seeded room under its old name, so neither blank input
        // reached it.
        JSONArray rooms = tanaka.call("/chat_rooms/get_list", new JSONObject()).getJSONArray("chat_rooms");
        assertEquals(1, rooms.length());
        assertEquals("Project", rooms.getJSONObject(0).getString("name"));
    }

    @Test
    public void aContactDeletedByPushLeavesTheAddMemberList() throws Exception {
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        Peer sato = new Peer("sato", "sato-pass");
        // The group is seeded with suzuki only. The test waits until sato's row is listed before
        // sending the push, so the removal is seen on a loaded list.
        tanaka.group("Project", new Peer("suzuki", "suzuki-pass"));
        loginAs("tanaka", "tanaka-pass");
        openRoom("Project");
        choose(R.id.btnNavigationRight, R.id.chat_room_menu_add_user);
        waitFor(() -> rows(R.id.lvContact).contains("Sato Jiro"));

        // The push names sato by id in the contact_user_id array. Only that row should go, which
        // the assertion on suzuki's row then checks.
        push(new JSONObject().put("type", "CONTACT_DELETE").put("contact_user_id", new JSONArray().put(sato.id)));
        waitFor(() -> !rows(R.id.lvContact).contains("Sato Jiro"));
        assertTrue(rows(R.id.lvContact).contains("Suzuki Hanako"));
    }


    /**
     * The tests use this navigation title to tell which room is open.
     */
    private String title() {
        return ((TextView) view(R.id.tvNavigationTitle)).getText().toString();
    }

    /**
     * Reduces the member list to its ids as a JSON array string, so a whole list, order included,
     * compares in one assertEquals. An empty room gives "[]".
     */
    private static String memberIds(Peer peer, String roomId) throws Exception {
        JSONArray members = peer.call("/chat_rooms/get_member", new JSONObject().put("chat_room_id", roomId))
                .getJSONArray("chat_room_members");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < members.length(); i++) {
            ids.put(members.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }
}
