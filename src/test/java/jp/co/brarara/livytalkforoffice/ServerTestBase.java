package jp.co.brarara.livytalkforoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.brarara.apiserver.ApiServer;
import jp.co.brarara.core.http.HttpRequestManager;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.CallHistoryController;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnContactListener;
import jp.co.brarara.livytalkforoffice.core.http.MessageController;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushController;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnLoginRequestHandler;

/**
 * Starts the API server stand-in on a free loopback port for each test and points the controllers
 * at it as the app does: the server URL and the certificate in res/raw, through LoginController.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Put by success callbacks, so await returns OK, an update URL or an ErrorCode, and tests
     * compare with equals.
     */
    protected static final String OK = "ok";

    protected Context context;
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The controllers are singletons; each test starts from new ones.
        HttpRequestManager.cleanUp();
        MessageController.cleanUp();
        LoginController.cleanUp();
        ContactController.cleanUp();
        ChatController.cleanUp();
        CallHistoryController.cleanUp();
        PushController.cleanUp();
        // Port 0 lets the OS pick a free port. The answers come from the files under stubs/server.
        server = new ApiServer(Paths.get("stubs", "server"), 0);
        // Tests run against the /jp region unless they call useServer again.
        useServer(server.getUrl() + "/jp");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the app does to use a server: SSSystemCoreApp.initServer. */
    protected void useServer(String url) {
        LoginController.getInstance().setServerUrl(context, url);
        LoginController.getInstance().setCertificateFileRaw(context,
                context.getResources().getIdentifier("certificate", "raw", context.getPackageName()));
    }

    /** Logs in through LoginController and checks that it worked. */
    protected void login(String username, String password) {
        assertEquals(OK, login("", username, password, "1.0"));
    }

    /** @return OK, the update URL, or the error code */
    protected Object login(String serviceId, String username, String password, String version) {
        return await(reply -> LoginController.getInstance().login(context, Locale.JAPAN, serviceId, version,
                username, password, new OnLoginRequestHandler() {
                    @Override
                    public void onLoginSuccessful() {
                        reply.set(OK);
                    }

                    @Override
                    public void onNeedToGetLatestVersion(String url) {
                        reply.set(url);
                    }

                    @Override
                    public void onLoginFailed(ErrorCode error, String message) {
                        reply.set(error);
                    }
                }));
    }

    /** A contact listener that puts OK or the error code. */
    protected static OnContactListener contactListener(AtomicReference<Object> reply) {
        return new OnContactListener() {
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

    /**
     * Makes the call, then runs the main looper until a callback sets the reply.
     *
     * @return what the callback set
     */
    protected static Object await(Consumer<AtomicReference<Object>> call) {
        // The reply stays null until a callback sets it. A callback that sets null is never seen,
        // and waitFor then fails.
        AtomicReference<Object> reply = new AtomicReference<>();
        call.accept(reply);
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    /** Runs the main looper until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds. fail throws AssertionError, which ends the test.
        long end = System.currentTimeMillis() + 20000;
        // The looper runs at least once before the condition is first checked.
        do {
            if (System.currentTimeMillis() > end) {
                fail("No answer");
            }
            // The looper runs both before and after the sleep, so callbacks posted from network
            // threads during the sleep run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (!condition.getAsBoolean());
    }
}
