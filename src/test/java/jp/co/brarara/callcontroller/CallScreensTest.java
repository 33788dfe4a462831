/*
 * Drives the call screens of the main screen and of CallActivity on the call service that
 * CallAppTestBase sets up, with Peer objects on the same service acting as the other party.
 * Helpers tap shown views, press dial-pad digits by resource name, call a contact from its list,
 * deliver a call push and poll the server for the newest call record. Most tests begin with
 * loggedInWaitingForCalls, which leaves a fresh service after the one from login has ended. Once a
 * call or push wakes that service, pastTheLicenceCheck lets calls reach the session. The other
 * tests stay on the service that login started and check refusals: the licence, an empty or own
 * number, and a lost network.
 */
package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.co.brarara.callcontroller.CallConstants.AudioOutputDevice;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.push.GcmCallIntentService;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.CallHistoryController;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.item.CallRecord;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.listener.OnCallRecordLoadHandler;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.constant.CallView;
import jp.co.brarara.livytalksmof.call.ui.CallActivity;
import jp.co.brarara.livytalksmof.call.ui.CallFragment;
import jp.co.brarara.livytalksmof.contact.ui.ContactListFragment;
import jp.co.brarara.supree.SupreeEmbedded;
import licenceserver.LicenceServer;

/**
 * The call screens of the app on the call service: the service that log in starts, internal calls
 * out and in, the call push, and the refusals on the way.
 */
public class CallScreensTest extends CallAppTestBase {

    /**
     * Null when no call screen is attached, which some tests take as a sign that the call is over.
     */
    private CallFragment callScreen() {
        return activity.getCallFragment();
    }

    /** The first shown view with the id under the view, or null. */
    private static View shown(View view, int id) {
        // isShown also looks at the ancestors, so a hidden view ends the search of its whole
        // subtree. Matches are found depth first, in child order.
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tap(int id) {
        View view = shown(activity.getWindow().getDecorView(), id);
        // If no shown view has the id, the test fails with the id's resource entry name. idle then
        // lets the click's posted work run before the next step.
        assertTrue("No shown " + activity.getResources().getResourceEntryName(id), view != null);
        view.performClick();
        idle();
    }

    /** Presses the digits on the dial pad of the external-call screen. */
    private void dial(String digits) {
        for (char digit : digits.toCharArray()) {
            // Each digit maps to the view id btn_dtmf_<digit> by resource name, so "110" taps
            // btn_dtmf_1 twice and then btn_dtmf_0. A character that has no such id makes the test
            // fail.
            tap(activity.getResources().getIdentifier("btn_dtmf_" + digit, "id", activity.getPackageName()));
        }
    }

    /** Calls the contact from the contact list. */
    private void callContact(String name) {
        click(R.id.btnTabContact);
        settle(() -> top() instanceof ContactListFragment && texts(activity.findViewById(R.id.lvContact)).contains(name));
        ListView list = view(R.id.lvContact);
        // Only the list's laid-out children are searched. The first child whose texts hold the
        // name gets its call icon clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).findViewById(R.id.ivCall).performClick();
                idle();
                return;
            }
        }
    }

    /**
     * Logs in and lets the call service start past the licence check; in push mode the app then
     * stops it until a call goes out or a call push comes.
     */
    private void loggedInWaitingForCalls(String user) {
        loggedIn(user);
        // The service from login gets past its check here, so it can be stopped. serviceEnds then
        // waits for that stop and replaces it with the service that the next call or push wakes.
        pastTheLicenceCheck();
        serviceEnds();
    }

    /** A call push as Play services deliver it, handled by the call push service. */
    private void callPush() {
        // An ordered broadcast with the "from" extra set to "sip", as a push arrives. The loop
        // then skips every other service started so far until it reaches the push intent service.
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sip"), null);
        idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(GcmCallIntentService.class.getName()));
        // Robolectric runs no intent service by itself, so handleIntent runs its work on this
        // thread.
        Robolectric.buildIntentService(GcmCallIntentService.class, started).handleIntent();
        idle();
    }

    /** The user's newest call record, as the server keeps it once it holds the given type. */
    private CallRecord newestRecord(CallRecord.CallType type) {
        // One-element arrays let the load callbacks, which run later, pass their result and busy
        // flag to the settle condition.
        CallRecord[] newest = new CallRecord[1];
        boolean[] asking = new boolean[1];
        settle(() -> {
            // Each pass sends at most one request, and only when no reply is pending and the
            // newest record still lacks the type. A record whose status changes late is therefore
            // asked for again.
            if (!asking[0] && (newest[0] == null || newest[0].getType() != type)) {
                asking[0] = true;
                CallHistoryController.getInstance().loadNewCallRecords(new OnCallRecordLoadHandler() {
                    @Override
                    public void onCallRecordLoadDone(List<CallRecord> records) {
                        newest[0] = records.get(0);
                        asking[0] = false;
                    }

                    @Override
                    public void onCallRecordLoadFailed(ErrorCode errorCode, String message) {
                        asking[0] = false;
                    }
                }, "0", 1);
            }
            return newest[0] != null && newest[0].getType() == type;
        });
        return newest[0];
    }

    @Test
    public void logInStartsTheCallServiceAndShowsTheLicenceRefusal() {
        loginAs("tanaka", "tanaka-pass");
        networkUp();
        // The refused check shows the licence server's reason in a toast. The controller stays in
        // INIT with a licence in ERROR, and notification 1 keeps the starting status.
        settle(() -> callScreen() != null && LicenceServer.REASON.equals(ShadowToast.getTextOfLatestToast()));
        CallController main = activity.getApp().getCallController();
        assertEquals(ControllerState.INIT, main.getCallControllerState());
        assertEquals(LicenseState.ERROR, main.getTrialState());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(activity.getString(R.string.notification_status_starting),
                shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

        // A call waits behind the check, the widget saying so, until it is ended; the call screen
        // then says that the app is not registered.
        callContact("Suzuki Hanako");
        // With the licence refused, the service never leaves the check, so even after ten seconds
        // the call is still outgoing.
        pass(10000);
        assertEquals(CallView.OUTGOING, callScreen().getCurrentView());
        assertEquals(ServiceState.AUTHENTICATING_AT_INITIALIZATION, service.getServiceState());
        assertTrue(texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.call_status_calling) + " | Suzuki Hanako | End"));
        tap(R.id.btnCallWidgetEnd);
        // Ending the waiting call leaves the call screen not ready, with the unregistered title.
        assertEquals(CallView.NOT_READY, callScreen().getCurrentView());
        assertEquals(activity.getString(R.string.call_unregister),
                ((TextView) callScreen().getView().findViewById(R.id.tvCallTitle)).getText().toString());
        assertFalse(activity.isShownCallWidget() || activity.isOpenCallSlidingFragment());
    }

    @Test
    public void anInternalCallRingsTalksAndEndsWithItsRecordOnTheServer() {
        loggedInWaitingForCalls("tanaka");
        // The peer answers on number 81_1102, and its state turns INCOMING once the invite from
        // the contact call reaches it.
        Peer suzuki = new Peer(service, "81_1102");
        callContact("Suzuki Hanako");
        assertEquals(CallView.OUTGOING, callScreen().getCurrentView());
        // The contact call woke a new service. Passing its check lets the listener in
        // CallAppTestBase place the pending call.
        pastTheLicenceCheck();
        settle(() -> suzuki.state == SupreeEmbedded.SESSIONSTATE.INCOMING);
        settle(() -> callScreen().getCurrentView() == CallView.OUTGOING_RINGING);

        suzuki.answer();
        settle(() -> callScreen().getCurrentView() == CallView.INCALL);
        Chronometer timer = view(R.id.callDuration);
        // The timer's base is set when talking begins, and it is compared with the looper clock's
        // now within 100 ms.
        assertEquals(SystemClock.elapsedRealtime(), timer.getBase(), 100);
        assertTrue(texts(activity.findViewById(R.id.fragmentCallContainer)).startsWith(
                activity.getString(R.string.call_status_talking) + " | Suzuki Hanako | Mobile | 00:00"));
        tap(R.id.btnMute);
        assertTrue(service.isAudioMute());
        tap(R.id.btnSpeaker);
        assertEquals(AudioOutputDevice.OUT_SPEAKER, service.getCurrentSpeakerDevice());
        ToggleButton hold = view(R.id.btnHold);
        tap(R.id.btnHold);
        // Hold disables the button until the hold is done, and the button comes back enabled and
        // checked.
        assertFalse(hold.isEnabled());
        settle(hold::isEnabled);
        assertTrue(hold.isChecked());
        tap(R.id.btnKeypad);
        tap(R.id.btn_dtmf_5);
        tap(R.id.btn_dtmf_p);
        // The p button puts '#' after the 5 on the keypad display.
        assertTrue(texts(activity.findViewById(R.id.dtmfView)).startsWith("5#"));
        tap(R.id.btnBack);

        pass(60000);
        // Sixty seconds of looper time pass, and the seconds since the timer base are read just
        // before hanging up. The server record's duration must match them.
        long talked = (SystemClock.elapsedRealtime() - timer.getBase()) / 1000;
        tap(R.id.btnEndCall);
        // After the end, the call screen may be gone or back to READY.
        settle(() -> callScreen() == null || callScreen().getCurrentView() == CallView.READY);
        assertEquals(SupreeEmbedded.SESSIONSTATE.IDLE, suzuki.state);
        CallRecord record = newestRecord(CallRecord.CallType.END_CALL);
        assertEquals(CallRecord.CallDirection.INTERNAL_CALLER, record.getDirection());
        assertEquals("Suzuki Hanako", record.getCalleeName());
        assertEquals(talked, record.getDuration());
        assertTrue(record.getTime() > 0);
    }

    @Test
    public void aCallWhoseControllerCannotStartIsEndedWithoutACrash() {
        loggedInWaitingForCalls("tanaka");
        // The system refuses to bind the call service for the controller that the call creates.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, CallService.class));
        // The user ends the call that cannot go out, and tries once more.
        for (int i = 0; i < 2; i++) {
            // Two rounds show that ending the first call left nothing behind that blocks a new
            // one.
            callContact("Suzuki Hanako");
            assertEquals(CallView.OUTGOING, callScreen().getCurrentView());
            pass(1000);
            tap(R.id.btnCallWidgetEnd);
            assertFalse(activity.isShownCallWidget());
        }
    }

    @Test
    public void aCallPushWakesTheCallServiceAndTheCallRingsUntilDeclined() {
        loggedInWaitingForCalls("tanaka");
        callPush();
        pastTheLicenceCheck();
        // The push woke a service, and passing its check makes it READY before the peer calls the
        // logged-in user's number.
        assertEquals(ServiceState.READY, service.getServiceState());
        Peer suzuki = new Peer(service, "81_1102");
        suzuki.call("81_1101");
        settle(() -> callScreen().getCurrentView() == CallView.INCOMING);
        assertTrue(activity.isOpenCallSlidingFragment());
        // The window's texts begin with the chat tab label and then the incoming status, the
        // caller's name, Answer and End, so the sliding call screen shows over the main screen.
        assertTrue(texts(activity.getWindow().getDecorView()).startsWith("All chats | "
                + activity.getString(R.string.call_status_incoming) + " | Suzuki Hanako | Answer | End"));
        pass(1000);
        tap(R.id.btnReject);
        settle(() -> suzuki.state == SupreeEmbedded.SESSIONSTATE.IDLE);
        // Rejecting the call ends the caller's session with a BUSY result.
        assertEquals(SupreeEmbedded.RESULT.BUSY, suzuki.result);
        assertFalse(activity.isShownCallWidget() || activity.isOpenCallSlidingFragment());
    }

    /**
     * suzuki's call to tanaka, pushed and ringing, with the record that suzuki's app keeps of it
     * (date in seconds); @return the record's id
     */
    private String suzukiRings(String suzukiApp, long date) throws Exception {
        // The record is built as the caller's app would post it, with a date in seconds, ids and
        // numbers. It is posted in the caller's session, so the history shows another user's
        // record.
        JSONObject record = new JSONObject().put("direction", "internal_caller").put("date", date).put("sender_id", "102")
                .put("receiver_id", "101").put("sender_number", "81_1102").put("receiver_number", "1101");
        String id = post(suzukiApp, "/call_history/create", new JSONObject().put("call_history", record))
                .getJSONObject("call_history").getString("id");
        callPush();
        pastTheLicenceCheck();
        new Peer(service, "81_1102").call("81_1101");
        settle(() -> callScreen().getCurrentView() == CallView.INCOMING);
        return id;
    }

    /** The drawable of a history row's direction icon, the newest row 0. */
    private int historyIcon(int row) {
        ListView list = view(R.id.lvCallHistory);
        // Header views come first among the list's children, so row 0 sits at
        // getHeaderViewsCount(). The icon is compared by the resource its drawable was created
        // from.
        ImageView icon = list.getChildAt(list.getHeaderViewsCount() + row).findViewById(R.id.ivDirection);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anotherUsersCallShowsInTheHistoryMissedWhenDeclinedAndTalkedWhenAnswered() throws Exception {
        loggedInWaitingForCalls("tanaka");
        String suzukiApp = server.openSession("102");
        // Dates are in seconds. The first record is dated a minute earlier, so the answered call
        // later sorts as the newest row.
        long now = System.currentTimeMillis() / 1000;
        suzukiRings(suzukiApp, now - 60);
        tap(R.id.btnReject);
        settle(() -> view(R.id.tvBadgeHistory).isShown());
        assertEquals("1", ((TextView) view(R.id.tvBadgeHistory)).getText().toString());
        click(R.id.btnTabHistory);
        settle(() -> texts(view(R.id.lvCallHistory)).contains("Suzuki Hanako"));
        assertEquals(R.drawable.ic_missed_call, historyIcon(0));
        // The missed row's name is drawn in the new-badge colour.
        assertEquals(activity.getColor(R.color.new_badge_bg), ((TextView) view(R.id.tvUserName)).getCurrentTextColor());
        // The service that handled this push ends, so the second push wakes a new one.
        serviceEnds();

        // Answered and talked: suzuki's app then updates its record as talked.
        String talked = suzukiRings(suzukiApp, now);
        tap(R.id.btnAnswer);
        settle(() -> service.getServiceState() == ServiceState.ONCALL);
        tap(R.id.btnEndCall);
        post(suzukiApp, "/call_history/update_status", new JSONObject().put("call_history",
                new JSONObject().put("id", talked).put("call_status", 2).put("duration", 5)));
        click(R.id.btnTabContact);
        // Leaving the history tab and coming back loads the list again.
        click(R.id.btnTabHistory);
        // Splitting on the name gives more than two parts once two rows show it. The newest row's
        // icon must have turned to the incoming arrow.
        settle(() -> texts(view(R.id.lvCallHistory)).split("Suzuki Hanako").length > 2
                && historyIcon(0) == R.drawable.sp_arrow_in);
        assertEquals(R.drawable.ic_missed_call, historyIcon(1));
    }

    @Test
    public void withoutTheMainScreenACallShowsCallActivityAndTheOverlayWhileAnswered() {
        loggedInWaitingForCalls("tanaka");
        // With the main screen destroyed, the push starts CallActivity instead, and that activity
        // is built from its start intent.
        controller.pause().stop().destroy();
        callPush();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, started).setup();
        pastTheLicenceCheck();
        Peer suzuki = new Peer(service, "81_1102");
        suzuki.call("81_1101");
        settle(() -> texts(screen.get().getWindow().getDecorView()).startsWith(
                screen.get().getString(R.string.call_status_incoming) + " | Suzuki Hanako | Mobile"));
        pass(1000);
        screen.get().findViewById(R.id.btnAnswer).performClick();
        settle(() -> service.getServiceState() == ServiceState.ONCALL);
        // The overlay's status view shows while CallActivity is paused during the call. Tapping it
        // starts CallActivity, and resuming CallActivity hides the view again.
        View status = ReflectionHelpers.getField(overlay, "mCallStatus");
        screen.pause();
        assertTrue(status.isShown());
        status.performClick();
        assertEquals(CallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        screen.resume();
        assertFalse(status.isShown());
        suzuki.hangUp();
        // The peer hangs up, and CallActivity finishes by itself.
        settle(() -> screen.get().isFinishing());
        // The call is over for the whole app, the main screen's call screen included.
        assertFalse(CallFragment.mIsIncomingCall);
    }

    @Test
    public void theDialPadFindsTheNumberAmongItsSuggestionsAndCallsIt() {
        loggedIn("tanaka");
        click(R.id.btnTabExternalCall);
        dial("110");
        AutoCompleteTextView number = view(R.id.tv_phone_number);
        // After "110" is typed, the suggestions hold the two numbers that begin with it.
        settle(() -> number.getAdapter().getCount() == 2);
        List<String> suggestions = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = number.getAdapter().getView(i, null, (ViewGroup) number.getParent());
            suggestions.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        assertEquals("[1102  -  Suzuki Hanako, 1103  -  Sato Jiro]", suggestions.toString());
        number.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(number, "mPopup")).performItemClick(0);
        assertEquals("1102", number.getText().toString());
        tap(R.id.btn_call);
        assertEquals(CallView.OUTGOING, callScreen().getCurrentView());
        assertTrue(texts(activity.getWindow().getDecorView()).contains(
                activity.getString(R.string.call_status_calling) + " | Suzuki Hanako | End"));
    }

    @Test
    public void thePadRefusesNoNumberAndTheUsersOwn() {
        loggedIn("tanaka");
        // The pad left before its suggestions have loaded: they finish without a screen.
        click(R.id.btnTabExternalCall);
        click(R.id.btnTabChat);
        // The pad is left before its suggestions have loaded. Waiting until the history has no
        // more to load lets that load finish while the pad is off screen.
        settle(() -> !CallHistoryController.getInstance().hasMoreCallHistoryNeedToLoad());
        click(R.id.btnTabExternalCall);
        tap(R.id.btn_call);
        assertEquals(activity.getString(R.string.notify_number_phone_empty), ShadowToast.getTextOfLatestToast());
        pass(1000);
        // 1101 is the logged-in user's own number, which the pad refuses with a toast.
        dial("1101");
        tap(R.id.btn_call);
        assertEquals(activity.getString(R.string.notify_number_current_login_user), ShadowToast.getTextOfLatestToast());
        assertEquals(CallView.READY, callScreen().getCurrentView());
    }

    @Test
    public void aCallToANumberThatNoOneHasFails() {
        loggedInWaitingForCalls("tanaka");
        click(R.id.btnTabExternalCall);
        // The call to 1999 goes out after the licence check and ends with the outgoing-failed
        // alert.
        dial("1999");
        tap(R.id.btn_call);
        pastTheLicenceCheck();
        settle(() -> activity.getString(R.string.outgoing_failed).equals(alertMessage()));
        assertFalse(activity.isShownCallWidget() || activity.isOpenCallSlidingFragment());
    }

    @Test
    public void withTheNetworkDownNoCallGoesOut() {
        loggedIn("tanaka");
        // The network is reported as disconnected, and the connectivity broadcast makes the
        // service hear it. A contact call then brings up the connection error, and the call screen
        // stays READY.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        false, NetworkInfo.State.DISCONNECTED));
        networkUp();
        callContact("Suzuki Hanako");
        assertEquals(activity.getString(R.string.error_connection), alertMessage());
        assertEquals(CallView.READY, callScreen().getCurrentView());
    }
}
