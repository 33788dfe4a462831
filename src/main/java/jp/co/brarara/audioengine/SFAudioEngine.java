/*
 * Wraps the native "sfaudioengine" library as one process-wide object whose public methods mostly
 * turn enum arguments into ints, call a private native method and return its int result code, with
 * output values written into element 0 of caller-supplied arrays. Setup runs in order: setContext,
 * then optional setAutoControlDevice and setAudioMode, then initialize, which starts the native
 * engine and, except in NATIVE mode, builds an SFAudioAdapter that moves PCM between Java audio
 * and the native engine. Device streams start and stop the adapter's audio side and a Bluetooth
 * helper around the matching native calls. The private on* methods pass engine events, with ints
 * turned into enums, to the registered CallbackListener. A capability string, once set, is pushed
 * to each stream after its setup and can switch on an extra AudioTrack that runs around
 * device-stream and tone setup.
 */
package jp.co.brarara.audioengine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A single instance exists, created eagerly during class initialization and handed out by
 * getInstance; all state below belongs to it.
 */
@SuppressWarnings("unused")
public final class SFAudioEngine {
	private static final String TAG = "SFAudioEngine";
	private static final String DEVICES_KEY = "devices";
	
	/**
	 * These delimiters are regular expressions for String.split; the square brackets make each a
	 * one-character class, so '=' and ';' match literally.
	 */
	private static final String KEY_VALUE_DELIMITER = "[=]";
	private static final String PARAM_PARAM_DELIMITER = "[;]";
	/**
	 * Matches either '[' or ']', so a value such as "[0][1]" splits into "", "0", "", "1"; leading
	 * and inner empty pieces stay and the trailing one is dropped by split.
	 */
	private static final String SUBVALUE_SUBVALUE_DELIMITER = "[\\[\\]]";
	@SuppressWarnings("unused")
	private static final String SUB_SUBVALUE_SUB_SUBVALUE_DELIMITER = "[,]";

	/**
	 * Key inside the capability string whose value is handed to parseCapabilityString.
	 */
	private static final String AUDIO_TRACK_PLAY_KEY = "micStreamType";
	private static final int AUDIO_STREAM_TYPE_VOICE_COMMUNICATION = 4;
	
    /**
     * Mutable record with public fields and no behavior; NetworkStreamStat holds an array of these
     * in mMetrics.
     */
    public static final class NetworkStreamMetric {
	public String	mCName;
	public int		mJitter;
	public int		mPacketLost;
	public int		mFractionLost;
	public int		mRoundTripTime;
	public int		mSSRC;
    }
    

    /**
     * Caller allocates one for the local side and one for the remote side and passes both to
     * getNetworkStreamStat, which fills them.
     */
    public static final class NetworkStreamStat {
	public NetworkStreamMetric mMetrics[];
	public int			mPacketCount;
	public int			mOctetCount;
	public String		mCName;
	public int			mSSRC;
    }

    /**
     * Each constant carries an explicit number that follows the static RTP payload type
     * assignments, with 97 taken from the dynamic range 96 to 127; getValue returns it and there
     * is no reverse lookup.
     */
    public enum PT {
	SFAE_PT_PCMU(0),
	SFAE_PT_PCMA(8),
	SFAE_PT_GSM(3),
	SFAE_PT_G723(4),
	SFAE_PT_G729(18),
	SFAE_PT_G722(9),
	SFAE_PT_DYNAMIC(97);
	private final int _value;
	
	PT(int value) {
	    _value = value;
	}
	
	public int getValue() {
	    return _value;
	}
    };
    
    /**
     * Some values are built from constants declared above them: USER is 100, PCMU_BASE 200,
     * PCMU_WB_BASE 300, G711_1_GET_MODE 301 and G711_1_SET_MODE 302. The OPUS and SILK groups
     * overlap, so 1001 is sent for both OPUS_GET_SAMPLE_RATE and SILK_SET_CLOCK_RATE, and the int
     * alone cannot tell them apart.
     */
    public enum CodecCtl {
	SFAE_CODECCTL_USER(100),
	SFAE_CODECCTL_USER_PCMU_BASE(SFAE_CODECCTL_USER.getValue() + 100),
	SFAE_CODECCTL_USER_PCMU_WB_BASE(SFAE_CODECCTL_USER.getValue() + 200),
	SFAE_CT_G711_1_GET_MODE(SFAE_CODECCTL_USER_PCMU_WB_BASE.getValue() + 1),
	SFAE_CT_G711_1_SET_MODE(SFAE_CT_G711_1_GET_MODE.getValue() + 1),

	SFAE_CODECCTL_USER_OPUS_GET_SAMPLE_RATE(1001),
	SFAE_CODECCTL_USER_OPUS_SET_SAMPLE_RATE(1002),
	SFAE_CODECCTL_USER_OPUS_GET_BIT_RATE(1003),
	SFAE_CODECCTL_USER_OPUS_SET_BIT_RATE(1004),
	SFAE_CODECCTL_USER_OPUS_GET_DTX(1005),
	SFAE_CODECCTL_USER_OPUS_SET_DTX(1006),
	SFAE_CODECCTL_USER_OPUS_GET_INBAND_FEC(1007),
	SFAE_CODECCTL_USER_OPUS_SET_INBAND_FEC(1008),
	SFAE_CODECCTL_USER_OPUS_GET_COMPLEXITY(1009),
	SFAE_CODECCTL_USER_OPUS_SET_COMPLEXITY(1010),
	SFAE_CODECCTL_USER_OPUS_GET_PACKET_LOSS_PERC(1011),
	SFAE_CODECCTL_USER_OPUS_SET_PACKET_LOSS_PERC(1012),
	SFAE_CODECCTL_USER_OPUS_GET_VBR(1013),
	SFAE_CODECCTL_USER_OPUS_SET_VBR(1014),

	SFAE_CODECCTL_USER_SILK_SET_CLOCK_RATE(1001),
	SFAE_CODECCTL_USER_SILK_SET_BIT_RATE(1002),
	SFAE_CODECCTL_USER_SILK_SET_INBAND_FEC(1004),
	SFAE_CODECCTL_USER_SILK_SET_DTX(1008);
	
	private final int _value;
	
	CodecCtl(int value) {
	    _value = value;
	}
	
	public int getValue() {
	    return _value;
	}
    };

    /**
     * The wire value is the ordinal: INACTIVE 0, IN 1, OUT 2, INOUT 3; reordering the constants
     * changes what native code receives and what lookups return.
     */
    public enum StreamDirection {
	SFAE_STREAM_DIRECTION_INACTIVE,
	SFAE_STREAM_DIRECTION_IN,
	SFAE_STREAM_DIRECTION_OUT,
	SFAE_STREAM_DIRECTION_INOUT;
	
	/**
	 * Cached once because values() returns a fresh array copy on each call.
	 */
	private static final StreamDirection[] enumArray = StreamDirection.values();
	
	public int getValue() {
	    return ordinal();
	}

	/**
	 * Indexes the cached array directly; a value outside 0 to 3, such as 4 or a negative error
	 * code like -3, is logged and yields null instead of throwing.
	 */
	public static StreamDirection getEnumFromValue(int value) {
	    StreamDirection enumType = null;
	    try {
		enumType = enumArray[value];
	    }
	    catch(ArrayIndexOutOfBoundsException e) {
	        Log.e(TAG, "exception: " + e.getMessage());
	    }
	    return enumType;
	}
    }

    /**
     * getValue shifts the ordinal down by one, so INVALID is -1, CONTINUE 0 and ONE_SHOT 1;
     * setupFileStream sends this value, and no reverse lookup exists.
     */
    public enum Play {
	SFAE_PLAY_INVALID,
	SFAE_PLAY_CONTINUE,
	SFAE_PLAY_ONE_SHOT;
	
	private static final int diff = -1;
	public int getValue() {
	    return ordinal() + diff;
	}
    }

    /**
     * Ordinal is the wire value, OFF 0 through ADAPTIVE 3, used in both directions by
     * setCuttingMode and getCuttingMode.
     */
    public enum Cutting {
	SFAE_CUTTING_OFF,
	SFAE_CUTTING_SIMPLE,
	SFAE_CUTTING_SILENCE,
	SFAE_CUTTING_ADAPTIVE;
	
	private static final Cutting[] enumArray = Cutting.values();
	
	public int getValue() {
	    return ordinal();
	}

	public static Cutting getEnumFromValue(int value) {
	    Cutting enumType = null;
	    try {
		enumType = enumArray[value];
	    }
	    catch(ArrayIndexOutOfBoundsException e) {
	        Log.e(TAG, "exception: " + e.getMessage());
	    }
	    return enumType;
	}
    }

    /**
     * Values are single bits, 1, 2 and 16, rather than ordinals.
     */
    public enum Dtmf {
	SFAE_DTMF_INBAND(1),
	SFAE_DTMF_OUTBAND(1 << 1),
	SFAE_DTMF_PLAY_LOCAL(1 << 4);

	private final int _value;
	
	Dtmf(int value) {
	    _value = value;
	}
	
	public int getValue() {
	    return _value;
	}
	
	private static final Dtmf[] enumArray = Dtmf.values();
	/**
	 * Matches only a value equal to one constant; a combined mask such as 3 returns null, which
	 * getDtmfParam reports as SFAE_RESULT_PROGRAM_ERROR.
	 */
	public static Dtmf getEnumFromValue(int value) {
	    Dtmf enumType = null;
	    if (SFAE_DTMF_INBAND.getValue() == value) {
	    	enumType = SFAE_DTMF_INBAND;
	    }
	    else if (SFAE_DTMF_OUTBAND.getValue() == value) {
		enumType = SFAE_DTMF_OUTBAND;
	    }
	    else if (SFAE_DTMF_PLAY_LOCAL.getValue() == value) {
		enumType = SFAE_DTMF_PLAY_LOCAL;
	    }
	    
	    return enumType;
	}
    }

    /**
     * Wire values start at 1: R1 1, R2A 2, R2B 3, R3 4.
     */
    public enum G711WbCodecMode {
	SFAE_G711_1_MODE_R1,
	SFAE_G711_1_MODE_R2A,
	SFAE_G711_1_MODE_R2B,
	SFAE_G711_1_MODE_R3;

	private static final int diff = 1;	
	private static final G711WbCodecMode[] enumArray = G711WbCodecMode.values();
	
	public int getValue() {
	    return ordinal() + diff;
	}

	/**
	 * Subtracts the offset before indexing, so 1 gives R1, while 0 becomes index -1 and yields
	 * null after logging.
	 */
	public static G711WbCodecMode getEnumFromValue(int value) {
	    G711WbCodecMode enumType = null;
	    try {
		enumType = enumArray[value - diff];
	    }
	    catch(ArrayIndexOutOfBoundsException e) {
	        Log.e(TAG, "exception: " + e.getMessage());
	    }
	    return enumType;
	}
    }

    /**
     * Wire values start at -1: INVALID -1, NETWORK 0, DEVICE 1, FILE 2.
     */
    public enum StreamType {
	SFAE_STREAM_TYPE_INVALID,
	SFAE_STREAM_TYPE_NETWORK,
	SFAE_STREAM_TYPE_DEVICE,
	SFAE_STREAM_TYPE_FILE;
	
	private static final int diff = -1;
	private static final StreamType[] enumArray = StreamType.values();
	
	public int getValue() {
	    return ordinal() + diff;
	}
	
	/**
	 * Adds one before indexing, so native 1 reads index 2 and gives DEVICE; native 3 reads index 4
	 * and gives null after logging.
	 */
	public static StreamType getEnumFromValue(int value) {
	    StreamType enumType = null;
	    try {
		enumType = enumArray[value + (-diff)];
	    }
	    catch(ArrayIndexOutOfBoundsException e) {
	        Log.e(TAG, "exception: " + e.getMessage());
	    }
	    return enumType;
	}
	    
    }

    /**
     * Ordinal is the wire value: INVALID 0, INTERNAL 1.
     */
    public enum AgcType {
	SFAE_AGC_TYPE_INVALID,
	SFAE_AGC_TYPE_INTERNAL;
	
	private static final AgcType[] enumArray = AgcType.values();
	
	public int getValue() {
	    return ordinal();
	}

	public static AgcType getEnumFromValue(int value) {
	    AgcType enumType = null;
	    try {
		enumType = enumArray[value];
	    }
	    catch(ArrayIndexOutOfBoundsException e) {
	        Log.e(TAG, "exception: " + e.getMessage());
	    }
	    return enumType;
	}
    }

    /**
     * Ordinal is the wire value, NONE 0 through NULL_AUTH 3, used both by setCryptoType and,
     * through the lookup, by getCryptoType.
     */
    public enum CryptoType {
	SFAE_CRYPTO_TYPE_NONE,
	SFAE_CRYPTO_TYPE_AES_CM_128_HMAC_SHA1_32,
	SFAE_CRYPTO_TYPE_AES_CM_128_HMAC_SHA1_80,
	SFAE_CRYPTO_TYPE_AES_CM_128_NULL_AUTH;
	
	private static final CryptoType[] enumArray = CryptoType.values();
	
	public int getValue() {
	    return ordinal();
	}

	public static CryptoType getEnumFromValue(int value) {
	    CryptoType enumType = null;
	    try {
		enumType = enumArray[value];
	    }
	    catch(ArrayIndexOutOfBoundsException e) {
	        Log.e(TAG, "exception: " + e.getMessage());
	    }
	    return enumType;
	}
    }

    /**
     * Transport profile of a network stream. The wire value is the ordinal, RTP=0. The lookup
     * returns null when the value is out of range.
     */
    public enum Profile {
	SFAE_PROFILE_RTP;

	private static final Profile[] enumArray = Profile.values();

	public int getValue() {
	    return ordinal();
	}

	public static Profile getEnumFromValue(int value) {
	    Profile enumType = null;
	    try {
		enumType = enumArray[value];
	    }
	    catch(ArrayIndexOutOfBoundsException e) {
	        Log.e(TAG, "exception: " + e.getMessage());
	    }
	    return enumType;
	}
    }

    /**
     * Ordinal is the wire value, ANY 0, IPV4 1, IPV6 2; only sent to native code, never read back,
     * so there is no lookup.
     */
    public enum Proto {
	SFAE_PROTO_ANY,
	SFAE_PROTO_IPV4,
	SFAE_PROTO_IPV6;
	
	public int getValue() {
	    return ordinal();
	}
    }

    /**
     * Ordinal is the wire value; the lookup serves onIceCompleted, where an out-of-range native
     * value reaches the listener as null.
     */
    public enum IceCandidateType {
	SFAE_ICE_CAND_TYPE_INVALID,
	SFAE_ICE_CAND_TYPE_HOST,
	SFAE_ICE_CAND_TYPE_SRFLX,
	SFAE_ICE_CAND_TYPE_PRFLX;
	
	private static final IceCandidateType[] enumArray = IceCandidateType.values();
	
	public int getValue() {
	    return ordinal();
	}

	public static IceCandidateType getEnumFromValue(int value) {
	    IceCandidateType enumType = null;
	    try {
		enumType = enumArray[value];
	    }
	    catch(ArrayIndexOutOfBoundsException e) {
	        Log.e(TAG, "exception: " + e.getMessage());
	    }
	    return enumType;
	}
    }

    /**
     * Same ordinal scheme as IceCandidateType: INVALID 0, RTP 1, RTCP 2.
     */
    public enum IceComponentType {
	SFAE_ICE_COMP_TYPE_INVALID,
	SFAE_ICE_COMP_TYPE_RTP,
	SFAE_ICE_COMP_TYPE_RTCP;
	
	private static final IceComponentType[] enumArray = IceComponentType.values();
	
	public int getValue() {
	    return ordinal();
	}

	public static IceComponentType getEnumFromValue(int value) {
	    IceComponentType enumType = null;
	    try {
		enumType = enumArray[value];
	    }
	    catch(ArrayIndexOutOfBoundsException e) {
	        Log.e(TAG, "exception: " + e.getMessage());
	    }
	    return enumType;
	}
    }

    /**
     * Conference and stream ids are plain ints; 0 is reserved as the invalid id.
     */
    public static final int SFAE_INVALID_ID = 0;

    /**
     * Zero means success and every error is negative; most public methods return the native code
     * unchanged, while the Java side itself produces PROGRAM_ERROR for unmappable enum values,
     * INVALID_PARAM, INVALID_STATE and ALREADY_INITIALIZED.
     */
    public static final int SFAE_RESULT_SUCCESSFUL = 0;
    public static final int SFAE_RESULT_PROGRAM_ERROR = -1;
    public static final int SFAE_RESULT_SYSTEM_ERROR = -2;
    public static final int SFAE_RESULT_INVALID_PARAM = -3;
    public static final int SFAE_RESULT_INVALID_STATE = -4;
    public static final int SFAE_RESULT_UNSUPPORTED = -5;
    public static final int SFAE_RESULT_INSUFFICIENT_MEMORY = -6;
    public static final int SFAE_RESULT_INSUFFICIENT_BUFFER = -7;
    public static final int SFAE_RESULT_NETWORK_ERROR = -8;
    public static final int SFAE_RESULT_CODEC_ERROR = -9;
    public static final int SFAE_RESULT_DEVICE_ERROR = -10;
    public static final int SFAE_RESULT_FORMAT_ERROR = -11;

    public static final int SFAE_RESULT_FILE_NOT_FOUND = -21;
    public static final int SFAE_RESULT_FILE_WRITE_ERROR = -22;
    public static final int SFAE_RESULT_FILE_READ_ERROR = -23;
    public static final int SFAE_RESULT_ENCRYPTION_ERROR = -24;
    public static final int SFAE_RESULT_DECRYPTION_ERROR = -25;
    public static final int SFAE_RESULT_ICE_ERROR = -26;
    public static final int SFAE_RESULT_ICE_NO_CANDIDATE = -27;
    public static final int SFAE_RESULT_LIMITED = -31;

    public static final int SFAE_RESULT_ALREADY_INITIALIZED = -999;
    public static final int SFAE_RESULT_FATAL_ERROR = -65535;

    public static final int SFAE_QUALITY_DEFAULT = 255;
    public static final int SFAE_QUALITY_HIGHEST = 184;
    public static final int SFAE_QUALITY_HIGHER = 32;
    public static final int SFAE_QUALITY_HIGH = 8;
    public static final int SFAE_QUALITY_BEST_EFFORT = 0;

    static {
	// Static initializers run in source order, so this load happens before theInstance below is
	// built; the constructor calls a native method, and moving theInstance above this block would
	// call it before the library is loaded and throw UnsatisfiedLinkError.
	System.loadLibrary("sfaudioengine");
    }

    /**
     * Ordinal is sent to native code through SFAEEnableJavaAudio: NATIVE 0, I_NATIVE_O_JAVA 1,
     * I_JAVA_O_NATIVE 2, JAVA 3; the PCM callbacks and setSpeakerphoneOn branch on it.
     */
    public enum AudioMode {
		SFAE_AUDIOMODE_NATIVE,
		SFAE_AUDIOMODE_I_NATIVE_O_JAVA,
		SFAE_AUDIOMODE_I_JAVA_O_NATIVE,
		SFAE_AUDIOMODE_JAVA;

		public int getValue() {
		    return ordinal();
		}
    }

    private static final int mAudioEngineDefaultSamplingRate = 16000;
    /**
     * Mode used from construction and restored by resetAudioMode after each cleanup.
     */
    private static final AudioMode SFAE_AUDIOMODE_DEFAULT =	AudioMode.SFAE_AUDIOMODE_JAVA;
    /**
     * Chosen before initialize, since setAudioMode refuses once initialized; the adapter callbacks
     * read it at call time rather than capturing it.
     */
    private AudioMode		mAudioMode;
    
    private static final SFAudioEngine theInstance = new SFAudioEngine();
    /**
     * Must be set through setContext before initialize, otherwise setupAudioMode returns
     * SFAE_RESULT_INVALID_STATE and initialize fails.
     */
    private Context			mContext;
    /**
     * Fetched only when mAutoControlDevice is true at initialize; while it is null,
     * setSpeakerphoneOn returns SFAE_RESULT_INVALID_STATE and startDeviceStream skips its work
     * unless auto control is off.
     */
    private AudioManager	mAudioManager;
    /**
     * Null in NATIVE mode, in which case device-stream start and stop skip the Java audio side.
     */
    private SFAudioAdapter	mSFAudioAdapter;
    /**
     * Created for each started output device stream under auto control, and stopped and cleared by
     * stopAudioAdapter on any stream stop or delete.
     */
    private SFBluetoothAdapter	mSFBluetoothAdapter;
    /**
     * Starts true and can change only before initialize.
     */
    private boolean			mAutoControlDevice;
    /**
     * Tone player replaced on each startPlayTone and cleared by stopPlayTone.
     */
    private MediaPlayer	mPlayer;
	/**
	 * Last non-empty capability string given to setCapabilityString; when non-null, each network,
	 * device and file stream setup sends it to the new stream.
	 */
	private String		mCapabilityString;
	/**
	 * Set only by parseCapabilityString; once true it stays true for the life of the singleton,
	 * since no shown code clears it.
	 */
	private boolean		isMultipleAudioTrack;
	/**
	 * At most one extra track exists at a time; startAudioTrack creates it only when null and
	 * stopAudioTrack releases and clears it.
	 */
	private AudioTrack	mAudioTrack;

    private SFAudioEngine() {
	mAudioMode	= SFAE_AUDIOMODE_DEFAULT;
	mContext = null;
	mAudioManager = null;
	mSFAudioAdapter = null;
	mSFBluetoothAdapter = null;
	mAutoControlDevice = true;
	mPlayer = null;
	mCapabilityString = null;
	isMultipleAudioTrack = false;
	mAudioTrack = null;

	// Native code learns the default mode as soon as the object exists; setupAudioMode sends the
	// mode again at initialize, after setAudioMode may have changed it.
	SFAEEnableJavaAudio(SFAudioEngine.SFAE_AUDIOMODE_DEFAULT.getValue());
    }

    public static SFAudioEngine getInstance() {
	return theInstance;
    }

    /**
     * Guards initialize against a second call and makes setAutoControlDevice and setAudioMode
     * refuse changes while the engine runs.
     */
    private boolean initialized = false;
    /**
     * Set by initialize and cleared by cleanup or a failed initialize; while null, every on* event
     * is only logged.
     */
    private CallbackListener callbackListener = null;

    /**
     * Receives engine events with the same conference and stream ids the methods here use; enum
     * arguments may be null when native code reports a value outside the enum's range.
     */
    public static interface CallbackListener {

	    public void onErrorNotify(final int uConferenceId, final int uStreamId, final int nErrorCode);

	    public void onRecvDtmf(int uConferenceId, int uStreamId, String code);

	    public void onPlayFileComplete(final int uConferenceId, final int uStreamId);

	    public void onNetworkStreamConnected(
	    		final int uConferenceId, 
	    		final int uStreamId, 
	    		final SFAudioEngine.Profile eProfile, 
	    		final int nErrorCode);

	    public void onNetworkStreamDisconnected(
	    		final int uConferenceId, 
	    		final int uStreamId, 
	    		final SFAudioEngine.Profile eProfile, 
	    		final int nErrorCode);

	    public void onIceCompleted(
	    		final int uConferenceId, 
	    		final int uStreamId, 
	    		final int nResult, 
	    		final SFAudioEngine.IceComponentType eComponent, 
	    		final SFAudioEngine.IceCandidateType eRemoteCandType, 
	    		final String pcszAddress, 
	    		final int usPort);
    }

    /**
     * Runs native initialization, then audio-mode setup; on either failure the listener is dropped
     * and initialized stays false, so a later call may retry.
     */
    public synchronized int initialize(final CallbackListener callbackListener) {
	int result = SFAE_RESULT_SUCCESSFUL;
	if (initialized) {
	    return SFAE_RESULT_ALREADY_INITIALIZED;
	}
	
	// Stored before setupAudioMode because that method passes callbackListener into the new
	// SFAudioAdapter.
	this.callbackListener = callbackListener;
	
	result = SFAEInitialize();
	if (result != SFAE_RESULT_SUCCESSFUL) {
		this.callbackListener = null;
	    return result;
	}

	// Needs mContext and reads mAutoControlDevice and mAudioMode, so all three must be set before
	// this point.
	result = setupAudioMode();
	if (result != SFAE_RESULT_SUCCESSFUL) {
		this.callbackListener = null;
	    return result;
	}

	// Set only after both steps succeed, so a half-finished setup still allows another call.
	initialized = true;
	
	return result;
    }

    /**
     * setupAudioMode reads this flag during initialize to decide whether to fetch the
     * AudioManager, so a change after initialize is refused with SFAE_RESULT_ALREADY_INITIALIZED
     * and leaves the flag unchanged.
     */
    public synchronized int setAutoControlDevice(boolean bEnable) {
	int result = SFAE_RESULT_SUCCESSFUL;
	if (initialized) {
	    return SFAE_RESULT_ALREADY_INITIALIZED;
	}
	
	mAutoControlDevice = bEnable;
	
	return result;
    }

	public boolean getAutoControlDevice() {
		return mAutoControlDevice;
	}

    /**
     * Stops the Java audio side first, then native state, then clears the listener and flag, so
     * initialize can run again; mContext is kept.
     */
    public synchronized void cleanup() {
	if (null != mSFAudioAdapter) {
		mSFAudioAdapter.stopAudioStream();
	}
	if (null != mSFBluetoothAdapter) {
	}
	
	SFAECleanup();
	callbackListener = null;
	initialized = false;
	
	// Runs after initialized is false, so a following setAudioMode call is accepted again.
	resetAudioMode();
    }

    public String getVersion() {
	return SFAEGetVersion();
    }

    /**
     * The new id is written to puConferenceId[0]; the return value is only the result code.
     */
    public int createConference(int[] puConferenceId) {
	return SFAECreateConference(puConferenceId);
    }
    
    public void deleteConference(int uConferenceId) {
	SFAEDeleteConference(uConferenceId);
    }
    
    /**
     * The new stream id is written to puStreamId[0]; the return value is only the result code.
     */
    public int createStream(int uConferenceId, int[] puStreamId) {
	return SFAECreateStream(uConferenceId, puStreamId);
    }
    
    /**
     * stopAudioAdapter asks native code for the stream's type and direction, so it has to run
     * while the stream still exists, before native deletion.
     */
    public void deleteStream(int uConferenceId, int uStreamId) {
	stopAudioAdapter(uConferenceId, uStreamId);
	SFAEDeleteStream(uConferenceId, uStreamId);
    }
    
    /**
     * Argument order is destination first, then source.
     */
    public int moveStream(int uDestinationConferenceId, int uSourceConferenceId, int uStreamId) {
	return SFAEMoveStream(uDestinationConferenceId, uSourceConferenceId, uStreamId);
    }
    
    /**
     * Only device streams whose direction is exactly IN or OUT stop the matching adapter side;
     * INOUT, INACTIVE, network and file streams leave the adapter running. The Bluetooth helper is
     * stopped for every stream type.
     */
    private void stopAudioAdapter(int uConferenceId, int uStreamId) {
		int nResult, type;
		if (mSFAudioAdapter != null) {
			int[] dir = new int[1];
			
			type = SFAEGetStreamType(uConferenceId, uStreamId);
			// Compared with DEVICE's wire value, 1, not with its ordinal.
			if (type == StreamType.SFAE_STREAM_TYPE_DEVICE.getValue()) {
				nResult = SFAEGetDataDirection(uConferenceId, uStreamId, dir);
				if (nResult == SFAE_RESULT_SUCCESSFUL) {
					if (dir[0] == StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue()) {				
						mSFAudioAdapter.stopAudioStream(SFAudioAdapter.WAVE_OUT);		
					}
					else if (dir[0] == StreamDirection.SFAE_STREAM_DIRECTION_IN.getValue()) {			
						mSFAudioAdapter.stopAudioStream(SFAudioAdapter.WAVE_IN);
					}
				}
			}
		}
		// Runs for any stream, so stopping or deleting any stream ends the one Bluetooth helper
		// the engine holds.
		if (mSFBluetoothAdapter != null) {
			mSFBluetoothAdapter.stop();
			mSFBluetoothAdapter = null;
		}
	}
    
    /**
     * Java audio side first, native stream next, then the extra AudioTrack when the capability
     * flag is set.
     */
    public void stopStream(int uConferenceId, int uStreamId) {
		stopAudioAdapter(uConferenceId, uStreamId);
		SFAEStopStream(uConferenceId, uStreamId);
		if (isMultipleAudioTrack) {
			stopAudioTrack();
		}
	}
    
    public boolean isIdle(int uConferenceId, int uStreamId) {
	return SFAEIsIdle(uConferenceId, uStreamId);
    }
    
    public boolean isSetuped(int uConferenceId, int uStreamId) {
	return SFAEIsSetuped(uConferenceId, uStreamId);
    }
    
    public boolean isRunning(int uConferenceId, int uStreamId) {
	return SFAEIsRunning(uConferenceId, uStreamId);
    }
    
    /**
     * Returns null, after logging, when native code reports a value outside -1 to 2.
     */
    public StreamType getStreamType(int uConferenceId, int uStreamId) {
	int value = SFAEGetStreamType(uConferenceId, uStreamId);
	return StreamType.getEnumFromValue(value);
    }
    
    public int setMute(int uConferenceId, int uStreamId, int iMuteFlag) {
	return SFAESetMute(uConferenceId, uStreamId, iMuteFlag);
    }
    
    /**
     * The flag is written to piMuteFlag[0].
     */
    public int getMute(int uConferenceId, int uStreamId, int[] piMuteFlag) {
	return SFAEGetMute(uConferenceId, uStreamId, piMuteFlag);
    }

    public int setDataDirection(int uConferenceId, int uStreamId, StreamDirection eDirection) { 
	return SFAESetDataDirection(uConferenceId, uStreamId, eDirection.getValue());
    }
    
    /**
     * peDirection[0] is written only when the native call succeeds and the value maps; for example
     * a native 5 leaves it untouched and turns success into SFAE_RESULT_PROGRAM_ERROR.
     */
    public int getDataDirection(int uConferenceId, int uStreamId, StreamDirection[] peDirection) {
		int result, value[] = new int[1];
	
		result = SFAEGetDataDirection(uConferenceId, uStreamId, value);
		if (result == SFAE_RESULT_SUCCESSFUL) {
			StreamDirection temp_enum = StreamDirection.getEnumFromValue(value[0]);
			if (temp_enum == null) {
				result = SFAE_RESULT_PROGRAM_ERROR;
			}
			else {
				peDirection[0] = temp_enum;
			}
		}
	
		return result;
    }
    
    public int setAgcType(int uConferenceId, int uStreamId, AgcType eAgcType) {
	return SFAESetAgcType(uConferenceId, uStreamId, eAgcType.getValue());
    }
    
    public int setCryptoType(int uConferenceId, int uStreamId, CryptoType eCryptoType) {
	return SFAESetCryptoType(uConferenceId, uStreamId, eCryptoType.getValue());
    }
    
    /**
     * Same pattern as getDataDirection: peCryptoType[0] is written only for a native value 0 to 3,
     * otherwise a success becomes SFAE_RESULT_PROGRAM_ERROR.
     */
    public int getCryptoType(int uConferenceId, int uStreamId, CryptoType[] peCryptoType) {
		int result, value[] = new int[1];
	
		result = SFAEGetCryptoType(uConferenceId, uStreamId, value);
		if (result == SFAE_RESULT_SUCCESSFUL) {
			CryptoType temp_enum = CryptoType.getEnumFromValue(value[0]);
			if (temp_enum == null) {
				result = SFAE_RESULT_PROGRAM_ERROR;
			}
			else {
				peCryptoType[0] = temp_enum;
			}
		}
	
		return result;
    }
    
    /**
     * The key string is written to pszKey[0].
     */
    public int getEncryptKey(final int uConferenceId, final int uStreamId, String[] pszKey) {
		return SFAEGetEncryptKey(uConferenceId, uStreamId, pszKey);
	}

    public int setDecryptKey(final int uConferenceId, final int uStreamId, final String pcszKey) {
	return SFAESetDecryptKey(uConferenceId, uStreamId, pcszKey);
	}

    public int getDecryptKey(final int uConferenceId, final int uStreamId, String[] pszKey) {
		return SFAEGetDecryptKey(uConferenceId, uStreamId, pszKey);
	}

    /**
     * The capability string is sent only after a successful setup, and its result replaces the
     * setup result, so a successful setup can still return the capability call's error.
     */
    public int setupNetworkStream(int uConferenceId, int uStreamId, StreamDirection eStreamDirection, Profile eProfile, Proto eProtocol, 
								final String pcszLocalAddress, int usLocalRtpPort) 
	{
		int nResult = SFAESetupNetworkStream(uConferenceId, uStreamId, eStreamDirection.getValue(), eProfile.getValue(), eProtocol.getValue(), 
			pcszLocalAddress, usLocalRtpPort);
		if (nResult == SFAE_RESULT_SUCCESSFUL && mCapabilityString != null) {
			nResult = SFAESetCapabilityString(uConferenceId, uStreamId, mCapabilityString);
		}
		
		return nResult;
    }

    /**
     * RTP and RTCP remote ports are given separately.
     */
    public int startNetworkStream(int uConferenceId, int uStreamId, final String pcszRemoteAddress, int usRtpPort, int usRtcpPort) {
		return SFAEStartNetworkStream(uConferenceId, uStreamId, pcszRemoteAddress, usRtpPort, usRtcpPort);
    }

    public int pauseSendingNetworkStream(int uConferenceId, int uStreamId, int iPauseSending) {
	return SFAEPauseSendingNetworkStream(uConferenceId, uStreamId, iPauseSending);
    }

    /**
     * nCodecIndex is the engine's codec index, as used by getCodecName and returned in
     * getCurrentCodec; local and remote payload types may differ.
     */
    public int setupCodec(int uConferenceId, int uStreamId, int nCodecIndex, int nLocalPayloadType, int nRemotePayloadType) {
	return SFAESetupCodec(uConferenceId, uStreamId, nCodecIndex, nLocalPayloadType, nRemotePayloadType);
    }

    /**
     * Codec index and both payload types come back in element 0 of their arrays.
     */
    public int getCurrentCodec(int uConferenceId, int uStreamId, int[] pnCodecIndex, int[] pnLocalPayloadType, 
						   int[] pnRemotePayloadType) 
	{
		return SFAEGetCurrentCodec(uConferenceId, uStreamId, pnCodecIndex, pnLocalPayloadType, pnRemotePayloadType);
    }

    /**
     * Profile is sent as its ordinal; the address goes to pszAddress[0] and the port to
     * pusRtpPort[0].
     */
    public int getLocalAddress(int uConferenceId, int uStreamId, Profile eProfile, String[] pszAddress, int[] pusRtpPort) {
	return SFAEGetLocalAddress(uConferenceId, uStreamId, eProfile.getValue(), pszAddress, pusRtpPort);
    }

    public int getRemoteAddress(int uConferenceId, int uStreamId, Profile eProfile, String[] pszAddress, int[] pusRtpPort) {
	return SFAEGetRemoteAddress(uConferenceId, uStreamId, eProfile.getValue(), pszAddress, pusRtpPort);
    }

    /**
     * The CodecCtl value is sent as a bare int, so overlapping OPUS and SILK codes reach native
     * code identically.
     */
    public int setEncoderIntParam(int uConferenceId, int uStreamId, CodecCtl eControlType, int pcParam) {
	return SFAESetEncoderIntParam(uConferenceId, uStreamId, eControlType.getValue(), pcParam);
    }

    public int getEncoderIntParam(int uConferenceId, int uStreamId, CodecCtl eControlType, int[] pParam) {
	return SFAEGetEncoderIntParam(uConferenceId, uStreamId, eControlType.getValue(), pParam);
    }

    public int setDecoderIntParam(int uConferenceId, int uStreamId, CodecCtl eControlType, int pcParam) {
	return SFAESetDecoderIntParam(uConferenceId, uStreamId, eControlType.getValue(), pcParam);
    }

    /**
     * Forwards whatever control code is given to the decoder getter; with SFAE_CT_G711_1_GET_MODE,
     * pParam[0] can be turned into a mode with G711WbCodecMode.getEnumFromValue.
     */
    public int getG711WbDecoderMode(int uConferenceId, int uStreamId, CodecCtl eControlType, int[] pParam) {
	return SFAEGetDecoderIntParam(uConferenceId, uStreamId, eControlType.getValue(), pParam);
    }

    public int setupDeviceStream(int uConferenceId, int uStreamId, StreamDirection eStreamDirection, int uDeviceId) {
		int nResult;
		
		// With the capability flag set, device id 5 starts the extra AudioTrack before native
		// setup; it keeps running until an output device stream starts, a stream stops or a tone
		// call ends it.
		if (isMultipleAudioTrack && uDeviceId == 5) {
			startAudioTrack();
		}
		
		nResult = SFAESetupDeviceStream(uConferenceId, uStreamId, eStreamDirection.getValue(), uDeviceId);
		// As with network streams, the capability call's result replaces the setup result.
		if (nResult == SFAE_RESULT_SUCCESSFUL && mCapabilityString != null) {
			nResult = SFAESetCapabilityString(uConferenceId, uStreamId, mCapabilityString);
		}
	
		return nResult;
    }

    /**
     * Reads the stream direction first and uses it to pick the Java audio side to start. If the
     * read fails, dir[0] stays 0, INACTIVE, so no branch starts anything. The whole block needs
     * mContext and, under auto control, the AudioManager; without them the method returns the
     * direction read's result and never starts the native stream.
     */
    public int startDeviceStream(int uConferenceId, int uStreamId) {
		int nResult;
		int[] dir = new int[1];
		
		nResult = SFAEGetDataDirection(uConferenceId, uStreamId, dir);
		
		// audiomanager Check 
		if (mContext != null && (mAudioManager != null || !mAutoControlDevice)) {
			if (mAutoControlDevice) {
				if (dir[0] == StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue()) {
					// Under auto control, each output start creates and starts a Bluetooth helper
					// bound to the device id native code reports for the OUT direction.
					mSFBluetoothAdapter = new SFBluetoothAdapter(mContext, mAudioManager, get_deviceid(StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue()));
					mSFBluetoothAdapter.start();
					
					// Speakerphone is turned on only when the output device id is 3;
					// setSpeakerphoneOn acts only in I_JAVA_O_NATIVE and NATIVE modes.
					setSpeakerphoneOn(get_deviceid(dir[0]) == 3);
				}
				else if (dir[0] == StreamDirection.SFAE_STREAM_DIRECTION_IN.getValue()) {
					
				}
			}
			
			// The direction result still in nResult gates the adapter start; it is overwritten by
			// the native start below.
			if (mSFAudioAdapter != null && nResult == SFAE_RESULT_SUCCESSFUL) {
				if (dir[0] == StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue()) {
					mSFAudioAdapter.startAudioStream(SFAudioAdapter.WAVE_OUT);
				}
				else if (dir[0] == StreamDirection.SFAE_STREAM_DIRECTION_IN.getValue()) {
					mSFAudioAdapter.startAudioStream(SFAudioAdapter.WAVE_IN);
				}
			}
			nResult = SFAEStartDeviceStream(uConferenceId, uStreamId);
			if (nResult == SFAE_RESULT_SUCCESSFUL) {			
				if (isMultipleAudioTrack && nResult == SFAE_RESULT_SUCCESSFUL) {
					if (dir[0] == StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue()) {
						// A successful output start releases the extra AudioTrack started in
						// setupDeviceStream.
						stopAudioTrack();
					}
				}
			}
		}
		
		return nResult;
    }

    public int setupFileStream(int uConferenceId, int uStreamId, StreamDirection eStreamDirection, 
							   final String pcszFileName, byte[] pcWaveData, Play ePlayMode, int uVolume) 
	{
		int nResult;
		// ePlayMode goes through Play.getValue, so CONTINUE is sent as 0 and ONE_SHOT as 1.
		nResult = SFAESetupFileStream(uConferenceId, uStreamId, eStreamDirection.getValue(), pcszFileName, pcWaveData, ePlayMode.getValue(), uVolume);
		if (nResult == SFAE_RESULT_SUCCESSFUL && mCapabilityString != null) {
			// As with the other setups, the capability call's result replaces the setup result.
			nResult = SFAESetCapabilityString(uConferenceId, uStreamId, mCapabilityString);
		}
	
		return nResult;
	}
	
    public int startFileStream(int uConferenceId, int uStreamId) {
		return SFAEStartFileStream(uConferenceId, uStreamId);
	}

    /**
     * The name is written to pszPlayFileName[0].
     */
    public int getPlayFileName(int uConferenceId, int uStreamId, String[] pszPlayFileName) {
	return SFAEGetPlayFileName(uConferenceId, uStreamId, pszPlayFileName);
    }

    public int getRecordFileName(int uConferenceId, int uStreamId, String[] pszRecordFileName) {
	return SFAEGetRecordFileName(uConferenceId, uStreamId, pszRecordFileName);
    }

    /**
     * Only a one-character string is sent; an empty or longer string returns
     * SFAE_RESULT_INVALID_PARAM without a native call, and null throws NullPointerException from
     * length().
     */
    public int putDtmf(int uConferenceId, final String cCode) {
		int nResult;
		if (cCode.length() != 1) {
			nResult = SFAE_RESULT_INVALID_PARAM;
		}
		else {
			// The cast keeps the low 8 bits of the char, so "5" sends 0x35 and a character above
			// 255 loses its high bits.
			final byte c = (byte)cCode.charAt(0);
			nResult = SFAEPutDtmf(uConferenceId, c);
		}
	
		return nResult;
    }

    public int setDtmfParam(int uConferenceId, int uStreamId, Dtmf eDtmfType, int nLocalPayloadType, 
						int nRemotePayloadType) 
	{
		// A single Dtmf constant is sent, so exactly one bit is set.
		return SFAESetDtmfParam(uConferenceId, uStreamId, eDtmfType.getValue(), nLocalPayloadType, nRemotePayloadType);
	}

    public int getDtmfParam(int uConferenceId, int uStreamId, Dtmf[] peDtmfType, int[] pnLocalPayloadType, 
						int[] pnRemotePayloadType) 
	{
		int nResult, value[] = new int[1];
	
		// Native code fills both payload-type arrays; peDtmfType[0] is written only when the
		// returned value equals one constant.
		nResult = SFAEGetDtmfParam(uConferenceId, uStreamId, value, pnLocalPayloadType, pnRemotePayloadType);
		if (nResult == SFAE_RESULT_SUCCESSFUL) {
			Dtmf temp_enum = Dtmf.getEnumFromValue(value[0]);
			if (temp_enum == null) {
				nResult = SFAE_RESULT_PROGRAM_ERROR;
			}
			else {
				peDtmfType[0] = temp_enum;
			}
		}
	
		return nResult;
    }

    public int getCodecCapsCount() {
	return SFAEGetCodecCapsCount();
    }

    public int getCodecName(int nCodecIndex, String[] ppcszCodecName) {
	return SFAEGetCodecName(nCodecIndex, ppcszCodecName);//get codec name
    }

    public int findCodec(final String pcszCodecName) {
	return SFAEFindCodec(pcszCodecName);
    }

    public int getAudioDeviceCount() {
	return SFAEGetAudioDeviceCount();
    }

    /**
     * Maps an index in the device list to the device id that the volume methods and
     * setupDeviceStream take.
     */
    public int getAudioDeviceId(int uIndex) {
	return SFAEGetAudioDeviceId(uIndex);
    }

    /**
     * No result code is returned; a negative native error, such as -3, falls outside the array and
     * also comes back as null.
     */
    public StreamDirection getAudioDeviceCapability(int uDeviceId) {
		int value = SFAEGetAudioDeviceCapability(uDeviceId);
		return StreamDirection.getEnumFromValue(value);
    }

    /**
     * The name is written to pszDeviceName[0].
     */
    public int getAudioDeviceName(int uDeviceId, String[] pszDeviceName) {
	return	SFAEGetAudioDeviceName(uDeviceId, pszDeviceName);
    }

    public int setAudioInDeviceVolume(int uDeviceId, int uVolume) {
	return SFAESetAudioInDeviceVolume(uDeviceId, uVolume);
    }

    public int getAudioInDeviceVolume(int uDeviceId, int[] puVolume) {
	return SFAEGetAudioInDeviceVolume(uDeviceId, puVolume);
    }

    public int setAudioOutDeviceVolume(int uDeviceId, int uVolume) {
	return SFAESetAudioOutDeviceVolume(uDeviceId, uVolume);
    }

    public int getAudioOutDeviceVolume(int uDeviceId, int[] puVolume) {
	return SFAEGetAudioOutDeviceVolume(uDeviceId, puVolume);
    }

    public int setCodecChanelCount(int uConferenceId, int uStreamId, int nChannelCount) {
	return SFAESetCodecChanelCount(uConferenceId, uStreamId, nChannelCount);
    }

    public int getCodecChanelCount(int uConferenceId, int uStreamId, int[] pnChannelCount) {
	return SFAEGetCodecChanelCount(uConferenceId, uStreamId, pnChannelCount);
    }

    public int setCodecSampleRate(int uConferenceId, int uStreamId, int nSampleRate) {
	return SFAESetCodecSampleRate(uConferenceId, uStreamId, nSampleRate);
    }

    public int getCodecSampleRate(int uConferenceId, int uStreamId, int[] pnSampleRate) {
	return SFAEGetCodecSampleRate(uConferenceId, uStreamId, pnSampleRate);
    }

    public int setCodecClockRate(int uConferenceId, int uStreamId, int nClockRate) {
	return SFAESetCodecClockRate(uConferenceId, uStreamId, nClockRate);
    }

    public int getCodecClockRate(int uConferenceId, int uStreamId, int[] pnClockRate) {
	return SFAEGetCodecClockRate(uConferenceId, uStreamId, pnClockRate);
    }

    public int setCodecFmtp(int uConferenceId, int uStreamId, final String pcszFmtp) {
	return SFAESetCodecFmtp(uConferenceId, uStreamId, pcszFmtp);
    }

    public int getCodecFmtp(int uConferenceId, int uStreamId, String[] pszFmtp) {
	// The fmtp string is written to pszFmtp[0].
	return SFAEGetCodecFmtp(uConferenceId, uStreamId, pszFmtp);
    }

    public int setRtpSendTime(int uConferenceId, int uStreamId, int uTime) {
	return SFAESetRtpSendTime(uConferenceId, uStreamId, uTime);
    }

    public int getRtpSendTime(int uConferenceId, int uStreamId, int[] puTime) {
	return SFAEGetRtpSendTime(uConferenceId, uStreamId, puTime);
    }

    public int setRtcpSendTime(int uConferenceId, int uStreamId, int uTime) {
	return SFAESetRtcpSendTime(uConferenceId, uStreamId, uTime);
    }

    public int getRtcpSendTime(int uConferenceId, int uStreamId, int[] puTime) {
	return SFAEGetRtcpSendTime(uConferenceId, uStreamId, puTime);
    }

    public int setCuttingMode(int uConferenceId, int uStreamId, Cutting eCuttinMode) {
	return SFAESetCuttingMode(uConferenceId, uStreamId, eCuttinMode.getValue());
    }

    /**
     * Same pattern as getDataDirection: peCuttingMode[0] is written only for a native value 0 to
     * 3.
     */
    public int getCuttingMode(int uConferenceId, int uStreamId, Cutting[] peCuttingMode) {
		int result, value[] = new int[1];
	
		result = SFAEGetCuttingMode(uConferenceId, uStreamId, value);
		if (result == SFAE_RESULT_SUCCESSFUL) {
			Cutting temp_enum = Cutting.getEnumFromValue(value[0]);
			if (temp_enum == null) {
				result = SFAE_RESULT_PROGRAM_ERROR;
			}
			else {
				peCuttingMode[0] = temp_enum;
			}
		}
	
		return result;
    }

    public int setCuttingThresholdTime(int uConferenceId, int uStreamId, int uThreshold) {
	return SFAESetCuttingThresholdTime(uConferenceId, uStreamId, uThreshold);
    }

    public int getCuttingThresholdTime(int uConferenceId, int uStreamId, int[] puThreshold) {
	return SFAEGetCuttingThresholdTime(uConferenceId, uStreamId, puThreshold);
    }

    public int setCuttingReprieveLimitTime(int uConferenceId, int uStreamId, int uReprieveLimit) {
	return SFAESetCuttingReprieveLimitTime(uConferenceId, uStreamId, uReprieveLimit);
    }

    public int getCuttingReprieveLimitTime(int uConferenceId, int uStreamId, int[] puReprieveLimit) {
	return SFAEGetCuttingReprieveLimitTime(uConferenceId, uStreamId, puReprieveLimit);
    }

    public int setSilentLevel(int uConferenceId, int uStreamId, int usSilentLevel) {
	return SFAESetSilentLevel(uConferenceId, uStreamId, usSilentLevel);
    }

    public int getSilentLevel(int uConferenceId, int uStreamId, int[] pusSilentLevel) {
	return SFAEGetSilentLevel(uConferenceId, uStreamId, pusSilentLevel);
    }

    public int setStaticCompensationLength(int uConferenceId, int uStreamId, int uCompensationLength) {
	return SFAESetStaticCompensationLength(uConferenceId, uStreamId, uCompensationLength);
    }

    public int getStaticCompensationLength(int uConferenceId, int uStreamId, int[] puCompensationLength) {
	return SFAEGetStaticCompensationLength(uConferenceId, uStreamId, puCompensationLength);
    }

    public int setRtpDscp(int uConferenceId, int uStreamId, int uRtpDscp) {
	return SFAESetRtpDscp(uConferenceId, uStreamId, uRtpDscp);
    }

    public int getRtpDscp(int uConferenceId, int uStreamId, int[] puRtpDscp) {
	return SFAEGetRtpDscp(uConferenceId, uStreamId, puRtpDscp);
    }

    public int setRtcpDscp(int uConferenceId, int uStreamId, int uRtcpDscp) {
	return SFAESetRtcpDscp(uConferenceId, uStreamId, uRtcpDscp);
    }

    public int getRtcpDscp(int uConferenceId, int uStreamId, int[] puRtcpDscp) {
	return SFAEGetRtcpDscp(uConferenceId, uStreamId, puRtcpDscp);
    }

    public int setInitialPreloadTime(int uConferenceId, int uStreamId, int uPreloadTime) {
	return SFAESetInitialPreloadTime(uConferenceId, uStreamId, uPreloadTime);
    }

    public int getInitialPreloadTime(int uConferenceId, int uStreamId, int[] puPreloadTime) {
	return SFAEGetInitialPreloadTime(uConferenceId, uStreamId, puPreloadTime);
    }

    /**
     * Unlike the initial preload time there is no setter; this value is read-only.
     */
    public int getCurrentPreloadTime(int uConferenceId, int uStreamId, int[] puPreloadTime) {
	return SFAEGetCurrentPreloadTime(uConferenceId, uStreamId, puPreloadTime);
    }

    public int resetEchoCanceller(int uConferenceId, int uStreamId) {
	return SFAEResetEchoCanceller(uConferenceId, uStreamId);
    }

    /**
     * The config bytes are passed unchanged, with uType telling native code how to read them.
     */
    public int setEchoCancellerConfig(int uConferenceId, int uStreamId, int uType, byte[] pcvConfig) {
	return SFAESetEchoCancellerConfig(uConferenceId, uStreamId, uType, pcvConfig);
    }

    public int enableEchoCanceller(int uConferenceId, int uStreamId, boolean enable) {
	return SFAEEnableEchoCanceller(uConferenceId, uStreamId, enable);
    }

    public int getStandardGainUpper(int uConferenceId, int uStreamId, int[] pnGain) {
	return SFAEGetStandardGainUpper(uConferenceId, uStreamId, pnGain);
    }

    public int setStandardGainUpper(int uConferenceId, int uStreamId, int nGain) {
	return SFAESetStandardGainUpper(uConferenceId, uStreamId, nGain);
    }

    public int getStandardGainLower(int uConferenceId, int uStreamId, int[] pnGain) {
	return SFAEGetStandardGainLower(uConferenceId, uStreamId, pnGain);
    }

    public int setStandardGainLower(int uConferenceId, int uStreamId, int nGain) {
	return SFAESetStandardGainLower(uConferenceId, uStreamId, nGain);
    
    }
    public int getMaxSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int[] pnSpeed) {
	return SFAEGetMaxSoundLevelAdjustSpeed(uConferenceId, uStreamId, pnSpeed);
    }

    public int setMaxSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int nSpeed) {
	return SFAESetMaxSoundLevelAdjustSpeed(uConferenceId, uStreamId, nSpeed);
    }

    public int getMinSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int[] pnSpeed) {
	return SFAEGetMinSoundLevelAdjustSpeed(uConferenceId, uStreamId, pnSpeed);
    }

    public int setMinSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int nSpeed) {
	return SFAESetMinSoundLevelAdjustSpeed(uConferenceId, uStreamId, nSpeed);
    }

    public int getNoiseLevelGain(int uConferenceId, int uStreamId, int[] pnGain) {
	return SFAEGetNoiseLevelGain(uConferenceId, uStreamId, pnGain);
    }

    public int setNoiseLevelGain(int uConferenceId, int uStreamId, int nGain) {
	return SFAESetNoiseLevelGain(uConferenceId, uStreamId, nGain);
    }

    public int getSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int[] pnSpeed) {
	return SFAEGetSoundLevelAdjustSpeed(uConferenceId, uStreamId, pnSpeed);
    }

    public int setSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int nSpeed) {
	return SFAESetSoundLevelAdjustSpeed(uConferenceId, uStreamId, nSpeed);
    }

    public int getSimulSoundDetectTime(int uConferenceId, int uStreamId, int[] puTime) {
	return SFAEGetSimulSoundDetectTime(uConferenceId, uStreamId, puTime);
    }

    public int setSimulSoundDetectTime(int uConferenceId, int uStreamId, int uTime) {
	return SFAESetSimulSoundDetectTime(uConferenceId, uStreamId, uTime);
    }

    public int getSimulSoundSuppressCoefficient(int uConferenceId, int uStreamId, int[] pnCoefficient) {
	return SFAEGetSimulSoundSuppressCoefficient(uConferenceId, uStreamId, pnCoefficient);
    }

    public int setSimulSoundSuppressCoefficient(int uConferenceId, int uStreamId, int nCoefficient) {
	return SFAESetSimulSoundSuppressCoefficient(uConferenceId, uStreamId, nCoefficient);
    }

    /**
     * Engine-wide, so it takes no conference or stream id.
     */
    public int getStatisticsTime(int[] puTime) {
	return SFAEGetStatisticsTime(puTime);
    }

    public int setStatisticsTime(int uTime) {
	return SFAESetStatisticsTime(uTime);
    }

    /**
     * RMS values travel as shorts in element 0, while gains use int arrays.
     */
    public int getRangeRmsMax(int uConferenceId, int uStreamId, short[] psRms) {
	return SFAEGetRangeRmsMax(uConferenceId, uStreamId, psRms);
    }

    public int setRangeRmsMax(int uConferenceId, int uStreamId, short sRms) {
	return SFAESetRangeRmsMax(uConferenceId, uStreamId, sRms);
    }

    public int getCurrentMaxGain(int uConferenceId, int uStreamId, int[] pnGain) {
	return SFAEGetCurrentMaxGain(uConferenceId, uStreamId, pnGain);
    }

    public int getCurrentMaxRms(int uConferenceId, int uStreamId, short[] psRms) {
	return SFAEGetCurrentMaxRms(uConferenceId, uStreamId, psRms);
    }

    public int getCurrentMinGain(int uConferenceId, int uStreamId, int[] pnGain) {
	return SFAEGetCurrentMinGain(uConferenceId, uStreamId, pnGain);
    }

    public int getCurrentMinRms(int uConferenceId, int uStreamId, short[] psRms) {
	return SFAEGetCurrentMinRms(uConferenceId, uStreamId, psRms);
    }

    public int getStatisticsGain(int uConferenceId, int uStreamId, int[] pnGain) {
	return SFAEGetStatisticsGain(uConferenceId, uStreamId, pnGain);
    }

    public int getStatisticsRms(int uConferenceId, int uStreamId, short[] psRms) {
	return SFAEGetStatisticsRms(uConferenceId, uStreamId, psRms);
    }

    public int getStatisticsAdjustedGain(int uConferenceId, int uStreamId, int[] pnGain) {
	return SFAEGetStatisticsAdjustedGain(uConferenceId, uStreamId, pnGain);
    }

    public int getStatisticsAdjustedRms(int uConferenceId, int uStreamId, short[] psRms) {
	return SFAEGetStatisticsAdjustedRms(uConferenceId, uStreamId, psRms);
    }

    public int getStatisticsSilent(int uConferenceId, int uStreamId, boolean[] pbSilent) {
	return SFAEGetStatisticsSilent(uConferenceId, uStreamId, pbSilent);
    }

    /**
     * Both objects must be allocated by the caller; the initial PROGRAM_ERROR is always replaced
     * by the native result.
     */
    public int getNetworkStreamStat(int uConferenceId, int uStreamId, NetworkStreamStat localNSS, NetworkStreamStat remoteNSS) {
		int nRet = SFAE_RESULT_PROGRAM_ERROR;
	
		// the native side fills in the given NetworkStreamStat objects
		nRet = SFAEGetNetworkStreamStat(uConferenceId, uStreamId, localNSS, remoteNSS);
		return nRet;
    }

    /**
     * Loss is returned as a float in pfPacketLoss[0].
     */
    public int getNetworkRtpOutboundPacketLoss(int uConferenceId, int uStreamId, float[] pfPacketLoss) {
		int nRet = SFAE_RESULT_PROGRAM_ERROR;
		nRet = SFAEGetNetworkRtpOutboundPacketLoss(uConferenceId, uStreamId, pfPacketLoss);
		return nRet;
    }

    public int getNetworkRtpInboundPacketLoss(int uConferenceId, int uStreamId, float[] pfPacketLoss) {
		int nRet = SFAE_RESULT_PROGRAM_ERROR;
		nRet = SFAEGetNetworkRtpInboundPacketLoss(uConferenceId, uStreamId, pfPacketLoss);
		return nRet;
    }

    public int getNetworkSFrudpPacketLoss(int uConferenceId, int uStreamId, float[] pfPacketLoss) {
		int nRet = SFAE_RESULT_PROGRAM_ERROR;
		nRet = SFAEGetNetworkSFrudpPacketLoss(uConferenceId, uStreamId, pfPacketLoss);
		return nRet;
    }

    /**
     * The round-trip time is written to puRoundTripTime[0].
     */
    public int getNetworkSFrudpRoundTripTime(int uConferenceId, int uStreamId, int[] puRoundTripTime) {
		int nRet = SFAE_RESULT_PROGRAM_ERROR;
		nRet = SFAEGetNetworkSFrudpRoundTripTime(uConferenceId, uStreamId, puRoundTripTime);
		return nRet;
    }

    public int iceSetEnable(int uConferenceId, int uStreamId, boolean bEnable) {
	return SFAEIceSetEnable(uConferenceId, uStreamId, bEnable);
    }

    public int iceSetStunServer(int uConferenceId, int uStreamId, final String pcszServerAddress, int usServerPort) {
	return SFAEIceSetStunServer(uConferenceId, uStreamId, pcszServerAddress, usServerPort);
    }

    /**
     * Component and candidate type are sent as ordinals; foundation, priority, address and port
     * come back in element 0 of their arrays.
     */
    public int iceGetLocalCandidate(int uConferenceId, int uStreamId, IceComponentType eComponent, 
								IceCandidateType eCandidateType, String pszFoundation[], int[] puPriority, 
								String pszAddress[], int[] pusPort) 
	{
		return SFAEIceGetLocalCandidate(uConferenceId, uStreamId, eComponent.getValue(), eCandidateType.getValue(), pszFoundation, puPriority, 
										pszAddress, pusPort);
	}
	
    /**
     * Same ordinal encoding as iceGetLocalCandidate, with the candidate's values passed in
     * directly.
     */
    public int iceAddRemoteCandidate(int uConferenceId, int uStreamId, IceComponentType eComponent, 
								 IceCandidateType eCandidateType, final String pcszFoundation, int uPriority, 
								 final String pcszAddress, int usPort) 
    {
	return SFAEIceAddRemoteCandidate(uConferenceId, uStreamId, eComponent.getValue(), eCandidateType.getValue(), pcszFoundation, uPriority, 
					 pcszAddress, usPort);
    }

    public int iceStartCheck(int uConferenceId, int uStreamId) {
	return SFAEIceStartCheck(uConferenceId, uStreamId);
    }

    // Audio mode
    public int setAudioMode(final AudioMode modeType) {
	if (initialized) {
		return SFAE_RESULT_INVALID_STATE;
	}
	mAudioMode = modeType;
	return SFAE_RESULT_SUCCESSFUL;
    }
   
    private void resetAudioMode() {
	    mAudioMode = SFAE_AUDIOMODE_DEFAULT;
    }

    /**
     * Called only from initialize; fetches the AudioManager when auto control is on, builds or
     * skips the adapter according to mAudioMode, then tells native code the mode.
     */
    private int setupAudioMode() {
	int result = SFAE_RESULT_PROGRAM_ERROR;
	
	if (mContext == null) {
		return SFAE_RESULT_INVALID_STATE;
	}
	
	if (mAutoControlDevice) {
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	switch (mAudioMode) {
	    case SFAE_AUDIOMODE_NATIVE: {
			// none
			mSFAudioAdapter = null;
			result = SFAE_RESULT_SUCCESSFUL;
		}
		break;
	    
	    case SFAE_AUDIOMODE_JAVA:
	    case SFAE_AUDIOMODE_I_JAVA_O_NATIVE:
	    case SFAE_AUDIOMODE_I_NATIVE_O_JAVA: {
			// listeners
			mSFAudioAdapter = new SFAudioAdapter(mContext, this.mAudioManager, this.mAudioMode, new SFAudioAdapter.IPcmStream() {
				
				@Override
				public int getCurrentDeviceID(int device) {
					int nSfaeDir;
					
					if (device == 1) {
						nSfaeDir = StreamDirection.SFAE_STREAM_DIRECTION_IN.getValue();
					}
					else {
						nSfaeDir = StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue();
					}
					
					int nSfaeDev = SFAudioEngine.this.get_deviceid(nSfaeDir);
					
					int nDev;
					if (nSfaeDev == 3) {
						nDev = 1;
					}
					else if (nSfaeDev == 5) {
						nDev = 2;
					}
					else {
						nDev = 2;
					}
					
					return nDev;
				}
				
				@Override
				public void writePcmData(byte[] raw, int size) {
					// PCM from the adapter reaches native code only in JAVA and I_JAVA_O_NATIVE
					// modes; in the other modes it is dropped.
					if (mAudioMode == AudioMode.SFAE_AUDIOMODE_I_JAVA_O_NATIVE 
				    	|| mAudioMode == AudioMode.SFAE_AUDIOMODE_JAVA) {
						write_pcmdata(raw, size);
				    }
				}
				
				@Override
				public int readPcmData(byte[] raw, int size) {
					// Returns 0 without touching the buffer in I_JAVA_O_NATIVE and NATIVE modes,
					// so native PCM is read only in JAVA and I_NATIVE_O_JAVA modes.
					if (mAudioMode == AudioMode.SFAE_AUDIOMODE_I_JAVA_O_NATIVE 
						|| mAudioMode == AudioMode.SFAE_AUDIOMODE_NATIVE) {
						return 0;
					}
					else {
						return read_pcmdata(raw, size);
					}
				}
				
				@Override
				public int setSampleRate(int device, int sampleRate) {
					int nRet = SFAE_RESULT_INVALID_PARAM;
					int nSfaeDir;
					
					// Same mapping as getCurrentDeviceID: adapter device 1 is IN, anything else
					// OUT.
					if (device == 1) {
						nSfaeDir = StreamDirection.SFAE_STREAM_DIRECTION_IN.getValue();
					}
					else {
						nSfaeDir = StreamDirection.SFAE_STREAM_DIRECTION_OUT.getValue();
					}
					
					nRet = set_sample_rate(nSfaeDir, sampleRate);
					
					return nRet;
				}
				
				@Override
				public int getBaseSampleRate() {
					return SFAEGetBaseSamplingRate();
				}
			}, callbackListener);
			
			result = SFAE_RESULT_SUCCESSFUL;
	    }
		break;
	    
	    default:
			// none
		break;
	}
	
	// Sent after the switch in every case, including NATIVE, so native code always learns the mode
	// chosen at initialize.
	SFAEEnableJavaAudio(mAudioMode.getValue());
		
	return result;
    }

    /**
     * Needs the AudioManager fetched at initialize under auto control; in JAVA and I_NATIVE_O_JAVA
     * modes it returns success without changing the speakerphone.
     */
    public int setSpeakerphoneOn(boolean on) {
		int result = SFAE_RESULT_SUCCESSFUL;
		
		if (mAudioManager != null) {
			if (mAudioMode == AudioMode.SFAE_AUDIOMODE_I_JAVA_O_NATIVE 
	    	    || mAudioMode == AudioMode.SFAE_AUDIOMODE_NATIVE) {
				mAudioManager.setSpeakerphoneOn(on);
			}
		}
		else {
			result = SFAE_RESULT_INVALID_STATE;
		}
		
		return result;
    }
    
    public void setContext(Context context) {
    	// A call after initialize is only logged; the adapter and AudioManager keep the context
    	// from initialize, while later Bluetooth helpers use the new one.
    	if (initialized) {
    		Log.e(TAG, "setContext()-Invalid State");
    		if (context == null) {
    			Log.e(TAG, "context is null");
    		}
    	}

    	mContext = context;
    }
    
    /**
     * Only recommends a mode from the API level and the low-latency audio feature and does not
     * change mAudioMode: below Gingerbread JAVA, without the feature NATIVE, otherwise
     * I_JAVA_O_NATIVE. Pass the result to setAudioMode before initialize to apply it.
     */
    public AudioMode getAudioMode(Context context) {
		Log.d(TAG, "Get Audio mode");
		AudioMode eAudioMode;
	
		AudioMode mode = AudioMode.SFAE_AUDIOMODE_JAVA;
	
		AudioManager myAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			eAudioMode = AudioMode.SFAE_AUDIOMODE_JAVA;
		} else if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY)) {
			eAudioMode = AudioMode.SFAE_AUDIOMODE_NATIVE;
		} else {
			eAudioMode = AudioMode.SFAE_AUDIOMODE_I_JAVA_O_NATIVE;
		}
	
		Log.d(TAG, "Audio mode" + eAudioMode);
		return eAudioMode;
    }
    
    public void setCapabilityString(String capability) {
		// A null or empty string is ignored and leaves the previous string in place.
		if(capability == null || capability.isEmpty())
			return;
		
		// Stored before parsing, so the string is kept even if parsing below throws.
		mCapabilityString = capability;
		String[] params = capability.split(PARAM_PARAM_DELIMITER);
		for(String param : params) {
			// Only pieces that split into exactly two parts count: "a=b=c" gives three and "a="
			// gives one, since split drops the trailing empty piece. For "micStreamType=[1];x=y"
			// the value "[1]" is parsed and sets the flag.
			if(param.split(KEY_VALUE_DELIMITER).length == 2) {
				String key = param.split(KEY_VALUE_DELIMITER)[0];
				String value = param.split(KEY_VALUE_DELIMITER)[1];
				if(key.equals(AUDIO_TRACK_PLAY_KEY)) {
					parseCapabilityString(value);
				}
			}
		}
    }
    
    /*
     * 再生に必要なメディアファイルを準備します
     * @param   	
     * 		filename : 	音声ファイル
     * @return 正常:SFAE_RESULT_SUCCESSFUL
     *         異常:SFAE_RESULT_SYSTEM_ERROR,SFAE_RESULT_INVALID_PARAM,SFAE_RESULT_INVALID_STATE
     */
    public int startPlayTone(Context context,String filename,int streamtype){	
    	// With the capability flag set and STREAM_VOICE_CALL, the extra AudioTrack runs only
    	// during player setup; stopAudioTrack is a no-op when the track is already gone, so the
    	// repeated calls after the try block have no effect.
    	int nResult = SFAE_RESULT_SYSTEM_ERROR;

		if (isMultipleAudioTrack) {
			if(streamtype == AudioManager.STREAM_VOICE_CALL)
				startAudioTrack();
		}
    	try {
    		//assetファイル読み込み
			AssetFileDescriptor afd = context.getApplicationContext().getAssets().openFd(filename);
			mPlayer = new MediaPlayer();
			// The offset and length select the asset's region inside the package file that the
			// descriptor refers to.
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mPlayer.setAudioStreamType(streamtype);
			mPlayer.prepare();
			// Looping keeps the tone playing until stopPlayTone.
			mPlayer.setLooping(true);
			mPlayer.start();
			// Checked right after start; a player that did not begin returns
			// SFAE_RESULT_SYSTEM_ERROR.
			nResult = (mPlayer.isPlaying()) ? SFAE_RESULT_SUCCESSFUL : SFAE_RESULT_SYSTEM_ERROR;
			if (isMultipleAudioTrack) {
				stopAudioTrack();
			}
		} catch (IllegalArgumentException e) {
			if (isMultipleAudioTrack) {
				stopAudioTrack();
			}
			nResult = SFAE_RESULT_INVALID_PARAM;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			if (isMultipleAudioTrack) {
				stopAudioTrack();
			}
			nResult = SFAE_RESULT_INVALID_STATE;
			e.printStackTrace();
		} catch (IOException e) {
			nResult = SFAE_RESULT_SYSTEM_ERROR;
			e.printStackTrace();
		}  catch (SecurityException e) {
			nResult = SFAE_RESULT_SYSTEM_ERROR;
			e.printStackTrace();
		}  catch (RuntimeException e) {
			nResult = SFAE_RESULT_SYSTEM_ERROR;
			e.printStackTrace();
		}

		if (isMultipleAudioTrack) {
			stopAudioTrack();
		}
		return nResult;
    }
    
    /*
     * 再生に必要なメディアファイルを準備します
     * @param   	
     * 		path : 	音声ファイル
     * @return 正常:SFAE_RESULT_SUCCESSFUL
     *         異常:SFAE_RESULT_SYSTEM_ERROR,SFAE_RESULT_INVALID_PARAM,SFAE_RESULT_INVALID_STATE
     */    
    public int startPlayTone(String path,int streamtype){
    	// Same flow as the asset overload, but the player reads from a path string instead of an
    	// asset descriptor.
    	int nResult = SFAE_RESULT_SYSTEM_ERROR;

		if (isMultipleAudioTrack) {
			if (streamtype == AudioManager.STREAM_VOICE_CALL)
				startAudioTrack();
		}
		
    	try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.setAudioStreamType(streamtype);
			mPlayer.prepare();
			mPlayer.setLooping(true);
			mPlayer.start();
			nResult = (mPlayer.isPlaying()) ? SFAE_RESULT_SUCCESSFUL : SFAE_RESULT_SYSTEM_ERROR;
			if (isMultipleAudioTrack) {
				stopAudioTrack();
			}
		} catch (IllegalArgumentException e) {
			if (isMultipleAudioTrack) {
				stopAudioTrack();
			}
			nResult = SFAE_RESULT_INVALID_PARAM;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			if (isMultipleAudioTrack) {
				stopAudioTrack();
			}
			nResult = SFAE_RESULT_INVALID_STATE;
			e.printStackTrace();
		} catch (IOException e) {
			nResult = SFAE_RESULT_SYSTEM_ERROR;
			e.printStackTrace();
		}  catch (SecurityException e) {
			nResult = SFAE_RESULT_SYSTEM_ERROR;
			e.printStackTrace();
		}  catch (RuntimeException e) {
			nResult = SFAE_RESULT_SYSTEM_ERROR;
			e.printStackTrace();
		}

		if (isMultipleAudioTrack) {
			stopAudioTrack();
		}

		return nResult;
    }

    /*
     * リソースを破棄します
     */
    public void stopPlayTone(){
		// Stop, reset and release run only while the player is playing; the reference is cleared
		// in every case.
		if (null != mPlayer && mPlayer.isPlaying()) {
			mPlayer.stop();
			mPlayer.reset();
			mPlayer.release();
		}
		mPlayer = null;
    }

	/**
	 * Builds a 16 kHz mono 16-bit streaming track on STREAM_VOICE_CALL with the smallest buffer
	 * the platform allows for that format, and starts it at once; a second call while one exists
	 * does nothing.
	 */
	private void startAudioTrack() {
		if (mAudioTrack == null) {
			int audioSampleRate = 16000;
			int bufsize = AudioTrack.getMinBufferSize(audioSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		
			mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, audioSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufsize, AudioTrack.MODE_STREAM);
			mAudioTrack.play();
		}
	
		return;
	}

	/**
	 * Clearing the reference lets startAudioTrack build a fresh track and makes repeated stop
	 * calls no-ops.
	 */
	private void stopAudioTrack() {
		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}

	private void parseCapabilityString(String value) {
		int nValue;
		
		// With "[0][1]" the pieces are "", "0", "", "1"; empty ones are skipped, and any piece
		// equal to 1 sets the flag, so this example sets it.
		String[] subValues = value.split(SUBVALUE_SUBVALUE_DELIMITER);
		for(String param : subValues) {
			if(!param.isEmpty()) {
				// A non-numeric piece such as "a" throws NumberFormatException, which propagates
				// out of setCapabilityString.
				nValue = Integer.parseInt(param);
				if(nValue == 1) {
					isMultipleAudioTrack = true;
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private void onErrorNotify(int uConferenceId, int uStreamId, int nErrorCode) {
		Log.e(TAG, "onErrorNotify with error code: " + nErrorCode);
		
		if (callbackListener != null) {
			callbackListener.onErrorNotify(uConferenceId, uStreamId, nErrorCode);
		}
	}
	
	@SuppressWarnings("unused")
	private void onRecvDtmf(int uConferenceId, int uStreamId, final byte cCode) {
		Log.i(TAG, "onRecvObDtmf: uConferenceId=" + uConferenceId + ", uStreamId=" + uStreamId + ", tone=" + cCode);
		
		if (callbackListener != null) {
			String strCode = "";
			final byte[] s = new byte[]{cCode};
			try  {
			    // Decoding one byte as UTF-8 gives that ASCII character for 0 to 127, so 0x35
			    // becomes "5"; a byte at or above 0x80 is not a valid UTF-8 sequence on its own
			    // and decodes to the replacement character U+FFFD.
			    strCode = new String(s, "UTF-8");
			} 
			catch (UnsupportedEncodingException e) {
			    // UTF-8 is supported by every Java platform, so this branch does not occur;
			    // strCode would stay empty.
			    e.printStackTrace();
			}
			
			callbackListener.onRecvDtmf(uConferenceId, uStreamId, strCode);
		}
	}
	
	@SuppressWarnings("unused")
	private void onPlayFileComplete(int uConferenceId, int uStreamId) {
		Log.i(TAG, "onPlayWaveFileComplete: uConferenceId=" + uConferenceId + ", uStreamId=" + uStreamId);
		
		if (callbackListener != null) {
			callbackListener.onPlayFileComplete(uConferenceId, uStreamId);
		}
	}
	
	@SuppressWarnings("unused")
	private void onNetworkStreamConnected(int uConferenceId, int uStreamId, int eProfile, int nErrorCode) {
		Log.e(TAG, "onNetworkStreamConnected with error code: " + nErrorCode);
		
		if (callbackListener != null) {
			callbackListener.onNetworkStreamConnected(uConferenceId, uStreamId, Profile.getEnumFromValue(eProfile), nErrorCode);
		}
	}
	
	@SuppressWarnings("unused")
	private void onNetworkStreamDisconnected(int uConferenceId, int uStreamId, int eProfile, int nErrorCode) {
		Log.e(TAG, "onNetworkStreamDisconnected with error code: " + nErrorCode);
		
		if (callbackListener != null) {
			callbackListener.onNetworkStreamDisconnected(uConferenceId, uStreamId, Profile.getEnumFromValue(eProfile), nErrorCode);
		}
	}
	
	@SuppressWarnings("unused")
	private void onIceCompleted(int uConferenceId, int uStreamId, int nResult, int eComponent, int eRemoteCandType, 
							 final String pcszAddress, int usPort) 
	{
		Log.e(TAG, "onNetworkStreamAddressChanged...");
		if (callbackListener != null) {
			callbackListener.onIceCompleted(uConferenceId, uStreamId, nResult, 
				IceComponentType.getEnumFromValue(eComponent), 
				IceCandidateType.getEnumFromValue(eRemoteCandType), pcszAddress, usPort);
		}	
	}

    /**
     * These are resolved in the library loaded by the static block; calling one that the library
     * does not provide throws UnsatisfiedLinkError at the call.
     */
    private native String SFAEGetVersion();
    private native int	 SFAEInitialize();
    private native void	 SFAECleanup();

    /**
     * New ids come back in element 0 of the array argument; the int return is the result code.
     */
    private native int	 SFAECreateConference(int[] puConferenceId);
    private native void  SFAEDeleteConference(int uConferenceId);
    private native int  SFAECreateStream(int uConferenceId, int[] puStreamId);
    private native void  SFAEDeleteStream(int uConferenceId, int uStreamId);
    private native int  SFAEMoveStream(int uDestinationConferenceId, int uSourceConferenceId, int uStreamId);
    private native void  SFAEStopStream(int uConferenceId, int uStreamId);

    private native boolean SFAEIsIdle(int uConferenceId, int uStreamId);
    private native boolean SFAEIsSetuped(int uConferenceId, int uStreamId);
    private native boolean SFAEIsRunning(int uConferenceId, int uStreamId);
    /**
     * Returns the StreamType wire value, -1 to 2, that StreamType.getEnumFromValue converts.
     */
    private native int  SFAEGetStreamType(int uConferenceId, int uStreamId);
    private native int  SFAESetMute(int uConferenceId, int uStreamId, int iMuteFlag);
    private native int  SFAEGetMute(int uConferenceId, int uStreamId, int[] piMuteFlag);
   
    private native int  SFAESetDataDirection(int uConferenceId, int uStreamId, int eDirection);
    /**
     * Writes the StreamDirection ordinal to pnDirection[0]; several Java methods read it before
     * acting on a stream.
     */
    private native int  SFAEGetDataDirection(int uConferenceId, int uStreamId, int[] pnDirection);

    private native int  SFAESetAgcType(int uConferenceId, int uStreamId, int eAgcType);
    private native int  SFAESetCryptoType(int uConferenceId, int uStreamId, int eCryptoType);
    private native int  SFAESetDecryptKey(int uConferenceId, int uStreamId, final String pcszKey);
    private native int  SFAEGetCryptoType(int uConferenceId, int uStreamId, int[] pnCryptoType);
    private native int  SFAEGetEncryptKey(int uConferenceId, int uStreamId, String[] pszKey);
    private native int  SFAEGetDecryptKey(int uConferenceId, int uStreamId, String[] pszKey);

    private native int SFAESetupNetworkStream(int uConferenceId, int uStreamId, int eStreamDirection, int eProfile, int eProtocol, 
											final String pcszLocalAddress, int usLocalRtpPort);
    private native int SFAEStartNetworkStream(int uConferenceId, int uStreamId, final String pcszRemoteAddress, int usRtpPort, int usRtcpPort);
    private native int SFAEPauseSendingNetworkStream(int uConferenceId, int uStreamId, int arg);
    private native int SFAESetupCodec(int uConferenceId, int uStreamId, int nCodecIndex, int nLocalPayloadType, 
								   int nRemotePayloadType);
    private native int SFAEGetCurrentCodec(int uConferenceId, int uStreamId, int[] pnCodecIndex, int[] pnLocalPayloadType, 
									int[] pnRemotePayloadType);
    private native int SFAEGetLocalAddress(int uConferenceId, int uStreamId, int eProfile, String[] pszAddress, int[] pusRtpPort);
    private native int SFAEGetRemoteAddress(int uConferenceId, int uStreamId, int eProfile, String[] pszAddress, int[] pusRtpPort);
    private native int SFAESetEncoderIntParam(int uConferenceId, int uStreamId, int eControlType, int pcParam);
    private native int SFAEGetEncoderIntParam(int uConferenceId, int uStreamId, int eControlType, int[] pParam);
    private native int SFAESetDecoderIntParam(int uConferenceId, int uStreamId, int eControlType, int nParam);
    private native int SFAEGetDecoderIntParam(int uConferenceId, int uStreamId, int eControlType, int[] pParam);
    private native int SFAESetAudioSamplingRate(int uConferenceId, int uStreamId, int nSamplingRate);
    private native int SFAEGetAudioSamplingRate(int uConferenceId, int[] puSamplingRate);
    private native int SFAESetAudioBitPerSample(int uConferenceId, int nBitPerSample);
    private native int SFAEGetAudioBitPerSample(int uConferenceId, int[] puBitPerSample);
    private native int SFAESetAudioChannels(int uConferenceId, int nChannels);
    private native int SFAEGetAudioChannels(int uConferenceId, int[] puChannels);

    private native int SFAESetupDeviceStream(int uConferenceId, int uStreamId, int eStreamDirection, int uDeviceId);
    private native int SFAEStartDeviceStream(int uConferenceId, int uStreamId);
    private native int SFAESetupFileStream(int uConferenceId, int uStreamId, int eStreamDirection, final String pcszFileName, 
								  byte[] pcWaveData, int ePlayMode, int uVolume);
    private native int SFAEStartFileStream(int uConferenceId, int uStreamId);
    private native int SFAEGetPlayFileName(int uConferenceId, int uStreamId, String[] pszPlayFileName);
    private native int SFAEGetRecordFileName(int uConferenceId, int uStreamId, String[] pszRecordFileName);

    private native int SFAEPutDtmf(int uConferenceId, byte cCode);
    private native int SFAESetDtmfParam(int uConferenceId, int uStreamId, int eDtmfType, int nLocalPayloadType, 
							   int nRemotePayloadType);
    private native int SFAEGetDtmfParam(int uConferenceId, int uStreamId, int[] pnDtmfType, int[] pnLocalPayloadType, 
							   int[] pnRemotePayloadType);

    private native int SFAEGetCodecCapsCount();
    private native int SFAEGetCodecName(int nCodecIndex, String[] ppcszCodecName);
    private native int SFAEFindCodec(final String pcszCodecName);

    private native int SFAEGetAudioDeviceCount();
    private native int SFAEGetAudioDeviceId(int uIndex);
    private native int SFAEGetAudioDeviceCapability(int uDeviceId);
    private native int SFAEGetAudioDeviceName(int uDeviceId, String[] pszDeviceName);
    private native int SFAESetAudioInDeviceVolume(int uDeviceId, int uVolume);
    private native int SFAEGetAudioInDeviceVolume(int uDeviceId, int[] puVolume);
    private native int SFAESetAudioOutDeviceVolume(int uDeviceId, int uVolume);
    private native int SFAEGetAudioOutDeviceVolume(int uDeviceId, int[] puVolume);

    private native int SFAESetCodecChanelCount(int uConferenceId, int uStreamId, int nChannelCount);
    private native int SFAEGetCodecChanelCount(int uConferenceId, int uStreamId, int[] pnChannelCount);
    private native int SFAESetCodecSampleRate(int uConferenceId, int uStreamId, int nSampleRate);
    private native int SFAEGetCodecSampleRate(int uConferenceId, int uStreamId, int[] pnSampleRate);
    private native int SFAESetCodecClockRate(int uConferenceId, int uStreamId, int nClockRate);
    private native int SFAEGetCodecClockRate(int uConferenceId, int uStreamId, int[] pnClockRate);
    private native int SFAESetCodecFmtp(int uConferenceId, int uStreamId, final String pcszFmtp);
    private native int SFAEGetCodecFmtp(int uConferenceId, int uStreamId, String[] pszFmtp);
    private native int SFAESetRtpSendTime(int uConferenceId, int uStreamId, int uTime);
    private native int SFAEGetRtpSendTime(int uConferenceId, int uStreamId, int[] puTime);
    private native int SFAESetRtcpSendTime(int uConferenceId, int uStreamId, int uTime);
    private native int SFAEGetRtcpSendTime(int uConferenceId, int uStreamId, int[] puTime);

    private native int SFAESetCuttingMode(int uConferenceId, int uStreamId, int eCuttingMode);
    private native int SFAEGetCuttingMode(int uConferenceId, int uStreamId, int[] pnCuttingMode);
    private native int SFAESetCuttingThresholdTime(int uConferenceId, int uStreamId, int uThreshold);
    private native int SFAEGetCuttingThresholdTime(int uConferenceId, int uStreamId, int[] puThreshold);
    private native int SFAESetCuttingReprieveLimitTime(int uConferenceId, int uStreamId, int uReprieveLimit);
    private native int SFAEGetCuttingReprieveLimitTime(int uConferenceId, int uStreamId, int[] puReprieveLimit);
    private native int SFAESetSilentLevel(int uConferenceId, int uStreamId, int usSilentLevel);
    private native int SFAEGetSilentLevel(int uConferenceId, int uStreamId, int[] pusSilentLevel);
    private native int SFAESetStaticCompensationLength(int uConferenceId, int uStreamId, int uCompensationLength);
    private native int SFAEGetStaticCompensationLength(int uConferenceId, int uStreamId, int[] puCompensationLength);
    private native int SFAESetRtpDscp(int uConferenceId, int uStreamId, int uRtpDscp);
    private native int SFAEGetRtpDscp(int uConferenceId, int uStreamId, int[] puRtpDscp);
    private native int SFAESetRtcpDscp(int uConferenceId, int uStreamId, int uRtcpDscp);
    private native int SFAEGetRtcpDscp(int uConferenceId, int uStreamId, int[] puRtcpDscp);
    private native int SFAESetInitialPreloadTime(int uConferenceId, int uStreamId, int uPreloadTime);
    private native int SFAEGetInitialPreloadTime(int uConferenceId, int uStreamId, int[] puPreloadTime);
    private native int SFAEGetCurrentPreloadTime(int uConferenceId, int uStreamId, int[] puPreloadTime);
    
    private native int SFAEResetEchoCanceller(int uConferenceId, int uStreamId);
    private native int SFAESetEchoCancellerConfig(int uConferenceId, int uStreamId, int uType, byte[] pcvConfig);
    private native int SFAEEnableEchoCanceller(int uConferenceId, int uStreamId, boolean enable);
    private native int SFAEGetStandardGainUpper(int uConferenceId, int uStreamId, int[] pnGain);
    private native int SFAESetStandardGainUpper(int uConferenceId, int uStreamId, int nGain);
    private native int SFAEGetStandardGainLower(int uConferenceId, int uStreamId, int[] pnGain);
    private native int SFAESetStandardGainLower(int uConferenceId, int uStreamId, int nGain);
    private native int SFAEGetMaxSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int[] pnSpeed);
    private native int SFAESetMaxSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int nSpeed);
    private native int SFAEGetMinSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int[] pnSpeed);
    private native int SFAESetMinSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int nSpeed);
    private native int SFAEGetNoiseLevelGain(int uConferenceId, int uStreamId, int[] pnGain);
    private native int SFAESetNoiseLevelGain(int uConferenceId, int uStreamId, int nGain);
    private native int SFAEGetSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int[] pnSpeed);
    private native int SFAESetSoundLevelAdjustSpeed(int uConferenceId, int uStreamId, int nSpeed);
    private native int SFAEGetSimulSoundDetectTime(int uConferenceId, int uStreamId, int[] puTime);
    private native int SFAESetSimulSoundDetectTime(int uConferenceId, int uStreamId, int uTime);
    private native int SFAEGetSimulSoundSuppressCoefficient(int uConferenceId, int uStreamId, int[] pnCoefficient);
    private native int SFAESetSimulSoundSuppressCoefficient(int uConferenceId, int uStreamId, int nCoefficient);
    private native int SFAEGetStatisticsTime(int[] puTime);
    private native int SFAESetStatisticsTime(int uTime);
    private native int SFAEGetRangeRmsMax(int uConferenceId, int uStreamId, short[] psRms);
    private native int SFAESetRangeRmsMax(int uConferenceId, int uStreamId, short sRms);
    private native int SFAEGetCurrentMaxGain(int uConferenceId, int uStreamId, int[] pnGain);
    private native int SFAEGetCurrentMaxRms(int uConferenceId, int uStreamId, short[] psRms);
    private native int SFAEGetCurrentMinGain(int uConferenceId, int uStreamId, int[] pnGain);
    private native int SFAEGetCurrentMinRms(int uConferenceId, int uStreamId, short[] psRms);
    private native int SFAEGetStatisticsGain(int uConferenceId, int uStreamId, int[] pnGain);
    private native int SFAEGetStatisticsRms(int uConferenceId, int uStreamId, short[] psRms);
    private native int SFAEGetStatisticsAdjustedGain(int uConferenceId, int uStreamId, int[] pnGain);
    private native int SFAEGetStatisticsAdjustedRms(int uConferenceId, int uStreamId, short[] psRms);
    private native int SFAEGetStatisticsSilent(int uConferenceId, int uStreamId, boolean[] pbSilent);
    private native int SFAEGetNetworkStreamStat(int uConferenceId, int uStreamId, NetworkStreamStat localNSS, NetworkStreamStat remoteNSS);
    private native int SFAEGetNetworkRtpOutboundPacketLoss(int uConferenceId, int uStreamId, float[] pfPacketLoss);
    private native int SFAEGetNetworkRtpInboundPacketLoss(int uConferenceId, int uStreamId, float[] pfPacketLoss);
    private native int SFAEGetNetworkSFrudpPacketLoss(int uConferenceId, int uStreamId, float[] pfPacketLoss);
    private native int SFAEGetNetworkSFrudpRoundTripTime(int uConferenceId, int uStreamId, int[] puRoundTripTime);
    private native int SFAEIceSetEnable(int uConferenceId, int uStreamId, boolean bEnable);
    private native int SFAEIceSetStunServer(int uConferenceId, int uStreamId, final String pcszServerAddress, int usServerPort);
    private native int SFAEIceGetLocalCandidate(int uConferenceId, int uStreamId, int eComponent, int eCandidateType, 
									 String pszFoundation[], int[] puPriority, String pszAddress[], 
									 int[] pusPort);
    private native int SFAEIceAddRemoteCandidate(int uConferenceId, int uStreamId, int eComponent, int eCandidateType, 
										 final String pcszFoundation, int uPriority, final String pcszAddress, int usPort);
    private native int SFAEIceStartCheck(int uConferenceId, int uStreamId);

    /**
     * Receives the AudioMode ordinal, 0 to 3, from the constructor and from setupAudioMode.
     */
    private native void SFAEEnableJavaAudio(int nAudioMode);
    /**
     * Called only from the adapter callbacks, and only in the modes those callbacks allow.
     */
    private native void write_pcmdata(byte[] raw, int size);
    private native int read_pcmdata(byte[] raw, int size);
    /**
     * Called after each successful stream setup while a capability string is stored.
     */
    private native int SFAESetCapabilityString(int uConferenceId, int uStreamId, final String pcszCapabilityString);

	/**
	 * Takes a StreamDirection value, IN or OUT in the shown calls; the returned ids 3 and 5 pick
	 * the speakerphone, adapter device and extra AudioTrack branches.
	 */
	private native int get_deviceid(int nStreamDirection);
	/**
	 * Takes a StreamDirection value mapped from the adapter's device number in setSampleRate.
	 */
	private native int set_sample_rate(int nStreamDirection, int nSampleRate);
	private native int SFAEGetBaseSamplingRate();
	
}
