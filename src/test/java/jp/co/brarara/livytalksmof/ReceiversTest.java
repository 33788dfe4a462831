/*
 * Drives the app's receivers and its sticky service from outside, the way Android would: the boot
 * broadcast, taps on notifications, the start-state action and the ordered ring-tone broadcast.
 * Each test sends a broadcast and idles the main looper so the receivers run. It then reads what
 * the shadow application recorded, such as services started, activities started or notifications
 * posted. Started services and activities come from queues that are drained as they are read, so
 * each check sees only what happened since the previous read. The server, login helpers and bound
 * call service come from the shared test base.
 */
package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import jp.co.brarara.callcontroller.CallService;
import jp.co.brarara.livytalksmof.call.ui.CallHistoryFragment;
import jp.co.brarara.livytalksmof.chat.ui.ChatRoomListFragment;
import jp.co.brarara.livytalksmof.login.ui.LoginLayoutFragment;
import jp.co.brarara.livytalksmof.main.StickyService;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.receiver.NotificationActivity;
import jp.co.brarara.livytalksmof.receiver.SelectRingToneReceiver;

/** BootReceiver, ClientReceiver, StickyService and SelectRingToneReceiver */
public class ReceiversTest extends SettingsTestBase {

    /** @return the class names of the services started since the last call */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent service;
        // getNextStartedService removes each intent it returns, so the loop empties the queue and
        // a second call straight after returns an empty list.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            names.add(service.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void bootStartsTheCallServiceAndTheAppWhenItStartsAutomatically() {
        // Nobody has logged in and automatic start is off, so the boot may start only the call
        // service; comparing to a one-element list also fails if any other service started.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(List.of(CallService.class.getName()), startedServices());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Logging in starts the sticky service; contains is used because other services start in
        // the same span.
        openSettings("tanaka", "tanaka-pass");
        assertTrue(startedServices().contains(StickyService.class.getName()));
        // A fresh instance is asked directly, with a null intent, for its start mode; START_STICKY
        // makes Android recreate the service after it is killed.
        assertEquals(Service.START_STICKY,
                Robolectric.buildService(StickyService.class).create().get().onStartCommand(null, 0, 1));
        // Automatic start is switched on and the activity torn down, so the second boot starts
        // from no screen at all.
        click(R.id.swAutoStartApp);
        controller.pause().stop().destroy();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(startedServices().contains(CallService.class.getName()));
        // With automatic start on, the boot must also start MainActivity; that very intent is used
        // to build the activity, so the chat room list proves the stored login carries over.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        activity = controller.get();
        waitFor(() -> top() instanceof ChatRoomListFragment);
    }

    @Test
    public void theMissedCallNotificationOpensTheHistory() throws Exception {
        Peer tanaka = new Peer("tanaka", "tanaka-pass");
        // The other user records an incoming call towards the logged-in user and sets status 0, so
        // that logging in posts exactly one notification.
        String record = tanaka.call("/call_history/create", new JSONObject().put("call_history", new JSONObject()
                .put("sender_id", "102").put("receiver_id", "101").put("direction", "incoming")))
                .getJSONObject("call_history").getString("id");
        tanaka.call("/call_history/update_status", new JSONObject().put("call_history",
                new JSONObject().put("id", record).put("call_status", 0)));
        loginAs("tanaka", "tanaka-pass");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);

        // The tap is imitated by sending the notification's content intent as the system would;
        // handling it must also clear the notification, bringing the count to zero.
        sendAsTheSystem(shadowOf(manager).getAllNotifications().get(0).contentIntent);
        assertEquals(0, shadowOf(manager).size());
        // The MainActivity intent that the receiver started is delivered to the running activity,
        // which must then show the call history.
        controller.newIntent(started(MainActivity.class));
        waitFor(() -> top() instanceof CallHistoryFragment);
    }

    @Test
    public void theStartStateActionWithARoomOpenShowsTheLoginScreens() throws Exception {
        // The group gives the logged-in user a room to open before the broadcast.
        new Peer("suzuki", "suzuki-pass").group("Lunch", new Peer("tanaka", "tanaka-pass"));
        loginAs("tanaka", "tanaka-pass");
        openRoom("Lunch");
        // Even with a room open, this action must send the app back to the login screens once the
        // resulting intent reaches the activity.
        app.sendBroadcast(new Intent(NotificationActivity.CHANGE_START_STATE_ACTION));
        idle();
        controller.newIntent(started(MainActivity.class));
        waitFor(() -> top() instanceof LoginLayoutFragment);
    }

    @Test
    public void theCallServiceNotificationReachesTheReceiverAndOpensTheMainScreen() {
        openSettings("tanaka", "tanaka-pass");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test waits for the notification with id 1 and takes it to be the call service's.
        waitFor(() -> shadowOf(manager).getNotification(1) != null);
        // Pausing and stopping puts the app in the background, as when the notification is tapped
        // from elsewhere.
        controller.pause().stop();

        // As Android resolves the tapped notification's broadcast by the manifest's filters
        Intent tap = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        // Receivers are found only by the manifest's filters; exactly one must match, and the
        // intent is then addressed to that class by name.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(tap, 0);
        assertEquals(1, receivers.size());
        app.sendBroadcast(new Intent(tap).setClassName(app, receivers.get(0).activityInfo.name));
        idle();
        // The receiver must hand the notification's data URI on to the MainActivity it starts.
        assertEquals(tap.getData(), started(MainActivity.class).getData());
    }

    /**
     * Sends the ordered broadcast that the call service sends when a call rings; @return the
     * result that the app's receiver sets for it
     */
    private String ringToneChosen(Intent ringing) {
        // The broadcast carries the permission the receiver needs, no result receiver, initial
        // code -1 and no initial extras, so any result extra was set by the app.
        app.sendOrderedBroadcast(ringing, "jp.co.brarara.livytalksmof.permission.SELECT_RINGTONE", null, null, -1,
                null, null);
        idle();
        // With no result receiver, the result is read off the receiver instance;
        // getResultExtras(true) gives an empty bundle rather than null, so a missing name comes
        // back as null.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof SelectRingToneReceiver) {
                Bundle result = receiver.broadcastReceiver.getResultExtras(true);
                return result.getString("RingToneAssetsFileName");
            }
        }
        // Reached when no runtime-registered receiver is a SelectRingToneReceiver.
        throw new AssertionError("SelectRingToneReceiver is not registered");
    }

    @Test
    public void theRingToneIsChosenForACallWithANumber() {
        Intent ringing = new Intent("jp.co.brarara.livytalksmof.action.SELECT_RINGTONE");
        // Without a RemoteNumber extra no tone is chosen; the same action with a number must name
        // the asset file.
        assertNull(ringToneChosen(ringing));
        assertEquals("rt_44100_2ch.mp3", ringToneChosen(new Intent(ringing).putExtra("RemoteNumber", "81_1102")));
    }
}
