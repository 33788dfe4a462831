/*
 * Declares the contract each service-state handler fulfils: enter and leave bracket a transition,
 * the on* methods receive events from the session, network, telephony, audio, licensing and ICE
 * layers, and the remaining methods carry registration, authentication and call operations. Most
 * operations report their outcome as a Result value.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.audioengine.SFAudioEngine.Dtmf;
import jp.co.brarara.audioengine.SFAudioEngine.IceCandidateType;
import jp.co.brarara.audioengine.SFAudioEngine.IceComponentType;
import jp.co.brarara.callcontroller.CallConstants.AudioOutputDevice;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;

interface IStateHandler {
	// common
	public Result enter(ServiceState prevState);
	/**
	 * leave receives the state being moved to, mirroring enter, which receives the state being
	 * left, so a handler knows both ends of a transition.
	 */
	public Result leave(ServiceState postState);
	// own
	public void onSessionIdle(Result result);
	public void onSessionCalling(Result result);
	public void onSessionCallingRingback(Result result);
	public void onSessionRinging(Result result);
	public void onSessionRingingExpired();
	public void onSessionConnected(Result result);
	public void onSessionDisconnecting(Result result);
	public void onNetworkDisconnected();
	/**
	 * Both the new and the previous network are passed so an implementation can compare them, and
	 * it returns a Network value.
	 */
	public Network onNetworkConnected(Network newNetwork, Network oldNetwork);
	public void onAudioError(Result result);
	public void onCompleteBusyTone();
	public void onCompleteAnsweringRecording();
	public void onCompleteOnCallRecording();
	public void onCompletePlayAudio(AudioPlaying type);
	public void on3GOffHook();
	public void on3GRinging();
	public void on3GIdle();
	/**
	 * Supplies the codec candidates and the remote address and port before audio is started.
	 */
	public void onPrepareAudio(int techType, IPCEncodingInfo[] encodingList, String destIpaddr, int destPortnum);
	/**
	 * Unlike most callbacks, reports success as a primitive boolean; the two crypto infos and the
	 * RTP and RTCP ports describe the send and receive directions of the media stream.
	 */
	public boolean onStartAudio(IPCEncodingInfo encoding, String remoteCname, int transmitTechType, int receiveTechType, IPCMediaCryptoInfo sendCryptoInfo, IPCMediaCryptoInfo receiveCryptoInfo, Dtmf dtmf, int receiveRtpPort, int receiveRtcpPort);
	/**
	 * Returns a boxed Boolean, so an implementation can return null as a third outcome besides
	 * true and false.
	 */
	public Boolean onSetupAudioCrypto(IPCEncodingInfo[] encodingList, long hwnd, String iceIfname);
	/**
	 * Takes the same receive RTP port and ICE interface name used when setting up crypto.
	 */
	public void onClearAudioCrypto(int receiveRtpPort, String iceIfname);
	public void onStopAudio();
	public void onSupreeIdle(Result result);
	public void onSupreeInit(Result result);
	public void onSupreeInactive(Result result);
	public void onSupreeStarting(Result result);
	public void onSupreeStopping(Result result);
	public void onCompleteAuthUser(LicenseState state, String message, Result result);
	public void onCompleteAuthAtCall(Result result);
	public void onCompleteAuthAtInitialization(Result result);
	public void onIceCompleted(MediaType mediaType, Result result, IceComponentType componentType, IceCandidateType candidateType, String ifname, int ifcls);

	// business
	// -service state
	public Result startRegister();
	public Result stopRegister();
	/**
	 * The only registration or authentication operation that takes an argument: the URL to
	 * authenticate against.
	 */
	public Result startAuthentication(String url);
	public Result abortAuthentication();
	public void onReinitialization();
	// -media
	public Result answer(String destTelephonenumber);
	/**
	 * Unlike answer, connect also takes the MediaType of the outgoing call.
	 */
	public Result connect(String destTelephonenumber, MediaType mediaType);
	public void disconnect();
	/**
	 * threshold is passed through with the recording path; its unit depends on the implementation.
	 */
	public Result startAudioRecording(String path, int threshold);
	public void stopAudioRecording();
	public String getRemoteTelephoneNumber();
	public MediaType getMediaType();
	public Result muteMic(boolean mute);
	public Result muteRingtone(boolean mute);
	public Result changeSpeaker(AudioOutputDevice speaker);
	/**
	 * Query counterpart to muteMic, reporting the current microphone mute state.
	 */
	public boolean isMicMute();

}
