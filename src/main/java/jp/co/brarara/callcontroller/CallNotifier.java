/*
 * Fans out call-controller events to remote clients through two RemoteCallbackList instances: one
 * holds call listeners, the other media listeners. Every broadcast wraps its getBroadcastItem
 * calls between beginBroadcast and finishBroadcast, and catches RemoteException per client so one
 * failing client does not stop the loop. Call events are one-way, while media requests (prepare,
 * start, offered, still-alive) turn the clients' answers into a boolean result. Registering a
 * media listener evicts the previous one, records the caller id in mMediaId, and wakes a thread
 * blocked in kickActivity on this object's monitor. Service state transitions arrive through
 * onChangeServiceState and are turned into controller and call state events.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import jp.co.brarara.audioengine.SFAudioEngine;

/**
 * @brief アプリ側へのイベント通知を行うクラスです。
 */
class CallNotifier implements CallService.ServiceStateListener {

    //!< ログ識別用
    private static final String Tag = "CallNotifier";

    //!< 機器側へのイベントを通知するのに必要な、複数クライアント対応リスナー
    private final RemoteCallbackList<IPCCallListener> mCallListeners = new RemoteCallbackList<IPCCallListener>();
    /**
     * Kept to at most one entry by addListener(String, IPCMediaListener), which evicts any current
     * listener before registering the new one.
     */
    private final RemoteCallbackList<IPCMediaListener> mMediaListeners =
            new RemoteCallbackList<IPCMediaListener>();

    /**
     * Id passed by whichever client last registered a media listener; null when none is
     * registered, and checked by isMediaHandlingClient.
     */
    private String mMediaId;

    CallNotifier() {
        LogUtil.trace(Tag, "CallNotifier");
        mMediaId = null;
    }

    /***
     * 呼制御およびコール状態リスナーの追加
     *
     * @param id
     * @param listener
     * @param state
     */
    synchronized void addListener(String id, IPCCallListener listener,
            CallConstants.ControllerState state) {
        LogUtil.trace(Tag, "addListener (call)");
        // Registering before the broadcast puts the new listener into the snapshot, so it can be
        // sent the current state straight away.
        mCallListeners.register(listener);
        final int size = mCallListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            try {
                IPCCallListener i = mCallListeners.getBroadcastItem(n);
                // Only the listener just added matches, so listeners that were already registered
                // are not sent the state again.
                if (listener.equals(i)) {
                    i.onChangeCallControllerState(state.toValue(), CallConstants.Result.SUCCESSFUL
                            .toValue());
                }
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            }
        }
        mCallListeners.finishBroadcast();
    }

    /**
     * Returns SUCCESSFUL at once if a media listener exists; otherwise sends the intent and waits
     * up to ms milliseconds for a media client to register. wait releases this monitor, so
     * addListener(media) can run and wake it early through cancelKickActivity. With ms of zero or
     * less there is no wait, and the recount happens while the lock is still held, so no client
     * can register in between.
     */
    synchronized CallConstants.Result kickActivity(Context context, Intent intent, int ms) {
        LogUtil.trace(Tag, "kickActivity >>");
        CallConstants.Result result;
        // The begin/finish pair is used only to read the registered count; finishBroadcast must
        // close it before any later beginBroadcast.
        int size = mMediaListeners.beginBroadcast();
        mMediaListeners.finishBroadcast();
        if (size > 0) {
            result = CallConstants.Result.SUCCESSFUL;
            LogUtil.trace(Tag, "kickActivity << (already exists)");
        } else {
            try {
                context.sendBroadcast(intent);

                if (ms > 0) {
                    // The thread can wake on notify, when the timeout runs out, or spuriously.
                    // Which of these happened is not checked, and the recount below decides the
                    // result.
                    wait(ms);
                }

                // Example: a client registers during the wait, so the size is 1 and the result is
                // SUCCESSFUL; if nobody registers, the size is 0 and the result is TIMEOUT.
                size = mMediaListeners.beginBroadcast();
                mMediaListeners.finishBroadcast();
                if (size > 0) {
                    result = CallConstants.Result.SUCCESSFUL;
                } else {
                    result = CallConstants.Result.TIMEOUT;
                }

            } catch (InterruptedException e) {
                LogUtil.error(Tag, e);
                LogUtil.trace(Tag, "kickActivity << (interrupted)");
                // An interrupt during the wait is reported as SYSTEM_ERROR instead of TIMEOUT.
                result = CallConstants.Result.SYSTEM_ERROR;
            }
            LogUtil.trace(Tag, "kickActivity << (" + result + ")");
        }
        return result;
    }

    synchronized void cancelKickActivity() {
        LogUtil.trace(Tag, "kickActivity");
        // Wakes one thread waiting in kickActivity on this object; if no thread is waiting, the
        // call has no effect.
        notify();
    }

    /***
     * メディア受信リスナーの追加
     * 注意：単一のみ対応
     *
     * @param id
     * @param listener
     */
    synchronized void addListener(String id, IPCMediaListener listener) {
        LogUtil.trace(Tag, "addListener (media)");
        // Evicts the current media listener. Each pass takes snapshot item 0, sends it
        // onUnregistered, then unregisters it; the assertion expects at most one entry.
        final int size = mMediaListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            assert size == 1;
            try {
                final IPCMediaListener i = mMediaListeners.getBroadcastItem(0);
                i.onUnregistered();
                mMediaListeners.unregister(i);
            } catch (RemoteException e) {
                // If onUnregistered fails, the unregister call after it is skipped.
                LogUtil.error(Tag, e);
            }
        }
        mMediaListeners.finishBroadcast();
        // The new listener is registered after finishBroadcast has closed the eviction snapshot.
        // The waiting kickActivity can only take the monitor back after this method returns, so by
        // then both the registration and mMediaId are set.
        mMediaListeners.register(listener);
        cancelKickActivity();
        mMediaId = id;
    }

    synchronized boolean isMediaHandlingClient(String id) {
        // False when no media client is recorded; an id that is null never matches.
        return mMediaId != null && mMediaId.equals(id);
    }

    /***
     * 呼制御およびコール状態リスナーの削除
     *
     * @param id
     * @param listener
     */
    synchronized void removeListener(String id, IPCCallListener listener) {
        LogUtil.trace(Tag, "removeListener (call)");
        // Other call listeners and mMediaId are left as they are.
        mCallListeners.unregister(listener);
    }

    /***
     * メディア受信リスナーの削除
     *
     * @param id
     * @param listener
     */
    synchronized void removeListener(String id, IPCMediaListener listener) {
        LogUtil.trace(Tag, "removeListener (media)");
        mMediaListeners.unregister(listener);
        // mMediaId is cleared whichever listener is passed, even one that was not registered.
        mMediaId = null;
    }

    synchronized int getMediaListenerCount() {
        LogUtil.trace(Tag, "getMediaListenerCount");
        // The count is the number of listeners RemoteCallbackList still holds as registered.
        final int size = mMediaListeners.beginBroadcast();
        LogUtil.trace(Tag, "MediaListeners size : " + size);
        mMediaListeners.finishBroadcast();
        return size;
    }

    /***
     * コール制御状態変更イベントを全リスナーに通知
     *
     * @param state 状態変化後のステート
     * @param reason 変化理由
     */
    synchronized void notifyChangeCallControllerState(CallConstants.ControllerState state,
            CallConstants.Result reason) {
        LogUtil.trace(Tag, "onChangeCallControllerState (" + state + ", " + reason + ")");
        // Each listener is sent both enum values through toValue(). A RemoteException is logged
        // and the loop moves on to the next client.
        final int size = mCallListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            try {
                mCallListeners.getBroadcastItem(n).onChangeCallControllerState(state.toValue(),
                        reason.toValue());
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            }
        }
        mCallListeners.finishBroadcast();
    }

    /***
     * コール状態変更イベントを全リスナーに通知
     *
     * @param state 状態変化後のステート
     * @param reason 変化理由
     */
    synchronized void notifyChangeCallState(CallConstants.CallState state,
            CallConstants.Result reason) {
        LogUtil.trace(Tag, "onChangeCallState : " + state + ", " + reason);
        // Same fan-out as the controller-state event, sent to the call listeners only.
        final int size = mCallListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            try {
                mCallListeners.getBroadcastItem(n).onChangeCallState(state.toValue(),
                        reason.toValue());
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            }
        }
        mCallListeners.finishBroadcast();
    }

    /***
     * 音声ファイル再生完了イベントを全リスナーに通知
     *
     * @param reason 完了理由
     */
    synchronized void notifyCompletePlayAudioFile(CallConstants.Result reason) {
        LogUtil.trace(Tag, "onCompletePlayAudioFile");
        // Call listeners, not media listeners, receive audio-file completion.
        final int size = mCallListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            try {
                mCallListeners.getBroadcastItem(n).onCompletePlayAudioFile(reason.toValue());
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            }
        }
        mCallListeners.finishBroadcast();
    }

    /***
     * 音声録音完了イベントを全リスナーに通知
     *
     * @param reason 完了理由
     */
    synchronized void notifyCompleteRecordingAudio(CallConstants.Result reason) {
        LogUtil.trace(Tag, "onCompleteRecordingAudio");
        // Sent only to call listeners, each getting the same reason value.
        final int size = mCallListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            try {
                mCallListeners.getBroadcastItem(n).onCompleteRecordingAudio(reason.toValue());
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            }
        }
        mCallListeners.finishBroadcast();
    }

    synchronized void notifyCompleteAuthentication(CallConstants.LicenseState licenseState,
            CallConstants.Result reason) {
        LogUtil.trace(Tag, "notifyCompleteAuthentication");
        // Sends the license state and the reason together to every call listener.
        final int size = mCallListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            try {
                mCallListeners.getBroadcastItem(n).onCompleteAuthentication(licenseState.toValue(),
                        reason.toValue());
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            }
        }
        mCallListeners.finishBroadcast();
    }

    synchronized void notifyError(CallConstants.Result reason) {
        LogUtil.trace(Tag, "onError :" + reason);
        // Errors go only to call listeners; media clients are not told.
        final int size = mCallListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            try {
                mCallListeners.getBroadcastItem(n).onError(reason.toValue());
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            }
        }
        mCallListeners.finishBroadcast();
    }

    /**
     * Returns the outcome for the last listener in the snapshot: false with no listeners, true
     * when its stillAlive call succeeds, and false when it throws, even if an earlier listener
     * succeeded.
     */
    synchronized boolean notifyStillAlive() {
        LogUtil.trace(Tag, "stillAlive >>");
        boolean result = false;
        final int size = mMediaListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            try {
                // The returned value is checked only by the assertion and does not affect the
                // result.
                int r = mMediaListeners.getBroadcastItem(n).stillAlive();
                assert r == 1;
                result = true;
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
                result = false;
            }
        }
        mMediaListeners.finishBroadcast();
        LogUtil.trace(Tag, "stillAlive << (" + result + ")");
        return result;
    }

    /***
     * メディア停止要求イベントを全リスナーに通知
     *
     * @param sessionId セッションID
     * @param mediaType メディアタイプ
     */
    synchronized void notifyStopMedia(int sessionId, CallConstants.MediaType mediaType) {
        LogUtil.trace(Tag, "onStopMedia >>");
        // Every media listener is asked to stop, and a listener that fails is only logged.
        final int size = mMediaListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            try {
                mMediaListeners.getBroadcastItem(n).onStopMedia(sessionId, mediaType.toValue());
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            }
        }
        mMediaListeners.finishBroadcast();
        LogUtil.trace(Tag, "onStopMedia <<");
    }

    /***
     * メディア開始要求イベントを全リスナーに通知
     *
     * @param sessionId セッションID
     * @param encodingInfo コーデック情報
     * @param remoteAddress 接続先IPアドレス
     * @param remotePort 接続先ポート番号
     * @param direction データ送受信方向
     * @return 開始可否
     */
    synchronized boolean notifyStartMedia(int sessionId, IPCEncodingInfo encodingInfo,
            String remoteAddress, int remotePort, int direction) {
        LogUtil.trace(Tag, "onStartMedia >>");
        boolean result = false;
        final int size = mMediaListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            try {
                // The first listener that accepts ends the loop. With no listeners, or when no
                // listener accepts, the result is false.
                result = mMediaListeners.getBroadcastItem(n).onStartMedia(sessionId, encodingInfo,
                        remoteAddress, remotePort, direction);
                if (result) {
                    break;
                }
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            }
        }
        mMediaListeners.finishBroadcast();
        LogUtil.trace(Tag, "onStartMedia >>");
        return result;
    }

    /***
     * メディア準備要求イベントを全リスナーに通知
     *
     * @param sessionId セッションID
     * @param encodingInfo コーデック情報
     * @param localPort ポート番号格納先
     * @return 準備可否
     */
    synchronized boolean notifyPrepareMedia(int sessionId, IPCEncodingInfo[] encodingInfo,
            int[] localPort) {
        LogUtil.trace(Tag, "onPrepareMedia >>");
        boolean result = false;
        // A one-element array used as an out parameter for the listener. Starting it at -1 means a
        // listener that returns true but sets no port is rejected.
        int[] tmpLocalPort = {
            -1
        };
        final int size = mMediaListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            try {
                boolean r = mMediaListeners.getBroadcastItem(n).onPrepareMedia(sessionId,
                        encodingInfo, tmpLocalPort);
                // Example: a listener returns true and writes 5004, so localPort[0] becomes 5004
                // and the result is true. localPort is written only in this case, so it needs at
                // least one element and is left as it was on failure.
                if (r && tmpLocalPort[0] >= 0) {
                    result = true;
                    localPort[0] = tmpLocalPort[0];
                    break;
                }
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            }
        }
        mMediaListeners.finishBroadcast();
        LogUtil.trace(Tag, "onPrepareMedia <<");
        return result;
    }

    /***
     * メディア再INVITE要求イベントを全リスナーに通知
     *
     * @param sessionId セッションID
     * @param encodingInfo コーデック情報
     * @return 変更可否
     */
    synchronized boolean notifyOfferedMedia(int sessionId, IPCEncodingInfo encodingInfo) {
        LogUtil.trace(Tag, "onOfferedMedia >>");
        // The first listener that refuses ends the loop with false. A listener that throws leaves
        // the result of the previous iteration, which is true if it is the first.
        boolean result = true;/*要求対象がない場合は更新可*/
        final int size = mMediaListeners.beginBroadcast();
        for (int n = 0; n < size; ++n) {
            try {
                result = mMediaListeners.getBroadcastItem(n).onOfferedMedia(sessionId,
                        encodingInfo);
                if (!result) {
                    break;
                }
            } catch (RemoteException e) {
                LogUtil.error(Tag, e);
            }
        }
        mMediaListeners.finishBroadcast();
        LogUtil.trace(Tag, "onOfferedMedia <<");
        return result;
    }

    /**
     * Not synchronized itself; each notifier it calls takes the monitor separately. An event is
     * sent when the mapped state changes or when the reason is not SUCCESSFUL. Example: prev and
     * next map to the same controller state with SUCCESSFUL, so no controller event is sent; the
     * same pair with a failure reason still sends one.
     */
    @Override
    public void onChangeServiceState(CallService sender, ServiceState prev, ServiceState next,
            CallConstants.Result reason) {
        LogUtil.trace(Tag, "onChangeServiceState >>");

        /** コールコントローラーの状態変化を通知 */
        final CallConstants.ControllerState prevCcState = sender.getCallControllerState(prev);
        final CallConstants.ControllerState nextCcState = sender.getCallControllerState(next);
        if (prevCcState != nextCcState || reason != CallConstants.Result.SUCCESSFUL) {
            LogUtil.trace(Tag, " - onChangeServiceState - controller: " + nextCcState);
            notifyChangeCallControllerState(nextCcState, reason);
        }

        /** コール状態変化を通知 */
        final CallConstants.CallState prevCallState = sender.getCallState(prev);
        final CallConstants.CallState nextCallState = sender.getCallState(next);
        if (prevCallState != nextCallState || reason != CallConstants.Result.SUCCESSFUL) {
            LogUtil.trace(Tag, " - onChangeServiceState - call: " + nextCallState);
            notifyChangeCallState(nextCallState, reason);
        }

        LogUtil.trace(Tag, "onChangeServiceState <<");
    }

    synchronized void notifyIceCompleted(
            CallConstants.MediaType mediaType,
            CallConstants.Result result,
            final SFAudioEngine.IceComponentType componentType,
            final SFAudioEngine.IceCandidateType candidateType,
            final String address, final int port) {

        LogUtil.trace(Tag, "notifyIceCompleted(" +
                mediaType.name() + ", " +
                result.name() + ", " +
                "componentType = " + componentType + ", " +
                "candidateType = " + candidateType + ", " +
                "address = " + address + ", " +
                "port = " + port + ")");
        // Enum values are converted with toValue() or getValue() before crossing the process
        // boundary.
        int size = mMediaListeners.beginBroadcast();
        for (int i = 0; i < size; i++) {
            try {
                mMediaListeners.getBroadcastItem(i).onIceCompleted(
                                mediaType.toValue(),
                                result.toValue(),
                                componentType.getValue(),
                                candidateType.getValue(),
                                address,
                                port
                        );
            } catch (RemoteException ex) {
                // Unlike the other broadcasts, failures here go to printStackTrace instead of
                // LogUtil.
                ex.printStackTrace();
            }
        }
        mMediaListeners.finishBroadcast();
    }
}
