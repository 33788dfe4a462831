package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import jp.co.brarara.callcontroller.push.PushCallController;
import jp.co.brarara.livytalkforoffice.callhistorycontroller.CallHistoryController;
import jp.co.brarara.livytalksmof.AppTestBase;
import jp.co.brarara.livytalksmof.call.CallStatusOverlayService;
import jp.co.brarara.livytalksmof.history.HistoryManager;
import licenceserver.LicenceServer;

/**
 * The app with its call service: the licence server stand-in runs, the device is on Wi-Fi, and
 * the CallService and CallStatusOverlayService of the process are what the app binds (Robolectric
 * starts no service by itself). The licence check runs and refuses; the tests go on from where a
 * granted licence would lead, with the steps that the state handlers take after a grant.
 */
public abstract class CallAppTestBase extends AppTestBase {
	private static HttpServer licenceServer;
	protected final Application app = RuntimeEnvironment.getApplication();
	protected CallService service;
	protected CallStatusOverlayService overlay;
	private CallControllerImpl impl;
	private boolean grantCalls;

	@BeforeClass
	public static void startLicenceServer() throws Exception {
		// Port 0 lets the system pick a free port, which the property below then points the app
		// at.
		licenceServer = LicenceServer.start(0);
		System.setProperty(Licensee.ServerProperty,
				"http://127.0.0.1:" + licenceServer.getAddress().getPort() + "/licence");
	}

	@AfterClass
	public static void stopLicenceServer() {
		// Stops the server with no delay for exchanges still open.
		licenceServer.stop(0);
	}

	/** The device on Wi-Fi at 127.0.0.1, and the engine stand-in's timer running on the app's alarms. */
	static void onWifi(Application app) throws Exception {
		// The engine stand-in reports through the app's alarms (SupreeEmbedded.setSIPuaTimer).
		ShadowAlarmManager.setAutoSchedule(true);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setMacAddress("02:00:5e:10:00:01");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The active network is a connected Wi-Fi one, so the app's network checks pass.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Before
	public void startCallService() throws Exception {
		// What a new process of the app starts from
		CallHistoryController.cleanUp();
		// These singletons outlive a test within the JVM, so each test clears them here.
		HistoryManager.getInstance().reset(app);
		PushCallController.getInstance().clearPreparingCall();
		onWifi(app);
		// The overlay is registered for binding before the call service exists, so any bind to it
		// is answered by this instance.
		overlay = Robolectric.buildService(CallStatusOverlayService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CallStatusOverlayService.class),
				new ComponentName(app, CallStatusOverlayService.class), overlay.onBind(null));
		createService();
	}

	private void createService() {
		service = Robolectric.buildService(CallService.class).create().get();
		// The impl is read by reflection because the listener below needs its engine and its
		// pending call.
		impl = ReflectionHelpers.getField(service, "mImpl");
		// From here on, the app's binds to CallService get this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, CallService.class), service.onBind(null));
		// What AuthAtCallStateHandler does once a licence lets a call go out, right after the
		// app's connect has started the check.
		service.addServiceStateListener((s, from, to, reason) -> {
			// Only while grantCalls is set; serviceEnds clears it, so a new service checks the
			// licence again.
			if (grantCalls && to == ServiceState.AUTHENTICATING_AT_CALL) {
				// The listener runs inside the state change. Posting delays the connect until that
				// change returns, and posting at the front runs it before messages already queued.
				new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> impl.getSupree().connect(
						impl.getPendingCall().getNumber(), impl.getPendingCall().getMediaType()));
			}
		});
	}

	@After
	public void destroyCallService() {
		// The main screen ends before the services are destroyed under it.
		endMainScreen();
		service.onDestroy();
		overlay.onDestroy();
	}

	/** Logs in (password: the user name with "-pass") once the network is up, until the call screen is there. */
	protected void loggedIn(String user) {
		loginAs(user, user + "-pass");
		networkUp();
		settle(() -> activity.getCallFragment() != null);
	}

	/** The system's word that the network is up, which the call service waits for. */
	protected void networkUp() {
		// Only the broadcast is sent; the app reads whatever active network onWifi or the test has
		// set.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/**
	 * What Android does with the call service once the app has stopped it and binds it no more:
	 * it ends, and the app's next start makes a new one, which hears that the network is up.
	 */
	protected void serviceEnds() {
		settle(() -> service.getServiceState() == ServiceState.SERVICE_DOWN);
		// Proves that the app stopped the service itself, and takes that stop off the shadow's
		// queue.
		assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.onDestroy();
		createService();
		// Cleared so that the new service's licence check passes only through pastTheLicenceCheck.
		grantCalls = false;
		networkUp();
	}

	/**
	 * Once the service checks the licence at its start: what AuthAtInitializationStateHandler
	 * does after a grant, with the SIP account that the app set. Calls placed from then on go out
	 * as after a grant at the call.
	 */
	protected void pastTheLicenceCheck() {
		settle(() -> service.getServiceState() == ServiceState.AUTHENTICATING_AT_INITIALIZATION);
		assertEquals(CallConstants.Result.SUCCESSFUL, impl.createAndSetupSupreeService());
		assertEquals(CallConstants.Result.SUCCESSFUL, impl.startupSupree());
		// Set before the wait below, so a call placed during registration goes out at once.
		grantCalls = true;
		// The registration that follows also waits on the app's other threads: the clock goes on
		// slower than real time, so a push's 1 s spam check doesn't end the service before it is
		// ready, even on a busy machine.
		settle(() -> service.getServiceState() != ServiceState.AUTHENTICATING_AT_INITIALIZATION
				&& service.getServiceState() != ServiceState.CONFIGURING, 1);
	}

	/** Runs the main looper, its clock going on, until the condition holds. */
	protected void settle(BooleanSupplier condition) {
		settle(condition, 100);
	}

	/** Runs the main looper, its clock going on by the given step each 10 ms, until the condition holds. */
	protected void settle(BooleanSupplier condition, long stepMillis) {
		// The 20 s limit is real time, not looper time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out in " + service.getServiceState() + "; the screen shows: "
						+ texts(activity.getWindow().getDecorView()));
			}
			pass(stepMillis);
			try {
				// The sleep lets the app's other threads run. With a 100 ms step the looper clock
				// runs about 10 times faster than real time; with 1 ms it runs about 10 times
				// slower.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the test instead of being swallowed.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the app's delayed steps run. */
	protected void pass(long millis) {
		// Moves the main looper's clock forward and runs every message that falls due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
