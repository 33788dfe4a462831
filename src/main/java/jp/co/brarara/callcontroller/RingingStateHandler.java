/*
 * Handles an incoming call while it is ringing. enter() takes a wake lock, then sends an ordered
 * broadcast asking another component to pick a ringtone; the result receiver plays the chosen file
 * if the call is still RINGING. In answering mode, enter() may also arm ringing timer 101. leave()
 * and answer() cancel timer 101, and leave() stops the tone. answer() either drops the call or
 * stores the recording path and moves to ANSWERING_ATENDANT. Every enter and leave path ends by
 * delegating to EarlyStateHandler.
 */
package jp.co.brarara.callcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.brarara.audioengine.SFAudioEngine.IceCandidateType;
import jp.co.brarara.audioengine.SFAudioEngine.IceComponentType;
import jp.co.brarara.callcontroller.CallConstants.AudioOutputDevice;
import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallControllerImpl.AudioCallInfo;
import jp.co.brarara.callcontroller.CallSettingsProvider.Key;

/**
 * 着信中の状態のStateHandler
 *
 */
class RingingStateHandler extends EarlyStateHandler {
	private static final String Tag = "RingingStateHandler";
	
	RingingStateHandler(CallControllerImpl impl) {
		super(impl);
	}
	
	/**
	 * RINGING状態に遷移するときに呼び出されるメソッド
	 * 
	 * @param previousState 遷移前の状態
	 * @return 処理結果
	 */
	@Override
	public Result enter(ServiceState previousState) {
		LogUtil.trace(Tag, "enter");
		
		// 着信用の WakeLock を取得する
		Result result = mImpl.lockWakeupCall(getMediaType());
		if (result != Result.SUCCESSFUL) {
			LogUtil.trace(Tag, "lockWakeup error " + result);

			// 着信に失敗したことを通知
			mImpl.getNotifier().notifyError(result);
			
			// 着信に失敗したので、切断要求を出す
			mImpl.getSupree().disconnect();
		} else {
			Configurations config = mImpl.getConfig();
			
			// 着信音選択の結果を受け取るレシーバ
			final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					LogUtil.trace(Tag, "ringtone. onReceive");
					// With false, getResultExtras returns null when no receiver set any extras,
					// and then no ringtone is played.
					Bundle bundle = getResultExtras(false);
					if (bundle == null)
						return;

					// RINGING状態以外ならば、着信はすでに終了している
					if (mImpl.getService().getServiceState() != ServiceState.RINGING) {
						LogUtil.info(Tag, "Incoming call is already finished.");
						return;
					}

					// 指定された着信音を演奏する。
					String file = bundle.getString("RingToneAssetsFileName");
					Configurations config = mImpl.getConfig();
					Result result = mImpl.getTone().playCustomeRT(AudioOutputDevice.OUT_SPEAKER, config, file);
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "play error " + result);

						// 着信音の演奏に失敗したことを通知
						mImpl.getNotifier().notifyError(result);

						// 留守番モードでない場合は切断要求を出す
						if (!config.getBoolean(Key.AnsweringMode)) {
							mImpl.getSupree().disconnect();
						}
					}
				}
			};
			
			Intent intent = new Intent("jp.co.brarara.livytalksmof.action.SELECT_RINGTONE");
			intent.putExtra("RemoteNumber", mImpl.getSupree().getRemoteTelephoneNumber());
			// Only receivers holding the SELECT_RINGTONE permission get the intent. It starts with
			// code -1 and no data or extras, so a ringtone exists only if a receiver adds one.
			mImpl.getService().sendOrderedBroadcast(
					intent,									// 着信イベントの発行
					"jp.co.brarara.livytalksmof.permission.SELECT_RINGTONE",		// 着信イベント発行時のパーミッション
					resultReceiver,							// 着信音の演奏要求用レシーバ
					-1,										// データコードの初期値
					null,									// データの初期値
					null);									// 付加情報
			
			if (config.getBoolean(Key.AnsweringMode)) {
				// 留守番設定の場合
				int ringT = config.getInt(Key.RingingTerm);
				// - 自動着信まで0sと設定をされている場合でも留守番の録音が0sの場合
				if (ringT == 0) {
					// 留守番の録音時間も確認する
					int rect = config.getInt(Key.AnsweringRecordTerm);
					if (rect <= 0) {
						LogUtil.error(Tag, "Invalid recording term");
						mImpl.getSupree().disconnect();
					}
				} else if (ringT > 0) {
					// - 0s より大きい値であれば、タイマーを張る。
					result = mImpl.getTimer().start(101, ringT);
                    if (result != Result.SUCCESSFUL) {
                        LogUtil.error(Tag, "ringing failed." + result);
                        // A timer failure is reported as SYSTEM_ERROR, but the call keeps ringing.
                        mImpl.getNotifier().notifyError(Result.SYSTEM_ERROR);
                    }
				}
			}
		}
		
		return super.enter(previousState);
	}
	
	/**
	 * RINGING状態から遷移するときに呼び出されるメソッド
	 * 
	 * @param nextState 次の状態
	 * @return 処理結果
	 */
	@Override
	public Result leave(ServiceState nextState) {
		LogUtil.trace(Tag, "leave");
		
		// 着信タイマーを停止
		if(mImpl.getTimer().hasMessages(101)) {
			mImpl.getTimer().removeMessages(101);
		}
		
		// 着信音を停止
		mImpl.getTone().stop();
		
		return super.leave(nextState);
	}
	
	/**
	 * 着信音のミュートを切り替えるメソッド
	 * 
	 * @param mute true ならば着信音を停止、false ならば再生
	 * @return 処理結果
	 */
	@Override
	public Result muteRingtone(boolean mute) {
		LogUtil.trace(Tag, "muteRingtone");
		
		Result result = Result.SUCCESSFUL;
		if (mute) {
			// Muting stops only the RT tone. Unmuting plays the default RT tone on the current
			// speaker, not the file chosen through the broadcast.
			mImpl.getTone().stop(TonePlayer.Tone.RT);
		} else {
			result = mImpl.getTone().play(TonePlayer.Tone.RT, mImpl.getAudio().getCurrentSpeaker(), mImpl.getConfig());
		}
		
		return result;
	}
	
	/**
	 * 接続を開始するメソッド
	 * 着信状態から接続を開始するためのメソッド
	 * 
	 * @param number 接続するための電話番号
	 * @param media 接続時のメディア種別
	 * @return 処理結果
	 */
	@Override
	public Result connect(String number, MediaType media) {
		LogUtil.trace(Tag, "connect");
		
		// The request goes straight to SUPREE; this handler changes no state itself.
		return mImpl.getSupree().connect(number, media);
	}
	
	/**
	 * 着信タイマーの満了通知
	 */
	@Override
	public void onSessionRingingExpired() {
		LogUtil.trace(Tag, "onSessionRingingExpired");

		// 着信の待ち受け期間が満了したことを通知するだけ。
		LogUtil.trace(Tag, "change state only");
		// Expiry is only reported as INCOMING_EXPIRED; the call is neither disconnected nor
		// answered here.
		mImpl.getNotifier().notifyChangeCallState(CallState.INCOMING_EXPIRED, Result.SUCCESSFUL);
	}
	
	@Override
	public Result answer(String path) {
		LogUtil.trace(Tag, "answer");
		
		// The ringing timer is cancelled first so that its expiry cannot arrive after the call has
		// been answered.
		if(mImpl.getTimer().hasMessages(101)) {
			mImpl.getTimer().cancel(101);
		}

		Configurations config = mImpl.getConfig();
		int rect = config.getInt(Key.AnsweringRecordTerm);
		// With no recording time, the call is disconnected and SFAE_FILE_WRITE_ERROR is notified,
		// yet the method returns SUCCESSFUL to its caller.
		if (rect <= 0) {
			LogUtil.info(Tag, "Recording term is 0!!!");
			
			mImpl.getSupree().disconnect();
			
			mImpl.getNotifier().notifyError(Result.SFAE_FILE_WRITE_ERROR);
			
			return Result.SUCCESSFUL;
		}
		// The recording path is stored before the transition to ANSWERING_ATENDANT.
		mImpl.setAudioRecordingFilePath(path);
		mImpl.getService().setServiceState(ServiceState.ANSWERING_ATENDANT, Result.SUCCESSFUL);
		
		return Result.SUCCESSFUL;
	}
	
	/**
	 * ICE完了を記憶するメソッド。この状態では、ICE完了情報を記憶しておくだけ。
	 * 
	 * @param rcvType メディア種別
	 * @param rcvRslt 処理結果
	 * @param componentType コンポーネント種別
	 * @param candidateType 候補の種別
	 * @param address 対向のIPアドレス
	 * @param port 対向のポート番号
	 */
	@Override
	public void onIceCompleted(MediaType rcvType, Result rcvRslt, IceComponentType componentType, IceCandidateType candidateType, String address, int port) {
		LogUtil.trace(Tag, "onIceCompleted (" + rcvType.name() + ", " + rcvRslt.name() + ", " + componentType.name() + ", " + candidateType.name() + ", " + address + ", " + port + ")");
		// RTCP completion goes straight into AudioCallInfo. Any other component replaces the
		// inherited mIceInfo, so only the latest non-RTCP completion is kept until a later state
		// uses it.
		if(componentType == IceComponentType.SFAE_ICE_COMP_TYPE_RTCP){
			AudioCallInfo info = mImpl.getAudioCallInfo();
			info.setRemoteRtcpAddress(address);
			info.setRemoteRtcpPort(port);
		}else{
			mIceInfo = new IceCompleteInfo(rcvType, rcvRslt, componentType, candidateType, address, port);
		}
	}
}
