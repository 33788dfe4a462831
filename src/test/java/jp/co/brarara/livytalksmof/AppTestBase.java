/*
 * Gives UI tests a full app run. Before each test, a fresh API server is started and written as
 * the master server into a newly emptied config file; after it, the main screen is destroyed and
 * the server stopped. Tests call launch or loginAs, then drive views by resource id with type and
 * click. They poll with waitFor, which runs the main looper while the app's network work finishes.
 * The post helpers let a test act as another user directly against the same server, trusting the
 * certificate the app carries in res/raw.
 */
package jp.co.brarara.livytalksmof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.brarara.apiserver.ApiServer;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.login.ui.LoginLayoutFragment;
import jp.co.brarara.livytalksmof.login.ui.LoginRegionFragment;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;

/**
 * Starts the API server stand-in on a free loopback port, names it in the app's config file as
 * the master server, and starts MainActivity as Android does, with the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Made anew before each test, on a port the system picks because 0 is passed.
     */
    protected ApiServer server;
    /**
     * Kept so that endMainScreen can destroy the activity through the controller that built it.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(Paths.get("stubs", "server"), 0);
        // configure appends to a file on external storage. Deleting it first keeps an earlier
        // test's lines, such as an old server address, from being read again.
        configFile().delete();
        configure("master-server-address=" + server.getUrl());
    }

    /** Adds a line to the app's config file and reads it again. */
    protected void configure(String line) throws Exception {
        File config = configFile();
        // Creates the app folder on first use; FileWriter cannot create the file without it.
        config.getParentFile().mkdirs();
        // true opens the file for appending, so each call adds one line after what earlier calls
        // wrote.
        try (FileWriter writer = new FileWriter(config, true)) {
            writer.write(line + "\n");
        }
        // Reloaded at once, so the new line is in effect before a later launch reads the
        // configuration.
        AppConfiguration.getInstance().loadConfigFile();
    }

    private static File configFile() {
        return new File(Environment.getExternalStorageDirectory(),
                "LivyTalkSmartOffice/jp.co.brarara.livytalksmof-config.txt");
    }

    @After
    public void stopServer() {
        endMainScreen();
        server.stop();
    }

    /** Ends the main screen, so that its timers don't reach into the next test */
    protected void endMainScreen() {
        // If activity is no longer the instance the controller built, a controller is made for it,
        // so the instance on screen is the one destroyed. The isDestroyed check keeps destroy from
        // running twice.
        if (activity != null && !activity.isDestroyed()) {
            (activity == controller.get() ? controller : ActivityController.of(activity)).destroy();
        }
    }

    protected void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes the activity through create, start and resume. The first screen is in place
        // before idle runs its posted work.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Starts the app and logs in through the login screens, choosing the first region, until the
     * main screen shows
     */
    protected void loginAs(String username, String password) {
        launch();
        type(R.id.etUsername, username);
        type(R.id.etPassword, password);
        click(R.id.btnLogin);
        // The login request goes to the server, so the test polls for the region screen instead of
        // checking right after the click.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(LoginRegionFragment.FRAGMENT_TAG) != null);
        click(R.id.btnContinuesLogin);
        // Done once no login screen is on top; the caller goes on from whatever screen that is.
        waitFor(() -> !(top() instanceof LoginLayoutFragment));
    }

    /** @return the message of the alert that shows last, or null */
    protected String alertMessage() {
        CustomAlertDialog alert = alert();
        return alert == null ? null : ((TextView) alert.findViewById(R.id.tvAlertMessage)).getText().toString();
    }

    /** @return the alert that shows last, or null */
    protected CustomAlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog backwards and skips dismissed ones, so an older alert still
        // in the shown list is not returned.
        for (int index = dialogs.size() - 1; index >= 0; index--) {
            if (dialogs.get(index) instanceof CustomAlertDialog && dialogs.get(index).isShowing()) {
                return (CustomAlertDialog) dialogs.get(index);
            }
        }
        return null;
    }

    protected Fragment top() {
        return activity.getTopFragment();
    }

    /**
     * Fails with the resource entry name instead of returning null, so a wrong id is named in the
     * failure. The cast is unchecked, so a wrong view type only fails where the caller uses the
     * view.
     */
    protected <T extends View> T view(int id) {
        @SuppressWarnings("unchecked")
        T view = (T) activity.findViewById(id);
        if (view == null) {
            fail("No view " + activity.getResources().getResourceEntryName(id));
        }
        return view;
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void click(int id) {
        // One idle after the click runs what the click posted. Anything that waits on the network
        // needs waitFor as well.
        view(id).performClick();
        idle();
    }

    /** Runs the main looper until the condition holds, while the app talks to the servers. */
    protected void waitFor(BooleanSupplier condition) {
        // Twenty seconds in all. On timeout, the failure lists the shown texts, which tells which
        // screen the test stopped on.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before the first idle, so a condition that already holds
        // returns without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out; the screen shows: " + texts(activity.getWindow().getDecorView()));
            }
            idle();
            try {
                // The short sleep gives the app's background threads time to deliver results
                // between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** @return the texts of the shown text views under the view, joined by " | " */
    protected static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        collect(view, builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // Every non-empty text is followed by the separator, including the last. A screen showing
        // only a title Sales and an empty field gives "Sales | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                collect(((ViewGroup) view).getChildAt(index), builder);
            }
        }
    }

    /** An API call to the server stand-in as a user's app makes it, with its token (null for none). */
    protected JSONObject post(String token, String path, JSONObject body) throws Exception {
        return post(token, path, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    protected JSONObject post(String token, String path, String type, byte[] body) throws Exception {
        // Callers pass the path without the /jp prefix, which is added here.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(server.getUrl() + "/jp" + path).openConnection();
        // Only this connection trusts the certificate; the JVM's default trust settings are left
        // as they are.
        connection.setSSLSocketFactory(trustingServer().getSocketFactory());
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        if (token != null) {
            // The header value is the literal token_access, a space, then the token.
            connection.setRequestProperty("Authorization", "token_access " + token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // An answer whose code field is not 200 fails the test, with the whole answer as the
            // message. An HTTP error status makes getInputStream throw before this line is
            // reached.
            assertEquals(answer.toString(), 200, answer.getInt("code"));
            return answer;
        }
    }

    /** Trusts the server's certificate, the one the app carries in res/raw. */
    private SSLContext trustingServer() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null makes an empty key store that holds just the one certificate.
        store.load(null, null);
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.certificate)) {
            store.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        return ssl;
    }
}
