/*
 * Handles a connected call. Keep-alive runs from enter to leave, mic mute is kept on the
 * controller, the media type is read from the session's current value, and new connect requests
 * fail with INVALID_STATE. Network changes of either kind go through the shared on-call
 * network-loss routine. An idle session is handed to the base class. Audio errors are reported and
 * end the call, except a file write error, which is only logged. DisconnectingStateHandler
 * inherits all of this, so changes here apply to it too.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.audioengine.SFAudioEngine;

class EstablishedStateHandler extends StateHandler
{
    private static final String Tag = "EstablishedState";

    EstablishedStateHandler(CallControllerImpl impl)
    {
        super(impl);
    }

    @Override
    public CallConstants.Result enter(ServiceState state)
    {
        LogUtil.trace(Tag, "enter");

        // Keep-alive started here is stopped in leave; keep them paired.
        mImpl.startKeepAliveClient();
        return CallConstants.Result.SUCCESSFUL;

    }

    @Override
    public CallConstants.Result leave(ServiceState state)
    {
        LogUtil.trace(Tag, "leave");

        mImpl.stopKeepAliveClient();

        return CallConstants.Result.SUCCESSFUL;
    }

    @Override
    public CallConstants.Result muteMic(boolean flag)
    {
        mImpl.setMicMuteMode(flag);
        return CallConstants.Result.SUCCESSFUL;
    }

    @Override
    public boolean isMicMute()
    {
        LogUtil.trace(Tag, "isMicMute");

        boolean flag = mImpl.getMicMuteMode();
        return flag;
    }

    @Override
    public CallConstants.MediaType getMediaType()
    {
        LogUtil.trace(Tag, "getMediaType");

        // Reads the current media type rather than the setup type used in the early state.
        CallConstants.MediaType type = mImpl.getSupree().getSupreeCurrentMediaType();
        return type;
    }

    @Override
    public String getRemoteTelephoneNumber()
    {
        LogUtil.trace(Tag, "getRemoteTelephoneNumber");
        return mImpl.getSupree().getRemoteTelephoneNumber();
    }

    @Override
    public CallConstants.Result connect(String number, CallConstants.MediaType mediaType)
    {
        LogUtil.trace(Tag, "connect");
        LogUtil.trace(Tag, "invalid state");
        return CallConstants.Result.INVALID_STATE;
    }

    @Override
    public CallConstants.Network onNetworkConnected(CallConstants.Network current, CallConstants.Network connected)
    {
        LogUtil.trace(Tag, "onNetworkConnected >> current = " + current + ", connected = " + connected);

        // A newly connected network is treated like a loss of the current one. The connected
        // network is returned unchanged.
        onNetworkDisconnectedImplOnCall();

        LogUtil.trace(Tag, "onNetworkConnected <<");

        return connected;
    }

    @Override
    public void onNetworkDisconnected()
    {
        LogUtil.trace(Tag, "onNetworkDisconnected >>");
        onNetworkDisconnectedImplOnCall();
        LogUtil.trace(Tag, "onNetworkDisconnected <<");
    }

    @Override
    public void onSessionIdle(CallConstants.Result result)
    {
        LogUtil.trace(Tag, "onSessionIdle");
        // Idle handling is shared with the early state through onSessionIdleImpl.
        super.onSessionIdleImpl(result);
    }
    @Override
    public void onAudioError(CallConstants.Result result)
    {
        LogUtil.trace(Tag, "onAudioError (" + result + ")");

        mImpl.getNotifier().notifyError(result);

        // Example: SFAE_FILE_WRITE_ERROR is notified and logged, and the session stays up. Any
        // other result, after the same notification, disconnects the session.
        switch (result)
        {
        case SFAE_FILE_WRITE_ERROR:
            LogUtil.error(Tag, "failed to write file.");
            break;

        default:
            //リカバリーエラー
            mImpl.getSupree().disconnect();
            break;
        }

    }

    @Override
    public void onSessionConnected(CallConstants.Result result)
    {
        LogUtil.trace(Tag, "onSessionConnected");
        LogUtil.trace(Tag, "nothing to do");
    }

    @Override
    public void onPrepareAudio(int err, IPCEncodingInfo[] infos, String localSdp, int localPort)
    {
        LogUtil.trace(Tag, "onPrepareAudio");
        // Audio preparation and the audio and crypto callbacks below forward to the base class
        // implementations without change.
        onPrepareAudioImpl(err, infos, localSdp, localPort);
    }

    @Override
    public boolean onStartAudio(IPCEncodingInfo encodingInfo, String remoteAddress, int remotePort, int audioCryptStart, IPCMediaCryptoInfo localMediaCryptoInfo, IPCMediaCryptoInfo remoteMediaCryptoInfo, SFAudioEngine.Dtmf dtmf_pt, int localRTPPayload, int remoteRTPPayload)
    {
        LogUtil.trace(Tag, "onStartAudio");
        return onStartAudioImpl(encodingInfo, remoteAddress, remotePort, audioCryptStart, localMediaCryptoInfo, remoteMediaCryptoInfo, dtmf_pt, localRTPPayload, remoteRTPPayload);
    }

    @Override
    public void onStopAudio()
    {
        LogUtil.trace(Tag, "onStopAudio");
        onStopAudioImpl();

    }

    @Override
    public Boolean onSetupAudioCrypto(IPCEncodingInfo[] infoE, long infoEssrc, String cryptKey)
    {
        LogUtil.trace(Tag, "onSetupAudioCrypto");
        return onSetupAudioCryptoImpl(infoE, infoEssrc, cryptKey);
    }

    @Override
    public void onClearAudioCrypto(int err, String cryptKey)
    {
        LogUtil.trace(Tag, "onClearAudioCrypto");
        onClearAudioCryptoImpl(err, cryptKey);
    }

}
