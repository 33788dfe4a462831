/*
 * Handles a call in its early phase. A keep-alive client runs from enter to leave, mic mute is
 * kept on the controller, and new connect requests are rejected with INVALID_STATE. Network
 * changes of either kind go through the shared on-call network-loss routine. 3G activity or an
 * audio error drops the session. Audio and crypto callbacks are forwarded unchanged to the base
 * class implementations, so media can be prepared and started in this state.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.audioengine.SFAudioEngine;

class EarlyStateHandler extends StateHandler
{
    private static final String Tag = "EarlyState";

    EarlyStateHandler(CallControllerImpl impl)
    {
        super(impl);
    }

    @Override
    public CallConstants.Result enter(ServiceState state)
    {
        LogUtil.trace(Tag, "enter");

        // Keep-alive starts here and is stopped in leave; the two calls must stay paired.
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
        // Mute is stored on the controller, and the established state reads the same flag, so it
        // carries across that transition.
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

        // Reports the media type requested at setup, whereas the established state reads the
        // current one.
        CallConstants.MediaType type = mImpl.getSupree().getSetupMediaType();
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
        // Any connect request in this state fails with INVALID_STATE without touching the session.
        LogUtil.trace(Tag, "invalid state");
        return CallConstants.Result.INVALID_STATE;
    }

    @Override
    public CallConstants.Network onNetworkConnected(CallConstants.Network current, CallConstants.Network connected)
    {
        LogUtil.trace(Tag, "onNetworkConnected >> current = " + current + ", connected = " + connected);

        // A newly connected network is treated the same as a disconnect. The connected network is
        // returned as given.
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
        super.onSessionIdleImpl(result);
    }

    @Override
    public void on3GRinging()
    {
        LogUtil.trace(Tag, "on3GRinging");
        // Only drops the session. Unlike the disconnected state, no service state is set here.
        mImpl.getSupree().disconnect();
    }

    @Override
    public void on3GOffHook()
    {
        LogUtil.trace(Tag, "on3GOffHook");
        mImpl.getSupree().disconnect();
    }

    @Override
    public void onAudioError(CallConstants.Result result)
    {
        LogUtil.trace(Tag, "onAudioError (" + result + ")");
        // Every audio error is reported and then drops the session. The established state instead
        // keeps the call on a file write error.
        mImpl.getNotifier().notifyError(result);
        mImpl.getSupree().disconnect();
    }

    @Override
    public void onPrepareAudio(int err, IPCEncodingInfo[] infos, String localSdp, int localPort)
    {
        LogUtil.trace(Tag, "onPrepareAudio");
        // This and the audio and crypto callbacks below forward to the base class implementations
        // without change.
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
