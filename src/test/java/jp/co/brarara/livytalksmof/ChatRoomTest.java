/*
 * Runs a chat room of the app, logged in as one user, while peer users create rooms and messages
 * through the server's API. The peers also read back what the server stored, so each test checks
 * both the screen and the server. The screen is read through the base class's helpers: row()
 * scrolls a message's row into view, and messages() and bodies() read the list's adapter. pick()
 * taps rows of the file explorer dialog. Gallery is registered as the media store's provider to
 * record the path that saving a picture adds.
 */
package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import jp.co.brarara.livytalkforoffice.chatcontroller.constant.MessageServiceType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.MessageStatus;
import jp.co.brarara.livytalksmof.chat.ui.ChatMessageReplyFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomFragment;
import jp.co.brarara.livytalksmof.component.DialogImagePreview;

/**
 * A chat room.
 */
public class ChatRoomTest extends ChatTestBase {

    @Test
    public void roomLoadsMoreAndSendsTextAndStamp() throws Exception {
        // With two messages a page, the room first shows the last two, and a pull past the top
        // loads the first.
        configure("max-load-history=2");
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        String sales = suzuki.group("Sales", tanaka);
        suzuki.say(sales, "Hello");
        Thread.sleep(1100); // the server's times are in seconds, and the app sorts by them
        suzuki.say(sales, "Agenda");
        suzuki.say(sales, "Meeting at three");

        loginAs("tanaka", "tanaka-pass");
        openRoom("Sales");
        waitFor(() -> bodies().equals("Agenda | Meeting at three | "));
        pull(view(R.id.lvChat), 600);
        waitFor(() -> bodies().startsWith("Hello"));
        // What the room shows is marked read on the server.
        waitFor(() -> !unreadOnServer(tanaka, sales).contains("Meeting at three"));

        click(R.id.btnNavigationRightExtra);
        type(R.id.edMsgContent, "On my way");
        click(R.id.btSend);
        // The room has two members, so the sent message starts with one user who has not read it.
        waitFor(() -> bodies().endsWith("On my way | ") && last().getUnreadUserNumber() == 1);

        click(R.id.btnNavigationRightExtra);
        click(R.id.btStamp);
        waitFor(() -> stampPanel() != null);
        // The panel opens on the recent stamps, none yet; the book's tab shows its stamps.
        ((ViewGroup) stampPanel().findViewById(R.id.llEmoticonTab)).getChildAt(1).performClick();
        idle();
        ViewPager pages = stampPanel().findViewById(R.id.vpEmoticon);
        ((GridView) pages.getChildAt(1)).getChildAt(1).performClick();
        idle();
        // Choosing a stamp sends it at once and closes the panel, leaving the room on top.
        waitFor(() -> top() instanceof ChatRoomFragment && stampPanel() == null);
        Message stamp = last();
        assertEquals(MessageServiceType.STAMP, stamp.getMessageType());
        assertEquals("2", stamp.getStamp().getId());
        // The server holds the peer's three messages at indexes 0 to 2, so the typed text is at 3
        // and the stamp at 4.
        JSONArray onServer = onServer(suzuki, sales);
        assertEquals("On my way", onServer.getJSONObject(3).getString("body"));
        assertEquals("cry.png", onServer.getJSONObject(4).getString("filename"));
    }

    @Test
    public void roomSendsFilesAndOpensAndSavesReceivedOnes() throws Exception {
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        String sales = suzuki.group("Sales", tanaka);
        // The same bytes serve as the picture received from the peer, the picture the app sends,
        // and the check on the saved copy.
        byte[] photo = Files.readAllBytes(Paths.get("stubs/server/stamps/smile.png"));
        suzuki.send(sales, "photo.png", photo);
        Thread.sleep(1100);
        suzuki.send(sales, "notes.txt", "Minutes".getBytes(StandardCharsets.UTF_8));
        // Puts files for the explorer to pick and a folder to save into under the external storage
        // directory.
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Saved").mkdir();
        Files.write(new File(storage, "report.txt").toPath(), "Report".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(storage, "photo.png").toPath(), photo);

        loginAs("tanaka", "tanaka-pass");
        openRoom("Sales");
        waitFor(() -> messages().size() == 2);
        click(R.id.btnNavigationRightExtra);
        click(R.id.btFile);
        pick("report.txt");
        click(R.id.btSend);
        // The wait ends once the new message's transfer progress reads -1, which these tests take
        // as the upload having finished.
        waitFor(() -> messages().size() == 3 && last().getImage().getTransferProgress() == -1);
        click(R.id.btnNavigationRightExtra);
        click(R.id.btCamera);
        // The camera button opens a choice dialog; its first action leads to the file explorer,
        // where the picture is picked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction1).performClick();
        idle();
        pick("photo.png");
        assertTrue(view(R.id.imagePreview).isShown());
        click(R.id.btSend);
        waitFor(() -> messages().size() == 4 && last().getImage().getTransferProgress() == -1);
        JSONArray onServer = onServer(suzuki, sales);
        // Indexes 0 and 1 are the peer's two files, so the app's uploads are at 2 and 3.
        assertEquals("report.txt", onServer.getJSONObject(2).getString("filename"));
        // 6 is the byte length of "Report" in UTF-8.
        assertEquals(6, onServer.getJSONObject(2).getInt("attachment_size"));
        assertEquals("photo.png", onServer.getJSONObject(3).getString("filename"));

        // The received picture: preview, then save to a folder, which adds it to the gallery.
        row(0).findViewById(R.id.llChatFile).performClick();
        idle();
        DialogImagePreview preview = (DialogImagePreview) ShadowDialog.getLatestDialog();
        waitFor(() -> ((ImageView) preview.findViewById(R.id.touchImageView)).getDrawable() != null);
        // A long press on the preview opens a dialog whose first action leads to the folder
        // explorer.
        preview.findViewById(R.id.touchImageView).performLongClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction1).performClick();
        idle();
        Gallery gallery = new Gallery();
        // Registered just before the folder is chosen, so the insert that the save makes reaches
        // Gallery.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        pick("Saved");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExplorerOk).performClick();
        File saved = new File(storage, "Saved/photo.png");
        // Once the gallery has an entry, the saved bytes and the recorded path are compared with
        // the picture and the file.
        waitFor(() -> !gallery.paths.isEmpty());
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getAbsolutePath(), gallery.paths.get(0));

        // The received file opens in the app that views its type.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Drops the intents the app started before, such as the battery settings at log in.
        }
        // Row 1 is the text file that the peer sent second.
        row(1).findViewById(R.id.llChatFile).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction1).performClick();
        // peek leaves the intent queued, so the next line can take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // The view intent's data points at a local copy of the received file, which is read back
        // to check its content.
        assertEquals("Minutes", new String(Files.readAllBytes(Paths.get(open.getData().getPath())), StandardCharsets.UTF_8));
    }

    @Test
    public void messageIsRepliedToWithMentionEditedAndDeleted() throws Exception {
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        Peer sato = new Peer("sato", "sato-pass");
        // The peer creates the room with two members, so the room has three users in all.
        String sales = suzuki.group("Sales", tanaka, sato);
        suzuki.say(sales, "Question?");

        loginAs("tanaka", "tanaka-pass");
        openRoom("Sales");
        waitFor(() -> bodies().equals("Question? | "));
        row(0).findViewById(R.id.btnChatReply).performClick();
        idle();
        // The reply button opens a dialog whose first action starts a reply quoting the question's
        // sender.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction1).performClick();
        idle();
        assertEquals("Re: Suzuki Hanako", text(R.id.tvMemberRe));
        click(R.id.btSelectMemberTo);
        // Adds the third member as an addressee; the select action confirms the choice.
        tapRow(R.id.lvContact, "Sato Jiro");
        click(R.id.tvSelectAction);
        assertTrue(texts(view(R.id.tvListMemberTo)).contains("Sato Jiro"));
        type(R.id.edMsgContent, "Answer");
        click(R.id.btSend);
        waitFor(() -> bodies().endsWith("Answer | ") && last().getStatus() == MessageStatus.SENT_SUCCESSFUL);
        JSONObject answer = onServer(suzuki, sales).getJSONObject(1);
        // The answer points at the question, whose id on the server is "1" here.
        assertEquals("1", answer.getString("reply_id"));
        assertEquals(sato.id, answer.getJSONArray("to_user").getString(0));

        // Who it is addressed to, the replies to the question, who has not read the answer.
        row(1).findViewById(R.id.tvChatTo).performClick();
        idle();
        // Tapping the addressee line lists only the chosen member.
        waitFor(() -> rows(R.id.lvContact).equals("[Sato Jiro | Development | ]"));
        click(R.id.btnNavigationBack);
        waitFor(() -> top() instanceof ChatRoomFragment);
        // Tapping the question's body opens its replies, which list the question and the answer.
        row(0).findViewById(R.id.tvChatBody).performClick();
        idle();
        waitFor(() -> top() instanceof ChatMessageReplyFragment && bodies().equals("Question? | Answer | "));
        click(R.id.btnNavigationBack);
        waitFor(() -> top() instanceof ChatRoomFragment);
        // The answer's unread mark lists both other members, since neither has opened the room.
        row(1).findViewById(R.id.tvChatUnread).performClick();
        idle();
        waitFor(() -> rows(R.id.lvContact).contains("Sato Jiro"));
        assertTrue(rows(R.id.lvContact).contains("Suzuki Hanako"));
        click(R.id.btnNavigationBack);
        waitFor(() -> top() instanceof ChatRoomFragment);

        row(1).findViewById(R.id.btnChatEdit).performClick();
        idle();
        // In this dialog the second action edits, loading the body into the field, and the first
        // deletes after the confirmation below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction2).performClick();
        idle();
        assertEquals("Answer", text(R.id.edMsgContent));
        type(R.id.edMsgContent, "Answer, edited");
        click(R.id.btSend);
        waitFor(() -> bodies().endsWith("Answer, edited | ") && last().getStatus() == MessageStatus.SENT_SUCCESSFUL);
        assertEquals("Answer, edited", onServer(suzuki, sales).getJSONObject(1).getString("body"));

        row(1).findViewById(R.id.btnChatEdit).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAction1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        waitFor(() -> bodies().equals("Question? | "));
        // After the deletion the server holds only the question.
        assertEquals(1, onServer(suzuki, sales).length());
    }

    @Test
    public void blankMessagesAreRefusedAndAFailedSendIsResent() throws Exception {
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        String sales = suzuki.group("Sales", tanaka);
        suzuki.say(sales, "Hello");

        loginAs("tanaka", "tanaka-pass");
        openRoom("Sales");
        waitFor(() -> bodies().equals("Hello | "));
        click(R.id.btnNavigationRightExtra);
        // Send stays disabled while the field is empty; two spaces enable it, but they are refused
        // with an alert and nothing is added.
        assertFalse(view(R.id.btSend).isEnabled());
        type(R.id.edMsgContent, "  ");
        click(R.id.btSend);
        assertEquals(activity.getString(R.string.error_chat_invalid_message), alertMessage());
        assertEquals("Hello | ", bodies());

        // The server refuses messages to a room the user has left; back in, the message is resent.
        tanaka.call("/chat_rooms/leave", new JSONObject().put("id", new JSONArray().put(sales)));
        click(R.id.btnNavigationRightExtra);
        type(R.id.edMsgContent, "Hi");
        click(R.id.btSend);
        waitFor(() -> last().getStatus() == MessageStatus.SENT_FAIL);
        // The failed message's status text shows the failure, and tapping that status later
        // resends it.
        assertEquals(activity.getString(R.string.chat_message_send_failed), text(row(1), R.id.tvChatStatus));
        // The user is back in the room only after both steps, as in Peer.group: a member adds the
        // user, then the user joins.
        suzuki.call("/chat_rooms/add_member", new JSONObject().put("chat_room_id", sales).put("user_id", new JSONArray().put(tanaka.id)));
        tanaka.call("/chat_rooms/join", new JSONObject().put("id", sales));
        row(1).findViewById(R.id.tvChatStatus).performClick();
        waitFor(() -> last().getStatus() == MessageStatus.SENT_SUCCESSFUL);
        assertEquals("Hello | Hi | ", bodies());
        assertEquals("Hi", onServer(suzuki, sales).getJSONObject(1).getString("body"));
    }

    /**
     * The device's media store as it answers an app that targets SDK 25, which may name the file
     * it adds (Robolectric's own refuses that, as for apps of SDK 29 and later).
     */
    private static class Gallery extends ContentProvider {
        /**
         * Paths of the added images, in insert order; the test reads the first.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // Numbers each row's uri by count, so the first insert answers uri/1 and the second
            // uri/2.
            return Uri.withAppendedPath(uri, String.valueOf(paths.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Saving needs only insert, so the other operations answer null or zero.
            return null;
        }

        @Override
        public String getType(Uri uri) {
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

    /** Taps the row of the file explorer that shows the name. */
    private void pick(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.explorerListView);
        // Matches on the adapter item's text and clicks every matching row; a name that matches no
        // item clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(name)) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /** @return the messages of the room as the server gives them to the peer */
    private static JSONArray onServer(Peer peer, String roomId) throws Exception {
        // The server answers as the calling peer, so flags such as unread are that peer's.
        return peer.call("/messages/get_list", new JSONObject().put("chat_room_id", roomId)).getJSONArray("messages");
    }

    /** @return the bodies of the room's messages that the server holds as unread by the peer */
    private static String unreadOnServer(Peer peer, String roomId) {
        // Checked exceptions are rethrown unchecked, so the method declares none and can sit in a
        // waitFor condition.
        try {
            JSONArray messages = onServer(peer, roomId);
            StringBuilder unread = new StringBuilder();
            for (int i = 0; i < messages.length(); i++) {
                // With unread messages "A" and "B" the result is "A | B | ", and with none it is
                // "".
                if (messages.getJSONObject(i).getBoolean("unread")) {
                    unread.append(messages.getJSONObject(i).getString("body")).append(" | ");
                }
            }
            return unread.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Message last() {
        // Throws IndexOutOfBoundsException on an empty room, so the waits check a message's
        // presence first or check last() after another condition.
        return messages().get(messages().size() - 1);
    }

    /** @return the stamp panel's window view while it is shown, else null */
    private View stampPanel() {
        // The panel has its own window, outside the activity's view tree, so each window's root is
        // searched for the pager.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.vpEmoticon) != null) {
                return root;
            }
        }
        return null;
    }

    @Test
    public void aMessageWithTwoQuotesShowsBothWithoutTheirTags() throws Exception {
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        String sales = suzuki.group("Sales", tanaka);
        // Two quote tags, each with the sender's id and a time in seconds, come before the reply's
        // own text.
        suzuki.say(sales, "<Quote id=" + suzuki.id + " time=1506061168>First</Quote>\n"
                + "<Quote id=" + suzuki.id + " time=1506061168>Second</Quote>\nBoth done");

        loginAs("tanaka", "tanaka-pass");
        openRoom("Sales");
        waitFor(() -> messages().size() == 1);
        String shown = text(row(0), R.id.tvChatBody);
        assertFalse(shown, shown.contains("Quote"));
        // Each tag is replaced by the sender's name with the quoted text below it; (?s) lets .*
        // span lines.
        assertTrue(shown, shown.matches("(?s)Suzuki Hanako.*\nFirst\n+Suzuki Hanako.*\nSecond\n+Both done"));
    }

    @Test
    public void aLinkSentTwiceShowsAsTwoLinks() throws Exception {
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        String sales = suzuki.group("Sales", tanaka);
        suzuki.say(sales, "See http://example.com and http://example.com");

        loginAs("tanaka", "tanaka-pass");
        openRoom("Sales");
        waitFor(() -> messages().size() == 1);
        // Both occurrences of the address are still shown.
        assertEquals("See http://example.com and http://example.com", text(row(0), R.id.tvChatBody));
    }
}
