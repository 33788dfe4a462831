/*
 * Wraps one SFAudioEngine conference for a single call and maps its int return codes to
 * CallConstants.Result. initialize creates the conference and five streams (file out, file in,
 * device out, device in, network) and keeps their ids; cleanup deletes them and puts every id back
 * to its starting value. A session runs as setupAudioSession, then optionally setCryptoType and
 * the ICE calls, then startAudioSession, and ends with stopAudioSession; mute, speaker, playback
 * and recording calls work on the same stream ids in between. Nearly all state changes happen
 * under the object's monitor, and engine callbacks are posted to a Handler and read the listener
 * under that monitor before calling the AudioCallbackListener.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;

import jp.co.brarara.audioengine.SFAudioEngine;
import jp.co.brarara.audioengine.SFAudioEngine.CallbackListener;
import jp.co.brarara.audioengine.SFAudioEngine.CryptoType;
import jp.co.brarara.audioengine.SFAudioEngine.Dtmf;
import jp.co.brarara.audioengine.SFAudioEngine.IceCandidateType;
import jp.co.brarara.audioengine.SFAudioEngine.IceComponentType;
import jp.co.brarara.audioengine.SFAudioEngine.Play;
import jp.co.brarara.audioengine.SFAudioEngine.Profile;
import jp.co.brarara.audioengine.SFAudioEngine.Proto;
import jp.co.brarara.audioengine.SFAudioEngine.StreamDirection;
import jp.co.brarara.callcontroller.CallConstants.AudioCodecType;
import jp.co.brarara.callcontroller.CallConstants.AudioInputDevice;
import jp.co.brarara.callcontroller.CallConstants.AudioOutputDevice;
import jp.co.brarara.callcontroller.CallConstants.EchoCancellerType;
import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * AudioControllerは、SFAudioEngine ライブラリを直接扱う抽象化層クラス。
 * 
 */
class AudioController implements CallbackListener {

	private static final String Tag = "AudioController";
    /**
     * Only 5 and 3 map to named output devices in getCurrentSpeaker and getRecentSpeaker, and
     * changeSpeaker can only switch to one of these two ids.
     */
    private static final int EarSpeakerId = 5;	//イヤースピーカー Device ID。
    private static final int OutSpeakerId = 3;	//アウトスピーカー Device ID
    private static final int MicId = 1;	//マイク Device ID。
    /**
     * setupAndStartDeviceStream and setupDeviceStream pause for up to this long after stopping a
     * device stream that is still active, before setting it up again.
     */
    private static final int DeviceReopenInterval = 500;	//デバイスストリーム再オープン前の待機時間（ミリ秒）。
    /**
     * Recording goes to the file-out stream at volume 100, and playback through the file-in stream
     * runs at volume 50; both values go to setupFileStream unchanged.
     */
    private static final int FileRecordingVolume = 100;
    private static final int FilePlayingVolume = 50;
    private static final int C_NoError = 0;	//SFAudioEngine の戻り値: 成功。
    /**
     * Also the starting value of local result variables, so a failure before any engine call is
     * reported as SFAE_PROGRAM_ERROR.
     */
    private static final int C_Error = -1;
    /**
     * INOUT is used for the network stream, IN for the microphone and file playback, and OUT for
     * the speaker and file recording.
     */
    private static final StreamDirection INOUT =
    		StreamDirection.SFAE_STREAM_DIRECTION_INOUT;
    private static final StreamDirection IN =
    		StreamDirection.SFAE_STREAM_DIRECTION_IN;
    private static final StreamDirection OUT =
    		StreamDirection.SFAE_STREAM_DIRECTION_OUT;
    /**
     * Looked up in the root of external storage only when a device stream is opened with
     * isLoadAecTuningFile set; if the file is missing, nothing is loaded.
     */
    private static final String EchoCancellerParameterFileName = "iMXec0edl.bin";
    
	/**
	 * Every method here is called on the Handler's thread, never directly on the engine's callback
	 * thread.
	 */
	interface AudioCallbackListener {
		/**
		 * 音声エラー発生通知。
		 * @param result エラーコード
		 */
		void onAudioError(Result result);
		/**
		 * fileId is the tag given to startPlaying, taken from mPlayingId when the engine reports
		 * the end of playback.
		 */
		void onCompletePlayAudioFile(int fileId);
		/**
		 * result has already been converted with getErrorCode; the other arguments are passed
		 * through as the engine gave them.
		 */
		void onIceCompleted(Result result,
				IceComponentType eComponent,
				IceCandidateType eCandidateType,
				String pszAddress,
				int usPort);
	};
	
	/**
	 * A Handler built without a Looper binds to the Looper of the thread that creates this
	 * controller, so every listener call runs on that thread.
	 */
	private final Handler mHandler = new Handler();
	private SFAudioEngine mAudioEngine;
	private AudioCallbackListener mListener;
	/**
	 * Zero means not initialized: initialize refuses to run unless this is 0, and cleanup sets it
	 * back to 0.
	 */
	private int mConferenceId;
	/**
	 * Stream ids are 0 until initialize creates them; cleanup deletes only the nonzero ones, so a
	 * partly created set can be torn down safely.
	 */
	private int mNetworkStreamId;
	private int mDeviceInStreamId;
	private int mDeviceOutStreamId;
	private int mFileInStreamId;
	private int mFileOutStreamId;
	/**
	 * Device ids in use; stopDeviceStreams and cleanup reset them to MicId and OutSpeakerId, and a
	 * failed restore in changeSpeaker leaves mDeviceOutId at 0.
	 */
	private int mDeviceInId;
	private int mDeviceOutId;
	/**
	 * The output device in use before the latest change, reported through getRecentSpeaker.
	 */
	private int mLastSpeaker;
	/**
	 * Tag of the current playback; 0 means nothing is playing, which is why startPlaying rejects
	 * tag 0.
	 */
	private int mPlayingId;
    /**
     * Set only when setCryptoType succeeds and cleared by stopAudioSession; startAudioSession
     * applies the decryption key only while this is non-null and not NONE.
     */
    CryptoType mCryptoType = null;
    /**
     * Read by startAudioSession to switch echo cancelling on both device streams, and by
     * setupAndStartDeviceStream to decide whether the parameter string is applied.
     */
    private boolean mEchoCancellerAvailable = false;
    /**
     * Holds the "mode-delay" text built by setEchoCancellerParameter; null until that method is
     * called.
     */
    private String mEchoCancellerParameter = null;
    
    /**
     * 呼制御データ型を音声エンジンのデータ型に変換します。
     */
    public static SFAudioEngine.CryptoType encodeAudioCryptoType(int ceanCoreCryptoyType){
        SFAudioEngine.CryptoType audioEngineCryptoType;
        // Example: 1 gives HMAC_SHA1_80, 0 gives HMAC_SHA1_32; any value other than 0, 1 or 2,
        // negative values included, gives SFAE_CRYPTO_TYPE_NONE.
        switch (ceanCoreCryptoyType) {
            case 2:
                audioEngineCryptoType = SFAudioEngine.CryptoType.SFAE_CRYPTO_TYPE_AES_CM_128_NULL_AUTH;
                break;
            case 1:
                audioEngineCryptoType = SFAudioEngine.CryptoType.SFAE_CRYPTO_TYPE_AES_CM_128_HMAC_SHA1_80;
                break;
            case 0:
                audioEngineCryptoType = SFAudioEngine.CryptoType.SFAE_CRYPTO_TYPE_AES_CM_128_HMAC_SHA1_32;
                break;
            default:
                audioEngineCryptoType = SFAudioEngine.CryptoType.SFAE_CRYPTO_TYPE_NONE;
        }
        
        return audioEngineCryptoType;
    }
    
    /**
     * 音声デバイス(マイク)デバイスIDを返します。
     */
    int getMicDeviceId() {
        return mDeviceInId;
    }

    /**
     * 音声デバイス(スピーカ)デバイスIDを返します。
     */
    int getSpeakerDeviceId() {
        return mDeviceOutId;
    }
    
    AudioController(AudioCallbackListener listener) {
    	LogUtil.trace(Tag, "AudioConteoller");
    	// mListener is assigned only here, so rejecting null keeps onPlayFileComplete, which calls
    	// the listener without a null check, from failing later.
    	if (listener == null) throw new IllegalArgumentException("listener is null");
    	mListener = listener;
    	mAudioEngine = SFAudioEngine.getInstance();
    	// Zero marks the controller as uninitialized, which lets the first initialize pass its
    	// guard.
    	mConferenceId = 0;
    }
    
    /**
     * 音声エンジンに機能文字列を設定します。
     * null または空文字列の場合は何もしません。
     */
    void setAudioCapability(String capability) {
    	if (capability == null || capability.isEmpty() == true) return;
    	mAudioEngine.setCapabilityString(capability);
    }
    
    /**
     * 音声コントローラークラスを初期化します。
     * 異常発生時には {@link #cleanup} で内部状態を破棄します。
     */
    Result initialize(final Context context) {
        LogUtil.trace(Tag, "initialize >>");
        // result carries the last engine return code out of the try block; after a failure it
        // still holds the failing code, which getErrorCode turns into the returned Result.
        int result = C_Error;
        try {
	        synchronized (this) {
	            // A nonzero conference id means initialize already ran; call cleanup before
	            // initializing again. This returns INVALID_STATE, not SFAE_INVALID_STATE.
	            if (mConferenceId != 0) {
	                LogUtil.trace(Tag, "initialize << (" + mConferenceId + ")");
	                return Result.INVALID_STATE;
	            }
	
	            // One-element array used as an out-parameter; it is reused for every create call,
	            // so each id is copied out right after its call.
	            int[] streamId = new int[1];
	            mAudioEngine.setContext(context);
	            // The return code of setAudioMode is overwritten on the next line; only the result
	            // of initialize is checked.
	            result = mAudioEngine.setAudioMode( SFAudioEngine.AudioMode.SFAE_AUDIOMODE_JAVA ); 
	            // Passing this registers the controller as the engine's CallbackListener, so
	            // engine events arrive in onErrorNotify, onPlayFileComplete and onIceCompleted.
	            result = mAudioEngine.initialize(this);
				if (result != C_NoError) {
					throw new RuntimeException("SFAEInitialize error " + result);
				}
				mDeviceOutId = OutSpeakerId;
				mDeviceInId = MicId;
				mLastSpeaker = OutSpeakerId;
	            
				// The conference must exist first, because each createStream call needs its id.
				result = mAudioEngine.createConference(streamId);
				if (result != C_NoError) {
					throw new RuntimeException("SFAECreateConference error " + result);
				}
				mConferenceId = streamId[0];
	
				// Streams are created in the order file out, file in, device out, device in,
				// network. A failure throws before that stream's id is stored, so cleanup in the
				// catch deletes only those already created.
				result = mAudioEngine.createStream(mConferenceId, streamId);
				if (result != C_NoError) {
					throw new RuntimeException("SFAECreateStream error " + result);
				}
				mFileOutStreamId = streamId[0];
	
				result = mAudioEngine.createStream(mConferenceId, streamId);
				if (result != C_NoError) {
					throw new RuntimeException("SFAECreateStream error " + result);
				}
				mFileInStreamId = streamId[0];

				result = mAudioEngine.createStream(mConferenceId, streamId);
				if (result != C_NoError) {
					throw new RuntimeException("SFAECreateStream error " + result);
				}
				mDeviceOutStreamId = streamId[0];
	
				result = mAudioEngine.createStream(mConferenceId, streamId);
				if (result != C_NoError) {
					throw new RuntimeException("SFAECreateStream error " + result);
				}
				mDeviceInStreamId = streamId[0];
	
				result = mAudioEngine.createStream(mConferenceId, streamId);
				if (result != C_NoError) {
					throw new RuntimeException("SFAECreateStream error " + result);
				}
				mNetworkStreamId = streamId[0];
	            
				mPlayingId = 0;
	        } // sync
        } catch (RuntimeException e) {
        	LogUtil.error(Tag, e);
        	cleanup();
        }

		if (Configurations.LogTrace == true) {
			StringBuffer sb = new StringBuffer();
			sb.append("initialize << (conf=").append(mConferenceId)
					.append(" net=").append(mNetworkStreamId)
					.append(" din=").append(mDeviceInStreamId)
					.append(" dout=").append(mDeviceOutStreamId)
					.append(" fin=").append(mFileInStreamId)
					.append(" fout=").append(mFileOutStreamId)
					.append(" devin=").append(mDeviceInId)
					.append(" devout=").append(mDeviceOutId)
					.append(")");
			LogUtil.trace(Tag, sb.toString());
		}
        // On success result is C_NoError from the last createStream, giving SUCCESSFUL.
        return getErrorCode(result);
    }

    /**
     * 音声コントローラー関連のすべてのリソースを破棄します。
     */
    synchronized void cleanup() {
        LogUtil.trace(Tag, "cleanup >>");

        // mAudioEngine is set in the constructor, so this only returns early if getInstance gave
        // null.
        if (mAudioEngine == null) {
            LogUtil.trace(Tag, "cleanup <<");
            return;
        }

		// Streams are deleted before the conference because deleteStream takes the conference id;
		// zeroing each id makes a second cleanup skip it.
		if (mDeviceInStreamId != 0) {
			mAudioEngine.deleteStream(mConferenceId, mDeviceInStreamId);
			mDeviceInStreamId = 0;
		}

		if (mDeviceOutStreamId != 0) {
			mAudioEngine.deleteStream(mConferenceId, mDeviceOutStreamId);
			mDeviceOutStreamId = 0;
		}

		if (mFileInStreamId != 0) {
			mAudioEngine.deleteStream(mConferenceId, mFileInStreamId);
			mFileInStreamId = 0;
		}

		if (mFileOutStreamId != 0) {
			mAudioEngine.deleteStream(mConferenceId, mFileOutStreamId);
			mFileOutStreamId = 0;
		}

		if (mNetworkStreamId != 0) {
			mAudioEngine.deleteStream(mConferenceId, mNetworkStreamId);
			mNetworkStreamId = 0;
		}

		if (mConferenceId != 0) {
			mAudioEngine.deleteConference(mConferenceId);
			mConferenceId = 0;
		}

		// Device ids go back to the same defaults initialize sets, so a reinitialized controller
		// starts on the outer speaker and the microphone.
		mPlayingId = 0;
		mDeviceOutId = OutSpeakerId;
		mLastSpeaker = OutSpeakerId;
		mDeviceInId = MicId;

		// Called even when no conference was created, for example when initialize failed in the
		// engine's own initialize.
		mAudioEngine.cleanup();

        LogUtil.trace(Tag, "cleanup <<");
    }

    /**
     * Audioライブラリのバージョン情報を取得します。
     * @return Audioライブラリのバージョン
     */
    synchronized String getVersion() {
        return mAudioEngine.getVersion();
    }
    
    /**
     * AudioController が内包する、SFAudioEngine に設定された Conference が アイドル状態かを判定します。
     * @return Conference Stream が停止状態ならば true, 開始状態の場合は false を返します。
     */
    synchronized boolean isIdle() {
        LogUtil.trace(Tag, "isIdle");
        return mAudioEngine.isIdle( mConferenceId, mNetworkStreamId );
    }
    
    /**
     * AudioController が内包する、SFAudioEngine に設定された Conference が 実行状態かを判定します。
     * @return Conference Stream が開始状態ならば true, それ以外の場合は false を返します。
     */
    synchronized boolean isRunning() {
        LogUtil.trace(Tag, "isRunning");
        return mAudioEngine.isRunning( mConferenceId, mNetworkStreamId );
    }
    
    /**
     * AudioControllerが内包するConference Stream (IP:Port) を設定します。
     * @param addr IPアドレス（IPv4:ドット付き表記）
     * @param port UDPパケットのポート番号
     * @return エラーコード。
     */
    synchronized Result setupAudioSession(String addr, int port) {
        LogUtil.trace(Tag, "setupAudioSession >> (addr=" + addr
        		+ " port=" + port + ")");

        // The network stream is set up as bidirectional RTP over IPv4. startAudioSession later
        // sets it up again with the address and port from getLocalAddress, so addr and port here
        // describe the local endpoint.
        int result = mAudioEngine.setupNetworkStream(mConferenceId, mNetworkStreamId,
                          INOUT,
                          Profile.SFAE_PROFILE_RTP, SFAudioEngine.Proto.SFAE_PROTO_IPV4,
                          addr, port);

        if (result != C_NoError) LogUtil.error(Tag, "SFAESetupNetworkStream error " + result);

        LogUtil.trace(Tag, "setupAudioSession <<");
        return getErrorCode(result);
    }

    /**
     * AudioController が内包する SFAudioEngine に Conference を設定して、 Play 、 Record を開始します。
     * 事前に {@link #setupAudioSession} を呼び出す必要があります。
     * 
     * @param isMicMuted true ならば Mic は開始されません。
     * @return エラーコード。失敗時には各 Stream を停止します。
     */
    synchronized Result startAudioSession(int micId, int speakerId, String codecName, int payloadType,
    		String addr, int port, boolean isMicMuted, String keyInfo, Dtmf dtmfType, int txtype, int rxtype) {

	    if (Configurations.LogTrace == true) {
		    StringBuffer sb = new StringBuffer();
		    sb.append("startAudioSession >> (conf=").append(mConferenceId)
		        .append(" net=").append(mNetworkStreamId)
		        .append(" din=").append(mDeviceInStreamId)
		        .append(" dout=").append(mDeviceOutStreamId)
		        .append(" fin=").append(mFileInStreamId)
		        .append(" fout=").append(mFileOutStreamId)
		        .append(" devin=").append(micId)
		        .append(" devout=").append(speakerId)
		        .append(" codec=").append(codecName)
		        .append(" pt=").append(payloadType)
		        .append(" addr=").append(addr)
		        .append(" port=").append(port)
		        .append(" micMute=").append(isMicMuted)
		        .append(" aecAvailable=");
		    // Only whether a key was given is logged, never the key itself.
		    sb.append(", keyInfo = ").append(keyInfo != null ? "(set)" : null);
		    sb.append(", dtmfType = ").append(dtmfType);
		    sb.append(", localPayloadType = ").append(txtype);
		    sb.append(", remotePayloadType = ").append(rxtype);
		    sb.append(")");
		    LogUtil.trace(Tag, sb.toString());
	    }

        int result = C_Error;
        try {

	        // Re-entrant: the method already holds this monitor, so the inner block takes the same
	        // lock again.
	        synchronized (this) {
		        // If the network stream is already running (early media), the device streams stay
		        // as they are; the network stream is stopped and set up again on its current local
		        // address and port so startNetworkStream below can apply the new codec and remote
		        // endpoint.
		        if (isRunning()) {
		            LogUtil.trace(Tag, "Early media");
		
		            String localAddr[] = {""};
		            int localPort[] = {0};
		
		            result = mAudioEngine.getLocalAddress(mConferenceId, mNetworkStreamId,
		                    Profile.SFAE_PROFILE_RTP, localAddr, localPort);
		
		            if (result != C_NoError)
		                throw new RuntimeException("getLocalAddress error " + result);
		
		            // The stream has to be stopped before setupNetworkStream can set it up again.
		            mAudioEngine.stopStream(mConferenceId, mNetworkStreamId);
		
		            result = mAudioEngine.setupNetworkStream(mConferenceId, mNetworkStreamId,
		                    INOUT,
		                    Profile.SFAE_PROFILE_RTP, Proto.SFAE_PROTO_IPV4,
		                    localAddr[0], localPort[0]);
		            if (result != C_NoError)
		                throw new RuntimeException("setupNetworkStream error " + result);
		        } else {
		            // With the mic muted the input stream is not started at all; a later
		            // muteMic(false) opens it with mDeviceInId.
		            if (isMicMuted == false) {
		                result = setupAndStartDeviceStream(mDeviceInStreamId, micId, IN, mEchoCancellerAvailable);
		                if (result != C_NoError)
		                    throw new RuntimeException("setupAndStartDeviceStream error " + result);
		            }
		
		            // The bitwise & evaluates both flags. With echo cancelling enabled and the mic
		            // unmuted, the input stream loads the tuning file and the output stream does
		            // not; with the mic muted, only the output stream loads it. Either way only
		            // one device stream loads the file.
		            result = setupAndStartDeviceStream(mDeviceOutStreamId, speakerId, OUT, mEchoCancellerAvailable&isMicMuted);
		            if (result != C_NoError)
		                throw new RuntimeException("setupAndStartDeviceStream error " + result);
		        }
		
		        // A negative index means the engine knows no codec with this name; result is set
		        // to C_Error so the caller gets SFAE_PROGRAM_ERROR.
		        int aCodecIndex = mAudioEngine.findCodec(codecName);
		        if (aCodecIndex < 0) {
		            result = C_Error;
		            throw new RuntimeException("findCodec error " + codecName);
		        }
		
		        // These return codes are not checked. Both device streams get the same setting,
		        // even when the input stream was never started.
		        result = mAudioEngine.enableEchoCanceller(mConferenceId, mDeviceInStreamId, mEchoCancellerAvailable);
		        result = mAudioEngine.enableEchoCanceller(mConferenceId, mDeviceOutStreamId, mEchoCancellerAvailable);
		        	
		        // The key is applied only after setCryptoType has succeeded with a real cipher;
		        // otherwise keyInfo is ignored.
		        if (keyInfo != null && 
		        		mCryptoType != null && 
		        		mCryptoType != CryptoType.SFAE_CRYPTO_TYPE_NONE) {
		        	LogUtil.trace(Tag, "startAudioSession setDecryptKey");
		        	
		        	result = mAudioEngine.setDecryptKey(mConferenceId, mNetworkStreamId, keyInfo);
		            if (result != C_NoError)
		                throw new RuntimeException("setDecryptKey error " + result);
		        }
		        // startNetworkStream uses payloadType for both directions and sets in-band DTMF.
		        // For out-of-band DTMF the block below then replaces that setting with separate
		        // local and remote payload types.
		        result = startNetworkStream(aCodecIndex, payloadType, addr, port);
	            if (result != C_NoError)
	                throw new RuntimeException("startNetworkStream error " + result);
		        
		        if (dtmfType == Dtmf.SFAE_DTMF_OUTBAND) {
		        	LogUtil.trace(Tag, "Setup SFAE_DTMF_OUTBAND");
		        	
		        	result = mAudioEngine.setDtmfParam(mConferenceId, mNetworkStreamId, dtmfType, txtype, rxtype); 
		            if (result != C_NoError)
		                throw new RuntimeException("setDtmfParam error " + result);
		        }
		
		        // Device ids are recorded only after every step has succeeded. On failure the
		        // catch calls stopDeviceStreams, which resets them to the defaults instead.
		        mLastSpeaker = mDeviceOutId;
		        mDeviceInId = micId;
		        mDeviceOutId = speakerId;
		    } // sync
			} catch (RuntimeException e) {
		        LogUtil.error(Tag, e);
		        stopDeviceStreams();
		        stopNetworkStream();
			}
		
			LogUtil.trace(Tag, "startAudioSession <<");
			return getErrorCode(result);
    	}

    synchronized String getEncryptKey() {
        LogUtil.trace(Tag, "getEncryptKey");
        
        // Out-parameter for the engine; null is returned on failure so callers can tell a failure
        // apart from a key.
        String[] key = {""};
        int result = mAudioEngine.getEncryptKey(mConferenceId, mNetworkStreamId, key);

        if (result != C_NoError) {
        	LogUtil.error(Tag, "getEncryptKey failed : " + result);
        	return null;
        }
        
        return key[0];
        
    }
        
    synchronized Result setDecryptKey(String key) {
        LogUtil.trace(Tag, "setDecryptKey");
        
        // No state is checked here; the engine's own return code decides success.
        int result = mAudioEngine.setDecryptKey(mConferenceId, mNetworkStreamId, key);

        if (result != C_NoError)
        	LogUtil.error(Tag, "setDecryptKey failed : " + result);

        return getErrorCode(result);
    }
    
    /**
     * AudioController が内包する SFAudioEngine で開始された各 Stream を停止します。
     * 各 Record, Play も止まります。
     */
    synchronized void stopAudioSession() {
        LogUtil.trace(Tag, "stopAudioSession >>");

        // File playback and recording stop first, then the device and network streams. stopPlaying
        // also clears mPlayingId, so a new startPlaying is accepted afterwards.
        stopPlaying();
        stopRecording();

        stopDeviceStreams();
        stopNetworkStream();
        
        // Clearing the crypto type means the next session applies a decryption key only after
        // setCryptoType is called again.
        mCryptoType = null;

        LogUtil.trace(Tag, "stopAudioSession <<");
    }
    
    /**
     * AudioController が内包する SFAudioEngine 実行中の Conference に DTMFを送信します。
     * @param dtmf 送信する DTMF
     * @return エラーコード 
     */
    synchronized Result sendDtmf(char dtmf) {
        LogUtil.trace(Tag, "sendDtmf");

        // The character is sent as a one-character string on the conference, not on a particular
        // stream id.
        int result = mAudioEngine.putDtmf(mConferenceId, String.valueOf(dtmf) );

        if (result != C_NoError)
            LogUtil.error(Tag, "putDtmf error " + result);

        return getErrorCode(result);
    }
    
    /**
     * マイク入力の Stream が停止中（ミュート）かどうかを返します。
     * @return 停止中ならば true を返します。
     */
    synchronized boolean isMicMute() {
        LogUtil.trace(Tag, "isMicMute >>");

        // Muted here only means the input stream is idle, so this also returns true before any
        // session has started.
        boolean result = mAudioEngine.isIdle( mConferenceId, mDeviceInStreamId );

        LogUtil.trace(Tag, "isMicMute <<");
        return result;
    }
    
    /**
     * 現在のマイクデバイスを返します。
     * @return マイクデバイスIDが設定されていれば OUT_MIC、未設定ならば OTHER_MIC を返します。
     */
    synchronized AudioInputDevice getCurrentMic() {
        // mDeviceInId is MicId by default and after every stop, so OTHER_MIC appears only when
        // startAudioSession was given micId 0.
        return mDeviceInId != 0 ? AudioInputDevice.OUT_MIC : AudioInputDevice.OTHER_MIC;
    }
    
    /**
     * マイク入力の Stream を停止/開始し、マイクをミュート/解除します。
     * @param isMicMuted false ならば Stream を開始。 true ならば停止。
     * @return 停止/開始処理のエラーコードを返します。
     */
    synchronized Result muteMic(boolean isMicMuted) {
        LogUtil.trace(Tag, "muteMic >>");

        int result = 0;

        // Muting stops the input stream only if it is active; unmuting opens it again with the
        // stored mic id and no AEC tuning file. result stays 0 when muting, so muting always
        // reports SUCCESSFUL.
        if (isMicMuted == true) {
            if (mAudioEngine.isIdle( mConferenceId, mDeviceInStreamId ) == false)
                mAudioEngine.stopStream(mConferenceId, mDeviceInStreamId);
        } else
            result = setupAndStartDeviceStream(mDeviceInStreamId, mDeviceInId, IN, false );

        LogUtil.trace(Tag, "muteMic <<");
        return getErrorCode(result);
    }
    
    /**
     * スピーカ出力の Stream が停止中（ミュート）かどうかを返します。
     * @return 停止中ならば true を返します。
     */
    synchronized boolean isSpeakerMute() {
        LogUtil.trace(Tag, "isSpeakerMute >>");

        boolean result = mAudioEngine.isIdle( mConferenceId, mDeviceOutStreamId );

        LogUtil.trace(Tag, "isSpeakerMute <<");
        return result;
    }


    /**
     * スピーカ出力の Stream を停止/開始し、スピーカをミュート/解除します。
     * @param isSpeakerMuted false ならば Stream を開始。 true ならば停止。
     * @return 停止/開始処理のエラーコードを返します。
     */
    synchronized Result muteSpeaker(boolean isSpeakerMuted) {
        LogUtil.trace(Tag, "muteSpeaker >>");

        int result = 0;

        // Same pattern as muteMic: stop only if active, otherwise set up and start with
        // mDeviceOutId and no tuning file.
        if (isSpeakerMuted == true) {
	        if (mAudioEngine.isIdle( mConferenceId, mDeviceOutStreamId ) == false) {
	            mAudioEngine.stopStream(mConferenceId, mDeviceOutStreamId);
	        }
        } else
            result = setupAndStartDeviceStream(mDeviceOutStreamId, mDeviceOutId, OUT, false );

        LogUtil.trace(Tag, "muteSpeaker <<");
        return getErrorCode(result);
    }
    
    /**
     * 現在のスピーカデバイスを返します。
     * <p>
     * 現行サポートされているデバイス一覧は、{@link CallConstants.AudioOutputDevice} を参照してください。
     * @return 現在のスピーカデバイス
     */
    synchronized AudioOutputDevice getCurrentSpeaker() {

        AudioOutputDevice device;
        // Example: after changeSpeaker fails to restore the old device, mDeviceOutId is 0 and this
        // returns OTHER_SPEAKER.
        switch ( mDeviceOutId ) {
            case OutSpeakerId:
                device = AudioOutputDevice.OUT_SPEAKER;
                break;
            case EarSpeakerId:
                device = AudioOutputDevice.EAR_SPEAKER;
                break;
            default:
                device = AudioOutputDevice.OTHER_SPEAKER;
                break;
        }

        return device;
    }
    
    /**
     * 最近設定されていたスピーカデバイスを返します。
     * <p>
     * 現行サポートされているデバイス一覧は、{@link CallConstants.AudioOutputDevice} を参照してください。
     * @return 最近設定されていたスピーカデバイス
     */
    synchronized AudioOutputDevice getRecentSpeaker() {

        AudioOutputDevice device;
        // mLastSpeaker is updated by startAudioSession, changeSpeaker and stopDeviceStreams, so
        // after a stop it holds the device that was just closed.
        switch ( mLastSpeaker ) {
            case OutSpeakerId:
                device = AudioOutputDevice.OUT_SPEAKER;
                break;
            case EarSpeakerId:
                device = AudioOutputDevice.EAR_SPEAKER;
                break;
            default:
                device = AudioOutputDevice.OTHER_SPEAKER;
                break;
        }

        return device;
    }

    
    /**
     * スピーカデバイスを変更します。
     * <p>
     * 1.指定されたデバイスからスピーカID値を取得します。対応しないデバイスの場合は {@link CallConstants.Result#INVALID_PARAM INVALID_PARAM} を返します。<br>
     * 2.現在と同じスピーカの場合は何もせず {@link CallConstants.Result#SUCCESSFUL SUCCESSFUL} を返します。<br>
     * 3.Stream が停止中の場合は、デバイス値を覚えておくだけです。<br>
     * 　Stream が設定済みの場合は、指定した値で再設定を試みます。<br>
     * 　失敗した場合は元のデバイスへ戻し、それにも失敗した場合はデバイス値を 0 とします。<br>
     * @param productDevice 変更先のスピーカデバイス
     * @return エラーコード
     */
    synchronized Result changeSpeaker(AudioOutputDevice productDevice) {
        LogUtil.trace(Tag, "changeSpeakerMode >>");
        int newDeviceId = 0;

        // BLUETOOTH_SPEAKER uses the same id as OUT_SPEAKER, so switching between those two
        // returns SUCCESSFUL below without touching the stream; every other device value returns
        // INVALID_PARAM.
        switch (productDevice) {
            case BLUETOOTH_SPEAKER:
                newDeviceId = OutSpeakerId;
                break;
            case EAR_SPEAKER:
                newDeviceId = EarSpeakerId;
                break;
            case OUT_SPEAKER:
                newDeviceId = OutSpeakerId;
                break;
            default:
                return Result.INVALID_PARAM;
        }

        if ( mDeviceOutId == newDeviceId ) {
            LogUtil.trace(Tag, "changeSpeakerMode << (unnecessary)");
            return Result.SUCCESSFUL;
        }

        // While the output stream is idle only the ids change; muteSpeaker(false) later opens the
        // stream with the new mDeviceOutId.
        if (mAudioEngine.isIdle( mConferenceId, mDeviceOutStreamId )) {
            // has already stopped
            LogUtil.trace(Tag, "changeSpeakerMode << (set only)");
            mLastSpeaker = mDeviceOutId;
            mDeviceOutId = newDeviceId;
            return Result.SUCCESSFUL;
        }

        int err = C_Error;
        int oldDeviceId = mDeviceOutId;
        // A stream that is active but not running is only set up again, so changing the device
        // does not start it.
        boolean isRunning = mAudioEngine.isRunning(mConferenceId, mDeviceOutStreamId);

        try {
	        if( isRunning ) {
	            err = setupAndStartDeviceStream(mDeviceOutStreamId, newDeviceId, OUT, false);
	        } else {
	            err = setupDeviceStream(mDeviceOutStreamId, newDeviceId, OUT);
	        }
	        if ( err != C_NoError ) {
	            StringBuffer sb = new StringBuffer();
	            sb.append("SFAESetupDeviceStream/setupDeviceStream error ")
	                        .append(err).append(", deviceId=").append(productDevice);
	            throw new RuntimeException(sb.toString());
	        }
	        mLastSpeaker = mDeviceOutId;
	        mDeviceOutId = newDeviceId;
	        mLastSpeaker = newDeviceId;
			} catch (RuntimeException e) {
		        LogUtil.error(Tag, e);
		
		        // The old device is restored in the same mode (start or set up only) that was
		        // tried. If that also fails, mDeviceOutId becomes 0 and err becomes -65535, which
		        // getErrorCode maps to SFAE_FATAL_ERROR. If the old id was already 0, no restore
		        // is tried.
		        if ( oldDeviceId != 0 ) {
		            int restoreErr;
		            if( isRunning )
		                restoreErr = setupAndStartDeviceStream(mDeviceOutStreamId, oldDeviceId, OUT, false);
		            else
		                restoreErr = setupDeviceStream(mDeviceOutStreamId, oldDeviceId, OUT);
		            if ( restoreErr != C_NoError ) {
		                LogUtil.error(Tag, "setupAndStartDeviceStream() error" + restoreErr);
		                mDeviceOutId = 0;
		                err = -65535;
		            }
		        }
			}
			
			LogUtil.trace(Tag, "changeSpeakerMode <<");
			return err == C_NoError ? Result.SUCCESSFUL : getErrorCode(err);
    	}
    
    /**
     * 指定したファイルへの録音を開始します。
     * @param path 保存するファイルのパス
     * @return エラーコード
     */
    synchronized Result startRecording(String path) {
        LogUtil.trace(Tag, "startRecording >>");

        // Recording writes through the file-out stream in the OUT direction with
        // Play.SFAE_PLAY_INVALID as the mode; no tag or playing state is kept for it.
        int result = startFileStream(mFileOutStreamId, path, null, OUT, Play.SFAE_PLAY_INVALID, FileRecordingVolume);

        LogUtil.trace(Tag, "startRecording <<");

        return getErrorCode(result);
    }

    /**
     * 録音中の場合、それを停止します。
     */
    synchronized void stopRecording() {
        LogUtil.trace(Tag, "stopRecording >>");

        if (mAudioEngine.isIdle(mConferenceId, mFileOutStreamId) == false)
            mAudioEngine.stopStream(mConferenceId, mFileOutStreamId);

        LogUtil.trace(Tag, "stopRecording <<");
    }

    /**
     * Recordingが動いているかを返します。
     */
    synchronized boolean isFileRecording() {
        LogUtil.trace(Tag, "isFileRecording >>");

        boolean result = mAudioEngine.isRunning(mConferenceId, mFileOutStreamId);

        LogUtil.trace(Tag, "isFileRecording <<");

        return result;
    }
    
    /**
     * ファイルの再生を開始します。
     *
     * @param loop ループ再生する場合、 true を設定する
     * @param path 再生するファイルのパス
     * @param tag 再生ID（0 は不可）
     * @return 成功時には SUCCESSFUL を返し、既に再生中など失敗時には対応したエラーコードを返します。
     */
    synchronized Result startPlaying(boolean loop, String path, int tag) {
        LogUtil.trace(Tag, "startPlaying >>");

        Result err;
        Play playMode;
        // Tag 0 is refused because mPlayingId uses 0 to mean nothing is playing. Example:
        // startPlaying(true, path, 7) uses SFAE_PLAY_CONTINUE and sets mPlayingId to 7 only if the
        // stream starts.
        if (tag == 0)
        {
            LogUtil.trace(Tag, "startPlaying << (invalidparam)");
            err = Result.SFAE_INVALID_PARAM;
        }
        else if (mPlayingId != 0)
        {
            LogUtil.trace(Tag, "startPlaying << (invalidstate)");
            err = Result.SFAE_INVALID_STATE;
        }
        else
        {
            playMode = loop ? Play.SFAE_PLAY_CONTINUE:Play.SFAE_PLAY_ONE_SHOT;
            int result = startFileStream(mFileInStreamId, path, null, IN, playMode, FilePlayingVolume);
            if (result == C_NoError)
            {
                mPlayingId = tag;
            }
            
            LogUtil.trace(Tag, "startPlaying <<");
            err = getErrorCode(result);
        }
        return err;
    }

    /**
     * データの再生を開始します。
     *
     * @param loop ループ再生する場合、 true を設定する
     * @param data 再生するデータ
     * @param tag 再生ID（0 は不可）
     * @return 成功時には SUCCESSFUL を返し、既に再生中など失敗時には対応したエラーコードを返します。
     */
	synchronized Result startPlaying(boolean loop, byte[] data, int tag) {
		LogUtil.trace(Tag, "startPlaying >>");

		Result err;
		Play playMode;
		// Same rules as the path version; here path is null and the bytes go to setupFileStream.
		if (tag == 0) {
			LogUtil.trace(Tag, "startPlaying << (invalidparam)");
			err = Result.SFAE_INVALID_PARAM;
		} else if (mPlayingId != 0) {
			LogUtil.trace(Tag, "startPlaying << (invalidstate)");
			err = Result.SFAE_INVALID_STATE;
		} else {
			playMode = loop ? Play.SFAE_PLAY_CONTINUE : Play.SFAE_PLAY_ONE_SHOT;
			int result = startFileStream(mFileInStreamId, null, data, IN, playMode, FilePlayingVolume);
			if (result == C_NoError) {
				mPlayingId = tag;
			}

			LogUtil.trace(Tag, "startPlaying <<");
			err = getErrorCode(result);
		}
		return err;
	}

    /**
     * Play中のものを停止します。
     */
    synchronized void stopPlaying() {
        LogUtil.trace(Tag, "stopPlaying >>");

        if (mAudioEngine.isIdle(mConferenceId, mFileInStreamId) == false)
            mAudioEngine.stopStream(mConferenceId, mFileInStreamId);
        
		// Cleared even if the stream had already stopped by itself, so a following startPlaying is
		// accepted.
		mPlayingId = 0;

        LogUtil.trace(Tag, "stopPlaying <<");
    }

    synchronized Result startPlayTone(Context context, String file, int mode) {
        LogUtil.trace(Tag, "startPlayTone >> ");

        // Tones are played directly by the engine and do not use the file-in stream or mPlayingId.
        int result = mAudioEngine.startPlayTone(context, file, mode);

        LogUtil.trace(Tag, "startPlayTone << ");

        return getErrorCode(result);
    }
    
    synchronized void stopPlayTone() {
        LogUtil.trace(Tag, "stopPlayTone >> ");

        mAudioEngine.stopPlayTone();

        LogUtil.trace(Tag, "stopPlayTone << ");
    }
    
    /**
     * startPlaying の引数に指定した再生IDを返します。
     * @return 設定されている現在値。未設定の場合は 0 を返します。
     */
    synchronized int getPlayingId() {
        return mPlayingId;
    }

    /**
     * File(Play)が動いているかを返します。
     */
    synchronized boolean isFilePlaying() {
        LogUtil.trace(Tag, "isFilePlaying >>");

        boolean result = mAudioEngine.isRunning(mConferenceId, mFileInStreamId);

        LogUtil.trace(Tag, "isFilePlaying <<");

        return result;
    }


    /**
     * コーデック名称からコーデック種別を返します。
     * @param audioCodecName コーデックの名称。
     * @return 該当する場合はコーデック種別を、該当しない場合は {@link CallConstants.AudioCodecType#OTHER_CODEC OTHER_CODEC } を返します。
     */
    synchronized AudioCodecType findCodec(String audioCodecName) {
        return getCodecFromName(audioCodecName);
    }

    /**
     * ネットワーク Stream で現在使用中のコーデック種別を返します。
     * @return コーデック種別。取得できない場合は {@link CallConstants.AudioCodecType#OTHER_CODEC OTHER_CODEC } を返します。
     */
    synchronized AudioCodecType getCurrentCodec() {
        LogUtil.trace(Tag, "getCurrentCodec");
        AudioCodecType codecType;

        // Two lookups are needed: the engine reports a codec index, and the index is then turned
        // into a name that getCodecFromName maps. If either lookup fails, OTHER_CODEC is returned.
        int[] codecId = {-1};

        if (mAudioEngine.getCurrentCodec(mConferenceId, mNetworkStreamId, codecId,
                null, null) != C_NoError)
            return AudioCodecType.OTHER_CODEC;

        String[] codecName = {""};
        if (mAudioEngine.getCodecName(codecId[0], codecName) != C_NoError)
            return AudioCodecType.OTHER_CODEC;

        codecType = getCodecFromName(codecName[0]);

        return codecType;
    }

    // コーデック定義一覧から、文字列探査した結果、もし見つからなかった場合は OTHER_CODEC を返却する。
    private AudioCodecType getCodecFromName(String name) {
        AudioCodecType item = AudioCodecType.OTHER_CODEC;

        // Names are matched exactly and case-sensitively, and the name SILC maps to SILK. A null
        // name matches nothing and gives OTHER_CODEC.
        if ("PCMU".equals(name)) {
            item = AudioCodecType.G711;
        } else if ("PCMU-WB".equals(name)) {
            item = AudioCodecType.G711_1;
        } else if ("iLBC".equals(name)) {
            item = AudioCodecType.iLBC;
        } else if ("SILC".equals(name)) {
            item = AudioCodecType.SILK;
        } else if ("G729".equals(name)) {
            item = AudioCodecType.G729;
        } else if ("OPUS".equals(name)) {
            item = AudioCodecType.OPUS;
        }

        return item;
    }
    
    // *****************************
    // ***** Private Methods
    // *****************************
    
    private int startFileStream(int streamId, String path, byte[] data, StreamDirection dirType, Play playMode, int volume) {
        if (Configurations.LogTrace == true) {
            StringBuffer sb = new StringBuffer();
            sb.append("startFileStream >> (path=").append(path)
                    .append(" dir=").append(dirType)
                    .append(" data= ").append(data == null ? 0: data.length)
                    .append(" mode=").append(playMode)
                    .append(" vol=").append(volume)
                    .append(")");
            LogUtil.trace(Tag, sb.toString());
        }

        int result = C_Error;
        try {
	        // Exactly one of path or data is expected to be set by the callers. If setup or start
	        // fails, the stream is stopped so the next setup starts from an idle stream. The raw
	        // engine code is returned.
	        result = mAudioEngine.setupFileStream(
	        			mConferenceId, streamId, dirType, path, data,
	        			playMode, volume);
	        if (result != C_NoError)
	            throw new RuntimeException("SFAESetupFileStream(" + dirType.toString() + ") error " + result);
	
	        result = mAudioEngine.startFileStream(mConferenceId, streamId);
	        if (result != C_NoError)
	            throw new RuntimeException("SFAEStartFileStream(" + dirType.toString() + ") error " + result);
		} catch (RuntimeException e) {
	        LogUtil.error(Tag, e);
	        mAudioEngine.stopStream(mConferenceId, streamId);
		}

		LogUtil.trace(Tag, "startFileStream <<");
		return result;
    }

    private int startNetworkStream(int codecIndex, int payloadType, String address, int port) {
        if (Configurations.LogTrace == true) {
            StringBuffer sb = new StringBuffer();
            sb.append("startNetworkStream ")
                    .append("(codecIndex=").append(codecIndex)
                    .append(" payloadType=").append(payloadType)
                    .append(" remoteAddress=").append(address)
                    .append(" remotePort=").append(port);
            LogUtil.trace(Tag, sb.toString());
        }

        int result = C_Error;
        try {
	        // The same payload type is set for sending and receiving.
	        result = mAudioEngine.setupCodec(mConferenceId, mNetworkStreamId,
	                codecIndex, payloadType, payloadType);
	        if (result != C_NoError)
	            throw new RuntimeException("SFAESetupCodec error " + result);
	
	        // The last argument is port + 1, for example 5004 and 5005.
	        result = mAudioEngine.startNetworkStream(mConferenceId, mNetworkStreamId,
	                address, port, port + 1);
	        if (result != C_NoError)
	            throw new RuntimeException("SFAEStartNetworkStream error " + result);
	
	        // In-band DTMF is always set here; startAudioSession may replace it with out-of-band
	        // settings afterwards.
	        result = mAudioEngine.setDtmfParam(mConferenceId, mNetworkStreamId,
	                Dtmf.SFAE_DTMF_INBAND, payloadType, payloadType);
	        if (result != C_NoError)
	            throw new RuntimeException("SFAESetInBandDtmfParam error " + result);
		} catch (RuntimeException e) {
	        LogUtil.error(Tag, e);
	        mAudioEngine.stopStream(mConferenceId, mNetworkStreamId);
		}

		return result;
    }

    private void stopNetworkStream() {
        LogUtil.trace(Tag, "stopStream(Network)");

        // Called without checking the stream state, including from the failure path of
        // startAudioSession.
        mAudioEngine.stopStream(mConferenceId, mNetworkStreamId);
    }

    private int setupAndStartDeviceStream(int deviceStreamId, int deviceId,
                                          StreamDirection direction, boolean isLoadAecTuningFile) {
        LogUtil.trace(Tag, "setupAndStartDeviceStream >>");

        int result = C_Error;

        try {
			// Every caller is synchronized, so wait releases this monitor for up to 500 ms; other
			// synchronized calls can run during the pause. After an interrupt, setup simply goes
			// ahead.
			if (mAudioEngine.isIdle(mConferenceId, deviceStreamId) == false) {
			    LogUtil.error(Tag, "deviceId already open.... stop stream and resetup");
			    mAudioEngine.stopStream(mConferenceId, deviceStreamId);
			    try {
			        wait(DeviceReopenInterval);
			    } catch (InterruptedException e) {
			        e.getStackTrace();
			    }
			}
	
	        result = mAudioEngine.setupDeviceStream(mConferenceId,
	        		deviceStreamId, direction, deviceId);
	        if (result != C_NoError)
	            throw new RuntimeException("setupDeviceStream error " + result);
	        
	        // A failure to apply the parameter string is only logged and does not keep the stream
	        // from starting.
	        if (mEchoCancellerAvailable == true && mEchoCancellerParameter != null && mEchoCancellerParameter.isEmpty() == false) {
		        result = mAudioEngine.setEchoCancellerConfig(mConferenceId, deviceStreamId,
		        		384, mEchoCancellerParameter.getBytes());
		        if (result != C_NoError)
		        	LogUtil.error(Tag, "aec param set error=" + result);
	        }
	        
        	// The tuning file is passed by path; if it is missing it is skipped, and a load
        	// failure is only logged. Either way result is replaced by startDeviceStream below.
        	if (isLoadAecTuningFile == true) {
        		String parameterFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + EchoCancellerParameterFileName;
        		File parameterFile = new File(parameterFilePath);
        		if (parameterFile.exists() == true) {
        			LogUtil.trace(Tag, "AEC Parameter file exists");
        			result = mAudioEngine.setEchoCancellerConfig(mConferenceId, deviceStreamId,
    		        		0, parameterFilePath.getBytes());
			        if (result != C_NoError)
			        	LogUtil.error(Tag, "aec param file load error=" + result);
        		}
        	}

	        // Only a start failure throws here; the catch stops the stream and the failing code is
	        // returned.
	        result = mAudioEngine.startDeviceStream(
		            mConferenceId, deviceStreamId);
	        if (result != C_NoError)
	            throw new RuntimeException("setupDeviceStream error " + result);
		} catch (RuntimeException e) {
	        LogUtil.error(Tag, e);
	        mAudioEngine.stopStream(mConferenceId, deviceStreamId);
		}

		LogUtil.trace(Tag, "setupAndStartDeviceStream <<");
		return result;
    }

    private int setupDeviceStream(int deviceStreamId, int deviceId, StreamDirection direction) {
        LogUtil.trace(Tag, "setupDeviceStream >>");

        int result = C_Error;

        try {
			// Same stop-and-wait step as setupAndStartDeviceStream, but this method ends after
			// setup, leaving the stream ready but not started; changeSpeaker uses it for streams
			// that are not running.
			if (mAudioEngine.isIdle(mConferenceId, deviceStreamId) == false) {
			    LogUtil.error(Tag, "deviceId already open.... stop stream and resetup");
			    mAudioEngine.stopStream(mConferenceId, deviceStreamId);
			    try {
			        wait(DeviceReopenInterval);
			    } catch (InterruptedException e) {
			        e.getStackTrace();
			    }
			}
	
	        result = mAudioEngine.setupDeviceStream(mConferenceId,
	                deviceStreamId, direction, deviceId);
	        if (result != C_NoError)
	            throw new RuntimeException("setupDeviceStream error " + result);
		} catch (RuntimeException e) {
	        LogUtil.error(Tag, e);
	        mAudioEngine.stopStream(mConferenceId, deviceStreamId);
		}
		

		LogUtil.trace(Tag, "setupDeviceStream <<");
		return result;
    }

    private void stopDeviceStreams() {
        LogUtil.trace(Tag, "stopStream >>");

        LogUtil.trace(Tag, "stopStream(Device)");
        // mLastSpeaker keeps the device that was just closed, and both ids go back to the
        // defaults, so getCurrentSpeaker reports OUT_SPEAKER after any stop.
        mAudioEngine.stopStream(mConferenceId, mDeviceOutStreamId);
        mLastSpeaker = mDeviceOutId;
        mDeviceOutId = OutSpeakerId;

        LogUtil.trace(Tag, "stopStream(DeviceIN)");
        mAudioEngine.stopStream(mConferenceId, mDeviceInStreamId);
        mDeviceInId = MicId;

        LogUtil.trace(Tag, "stopStream <<");
    }
    
    
	/**
	 * 音声ライブラリエラー発生通知。
	 */
	@Override public void onErrorNotify(int uConferenceId, int uStreamId, final int result) {
		LogUtil.trace(Tag, "onErrorNotify(" + uConferenceId + "," + uStreamId
				+ "," + result + ")");
		// The raw engine code is copied into the Runnable through setResult before posting, and
		// converted on the Handler's thread. The listener is read under the monitor, while the
		// call to it is made outside the lock.
		mHandler.post(new Runnable() {
			int result;
			@Override public void run() {
				LogUtil.trace(Tag, "onErrorNotify#run");
				final AudioCallbackListener listener;
		      	synchronized (AudioController.this) {
		      		listener = mListener;
				}
				if (listener != null) {
					listener.onAudioError(getErrorCode(result));
				}
			}
			Runnable setResult(int result) { this.result = result; return this; }
		}.setResult(result));
	}
	
	/**
	 * 音声ライブラリ、ファイル再生終了通知。
	 */
	@Override public void onPlayFileComplete(int uConferenceId, int uStreamId) {
		LogUtil.trace(Tag, "onPlayFileComplete");
		mHandler.post(new Runnable() {
			@Override public void run() {
				int playingId;
				LogUtil.trace(Tag, "onPlayFileComplete#run");
				final AudioCallbackListener listener;
				synchronized (AudioController.this) {
					// Reading and clearing mPlayingId together under the lock means the listener
					// gets the finished tag and a new startPlaying is accepted right away. The
					// conference and stream ids of the callback are not checked.
					playingId = mPlayingId;
					mPlayingId = 0; // 再生完了時には必ず 0 に戻す
					listener = mListener;
				}
				listener.onCompletePlayAudioFile(playingId);
			}
		});
	}
	
	/**
	 * ネットワーク接続通知。処理は行いません。
	 */
	@Override public void onNetworkStreamConnected(int uConferenceId, int uStreamId,
			Profile profile, int result) {
	}


	/**
	 * ネットワーク切断通知。処理は行いません。
	 */
	@Override public void onNetworkStreamDisconnected(int uConferenceId, int uStreamId,
			Profile profile, int result) {
	}


	/**
	 * Received DTMF digits are only logged and are not passed to the listener.
	 */
	@Override public void onRecvDtmf(int uConferenceId, int uStreamId, String pszDtmf) {
		LogUtil.trace(Tag, "onRecvDtmf");
	}


	private Result getErrorCode(int nativeResult) {
		Result result;
		// Both -999 and -4 map to SFAE_INVALID_STATE. -65535 is also the value changeSpeaker sets
		// itself after a failed restore. Any code not listed, positive ones included, gives
		// SFAE_OTHER.
		switch (nativeResult) {
		case C_Error:
			result = Result.SFAE_PROGRAM_ERROR;
			break;
		case C_NoError:
			result = Result.SUCCESSFUL;
			break;
		case -65535:
			result = Result.SFAE_FATAL_ERROR;
			break;
		case -999:
			result = Result.SFAE_INVALID_STATE;
			break;
		case -2:
			result = Result.SFAE_SYSTEM_ERROR;
			break;
		case -3:
			result = Result.SFAE_INVALID_PARAM;
			break;
		case -4:
			result = Result.SFAE_INVALID_STATE;
			break;
		case -5:
			result = Result.SFAE_UNSUPPORTED;
			break;
		case -6:
			result = Result.SFAE_INSUFFICIENT_MEMORY;
			break;
		case -7:
			result = Result.SFAE_INSUFFICIENT_BUFFER;
			break;
		case -8:
			result = Result.SFAE_NETWORK_ERROR;
			break;
		case -9:
			result = Result.SFAE_CODEC_ERROR;
			break;
		case -10:
			result = Result.SFAE_DEVICE_ERROR;
			break;
		case -11:
			result = Result.SFAE_FORMAT_ERROR;
			break;
		case -21:
			result = Result.SFAE_FILE_NOT_FOUND;
			break;
		case -22:
			result = Result.SFAE_FILE_WRITE_ERROR;
			break;
		case -23:
			result = Result.SFAE_FILE_READ_ERROR;
			break;
		case -26:
			result = Result.SFAE_ICE_ERROR;
			break;
		case -27:
			result = Result.SFAE_ICE_NO_CANDIDATE;
			break;
		case -31:
			result = Result.SFAE_LIMITED;
			break;
		default:
			result = Result.SFAE_OTHER;
			break;
		}
		return result;
	}
	/**
	 * ICE completed
	 */
	@Override
	public void onIceCompleted(int uConferenceId, int uStreamId, final int result,
			final IceComponentType eComponent,
			final IceCandidateType eCandidateType,
			final String pszAddress,
			final int usPort) {
		LogUtil.trace(Tag, "onIceCompleted(uConferenceId="+uConferenceId+", uStreamId="+uStreamId+", result=" + result
				+ ", componentType="+eComponent+", candidateType="+eCandidateType+", address="+pszAddress+", port="+usPort + ")");
		// Unlike onErrorNotify, the result is converted here on the callback thread; all values
		// are copied into the Runnable's fields by setupParameters before it is posted.
		mHandler.post(new Runnable() {
			Result result;
			IceComponentType componentType;
			IceCandidateType candidateType;
			String address;
			int port;
			@Override public void run() {
				LogUtil.trace(Tag, "onIceCompleted#run");
				final AudioCallbackListener listener;
		      	synchronized (AudioController.this) {
		      		listener = mListener;
				}
				if (listener != null) {
					listener.onIceCompleted(result, componentType, candidateType, address, port);
				}
			}
			Runnable setupParameters(
					Result result,
					IceComponentType eComponentType,
					IceCandidateType eCandidateType,
					String pszAddress,
					int usPort
					) {
				this.result = result;
				this.componentType = eComponentType;
				this.candidateType = eCandidateType;
				this.address = pszAddress;
				this.port = usPort;
				return this;
			}
		}.setupParameters(
				getErrorCode(result),
				eComponent,
				eCandidateType,
				pszAddress,
				usPort));
	}


	public Result setEchoCancellerAvailable(Boolean mEchoCancellerAvailable) {
		LogUtil.trace(Tag, "setEchoCancellerAvailable");
		// The flag is read when startAudioSession opens the device streams, so changing it while
		// the network stream runs is refused with INVALID_STATE.
		if (mAudioEngine.isRunning(mConferenceId, mNetworkStreamId) == true) {
		    LogUtil.error(Tag, "setEchoCancellerAvailable called on Invalid State");
			return Result.INVALID_STATE;
		}
		
		this.mEchoCancellerAvailable = mEchoCancellerAvailable;
		return Result.SUCCESSFUL;
	}

	
	public boolean setEchoCancellerParameter(EchoCancellerType mode, int delay) {
		LogUtil.trace(Tag, "setEchoCancellerParameter type" + mode + "level" + delay);
		// Example: a mode whose toValue is 2 and a delay of 120 give "2-120", applied by
		// setupAndStartDeviceStream the next time a device stream opens. Always returns true.
		mEchoCancellerParameter = String.format("%d-%d", mode.toValue(), delay);
		return true;
	}
	
	synchronized Result setCryptoType(CryptoType type){
		LogUtil.trace(Tag, "setCryptoType");
        
        String[] localAddr = {""};
        int[] localPort = {0};
        // If the network stream is already set up, its local address and port are kept, the stream
        // is stopped, the crypto type is set, and the stream is set up again on the same endpoint.
        boolean isSetuped = mAudioEngine.isSetuped(mConferenceId, mNetworkStreamId);

        if (isSetuped) {
            int result = mAudioEngine.getLocalAddress(mConferenceId, mNetworkStreamId,
                    Profile.SFAE_PROFILE_RTP, localAddr, localPort);

            // Returning here leaves the stream and mCryptoType unchanged.
            if (result != C_NoError){
            	LogUtil.error(Tag, "setCryptoType - getLocalAddress failed :" + result);
            	return getErrorCode(result);
            }
            mAudioEngine.stopStream(mConferenceId, mNetworkStreamId);
        }
        
        int result = mAudioEngine.setCryptoType(mConferenceId, mNetworkStreamId, type);
        Result resultCode = getErrorCode(result);

    	if (resultCode != Result.SUCCESSFUL){
        	LogUtil.error(Tag, "setCryptoType failed " + resultCode);
    	}
    	else{
    		mCryptoType = type;
    	}

        // The re-setup runs even when setting the crypto type failed; its own failure takes
        // precedence over resultCode in the returned Result.
        if (isSetuped) {
            result = mAudioEngine.setupNetworkStream(mConferenceId, mNetworkStreamId,
            		INOUT,
                    Profile.SFAE_PROFILE_RTP, Proto.SFAE_PROTO_IPV4, localAddr[0], localPort[0]);
            if (result != C_NoError){
            	LogUtil.error(Tag, "setCryptoType - setupNetworkStream failed :" + result);
            	return getErrorCode(result);
            }
        }        
        
        
		return resultCode;
	}
	
	/**
	 * ICE enableを設定する
	 */
	synchronized Result iceSetEnable(boolean enable) {
		LogUtil.trace(Tag, "iceSetEnable(" + enable + ")");
		// Each ICE call works on the network stream; failures go to Log.e directly and are
		// returned through getErrorCode.
		int result = mAudioEngine.iceSetEnable(mConferenceId, mNetworkStreamId, enable);
		if(result != C_NoError) {
			Log.e(Tag, "iceSetEnable error " + result);
		}
		return getErrorCode(result);
	}

	/**
	 * ICE起動
	 */
	synchronized Result iceStartCheck() {
		LogUtil.trace(Tag, "iceStartCheck()");
		int result = mAudioEngine.iceStartCheck(mConferenceId, mNetworkStreamId);
		if(result != C_NoError) {
			Log.e(Tag, "iceStartCheck error " + result);
		}
		return getErrorCode(result);
	}

	/**
	 * ICE STUNサーバアドレス設定
	 */
	synchronized Result iceSetStunServer(String serverAddress, int serverPort) {
		LogUtil.trace(Tag, "iceSetStunServer(" + serverAddress + ", " + serverPort + ")");
		int result = mAudioEngine.iceSetStunServer(mConferenceId, mNetworkStreamId, serverAddress, serverPort);
		if(result != C_NoError) {
			Log.e(Tag, "iceSetStunServer error " + result);
		}
		return getErrorCode(result);
	}

	/**
	 * ICE ローカルcandidate取得。
	 * 取得結果は配列引数の先頭要素に格納される。
	 */
	synchronized Result iceGetLocalCandidate(
			IceComponentType eComponent,
			IceCandidateType eCandidateType,
			String[] pszFoundation,
			int[] puPriority,
			String[] pszAddress,
			int[] pusPort
			) {
		LogUtil.trace(Tag, "iceGetLocalCandidate("+eComponent.name() + ", "+ eCandidateType.name() +")");
		// The engine fills element 0 of each array. The trace below reads element 0 even on
		// failure, so every array needs at least one element.
		int result = mAudioEngine.iceGetLocalCandidate(mConferenceId, mNetworkStreamId, eComponent, eCandidateType,
				pszFoundation, puPriority, pszAddress, pusPort);
		if(result != C_NoError) {
			Log.e(Tag, "iceGetLocalCandidate error " + result);
		}
		LogUtil.trace(Tag, "iceGetLocalCandidate << ( ComponentType = "+ eComponent.name() +", CandidateType = "+ eCandidateType.name() +
				", Foundation = " + pszFoundation[0] +
				", Priority = " + puPriority[0] +
				", Address = " + pszAddress[0] +
				", Port = " + pusPort[0] +
				")");
		return getErrorCode(result);
	}

	/**
	 * ICE リモートcandidate設定
	 */
	synchronized Result iceAddRemoteCandidate(
			IceComponentType componentType,
			IceCandidateType candidateType,
			String foundation,
			int priority,
			String address,
			int port
			) {
		LogUtil.trace(Tag, "iceAddRemoteCandidate(componentType = "+componentType.name()+", candidateType = "+candidateType.name()+", foundation = "+foundation+", priority = "+priority+", address = "+address+", port = " + port + ")");
		// Remote candidates are passed straight to the engine for the network stream; ordering
		// against iceStartCheck is left to the caller.
		int result = mAudioEngine.iceAddRemoteCandidate(mConferenceId, mNetworkStreamId, componentType, candidateType,
				foundation, priority, address, port);
		if(result != C_NoError) {
			Log.e(Tag, "iceAddRemoteCandidate error " + result);
		}
		return getErrorCode(result);
	}
}
