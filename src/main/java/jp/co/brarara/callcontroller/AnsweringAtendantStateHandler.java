/*
 * Drives the answering-machine stage of a call. enter connects the session, onStartAudio plays a
 * guidance recording once media starts, and onCompletePlayAudio then records the caller and moves
 * to ANSWERING_RECORDING. If recording cannot start, a failure message is played and the state
 * becomes ANSWERING_END. A local pick-up through connect drops the guidance and switches to
 * ONCALL, while a 3G ring or off-hook aborts and disconnects. All work goes through mImpl, which
 * supplies the Supree session, audio controller, tone player, config and service.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.audioengine.SFAudioEngine.Dtmf;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallSettingsProvider.Key;

class AnsweringAtendantStateHandler extends EstablishedStateHandler {

    private static final String Tag = "AnsweringAtendantState";
    
    AnsweringAtendantStateHandler(CallControllerImpl service) {
        super(service);
    }

    @Override
    public Result enter(ServiceState previousState) {
        LogUtil.trace(Tag, "enter");
        
        super.enter(previousState);
        Supree supree = mImpl.getSupree();
        MediaType supreeMediaType = mImpl.getSupree().getSetupMediaType();
        // Connects with an empty remote number and the setup media type. On failure the session is
        // torn down and the error is returned to the caller of enter.
        Result supreeConnectResult = supree.connect("", supreeMediaType);
        
        if (supreeConnectResult != Result.SUCCESSFUL) {
            LogUtil.trace(Tag, "connect failed with the error : " + supreeConnectResult);
            abort();
        }
        
        return supreeConnectResult;
    }
    
    /**
     * Stops the guidance, clears the recording path so no file is kept, and disconnects.
     */
    private void abort() {
        LogUtil.trace(Tag, "abort");
        mImpl.getAudio().stopPlaying();
        mImpl.setAudioRecordingFilePath(null);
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
    public boolean onStartAudio(IPCEncodingInfo encInfo, String remoteAddress, int remotePort, int direction, IPCMediaCryptoInfo localCryptoInfo, IPCMediaCryptoInfo remoteCryptoInfo, Dtmf dtmf, int localPayloadType, int remotePayloadType) {
        LogUtil.trace(Tag, "onStartAudio >> (address=" + remoteAddress + ", port=" + remotePort + ", dir=" + direction);
        
        // Any failure in this block is thrown as a RuntimeException and only logged; the isRunning
        // check below then decides whether the call continues.
        try {
            mImpl.getTone().stop();
            AudioController audio = mImpl.getAudio();
            int micDeviceId = audio.getMicDeviceId();
            int speakerDeviceId = audio.getSpeakerDeviceId();
            // Guidance audio comes from the path stored under AnsweringGuidanceAudioPath; a null
            // result fails the block before any session starts.
            byte[] audioData = mImpl.readAudioAsset(mImpl.getConfig().getString(Key.AnsweringGuidanceAudioPath));
            if (audioData == null) {
                LogUtil.trace(Tag, "onStartMedia << (readAudioAsset)");
                throw new RuntimeException("readAudioAsset");
            }

        	// The echo canceller type and level are applied only when the service reports the
        	// canceller as available.
        	boolean echoCanceller = mImpl.getService().isEchoCancellerAvailable();
        	audio.setEchoCancellerAvailable(echoCanceller);
        	if (echoCanceller) {
        		audio.setEchoCancellerParameter(mImpl.getService().getEchoCancellerType(), mImpl.getService()
        		        .getEchoCancellerLevel());
        	}

            // Only the remote key info is passed on; localCryptoInfo is not used here.
            String cryptoKeyInfo = null;
            if (remoteCryptoInfo != null) {
                cryptoKeyInfo = remoteCryptoInfo.keyInfo;
            }

            Result audioResult = audio.startAudioSession(micDeviceId, speakerDeviceId, encInfo.encodingName, encInfo.defaultPayloadType, remoteAddress, remotePort, true,
                    cryptoKeyInfo, dtmf, localPayloadType, remotePayloadType);
            if (audioResult != Result.SUCCESSFUL) {
                LogUtil.trace(Tag, "onStartMedia << (startAudioSession " + audioResult + ")");
                throw new RuntimeException("startAudioSession error " + audioResult);
            }

            audioResult  = audio.startPlaying(false, audioData, AudioPlaying.AnsweringAttendentPlaying.toValue());

            if (audioResult != Result.SUCCESSFUL) {
                LogUtil.trace(Tag, "onStartMedia << (startPlaying " + audioResult + ")");
                throw new RuntimeException("startPlaying error " + audioResult);
            }
        } catch (RuntimeException e) {
            LogUtil.error(Tag, e);
        }

        try {
        	
            // The call disconnects and false is returned only when the audio engine is not
            // running, regardless of what failed above.
            if (!mImpl.getAudio().isRunning()) {
                LogUtil.error(Tag, "audio is not running");
                mImpl.getSupree().disconnect();
                return false;
            }
        } catch (RuntimeException e) {
            LogUtil.error(Tag, e);
        }
        return true;
    }
    
    @Override
    public void onCompletePlayAudio(AudioPlaying audioPlaying) {
        LogUtil.trace(Tag, "onCompletePlayAudio (" + audioPlaying + ")");
        
        // The guidance is stopped before recording starts to the path held by mImpl.
        mImpl.getAudio().stopPlaying();
        String audioRecordingFilePath = mImpl.getAudioRecordingFilePath();
        Result audioResult = mImpl.getAudio().startRecording(audioRecordingFilePath);
        
        // receiver is recording 
        if (audioResult == Result.SUCCESSFUL) {
            mImpl.getService().setServiceState(ServiceState.ANSWERING_RECORDING, audioResult);
        } else {
            LogUtil.error(Tag, "startRecording " + audioResult + "(" + audioRecordingFilePath + ")");
            // If recording fails, the announcement from AnsweringFailureAudioPath is played
            // instead. Every branch sets ANSWERING_END. The call disconnects here only when the
            // message is missing or cannot be played; otherwise AnsweringEndStateHandler
            // disconnects once that playback completes.
            byte[] message = mImpl.readAudioAsset(mImpl.getConfig().getString(Key.AnsweringFailureAudioPath));

            // the failure message could not be read
            if (message == null) {
                LogUtil.error(Tag, "readAudioAsset " + audioResult + "(" + audioRecordingFilePath + ")");
                mImpl.getSupree().disconnect();
                mImpl.getService().setServiceState(ServiceState.ANSWERING_END, audioResult);
            } else {
                audioResult = mImpl.getAudio().startPlaying(false, message, AudioPlaying.AnsweringEndPlaying.toValue());
                
                // receiver failed to speak back
                if (audioResult != Result.SUCCESSFUL) {
                    LogUtil.error(Tag, "startPlaying " + audioResult + "(" + audioRecordingFilePath + ")");
                    mImpl.getSupree().disconnect();
                    mImpl.getService().setServiceState(ServiceState.ANSWERING_END, audioResult);
                } else {
                    mImpl.getService().setServiceState(ServiceState.ANSWERING_END, audioResult);
                }
            }
        }
    }
    
    @Override
    public Result connect(String remoteNumber, MediaType mediaType) {
        LogUtil.trace(Tag, "connect");
        
        mImpl.getAudio().stopPlaying();
        mImpl.setAudioRecordingFilePath(null);
        
        Result result = mImpl.getAudio().muteMic(mImpl.getMicMuteMode()); 
        mImpl.getService().setServiceState(ServiceState.ONCALL, result);
        return result; 
    }
    
    @Override
    public void onAudioError(Result audioError) {
        LogUtil.trace(Tag, "onAudioError (" + audioError + ")");
        
        // ANSWERING_END is set before the parent handler runs its own error handling.
        mImpl.getService().setServiceState(ServiceState.ANSWERING_END, audioError);
        super.onAudioError(audioError);
    }
}
