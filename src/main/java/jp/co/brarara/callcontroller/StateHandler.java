/*
 * Base class for the call controller's state handlers, giving every IStateHandler method a
 * default. Requests such as connect or answer mostly return INVALID_STATE, and engine callbacks
 * mostly map straight onto a ServiceState change on the service reached through
 * CallControllerImpl. Subclasses override per state and reuse the protected *Impl helpers, which
 * carry the shared logic for ending a session, preparing, starting and stopping audio, media
 * crypto and ICE completion. Audio goes through a fixed sequence. onPrepareAudioImpl sets the
 * crypto type and binds the local session. onStartAudioImpl stores an AudioCallInfo, then either
 * feeds ICE candidates or starts audio directly. onIceCompletedImpl later reads that stored
 * AudioCallInfo to start audio, so it must come after onStartAudioImpl.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import jp.co.brarara.audioengine.SFAudioEngine.CryptoType;
import jp.co.brarara.audioengine.SFAudioEngine.Dtmf;
import jp.co.brarara.audioengine.SFAudioEngine.IceCandidateType;
import jp.co.brarara.audioengine.SFAudioEngine.IceComponentType;
import jp.co.brarara.audioengine.SFAudioEngine.Proto;
import jp.co.brarara.callcontroller.CallControllerImpl.AudioCallInfo;

/**
 * Holds no per-state data of its own: each handler works through the one CallControllerImpl passed
 * in, which owns the service, Supree, audio, tone, notifier, config and timer.
 */
abstract class StateHandler implements IStateHandler {

	private static final String Tag = "StateHandler";

	protected static final String[] QvgaOnlyDevices = new String[] {
		"Galaxy Nexus",
		"SO-01E"
	};

	/**
	 * Set once in the constructor and used by every method to reach the controller's
	 * collaborators, so it must not be null.
	 */
	protected CallControllerImpl mImpl;

	StateHandler(CallControllerImpl impl) {
		mImpl = impl;
	}

	/*** IStateHandler's implementation ***/
	public CallConstants.Result enter(ServiceState prevState) {
		// Entering or leaving a state succeeds with no work by default, so states that need no
		// setup or teardown need not override these.
		LogUtil.trace(Tag, "enter");
		LogUtil.trace(Tag, "Nothing to do");
		return CallConstants.Result.SUCCESSFUL;
	}

	public CallConstants.Result leave(ServiceState nextState) {
		LogUtil.trace(Tag, "leave");
		LogUtil.trace(Tag, "Nothing to do");
		return CallConstants.Result.SUCCESSFUL;
	}

	/**
	 * Outgoing calls are refused unless a subclass for a state that allows them overrides this.
	 */
	public CallConstants.Result connect(String phoneNumber, CallConstants.MediaType mediaType) {
		LogUtil.trace(Tag, "connect");
		LogUtil.trace(Tag, "Invalid state");
		return CallConstants.Result.INVALID_STATE;
	}

	/**
	 * Unlike most requests, hang-up is not gated by state: it always asks Supree to disconnect,
	 * whatever state the handler is in.
	 */
	public void disconnect() {
		LogUtil.trace(Tag, "disconnect");
		mImpl.getSupree().disconnect();
	}

	public CallConstants.Result answer(String promotionCode) {
		LogUtil.trace(Tag, "answer");
		LogUtil.trace(Tag, "Invalid state");
		return CallConstants.Result.INVALID_STATE;
	}

	public CallConstants.Result startAuthentication(String promotionCode) {
		LogUtil.trace(Tag, "startAuthentication");
		LogUtil.trace(Tag, "Invalid state");
		return CallConstants.Result.INVALID_STATE;
	}

	/**
	 * Aborting authentication is also allowed in every state and reports SUCCESSFUL without
	 * checking what abort did.
	 */
	public CallConstants.Result abortAuthentication() {
		LogUtil.trace(Tag, "abortAuthentication");

		mImpl.getLicensee().abort();
		return CallConstants.Result.SUCCESSFUL;
	}

	public CallConstants.Result startAudioRecording(String path, int seconds) {
		LogUtil.trace(Tag, "startAudioRecording");
		LogUtil.trace(Tag, "Invalid state");
		return CallConstants.Result.INVALID_STATE;
	}

	/**
	 * Timer 103 is cancelled before the recorder is stopped whether or not it is pending, and
	 * neither call checks the recording state, so this can run from any state.
	 */
	public void stopAudioRecording() {
		LogUtil.trace(Tag, "stopAudioRecording");

		// as sure
		mImpl.getTimer().cancel(103);

		mImpl.getAudio().stopRecording();
	}

	public CallConstants.Result muteMic(boolean doMute) {
		LogUtil.trace(Tag, "muteAudio");
		LogUtil.trace(Tag, "Invalid state");
		return CallConstants.Result.INVALID_STATE;
	}
	/**
	 * With no call there is nothing to mute, so the default reports an unmuted mic.
	 */
	public boolean isMicMute() {
		LogUtil.trace(Tag, "isMicMute");
		return false;
	}

	/**
	 * Speaker routing is not gated by state; the audio controller's result is passed through
	 * unchanged.
	 */
	public CallConstants.Result changeSpeaker(CallConstants.AudioOutputDevice output) {
		LogUtil.trace(Tag, "changeSpeaker");
		return mImpl.getAudio().changeSpeaker(output);
	}

	public CallConstants.MediaType getMediaType() {
		LogUtil.trace(Tag, "getMediaType");
		return CallConstants.MediaType.OTHER_MEDIA;
	}

	/**
	 * Only a mute request does anything, stopping the RT tone; an unmute request does nothing
	 * here, and the result returned is INVALID_STATE either way.
	 */
	public CallConstants.Result muteRingtone(boolean doMute) {
		LogUtil.trace(Tag, "muteRingtone");

		if (doMute) {
			mImpl.getTone().stop(TonePlayer.Tone.RT);
		}
		return CallConstants.Result.INVALID_STATE;
	}

	/**
	 * An empty string, not null, stands for no remote party.
	 */
	public String getRemoteTelephoneNumber() {
		LogUtil.trace(Tag, "getRemoteTelephoneNumber");
		return "";
	}

	public CallConstants.Result startRegister() {
		LogUtil.trace(Tag, "startRegister");
		LogUtil.trace(Tag, "Invalid state");
		return CallConstants.Result.INVALID_STATE;
	}

	public CallConstants.Result stopRegister() {
		LogUtil.trace(Tag, "stopRegister");
		return stopRegisterImpl();
	}
	/**
	 * Result depends on the controller state: when it is IDLE, Supree is really stopped and its
	 * result returned; otherwise only the Supree service object is deleted and the state forced to
	 * STOPPED, and SUCCESSFUL is returned.
	 */
	protected CallConstants.Result stopRegisterImpl() {
		LogUtil.trace(Tag, "stopRegisterImpl");

		CallConstants.ControllerState callState
			= mImpl.getService().getCallControllerState();

		CallConstants.Result result = CallConstants.Result.SUCCESSFUL;
		if (callState == CallConstants.ControllerState.IDLE) {
			result = mImpl.stopSupree();

		} else {
			LogUtil.trace(Tag, "change state only");
			mImpl.deleteSupreeService();
			mImpl.getService().setServiceState(ServiceState.STOPPED,
					CallConstants.Result.SUCCESSFUL);
		}

		return result;
	}

	/**
	 * Any audio engine error ends the current call; the error code itself is only logged.
	 */
	public void onAudioError(CallConstants.Result result) {
		LogUtil.trace(Tag, "onAudioError (" + result + ")");

		mImpl.getSupree().disconnect();
	}

	public CallConstants.Network onNetworkConnected(
			CallConstants.Network currentNetwork,
			CallConstants.Network newNetwork)
	{
		// A newly connected network gets the same handling as a lost one, reporting
		// WIFI_DISCONNECTED and moving to FORCE_STOPPING, and newNetwork is returned as the
		// network now in use.
		LogUtil.trace(Tag, "onNetworkConnected >> current = " + currentNetwork + ", connected = " + newNetwork);

		onNetworkDisconnectedImplOnIdle();

		LogUtil.trace(Tag, "onNetworkConnected <<");
		return newNetwork;
	}

	public void onNetworkDisconnected() {
		LogUtil.trace(Tag, "onNetworkDisconnected >>");

		onNetworkDisconnectedImplOnIdle();

		LogUtil.trace(Tag, "onNetworkDisconnected <<");
	}

	public void on3GRinging() {
		LogUtil.trace(Tag, "on3GRinging");
		LogUtil.trace(Tag, "Nothing to do");
	}

	public void on3GOffHook() {
		LogUtil.trace(Tag, "on3GOffHook");
		LogUtil.trace(Tag, "Nothing to do");
	}

	public void on3GIdle() {
		LogUtil.trace(Tag, "on3GIdle");
		LogUtil.trace(Tag, "Nothing to do");
	}

	/**
	 * The Supree engine callbacks map one to one onto service states, passing the reason through:
	 * init and inactive both give REGISTRATION_FAILED, starting gives CONFIGURING, idle gives
	 * READY and stopping gives STOPPING.
	 */
	public void onSupreeInit(CallConstants.Result reason) {
		LogUtil.trace(Tag, "onSupreeInit");
		LogUtil.trace(Tag, "change state only");
		mImpl.getService().setServiceState(ServiceState.REGISTRATION_FAILED, reason);
	}

	public void onSupreeStarting(CallConstants.Result reason) {
		LogUtil.trace(Tag, "onSupreeStarting");
		LogUtil.trace(Tag, "change state only");
		mImpl.getService().setServiceState(ServiceState.CONFIGURING, reason);
	}

	public void onSupreeIdle(CallConstants.Result reason) {
		LogUtil.trace(Tag, "onSupreeIdle");
		LogUtil.trace(Tag, "change state only");
		mImpl.getService().setServiceState(ServiceState.READY, reason);
	}

	public void onSupreeInactive(CallConstants.Result reason) {
		LogUtil.trace(Tag, "onSupreeInactive");
		LogUtil.trace(Tag, "change state only");
		mImpl.getService().setServiceState(ServiceState.REGISTRATION_FAILED, reason);
	}

	public void onSupreeStopping(CallConstants.Result reason) {
		LogUtil.trace(Tag, "onSupreeStopping");
		LogUtil.trace(Tag, "change state only");
		mImpl.getService().setServiceState(ServiceState.STOPPING, reason);
	}

	public void onSessionIdle(CallConstants.Result reason) {
		LogUtil.trace(Tag, "onSessionIdle");
		LogUtil.trace(Tag, "Invalid state");
		// The state is left unchanged here; only a non-successful reason reaches the user, through
		// the notifier.
		if (reason != CallConstants.Result.SUCCESSFUL) {
			mImpl.getNotifier().notifyError(reason);
		}
	}

	public void onSessionCalling(CallConstants.Result reason) {
		LogUtil.trace(Tag, "onSessionCalling");

		mImpl.getService().setServiceState(ServiceState.CALLING, reason);
	}

	public void onSessionCallingRingback(CallConstants.Result reason) {
		LogUtil.trace(Tag, "onSessionCallingRingbak");

		// The state changes first, so CALLING_RINGBACK holds even when the tone below fails to
		// play.
		mImpl.getService().setServiceState(ServiceState.CALLING_RINGBACK, reason);

		// The ringback tone plays only while the audio engine is not running, so it never competes
		// with live call audio; it plays through the currently selected speaker.
		if (!mImpl.getAudio().isRunning()) {
			// Play ringback tone.
			CallConstants.Result result =
					mImpl.getTone().play(TonePlayer.Tone.RBT,
										 mImpl.getAudio().getCurrentSpeaker(),
										 mImpl.getConfig());

			if (result != CallConstants.Result.SUCCESSFUL) {
				LogUtil.info(Tag, "failed to play tone.");

				// notify only
				mImpl.getNotifier().notifyError(result);
			}
		}
	}

	public void onSessionRinging(CallConstants.Result reason) {
		LogUtil.trace(Tag, "onSessionRinging");

		// A null TelephonyManager is treated as no cellular call, so the incoming session rings
		// normally.
		TelephonyManager tm
			= (TelephonyManager)
				mImpl.getService().getSystemService(Context.TELEPHONY_SERVICE);

		// check PSTN call
		if (tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			// While a cellular call is ringing or off hook, the incoming session is rejected at
			// once and the state never becomes RINGING.
			LogUtil.info(Tag, "Telephony call exists.");
			mImpl.getSupree().disconnect();

		} else {
			mImpl.getService().setServiceState(ServiceState.RINGING, reason);

			// INVITE RX

			Intent ringActivity
				= ActivityNotifier.createIntent(mImpl.getService().getApplicationContext(),
					"jp.co.brarara.livytalksmof.INCOMING");

			// Setup media type
			CallConstants.MediaType mediaType = mImpl.getSupree().getSetupMediaType();
			// The media type goes into the intent under MediaType's class name as its toValue
			// form, so the incoming-call screen must read it back with the same key.
			ringActivity.putExtra(CallConstants.MediaType.class.getName(), mediaType.toValue());

			// Set audio speaker
			setDefaultAudioSpeaker(mediaType);

			CallConstants.Result result
				= mImpl.getNotifier().kickActivity(mImpl.getService(), ringActivity, 0);
			// A failure to launch the activity is only logged; the session stays RINGING.
			if (result != CallConstants.Result.SUCCESSFUL) {
				LogUtil.trace(Tag, "timed out");
			}
		}
	}

	public void onSessionConnected(CallConstants.Result reason) {
		LogUtil.trace(Tag, "onSessionConnected");
		LogUtil.trace(Tag, "change state only");
		mImpl.getService().setServiceState(ServiceState.ONCALL, reason);
	}

	public void onSessionDisconnecting(CallConstants.Result reason) {
		LogUtil.trace(Tag, "onSessionDisconnected");
		LogUtil.trace(Tag, "change state only");
		mImpl.getService().setServiceState(ServiceState.DISCONNECTING, reason);
	}

	public void onCompleteAuthAtInitialization(CallConstants.Result result) {
		LogUtil.trace(Tag, "onCompleteAuthAtInitialization");

		mImpl.showDenyReasonIfExists();

		LogUtil.trace(Tag, "Nothing to do");
	}

	public void onCompleteAuthAtCall(CallConstants.Result result) {
		LogUtil.trace(Tag, "onCompleteAuthAtCall");

		mImpl.showDenyReasonIfExists();

		LogUtil.trace(Tag, "Nothing to do");
	}

	public void onCompleteAuthUser(CallConstants.LicenseState state,
							String promotionCode,
							CallConstants.Result result)
	{
		LogUtil.trace(Tag, "onCompleteAuthUser");

		// promotionCode must not be null when result is SUCCESSFUL, since its length is read; an
		// empty code is never saved, so an earlier stored code is kept.
		if (result == CallConstants.Result.SUCCESSFUL
		 && promotionCode.length() > 0) {

			Configurations config = mImpl.getConfig();

			// commit the Promotion Code
			config.setString(CallSettingsProvider.Key.PromotionCode,
					promotionCode);
		}

		// All three auth completion callbacks show any deny reason the controller holds, whatever
		// the result.
		mImpl.showDenyReasonIfExists();

		LogUtil.trace(Tag, "Nothing to do");
	}

	/**
	 * Timer, recording, tone and playback completions are ignored by default and only logged.
	 */
	public void onSessionRingingExpired() {
		LogUtil.trace(Tag, "onSessionRingingExpired");
		LogUtil.trace(Tag, "Invalid state");
	}

	public void onCompleteAnsweringRecording() {
		LogUtil.trace(Tag, "onCompleteAnsweringRecording");
		LogUtil.trace(Tag, "Invalid state");
	}

	public void onCompleteOnCallRecording() {
		LogUtil.trace(Tag, "onCompleteOnCallRecording");
		LogUtil.trace(Tag, "Invalid state");
	
	}

	public void onReinitialization() {
		LogUtil.trace(Tag, "onReinitialization");
		LogUtil.trace(Tag, "Invalid state");
	}

	public void onCompleteBusyTone() {
		LogUtil.trace(Tag, "onCompleteBusyTone");
		LogUtil.trace(Tag, "Invalid state");
	}

	public void onCompletePlayAudio(AudioPlaying target) {
		LogUtil.trace(Tag, "onCompleteAudioPlay (" + target + ")");
		LogUtil.trace(Tag, "Invalid state");
	}

	public void onPrepareAudio(int mediaConnectionId,
							   IPCEncodingInfo encInfo[],
							   String localIp,
							   int localPort)
	{
		LogUtil.trace(Tag, "onPrepareAudio");
		LogUtil.trace(Tag, "Invalid state");
	}

	public boolean onStartAudio(IPCEncodingInfo encInfo,
							 String remoteAddr,
							 int remotePort,
							 int media,
							 IPCMediaCryptoInfo localCryptInfo,
							 IPCMediaCryptoInfo remoteCryptInfo,
							 Dtmf dtmf,
							 int localDtmfPayloadType,
							 int remoteDtmfPayloadType)
	{
		// The default claims the audio start succeeded but starts nothing; only subclasses that
		// call onStartAudioImpl really start media.
		LogUtil.trace(Tag, "onStartAudio");
		LogUtil.trace(Tag, "Invalid state");
		return true;
	}

	public void onStopAudio() {
		LogUtil.trace(Tag, "onStopAudio");
		LogUtil.trace(Tag, "Invalid state");
	}

	public Boolean onSetupAudioCrypto(IPCEncodingInfo encInfo[],
							  long mediaCryptInfoKey,
							  String keyInfo)
	{
		LogUtil.trace(Tag, "onSetupAudioCrypto");
		LogUtil.trace(Tag, "Invalid state");
		// The default refuses crypto setup; subclasses delegate to onSetupAudioCryptoImpl.
		return false;
	}

	public void onClearAudioCrypto(int mediaConnectionId, String cryptoTag) {
		LogUtil.trace(Tag, "onClearAudioCrypto");
		LogUtil.trace(Tag, "Invalid state");
	}

	public void onIceCompleted(CallConstants.MediaType mediaType,
							   CallConstants.Result reason,
							   IceComponentType componentType,
							   IceCandidateType candidateType,
							   String address,
							   int port)
	{
		LogUtil.trace(Tag, "onIceCompleted");
		LogUtil.trace(Tag, "Invalid state");
	}

	protected void onNetworkDisconnectedImplOnIdle() {
		LogUtil.trace(Tag, "onNetworkDisconnectedImplOnIdle");
		LogUtil.trace(Tag, "change state only");
		// The loss is reported through the notifier first, and FORCE_STOPPING is then set with
		// SUCCESSFUL, so listeners learn the cause from the notification rather than from the
		// state's reason.
		mImpl.getNotifier().notifyError(CallConstants.Result.WIFI_DISCONNECTED);
		mImpl.getService().setServiceState(ServiceState.FORCE_STOPPING, CallConstants.Result.SUCCESSFUL);
	}

	protected void onNetworkDisconnectedImplOnCall() {
		LogUtil.trace(Tag, "onNetworkDisconnectedImplOnCall");

		LogUtil.trace(Tag, "Force disconnect current call.");
		// The on-call variant keeps the service running and only ends the current call after
		// reporting WIFI_DISCONNECTED.
		mImpl.getNotifier().notifyError(CallConstants.Result.WIFI_DISCONNECTED);
		mImpl.getSupree().disconnect();

		mImpl.getSupree().disconnect();
	}

	protected void onSessionIdleImpl(CallConstants.Result reason) {
		LogUtil.trace(Tag, "onSessionIdleImpl");

		// Picks the end state from how the last call went. For example, if the remote side hangs
		// up an answered call, the state is DISCONNECTED. If a remote caller hangs up before it is
		// answered (incoming and never connected), or the local side ends any call, the state is
		// READY.
		boolean isDstConnected
			= mImpl.getSupree().getLastCallDisconnectDirection()
				== CallConstants.CallDirection.REMOTE;

		boolean isMT
			= mImpl.getSupree().getLastCallConnectDirection()
				== CallConstants.CallDirection.REMOTE;

		boolean isCallMissed
			= !mImpl.getSupree().isLastCallConnected();

		if (isDstConnected && !(isMT && isCallMissed)) {
			// "Disconnected" state only when disconnected by the remote side,
			// except for a missed incoming call

			mImpl.getService().setServiceState(ServiceState.DISCONNECTED, reason);
		} else {
			// others go to "READY" state.
			mImpl.getService().setServiceState(ServiceState.READY, reason);
		}

		// stop to Toggle WakeLock
		mImpl.getReceivers().releaseWakeupCall();

		mImpl.setMicMuteMode(false);
	}

	protected void onPrepareAudioImpl(int confId,
										IPCEncodingInfo encInfo[],
									  	String localIp,
									  	int localPort)
	{
		LogUtil.trace(Tag, "onPrepareAudioImpl");
		// The codec dump is built only when trace logging is enabled.
		if (Configurations.LogTrace) {
			int len = encInfo.length;
			StringBuffer encDesc = new StringBuffer();
			for (int i = 0; i < len; i++) {
				encDesc.append(" bw=").append( encInfo[i].bandwidth
									).append(" cr=").append( encInfo[i].clockRate
									).append(" pt=").append( encInfo[i].defaultPayloadType
									).append(" enc=").append( encInfo[i].encodingName
									).append(" par=").append( encInfo[i].encodingParam
									).append(" fmt=").append( encInfo[i].formatParam
									).append(" fr=").append( encInfo[i].frameRate
									).append(" mt=").append( encInfo[i].mediaType
									).append(" p=").append( encInfo[i].ptime
									);

				LogUtil.trace(Tag, encDesc.toString());
			}
		}

		AudioController audio = mImpl.getAudio();

		try {
			CryptoType cryptoType = CryptoType.SFAE_CRYPTO_TYPE_NONE;
			// Only connection id 1 gets the controller's supported crypto type; any other id keeps
			// SFAE_CRYPTO_TYPE_NONE.
			if (confId == 1) {
				int ct = mImpl.getSupportSupreeMediaCryptoType();
				cryptoType = AudioController.encodeAudioCryptoType(ct);
			}
			// A failed setCryptoType is only logged, and session setup still goes ahead.
			CallConstants.Result result = audio.setCryptoType(cryptoType);
			if (result != CallConstants.Result.SUCCESSFUL) {
				LogUtil.error(Tag, "setCryptoType failed");
			}

			int len = encInfo.length;
			// setupAudioSession is tried with the same local address and port up to encInfo.length
			// times, stopping at the first success; an empty array means no attempt, leaving the
			// audio idle.
			for (int i = 0; i < len; i++) {
				result = audio.setupAudioSession(mImpl.getLocalAddress(), localPort);
				if (result == CallConstants.Result.SUCCESSFUL) {
					LogUtil.trace(Tag, "audio port = " + localPort);
					break;
				}

				// try next
				LogUtil.error(Tag, "setupAudioSession error "
						+ result + " - " + localPort);
			}

			// ICE is switched off at prepare time; onStartAudioImpl drives ICE later through
			// iceAddRemoteCandidate and iceStartCheck.
			audio.iceSetEnable(false);
		} catch (RuntimeException e) {
			LogUtil.error(Tag, e);
		}

		try {
			// If setup left the audio idle, the call is ended through the service's post with a
			// delay of 0 instead of inline in this callback.
			if (audio.isIdle()) {
				LogUtil.error(Tag, "audio is idle");

				mImpl.getService().post(new Runnable() {
					public void run() {
						LogUtil.trace(Tag, "onPrepareAudioImpl - disconnect");
						mImpl.getSupree().disconnect();
					}
				}, 0);
			}
		} catch (RuntimeException e) {
			LogUtil.error(Tag, e);
		}
	}

	protected boolean onStartAudioImpl(IPCEncodingInfo encInfo,
							 		String remoteAddr,
							 		int remotePort,
							 		int media,
							 		IPCMediaCryptoInfo localCryptInfo,
							 		IPCMediaCryptoInfo remoteCryptInfo,
									Dtmf dtmf,
									int localDtmfPayloadType,
									int remoteDtmfPayloadType)
	{
		if (Configurations.LogTrace) {
			LogUtil.trace(Tag, "onStartAudioImpl >> (address="
					+ remoteAddr + ", port=" + remotePort
					+ ", dir=" + media
					+ ", localCryptInfo=" + localCryptInfo
					+ ", remoteCryptInfo = " + remoteCryptInfo
					);
		}
		// address family 2 is IPv6
		final Proto proto
			= (NetManager.DetectAddressFamily(mImpl.getLocalAddress())
				== 2)
					? Proto.SFAE_PROTO_IPV6
					: Proto.SFAE_PROTO_IPV4;

		try {

			// Any ringback or other tone is stopped before media starts.
			mImpl.getTone().stop();

			AudioController audio = mImpl.getAudio();

			int micDeviceId = audio.getMicDeviceId();
			int speakerDeviceId = audio.getSpeakerDeviceId();

			// The echo canceller flag is always passed to the audio controller, but type and level
			// are set only when it is available.
			boolean aecAvalable = mImpl.getService().isEchoCancellerAvailable();
			audio.setEchoCancellerAvailable(aecAvalable);
			if (aecAvalable) {
				audio.setEchoCancellerParameter(mImpl.getService().getEchoCancellerType(), mImpl.getService().getEchoCancellerLevel());
			}

			String decryptKey = null;
			// The remote side's key becomes the decrypt key; it stays null when the remote offered
			// no crypto.
			if (remoteCryptInfo != null) {
				decryptKey = remoteCryptInfo.keyInfo;
			}

			// The codec and key are stored on the controller so onIceCompletedImpl can start the
			// session later with the same values once ICE gives the remote RTP address.
			AudioCallInfo info = new AudioCallInfo();
			info.setEncodingName(encInfo.encodingName);
			info.setDefaultPayloadType(encInfo.defaultPayloadType);
			info.setKeyInfo(decryptKey);
			mImpl.setAudioCallInfo(info);


			// ICE runs only for non-NGN IPv4. Each remote audio candidate is added and null
			// entries are skipped. A failed add or iceStartCheck returns false at once. With zero
			// candidates the error is logged and no ICE check starts.
			if (!mImpl.getService().isNgn()
				&& proto == Proto.SFAE_PROTO_IPV4) { // for V4

				LogUtil.trace(Tag, "Start Ice Processing...");

				// V4, ICE start processing
				IPCRemoteCandidate ice;
				int size = mImpl.getSupree().getRemoteCandidateCount(CallConstants.MediaType.AUDIO);
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						ice = mImpl.getSupree().getRemoteCandidate(
								CallConstants.MediaType.AUDIO, i);
						if (ice != null) {
							CallConstants.Result result = audio.iceAddRemoteCandidate(
									IceComponentType.getEnumFromValue(ice.componentId),
									IceCandidateType.getEnumFromValue(ice.candidateType),
									ice.foundation, ice.priority, ice.address, ice.port);

							if (result != CallConstants.Result.SUCCESSFUL) {
								Log.e(Tag, "onStartMedia << (AUDIO iceAddRemoteCandidate fail!)");
								return false;
							}
						}
					}
					CallConstants.Result result = audio.iceStartCheck();
					if (result != CallConstants.Result.SUCCESSFUL) {
						Log.e(Tag, "onStartMedia << (iceStartCheck fail!!!)");
						return false;
					}
				} else {
					Log.e(Tag, "onStartMedia << (Cannot found Remote Candidate!!!)");
				}
			}

			// Audio starts directly for NGN, IPv6 or an enabled relay server. With a relay server
			// on non-NGN IPv4, both the ICE path above and this direct start run.
			if (mImpl.getService().isNgn()
				|| proto == Proto.SFAE_PROTO_IPV6
				|| mImpl.getService().isRelayServerEnable()) {

				LogUtil.trace(Tag, "Start Call without Ice processing: IPv6/NGN/RelayServerEnable");

				CallConstants.Result result
					= audio.startAudioSession(micDeviceId,
				  							  speakerDeviceId,
				  							  encInfo.encodingName,
				  							  encInfo.defaultPayloadType,
				  							  remoteAddr,
				  							  remotePort,
				  							  mImpl.getMicMuteMode(),
				  							  decryptKey,
				  							  dtmf,
				  							  localDtmfPayloadType,
				  							  remoteDtmfPayloadType
											  );
				// A failed direct start is only logged here; the running check below or the
				// engine's callbacks act on it.
				if (result != CallConstants.Result.SUCCESSFUL) {
					LogUtil.trace(Tag, "onStartMedia << (audio=false)");
				}

			} // NGN || IPv6 || relayserver 
		} catch (RuntimeException e) {
			LogUtil.error(Tag, e);
		}

		// The running check covers only NGN and IPv6, since those always took the direct path; on
		// the ICE path the same check happens in onIceCompletedImpl.
		if (mImpl.getService().isNgn() || proto == Proto.SFAE_PROTO_IPV6) {
			try {
				if (!mImpl.getAudio().isRunning()) {
					LogUtil.error(Tag, "audio is not running");
					mImpl.getSupree().disconnect();
				}
			} catch (RuntimeException e) {
				LogUtil.error(Tag, e);
			}
		}

		// True on every path except the two ICE failures above, including when a RuntimeException
		// was caught.
		return true;
	}

	protected void onStopAudioImpl() {
		LogUtil.trace(Tag, "onStopAudioImpl");
		try {
			mImpl.getAudio().stopAudioSession();

			// Mic mute is cleared only if stopAudioSession did not throw.
			mImpl.setMicMuteMode(false);

		} catch (RuntimeException e) {
			LogUtil.error(Tag, e);
		}
	}

	protected boolean onSetupAudioCryptoImpl(IPCEncodingInfo encInfo[],
									  long mediaCryptInfoKey,
									  String keyInfo)
	{
		LogUtil.trace(Tag, "onSetupAudioCryptoImpl");
		try {

			// The local encrypt key from the audio engine is handed to Supree with the "inline"
			// method. The remote keyInfo is set as the decrypt key only when it is non-empty. Any
			// missing key or failed step returns false, while a caught RuntimeException still
			// returns true.
			String encryptKey = mImpl.getAudio().getEncryptKey();
			LogUtil.trace(Tag, "mediaCryptInfoKey :" + mediaCryptInfoKey);
			if(encryptKey == null) {
				LogUtil.error(Tag, "getEncryptKey failed");
				return false;
			}
			CallConstants.Result result = mImpl.getSupree().setMediaCryptoInfo(mediaCryptInfoKey, "inline", encryptKey, "");
			if(result != CallConstants.Result.SUCCESSFUL) {
				LogUtil.error(Tag, "setMediaCryptoInfo failed");
				return false;
			}

			if(keyInfo != null && !keyInfo.isEmpty()) {
				result = mImpl.getAudio().setDecryptKey(keyInfo);
				if (result != CallConstants.Result.SUCCESSFUL) {
					LogUtil.error(Tag, "setDecryptKey failed");
					return false;
				}
			}

		} catch (RuntimeException e) {
			LogUtil.error(Tag, e);
		}

		return true;
	}

	/**
	 * Clearing crypto needs no work by default.
	 */
	protected void onClearAudioCryptoImpl(int mediaConnectionId, String cryptoTag) {
		LogUtil.trace(Tag, "onClearAudioCryptoImpl");
	}
  
	protected void setDefaultAudioSpeaker(CallConstants.MediaType mediaType) {
		LogUtil.trace(Tag, "setDefaultAudioSpeaker");

		CallConstants.Result result = CallConstants.Result.PROGRAM_ERROR;

		AudioController audio = mImpl.getAudio();

		// Calls other than video are routed to the ear speaker, and video calls keep the current
		// output. Only SFAE_FATAL_ERROR is reported and ends the call; other routing errors are
		// only logged.
		if (mediaType != CallConstants.MediaType.VIDEO_AUDIO) {
			LogUtil.trace(Tag, "setDefaultAudioSpeaker changes");
			result = audio.changeSpeaker(CallConstants.AudioOutputDevice.EAR_SPEAKER);
			if (result != CallConstants.Result.SUCCESSFUL) {
				LogUtil.info(Tag, "changeSpeaker error "
						+ result);

				if (result == CallConstants.Result.SFAE_FATAL_ERROR) {

					// notify the user
					mImpl.getNotifier().notifyError(result);

					//disconnect
					mImpl.getSupree().disconnect();
				}
			}
		}
	}

	protected void onIceCompletedImpl(CallConstants.MediaType mediaType,
									  CallConstants.Result reason,
									  IceComponentType componentType,
									  IceCandidateType candidateType,
									  final String address,
									  final int port)
	{
		LogUtil.trace(Tag, "onIceCompletedImpl >>");

		// Only RTP completion is passed on to listeners; an RTCP result is handled below but not
		// reported.
		if(componentType == IceComponentType.SFAE_ICE_COMP_TYPE_RTP) {
			mImpl.getNotifier().notifyIceCompleted(mediaType, reason, componentType, candidateType, address, port);

		}
		try {
			if(reason == CallConstants.Result.SUCCESSFUL) {
				// On success the found address is stored on the AudioCallInfo that
				// onStartAudioImpl saved, under RTP or RTCP by component.
				AudioCallInfo info = mImpl.getAudioCallInfo();
				if(componentType == IceComponentType.SFAE_ICE_COMP_TYPE_RTP) {
					info.setRemoteRtpAddress(address);
					info.setRemoteRtpPort(port);
				} else if(componentType == IceComponentType.SFAE_ICE_COMP_TYPE_RTCP) {
					info.setRemoteRtcpAddress(address);
					info.setRemoteRtcpPort(port);
				}

				// Audio can start only once the RTP address is known, so an RTCP result arriving
				// first starts nothing.
				if(info.getRemoteRtpAddress() != null) {
					// RTPの宛先が揃ったので、通話開始
					AudioController audio = mImpl.getAudio();

					// This guard stops a second start when the RTCP result arrives after RTP,
					// since the RTP address is already set then.
					if (!mImpl.getAudio().isRunning()) {

						// DTMF settings are read from Supree at this point rather than stored in
						// AudioCallInfo.
						int dtmfType = mImpl.getSupree().getCurrentDtmfType();
						int localDtmfPayloadType = mImpl.getSupree().getDtmfLocalPayloadType();
						int remoteDtmfPayloadType = mImpl.getSupree().getDtmfRemotePayloadType();

						CallConstants.Result result
							= mImpl.getAudio().startAudioSession(audio.getMicDeviceId(),
							audio.getSpeakerDeviceId(),
							info.getEncodingName(),
							info.getDefaultPayloadType(),
							info.getRemoteRtpAddress(),
							info.getRemoteRtpPort(),
							mImpl.getMicMuteMode(),
							info.getKeyInfo(),
							CallConstants.getDtmfType(dtmfType),
							localDtmfPayloadType,
							remoteDtmfPayloadType
						);
						if (result != CallConstants.Result.SUCCESSFUL) {
							LogUtil.trace(Tag, "onIceCompleted << (Start audio=false)");
						}

						// If the session still is not running after the start attempt, the call is
						// ended.
						if (!mImpl.getAudio().isRunning()) {
							Log.e(Tag, "audio is not running");
							mImpl.getSupree().disconnect();
						}
					}
				}
			} else {
				// Only a failed RTP check ends the call; a failed RTCP check is ignored.
				if(componentType == IceComponentType.SFAE_ICE_COMP_TYPE_RTP) {
					// RTPのICEが失敗 ... 継続不能として切断
					Log.e(Tag, "Audio Ice failed!!!");
					// With a relay server enabled, a no-candidate failure is ignored, because
					// onStartAudioImpl already started audio on the direct path in that setup.
					if (reason == CallConstants.Result.SFAE_ICE_NO_CANDIDATE 
						&& mImpl.getService().isRelayServerEnable())
					{
						// relay-serverを使用する場合は、候補なしによるICE失敗は無視
						return;
					} else {
						mImpl.getSupree().disconnect();
					}
				}
			}
		} catch(RuntimeException ex) {
			ex.printStackTrace();
		}

		LogUtil.trace(Tag, "onIceCompletedImpl <<");
	}


	/**
	 * Holds one set of onIceCompleted arguments as package-visible fields, copied as given in the
	 * constructor.
	 */
	class IceCompleteInfo {
		public IceCompleteInfo(CallConstants.MediaType mediaType,
							   CallConstants.Result reason,
							   IceComponentType componentType,
							   IceCandidateType candidateType,
							   final String address,
							   final int port)
		{
			this.mediaType = mediaType;
			this.reason = reason;
			this.componentType = componentType;
			this.candidateType = candidateType;
			this.address = address;
			this.port = port;
		}

		CallConstants.MediaType mediaType;
		CallConstants.Result reason;
		IceComponentType componentType;
		IceCandidateType candidateType;
		String address;
		int port;
	}


	/**
	 * Static, so all handler instances share one value, which starts as null.
	 */
	protected static IceCompleteInfo mIceInfo = null;


}
