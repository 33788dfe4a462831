/*
 * Handles the state in which a licence check runs before an outgoing call, which is held as the
 * pending call, is placed. When the check completes, the handler either connects the pending call
 * through Supree or returns the service to READY with a reason. A 3G ring, off-hook or user
 * disconnect aborts the licence check. Audio and crypto callbacks go unchanged to the shared base
 * implementations. Leaving always clears the pending call, so the getters fall back to OTHER_MEDIA
 * and an empty number when it is absent.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.audioengine.SFAudioEngine;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallControllerImpl.CallInfo;

class AuthAtCallStateHandler extends StateHandler {


	AuthAtCallStateHandler(final CallControllerImpl impl) {
		super(impl);
	}


	@Override
	public Result leave(final ServiceState next) {
		LogUtil.trace(Tag, "leave");
		// The tone keeps playing only when the next state is CALLING; any other next state stops
		// it.
		if(next != ServiceState.CALLING) {
			mImpl.getTone().stop();
		}
		mImpl.setPendingCall(null);
		return Result.SUCCESSFUL;
	}


	@Override
	public Result stopRegister() {
		LogUtil.trace(Tag, "stopRegister");
		LogUtil.trace(Tag, "Invalid State");
		return Result.INVALID_STATE;
	}


	@Override
	public MediaType getMediaType() {
		LogUtil.trace(Tag, "getMediaType");
		final CallInfo pendingCall = mImpl.getPendingCall();
		return (null != pendingCall) ? pendingCall.getMediaType() : MediaType.OTHER_MEDIA;
	}


	@Override
	public String getRemoteTelephoneNumber() {
		LogUtil.trace(Tag, "getRemoteTelephoneNumber");
		final CallInfo pendingCall = mImpl.getPendingCall();
		return (null != pendingCall) ? pendingCall.getNumber() : "";
	}


	@Override
	public void on3GRinging() {
		LogUtil.trace(Tag, "on3GRinging");
		mImpl.getLicensee().abort();
	}


	@Override
	public void on3GOffHook() {
		LogUtil.trace(Tag, "on3GOffHook");
		mImpl.getLicensee().abort();
	}


	@Override
	public void onCompleteAuthAtCall(final Result result) {
		LogUtil.trace(Tag, "onCompleteAuthAtCall >>");

		mImpl.showDenyReasonIfExists();

		final CallInfo pendd = mImpl.getPendingCall();
		final Supree supree = mImpl.getSupree();
		final CallState callState = supree.getCallState();
		// When Supree is not IDLE, the licence state is not consulted. The tone stops and connect
		// uses the pending data, or an empty number and OTHER_MEDIA if there is none. A failure
		// here is only logged and leaves the service state unchanged.
		if(callState != CallState.IDLE) {
			mImpl.getTone().stop();

			Result connectResult;
			connectResult = supree.connect(null != pendd ? pendd.getNumber() : "",
					null != pendd ? pendd.getMediaType() : MediaType.OTHER_MEDIA);
			if(connectResult != Result.SUCCESSFUL) {
				LogUtil.error(Tag, "connect error " + connectResult);
			}
		} else {
			final LicenseState status = mImpl.getLicensee().getLicensingState();
			switch (status) {
			// ERROR and IN_PROGRESS both give no usable licence outcome, so the service returns to
			// READY carrying the authentication result.
			case ERROR:
			case IN_PROGRESS:
				LogUtil.error(Tag, "getLicensingState error " + status);
				mImpl.getService().setServiceState(ServiceState.READY, result);
				break;
			default:
				if(null == pendd) {
					LogUtil.warn(Tag, "PendingCall is null");
					mImpl.getService().setServiceState(ServiceState.READY, Result.INVALID_STATE);
					break;
				}
				// An expired trial still allows audio calls but not video. For example, a pending
				// VIDEO_AUDIO or VIDEO call ends in READY with VIDEO_UNAVAILABLE, while an AUDIO
				// call goes on to connect.
				if(status == LicenseState.TRIAL_EXPIRED) {
					final MediaType mediaType = pendd.getMediaType();
					if(mediaType == MediaType.VIDEO_AUDIO ||
					   mediaType == MediaType.VIDEO) {
						LogUtil.info(Tag, "rejects video");
						mImpl.getService().setServiceState(ServiceState.READY, Result.VIDEO_UNAVAILABLE);
						break;
					}
				}
				setDefaultAudioSpeaker(pendd.getMediaType());		
				Result connectResult = mImpl.getSupree().connect(pendd.getNumber(), pendd.getMediaType());
				// A failed connect returns to READY with the licence result, not with
				// connectResult, which is only logged.
				if(connectResult != Result.SUCCESSFUL) {
					LogUtil.error(Tag, "connect error " + connectResult);
					mImpl.getService().setServiceState(ServiceState.READY, result);
				}
			}
		}
		LogUtil.trace(Tag, "onCompleteAuthAtCall <<");
	}


	@Override
	public void disconnect() {
		LogUtil.trace(Tag, "disconnect");
		LogUtil.trace(Tag, "cancel authentication");
		// Both the running licence check and Supree are stopped, since onCompleteAuthAtCall may
		// already have issued a connect.
		mImpl.getLicensee().abort();
		mImpl.getSupree().disconnect();
	}


	@Override
	public void onPrepareAudio(final int sessionId, final IPCEncodingInfo[] reqAudioCodec, final String receivedAudioAddress, final int receivedAudioPort) {
		LogUtil.trace(Tag, "onPrepareAudio");
		// Audio setup can arrive here once connect has been issued during this state, so it is
		// handled like any established call.
		onPrepareAudioImpl(sessionId, reqAudioCodec, receivedAudioAddress, receivedAudioPort);
	}


	@Override
	public boolean onStartAudio(final IPCEncodingInfo audioEncodingInfo, final String localAddress, final int localPort,
			final int sessionId, final IPCMediaCryptoInfo localAudioCryptInfo, final IPCMediaCryptoInfo remoteAudioCryptInfo,
			final SFAudioEngine.Dtmf dtmfType, final int localDtmfPayloadId, final int remoteDtmfPayloadId) {
		LogUtil.trace(Tag, "onStartAudio");
		return onStartAudioImpl(audioEncodingInfo,
				localAddress, localPort,
				sessionId,
				localAudioCryptInfo,
				remoteAudioCryptInfo,
				dtmfType,
				localDtmfPayloadId,
				remoteDtmfPayloadId);
	}


	@Override
	public void onStopAudio() {
		LogUtil.trace(Tag, "onStopAudio");
		onStopAudioImpl();
	}


	@Override
	public Boolean onSetupAudioCrypto(final IPCEncodingInfo[] audioCodec,
			final long localAudioSrtpCryptoContextIdentifier,
			final String remoteAudioSrtpCryptoContextKeys) {
		LogUtil.trace(Tag, "onSetupAudioCrypto");
		return onSetupAudioCryptoImpl(audioCodec, 
				localAudioSrtpCryptoContextIdentifier,
				remoteAudioSrtpCryptoContextKeys);
	}


	@Override
	public void onClearAudioCrypto(final int localAudioSrtpCryptoContextIdentifier, final String remoteAudioSrtpCryptoContextKeys) {
		LogUtil.trace(Tag, "onClearAudioCrypto");
		onClearAudioCryptoImpl(localAudioSrtpCryptoContextIdentifier, remoteAudioSrtpCryptoContextKeys);
	}


	private static final String Tag = "AuthAtCallStateHandler";
}
