package jp.co.brarara.livytalksmof;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import jp.co.brarara.core.http.FileDownloadManager;
import jp.co.brarara.core.http.HttpRequestManager;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.core.http.MessageController;
import jp.co.brarara.livytalkforoffice.core.push.receiver.GcmIntentService;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomFragment;
import jp.co.brarara.livytalksmof.history.UserCacheManager;

/**
 * App tests of the chat screens: other users act on the API server stand-in over HTTP, as their
 * own apps would, while the app under test runs as the logged-in user.
 */
public abstract class ChatTestBase extends AppTestBase {

    /** Each test starts as a new process of the app would, without the singletons' caches. */
    @Before
    public void startClean() {
        // Every singleton is cleared, so no login, session or cached room of an earlier test
        // reaches this one.
        HttpRequestManager.cleanUp();
        MessageController.cleanUp();
        LoginController.cleanUp();
        ContactController.cleanUp();
        ChatController.cleanUp();
        UserCacheManager.cleanUp();
        FileDownloadManager.cleanUp();
    }

    /** Another user's app: logs in and calls the server's API. */
    protected class Peer {
        final String id;
        private final String mToken;

        /**
         * The login goes without a token, since none exists yet; getString throws when the answer
         * lacks user_id or token_access, which fails the test.
         */
        Peer(String username, String password) throws Exception {
            JSONObject answer = post(null, "/users/login", new JSONObject().put("version", "99").put("user",
                    new JSONObject().put("username", username).put("password", password)));
            id = answer.getString("user_id");
            mToken = answer.getString("token_access");
        }

        JSONObject call(String path, JSONObject body) throws Exception {
            return post(mToken, path, body);
        }

        /** Sends a file as a message of the room, as the app uploads one. */
        void send(String roomId, String name, byte[] data) throws Exception {
            // The datas part names the room as JSON; the file part that follows carries the raw
            // bytes. The name must hold no double quote or line break, since it goes into the
            // header as it stands.
            String datas = new JSONObject().put("message", new JSONObject().put("chat_room_id", roomId)).toString();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--b\r\nContent-Disposition: form-data; name=\"datas\"\r\n\r\n" + datas
                    + "\r\n--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            body.write(data);
            // The closing delimiter "--b--" ends the body. Its "b" must match the boundary in the
            // content type of the post below.
            body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
            post(mToken, "/messages/create", "multipart/form-data; boundary=b", body.toByteArray());
        }

        /** Creates a group room with the given members, each of them joined; @return its id */
        String group(String name, Peer... members) throws Exception {
            // Adding and joining are separate calls: add_member goes with the creator's token,
            // join with each member's own.
            String id = call("/chat_rooms/create", new JSONObject().put("chat_room",
                    new JSONObject().put("type", 1).put("name", name))).getJSONObject("chat_room").getString("id");
            JSONArray ids = new JSONArray();
            // With no members, add_member is still called, with an empty array.
            for (Peer member : members) {
                ids.put(member.id);
            }
            call("/chat_rooms/add_member", new JSONObject().put("chat_room_id", id).put("user_id", ids));
            for (Peer member : members) {
                member.call("/chat_rooms/join", new JSONObject().put("id", id));
            }
            return id;
        }

        /** Starts a one-to-one room with the other user, who joins it; @return its id */
        String p2p(Peer other) throws Exception {
            // The room id is read from chat_room.id of the answer, as in group.
            String id = call("/chat_rooms/create", new JSONObject().put("chat_user_id", other.id).put("chat_room",
                    new JSONObject().put("type", 0))).getJSONObject("chat_room").getString("id");
            other.call("/chat_rooms/join", new JSONObject().put("id", id));
            return id;
        }

        /** Sends a text message; @return its id */
        String say(String roomId, String text) throws Exception {
            // The message id is read from the top level of the answer, unlike a room's id.
            return call("/messages/create", new JSONObject().put("message",
                    new JSONObject().put("chat_room_id", roomId).put("body", text))).getString("id");
        }
    }

    /** Drags the list by dy pixels with a finger, as a pull past its top (dy > 0) or bottom. */
    protected void pull(ListView list, int dy) {
        // All events share one down time. For dy = 200 the finger moves through y 320, 340 … 500,
        // ten milliseconds apart, and lifts at 500 after 200 ms. For dy = -50 it moves through 295
        // … 250, with the integer division rounding each step.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, 100, 300 + dy * step / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
        // Lets whatever the pull starts, such as a refresh, run before the caller checks it.
        idle();
    }

    /** Taps the item of the popup menu that the tap on the view opened. */
    protected void choose(int viewId, int itemId) {
        click(viewId);
        // This is the menu shown last, so the tap must open one. findItem gives null for an id the
        // menu lacks.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // The pick is delivered by calling the listener the popup holds, as a tap on the item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(itemId));
        idle();
    }

    /** @return the first view of the class in the tree, breadth first, or null */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Breadth first: a match nearer the root wins over a deeper one, even one earlier in child
        // order. The root itself is tested first.
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** @return the messages that the room's list shows, oldest first */
    protected List<Message> messages() {
        // With header views the list's adapter wraps its own, and its count includes the headers.
        // The instanceof check drops those and any other item that isn't a Message.
        ListAdapter adapter = ((ListView) view(R.id.lvChat)).getAdapter();
        List<Message> messages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Message) {
                messages.add((Message) adapter.getItem(i));
            }
        }
        return messages;
    }

    /** @return the bodies of {@link #messages()} joined by " | " */
    protected String bodies() {
        StringBuilder builder = new StringBuilder();
        for (Message message : messages()) {
            // Every body is followed by the separator, the last one too, e.g. "Hi | Yo | ".
            builder.append(message.getBody()).append(" | ");
        }
        return builder.toString();
    }

    /** @return the row of the room's list that shows the message at the index */
    protected View row(int index) {
        ListView list = view(R.id.lvChat);
        // Headers come before the messages: with 1 header, index 4 is position 5. Selecting it
        // scrolls it into view, so it has a child view.
        list.setSelection(index + list.getHeaderViewsCount());
        idle();
        // The child index counts from the first visible position: position 5 with position 3 first
        // visible gives child 2.
        return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Opens the room of the room list's row that shows the name. */
    protected void openRoom(String name) {
        // The separator after the name keeps a room whose name merely starts with it, e.g. "Lunch
        // Club | ", from matching "Lunch | ".
        tapRow(R.id.chatList, name + " | ");
        waitFor(() -> top() instanceof ChatRoomFragment);
    }

    /** Taps the row of the list that shows the text, once the list shows it. */
    protected void tapRow(int listId, String text) {
        // Waiting covers a list that is still loading or not yet attached. Only rows that have a
        // child view are searched, so the row must be on screen.
        waitFor(() -> rows(listId).contains(text));
        ListView list = view(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // The adapter position is the first visible position plus the child index.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                break;
            }
        }
        idle();
    }

    /** @return the texts of the rows of the list with the id, as {@link #rows(ListView)}; "" without it */
    protected String rows(int listId) {
        // The list is null while no view with the id is attached, e.g. before its screen opens.
        ListView list = (ListView) activity.findViewById(listId);
        return list == null ? "" : rows(list);
    }

    /** @return the texts of the list's rows, one entry a row */
    protected static String rows(ListView list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is bracketed, e.g. "[Lunch | Noon? | 1 | ]", so a caller can match a row's
            // end.
            builder.append('[').append(texts(list.getChildAt(i))).append(']');
        }
        return builder.toString();
    }

    /**
     * Delivers a push as Google Play services broadcasts it, ordered, and runs the service that the
     * app starts
     */
    protected void push(JSONObject data) {
        Application app = RuntimeEnvironment.getApplication();
        // The action and the package category must match the app's receiver. Sent ordered, as
        // Google Play services sends it.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("data", data.toString()), null);
        // Lets the receiver run, so the services it starts are queued before they are read.
        idle();
        Intent service;
        // Robolectric queues started services without running them. Each one is popped here; only
        // GcmIntentService is run with its own intent, so it gets the push's extras. The others
        // are dropped.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
                Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
            }
        }
    }
}
