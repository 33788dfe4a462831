/*
 * Drives PushController against the test API server and reads back what the server stored under id
 * 101 after the tanaka login: the token set after registering and after unregistering, and the
 * background flag as 1 or 0. Each asynchronous call becomes a value through await, which runs the
 * main looper until a listener sets OK or an ErrorCode. A failure therefore shows the error code
 * in the assertion message. The second test needs no server and checks only local delivery of a
 * saved item.
 */
package jp.co.brarara.livytalkforoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushController;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.constant.PushMessageType;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushRegisterListener;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushUnregisterListener;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;

/**
 * PushController's jobs against the API server stand-in: the device token registered at login and
 * removed at logout, and the background status.
 */
public class PushControllerTest extends ServerTestBase {

    @Test
    public void theDeviceTokenIsRegisteredAndRemovedAndTheBackgroundStatusKept() {
        login("tanaka", "tanaka-pass");
        PushController push = PushController.getInstance();
        // The push server URL is copied from LoginController after login. The URL and the sender
        // id are both set before startPush, which talks to that server.
        push.setServerUrl(context, LoginController.getInstance().getServerUrl(context));
        push.setServerSenderId(context, "livytalk-sender");

        assertEquals(OK, await(reply -> push.startPush(context, new OnPushRegisterListener() {
            @Override
            public void onPushRegisterSuccess() {
                reply.set(OK);
            }

            @Override
            public void onPushRegisterFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        })));
        // The server should hold exactly one token for the user, equal to the one the controller
        // saved locally.
        assertEquals(Collections.singleton(push.getRegistrationId(context)), server.deviceTokens("101"));

        push.setAppBackgroundStatus(context);
        // The server is updated asynchronously, so the test waits until the controller reports the
        // new status before reading the server's value.
        waitFor(() -> push.isBackgroundStatus(context));
        assertEquals(Integer.valueOf(1), server.backgroundStatus("101"));
        push.setAppForegroundStatus(context);
        waitFor(() -> !push.isBackgroundStatus(context));
        assertEquals(Integer.valueOf(0), server.backgroundStatus("101"));

        assertEquals(OK, await(reply -> push.unregisterPush(context, new OnPushUnregisterListener() {
            @Override
            public void onPushUnregisterSuccess() {
                reply.set(OK);
            }

            @Override
            public void onPushUnregisterFailed(ErrorCode errorCode, String message) {
                reply.set(errorCode);
            }
        })));
        assertTrue(server.deviceTokens("101").isEmpty());
        // After unregistering, the locally saved registration id reads as an empty string.
        assertEquals("", push.getRegistrationId(context));
    }

    @Test
    public void anItemKeptForLaterReachesTheListenerOnce() {
        PushController push = PushController.getInstance();
        List<PushItem> received = new ArrayList<>();
        // received::add records every delivery, so the singleton list asserted below also shows
        // the item arrived exactly once.
        push.addOnPushMessageEventListener(received::add);
        PushItem item = new PushItem();
        item.setItemId("1");
        item.setType(PushMessageType.MESSAGE_CREATE);
        push.saveToShowOnUiLater(context, item);

        // The test expects hideUi to hand the saved item to the listener. That may go through a
        // delayed post, so the looper clock is moved three seconds ahead.
        push.hideUi(context);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Collections.singletonList(item), received);
    }
}
