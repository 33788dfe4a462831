/*
 * Gives tests a second phone that shares the engine with the call service, so they can place,
 * answer and end calls against it. The constructor makes this object the engine's callback
 * listener. It then creates and starts a UDP SIP service and one session for the given number, and
 * drains the main looper. Engine callbacks for its own service or session stop here, or are
 * accepted at once for media. The latest state of its own session and that state's reason are left
 * in the public fields for tests to read.
 */
package jp.co.brarara.callcontroller;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import jp.co.brarara.supree.SupreeEmbedded;

/**
 * The other phone: a second account registered on the engine stand-in, in the same process as
 * the call service. Its own events stay here and all others go on to the service.
 */
public class Peer implements SupreeEmbedded.SupreeCallbackListener {
	/**
	 * The same process-wide engine instance that the call service uses, so both accounts' events
	 * arrive through one listener.
	 */
	private final SupreeEmbedded engine = SupreeEmbedded.getInstance();
	private final CallService service;
	private final int serviceId;
	private final int sessionId;
	/**
	 * Latest state reported for this peer's own session; it starts IDLE and changes only in
	 * onChangeSessionState.
	 */
	public int state = SupreeEmbedded.SESSIONSTATE.IDLE;
	/**
	 * Reason code that came with the latest state change of the peer's own session.
	 */
	public int result;

	public Peer(CallService service, String number) {
		this.service = service;
		// Set before the service is created and started, so the callbacks those calls raise
		// already come here.
		engine.setCallback(this);
		// One-element out-parameter that receives the new service id, then is reused at the
		// session creation for the session id.
		int[] id = new int[1];
		engine.createService(id, SupreeEmbedded.SERVICETYPE.GENERIC_SIP_UDP);
		serviceId = id[0];
		engine.setLocalId(serviceId, number);
		engine.setSipServerAddress(serviceId, "127.0.0.1");
		engine.setSipLocalAddress(serviceId, "127.0.0.1");
		engine.startService(serviceId);
		engine.createSession(id, serviceId);
		sessionId = id[0];
		// Runs the tasks queued on the main looper, so callbacks posted while the service started
		// are delivered before the constructor returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void call(String number) {
		engine.connect(sessionId, number, SupreeEmbedded.MEDIATYPE.AUDIO, 0, 0);
	}

	public void hangUp() {
		engine.disconnect(sessionId);
	}

	public void answer() {
		// Connects the peer's own session with no number, which is how this class takes a call
		// ringing on it.
		engine.connect(sessionId, null, SupreeEmbedded.MEDIATYPE.AUDIO, 0, 0);
	}

	public void onChangeServiceState(int id, int newState, int reason) {
		// Events about the peer's own service are dropped; only other service ids reach the call
		// service.
		if (id != serviceId) service.onChangeServiceState(id, newState, reason);
	}

	public void onChangeSessionState(int id, int newState, int reason) {
		if (id != sessionId) {
			service.onChangeSessionState(id, newState, reason);
		} else {
			state = newState;
			result = reason;
		}
	}

	public boolean onPrepareMedia(int id, int transport, SupreeEmbedded.EncodingInfo[] list, String address, int[] port) {
		// The port is written before the id check, so it is set even for forwarded sessions, where
		// the service may write its own.
		port[0] = 40000;
		// For its own session the peer accepts at once, and the short-circuit keeps the service
		// from being asked.
		return id == sessionId || service.onPrepareMedia(id, transport, list, address, port);
	}

	public boolean onStartMedia(int id, int transport, SupreeEmbedded.EncodingInfo info, String address,
			int[] port, int direction, SupreeEmbedded.MediaCryptoInfo local, SupreeEmbedded.MediaCryptoInfo remote) {
		return id == sessionId || service.onStartMedia(id, transport, info, address, port, direction, local, remote);
	}

	public void onStopMedia(int id, int transport, int type) {
		if (id != sessionId) service.onStopMedia(id, transport, type);
	}

	public boolean onOfferedMedia(int id, int transport, SupreeEmbedded.EncodingInfo info, SupreeEmbedded.MediaCryptoInfo crypto) {
		return id == sessionId || service.onOfferedMedia(id, transport, info, crypto);
	}

	public void onChangeMediaState(int id, int newState, int reason) {}
	public void onOptionsCallback(int id, String[] data, int reason) {}
	/**
	 * Returns false for every id, including the service's sessions, which are not forwarded here.
	 */
	public boolean onSetupMediaCrypto(int id, SupreeEmbedded.EncodingInfo[] set, long crypto, String uuid) { return false; }
	public void onClearMediaCrypto(int id, String uuid) {}
	public void onUserCallback(Object data) {}
}
