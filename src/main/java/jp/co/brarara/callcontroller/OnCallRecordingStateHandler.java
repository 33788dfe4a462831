/*
 * Handles call events while a call is being recorded, adding recording cleanup to the
 * established-call behavior of its superclass. Interrupting events (3G ringing or off-hook,
 * session disconnecting or idle) first stop the recorder and report the result through abort, then
 * delegate to the superclass. An explicit stop or the recording-complete callback reports a result
 * and asks the service to update its state. Leaving the state drops any queued time-limit message
 * so it cannot fire once recording has ended.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * State handler class during on-call recording.
 */
class OnCallRecordingStateHandler extends EstablishedStateHandler {

	/** Tag name for log output */
	private static final String Tag = "OnCallRecordingState";

	/**
	 * State handler class constructor during on-call recording.
	 * @param impl Call controller implementation
	 */
	OnCallRecordingStateHandler(CallControllerImpl impl) {
		super(impl);
	}

	/** {@inheritDoc} */
	@Override
	public CallConstants.Result enter(ServiceState prev) {
		LogUtil.trace(Tag, "enter");
		return super.enter(prev);
	}

	/** {@inheritDoc} */
	@Override
	public CallConstants.Result leave(ServiceState next) {
		LogUtil.trace(Tag, "leave");
		// 103: recording time-limit timer
		if (mImpl.getTimer().hasMessages(103)) {
			// Removing the queued message keeps the time-limit expiry from reaching a later state;
			// the check skips removal when no limit was set or it already fired.
			mImpl.getTimer().removeMessages(103);
		}
		return super.leave(next);
	}

	/**
	 * Cancel audio recording.
	 * @param result Cause of the failure
	 */
	private void abort(CallConstants.Result result) {
		// Stops the recorder before notifying, so listeners get ABORTED for 3G interruptions or
		// the session's own cause on disconnect or idle.
		LogUtil.trace(Tag, "abort");
		mImpl.getAudio().stopRecording();
		mImpl.getNotifier().notifyCompleteRecordingAudio(result);
	}

	/** {@inheritDoc} */
	@Override
	public void on3GRinging() {
		LogUtil.trace(Tag, "on3GRinging");
		// Recording is reported as aborted before the superclass handles the incoming 3G call.
		abort(Result.ABORTED);
		super.on3GRinging();
	}

	/** {@inheritDoc} */
	@Override
	public void on3GOffHook() {
		LogUtil.trace(Tag, "on3GOffhook");
		abort(Result.ABORTED);
		super.on3GOffHook();
	}

	/** {@inheritDoc} */
	@Override
	public CallConstants.Result muteMic(boolean mute) {
		LogUtil.trace(Tag, "muteAudio");

		CallConstants.Result result;
		result = mImpl.getAudio().muteMic(mute);
		// The mute mode is stored only when the audio layer accepted the change, so the saved mode
		// matches the engine.
		if (result == Result.SUCCESSFUL) {
			mImpl.setMicMuteMode(mute);
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void onSessionDisconnecting(CallConstants.Result result) {
		LogUtil.trace(Tag, "onSessionDisconnecting");
		abort(result);
		super.onSessionDisconnecting(result);
	}

	/** {@inheritDoc} */
	@Override
	public void onSessionIdle(CallConstants.Result result) {
		LogUtil.trace(Tag, "onSessionIdle");
		abort(result);
		super.onSessionIdle(result);
	}

	/** {@inheritDoc} */
	@Override
	public void onAudioError(CallConstants.Result result) {
		LogUtil.trace(Tag, "onAudioError (" + result + ")");

		switch (result) {
		// A read error concerns file playback, not recording, so only the playback result is
		// reported and recording continues.
		case SFAE_FILE_READ_ERROR:
			LogUtil.error(Tag, "failed to read file.");
			mImpl.getNotifier().notifyCompletePlayAudioFile(result);
			break;
		case SFAE_FILE_WRITE_ERROR:
			// A write error ends recording with that cause, and the state falls back to ONCALL
			// carrying the same result.
			abort(result);
			mImpl.getService().setServiceState(ServiceState.ONCALL, result);
			break;
		default:
			super.onAudioError(result);
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void stopAudioRecording() {
		LogUtil.trace(Tag, "stopAudioRecording");
		Result result = Result.SUCCESSFUL;
		// A still-queued time-limit message means recording stopped before its limit, reported as
		// CANCELLED; with no limit set, or after expiry, the result stays SUCCESSFUL.
		if (mImpl.getTimer().hasMessages(103)) {
			result = Result.CANCELLED;
		}
		super.stopAudioRecording();
		mImpl.getNotifier().notifyCompleteRecordingAudio(result);
		// The service state update is given SUCCESSFUL even when the recording result was
		// CANCELLED.
		mImpl.getService().updateServiceState(Result.SUCCESSFUL);
	}

	/** {@inheritDoc} */
	@Override
	public void onCompleteOnCallRecording() {
		LogUtil.trace(Tag, "onCompleteOnCallRecording");
		// Recording finished without a user stop, so the result is always reported as SUCCESSFUL.
		mImpl.getAudio().stopRecording();
		mImpl.getNotifier().notifyCompleteRecordingAudio(Result.SUCCESSFUL);
		mImpl.getService().updateServiceState(Result.SUCCESSFUL);
	}
}
