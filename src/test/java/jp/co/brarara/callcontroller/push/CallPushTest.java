/*
 * Runs the push path under Robolectric, from a broadcast with the C2DM RECEIVE action to the call
 * push service, which the tests run by hand. After the service runs, the main looper is drained
 * before the results are checked. A push from "sip" must start the service with a wake lock held,
 * give the listener one incoming call, leave the controller preparing a call and release the lock.
 * A push carrying only a data extra must give the listener nothing. Each test ends with
 * PushCallController.cleanUp, so the singleton's push mode and listener don't carry into the next
 * test.
 */
package jp.co.brarara.callcontroller.push;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** A call push wakes the call push service, which tells the app of the incoming call. */
@RunWith(RobolectricTestRunner.class)
public class CallPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * What the call listener receives; JUnit makes a new test instance per test, so each test
     * starts with an empty list.
     */
    private final List<String> incoming = new ArrayList<>();

    @Test
    public void callPushWakesTheServiceAndReachesTheApp() {
        PushCallController push = PushCallController.getInstance();
        // Push mode and the listener are set before the push is sent, so the service finds them
        // when it handles the intent.
        push.enablePushMode();
        push.setCallListener(incoming::add);

        Intent wakened = receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sip"));
        assertEquals(GcmCallIntentService.class.getName(), wakened.getComponent().getClassName());
        // The most recent wake lock made in the shadowed power manager, checked while the service
        // has been started but has not yet run.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // Runs the service's intent handling at once on the test thread, with the intent the
        // broadcast produced.
        Robolectric.buildIntentService(GcmCallIntentService.class, wakened).handleIntent();
        // Delivers work the service posted to the main looper, such as the listener call, before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, incoming.size());
        assertTrue(push.isPreparingCall());
        // The same lock is no longer held once the intent has been handled.
        assertFalse(wakeLock.isHeld());
        PushCallController.cleanUp();
    }

    @Test
    public void chatPushIsNoCall() {
        PushCallController.getInstance().enablePushMode();
        PushCallController.getInstance().setCallListener(incoming::add);
        // No "from" extra, unlike the call push above.
        Intent wakened = receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", "{}"));
        Robolectric.buildIntentService(GcmCallIntentService.class, wakened).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(incoming.isEmpty());
        PushCallController.cleanUp();
    }

    /** @return the start of the call push service among the services that the push started */
    private Intent receive(Intent push) {
        // The broadcast's receivers only run when the main looper is idled on the next line.
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        // Pops started services in order, skipping others, until the call push service turns up or
        // the queue is empty, in which case null is returned.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !service.getComponent().getClassName().equals(GcmCallIntentService.class.getName()));
        return service;
    }
}
