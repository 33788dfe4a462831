/*
 * Delivers pushes through the app's receiver and the service it starts, as push() in the base
 * class does, and checks what follows. The tests cover the notifications with their delete and tap
 * intents, and the room list refreshed in the foreground. They also cover the notice screen after
 * a log in elsewhere or a removal from a room, and the background status that the server records.
 */
package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.co.brarara.livytalkforoffice.core.push.PushController;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomFragment;
import jp.co.brarara.livytalksmof.login.ui.LoginLayoutFragment;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.receiver.NotificationActivity;

/** Pushes as Android delivers them, their notifications and screens, the background status */
public class PushTest extends SettingsTestBase {


    /**
     * Returns "" when no notification has the id, so a waitFor condition can compare strings
     * without a null check.
     */
    private String notificationText(NotificationManager manager, int id) {
        Notification notification = shadowOf(manager).getNotification(id);
        return notification == null ? "" : shadowOf(notification).getContentText().toString();
    }

    @Test
    public void aPushInTheBackgroundShowsItsNotificationWhoseTapOpensTheRoom() throws Exception {
        // As on a device, the connectivity broadcast is sticky
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        loginAs("tanaka", "tanaka-pass");
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        String room = suzuki.group("Lunch", new Peer("tanaka", "tanaka-pass"));
        String message = suzuki.say(room, "Noon?");

        // Pausing and stopping the activity puts the app in the background, and the wait below
        // reads the status the server then holds.
        controller.pause().stop();
        waitFor(() -> Integer.valueOf(1).equals(server.backgroundStatus("101")));
        // Holds the fields both pushes share; the first push sends a copy with its own item id and
        // text.
        JSONObject data = new JSONObject().put("type", "MESSAGE_CREATE").put("chat_room_id", room)
                .put("modifier_id", "102").put("modifier_name", "Suzuki");
        push(new JSONObject(data.toString()).put("item_id", message).put("message", "Noon?"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The room's notification is keyed by the room id as a number.
        int id = Integer.parseInt(room);
        waitFor(() -> notificationText(manager, id).equals("[Suzuki]Noon?"));

        // Swiped away, the message is no longer counted in the room's next notification
        sendAsTheSystem(shadowOf(manager).getNotification(id).deleteIntent);
        // Reuses data for the second push, appending "0" to the item id so that it differs from
        // the first.
        push(data.put("item_id", message + "0").put("message", "Or one?"));
        waitFor(() -> notificationText(manager, id).equals("[Suzuki]Or one?"));

        sendAsTheSystem(shadowOf(manager).getNotification(id).contentIntent);
        // Tapping the notification removes it.
        assertNull(shadowOf(manager).getNotification(id));
        // Delivers the app's started MainActivity intent to the running activity, which returns to
        // the foreground and opens the room; the status then goes back to 0.
        controller.newIntent(started(MainActivity.class)).restart().start().resume();
        waitFor(() -> top() instanceof ChatRoomFragment && texts(activity.getWindow().getDecorView()).contains("Noon?"));
        waitFor(() -> Integer.valueOf(0).equals(server.backgroundStatus("101")));
    }

    @Test
    public void aPushInTheForegroundBringsTheRoomListUpToDate() throws Exception {
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        String room = suzuki.group("Lunch", new Peer("tanaka", "tanaka-pass"));
        suzuki.say(room, "Noon?");
        loginAs("tanaka", "tanaka-pass");
        // The room's unread count of 1 must become 2 after the push.
        waitFor(() -> rows(R.id.chatList).contains(" | Noon? | 1 | ]"));

        String message = suzuki.say(room, "Or one?");
        push(new JSONObject().put("type", "MESSAGE_CREATE").put("chat_room_id", room).put("item_id", message)
                .put("modifier_id", suzuki.id).put("modifier_name", "Suzuki").put("message", "Or one?"));
        waitFor(() -> rows(R.id.chatList).contains(" | Or one? | 2 | ]"));
    }

    @Test
    public void aLoginOnAnotherDeviceLogsThisOneOut() throws Exception {
        loginAs("tanaka", "tanaka-pass");
        // Waits for the device token to be registered, so its later removal shows the log out.
        waitFor(() -> !server.deviceTokens("101").isEmpty());
        push(new JSONObject().put("type", "LOGIN_OTHER_DEVICE").put("item_id", "1"));
        Intent shown = started(NotificationActivity.class);
        controller.pause();
        // The notice runs as its own activity, built from the intent that the app started.
        ActivityController<NotificationActivity> notice = Robolectric.buildActivity(NotificationActivity.class, shown).setup();
        waitFor(() -> server.deviceTokens("101").isEmpty()
                && notice.get().findViewById(R.id.layoutNotification).isShown());
        assertEquals(activity.getString(R.string.login_other_device_message),
                texts(notice.get().findViewById(R.id.tvNotificationMessage)).replace(" | ", ""));

        // The negative button closes the notice; resuming the main activity afterwards shows the
        // login screen.
        notice.get().findViewById(R.id.btnNegative).performClick();
        idle();
        notice.pause().stop().destroy();
        controller.newIntent(started(MainActivity.class)).resume();
        waitFor(() -> top() instanceof LoginLayoutFragment);
    }

    @Test
    public void aRemovalFromARoomInTheBackgroundShowsWhoRemovedTheUser() throws Exception {
        // As in a new process: no screen of an earlier test still listens for pushes
        PushController.cleanUp();
        loginAs("tanaka", "tanaka-pass");
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        Peer suzuki = new Peer("suzuki", "suzuki-pass");
        String room = suzuki.group("Lunch", tanaka);

        controller.pause().stop();
        // deleted_user_ids names the logged-in user, so the notice shows the remover's name as its
        // title, with an avatar.
        push(new JSONObject().put("type", "THREAD_DELETE_MEMBER").put("item_id", room).put("modifier_id", suzuki.id)
                .put("modifier_name", "Suzuki").put("message", "Lunch").put("deleted_user_ids", new JSONArray().put(tanaka.id)));
        ActivityController<NotificationActivity> notice = Robolectric.buildActivity(NotificationActivity.class,
                started(NotificationActivity.class)).setup();
        assertEquals("Suzuki", texts(notice.get().findViewById(R.id.tvNotificationTitle)).replace(" | ", ""));
        assertTrue(notice.get().findViewById(R.id.ivAvatar).isShown());
        notice.pause().stop().destroy();
    }
}
