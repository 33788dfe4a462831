/*
 * Handles events during an established call that is not being recorded. Entering from any state
 * other than IN3GCALL or ONCALL_RECORDING warns the app when the ringer mode is not normal, and an
 * ICE result held in mIceInfo is applied once and cleared. Incoming 3G activity mutes the
 * microphone and moves to IN3GCALL. Starting a recording arms the optional time-limit timer,
 * starts the recorder and moves to ONCALL_RECORDING, which OnCallRecordingStateHandler then
 * handles. ICE completion is passed to onIceCompletedImpl, the same routine enter uses for a held
 * result.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.media.AudioManager;

import jp.co.brarara.audioengine.SFAudioEngine;
import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * State handler class during a call.
 */
class OnCallStateHandler extends EstablishedStateHandler {

	/** Tag name for log output */
	private static final String Tag = "OnCallStateHandler";

	/**
	 * State handler class constructor during a call.
	 * @param impl Call controller implementation
	 */
	OnCallStateHandler(CallControllerImpl impl) {
		super(impl);
	}

	/** {@inheritDoc} */
	@Override
	public CallConstants.Result enter(ServiceState prev) {
		LogUtil.trace(Tag, "enter");

		// Entries from IN3GCALL or ONCALL_RECORDING skip the ringer check, so returning from those
		// states does not repeat the warning.
		if (prev != ServiceState.IN3GCALL && prev != ServiceState.ONCALL_RECORDING) {
			AudioManager am = (AudioManager)mImpl.getService().getSystemService(Context.AUDIO_SERVICE);
			assert(am != null);
			if (am != null) {
				// Notify app of MANNER_MODE when the ringer mode is not normal.
				if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
					mImpl.getNotifier().notifyError(CallConstants.Result.MANNER_MODE);
				}
			}
		}

		// An ICE result held at entry is applied now and then set to null so it is never applied
		// twice.
		if (mIceInfo != null) {
			onIceCompletedImpl(mIceInfo.mediaType,
							   mIceInfo.reason,
							   mIceInfo.componentType,
							   mIceInfo.candidateType,
							   mIceInfo.address,
							   mIceInfo.port);
			mIceInfo = null;
		}
		return super.enter(prev);
	}

	/**
	 * Temporally mute the microphone.
	 */
	private void muteTemporary() {
		CallConstants.Result result;
		result = mImpl.getAudio().muteMic(true);
		// A failed mute is reported to the app, but the state still moves to IN3GCALL carrying the
		// failure result.
		if (result != CallConstants.Result.SUCCESSFUL) {
			LogUtil.error(Tag, "muteAudio " + result);
			mImpl.getNotifier().notifyError(result);
		}
		mImpl.getService().setServiceState(ServiceState.IN3GCALL, result);
	}

	/** {@inheritDoc} */
	@Override
	public void on3GRinging() {
		LogUtil.trace(Tag, "on3GRinging");
		// Ringing and off-hook take the same path; unlike the recording handler, there is no
		// recording to abort here.
		muteTemporary();
	}

	/** {@inheritDoc} */
	@Override
	public void on3GOffHook() {
		LogUtil.trace(Tag, "on3GOffHook");
		muteTemporary();
	}

	/** {@inheritDoc} */
	@Override
	public void onAudioError(CallConstants.Result result) {
		LogUtil.trace(Tag, "onAudioError (" + result + ")");

		switch (result) {
		case SFAE_FILE_READ_ERROR:
			LogUtil.error(Tag, "failed to read file.");
			mImpl.getNotifier().notifyCompletePlayAudioFile(result);
			break;
		default:
			super.onAudioError(result);
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	public CallConstants.Result muteMic(boolean mute) {
		LogUtil.trace(Tag, "muteAudio");

		CallConstants.Result result;
		result = mImpl.getAudio().muteMic(mute);
		if (result == Result.SUCCESSFUL) {
			// The mute mode is recorded only after the audio engine reports success, keeping the
			// stored mode in step with the engine.
			mImpl.setMicMuteMode(mute);
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public CallConstants.Result startAudioRecording(String path, int duration) {
		LogUtil.trace(Tag, "startAudioRecording");

		CallConstants.Result result;
		// A duration of zero or less records with no time limit; otherwise the timer is armed
		// first, so a timer failure returns before the recorder starts. For example, duration 0
		// skips the timer, while duration 30 arms message 103 with 30.
		if (duration > 0) {
			// 103: recording time-limit timer
			result = mImpl.getTimer().start(103,
											duration);
			if (result != Result.SUCCESSFUL) {
				return result;
			}
		}

		result = mImpl.getAudio().startRecording(path);
		if (result != Result.SUCCESSFUL) {
			// If the recorder fails, the timer is cancelled so no stray time-limit message reaches
			// this state; the cancel also runs when no timer was armed.
			mImpl.getTimer().cancel(103);
		} else {
			// The state changes only after the recorder has actually started.
			mImpl.getService().setServiceState(ServiceState.ONCALL_RECORDING, result);
		}

		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void onCompletePlayAudio(AudioPlaying type) {
		LogUtil.trace(Tag, "onCompleteAudioPlay (" + type + ")");

		// Playback completion stops the player and reports success whatever the type; the type is
		// only logged.
		mImpl.getAudio().stopPlaying();
		mImpl.getNotifier().notifyCompletePlayAudioFile(Result.SUCCESSFUL);
	}

	/** {@inheritDoc} */
	@Override
	public void onIceCompleted(CallConstants.MediaType media,
							   CallConstants.Result result,
							   SFAudioEngine.IceComponentType componentType,
							   SFAudioEngine.IceCandidateType candidateType,
							   String address,
							   int port) {
		LogUtil.trace(Tag,
					  "onIceCompleted (" +
					  media.name() + ", " +
					  result.name() + ", " +
					  componentType.name() + ", " +
					  candidateType.name() + ", " +
					  address + ", " +
					  port + ")");
		// Shares the ICE handling that enter uses for a result held in mIceInfo.
		onIceCompletedImpl(media, result, componentType,
						   candidateType, address, port);
	}
}
