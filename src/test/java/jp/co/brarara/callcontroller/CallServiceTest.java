/*
 * Drives CallService and its CallControllerImpl through the licence check, SIP registration,
 * outgoing and incoming calls, in-call controls and commands refused in the wrong state, all on
 * Robolectric's paused main looper. Most tests build the service, write the SIP settings and send
 * a connectivity broadcast. They then call impl's create and startup methods directly to move past
 * the licence check. Peer objects act as the far end of a call. Each step is followed by idle() so
 * that queued main-thread work runs before the assertions. The licence server runs once per class,
 * and the service is destroyed after each test.
 */
package jp.co.brarara.callcontroller;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceView;


import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.audioengine.SFAudioEngine;
import jp.co.brarara.audioengine.SFAudioEngine.StreamDirection;
import jp.co.brarara.callcontroller.CallConstants.AudioOutputDevice;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.ControllerState;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallConstants.VideoInputDevice;
import jp.co.brarara.supree.SupreeEmbedded;
import licenceserver.LicenceServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The call service on the engine stand-ins, with the licence server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Event strings appended by Recorder; waitFor searches them for an exact match.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Service states in the order they were reached. The listener is added only after
	 * registration, so the list starts empty at READY.
	 */
	private final List<ServiceState> states = new ArrayList<>();
	private CallService service;
	/**
	 * Read by reflection from the service's private mImpl field, so renaming that field breaks
	 * every test that goes through serviceAtTheLicenceCheck.
	 */
	private CallControllerImpl impl;

	@BeforeClass
	public static void startLicenceServer() throws Exception {
		CallAppTestBase.startLicenceServer();
	}

	@AfterClass
	public static void stopLicenceServer() {
		CallAppTestBase.stopLicenceServer();
	}

	@Before
	public void setUpNetwork() throws Exception {
		// Runs before every test, so the connectivity broadcasts sent later find the network it
		// prepares.
		CallAppTestBase.onWifi(app);
	}

	@After
	public void destroyService() {
		// Some tests never build a service and leave this null.
		if (service != null) {
			service.onDestroy();
		}
	}

	@Test
	public void controllerReachesLicenceCheckAndShowsRefusal() throws Exception {
		// The shadow application is given this instance's binder, so CallController's bindService
		// reaches it instead of creating another service.
		service = Robolectric.buildService(CallService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, CallService.class), service.onBind(null));
		CallController controller = new CallController(app, "main");
		controller.addCallListener(new Recorder());
		assertEquals(Result.SUCCESSFUL, controller.onCreate());
		idle();
		// The broadcast starts the licence check. Its refusal arrives asynchronously, so waitFor
		// polls with sleeps instead of a single idle.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("error SFLC_AUTH_ERROR");

		// After the refusal the service stays in the authenticating state and the controller in
		// INIT. The failure shows through the error event, the ERROR trial state and a toast.
		assertEquals(ServiceState.AUTHENTICATING_AT_INITIALIZATION, service.getServiceState());
		assertEquals(ControllerState.INIT, controller.getCallControllerState());
		assertEquals(LicenseState.ERROR, controller.getTrialState());
		assertEquals("License authentication failed.",
				app.getString(controller.getErrorStringResource(Result.SFLC_AUTH_ERROR)));
		assertEquals(LicenceServer.REASON, ShadowToast.getTextOfLatestToast());
		// Notification 1 still reads Starting after the refusal.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Starting", shadowOf(shown).getContentText());
	}

	@Test
	public void registersWithTheSipSettings() {
		registeredService("201");
		assertEquals(ServiceState.READY, service.getServiceState());
		assertEquals(ControllerState.IDLE, service.getCallControllerState());
		assertEquals("201", service.getExtensionNumber());
		assertEquals("201", service.getExternalTelephoneNumber());
		// The address falls back to loopback here. The Wi-Fi test below shows that a set Wi-Fi
		// address is reported instead.
		assertEquals("127.0.0.1", service.getLocalAddress());
	}

	@Test
	public void registrationFailsWithoutSipServer() {
		// An empty server string passes the licence stage but makes registration fail, which
		// leaves the controller FAILED.
		registeredService("");
		assertEquals(ServiceState.REGISTRATION_FAILED, service.getServiceState());
		assertEquals(ControllerState.FAILED, service.getCallControllerState());
	}

	@Test
	public void outgoingCallRingsTalksAndHangsUp() {
		registeredService("201");
		Peer bob = new Peer(service, "202");
		// What AuthAtCallStateHandler does once a licence lets the call go out.
		assertEquals(Result.SUCCESSFUL, impl.getSupree().connect("202", MediaType.AUDIO));
		idle();
		// After one idle the peer sees the invite as INCOMING while this side reports
		// OUTGOING_RINGING.
		assertEquals(SupreeEmbedded.SESSIONSTATE.INCOMING, bob.state);
		assertEquals(CallState.OUTGOING_RINGING, service.getCallState());
		bob.answer();
		idle();
		assertEquals(CallState.CONNECTED, service.getCallState());
		assertTrue(impl.getAudio().isRunning());
		service.disconnect();
		idle();
		assertEquals(SupreeEmbedded.SESSIONSTATE.IDLE, bob.state);
		// The listener saw CALLING and CALLING_RINGBACK before the answer, ONCALL after it, and
		// READY after disconnecting. Audio runs only while the call is connected.
		assertEquals("[CALLING, CALLING_RINGBACK, ONCALL, READY]", states.toString());
		assertTrue(impl.getAudio().isIdle());
	}

	@Test
	public void incomingCallsAreAnsweredOrDeclined() {
		registeredService("201");
		Peer bob = new Peer(service, "202");
		bob.call("201");
		idle();
		assertEquals(CallState.INCOMING, service.getCallState());
		assertEquals("202", service.getRemoteTelephoneNumber());
		// The app answers by connecting the ringing call.
		assertEquals(Result.SUCCESSFUL, service.connect("202", MediaType.AUDIO));
		idle();
		assertEquals(CallState.CONNECTED, service.getCallState());
		assertEquals(SupreeEmbedded.SESSIONSTATE.CONNECTED, bob.state);
		bob.hangUp();
		idle();
		// A second incoming call is declined by disconnect while it rings, and the caller sees
		// that as BUSY.
		bob.call("201");
		idle();
		service.disconnect();
		idle();
		assertEquals(SupreeEmbedded.RESULT.BUSY, bob.result);
		// The first call shows RINGING, ONCALL, READY because it was answered; the second shows
		// RINGING, READY because it was declined.
		assertEquals("[RINGING, ONCALL, READY, RINGING, READY]", states.toString());
	}

	@Test
	public void aRingTurnedBackOnInVibrateModeVibrates() {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		registeredService("201");
		new Peer(service, "202").call("201");
		idle();
		assertEquals(CallState.INCOMING, service.getCallState());
		// Turning the ring tone back on in vibrate mode starts the vibrator.
		assertEquals(Result.SUCCESSFUL, service.muteRingTone(false));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void aDeviceStreamReadsBackItsDirection() {
		// Uses the audio engine singleton directly, with no service. Ids come back through
		// one-element arrays.
		SFAudioEngine engine = SFAudioEngine.getInstance();
		int[] conference = new int[1], stream = new int[1];
		engine.createConference(conference);
		engine.createStream(conference[0], stream);
		// The last argument, 3, is not checked; the test reads back only the direction.
		engine.setupDeviceStream(conference[0], stream[0], StreamDirection.SFAE_STREAM_DIRECTION_OUT, 3);
		StreamDirection[] direction = new StreamDirection[1];
		assertEquals(SFAudioEngine.SFAE_RESULT_SUCCESSFUL, engine.getDataDirection(conference[0], stream[0], direction));
		// The conference is deleted before the assertion, so it is removed even when the check
		// fails.
		engine.deleteConference(conference[0]);
		assertEquals(StreamDirection.SFAE_STREAM_DIRECTION_OUT, direction[0]);
	}

	@Test
	public void dtmfMuteAndSpeakerDuringACall() {
		registeredService("201");
		Peer bob = new Peer(service, "202");
		bob.call("201");
		idle();
		service.connect("202", MediaType.AUDIO);
		idle();
		assertEquals(Result.SUCCESSFUL, service.sendDtmf('5'));
		// 'x' is not a DTMF key and is refused with INVALID_PARAM.
		assertEquals(Result.INVALID_PARAM, service.sendDtmf('x'));
		assertEquals(Result.SUCCESSFUL, service.muteMic(true));
		assertTrue(service.isAudioMute());
		assertEquals(Result.SUCCESSFUL, service.muteMic(false));
		assertFalse(service.isAudioMute());
		// Calls start on the ear speaker. setSpeaker switches to the loudspeaker, and the change
		// reads back at once.
		assertEquals(AudioOutputDevice.EAR_SPEAKER, service.getCurrentSpeakerDevice());
		assertEquals(Result.SUCCESSFUL, service.setSpeaker(AudioOutputDevice.OUT_SPEAKER));
		assertEquals(AudioOutputDevice.OUT_SPEAKER, service.getCurrentSpeakerDevice());
		bob.hangUp();
		idle();
		// Once the peer hangs up, DTMF fails with the SFAE_ code, not with INVALID_STATE.
		assertEquals(Result.SFAE_INVALID_STATE, service.sendDtmf('5'));
	}

	@Test
	public void commandsOutOfTheirStateAreRefused() {
		service = Robolectric.buildService(CallService.class).create().get();
		// With no connectivity broadcast yet, the service sits in NETWORK_DOWN and refuses every
		// command below with INVALID_STATE.
		assertEquals(ServiceState.NETWORK_DOWN, service.getServiceState());
		assertEquals(Result.INVALID_STATE, service.startRegister());
		assertEquals(Result.INVALID_STATE, service.connect("202", MediaType.AUDIO));
		assertEquals(Result.INVALID_STATE, service.answer(""));
		assertEquals(Result.INVALID_STATE, service.muteMic(true));
		assertEquals(Result.INVALID_STATE, service.startAuthentication("code"));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// Once the network is up the service moves to the licence check, where stopRegister is
		// still refused.
		assertEquals(Result.INVALID_STATE, service.stopRegister());
		assertEquals(ServiceState.AUTHENTICATING_AT_INITIALIZATION, service.getServiceState());
	}

	@Test
	public void wifiAddressWithAHighLastOctetIsTheLocalAddress() throws Exception {
		WifiInfo wifi = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		// An address whose last octet is 200 must come back unchanged as the local address.
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.200"));
		registeredService("201");
		assertEquals(ServiceState.READY, service.getServiceState());
		assertEquals("192.168.1.200", service.getLocalAddress());
	}

	@Test
	public void createdEngineServiceReadsAsInitUntilStarted() {
		serviceAtTheLicenceCheck("201");
		// Creating the engine service without starting it leaves the controller at INIT. IDLE
		// follows only after startupSupree.
		assertEquals(Result.SUCCESSFUL, impl.createAndSetupSupreeService());
		assertEquals(ControllerState.INIT, impl.getSupree().getControllerState());
	}

	@Test
	public void codecSettingsBeforeTheServiceIsBound() {
		CallController controller = new CallController(app, "main");
		// With no bound service the saves do not hold: the getters return false and 2 whatever was
		// saved.
		controller.saveAutoCodecApp(true);
		controller.saveTypeCodecApp(1);
		assertFalse(controller.getAutoCodecApp());
		assertEquals(2, controller.getTypeCodecApp());
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(String event) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, running the main looper each round
		// so that posted callbacks reach Recorder.
		for (int i = 0; i < 500 && !events.contains(event); i++) {
			Thread.sleep(10);
			idle();
		}
		// The failure message lists the events that did arrive.
		assertTrue(event + " not in " + events, events.contains(event));
	}

	/**
	 * A service of this process registered with the SIP settings, as far as the state that
	 * follows the licence check: the check runs, and the test goes on from where a granted
	 * licence leads.
	 */
	private void registeredService(String server) {
		serviceAtTheLicenceCheck(server);
		// What AuthAtInitializationStateHandler does once a licence is granted.
		assertEquals(Result.SUCCESSFUL, impl.createAndSetupSupreeService());
		assertEquals(Result.SUCCESSFUL, impl.startupSupree());
		idle();
		// The listener is added after idle, so only transitions after READY are recorded.
		service.addServiceStateListener((s, from, to, reason) -> states.add(to));
	}

	/** A service of this process with the SIP settings, at the licence check that its start runs. */
	private void serviceAtTheLicenceCheck(String server) {
		service = Robolectric.buildService(CallService.class).create().get();
		impl = ReflectionHelpers.getField(service, "mImpl");
		// The settings are written before the broadcast, so they are in place when it starts the
		// service's licence check.
		Configurations config = impl.getConfig();
		config.setString(CallSettingsProvider.Key.Server, server);
		config.setString(CallSettingsProvider.Key.SipDomain, "127.0.0.1");
		config.setString(CallSettingsProvider.Key.SipExtension, "201");
		config.setString(CallSettingsProvider.Key.SipUser, "201");
		config.setString(CallSettingsProvider.Key.SipPassword, "secret");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// Callers go on from this state by calling impl directly.
		assertEquals(ServiceState.AUTHENTICATING_AT_INITIALIZATION, service.getServiceState());
	}

	/** Records what CallController tells its listener. */
	private class Recorder implements ICallListener {
		/**
		 * Only call, controller, error and auth callbacks are recorded, as strings such as "error
		 * SFLC_AUTH_ERROR" that waitFor matches exactly.
		 */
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
