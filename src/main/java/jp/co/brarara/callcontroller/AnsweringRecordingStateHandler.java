/*
 * Handles events while a caller records an answering-machine message. Entering starts timer 102
 * for the configured recording term, and leaving cancels it. When recording completes or audio
 * fails, the handler stops recording, clears the shared recording path, plays a success or failure
 * prompt and moves the service to ANSWERING_END. A 3G ring or off-hook aborts the recording and
 * disconnects, while connect() takes the call to ONCALL instead.
 */
package jp.co.brarara.callcontroller;

import java.io.File;

import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;

/*
 * State Handler of Answering Recording are used during the recording.
 * 
 * It works in the following sequence.
 * 	onCompleteAnsweringRecording() is called when the recording of answering-machine message is completed.
 * 	Plays the end message and then transits to answering end state.
 */

class AnsweringRecordingStateHandler extends EstablishedStateHandler {
	AnsweringRecordingStateHandler(final CallControllerImpl impl) {
		super(impl);
	}


	@Override
	public Result enter(final ServiceState prev) {
		LogUtil.trace(Tag, "enter");
		// 102: timer for the answering recording term
		mImpl.getTimer().start(102, mImpl.getConfig().getInt(CallSettingsProvider.Key.AnsweringRecordTerm));
		return super.enter(prev);
	}


	@Override
	public Result leave(final ServiceState next) {
		LogUtil.trace(Tag, "leave");
		mImpl.getTimer().cancel(102);
		return super.leave(next);
	}


	private void abort() {
		LogUtil.trace(Tag, "abort");
		// Nulling the shared path drops the partial recording before the session is disconnected.
		mImpl.setAudioRecordingFilePath(null);
		mImpl.getAudio().stopRecording();
		mImpl.getSupree().disconnect();
	}


	@Override
	public void on3GRinging() {
		LogUtil.trace(Tag, "on3GRinging");
		abort();
	}


	@Override
	public void on3GOffHook() {
		LogUtil.trace(Tag, "on3GOffHook");
		abort();
	}


	@Override
	public void onCompleteAnsweringRecording() {
		LogUtil.trace(Tag, "onCompleteAnsweringRecording");
		mImpl.getAudio().stopRecording();

		//
		// Checks whether the audio-message is recorded successfully.
		//
		String path = mImpl.getAudioRecordingFilePath();
		// The path is cleared as soon as it is read, so a later state cannot pick up this
		// recording again.
		mImpl.setAudioRecordingFilePath(null);
		boolean success = false;
		final File file = (null != path) ? new File(path) : null;
		// A recording counts only if the path was set and the file exists with at least one byte.
		// For example, a null path or a 0-byte file selects the failure prompt.
		if((null != file) && file.exists() && (0 < file.length())) {
			success = true;
		}

		//
		// Reads audio asset depending on whether the speaker has recorded an audio-message or not.
		//
		byte[] image = mImpl.readAudioAsset(mImpl.getConfig().getString(
				  success
				? CallSettingsProvider.Key.AnsweringSuccessAudioPath
				: CallSettingsProvider.Key.AnsweringFailureAudioPath));
		// A missing asset skips playback, disconnects and ends with SFAE_FILE_NOT_FOUND.
		if(null == image) {
			LogUtil.error(Tag, "readAudioAsset (" + path + ")");
			mImpl.getSupree().disconnect();
			mImpl.getService().setServiceState(ServiceState.ANSWERING_END, Result.SFAE_FILE_NOT_FOUND);
			return;
		}

		//
		// Plays audio-message.
		//
		Result result = mImpl.getAudio().startPlaying(false, image, AudioPlaying.AnsweringEndPlaying.toValue());
		if(Result.SUCCESSFUL != result) {
			LogUtil.error(Tag, "startPlaying " + result + "(" + path + ")");
			mImpl.getSupree().disconnect();
			mImpl.getService().setServiceState(ServiceState.ANSWERING_END, result);
			return;
		}

		// Unlike the failure branches, this path does not disconnect, so the session stays up
		// while the end prompt plays.
		mImpl.getService().setServiceState(ServiceState.ANSWERING_END, result);
	}


	@Override
	public Result connect(final String destinationNumber, final MediaType mediaType) {
		LogUtil.trace(Tag, "connect");
		mImpl.setAudioRecordingFilePath(null);
		mImpl.getAudio().stopRecording();
		// Taking the call mid-recording discards the recording and restores the configured mic
		// mute mode. The mute result is both passed to ONCALL and returned to the caller.
		Result result = mImpl.getAudio().muteMic(mImpl.getMicMuteMode());
		mImpl.getService().setServiceState(ServiceState.ONCALL, result);
		return result;
	}


	@Override
	public void onAudioError(final Result error) {
		LogUtil.trace(Tag, "onAudioError (" + error + ")");
		mImpl.getAudio().stopRecording();
		final String path = mImpl.getAudioRecordingFilePath();
		mImpl.setAudioRecordingFilePath(null);

		final byte[] asset = mImpl.readAudioAsset(mImpl.getConfig().getString(CallSettingsProvider.Key.AnsweringFailureAudioPath));
		if(null == asset) {
			LogUtil.error(Tag, "readAudioAsset (" + path + ")");
			mImpl.getSupree().disconnect();
			mImpl.getService().setServiceState(ServiceState.ANSWERING_END, Result.SFAE_FILE_NOT_FOUND);
			return;
		}

		final Result result = mImpl.getAudio().startPlaying(false, asset, AudioPlaying.AnsweringEndPlaying.toValue());
		if(Result.SUCCESSFUL != result) {
			LogUtil.error(Tag, "startPlaying " + result + "(" + path + ")");
			mImpl.getSupree().disconnect();
			mImpl.getService().setServiceState(ServiceState.ANSWERING_END, result);
			return;
		}

		// After a successful playback start, the state change carries the original audio error
		// rather than SUCCESSFUL, so the error is still reported.
		mImpl.getService().setServiceState(ServiceState.ANSWERING_END, error);
	}


	private static final String Tag = "AnsweringRecordingState";
}
