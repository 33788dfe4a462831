/*
 * Handles the state after a call ends by playing a busy tone on a timer and returning the service
 * to READY. enter starts the tone and the busy-tone timer. leave cancels that same timer and stops
 * the tone, so the two must stay paired. Network changes, 3G activity and a local disconnect drop
 * the session where needed and set READY directly. Queries report the media type and remote number
 * kept from the last call.
 */
package jp.co.brarara.callcontroller;

class DisconnectedStateHandler extends StateHandler
{
    private static final String Tag = "DisconnectedState";

    DisconnectedStateHandler(CallControllerImpl impl)
    {
        super(impl);
    }

    @Override
    public CallConstants.MediaType getMediaType()
    {
        LogUtil.trace(Tag, "getMediaType");

        // Reports the value kept from the last call rather than a current session's.
        CallConstants.MediaType type = mImpl.getSupree().getLastMediaType();
        return type;
    }

    @Override
    public String getRemoteTelephoneNumber()
    {
        LogUtil.trace(Tag, "getRemoteTelephoneNumber");
        return mImpl.getSupree().getLastRemoteTelephoneNumber();
    }

    @Override
    public CallConstants.Result enter(ServiceState state)
    {
        LogUtil.trace(Tag, "enter");
        // When the local side ended the call, READY is requested first; the tone and timer steps
        // below still run.
        CallConstants.CallDirection dir = mImpl.getService().getLastCallDisconnectDirection();
        if (dir == CallConstants.CallDirection.LOCAL)
            mImpl.getService().setServiceState(ServiceState.READY, CallConstants.Result.SUCCESSFUL);

        CallConstants.AudioOutputDevice speaker = mImpl.getAudio().getRecentSpeaker();
        // The busy tone goes to the most recently used speaker, as reported by the audio
        // component.
        CallConstants.Result result = mImpl.getTone().play(TonePlayer.Tone.BT, speaker, mImpl.getConfig());
        if (result == CallConstants.Result.SUCCESSFUL)
        {
            TimerHandler timer = mImpl.getTimer();
            // 104: ビジートーンのタイマID
            result = timer.start(104, mImpl.getConfig().getInt(CallSettingsProvider.Key.BusyToneInterval));
            if (result != CallConstants.Result.SUCCESSFUL)
            {
                // タイマ作成失敗時はすぐReadyに戻す
                mImpl.getService().setServiceState(ServiceState.READY, result);
            }
        }
        else
        {
            // トーン再生開始エラー時はすぐReadyに戻す
            mImpl.getService().setServiceState(ServiceState.READY, result);
        }

        return result;
    }

    @Override
    public CallConstants.Result leave(ServiceState state)
    {
        LogUtil.trace(Tag, "leave");
        // Cancels the busy-tone timer and stops the tone, so neither outlives this state.
        mImpl.getTimer().cancel(104);
        mImpl.getTone().stop();
        return CallConstants.Result.SUCCESSFUL;
    }

    @Override
    public CallConstants.Result changeSpeaker(CallConstants.AudioOutputDevice speaker)
    {
        LogUtil.trace(Tag, "changeSpeaker >>");

        // A speaker change failure is logged; the tone is still moved to the current speaker.
        CallConstants.Result result = super.changeSpeaker(speaker);

        if (result != CallConstants.Result.SUCCESSFUL)
            LogUtil.error(Tag, "failed to changeSpeaker.");

        // The tone is restarted on the new current speaker only while the busy tone is the current
        // tone. A tone failure is also sent to the notifier.
        if (mImpl.getTone().getCurrentTone() == TonePlayer.Tone.BT)
        {
            CallConstants.Result toneResult = mImpl.getTone().play(TonePlayer.Tone.BT, mImpl.getAudio().getCurrentSpeaker(), mImpl.getConfig());
            if (toneResult != CallConstants.Result.SUCCESSFUL)
            {
                LogUtil.info(Tag, "failed to play tone.");
                mImpl.getNotifier().notifyError(toneResult);
                result = toneResult;
            }
        }

        LogUtil.trace(Tag, "changeSpeaker <<");
        // A tone failure replaces the speaker result when the busy tone is replayed.
        return result;
    }

    @Override
    public CallConstants.Network onNetworkConnected(CallConstants.Network current, CallConstants.Network connected)
    {
        LogUtil.trace(Tag, "onNetworkConnected >> current = " + current + ", connected = " + connected);

        // A network connection in this state is handled like a loss: an error is reported, the
        // session is dropped and the service goes to READY. The connected network is returned
        // unchanged.
        mImpl.getNotifier().notifyError(CallConstants.Result.WIFI_DISCONNECTED);
        mImpl.getSupree().disconnect();
        mImpl.getService().setServiceState(ServiceState.READY, CallConstants.Result.SUCCESSFUL);

        LogUtil.trace(Tag, "onNetworkConnected <<");

        return connected;
    }

    @Override
    public void onNetworkDisconnected()
    {
        LogUtil.trace(Tag, "onNetworkDisconnected >>");

        mImpl.getNotifier().notifyError(CallConstants.Result.WIFI_DISCONNECTED);
        mImpl.getSupree().disconnect();
        mImpl.getService().setServiceState(ServiceState.READY, CallConstants.Result.SUCCESSFUL);
        LogUtil.trace(Tag, "onNetworkDisconnected <<");
    }

    @Override
    public void onSessionRinging(CallConstants.Result result)
    {
        LogUtil.trace(Tag, "onSessionRinging");
        // Reports the IDLE call state to listeners before the base class handles the ringing
        // session.
        mImpl.getNotifier().notifyChangeCallState(CallConstants.CallState.IDLE, CallConstants.Result.SUCCESSFUL);
        super.onSessionRinging(result);
    }

    @Override
    public void onCompleteBusyTone()
    {
        LogUtil.trace(Tag, "onCompleteBusyTone");
        mImpl.getService().setServiceState(ServiceState.READY, CallConstants.Result.SUCCESSFUL);
    }

    @Override
    public void on3GRinging()
    {
        LogUtil.trace(Tag, "on3GRinging");
        // 3G ringing or off-hook cuts the busy-tone phase short by moving to READY.
        mImpl.getService().setServiceState(ServiceState.READY, CallConstants.Result.SUCCESSFUL);
    }

    @Override
    public void on3GOffHook()
    {
        LogUtil.trace(Tag, "on3GOffHook");
        mImpl.getService().setServiceState(ServiceState.READY, CallConstants.Result.SUCCESSFUL);
    }

    @Override
    public void disconnect()
    {
        LogUtil.trace(Tag, "disconnect");
        // Drops the session before returning to READY.
        mImpl.getSupree().disconnect();
        mImpl.getService().setServiceState(ServiceState.READY, CallConstants.Result.SUCCESSFUL);
    }
}
