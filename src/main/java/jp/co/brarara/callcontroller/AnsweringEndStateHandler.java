/*
 * Handles the last answering stage, entered after recording or a failure message, and ends the
 * call once playback finishes. A 3G ring or off-hook stops any recording and disconnects. A media
 * start only stops the tone, and disconnects if the audio engine is not running.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.audioengine.SFAudioEngine.Dtmf;

class AnsweringEndStateHandler extends EstablishedStateHandler {
    
    private static final String Tag = "AnsweringEndState";
    
    AnsweringEndStateHandler(CallControllerImpl service) {
        super(service);
    }

    /**
     * Unlike the attendant's abort, this stops recording rather than playback and leaves the
     * recording path set.
     */
    private void abort() {
        LogUtil.trace(Tag, "abort");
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
    public boolean onStartAudio(IPCEncodingInfo encInfo, String remoteAddress, int remotePort, int direction, IPCMediaCryptoInfo localCryptoInfo, IPCMediaCryptoInfo remoteCryptoInfo, Dtmf dtmf, int localPayloadType, int remotePayloadType) {
        LogUtil.trace(Tag, "onStartAudio >> (address=" + remoteAddress + ", port=" + remotePort + ", dir=" + direction);
        try {
            mImpl.getTone().stop();
            LogUtil.info(Tag, "Answering ended.");
        } catch (RuntimeException e) {
            LogUtil.error(Tag, e);
        }
        
        try {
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
        
        // Any playback completed in this state, such as the failure message, ends the call.
        mImpl.getAudio().stopPlaying();
        mImpl.getSupree().disconnect();
    }
}
