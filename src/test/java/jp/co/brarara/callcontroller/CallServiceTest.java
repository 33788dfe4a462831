package jp.co.brarara.callcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallConstants.VideoInputDevice;
import licenceserver.LicenceServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The call service on the engine stand-ins, with the licence server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
	private static HttpServer licenceServer;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<>();

	@BeforeClass
	public static void startLicenceServer() throws Exception {
		licenceServer = LicenceServer.start(0);
		System.setProperty(Licensee.ServerProperty,
				"http://127.0.0.1:" + licenceServer.getAddress().getPort() + "/licence");
	}

	@AfterClass
	public static void stopLicenceServer() {
		licenceServer.stop(0);
	}

	@Before
	public void setUpNetwork() throws Exception {
		ShadowAlarmManager.setAutoSchedule(true);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setMacAddress("02:00:5e:10:00:01");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void controllerReachesLicenceCheckAndShowsRefusal() throws Exception {
		CallService service = Robolectric.buildService(CallService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, CallService.class), service.onBind(null));
		CallController controller = new CallController(app, "main");
		controller.addCallListener(new Recorder());
		assertEquals(Result.SUCCESSFUL, controller.onCreate());
		idle();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("error SFLC_AUTH_ERROR");

		assertEquals(ServiceState.AUTHENTICATING_AT_INITIALIZATION, service.getServiceState());
		assertEquals(ControllerState.INIT, controller.getCallControllerState());
		assertEquals(LicenseState.ERROR, controller.getTrialState());
		assertEquals("License authentication failed.",
				app.getString(controller.getErrorStringResource(Result.SFLC_AUTH_ERROR)));
		assertEquals(LicenceServer.REASON, ShadowToast.getTextOfLatestToast());
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(String event) throws InterruptedException {
		for (int i = 0; i < 500 && !events.contains(event); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(event + " not in " + events, events.contains(event));
	}

	/** Records what CallController tells its listener. */
	private class Recorder implements ICallListener {
		public void onChangePreview(SurfaceView view, VideoInputDevice device) {}
		public void onChangeCallState(CallState state, Result reason) { events.add("call " + state); }
		public void onChangeCallControllerState(ControllerState state, Result reason) { events.add("controller " + state); }
		public void onError(Result reason) { events.add("error " + reason); }
		public void onCompleteAuthentication(LicenseState state, Result reason) { events.add("auth " + state + " " + reason); }
		public void onCompleteRecordingAudio(Result reason) {}
		public void onCompletePlayAudioFile(Result reason) {}
		public void onIceCompleted(MediaType type, Result reason, int component, int candidate, String address, int port) {}
	}
}
