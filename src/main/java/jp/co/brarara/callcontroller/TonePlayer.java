/*
 * Plays one call tone at a time and tracks which tone is sounding and on which output device. The
 * ring tone (RT) plays through a looping MediaPlayer on the ring stream, with an optional
 * vibration pattern chosen by the current ringer mode. Other tones go to AudioController on the
 * voice-call stream and are routed to the speakerphone from the requested output device and the
 * headset state. Each successful start records the tone and device and registers broadcast
 * receivers; stop() clears that state and unregisters them. The ringer-mode receiver locks the
 * same monitor as the synchronized methods.
 */
package jp.co.brarara.callcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.io.IOException;

import jp.co.brarara.callcontroller.CallConstants.AudioOutputDevice;
import jp.co.brarara.callcontroller.CallConstants.Result;

/*
	SDT, BT, RT, RBT の各トーンを再生する。
	RT 以外は AudioController で鳴らし、RT は MediaPlayer とバイブレーターで鳴らす。
 */
class TonePlayer {
	private final static String Tag = "TonePlayer";

	// 1ループ分の振動パターン（停止ms, 振動ms）
	static private final long VibrationPattern[] = {1000, 1000};

	// リンガーモードが変化したときにこのリーシーバーが呼ばれる
	// 着信音のときのみ処理する
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Locking TonePlayer.this serializes this callback with play, playCustomeRT and stop,
			// which are synchronized on the same object.
			synchronized (TonePlayer.this) {
				LogUtil.trace(Tag, "onReceiver (" + mTone + ", " + intent.toString() + ")");
				if (Tone.RT == mTone) {
					String action = intent.getAction();
					if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)
							&& intent.hasExtra(AudioManager.EXTRA_RINGER_MODE)) {
						// 新しいリンガーモードで着信音を鳴らし直す
						stopInternalHoldTone();
						// stopInternalHoldTone is used instead of stopInternal so mTone stays RT
						// and the receivers stay registered. Vibration is skipped in silent mode
						// and for the -1 that getRingerMode returns when no AudioManager is
						// available.
						boolean isVibrate = (getRingerMode() != AudioManager.RINGER_MODE_SILENT
											 && getRingerMode() != -1);
						// Replays with mRingToneAssetsFileName, so an asset chosen through
						// playCustomeRT survives a ringer mode change; after a plain play(RT) the
						// name is null and the default RT asset is used.
						Result result = playRT(mConfig, getRingerMode(), isVibrate, mRingToneAssetsFileName);
						if (Result.SUCCESSFUL != result) {
							LogUtil.error(Tag, "playRT error " + result);
						}
					}
				}
			}
		}
	};

	private final Context mContext;
	private AudioController mAudioController;
	private AudioOutputDevice mAudioOutputDevice;
	private BroadcastReceiver mHeadsetReceiver;
	/**
	 * The tone now sounding, or NONE when idle; play and playCustomeRT compare against it to avoid
	 * restarting the same tone on the same device.
	 */
	private Tone mTone;
	/**
	 * unregisterRingerModeListener takes a non-null value as the sign that mReceiver is
	 * registered; playRT reads ringtone and vibration settings from it.
	 */
	private Configurations mConfig;
	private Vibrator mVibrator;
	/**
	 * Player for RT; each play overload creates a new one, and stopInternal or
	 * stopInternalHoldTone releases it and sets it back to null.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Asset name passed to playCustomeRT, reused by mReceiver on a ringer change and cleared by
	 * stop().
	 */
	private String mRingToneAssetsFileName;

	enum Tone {
		SDT, BT, RT, RBT, NONE
	}

	/**
	 * Starts idle, with tone NONE, device OTHER_SPEAKER and no receivers registered.
	 */
	TonePlayer(Context context, AudioController controller) {
		LogUtil.trace(Tag, "TonePlayer");
		mVibrator = null;
		mPlayer = null;
		mContext = context;
		mConfig = null;
		mTone = Tone.NONE;
		mAudioOutputDevice = AudioOutputDevice.OTHER_SPEAKER;
		mAudioController = controller;
		mHeadsetReceiver = null;
		mRingToneAssetsFileName = null;
	}

	/**
	 * Opens a tone's asset through the application context's AssetManager; RT opens
	 * rt_internal_call.mp3. An IOException is logged and null is returned, and
	 * play(AssetFileDescriptor, int) reports null as INVALID_PARAM. NONE also yields null.
	 */
	private AssetFileDescriptor getToneAssert(Tone tone) {
		AssetFileDescriptor afd = null;
		try {
			switch (tone) {
			case SDT:
				LogUtil.trace(Tag, "getToneAssert (sdt)");
				afd = mContext.getApplicationContext().getAssets().openFd("");
				break;
			case BT:
				LogUtil.trace(Tag, "getToneAssert (BT)");
				afd = mContext.getApplicationContext().getAssets().openFd("");
				break;
			case RT:
				LogUtil.trace(Tag, "getToneAssert (RT)");
				afd = mContext.getApplicationContext().getAssets().openFd("rt_internal_call.mp3");
				break;
			case RBT:
				LogUtil.trace(Tag, "getToneAssert (RBT)");
				afd = mContext.getApplicationContext().getAssets().openFd("");
				break;
			default:
				LogUtil.trace(Tag, "getToneAssert (NONE)");
				break;
			}
		} catch (IOException e) {
			LogUtil.error(Tag, e);
		}
		return afd;
	}

	/**
	 * Opens an arbitrary asset name from playCustomeRT; as in getToneAssert, a failed open yields
	 * null.
	 */
	private AssetFileDescriptor getAssetsFileDescriptorFromFileName(String assetsFileName) {
		AssetFileDescriptor afd = null;
		try {
			LogUtil.trace(Tag, "getAssetsFileDescriptorFromFileName");
			afd = mContext.getApplicationContext().getAssets().openFd(assetsFileName);
		} catch (IOException e) {
			LogUtil.error(Tag, e);
		}
		return afd;
	}

	/**
	 * Gives the name that play passes to AudioController.startPlayTone for non-RT tones; NONE
	 * gives null.
	 */
	private String getToneFileName(Tone tone) {
		String fileName = null;
		switch (tone) {
		case SDT:
			LogUtil.trace(Tag, "getToneAssert (sdt)");
			fileName = "";
			break;
		case BT:
			LogUtil.trace(Tag, "getToneAssert (BT)");
			fileName = "";
			break;
		case RT:
			LogUtil.trace(Tag, "getToneAssert (RT)");
			fileName = "";
			break;
		case RBT:
			LogUtil.trace(Tag, "getToneAssert (RBT)");
			fileName = "";
			break;
		default:
			LogUtil.trace(Tag, "getToneAssert (NONE)");
			break;
		}
		return fileName;
	}

	// リンガーモード変更のリーシーバーを登録
	private synchronized Intent registerRingerModeListener(Configurations config) {
		LogUtil.trace(Tag, "registerRingerModeListener");
		// Storing config both supplies settings to mReceiver's replay and marks the receiver as
		// registered.
		mConfig = config;
		IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		return mContext.registerReceiver(mReceiver, filter);
	}

	// 登録済みのときのみリーシーバーの解除
	private synchronized void unregisterRingerModeListener() {
		LogUtil.trace(Tag, "unregisterRingerModeListener");
		if (null != mConfig) {
			mContext.unregisterReceiver(mReceiver);
			mConfig = null;
		}
	}

	/**
	 * Creates and registers a receiver that reapplies speakerphone routing whenever a headset is
	 * plugged or unplugged while a tone is active. The returned value is the sticky
	 * ACTION_HEADSET_PLUG intent, if any, which play reads to learn the current headset state.
	 */
	private synchronized Intent registerHeadsetPlugListener() {
		LogUtil.trace(Tag, "registerHeadsetPlugListener");
		//ヘットセットの検出
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mHeadsetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtil.trace(Tag, "ACTION_HEADSET_PLUG");
				if(Tone.NONE != mTone) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
						// The "state" extra is 1 when a headset is plugged; if it is absent the
						// default 0 counts as unplugged.
						int state = intent.getIntExtra("state", 0);
						boolean mHeadsetPlugged = (state == 1)?true:false;
						LogUtil.trace(Tag, "mHeadsetPlugged = " + mHeadsetPlugged + ", mAudioOutputDevice = " + mAudioOutputDevice);
						// The speaker is used only with no headset and an OUT_SPEAKER request; for
						// example, OUT_SPEAKER with state 1 gives false, so the sound goes to the
						// headset.
						boolean isOnSpeakerPhone = !mHeadsetPlugged && mAudioOutputDevice == AudioOutputDevice.OUT_SPEAKER;
						LogUtil.trace(Tag, "speakerPhoneOn : " + isOnSpeakerPhone);
						AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
						if(null != audio) {
							if (audio.isSpeakerphoneOn() != isOnSpeakerPhone) {
								audio.setSpeakerphoneOn(isOnSpeakerPhone);
							} else {
								LogUtil.trace(Tag, "Speaker change is not needed.");
							}
						}
					}
				}
			}
		};
		return mContext.registerReceiver(mHeadsetReceiver, filter);
	}

	// 登録済みのときのみリーシーバーの解除
	private synchronized void unregisterHeadsetPlugListener() {
		LogUtil.trace(Tag, "unregisterHeadsetPlugListener");
		if (null != mHeadsetReceiver) {
			mContext.unregisterReceiver(mHeadsetReceiver);
			mHeadsetReceiver = null;
		}
	}

	// 1つのトーンのみ再生
	synchronized Result play(Tone tone, AudioOutputDevice audioOutputDevice, Configurations config) {
		LogUtil.trace(Tag, "play");
		Result ret;
		// The same tone on the same device returns SUCCESSFUL without restarting, so it keeps
		// sounding from where it was; a different device falls through and restarts the tone.
		if (tone == mTone) {
			if (mAudioOutputDevice == audioOutputDevice) {
				//同じの場合、最初の鳴動を続けて聞く
				ret = Result.SUCCESSFUL;
				return ret;
			} else {
				LogUtil.trace(Tag, "" + mAudioOutputDevice + " => " + audioOutputDevice);
			}
		}
		// stop() ends the previous tone and unregisters both receivers before new ones are
		// registered, so only one tone and one registration of each receiver exist.
		stop();
		if (Tone.RT != tone) {
			ret = mAudioController.startPlayTone(mContext, getToneFileName(tone), AudioManager.STREAM_VOICE_CALL);
			if (Result.SUCCESSFUL == ret) {
				AudioManager audio;
				int state;
				boolean mHeadsetPlugged = false;
				// Besides registering, this returns the sticky intent that gives the headset state
				// at this moment.
				Intent intent = registerHeadsetPlugListener();
				if (null != intent && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
					state = intent.getIntExtra("state", 0);
					mHeadsetPlugged = (state == 1)?true:false;
					LogUtil.trace(Tag, "mHeadsetPlugged = " + mHeadsetPlugged + ", speaker = " + audioOutputDevice);
					boolean isOnSpeakerPhone = !mHeadsetPlugged && audioOutputDevice == AudioOutputDevice.OUT_SPEAKER;
					LogUtil.trace(Tag, "speakerPhoneOn : " + isOnSpeakerPhone);
					audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
					if (null != audio) {
						if (audio.isSpeakerphoneOn() != isOnSpeakerPhone) {
							audio.setSpeakerphoneOn(isOnSpeakerPhone);
						} else {
							LogUtil.trace(Tag, "Speaker change is not needed.");
						}
					}
				} else {
					// With no sticky intent the headset state is unknown, so only the requested
					// device decides.
					boolean isOnSpeakerPhone = audioOutputDevice == AudioOutputDevice.OUT_SPEAKER;
					LogUtil.trace(Tag, "speakerPhoneOn : " + isOnSpeakerPhone);
					audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
					if (null != audio) {
						if (audio.isSpeakerphoneOn() != isOnSpeakerPhone) {
							audio.setSpeakerphoneOn(isOnSpeakerPhone);
						} else {
							LogUtil.trace(Tag, "Speaker change is not needed.");
						}
					}
				}
			}
		} else {
			// -1 means no AudioManager was available; this is reported as SYSTEM_ERROR and nothing
			// plays.
			int ringerMode = getRingerMode();
			if (ringerMode == -1){
				ret = Result.SYSTEM_ERROR;
			} else {
				boolean isVibrate = (ringerMode != AudioManager.RINGER_MODE_SILENT);
				ret = playRT(config, ringerMode, isVibrate, null);
			}
		}
		// State is recorded only on success; on failure mTone stays NONE, as set by stop().
		if (Result.SUCCESSFUL == ret) {
			// Registered for every tone, though mReceiver acts only while mTone is RT.
			registerRingerModeListener(config);
			mTone = tone;
			mAudioOutputDevice = audioOutputDevice;
		}
		return ret;
	}

	/**
	 * Works like the RT branch of play, but passes an asset to use when no ringtone path is
	 * configured and stores its name for mReceiver's replay. The early return compares only tone
	 * and device, so asking for another asset while RT is already sounding on the same device
	 * keeps the current sound.
	 */
	synchronized Result playCustomeRT(AudioOutputDevice audioOutputDevice, Configurations config, String assetsFileName) {
		LogUtil.trace(Tag,"playCustomeRT");
		Result ret;
		if (mTone == Tone.RT) {
			if (mAudioOutputDevice == audioOutputDevice) {
				//同じの場合、最初の鳴動を続けて聞く
				ret = Result.SUCCESSFUL;
				return ret;
			} else {
				LogUtil.trace(Tag, "" + mAudioOutputDevice + " => " + audioOutputDevice);
			}
		}
		stop();
		int ringerMode = getRingerMode();
		if (ringerMode == -1){
			ret = Result.SYSTEM_ERROR;
		} else {
			boolean isVibrate = (ringerMode != AudioManager.RINGER_MODE_SILENT);
			ret = playRT(config, ringerMode, isVibrate, assetsFileName);
			if (Result.SUCCESSFUL == ret) {
				registerRingerModeListener(config);
				mTone = Tone.RT;
				mAudioOutputDevice = audioOutputDevice;
				mRingToneAssetsFileName = assetsFileName;
			}
		}
		return ret;
	}

	/**
	 * Picks the output from the ringer mode. Silent plays nothing and succeeds, and vibrate only
	 * vibrates. Normal plays the configured ringtone path, otherwise the given asset, otherwise
	 * the default RT asset, and then vibrates if isVibrate. Modes outside these three leave ret
	 * SUCCESSFUL, and a null config gives INVALID_STATE.
	 */
	private synchronized Result playRT(Configurations config, int ringerMode, boolean isVibrate, String assetFileName) {
		LogUtil.trace(Tag,"playRT");
		Result ret = Result.SUCCESSFUL;
		if (null == config) {
			LogUtil.error(Tag,"Config is null");
			ret = Result.INVALID_STATE;
		} else {
			LogUtil.trace(Tag," ringerMode="+ringerMode);
			switch (ringerMode) {
			case AudioManager.RINGER_MODE_SILENT:
				ret = Result.SUCCESSFUL;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				ret = vibrate(config.getInt(CallSettingsProvider.Key.VibrationCount));
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				String ringtonePath = config.getString(CallSettingsProvider.Key.RingTonePath);
				if (ringtonePath.isEmpty()) {
					if (assetFileName == null || assetFileName.isEmpty()) {
						ret = play(getToneAssert(Tone.RT), AudioManager.STREAM_RING);
					} else {
						ret = play(getAssetsFileDescriptorFromFileName(assetFileName), AudioManager.STREAM_RING);
					}
				} else {
					ret = play(ringtonePath, AudioManager.STREAM_RING);
					// Any failure of the configured path falls back to the default RT asset.
					if (Result.SUCCESSFUL != ret) {
						LogUtil.info(Tag,"use default ringer tone");
						ret = play(getToneAssert(Tone.RT), AudioManager.STREAM_RING);
					}
				}
				if (Result.SUCCESSFUL != ret) {
					LogUtil.error(Tag,"Ringing error: "+ret);
					// Returns early, so no vibration starts when the ringtone failed.
					return ret;
				}
				if (isVibrate) {
					// 振動の失敗は着信音の結果に影響させない
					Result vibrationResult = vibrate(config.getInt(CallSettingsProvider.Key.VibrationCount));
					if (Result.SUCCESSFUL != vibrationResult) {
						LogUtil.error(Tag, "Vibration error: " + vibrationResult);
					}
				}
				break;
			}
			if (Result.SUCCESSFUL != ret) {
				LogUtil.error(Tag,"playRT error "+ret);
			}
		}
		return ret;
	}
	
	// 再生しているトーンを停止する
	synchronized void stop(Tone tone) {
		LogUtil.trace(Tag, "stop (" + tone + ")");
		// Only the tone now sounding is stopped; a stop for any other tone is ignored.
		if (mTone == tone) {
			// 音を止めるAPIを呼ぶ
			stop();
		}
	}

	// 全てのトーンを停止させる
	synchronized void stop() {
		LogUtil.trace(Tag,"stop");
		// stopInternal sets mTone to NONE first, so a headset callback arriving before the
		// receivers are unregistered does nothing.
		stopInternal();
		mAudioController.stopPlayTone();
		unregisterRingerModeListener();
		unregisterHeadsetPlugListener();
		mRingToneAssetsFileName = null;
	}

	// stopメソッドの内部用
	private synchronized void stopInternal() {
		LogUtil.trace(Tag, "stopInternal (" + mTone + ")");
		// The player is released even when it is not playing, and mPlayer is cleared so the next
		// play builds a fresh one.
		mTone = Tone.NONE;
		mAudioOutputDevice = AudioOutputDevice.OTHER_SPEAKER;
		if (null != mVibrator) {
			mVibrator.cancel();
			mVibrator = null;
		}
		if (null != mPlayer) {
			if (false != mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.reset();
			}
		}
		if (null != mPlayer) {
			mPlayer.release();
		}
		mPlayer = null;
	}

	/**
	 * Same as stopInternal but keeps mTone and the receivers, so mReceiver can restart RT after a
	 * ringer change while the tone still counts as RT.
	 */
	private synchronized void stopInternalHoldTone() {
		LogUtil.trace(Tag, "stopInternal (" + mTone + ")");
		mAudioOutputDevice = AudioOutputDevice.OTHER_SPEAKER;
		if (null != mVibrator) {
			mVibrator.cancel();
			mVibrator = null;
		}
		if (null != mPlayer) {
			if (false != mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.reset();
			}
		}
		if (null != mPlayer) {
			mPlayer.release();
		}
		mPlayer = null;
	}

	// 現在のトーン状態を返す
	synchronized Tone getCurrentTone() {
		return mTone;
	}

	/**
	 * Returns AudioManager's ringer mode, or -1 when the service is unavailable; callers treat -1
	 * as failure. This method is not synchronized and uses no field but mContext.
	 */
	int getRingerMode() {
		//get ringer mode
		AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = -1;
		if (null == mgr) {
			LogUtil.error(Tag, "Audio is null");
		} else {
			ringerMode = mgr.getRingerMode();
		}
		return ringerMode;
	}
	/**
	 * Builds noOfLoops copies of VibrationPattern and plays them once, since repeat index -1 means
	 * no repeat. For example, 3 loops give six entries of 1000, meaning wait 1 s and vibrate 1 s,
	 * three times; 0 loops give an empty array. The Vibrator is kept in mVibrator so that
	 * stopInternal can cancel it.
	 */
	private Result vibrate(int noOfLoops) {
		LogUtil.trace(Tag,"vibrate");
		Result result;
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (null == mVibrator) {
			LogUtil.error(Tag,"vibrator is null");
			result = Result.SYSTEM_ERROR;
		} else {
			// パターンをループ回数分並べて一度だけ再生する
			long pattern[] = new long[VibrationPattern.length * noOfLoops];
			for (int i = 0; i < pattern.length; i++) {
				pattern[i] = VibrationPattern[i % VibrationPattern.length];
			}
			mVibrator.vibrate(pattern, -1);
			result = Result.SUCCESSFUL;
		}
		return result;
	}
	/**
	 * A null or empty name gives INVALID_PARAM without creating a player. Otherwise a new
	 * MediaPlayer is stored in mPlayer, prepared synchronously and set to loop until stopped; the
	 * result is SUCCESSFUL only if isPlaying() is true after start.
	 */
	private Result play(String filename, int stream) {
		LogUtil.trace(Tag, "play >> (" + filename + ")");
		Result result;
		if ((null == filename) || false != filename.isEmpty()) {
			result = Result.INVALID_PARAM;
		} else {
			try {
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(filename);
				mPlayer.setAudioStreamType(stream);
				mPlayer.prepare();
				mPlayer.setLooping(true);
				mPlayer.start();
				LogUtil.trace(Tag,"play <<");
				result = (mPlayer.isPlaying()) ?
						Result.SUCCESSFUL : Result.SYSTEM_ERROR;
			} catch (IllegalArgumentException e) {
				LogUtil.error(Tag, e);
				result = Result.INVALID_PARAM;
			} catch (IllegalStateException e) {
				LogUtil.error(Tag, e);
				result = Result.INVALID_STATE;
			} catch (IOException e) {
                LogUtil.error(Tag, e);
                result = Result.SYSTEM_ERROR;
			} catch (SecurityException e) {
                LogUtil.error(Tag, e);
                result = Result.SYSTEM_ERROR;
			} catch (RuntimeException e) {
                // Catches any other runtime failure; the IllegalArgument, IllegalState and
                // Security handlers must come before it, because Java rejects a subclass catch
                // placed after its superclass.
                LogUtil.error(Tag, e);
                result = Result.SYSTEM_ERROR;
			}
        }
		return result;
    }

	/**
	 * Same as play(String, int), but it reads only the asset's range, given by start offset and
	 * length, within the descriptor.
	 */
	private Result play(AssetFileDescriptor afd, int stream) {
		LogUtil.trace(Tag, "play >> (" + afd + ")");
		Result result;
		if (null == afd) {
			result = Result.INVALID_PARAM;
		} else {
			try {
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mPlayer.setAudioStreamType(stream);
				mPlayer.prepare();
				mPlayer.setLooping(true);
				mPlayer.start();
				LogUtil.trace(Tag,"play <<");
				result = (mPlayer.isPlaying()) ?
						Result.SUCCESSFUL : Result.SYSTEM_ERROR;
			} catch (IllegalArgumentException e) {
				LogUtil.error(Tag, e);
				result = Result.INVALID_PARAM;
			} catch (IllegalStateException e) {
				LogUtil.error(Tag, e);
				result = Result.INVALID_STATE;
			} catch (IOException e) {
                LogUtil.error(Tag, e);
                result = Result.SYSTEM_ERROR;
			} catch (SecurityException e) {
                LogUtil.error(Tag, e);
                result = Result.SYSTEM_ERROR;
			} catch (RuntimeException e) {
                LogUtil.error(Tag, e);
                result = Result.SYSTEM_ERROR;
			}
        }
		return result;
    }
}
