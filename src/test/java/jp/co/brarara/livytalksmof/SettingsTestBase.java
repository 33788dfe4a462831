package jp.co.brarara.livytalksmof;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.brarara.callcontroller.CallService;
import jp.co.brarara.livytalksmof.settings.ui.SettingsFragment;
import licenceserver.LicenceServer;

/**
 * App tests of the settings, push and background jobs. Android binds the call service that the app
 * asks for; here the manifest's service is bound the same way, with the licence server stand-in
 * beside it. Other users' apps are the chat tests' peers.
 */
public abstract class SettingsTestBase extends ChatTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    private HttpServer mLicenceServer;
    private CallService mCallService;

    @Before
    public void bindCallService() throws Exception {
        // Port 0 lets the system pick a free port, which the property then hands to the app.
        mLicenceServer = LicenceServer.start(0);
        System.setProperty("jp.co.brarara.licence.server",
                "http://127.0.0.1:" + mLicenceServer.getAddress().getPort() + "/licence");
        mCallService = Robolectric.buildService(CallService.class).create().get();
        // Binding the call service yields the binder of the service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallService.class),
                mCallService.onBind(null));
    }

    @After
    public void stopCallService() {
        // The main screen ends before the service and the server go away, so it does not outlive
        // what it uses.
        endMainScreen();
        mCallService.onDestroy();
        mLicenceServer.stop(0);
    }

    /** Logs in, lets the call screen attach, and opens the settings tab */
    protected void openSettings(String username, String password) {
        loginAs(username, password);
        // Lets the delayed main-looper tasks of the first two seconds run before the call screen
        // is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> activity.getCallFragment() != null);
        click(R.id.btnTabSettings);
        waitFor(() -> top() instanceof SettingsFragment);
    }

    /** Sends a notification's broadcast as the system does, from another process */
    protected void sendAsTheSystem(PendingIntent pending) {
        Parcel parcel = Parcel.obtain();
        // A parcel round trip gives the receiver a copy, as across processes, not the object the
        // app built.
        shadowOf(pending).getSavedIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Unparcelled extras need the app's class loader to read the app's own parcelable types.
        intent.setExtrasClassLoader(app.getClassLoader());
        app.sendBroadcast(intent);
        idle();
    }

    /** @return the next activity that the app started of the class, as Android resolves the intent */
    protected Intent started(Class<? extends Activity> activityClass) {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Intents for other classes, or ones that resolve to nothing, are taken off the queue
            // and dropped.
            if (intent != null && app.getPackageManager().resolveActivity(intent, 0) != null && activityClass.getName()
                    .equals(app.getPackageManager().resolveActivity(intent, 0).activityInfo.name)) {
                found.set(intent);
            }
            return found.get() != null;
        });
        return found.get();
    }
}
