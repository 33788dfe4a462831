/*
 * Wraps a native SIP user-agent library for Android as one process-wide object: it loads the JNI
 * library, exposes service, session, media and configuration calls that each forward to a private
 * native method, and defines the integer constant groups and plain data holders those calls use.
 * Private event methods, which no Java code in the class calls, hand each event to a registered
 * SupreeCallbackListener or ApplicationMediaCallbackListener, and answer false for boolean events
 * when none is set. Timers use AlarmManager: setSIPuaTimer arms one alarm per descriptor and
 * records it in a shared set, the receiver built in setContext passes a fired descriptor to
 * SupreeSIPuaTimerHandler only while it is still recorded, and cancelSIPuaTimer and cleanup remove
 * descriptors. setContext must run before initialize, which otherwise returns
 * RESULT.NOT_INITIALIZED, and cleanup cancels outstanding alarms, unregisters the receiver and
 * drops the Context.
 */
package jp.co.brarara.supree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * @brief SUP (JNI) の API ラッパー
 */
public final class SupreeEmbedded {

    //----------------------------------------------------------------
    // JNIライブラリの読み込み
    static {
        // System.loadLibrary maps "supree_jni" to the platform library file, libsupree_jni.so on
        // Android. This static block sits above the one that creates theInstance, and Java runs
        // static initializers in source order, so the library is bound before the private
        // constructor makes its first native call, SupreeSetLogLevel; moving this block below that
        // one would make that call fail with UnsatisfiedLinkError.
        final String libName = "supree_jni";
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            throw e;
        } catch (SecurityException e) {
            throw e;
        }
    }

    //----------------------------------------------------------------
    // Constant values

    // SUP events
    public interface SupreeCallbackListener {
        /**
         * Every method here is called only from the private method of the same name in
         * SupreeEmbedded, and only while setCallback has stored a non-null listener. Those
         * wrappers call straight through without posting to another thread, so a listener method
         * runs on whichever thread invoked the wrapper and blocks it until it returns.
         */
        void onChangeServiceState(int serviceId, int newServiceState, int result);
        void onOptionsCallback(int serviceId, String[] userCallbackData, int result);

        void onChangeSessionState(int sessionId, int newSessionState, int result );
        void onChangeMediaState(int sessionId, int newChangeMediaState, int result);

        /**
         * The boolean returned here goes back unchanged through the onOfferedMedia wrapper; when
         * no listener is set the wrapper answers false, so a missing listener and a listener
         * returning false look the same to its caller.
         */
        boolean onOfferedMedia(int sessionId, int mediaTransport, EncodingInfo encodingInfo, MediaCryptoInfo mediaCryptoInfo);

        /**
         * localRtpPort is an int array, and Java passes arrays by reference, so any element the
         * listener writes is visible to the wrapper's caller once this returns; the same holds for
         * the EncodingInfo objects in localEncodingList, whose fields are public and mutable.
         */
        boolean onPrepareMedia(int sessionId, int localMediaTransport,
                    EncodingInfo[] localEncodingList,
                    String localIpAddress, int[] localRtpPort);

        /**
         * All eight arguments are forwarded in the same order and as the same objects, so the two
         * MediaCryptoInfo instances the listener sees are the ones the wrapper received, not
         * copies. As with onOfferedMedia, false is also what the wrapper reports when no listener
         * is set.
         */
        boolean onStartMedia(int sessionId, int localMediaTransport,
                    EncodingInfo localEncodingInfo,
                    String remoteIpAddress, int[] remoteRtpPort,
                    int remoteMediaDirection,
                    MediaCryptoInfo localMediaCryptoInfo,
                    MediaCryptoInfo remoteMediaCryptoInfo);

        /**
         * The two trailing ints are forwarded exactly as the wrapper receives them; nothing in
         * this class reads or checks them.
         */
        void onStopMedia(int sessionId, int notMeaningParam1, int notMeaningParam2);

        /**
         * pMediaCryptoInfo is a raw long handle, the same kind of value the public
         * setMediaCryptoInfo takes as a Long and hands to the native SupreeSetMediaCryptoInfo
         * along with a key method, key info and session parameter. The wrapper in SupreeEmbedded
         * names its fourth argument keyInfo, but it arrives here as mediaUuid; onClearMediaCrypto
         * has the same naming split.
         */
        boolean onSetupMediaCrypto(int sessionId, EncodingInfo[] encodingSet, long pMediaCryptoInfo, String mediaUuid);
        void onClearMediaCrypto(int sessionId, String mediaUuid);
        /**
         * The argument is typed Object and is forwarded without inspection; postUserCallback also
         * accepts an Object, so any cast is left to the listener.
         */
        void onUserCallback(Object userCallbackData);
    }

    /**
     * This listener lives apart from SupreeCallbackListener, in mApplicationMediaCallbackListener,
     * and is set only through setApplicationMediaControl; setCallback does not touch it, and the
     * one stored instance serves data events for every service and session.
     */
    public interface ApplicationMediaCallbackListener {
        void onDataConnect(int sessionId, int reason);
        void onDataDisconnect(int sessionId, int reason);
        /**
         * received_data is the same array instance the wrapper got; no copy is made in this class.
         */
        void onDataReceive(int sessionId, byte[] received_data);
    }

    // =========================================================================
    /**
     * @name @<<基本情報>>ハンドルやインデックス用の無効値
     *///@{
    public static final int INVALID_ID = 0; ///< 基本情報 — サービス/セッション/ペイロードタイプ数値範囲

    /** @brief 基本情報 — DataChannel の最大帯域幅 */
    public static final int DATA_BANDWIDTH_MAX = 1000;
    //@}

    public static final int SIP_PORT_DEFAULT = 5060;
    /**
     * Nothing in this class applies these two defaults or SIP_PORT_DEFAULT; callers who want them
     * pass them to the matching setters, such as setSipRegisterExpireTimer and setSipSessionTimer,
     * themselves.
     */
    public static final int SIP_REGISTER_EXPIRE_TIMER_DEFAULT = 3600;
    public static final int SIP_SESSION_TIMER_DEFAULT = 300;

    // =========================================================================
    /**
     * @name @<<内部定数>> — 列挙対応の定数値
     */
    //@{
    public static final class MEDIATYPE {
        /**
         * Every value other than INVALID is a bit flag that can be combined: AUDIO is bit 0 (1),
         * VIDEO bit 1 (2) and APPLICATION bit 2 (4). For example AUDIO | APPLICATION = 1 | 4 = 5 =
         * AUDIO_APPLICATION, and 5 & VIDEO == 0 shows video is absent. BASIC is 0 with no bit set,
         * and INVALID is -1, which in two's complement has every bit set, so test for INVALID
         * before any bitwise check.
         */
        public static final int INVALID = -1;

        public static final int BASIC                   = 0;
        public static final int AUDIO                   = 1;
        public static final int VIDEO                   = 2;
        public static final int AUDIO_VIDEO             = 1+2;    // AUDIO | VIDEO

        public static final int APPLICATION             = 4;
        public static final int AUDIO_APPLICATION       = 1+4;    // AUDIO | APPLICATION
        public static final int VIDEO_APPLICATION       = 2+4;    // VIDEO | APPLICATION
        public static final int AUDIO_VIDEO_APPLICATION = 1+2+4;  // AUDIO | VIDEO | APPLICATION

        private MEDIATYPE() {}

    }

    /**
     * These codes go in MediaCryptoInfo.cryptoType. USER is 32767, the largest signed 16-bit
     * value, and per the comment on RESULT.INVALID_USER_CRYPTO_NAME it is the case that relies on
     * MediaCryptoInfo.userCryptoName.
     */
    public static final class MEDIACRYPTOTYPE {
        public static final int INVALID                 = -1;

        public static final int AES_CM_128_HMAC_SHA1_32 = 0;
        public static final int AES_CM_128_HMAC_SHA1_80 = 1;
        public static final int AES_CM_128_NULL_AUTH    = 2;
        public static final int USER                    = 32767;
    }

    /**
     * DEFAULT and INBAND share the value 0, so a value read back, for example from
     * getCurrentDtmfType, cannot tell whether the default was asked for or in-band was chosen;
     * compare against INBAND or OUTBAND only.
     */
    public static final class DTMFTYPE {
        public static final int INVALID = -1;
        public static final int DEFAULT = 0;
        public static final int INBAND = 0;
        public static final int OUTBAND = 1;

        private DTMFTYPE() {}
    }
    
    /**
     * Values for connect's privacy argument and for getPrivacy and getLastPrivacy; the trailing
     * comments give the SIP UA's own name for each value.
     */
    public static final class PRIVACY {
        public static final int INVALID = -1;
        public static final int DEFAULT = 0; ///< SIPuaではDefault
        public static final int NONE = 1;  ///< SIPuaでは"user"
        public static final int ID = 2; ///< SIPuaでは"id"
        
        private PRIVACY() {}
    }

    /**
     * Used by setSipUriScheme and getSipUriCheme, and printed by getString_SUPREE_SIPURISCHEME.
     */
    public static final class SIPURISCHEME {
        public static final int INVALID = -1;
        public static final int BY_TRANSPORT = 0;
        public static final int SIP = 1;
        public static final int SIPS = 2;
        
        private SIPURISCHEME() {}
    }
    
    /**
     * Taken by setSipUnregisterAtStart and setSipUnregisterAtStop. Here OFF is 0 and ON is 1, the
     * opposite of INACTIVEDETECTION, so a bare 0 or 1 cannot be carried between the two groups
     * without translating it.
     */
    public static final class SIPUNREGISTER {
        public static final int INVALID = -1;
        public static final int OFF = 0;
        public static final int ON = 1;
        public static final int ALL = 2;
        
        private SIPUNREGISTER() {}
    }

    /**
     * For setSipAddressFamily and getSipAddressFamily; the error code named for a refused family,
     * RESULT.UNSUPPORTED_ADDRESSFAMILY, is -0x6b, that is -107.
     */
    public static final class ADDRESSFAMILY {
        public static final int INVALID = -1;
        public static final int ANY = 0;
        public static final int IPv4 = 1;
        public static final int IPv6 = 2;
        
        private ADDRESSFAMILY() {}
    }

    /**
     * ON is 0 and OFF is 1 here, reversed from SIPUNREGISTER, so passing 1 to setInactiveDetection
     * selects OFF, and getInactiveDetection returning 0 means ON.
     */
    public static final class INACTIVEDETECTION {
        public static final int INVALID = -1;
        public static final int ON = 0;
        public static final int OFF = 1;
    }

    /**
     * Passed to createService as serviceType and returned by getServiceType. The numbering jumps
     * from GENERIC_SIP_TCP_TLS (3) to HIKARI_DENWA_UNI2 (100), and per their comments RESULT codes
     * -0x13b to -0x140, that is -315 to -320, apply only under HIKARI_DENWA_UNI2.
     */
    public static final class SERVICETYPE {
        public static final int INVALID = -1;
        public static final int GENERIC_SIP_UDP = 0;
        public static final int GENERIC_SIP_TCP = 1;
        public static final int GENERIC_SIP_TLS = 2;
        public static final int GENERIC_SIP_TCP_TLS = 3;
        public static final int HIKARI_DENWA_UNI2 = 100;
        
        private SERVICETYPE() {}
    }

    /**
     * Returned by getChangeMediaState and carried by onChangeMediaState. Its OUTGOING and INCOMING
     * are 1 and 2, while in SESSIONSTATE they are 1 and 3, so numbers from the two groups must not
     * be compared with each other.
     */
    public static final class CHANGEMEDIASTATE {
        public static final int INVALID = -1;
        public static final int IDLE = 0;
        public static final int OUTGOING = 1;
        public static final int INCOMING = 2;
        
        private CHANGEMEDIASTATE() {}
    }
    
    /**
     * getSessionState returns a negative RESULT code on failure, and -1 is both
     * SESSIONSTATE.INVALID and RESULT.PROGRAM_ERROR, so a -1 cannot be classified by value alone;
     * treat any negative return as an error before mapping it to a state.
     */
    public static final class SESSIONSTATE {
        public static final int INVALID = -1;
        public static final int IDLE = 0;
        public static final int OUTGOING = 1;
        public static final int OUTGOING_RINGING = 2;
        public static final int INCOMING = 3;
        public static final int CONNECTED = 4;
        public static final int DISCONNECTING = 5;
        public static final int TRANSFERING = 6;
        
        private SESSIONSTATE() {}
    }
    
    /**
     * Returned by getServiceState and carried by onChangeServiceState; as with SESSIONSTATE,
     * INVALID and RESULT.PROGRAM_ERROR are both -1, so check the sign of a getServiceState result
     * before reading it as a state.
     */
    public static final class SERVICESTATE {
        public static final int INVALID = -1;
        public static final int INIT = 0;
        public static final int STARTING = 1;
        public static final int IDLE = 2;
        public static final int INACTIVE = 3;
        public static final int STOPPING = 4;
        
        private SERVICESTATE() {}
    }

    /**
     * @enum SUPREE_RESULT
     * SUP_STATUS_XXX と等価
     */
    public static final class RESULT {
        /**
         * Every failure code is negative and SUCCESSFUL is 0, so result < 0 detects any failure.
         * Read as decimal magnitudes the codes fall in blocks: 1 to 8 here are generic, 101 to 115
         * cover local parameters and network, 201 to 217 SIP signalling outcomes, 301 to 323 media
         * capability checks, 401 to 407 matching failures, 501 to 503 the data channel, and 10000
         * is UNKNOWN; getString_SUPREE_RESULT turns any of them into text.
         */
        public static final int SUCCESSFUL = 0;
        public static final int PROGRAM_ERROR  = (-0x0001);
        public static final int SYSTEM_ERROR   = (-0x0002);
        public static final int INVALID_PARAM    = (-0x0003);
        public static final int NOT_INITIALIZED  = (-0x0004);
        public static final int INVALID_SERVICESTATE   = (-0x0005);
        public static final int INVALID_SESSIONSTATE   = (-0x0006);
        public static final int INVALID_CHANGEMEDIASTATE   = (-0x0007);
        public static final int INSUFFICIENT_RESOURCE   = (-0x0008);

        /**
         * The hex values are the negated decimal numbers given in the comments: 0xC9 is 12*16+9 =
         * 201, so SIP_PORT_IN_USE is -201, and the block runs without gaps up to 0xD9 = 217.
         */
        public static final int SIP_PORT_IN_USE  = (-0x00C9);   ///< 201 SIP待受ポートが使用中
        public static final int REGISTER_TIMEOUT   = (-0x00CA); ///< 202 Register CL失敗
        public static final int REGISTER_FAILED  = (-0x00CB);   ///< 203 Register SV失敗
         public static final int SIP_AUTH_FAILED  = (-0x00CC);   ///< 204 SIP認証失敗
        public static final int INVALID_REMOTE_ID   = (-0x00CD);///< 205 相手先情報誤り
        public static final int BUSY = (-0x00CE);  ///< 206 ビジー
        public static final int NO_ANSWER = (-0x00CF);  ///< 207 無応答
        public static final int NOT_ACCEPTABLE   = (-0x00D0);   ///< 208 不適切
        public static final int BAD_REQUEST  = (-0x00D1);   ///< 209 不正な応答
        public static final int FORBIDDEN  = (-0x00D2); ///< 210 接続拒否
        public static final int SERVICE_CONGESTION   = (-0x00D3);   ///< 211 輻輳
        public static final int RESTRICTED   = (-0x00D4);   ///< 212 着信規制
        public static final int NOT_FOUND    = (-0x00D5);   ///< 213 Not-Found 404(NTT)ｻｰﾋﾞｽ開始されていない
        public static final int OPTIONS_TIMEOUT  = (-0x00D6);   ///< 214 Options CL失敗（タイムアウト）
        public static final int OPTIONS_FAILED   = (-0x00D7);   ///< 215 Options SV失敗
        public static final int DIALOG_NOT_EXIST = (-0x00D8);   ///< 216 既にSIPダイアログが存在しない
        public static final int METHOD_NOT_ALLOWED = (-0x00D9); ///< 217 本メソッドを認めない

        /**
         * This block is not in numeric order: NOT_SET_LOCAL_ID is 0x65 = 101, INVALID_LOCAL_ID
         * 0x66 = 102, and NETWORK_LINKDOWN, declared first below, is 0x73 = 115. Every value from
         * 101 to 115 is used exactly once, so a new code in this range would collide.
         */
        public static final int INVALID_LOCAL_ID  = (-0x0066);  ///< ローカルIDが不正
        public static final int INVALID_LOCAL_PORT  = (-0x0067);  ///< コネクション数オーバー(ローカルポート不正)
        public static final int NOT_SET_SIP_SERVER_ADDRESS  = (-0x0068);  ///< SIPサーバアドレス不正

        public static final int NOT_SET_LOCAL_ID  = (-0x0065);  ///< 101 ローカルIDが未設定
        public static final int NETWORK_LINKDOWN  = (-0x0073);  ///< ネットワークが疎通なし
        public static final int NETWORK_IF_NOT_FOUND = (-0x006a);  ///< ネットワークインターフェースが無い
        public static final int UNSUPPORTED_ADDRESSFAMILY = (-0x006b);  ///< サポート外のAddressFamily
        public static final int UNSUPPORTED_SIPURISCHEME = (-0x006c);  ///< サポート外のSipUriScheme
        public static final int INVALID_SIP_SERVER_PORT  = (-0x0069);   ///< SIPサーバポート不正
        public static final int INVALID_SIP_REGISTER_EXPIRE_TIME  = (-0x006d);  ///< 不正なSipRegisterEXpireTimer
        public static final int INVALID_SIP_MIN_SESSION_EXPIRE_TIME  = (-0x006e);  ///< 不正なSipMinSEssionTimer
        public static final int INVALID_SIP_SESSION_EXPIRE_TIME  = (-0x006f);  ///< 不正なSipSessionTimer
        public static final int INVALID_TLS_PARAM  = (-0x0070);  ///< 不正なTLS系パラメータ
        public static final int HGW_NOT_FOUND = (-0x0071);  ///< RTRC未検出
        public static final int HGW_TEL_NUM_WAS_ALREADY_USING = (-0x0072);  ///< 該当電話番号がすでに利用中
        /**
         * 0x12d = 301 and the block runs without gaps to 0x143 = 323; the entries from
         * INVALID_AUDIO_ENCODING_LIST to INVALID_VIDEO_CRYPTO_LIST (302 to 307) name the lists
         * held by AudioEncodingSet and the video sets.
         */
        public static final int NOT_IN_CAPABILITIES = (-0x012d);  ///< ペイロードタイプがMidiaCapabilities外
        public static final int INVALID_AUDIO_ENCODING_LIST = (-0x012e);  ///< AudioEncodingSetのencodingListが不正
        public static final int INVALID_AUDIO_ENCODING_INFO = (-0x012f);  ///< AudioEncodingSetのEncodingInfoが不正
        public static final int INVALID_AUDIO_CRYPTO_LIST = (-0x0130);  ///< AudioEncodingSetのCryptoListが不正
        public static final int INVALID_VIDEO_ENCODING_LIST = (-0x0131);  ///< VideoEncodingSetのencodingListが不正
        public static final int INVALID_VIDEO_ENCODING_INFO = (-0x0132);  ///< VideoEncodingSetのEncodingInfoが不正
        public static final int INVALID_VIDEO_CRYPTO_LIST = (-0x0133);  ///< VideoEncodingSetのCryptoListが不正
        public static final int INVALID_USER_CRYPTO_NAME = (-0x0134);  ///< MEDIACRYPTOTYPE_USER時のUserCryptoNameが不正
        public static final int DUPLICATED_PAYLOAD_TYPE = (-0x0135);  ///< ペイロードタイプが重複（静的・動的共に）
        public static final int NO_AVAILABLE_DYNAMIC_PAYLOAD_TYPE = (-0x0136); ///< 動的ペイロードタイプが設定可能な空き有りません。
        public static final int INVALID_APPLICATION_FORMAT = (-0x0137); ///< MEDIATYPE_APPLICATION時のapplicationFormatが不正
        public static final int INVALID_APPLICATION_TRANSPORT = (-0x0138); ///< MEDIATYPE_APPLICATION時のapplicationTransportが不正
        public static final int INVALID_APPLICATION_BANDWIDTH = (-0x0139); ///< MEDIATYPE_APPLICATION時のapplicationBandwidthが不正
        public static final int INVALID_APPLICATION_USER_PORT = (-0x013a); ///< MEDIATYPE_APPLICATION時のuserPortが不正
        public static final int INVALID_AUDIO_FALLBACK_LIST_HIKARIDENWAUNI2 = (-0x013b); ///< SERVICETYPE_HIKARI_DENWA_UNI2時のAudioFallbackListが不正
        public static final int INVALID_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2 = (-0x013c); ///< SERVICETYPE_HIKARI_DENWA_UNI2時のVideoFallbackListが不正
        public static final int INVALID_AUDIO_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2 = (-0x013d); ///< SERVICETYPE_HIKARI_DENWA_UNI2時のAudioVideoFallbackListが不正
        public static final int INVALID_AUDIO_FALLBACK_LIST_PCMU_HIKARIDENWAUNI2 = (-0x013e); ///< SERVICETYPE_HIKARI_DENWA_UNI2時のAudioFallbackListにEncodingNamePCMUのListが存在しないまたは不正
        public static final int UNSUPPORTED_MEDIA_HIKARIDENWAUNI2 = (-0x013f); ///< SERVICETYPE_HIKARI_DENWA_UNI2時にサポート外のメディア
        public static final int UNSUPPORTED_BANDWIDTH_HIKARIDENWAUNI2 = (-0x0140); ///< SERVICETYPE_HIKARI_DENWA_UNI2時にサポート外の帯域幅
        public static final int INVALID_MEDIATYPE_IN_EMERGENCY_CALL = (-0x0141); ///< 緊急通話時に選択されたMediaTypeが不正
        public static final int TOO_MANY_MEDIA_LINES = (-0x0142); ///< 受信SDPのa=mline数が受信可能なバッファサイズを超えた
        public static final int MEDIA_CALLBACK_FAILED = (-0x0143); ///< SUPREE_MEDIA_XXX_IND内でアプリのIFがエラーで返してきた
        /**
         * 0x191 = 401 through 0x197 = 407, one code per kind of match that failed.
         */
        public static final int INCOMPATIBLE_NETWORK_PROTOCOL = (-0x0191); ///< ネットワークプロトコルの一致検索に失敗しました
        public static final int INCOMPATIBLE_NETWORK_ADDRESS_FORMATS = (-0x0192); ///< ネットワークアドレスフォーマットの一致検索に失敗しました
        public static final int INCOMPATIBLE_TRANSPORT_PROTOCOL = (-0x0193); ///< メディアトランスポートの一致検索に失敗しました
        public static final int INCOMPATIBLE_CRYPTO_TYPE = (-0x0194); ///< 暗号タイプの一致検索に失敗しました
        public static final int MEDIA_TYPE_NOT_AVAILABLE = (-0x0195); ///<指定されたメディアタイプ定義(mediatype)が有効ではありません
        public static final int INCOMPATIBLE_MEDIA_FORMAT = (-0x0196); ///< メディアフォーマットの一致検索に失敗しました
        public static final int INSUFFICIENT_BANDWIDTH = (-0x0197); ///< 合意できるbandwidth値が見つかりせん
        /**
         * 0x1f5 = 501 to 0x1f7 = 503; per their comments DISCONNECTED and ABORTED report a lost
         * data channel over TCP and over UDP respectively.
         */
        public static final int APPLICATION_MEDIA_PORT_IN_USE = (-0x01f5);  ///< DataChannel用ポートが使用中
        public static final int APPLICATION_MEDIA_DISCONNECTED = (-0x01f6);  ///< DataChannel切断、TCP

        public static final int APPLICATION_MEDIA_ABORTED = (-0x01f7);  ///< DataChannel切断、UDP

        /**
         * -0x2710 is -10000, far below every other code, so it cannot collide with the blocks
         * above.
         */
        public static final int UNKNOWN = (-0x2710); ///< 応答なしの場合

        private RESULT() {}
    }

    /**
     * Values returned by getLastSessionConnectDirection and getLastSessionDisconnectDirection, and
     * printed by getString_SUPREE_SESSIONDIRECTION.
     */
    public static final class SESSIONDIRECTION {
        public static final int INVALID = -1;
        public static final int LOCAL = 0;
        public static final int REMOTE = 1;
        
        private SESSIONDIRECTION() {}
    }

    /**
     * Values for setTlsCaCertFormat and getTlsCaCertFormat, printed by
     * getString_SUPREE_CERTFORMAT.
     */
    public static final class CERTFORMATTYPE {
        public static final int INVALID = -1;
        public static final int NO_CHECK = 0;
        public static final int SYSTEM = 1;
        public static final int PEM = 2;
        public static final int ASN1 = 3;
        public static final int PKCS7_ASN1 = 4;
        public static final int PKCS7_PEM = 5;
        public static final int PKCS12 = 6;
    }

    /**
     * Values returned by getSetupApplicationMediaTransport, getCurrentApplicationMediaTransport
     * and getLastApplicationMediaTransport.
     */
    public static final class APPLICATIONMEDIATRANSPORT{
        public static final int INVALID = -1;
        public static final int INACTIVE = 0;
        public static final int TCP_ACTIVE = 1;
        public static final int TCP_PASSIVE = 2;
        public static final int UDP = 3;

        private APPLICATIONMEDIATRANSPORT() {}
    }

    /**
     * DEFAULT is an alias of PORT_FORWARD (0), not a separate mode, so a value from
     * getApplicationMediaControl compares equal to both.
     */
    public static final class APPLICATIONMEDIACONTROL{
        public static final int INVALID = -1;
        public static final int PORT_FORWARD = 0;
        public static final int API = 1;

        public static final int DEFAULT = PORT_FORWARD;

        private APPLICATIONMEDIACONTROL() {}
    }

    /**
     * DEFAULT aliases RTP (0), so a stored or returned 0 cannot say whether the default or plain
     * RTP was meant.
     */
    public static final class MEDIATRANSPORT{
        public static final int INVALID = -1;
        public static final int RTP = 0;
        public static final int SRTP = 1;
        public static final int REAFSVC_SFRUDP = 2;
        public static final int REAFSVC_UDP = 3;
        public static final int REAFSVC_TCP = 4;

        public static final int DEFAULT = RTP;

        private MEDIATRANSPORT() {}
    }
    public static final class MEDIADIRECTION {
        public static final int INVALID = -1;
        public static final int SENDRECV = 0;
        public static final int SENDONLY = 1;
        public static final int RECVONLY = 2;
        public static final int INACTIVE = 3;

        private MEDIADIRECTION() {}
    }

    /**
     * INVALID is -1 while NONE is 0: NONE is a real value meaning no candidate type, not an error
     * marker.
     */
    public static final class MEDIACANDIDATE{
        public static final int INVALID = -1;
        public static final int NONE = 0; ///< SDPNULL
        public static final int HOST = 1; ///< h
        public static final int SRFLX = 2; ///< s
        public static final int PRFLX = 3; ///< p
        public static final int RELAY = 4; ///< r
    }

    /**
     * RTP is 1 and RTCP is 2, the component numbers ICE uses for those two streams; NONE (0) again
     * means no value.
     */
    public static final class MEDIACANDIDATECOMPONENT{
        public static final int INVALID = -1;
        public static final int NONE = 0; ///< SDPNULL
        public static final int RTP = 1;
        public static final int RTCP = 2;
    }

    /**
     * The numbers are sparse (1, 11, 12 and 101 to 103), so they cannot serve as array indexes;
     * look them up by name, or print them with getString_SUPREE_MEDIAATTR.
     */
    public static final class MEDIAATTR{
        public static final int UNKNOWN = -1;
        public static final int AUDIO_BANDWIDTH = 1;
        public static final int H264_SCREAM = 101;
        public static final int H264_FORMATPARAMETER = 102;
        public static final int G729_FORMATPARAMETER = 103;
        public static final int VIDEO_BANDWIDTH = 11;
        public static final int VIDEO_FRAMERATE = 12;
    }
    //@}

    // =========================================================================
    /**
     * @struct EncodingInfo
     * @brief Supree_EncodingInfo の等価な内容
     */
    public static final class EncodingInfo {
        /**
         * All fields are public and mutable, and instances travel by reference through the
         * callbacks and inside the encoding sets, so a change made to one after handing it over is
         * seen by every holder of that object.
         */
        public int mediaType;
        public String encodingName;
        public int defaultPayloadType;
        public int clockRate;
        public int bandwidth;
        public String encodingParam;
        public String formatParam;
        public int ptime;
        public int frameRate;

        /**
         * The constructor stores each argument as given; no range, null or format check happens in
         * this class.
         */
        public EncodingInfo(int mediaType, String encodingName, int defaultPayloadType,
                int clockRate, int bandwidth, String encodingParam, String formatParam,
                int ptime, int frameRate) {
            this.mediaType = mediaType;
            this.encodingName = encodingName;
            this.defaultPayloadType = defaultPayloadType;
            this.clockRate = clockRate;
            this.bandwidth = bandwidth;
            this.encodingParam = encodingParam;
            this.formatParam = formatParam;
            this.ptime = ptime;
            this.frameRate = frameRate;
        }
    }

    // =========================================================================
    /**
     * @struct MediaCryptoInfo
     * @brief Supree_MediaCryptoInfo の等価な内容
     */
    public static final class MediaCryptoInfo {
        /**
         * A plain holder like EncodingInfo: cryptoType takes MEDIACRYPTOTYPE codes, and
         * userCryptoName is the field tied to MEDIACRYPTOTYPE.USER by the comment on
         * RESULT.INVALID_USER_CRYPTO_NAME.
         */
        public int cryptoType;
        public String userCryptoName;
        public String keyMethod;
        public String keyInfo;
        public String sessionParam;

        public MediaCryptoInfo(int cryptoType, String userCryptoName,
                String keyMethod, String keyInfo, String sessionParam) {
            this.cryptoType = cryptoType;
            this.userCryptoName = userCryptoName;
            this.keyMethod = keyMethod;
            this.keyInfo = keyInfo;
            this.sessionParam = sessionParam;
        }
    }

    // =========================================================================
    /**
     * @struct AudioEncodingSet
     * @brief Supree_AudioEncodingSet の等価な内容
     */
    public static final class AudioEncodingSet {
        /**
         * The fields are package-private, so code outside this package can set them only through
         * the constructor and cannot read them back.
         */
        int audioTransport;
        EncodingInfo[] audioEncodingList;
        MediaCryptoInfo[] audioCryptoList;

        /**
         * Both arrays are stored by reference, not copied, so later edits by the caller to
         * encInfoList or audioCryptoList show up through this object; null is stored as null.
         */
        public AudioEncodingSet(
                    int audioTransport,
                    EncodingInfo[] encInfoList,
                    MediaCryptoInfo[] audioCryptoList)
        {
            this.audioTransport = audioTransport;
            this.audioEncodingList = encInfoList;
            this.audioCryptoList = audioCryptoList;
        }
    }

    // =========================================================================
    /**
     * @class VideoEncodingSet
     * @brief Supree_VideoEncodingSet の等価な内容
     */
    public static final class VideoEncodingSet {
    }

    // =========================================================================
    /**
     * @struct AudioVideoEncodingSet
     * @brief Supree_AudioVideoEncodingSet の等価な内容
     */
    public static final class AudioVideoEncodingSet {
        /**
         * Holds one audio and one video configuration together; like AudioEncodingSet, its fields
         * are package-private and its four arrays are kept by reference as passed.
         */
        int audioTransport;
        EncodingInfo[] audioEncodingList;
        MediaCryptoInfo[] audioCryptoList;

        int videoTransport;
        EncodingInfo[] videoEncodingList;
        MediaCryptoInfo[] videoCryptoList;

        public AudioVideoEncodingSet(
                    int audioTransport,
                    EncodingInfo[] audioEncodingList,
                    MediaCryptoInfo[] audioCryptoList,
                    int videoTransport,
                    EncodingInfo[] videoEncodingList,
                    MediaCryptoInfo[] videoCryptoList)
        {
            this.audioTransport = audioTransport;
            this.audioEncodingList = audioEncodingList;
            this.audioCryptoList = audioCryptoList;

            this.videoTransport = videoTransport;
            this.videoEncodingList = videoEncodingList;
            this.videoCryptoList = videoCryptoList;
        }
    }

    // =========================================================================
    /**
     * @class MediaCapabilities
     * @brief Supree_MediaCapabilities の等価な内容
     */
    public static final class MediaCapabilities {
        /**
         * The three fallback lists are stored as given, nulls included, and reach the native side
         * only as part of this object through setMediaCapabilities.
         */
        AudioEncodingSet[] audioFallbackList;
        VideoEncodingSet[] videoFallbackList;
        AudioVideoEncodingSet[] audioVideoFallbackList;

        public MediaCapabilities(
                    AudioEncodingSet[] audioFallbackList,
                    VideoEncodingSet[] videoFallbackList,
                    AudioVideoEncodingSet[] audioVideoFallbackList)
        {
            this.audioFallbackList = audioFallbackList;
            this.videoFallbackList = videoFallbackList;
            this.audioVideoFallbackList = audioVideoFallbackList;
        }
    }

    //----------------------------------------------------------------
    /// Singleton リファレンス
    private static final SupreeEmbedded theInstance;

    static {
        // Created eagerly when the class initializes, after the library block above has run; since
        // the constructor makes a native call, a failure there also fails class initialization.
        theInstance = new SupreeEmbedded();
    }

    /**
     * Holds an android.util.Log priority, from VERBOSE (2) up to ASSERT (7); log_d and log_e print
     * only when this is at or below their own priority. Starting at ERROR matches the
     * SupreeSetLogLevel(Log.ERROR) call in the constructor.
     */
    private int m_logLevel = Log.ERROR;

    /**
     * Null until setContext runs and again after cleanup. setSIPuaTimer, cancelSIPuaTimer and
     * cleanup's cancel loop use it without a null check, so they depend on setContext having run
     * first; initialize checks only this field.
     */
    private Context m_appContext;
    /**
     * The receiver registered by setContext; cleanup unregisters it and resets this to null so a
     * second cleanup skips the unregister.
     */
    private BroadcastReceiver m_alarmReceiver;
    /**
     * Descriptors of armed alarms. The set object itself is the lock: setSIPuaTimer,
     * cancelSIPuaTimer, cleanup and the receiver change it only inside synchronized
     * (m_timerDescriptors), because the receiver runs on the main thread while the arming and
     * cancelling calls may arrive on another. Each long is boxed, and contains and remove match by
     * value through Long.equals.
     */
    private Set<Long> m_timerDescriptors = new HashSet<Long>();
    /**
     * Set by setCallback and read without locking by every SupreeCallbackListener wrapper below.
     */
    private SupreeCallbackListener mSupreeCallbackListener;
    /**
     * Set by setApplicationMediaControl and read by onDataConnect, onDataDisconnect and
     * onDataReceive.
     */
    private ApplicationMediaCallbackListener mApplicationMediaCallbackListener;

    /**
     * These three strings must agree between the IntentFilter built in setContext and the intents
     * built in setSIPuaTimer, cancelSIPuaTimer and cleanup: the filter matches on action, scheme
     * and host, and the cancels find the alarm's PendingIntent by the same action and data URI.
     */
    private final String SUPREE_ACTION_TIMER = "jp.co.brarara.supree.ACTION_TIMER";
    private final String SCHEME = "SUPREE_TIMER";
    private final String HOSTNAME = "timer-host.example";

    //----------------------------------------------------------------
    // Supreeコンストラクタ
    private SupreeEmbedded() throws UnsatisfiedLinkError, SecurityException {
        // Runs once, from the static initializer, after the native library is loaded; it pushes
        // the same ERROR level m_logLevel starts with, so the Java and native sides begin aligned.
        SupreeSetLogLevel(Log.ERROR);
    }

    /** @brief インスタンスを取得
     * @details 唯一のインスタンスだけ使う。これ以外のインスタンスは無い
     */
    public static SupreeEmbedded getInstance() {
        // If loading the native library failed, no caller reaches this line: the first use of the
        // class throws instead.
        return SupreeEmbedded.theInstance;
    }

    /**
     * Updates the Java-side threshold used by log_d and log_e and passes the same value to the
     * native side, keeping the two in step; values are android.util.Log priorities.
     */
    public void setLogLevel(int newLevel) {
        m_logLevel = newLevel;
        SupreeSetLogLevel(newLevel);
    }

    //----------------------------------------------------------------
    // Javaレイヤ用ログ出力 for Android
    private void log_d(String tag, String msg) {
        // Prints only at VERBOSE (2) or DEBUG (3). With the default ERROR (6), 6 <= 3 is false, so
        // every log_d line, including the timer traces below, stays silent.
        if (m_logLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    private void log_e(String tag, String msg) {
        // Prints at any level up to ERROR (6), so only a level of ASSERT (7) silences it.
        if (m_logLevel <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    //----------------------------------------------------------------
    // SUP からのコールバック受信処理

    private void onChangeServiceState(int serviceId, int newServiceState, int result) {
        // Like every SupreeCallbackListener wrapper here, it has no caller in this class's Java
        // code and drops the event without error when no listener is set.
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onChangeServiceState(serviceId, newServiceState, result);
        }
    }

    private void onOptionsCallback(int serviceId, String[] userCallbackData, int result) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onOptionsCallback(serviceId, userCallbackData, result);
        }
    }

    private void onChangeSessionState(int sessionId, int newSessionState, int result) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onChangeSessionState(sessionId, newSessionState, result);
        }
    }

    private void onChangeMediaState(int sessionId, int newChangeMediaState, int result) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onChangeMediaState(sessionId, newChangeMediaState, result);
        }

    }

    private boolean onOfferedMedia(int sessionId, int mediaTransport, EncodingInfo encodingInfo, MediaCryptoInfo mediaCryptoInfo) {
        // result starts false, so with no listener the event is answered false rather than raising
        // an error.
        boolean result = false;
        if (mSupreeCallbackListener != null) {
            result = mSupreeCallbackListener.onOfferedMedia(sessionId, mediaTransport, encodingInfo, mediaCryptoInfo);
        }

        return result;
    }

    private boolean onPrepareMedia(int sessionId, int localMediaTransport,
                EncodingInfo[] localEncodingList,
                String localIpAddress, int[] localRtpPort)
    {
        // Arguments pass through in the same order and as the same objects, so writes the listener
        // makes into localRtpPort reach whoever called this wrapper.
        boolean result = false;
        if (mSupreeCallbackListener != null) {
            result = mSupreeCallbackListener.onPrepareMedia(
                        sessionId,
                        localMediaTransport,
                        localEncodingList,
                        localIpAddress,
                        localRtpPort);
        }
        return result;
    }

    private boolean onStartMedia(int sessionId, int localMediaTransport,
                EncodingInfo localEncodingInfo,
                String remoteIpAddress, int[] remoteRtpPort,
                int remoteMediaDirection,
                MediaCryptoInfo localMediaCryptoInfo,
                MediaCryptoInfo remoteMediaCryptoInfo)
    {
        // Returns false with no listener, otherwise exactly what the listener returned.
        boolean result = false;
        if (mSupreeCallbackListener != null) {
            result = mSupreeCallbackListener.onStartMedia(
                        sessionId,
                        localMediaTransport,
                        localEncodingInfo,
                        remoteIpAddress,
                        remoteRtpPort,
                        remoteMediaDirection,
                        localMediaCryptoInfo,
                        remoteMediaCryptoInfo);
        }
        return result;
    }

    /**
     * Forwards the two trailing ints untouched; neither is read here.
     */
    private void onStopMedia(int sessionId, int notMeaningParam1, int notMeaningParam2) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onStopMedia(sessionId, notMeaningParam1, notMeaningParam2);
        }
    }

    private boolean onSetupMediaCrypto(int sessionId, EncodingInfo[] encodingSet, long pMediaCryptoInfo, String keyInfo) {
        // The parameter named keyInfo here fills the listener's mediaUuid slot; with no listener
        // the answer is false.
        boolean ret = false;
        if (mSupreeCallbackListener != null) {
            ret = mSupreeCallbackListener.onSetupMediaCrypto(sessionId, encodingSet, pMediaCryptoInfo, keyInfo);
        }
        return ret;
    }

    /**
     * Same naming as above: keyInfo here becomes the listener's mediaUuid.
     */
    private void onClearMediaCrypto(int sessionId, String keyInfo) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onClearMediaCrypto(sessionId, keyInfo);
        }
    }

    /**
     * The Object travels through without cast or check.
     */
    private void onUserCallback(Object userCallbackData) {
        if (mSupreeCallbackListener != null) {
            mSupreeCallbackListener.onUserCallback(userCallbackData);
        }
    }

    // =========================================================================
    // ApplicationMediaイベント

    private void onDataConnect(int sessionId, int reason) {
        // These three wrappers use mApplicationMediaCallbackListener, which only
        // setApplicationMediaControl sets; with none set, connect, disconnect and receive events
        // are dropped.
        if (mApplicationMediaCallbackListener != null) {
            mApplicationMediaCallbackListener.onDataConnect( sessionId, reason );
        }
    }

    private void onDataDisconnect(int sessionId, int reason) {
        if (mApplicationMediaCallbackListener != null) {
            mApplicationMediaCallbackListener.onDataDisconnect( sessionId, reason );
        }
    }

    private void onDataReceive(int sessionId, byte[] received_data) {
        if (mApplicationMediaCallbackListener != null) {
            mApplicationMediaCallbackListener.onDataReceive( sessionId, received_data );
        }
    }

    // =========================================================================
    /** @brief タイマーイベント受信用に Context を設定する
     * @param context アプリケーションの Context
     * @note initialize() の前に呼び出すこと
     */
    public void setContext(Context context) {
        // Call once before initialize and before any timer is armed. A second call registers
        // another receiver and keeps only the newest in m_alarmReceiver, which is the only one
        // cleanup unregisters.
        log_d("SUP Java Layer", "setContext()");
        m_appContext = context;

        // alarmReceiver を設定する
        IntentFilter filter = new IntentFilter(SUPREE_ACTION_TIMER);
        filter.addDataScheme( SCHEME );
        filter.addDataAuthority( HOSTNAME, null );

        // registerReceiver is called without a Handler, so onReceive runs on the app's main
        // thread, and so does the native timer handler it calls.
        m_alarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra yields 0, and 0 is skipped below, so a descriptor of 0 never
                // reaches the native handler.
                long timerDescriptor = intent.getLongExtra("timerDescriptor", 0);
                long delay = intent.getLongExtra("delay", 0);
                // Long.toHexString prints the unsigned two's-complement form, so a negative
                // descriptor such as -1 becomes ffffffffffffffff; here it is used only for
                // logging.
                String timerDescriptorStr = Long.toHexString(timerDescriptor);

                log_d("SUP Java Layer", "onReceive(). timerDesc=0x" + timerDescriptorStr +
                        ", delay=" + delay);

                // time-out イベントの呼び出し
                if (timerDescriptor != 0) {
                    // Holding the lock keeps a concurrent cancelSIPuaTimer or cleanup from
                    // removing the descriptor between the contains check and the native call, and
                    // holds them off until the handler returns.
                    synchronized (m_timerDescriptors) {
                        // Only descriptors still in the set fire: one removed by cancelSIPuaTimer
                        // or cleanup is ignored even if its alarm still arrives, and because it is
                        // removed right after the call, each arming leads to at most one handler
                        // call.
                        if (m_timerDescriptors.contains(timerDescriptor)) {
                            log_d("SUP Java Layer",
                                    "SIPuaTimerHandler timerDesc=0x" +
                                    timerDescriptorStr +
                                    ", delay=" + delay);
                            // SUP に渡す
                            SupreeSIPuaTimerHandler(timerDescriptor);
                            // タイマ削除
                            m_timerDescriptors.remove(timerDescriptor);
                        }
                    }
                }

                // for LOG
                int descCount = m_timerDescriptors.size();
                // The size is read outside the lock and feeds only a log line.
                log_d("SUP Java Layer", "\ttimerDescriptor count=" + descCount);
            }
        };

        // RECEIVER_NOT_EXPORTED exists from API 33 and stops other apps from broadcasting to this
        // receiver; older releases lack the flag and use the two-argument overload. The alarms
        // still arrive because their PendingIntents come from this app.
        if (Build.VERSION.SDK_INT >= 33) {
            m_appContext.registerReceiver(m_alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            m_appContext.registerReceiver(m_alarmReceiver, filter);
        }
    }

    // =========================================================================
    /** @brief タイマーイベントのためにOSタイマーを登録
     * @param [in] timerDescriptor タイマー記述識別子
     * @param [in] delay タイマーイベントが発生する遅延(msec)
     */
    private void setSIPuaTimer(long timerDescriptor, long delay) {
        // Arms a one-shot alarm delay milliseconds from now and records timerDescriptor; it has no
        // caller in this class's Java code and needs m_appContext from setContext. Arming a
        // descriptor that is already pending replaces its alarm rather than adding a second one.
        String descriptorStr = Long.toHexString(timerDescriptor);
        log_d("SUP Java Layer", "setSIPuaTimer desc=0x" + descriptorStr + ", delay=" + delay);

        // alarm_manager/intent/pending_intent準備
        Intent intent = new Intent(SUPREE_ACTION_TIMER);
        intent.putExtra("timerDescriptor", timerDescriptor);
        intent.putExtra("delay", delay);
        intent.setData( Uri.parse( SCHEME + "://" + HOSTNAME + "/" + descriptorStr) );
        // With FLAG_UPDATE_CURRENT, re-arming the same descriptor reuses the existing
        // PendingIntent and replaces its extras, so the receiver sees the newest delay;
        // AlarmManager also drops any earlier alarm set with an equal PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast( m_appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
        AlarmManager alarmManager = (AlarmManager) m_appContext.getSystemService(Context.ALARM_SERVICE);

        synchronized (m_timerDescriptors) {
            // アラーム設定（elapsed時間） APIのバージョンで処理を変える
            if (Build.VERSION.SDK_INT < 19) {
                // ELAPSED_REALTIME_WAKEUP counts time since boot including deep sleep and wakes
                // the device; the trigger is elapsedRealtime() + delay, e.g. 120000 + 3000 =
                // 123000 ms. Below API 19 plain set() fires at that exact time.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
            } else if ((Build.VERSION.SDK_INT >= 19) && (Build.VERSION.SDK_INT < 23)) {
                // From API 19 set() may be deferred and batched, so setExact keeps the trigger
                // time for API 19 to 22.
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
            } else {
                // From API 23 setExactAndAllowWhileIdle also fires while the device is in Doze
                // idle, which setExact does not.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
            }

            // 内部状態更新
            m_timerDescriptors.add(timerDescriptor);

            // for LOG
            int descCount = m_timerDescriptors.size();
            // Adding a descriptor already present leaves the set unchanged, so this count is the
            // number of distinct pending descriptors.
            log_d("SUP Java Layer", "\ttimerDescriptor count=" + descCount);
        }
    }

    // =========================================================================
    /** @brief 登録済みのOSタイマーを解除
     * @param [in] timerDescriptor タイマー記述識別子
     * @retval true 解除した
     * @retval false 未登録のタイマー
     */
    private boolean cancelSIPuaTimer(long timerDescriptor) {
        // Returns false and touches no alarm when the descriptor is not recorded, which includes
        // after it has fired or after cleanup; it has no caller in this class's Java code.
        boolean ret = false;

        synchronized (m_timerDescriptors) {
            if (m_timerDescriptors.contains(timerDescriptor)) {
                // intent/pending_intentクリア
                String descriptorStr = Long.toHexString(timerDescriptor);
                Intent intent = new Intent(SUPREE_ACTION_TIMER);
                // The intent is rebuilt with the same action and data URI but no extras; since
                // matching ignores extras, getBroadcast returns the PendingIntent setSIPuaTimer
                // used, which cancel then matches.
                intent.setData(Uri.parse( SCHEME + "://" + HOSTNAME + "/" + descriptorStr));
                PendingIntent pendingIntent = PendingIntent.getBroadcast(m_appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) m_appContext.getSystemService(Context.ALARM_SERVICE);
                // The alarm is cancelled and the descriptor removed inside the lock, so once this
                // method returns the receiver cannot pass its contains check for this descriptor,
                // even for a broadcast already queued.
                alarmManager.cancel(pendingIntent);
                log_d("SUP Java Layer", "cancelSIPuaTimer desc=0x" + descriptorStr);

                // 内部状態更新
                m_timerDescriptors.remove(timerDescriptor);

                // for LOG
                int descCount = m_timerDescriptors.size();
                log_d("SUP Java Layer", "\ttimerDescriptor count=" + descCount);
                ret = true;
            }
        }
        return ret;
    }

    // =========================================================================
    /** @brief SupreeEmbedded の初期化
     * @details Androidで固有のパラメータが未設定の場合を確認する
     *  @sa setContext
     *  @sa setCallback
     */
    public int initialize() {
        // Returns RESULT.NOT_INITIALIZED (-4) without reaching the native code when setContext has
        // not run; otherwise the native status is returned as is.
        if (m_appContext == null) {
            // コンテキストパラメータ未設定（setContext）
            return RESULT.NOT_INITIALIZED;
        }

        // SUP 本体の初期化
        return SupreeInitialize();
    }

    // =========================================================================
    /** @brief SupreeEmbedded の解放
     * @details Androidで設定したパラメータを確実にクリアすること
     */
    public void cleanup() {
        // The native library is shut down first, then the Java side: every recorded alarm is
        // cancelled, the set cleared, the receiver unregistered and the Context dropped. Without a
        // prior setContext nothing here touches the null Context, because the set is empty and the
        // receiver null.
        SupreeCleanup();

        synchronized (m_timerDescriptors) {

            // Each cancel rebuilds the action and data URI used when arming, as in
            // cancelSIPuaTimer; the lock keeps the receiver and setSIPuaTimer out while the set is
            // walked.
            Iterator<Long> it = m_timerDescriptors.iterator();

            while (it.hasNext()) {
                long timerDescriptor = it.next();
                // intent/pending_intentクリア
                String descriptorStr = Long.toHexString(timerDescriptor);
                Intent intent = new Intent(SUPREE_ACTION_TIMER);
                intent.setData(Uri.parse( SCHEME + "://" + HOSTNAME + "/" + descriptorStr));
                PendingIntent pendingIntent = PendingIntent.getBroadcast(m_appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) m_appContext.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }

            // Clearing after the loop rather than removing inside it avoids a
            // ConcurrentModificationException from changing the set during iteration.
            m_timerDescriptors.clear();
        }

        // Resetting the field to null makes a second cleanup skip unregisterReceiver, which throws
        // IllegalArgumentException for a receiver that is no longer registered.
        if (m_alarmReceiver != null) {
            m_appContext.unregisterReceiver(m_alarmReceiver);
            m_alarmReceiver = null;
        }

        // After this, initialize returns NOT_INITIALIZED again until setContext is called anew.
        if (m_appContext != null) {
            m_appContext = null;
        }
    }


    /**
     * The listener is stored before SupreeSetCallback runs, so it is already in place for any
     * event that follows. Passing null stores null, after which events are dropped and boolean
     * events answer false.
     */
    public void setCallback(SupreeCallbackListener supreeCallbackListener) {
        mSupreeCallbackListener = supreeCallbackListener;
        SupreeSetCallback();
    }

    // =========================================================================
    /**
     * @name @<<SUPSVC:>>
     */
    //@{
    /**
     * @brief SUP関数
     * @par [1.0] ダミーMACアドレスの設定
     * @param macAddr [IN] ダミーMACアドレス
     * @param length [IN] ダミーMACアドレスバイナリサイズ
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int setDummyMacAddress(byte[] macAddr, int length) {
        // The array and the length are passed straight through; nothing here checks that length
        // fits macAddr.
        return SupreeSetDummyMacAddress(macAddr, length);
    }

    /**
     * @brief SUP関数
     * @par [1.0] ダミーMACアドレス取得
     * @param macAddr [IN/OUT] 取得用のbyte配列
     * @param length [IN] サイズ
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int getDummyMacAddress(byte[] macAddr, int length) {
        // The caller allocates macAddr; Java passes arrays by reference, so bytes written by the
        // native call land in the caller's array.
        return SupreeGetDummyMacAddress(macAddr, length);
    }

    /**
     * @brief SUP関数
     * @par [1.0] ログ出力モードの取得
     * @retval ログ出力モード
     */
    public int getLogMode() {
        return SupreeGetLogMode();
    }

    /**
     * @brief SUP関数
     * @par [1.0] ログ出力モードの設定
     * @param logMode [IN] ログ出力モード
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int setLogMode(int logMode) {
        return SupreeSetLogMode(logMode);
    }

    /**
     * @brief SUP関数
     * @par [1.0] サービス生成
     * @param serviceId [IN/OUT] サービスIDの値格納用配列
     * @param serviceType [IN] サービスタイプ
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int createService(int[] serviceId, int serviceType) {
        // Java passes int by value, so the new id can only come back through the caller's int
        // array; the return value carries the status, 0 for success.
        return SupreeCreateService(serviceId, serviceType);
    }

    /**
     * @brief SUP関数
     * @par [1.0] サービス削除
     * @param serviceId [IN] サービスID
     */
    public void deleteService(int serviceId) {
        // Returns nothing, so a failure cannot be seen from this call; the same holds for
        // stopService, deleteSession and the other void wrappers.
        SupreeDeleteService(serviceId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] サービス開始
     * @param serviceId [IN] サービスID
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int startService(int serviceId) {
        return SupreeStartService(serviceId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] サービス停止
     * @param serviceId [IN] サービスID
     */
    public void stopService(int serviceId) {
        SupreeStopService(serviceId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] サービスのリフレッシュ
     * @param serviceId [IN] サービスID
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int refreshService(int serviceId) {
        return SupreeRefreshService(serviceId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] サービスのオプション送信（OPTIONS）
     * @param serviceId [IN] サービスID
     * @param objUser [IN] ユーザーデータ
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int optionsService(int serviceId, String[] objUser) {
        // objUser is handed over as the same array; onOptionsCallback also delivers a String[] of
        // user data together with the service id and a result.
        return SupreeOptionsService(serviceId, objUser);
    }

    /**
     * @brief SUP関数
     * @par [1.0] セッション生成
     * @param sessionId [IN/OUT] セッションIDの値格納用
     * @param serviceId [IN] サービスID
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int createSession(int[] sessionId, int serviceId) {
        // As with createService, the session id comes back through the caller's array; serviceId
        // names the owning service, which getOwnerService later reports.
        return SupreeCreateSession(sessionId, serviceId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] セッション削除
     * @param sessionId [IN] セッションID
     */
    public void deleteSession(int sessionId) {
        // Like every wrapper in this class, it adds no check or state of its own: the call and its
        // arguments go straight to the native method.
        SupreeDeleteSession(sessionId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] メディア属性の取得
     * @param uSessionId [IN] セッションID
     * @param eMediaAttr [IN] メディア属性
     * @param piValue [IN/OUT] 属性値格納用(int)
     * @param pszValue [IN/OUT] 属性値格納用(String)
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int getMediaAttribute(int uSessionId, int eMediaAttr, int[] piValue, String[] pszValue) {
        // Two output slots because an attribute value may be numeric or textual: the int goes into
        // piValue and the text into pszValue, both caller-allocated arrays.
        return SupreeGetMediaAttribute(uSessionId, eMediaAttr, piValue, pszValue);
    }

    /**
     * @brief SUP関数
     * @par [1.0] メディア属性の設定
     * @param uSessionId [IN] セッションID
     * @param eMediaAttr [IN] メディア属性
     * @param iValue [IN] 属性値(int)
     * @param pszValue [IN] 属性値(String)
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int setMediaAttribute(int uSessionId, int eMediaAttr, int iValue, String pszValue) {
        // The input side of getMediaAttribute, taking both value kinds as plain arguments;
        // clearMediaAttribute drops every value set this way for the session.
        return SupreeSetMediaAttribute(uSessionId, eMediaAttr, iValue, pszValue);
    }

    /**
     * @brief SUP関数
     * @par [1.0] setした属性全てクリア
     * @param uSessionId セッションID
     */
    public void clearMediaAttribute(int uSessionId) {
        SupreeClearMediaAttribute(uSessionId);
    }

    /**
     * @brief SUP関数
     * Remote IF
     * @par [1.0] 相手側のメディア属性を取得するインターフェース
     * @param uSessionId [IN] セッションID
     * @param eMediaAttr [IN] メディア属性
     * @param piValue [IN/OUT] 属性値格納用(int)
     * @param pszValue [IN/OUT] 属性値格納用(String)
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int getRemoteMediaAttribute(int uSessionId, int eMediaAttr, int[] piValue, String[] pszValue) {
        // Same layout as getMediaAttribute, but for the attributes of the remote side.
        return SupreeGetRemoteMediaAttribute(uSessionId, eMediaAttr, piValue, pszValue );
    }
    //@}


    /**
     * @name @<<Webrtc 用>>
     */
    //@{
    public int addLocalCandidate(int sessionId, int mediaType, String foundation, int componentId, int priority, String address, int port, int candidateType, String rAddress, int rPort) {
        // Each argument is forwarded in order; MEDIACANDIDATE and MEDIACANDIDATECOMPONENT hold the
        // integer codes for candidate type and component. Added candidates can be counted with
        // getLocalCandidateCount and removed per media type with clearLocalCandidate.
        return SupreeAddLocalCandidate(sessionId, mediaType, foundation, componentId, priority, address, port, candidateType, rAddress, rPort);
    }

    /**
     * @brief SUP関数
     * @par [1.0] ICE候補リストのクリア
     * @param sessionId [IN] セッションID
     * @param mediaType [IN] MediaType
     */
    public void clearLocalCandidate(int sessionId, int mediaType) {
        SupreeClearLocalCandidate(sessionId, mediaType);
    }

    /**
     * @brief SUP関数
     * @par [1.0] ICE候補数の取得
     * @param sessionId [IN] セッションID
     * @param mediaType [IN] MediaType
     * @retval [0～] 候補数
     * @retval [負の値] 失敗
     */
    public int getLocalCandidateCount(int sessionId, int mediaType) {
        // A count n of 0 or more gives valid indexes 0 to n-1 for getLocalCandidate; a negative
        // result is a RESULT error, so loop only when the count is not negative.
        return SupreeGetLocalCandidateCount(sessionId, mediaType);
    }

    /**
     * @brief SUP関数
     * @par [1.0] ICE候補の取得
     * @param sessionId [IN] セッションID
     * @param mediaType [IN] MediaType
     * @param index [IN] Candidateインデックス
     * @param foundation [out] Foundation
     * @param componentId [out] Component ID
     * @param priority [out] Priority
     * @param address [out] candidate IPアドレス
     * @param port [out] candidate ポート
     * @param candidateType [out] Cand-Type
     * @param rAddress [out] raddr
     * @param rPort [out] rport
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int getLocalCandidate(int sessionId, int mediaType, int index, String[] foundation,
                                    int[] componentId, int[] priority, String[] address, int[] port,
                                    int[] candidateType, String[] rAddress, int[] rPort){
        // All eight outputs come back through caller-allocated arrays, since a Java method cannot
        // return several values.
        return SupreeGetLocalCandidate(sessionId, mediaType, index, foundation,
                componentId, priority, address, port,
                candidateType, rAddress, rPort);
    }

    public int getRemoteCandidateCount(int sessionId, int mediaType){
        return SupreeGetRemoteCandidateCount(sessionId, mediaType);
    }

    public int getRemoteCandidate(int sessionId, int mediaType, int indexCandidate, String[] objStringArray, int[] objIntArray, int[] objIntArray2, String[] objStringArray2, int[] objIntArray3, int[] objIntArray4, String[] objStringArray3, int[] objIntArray5){
        // The generic parameter names map in order onto the native parameters foundation,
        // componentId, priority, address, port, candidateType, rAddress and rPort, the same layout
        // as getLocalCandidate; indexes run from 0 to getRemoteCandidateCount minus one.
        return SupreeGetRemoteCandidate(sessionId, mediaType, indexCandidate, objStringArray, objIntArray, objIntArray2, objStringArray2, objIntArray3, objIntArray4, objStringArray3, objIntArray5);
    }

    /**
     * @brief SUP関数
     * @par [1.0] セッションの属するサービスIDを取得
     * @param sessionId [IN] セッションID
     * @retval [0～] セッションの属するサービスID
     * @retval [負の値] 失敗
     */
    public int getOwnerService(int sessionId) {
        return SupreeGetOwnerService(sessionId);
    }
    //@}

    /**
     * @name @<<HOME/セッション系全般 >>
     */
    //@{
    /**
     * @brief SUP関数
     * @par [1.0] コネクション要求（INVITE）
     * @param sessionId [IN] セッションID
     * @param remoteId [IN] 発信先電話番号などのRemoteID
     * @param mediaType [IN] コネクションに使用する Media 種別
     * @param mediaDirection [IN] コネクションに使用する Media の 方向
     * @param privacy [IN] Privacy
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int connect(int sessionId, String remoteId, int mediaType, int mediaDirection, int privacy) {
        // mediaType takes a MEDIATYPE value, including combined ones such as AUDIO_VIDEO (3), and
        // privacy a PRIVACY code.
        return SupreeConnect(sessionId, remoteId, mediaType, mediaDirection, privacy);
    }

    /**
     * @param sessionId [IN] セッションID
     * @param remoteId [IN] 発信先電話番号などのRemoteID
     * @param mediaType [IN] コネクションに使用する Media 種別
     * @param mediaDirection [IN] コネクションに使用する Media の 方向
     * @param privacy [IN] Privacy
     * @param dataFormat [IN] MEDIATYPE_APPLICATION 時のdataFormat
     * @param dataBandwidth [IN] MEDIATYPE_APPLICATION 時のdataBandwidth
     * @param dataDirection [IN] MEDIATYPE_APPLICATION 時のdataDirection
     * @param dataUserPort [IN] MEDIATYPE_APPLICATION 時のdataUserPort
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int connectApplication(int sessionId, String remoteId, int mediaType, int mediaDirection, int privacy,
                                String dataFormat, int dataBandwidth, int dataDirection, int dataUserPort) {
        // Adds the data-channel fields that the @param notes tie to MEDIATYPE.APPLICATION (4);
        // DATA_BANDWIDTH_MAX (1000) is the upper bound this class declares for such a bandwidth,
        // though nothing here enforces it.
        return SupreeConnectApplication(sessionId, remoteId, mediaType, mediaDirection, privacy, dataFormat, dataBandwidth, dataDirection, dataUserPort);
    }

    /**
     * @brief SUP関数
     * @par [1.0] セッション解除要求（BYE）
     * @param sessionId [IN] セッションID
     */
    public void disconnect(int sessionId) {
        SupreeDisconnect(sessionId);
    }

    public void disconnectWithReason(int sessionId, int reason) {
        // Same as disconnect with an extra reason int passed through as is; it also returns
        // nothing.
        SupreeDisconnectWithReason(sessionId, reason);
    }

    /**
     * @brief SUP関数
     * @par [1.0] 着信/発信後の Media 切り替え
     * @param sessionId [IN] セッションID
     * @param mediaType [IN] コネクションに使用する Media 種別(SIP)
     * @param mediaDirection [IN] コネクションに使用する Media の 方向(SIP)
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int changeMediaTypes(int sessionId, int mediaType, int mediaDirection) {
        return SupreeChangeMediaTypes(sessionId, mediaType, mediaDirection);
    }

    public int changeMediaTypesApplication(int sessionId, int mediaType, int mediaDirection,
                                            String dataFormat, int dataBandwidth, int dataDirection, int dataUserPort){
        // Takes the same data-channel fields as connectApplication, for a media change on an
        // existing session.
        return SupreeChangeMediaTypesApplication(sessionId, mediaType, mediaDirection, dataFormat, dataBandwidth, dataDirection, dataUserPort);
    }
    /**
     * @brief SUP関数
     * @par [1.0] Media 切り替えの受け入れ
     * @param sessionId [IN] セッションID
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int acceptMediaTypes(int sessionId) {
        return SupreeAcceptMediaTypes(sessionId);
    }

    public int acceptMediaTypesApplication(int sessionId, int dataUserPort) {
        // The Application variant of accepting a media change also supplies the local data user
        // port.
        return SupreeAcceptMediaTypesApplication(sessionId, dataUserPort);
    }
    /**
     * @brief SUP関数
     * @par [1.0] Media 切り替えのリジェクト
     * @param sessionId [IN] セッションID
     */
    public void rejectMediaTypes(int sessionId) {
        SupreeRejectMediaTypes(sessionId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] コール転送
     * @param sessionId [IN] 転送する側のセッションIDを指定
     * @param targetSessionId [IN] 転送される側のセッションIDを指定
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int transfer(int sessionId, int targetSessionId) {
        // transfer links two existing sessions by id, while transferBlind below takes the
        // destination as a String instead.
        return SupreeTransfer(sessionId, targetSessionId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] ブラインド転送要求
     * @param sessionId [IN] セッションID
     * @param extNumber [IN] 転送先
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int transferBlind(int sessionId, String extNumber) {
        return SupreeTransferBlind(sessionId, extNumber);
    }

    /**
     * @brief SUP関数
     * @par [1.0] 最後のセッション情報のクリア
     * @param sessionId [IN] セッションID
     */
    public void clearLastInfo(int sessionId) {
        // Resets the stored last-session information that isLastSessionConnected and the getLast
        // getters further down read for this session.
        SupreeClearLastInfo(sessionId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] 指定したセッションIDに対応したメディアを利用して data 送信
     * @param sessionId [IN] セッションID
     * @param data [IN] 送信データbyte配列
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int dataSend(int sessionId, byte[] data) {
        // The byte array is handed over as is; no copy or size check is made here.
        return SupreeDataSend(sessionId, data);
    }

    /**
     * @brief SUP関数
     * @par [1.0] SDES keyMethodとkeyInfoの設定
     * @param pMediaCryptoInfo SDESパラメータへのポインタ
     * @param keyMethod SDES 鍵方法
     * @param keyInfo SDES 鍵情報
     * @param sessionParam SDES セッションパラメータ
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int setMediaCryptoInfo(Long pMediaCryptoInfo, String keyMethod, String keyInfo, String sessionParam) {
        // pMediaCryptoInfo is a Long but the native method takes a primitive long, so it is
        // auto-unboxed: passing null throws NullPointerException before the native call. The
        // native fifth argument is always null from this wrapper.
        return SupreeSetMediaCryptoInfo(pMediaCryptoInfo, keyMethod, keyInfo, sessionParam, null);
    }

    /**
     * @brief SUP関数
     * @par [1.0] onUserCallback への任意タイミングでの通知
     * @param userCallbackData [IN] 汎用処理データ
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int postUserCallback(Object userCallbackData) {
        return SupreePostUserCallback(userCallbackData);
    }
    //@}

    /**
     * @name @<<SUPGET:>>
     * SUP での特定識別IDに対応する現在のステータスを取得するための関数群
     */
    //@{
    /**
     * @brief SUP関数
     * @par [1.0] サービスステータス数値
     * @param serviceId [IN] サービスID
     * @retval [0～] サービスステータス数値(SERVICESTATE_XXX)
     * @retval [負の値] 失敗
     */
    public int getServiceState(int serviceId) {
        // Non-negative results are SERVICESTATE codes and negative ones RESULT codes, so a -1 is a
        // failure here, not SERVICESTATE.INVALID.
        return SupreeGetServiceState(serviceId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] サービスタイプ
     * @param serviceId [IN] サービスID
     * @retval [0～] サービスタイプ数値(SERVICETYPE_XXX)
     * @retval [負の値] 失敗
     */
    public int getServiceType(int serviceId){
    	// Returns a SERVICETYPE code such as GENERIC_SIP_TLS (2), or a negative RESULT code on
    	// failure.
    	return SupreeGetServiceType(serviceId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] セッションステータス数値
     * @param sessionId [IN] セッションID
     * @retval [0～] セッションステータス数値(SESSIONSTATE_XXX)
     * @retval [負の値] 失敗
     */
    public int getSessionState(int sessionId) {
        return SupreeGetSessionState(sessionId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] メディアトランジション数値
     * @param sessionId [IN] セッションID
     * @retval [0～] メディアトランジション数値(CHANGEMEDIASTATE_XXX)
     * @retval [負の値] 失敗
     */
    public int getChangeMediaState(int sessionId) {
        // A non-negative result is a CHANGEMEDIASTATE code, whose numbering differs from
        // SESSIONSTATE.
        return SupreeGetChangeMediaState(sessionId);
    }
    //@}


    /**
     * @name @<<SUPGET BASIC:>>
     * （プリミティブイベントに付随して受ける構造体に対するパラメータ取得号）
     */
    //@{
    /**
     * @brief SUP関数
     * @par [1.0] ライブラリのバージョン番号を表す文字列を取得
     */
    public String getVersion() {
        return SupreeGetVersion();
    }

    public int setMediaCapabilities(int serviceId, MediaCapabilities mediaCapabilities) {
        // The MediaCapabilities object is passed whole, with its arrays still referencing the
        // caller's data.
        return SupreeSetMediaCapabilities(serviceId, mediaCapabilities);
    }

    public int getDtmfCapability(int serviceId) {
        return SupreeGetDtmfCapability(serviceId);
    }

    public int setDtmfCapability(int serviceId, int dtmfCapability) {
        return SupreeSetDtmfCapability(serviceId, dtmfCapability);
    }

    public int getApplicationMediaFormatCapabilityCount(int serviceId) {
        // The count gives valid indexes 0 to count-1 for getApplicationMediaFormatCapability.
        return SupreeGetApplicationMediaFormatCapabilityCount(serviceId);
    }

    public int getApplicationMediaFormatCapability(int serviceId, int index, String[] objStringArray){
        return SupreeGetApplicationMediaFormatCapability(serviceId, index, objStringArray);
    }

    // 全フォーマットをカンマ区切りで objStringArray[0] に格納する
    public int getApplicationMediaFormatCapabilities(int serviceId, String[] objStringArray){
        // Builds one comma-separated string from the per-index getter. For a count of 3 with
        // formats "a", "b" and "c" the loop yields "a", then "a,b", then "a,b,c", stores it in
        // objStringArray[0] and returns 0. A count of 0 stores the empty string; a negative count
        // also passes the size != 0 test, the loop body never runs, and the empty string is stored
        // with 0 returned. objStringArray must have at least one element.
        int size = getApplicationMediaFormatCapabilityCount(serviceId);
        if (size != 0) {
            String tmp = "";
            String[] objStringArray2 = null;
            for (int i = 0; i < size; i++) {
                // A fresh one-element array per index, so no slot from an earlier pass is reused.
                objStringArray2 = new String[1];
                int sRet = getApplicationMediaFormatCapability(serviceId, i, objStringArray2);
                // The first non-zero status is returned at once and objStringArray[0] is left as
                // it was, so a partial result is never stored.
                if (sRet != 0) {
                    return sRet;
                }
                // The comma goes before every element but the first, so the result has no leading
                // or trailing comma.
                if (i > 0) {
                    tmp = tmp + "," + objStringArray2[0];
                } else {
                    tmp = tmp + objStringArray2[0];
                }
            }
            objStringArray[0] = tmp;
        } else {
            // Reached only for a count of exactly 0.
            objStringArray[0] = "";
        }
        return 0;
    }

    public int setApplicationMediaFormatCapabilities(int serviceId, String applicationCapability){
        // Takes the capabilities as a single String, the same shape
        // getApplicationMediaFormatCapabilities produces.
        return SupreeSetApplicationMediaFormatCapabilities(serviceId, applicationCapability);
    }

    public int setApplicationMediaControl(int serviceId, int applicationMediaControl, ApplicationMediaCallbackListener applicationMediaCallbackListenerInterface){
        // The listener is stored before the native call and kept even if that call fails; it is
        // one field for the whole object, so the most recent call wins for every service, and
        // passing null turns data events off.
        mApplicationMediaCallbackListener = applicationMediaCallbackListenerInterface;
        return SupreeSetApplicationMediaControl(serviceId, applicationMediaControl);
    }

    public int getApplicationMediaControl(int serviceId){
        return SupreeGetApplicationMediaControl(serviceId);
    }

    public int getLocalId(int serviceId, String[] objStringArray){
        // Text getters here return a status and write the text into the caller's String array,
        // since a Java method cannot change a String argument the caller holds.
        return SupreeGetLocalId(serviceId, objStringArray);
    }

    public int setLocalId(int serviceId, String localId){
        return SupreeSetLocalId(serviceId, localId);
    }

    public int getLocalDisplayName(int serviceId, String[] objStringArray){
        return SupreeGetLocalDisplayName(serviceId, objStringArray);
    }

    public int setLocalDisplayName(int serviceId, String displayName){
        return SupreeSetLocalDisplayName(serviceId, displayName);
    }

    public int getSipContactUserPart(int serviceId, String[] objStringArray){
        return SupreeGetSipContactUserPart(serviceId, objStringArray);
    }

    public int setSipContactUserPart(int serviceId, String contactUserPart){
        return SupreeSetSipContactUserPart(serviceId, contactUserPart);
    }

    public int getInactiveDetection(int serviceId){
        // Returns an INACTIVEDETECTION code, where ON is 0 and OFF is 1.
        return SupreeGetInactiveDetection(serviceId);
    }

    public int setInactiveDetection(int serviceId, int inactiveDetection){
        return SupreeSetInactiveDetection(serviceId, inactiveDetection);
    }

    public int getSipAddressFamily(int serviceId){
        // Returns an ADDRESSFAMILY code: ANY 0, IPv4 1, IPv6 2.
        return SupreeGetSipAddressFamily(serviceId);
    }

    public int setSipAddressFamily(int serviceId, int addressFamily){
        return SupreeSetSipAddressFamily(serviceId, addressFamily);
    }

    public int getSipLocalAddress(int serviceId, String[] objStringArray){
        return SupreeGetSipLocalAddress(serviceId, objStringArray);
    }

    public int setSipLocalAddress(int serviceId, String localIp){
        return SupreeSetSipLocalAddress(serviceId, localIp);
    }

    public int getSipLocalPort(int serviceId){
        return SupreeGetSipLocalPort(serviceId);
    }

    public int setSipLocalPort(int serviceId, int localPort){
        return SupreeSetSipLocalPort(serviceId, localPort);
    }

    public int getSipExternalAddress(int serviceId, String[] objStringArray){
        return SupreeGetSipExternalAddress(serviceId, objStringArray);
    }

    public int setSipExternalAddress(int serviceId, String externalAddress){
        return SupreeSetSipExternalAddress(serviceId, externalAddress);
    }

    public int getSipExternalPort(int serviceId){
        return SupreeGetSipExternalPort(serviceId);
    }

    public int setSipExternalPort(int serviceId, int externalPort){
        return SupreeSetSipExternalPort(serviceId, externalPort);
    }

    public int getSipServerAddress(int serviceId, String[] objStringArray){
        return SupreeGetSipServerAddress(serviceId, objStringArray);
    }

    public int setSipServerAddress(int serviceId, String serverAddress){
        // Sets only the address; the server port goes through setSipServerPort, and
        // SIP_PORT_DEFAULT (5060) is not applied by either.
        return SupreeSetSipServerAddress(serviceId, serverAddress);
    }

    public int getSipServerPort(int serviceId){
        return SupreeGetSipServerPort(serviceId);
    }

    public int setSipServerPort(int serviceId, int serverPort){
        return SupreeSetSipServerPort(serviceId, serverPort);
    }

    public int getSipUserId(int serviceId, String[] objStringArray){
        return SupreeGetSipUserId(serviceId, objStringArray);
    }

    public int setSipUserId(int serviceId, String sipUserId){
        return SupreeSetSipUserId(serviceId, sipUserId);
    }

    public int getSipPassword(int serviceId, String[] objStringArray){
        // The password comes back as a plain String through the caller's array, and setSipPassword
        // passes its argument straight to the native call.
        return SupreeGetSipPassword(serviceId, objStringArray);
    }

    public int setSipPassword(int serviceId, String sipPassword){
        return SupreeSetSipPassword(serviceId, sipPassword);
    }

    public int getSipDomain(int serviceId, String[] objStringArray){
        return SupreeGetSipDomain(serviceId, objStringArray);
    }

    public int setSipDomain(int serviceId, String sipDomain){
        return SupreeSetSipDomain(serviceId, sipDomain);
    }

    /**
     * @brief SUP関数
     * @par [1.0] Contactに載せるオプション値を設定
     * @param serviceId [IN] サービスID
     * @param strContactOptions [IN] Contactに載せるパラメータを記述（例;contactoption1=val1;contsctoption2=val2;)
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int setSipRegisterContactOption(int serviceId, String strContactOptions){
        // The option string is passed through exactly as written, including the leading semicolon
        // shown in the example; nothing in Java parses it.
        return SupreeSetSipRegisterContactOption(serviceId, strContactOptions);
    }

    /**
     * @brief SUP関数
     * @par [1.0] 現在Contactに載せているオプション値のサイズ
     * @param servicdId [IN] サービスID
     * @retval [0~] オプションサイズ
     * @retval [負の値] 失敗
     */
    public int getSipRegisterContactOptionLength(int servicdId) {
        // Gives the length of the option string currently set, which can be checked before
        // fetching the text with getSipRegisterContactOption.
        return SupreeGetSipRegisterContactOptionLength(servicdId);
    }

    /**
     * @brief SUP関数
     * @par [1.0] 現在Contactに載せているオプション値
     * @param serviceId [IN] サービスID
     * @param objStringArray [out] Contactに載せているパラメータ（例;contactoption1=val1;contsctoption2=val2;)
     * @retval [0] 成功
     * @retval [負の値] 失敗
     */
    public int getSipRegisterContactOption(int serviceId, String[] objStringArray){
        return SupreeGetSipRegisterContactOption(serviceId, objStringArray);
    }

    public int getSipRegisterExpireTimer(int serviceId){
        // The Java layer holds no default for this value; SIP_REGISTER_EXPIRE_TIMER_DEFAULT (3600)
        // is there for callers to pass to setSipRegisterExpireTimer.
        return SupreeGetSipRegisterExpireTimer(serviceId);
    }

    public int setSipRegisterExpireTimer(int serviceId, int expireTimer){
        return SupreeSetSipRegisterExpireTimer(serviceId, expireTimer);
    }

    public int getSipMinSessionTimer(int serviceId){
        return SupreeGetSipMinSessionTimer(serviceId);
    }

    public int setSipMinSessionTimer(int serviceId, int minSessionTimer){
        return SupreeSetSipMinSessionTimer(serviceId, minSessionTimer);
    }

    public int getSipSessionTimer(int serviceId){
        return SupreeGetSipSessionTimer(serviceId);
    }

    public int setSipSessionTimer(int serviceId, int sessionTimer){
        return SupreeSetSipSessionTimer(serviceId, sessionTimer);
    }

    public int getSipUriCheme(int serviceId){
        // The Java name getSipUriCheme differs from the native SupreeGetSipUriScheme it calls, so
        // search for both names when tracing.
        return SupreeGetSipUriScheme(serviceId);
    }

    public int setSipUriScheme(int serviceId, int sipUriScheme){
        return SupreeSetSipUriScheme(serviceId, sipUriScheme);
    }

    public int getSipUnregisterAtStart(int serviceId){
        // Returns a SIPUNREGISTER code: OFF 0, ON 1, ALL 2.
        return SupreeGetSipUnregisterAtStart(serviceId);
    }

    public int setSipUnregisterAtStart(int serviceId, int uregisterAtStart){
        return SupreeSetSipUnregisterAtStart(serviceId, uregisterAtStart);
    }

    public int getSipUnregisterAtStop(int serviceId){
        return SupreeGetSipUnregisterAtStop(serviceId);
    }

    public int setSipUnregisterAtStop(int serviceId, int unregisterAtStop){
        return SupreeSetSipUnregisterAtStop(serviceId, unregisterAtStop);
    }

    public int getSipViaRPort(int serviceId){
        return SupreeGetSipViaRPort(serviceId);
    }

    public int setSipViaRPort(int serviceId, int uVia){
        return SupreeSetSipViaRPort(serviceId, uVia);
    }

    public int getSipReInvite(int serviceId){
        return SupreeGetSipReInvite(serviceId);
    }

    public int setSipReInvite(int serviceId, int usSupportedHold){
        return SupreeSetSipReInvite(serviceId, usSupportedHold);
    }

    public int getSipGeneralHeader(int serviceId, String[] objStringNameArray, String[] objStringFieldArray){
        // Header names and field values travel in two parallel arrays, entry i of one paired with
        // entry i of the other; for the getter both are caller-allocated.
        return SupreeGetSipGeneralHeader(serviceId, objStringNameArray, objStringFieldArray );
    }

    public int setSipGeneralHeader(int serviceId, String[] strName, String[] strField){
        // The setter takes the same parallel layout, so strName and strField should have matching
        // lengths and order.
        return SupreeSetSipGeneralHeader(serviceId, strName, strField );
    }

    public int getTlsCaCertFormat(int serviceId){
        // Returns a CERTFORMATTYPE code, from NO_CHECK (0) to PKCS12 (6).
        return SupreeGetTlsCaCertFormat(serviceId);
    }

    public int setTlsCaCertFormat(int serviceId, int tlsCaCertFormat){
        return SupreeSetTlsCaCertFormat(serviceId, tlsCaCertFormat);
    }

    public int getTlsCaCertLength(int serviceId){
        // getTlsCaCertLength gives a size that can be used to allocate objByteArray before calling
        // getTlsCaCert with that size as outSize.
        return SupreeGetTlsCaCertLength(serviceId);
    }

    public int getTlsCaCert(int serviceId, byte[] objByteArray, int outSize){
        // outSize is passed separately from the array, so nothing here ties it to
        // objByteArray.length.
        return SupreeGetTlsCaCert(serviceId, objByteArray, outSize);
    }

    public int setTlsCaCert(int serviceId, byte[] objByteArray, int length){
        // length is likewise separate from objByteArray.length and is forwarded unchecked.
        return SupreeSetTlsCaCert(serviceId, objByteArray, length);
    }

    public int getTlsCaCertPassword(int serviceId, String[] objStringArray){
        return SupreeGetTlsCaCertPassword(serviceId, objStringArray);
    }

    public int setTlsCaCertPassword(int serviceId, String tlsCaCertPassword){
        return SupreeSetTlsCaCertPassword(serviceId, tlsCaCertPassword);
    }

    public int getExternalIdCount(int serviceId){
        // Count-then-index pattern: ids are read one at a time through getExternalId with indexes
        // 0 to count minus one.
        return SupreeGetExternalIdCount(serviceId);
    }

    public int getExternalId(int serviceId, int index, String[] objStringArray){
        return SupreeGetExternalId(serviceId, index, objStringArray);
    }

    public int getMissedCallCount(int serviceId){
        return SupreeGetMissedCallCount(serviceId);
    }

    public int getMissedCall(int serviceId, int index, String[] objStringDateTimeArray, String[] objStringFromUserArray, String[] objStringFromHostArray, String[] objStringFromDisplayNameArray) {
        // Each missed call fills four parallel String arrays: date-time, from-user, from-host and
        // from-display-name; indexes run from 0 to getMissedCallCount minus one.
        return SupreeGetMissedCall(serviceId, index, objStringDateTimeArray, objStringFromUserArray, objStringFromHostArray, objStringFromDisplayNameArray);
    }

    public void clearMissedCall(int serviceId) {
        SupreeClearMissedCall(serviceId);
    }

    public int getRtpPortMin(int serviceId){
        // Minimum and maximum of the RTP port range are set by separate calls, so nothing here
        // checks that the minimum stays below the maximum.
        return SupreeGetRtpPortMin(serviceId);
    }

    public int setRtpPortMin(int serviceId, int port){
        return SupreeSetRtpPortMin(serviceId, port);
    }

    public int getRtpPortMax(int serviceId){
        return SupreeGetRtpPortMax(serviceId);
    }

    public int setRtpPortMax(int serviceId, int port){
        return SupreeSetRtpPortMax(serviceId, port);
    }

    public int getApplicationMediaDscp(int serviceId){
        // The DSCP value is passed as an int with no range check in Java, although DSCP itself is
        // a 6-bit field, 0 to 63.
        return SupreeGetApplicationMediaDscp(serviceId);
    }

    public int setApplicationMediaDscp(int serviceId, int dscp){
        return SupreeSetApplicationMediaDscp(serviceId, dscp);
    }

    public int getRemoteId(int sessionId, String[] objArray){
        return SupreeGetRemoteId(sessionId, objArray);
    }

    public int getRemoteDisplayName(int sessionId, String[] objArray){
        return SupreeGetRemoteDisplayName(sessionId, objArray);
    }

    public int getToId(int sessionId, String [] objArray){
        return SupreeGetToId(sessionId, objArray);
    }

    public int getPrivacy(int sessionId){
        // Returns a PRIVACY code for the session.
        return SupreeGetPrivacy(sessionId);
    }

    public int getSetupMediaType(int sessionId){
        // Setup and Current getters exist as pairs for media type, media direction and application
        // media format, transport and bandwidth.
        return SupreeGetSetupMediaType(sessionId);
    }
    
    public int getCurrentMediaType(int sessionId){
        return SupreeGetCurrentMediaType(sessionId);
    }

    public int getSetupMediaDirection(int sessionId){
        return SupreeGetSetupMediaDirection(sessionId);
    }
    
    public int getCurrentMediaDirection(int sessionId){
        return SupreeGetCurrentMediaDirection(sessionId);
    }
    
    public int getCurrentDtmfType(int sessionId){
        // Returns a DTMFTYPE code; since DEFAULT and INBAND are both 0, a 0 here reads as in-band.
        return SupreeGetCurrentDtmfType(sessionId);
    }
    
    public int getCurrentDtmfLocalPayloadType(int sessionId){
        // The local and remote DTMF payload types are read separately and may differ.
        return SupreeGetCurrentDtmfLocalPayloadType(sessionId);
    }
    
    public int getCurrentDtmfRemotePayloadType(int sessionId){
        return SupreeGetCurrentDtmfRemotePayloadType(sessionId);
    }
    
    public int getSetupApplicationMediaFormat(int sessionId, String[] objArray) {
        return SupreeGetSetupApplicationMediaFormat(sessionId, objArray);
    }

    public int getCurrentApplicationMediaFormat(int sessionId, String[] objArray) {
        return SupreeGetCurrentApplicationMediaFormat(sessionId, objArray);
    }
    
    public int getSetupApplicationMediaTransport(int sessionId) {
        return SupreeGetSetupApplicationMediaTransport(sessionId);
    }

    public int getCurrentApplicationMediaTransport(int sessionId) {
        return SupreeGetCurrentApplicationMediaTransport(sessionId);
    }
    
    public int getSetupApplicationMediaBandwidth(int sessionId) {
        return SupreeGetSetupApplicationMediaBandwidth(sessionId);
    }

    public int getCurrentApplicationMediaBandwidth(int sessionId) {
        return SupreeGetCurrentApplicationMediaBandwidth(sessionId);
    }

    public int getCurrentApplicationMediaForwarderPort(int sessionId) {
        // Only a Current getter exists for the forwarder port, with no Setup or Last counterpart.
        return SupreeGetCurrentApplicationMediaForwarderPort(sessionId);
    }
    //@}

    /**
     * @brief SUP関数
     * @par [1.0] 最後にコネクションを作ったセッションの接続状態を読み出すための関数
     * @param sessionId [IN] セッションID
     * @retval true 接続していた
     * @retval false 接続していなかった
     */
    public boolean isLastSessionConnected(int sessionId) {
        // The native result is a primitive boolean, returned directly, so no RESULT code is
        // available from this call.
        return SupreeIsLastSessionConnected(sessionId);
    }

    public int getLastRemoteId(int sessionId, String[] objArray){
        // The Last getters read the information kept for the last connection of the session, which
        // clearLastInfo resets.
        return SupreeGetLastRemoteId(sessionId, objArray);
    }

    public int getLastPrivacy(int sessionId){
        return SupreeGetLastPrivacy(sessionId);
    }

    public int getLastMediaType(int sessionId){
        return SupreeGetLastMediaType(sessionId);
    }
    
    public int getLastSessionConnectDirection(int sessionId){
        // Both direction getters return SESSIONDIRECTION codes, LOCAL 0 or REMOTE 1.
        return SupreeGetLastSessionConnectDirection(sessionId);
    }
    
    public int getLastSessionDisconnectDirection(int sessionId){
        return SupreeGetLastSessionDisconnectDirection(sessionId);
    }

    public int getLastApplicationMediaFormat(int sessionId, String[] objArray) {
        return SupreeGetLastApplicationMediaFormat(sessionId, objArray);
    }

    public int getLastApplicationMediaTransport(int sessionId) {
        return SupreeGetLastApplicationMediaTransport(sessionId);
    }

    public int getLastApplicationMediaBandwidth(int sessionId) {
        return SupreeGetLastApplicationMediaBandwidth(sessionId);
    }

    /**
     * @name @<<SUPENUM:>>
     * 得られた値が表す文字列を言語処理系から引く系（RESULT/MEDIAXXXなどのマッピング）
     */
    //@{
    /**
     * @brief SUP関数
     * @par [1.0] 処理結果(SUPREE_RESULT)に対応する文字列を取得
     * @param value[IN] 処理結果の数値
     * @retval 処理結果数値が表す文字列
     * @note 数値の文字化を行うので値チェックしない
     */
    public String getString_SUPREE_RESULT(int value){
        // Each getString method is a one-line pass-through to the native lookup with the same
        // suffix, useful for turning codes into readable log text.
        return SupreeGetString_SUPREE_RESULT(value);
    }

    /**
     * @brief SUP関数
     * @par [1.0] サービスステータス(SUPREE_SERVICESTATE)に対応する文字列を取得
     * @param value[IN] サービスステータスの数値
     * @retval サービスステータス数値が表す文字列
     * @note 数値の文字化を行うので値チェックしない
     */
    public String getString_SUPREE_SERVICESTATE(int value){
        return SupreeGetString_SUPREE_SERVICESTATE(value);
    }

    /**
     * @brief SUP関数
     * @par [1.0] セッションステータス(SUPREE_SESSIONSTATE)に対応する文字列を取得
     * @param value[IN] セッションステータスの数値
     * @retval セッションステータス数値が表す文字列
     * @note 数値の文字化を行うので値チェックしない
     */
    public String getString_SUPREE_SESSIONSTATE(int value){
        return SupreeGetString_SUPREE_SESSIONSTATE(value);
    }

    /**
     * @brief SUP関数
     * @par [1.0] メディアトランジション(SUPREE_CHANGEMEDIASTATE)に対応する文字列を取得
     * @param value[IN] メディアトランジションの数値
     * @retval メディアトランジション数値が表す文字列
     * @note 数値の文字化を行うので値チェックしない
     */
    public String getString_SUPREE_CHANGEMEDIASTATE(int value){
        return SupreeGetString_SUPREE_CHANGEMEDIASTATE(value);
    }

    /**
     * @brief SUP関数
     * @par [1.0] サービスタイプ(SUPREE_SERVICETYPE)に対応する文字列を取得
     * @param value[IN] サービスタイプの数値
     * @retval サービスタイプ数値が表す文字列
     * @note 数値の文字化を行うので値チェックしない
     */
    public String getString_SUPREE_SERVICETYPE(int value){
        return SupreeGetString_SUPREE_SERVICETYPE(value);
    }

    public String getString_SUPREE_INACTIVEDETECTION(int value){
        return SupreeGetString_SUPREE_INACTIVEDETECTION(value);
    }

    public String getString_SUPREE_ADDRESSFAMILY(int value){
        return SupreeGetString_SUPREE_ADDRESSFAMILY(value);
    }

    public String getString_SUPREE_SIPUNREGISTER(int value){
        return SupreeGetString_SUPREE_SIPUNREGISTER(value);
    }

    public String getString_SUPREE_SIPURISCHEME(int value){
        return SupreeGetString_SUPREE_SIPURISCHEME(value);
    }

    public String getString_SUPREE_PRIVACY(int value){
        return SupreeGetString_SUPREE_PRIVACY(value);
    }

    public String getString_SUPREE_SESSIONDIRECTION(int value){
        return SupreeGetString_SUPREE_SESSIONDIRECTION(value);
    }

    public String getString_SUPREE_DTMFTYPE(int value){
        return SupreeGetString_SUPREE_DTMFTYPE(value);
    }

    public String getString_SUPREE_MEDIATYPE(int value){
        return SupreeGetString_SUPREE_MEDIATYPE(value);
    }

    public String getString_SUPREE_MEDIADIRECTION(int value){
        return SupreeGetString_SUPREE_MEDIADIRECTION(value);
    }

    public String getString_SUPREE_MEDIATRANSPORT(int value){
        return SupreeGetString_SUPREE_MEDIATRANSPORT(value);
    }

    public String getString_SUPREE_MEDIACRYPTO(int value){
        return SupreeGetString_SUPREE_MEDIACRYPTO(value);
    }

    public String getString_SUPREE_APPLICATIONMEDIATRANSPORT(int value){
        return SupreeGetString_SUPREE_APPLICATIONMEDIATRANSPORT(value);
    }

    public String getString_SUPREE_APPLICATIONMEDIACONTROL(int value){
        return SupreeGetString_SUPREE_APPLICATIONMEDIACONTROL(value);
    }

    public String getString_SUPREE_CERTFORMAT(int value){
        return SupreeGetString_SUPREE_CERTFORMAT(value);
    }

    public String getString_SUPREE_MEDIACANDIDATE(int value){
        return SupreeGetString_SUPREE_MEDIACANDIDATE(value);
    }

    public String getString_SUPREE_MEDIACANDIDATECOMPONENT(int value){
        return SupreeGetString_SUPREE_MEDIACANDIDATECOMPONENT(value);
    }

    /**
     * Last of the getString pass-throughs; like the others it forwards any int unchecked, as the
     * notes on the earlier ones say.
     */
    public String getString_SUPREE_MEDIAATTR(int value) { return SupreeGetString_SUPREE_MEDIAATTR(value);
    }
    //@}

///////////////////////////////////////////
    // JNIへの処理振り分け
///////////////////////////////////////////

    private native void SupreeCleanup(); 
    /**
     * Each Java wrapper above calls exactly one of these private natives. Without explicit
     * registration by the library, JNI binds each one by its
     * Java_jp_co_brarara_supree_SupreeEmbedded_ name, so renaming a method, the class or its
     * package breaks that binding.
     */
    private native int SupreeInitialize();

    private native void SupreeSetLogLevel(int level);
    private native void SupreeSetCallback();
    /**
     * Called only from the alarm receiver, with a descriptor that setSIPuaTimer recorded and that
     * is still in m_timerDescriptors.
     */
    private native void SupreeSIPuaTimerHandler(long desc);
    
    private native int SupreeStartService(int serviceId);
    private native void SupreeStopService(int serviceId);
    
    private native int SupreeCreateService(int[] serviceId, int serviceType);
    private native void SupreeDeleteService(int serviceId);

    private native int SupreeRefreshService(int serviceId);
    private native int SupreeOptionsService(int serviceId, String[] objUser);
    private native int SupreeValidateServiceParameters(int serviceId);

    private native int SupreeSetDummyMacAddress(byte[] macAddr, int size);
    private native int SupreeGetDummyMacAddress(byte[] macAddr, int size);
    private native int SupreeGetLogMode();
    private native int SupreeSetLogMode(int log_mode);

    private native int SupreeCreateSession(int[] sessionId, int serviceId);
    private native void SupreeDeleteSession(int sessionId);
    private native int SupreeGetMediaAttribute(int sessionId, int mediaAttr, int[] intval , String[] val );
    private native int SupreeSetMediaAttribute(int sessionId, int mediaAttr, int intval , String val );
    private native void SupreeClearMediaAttribute(int sessionId);
    private native int SupreeGetRemoteMediaAttribute(int sessionId, int mediaAttr, int[] intval , String[] val );
    private native void SupreeClearLastInfo(int sessionId);

    private native int SupreeAddLocalCandidate(int sessionId, int mediaType, String foundation, int componentId, int priority, String address, int port, int candidateType, String rAddress, int rPort);
    private native void SupreeClearLocalCandidate(int sessionId, int mediaType);
    private native int SupreeGetLocalCandidateCount(int sessionId, int mediaType);
    private native int SupreeGetLocalCandidate(int sessionId, int mediaType, int index, String[] foundation, int[] componentId, int[] priority, String[] address, int[] port, int[] candidateType, String[] rAddress, int[] rPort);
    private native int SupreeGetRemoteCandidateCount(int sessionId, int mediaType);
    private native int SupreeGetRemoteCandidate(int sessionId, int mediaType, int index, String[] foundation, int[] componentId, int[] priority, String[] address, int[] port, int[] candidateType, String[] rAddress, int[] rPort);
    private native int SupreeGetOwnerService(int sessionId);
    
    private native int SupreeConnect(int sessionId, String remoteId, int mediaType, int mediaDirection, int privacy);
    private native int SupreeConnectApplication(int sessionId, String remoteId, int mediaType, int mediaDirection, int privacy, String dataFormat, int dataBandwidth, int dataDirection, int dataUserPort);
    private native void SupreeDisconnect(int sessionId);
    private native void SupreeDisconnectWithReason(int sessionId, int reason);
    private native int SupreeChangeMediaTypes(int sessionId, int mediaType, int mediaDirection);
    private native int SupreeChangeMediaTypesApplication(int sessionId, int mediaType, int mediaDirection, String dataFormat, int dataBandwidth, int dataDirection, int dataUserPort);
    private native int SupreeAcceptMediaTypes(int sessionId);
    private native int SupreeAcceptMediaTypesApplication(int sessionId, int dataUserPort);
    private native void SupreeRejectMediaTypes(int sessionId);
    private native int SupreeTransfer(int sessionId, int targetSessionId);
    private native int SupreeTransferBlind(int sessionId, String addr);
    private native int SupreeDataSend(int sessionId, byte[] data);

    /**
     * Five parameters, while setMediaCryptoInfo exposes four; that wrapper always passes null for
     * the last.
     */
    private native int SupreeSetMediaCryptoInfo(long secMediaCryptoInfo, String method, String info, String param, Object wo);

    private native int SupreePostUserCallback(Object userCallbackData);

    private native int SupreeGetServiceState(int serviceId);
    private native int SupreeGetServiceType(int serviceId);
    private native int SupreeGetSessionState(int sessionId);
    private native int SupreeGetChangeMediaState(int sessionId);
    private native String SupreeGetVersion();

    /**
     * Receives the MediaCapabilities object as is; no conversion of its arrays happens in Java.
     */
    private native int SupreeSetMediaCapabilities(int serviceId, MediaCapabilities mediaCapabilities);
    private native int SupreeGetDtmfCapability(int serviceId);
    private native int SupreeSetDtmfCapability(int serviceId, int dtmfCapability);
    private native int SupreeGetApplicationMediaFormatCapabilityCount(int serviceId);
    private native int SupreeGetApplicationMediaFormatCapability(int serviceId, int index, String[] objStringArray);
    private native int SupreeSetApplicationMediaFormatCapabilities(int serviceId, String applicationCapability);
    private native int SupreeSetApplicationMediaControl(int serviceId, int applicationMediaControl);
    private native int SupreeGetApplicationMediaControl(int serviceId);
    private native int SupreeGetLocalId(int serviceId, String[] objStringArray);
    private native int SupreeSetLocalId(int serviceId, String localId);
    private native int SupreeGetLocalDisplayName(int serviceId, String[] objStringArray);
    private native int SupreeSetLocalDisplayName(int serviceId, String displayName);
    private native int SupreeGetSipContactUserPart(int serviceId, String[] objStringArray);
    private native int SupreeSetSipContactUserPart(int serviceId, String contactUserPart);
    private native int SupreeGetInactiveDetection(int serviceId);
    private native int SupreeSetInactiveDetection(int serviceId, int inactiveDetection);
    private native int SupreeGetSipAddressFamily(int serviceId);
    private native int SupreeSetSipAddressFamily(int serviceId, int addressFamily);
    private native int SupreeGetSipLocalAddress(int serviceId, String[] objStringArray);
    private native int SupreeSetSipLocalAddress(int serviceId, String localIp);
    private native int SupreeGetSipLocalPort(int serviceId);
    private native int SupreeSetSipLocalPort(int serviceId, int localPort);
    private native int SupreeGetSipExternalAddress(int serviceId, String[] objStringArray);
    private native int SupreeSetSipExternalAddress(int serviceId, String externalAddress);
    private native int SupreeGetSipExternalPort(int serviceId);
    private native int SupreeSetSipExternalPort(int serviceId, int externalPort);
    private native int SupreeGetSipServerAddress(int serviceId, String[] objStringArray);
    private native int SupreeSetSipServerAddress(int serviceId, String serverAddress);
    private native int SupreeGetSipServerPort(int serviceId);
    private native int SupreeSetSipServerPort(int serviceId, int serverPort);
    private native int SupreeGetSipUserId(int serviceId, String[] objStringArray);
    private native int SupreeSetSipUserId(int serviceId, String sipUserId);
    private native int SupreeGetSipPassword(int serviceId, String[] objStringArray);
    private native int SupreeSetSipPassword(int serviceId, String sipPassword);
    private native int SupreeGetSipDomain(int serviceId, String[] objStringArray);
    private native int SupreeSetSipDomain(int serviceId, String sipDomain);
    private native int SupreeSetSipRegisterContactOption(int serviceId, String strContactOptions);
    private native int SupreeGetSipRegisterContactOptionLength(int serviceId);
    private native int SupreeGetSipRegisterContactOption(int serviceId, String[] objStringArray);
    private native int SupreeGetSipRegisterExpireTimer(int serviceId);
    private native int SupreeSetSipRegisterExpireTimer(int serviceId, int expireTimer);
    private native int SupreeGetSipMinSessionTimer(int serviceId);
    private native int SupreeSetSipMinSessionTimer(int serviceId, int minSessionTimer);
    private native int SupreeGetSipSessionTimer(int serviceId);
    private native int SupreeSetSipSessionTimer(int serviceId, int sessionTimer);
    private native int SupreeGetSipUriScheme(int serviceId);
    private native int SupreeSetSipUriScheme(int serviceId, int sipUriScheme);
    private native int SupreeGetSipUnregisterAtStart(int serviceId);
    private native int SupreeSetSipUnregisterAtStart(int serviceId, int unregisterAtStart);
    private native int SupreeGetSipUnregisterAtStop(int serviceId);
    private native int SupreeSetSipUnregisterAtStop(int serviceId, int unregisterAtStop);
    private native int SupreeGetSipViaRPort(int serviceId);
    private native int SupreeSetSipViaRPort(int serviceId, int uVia);
    private native int SupreeGetSipReInvite(int serviceId);
    private native int SupreeSetSipReInvite(int serviceId, int usSupportedHold);
    private native int SupreeGetSipGeneralHeader(int serviceId, String[] strNameArray, String[] strFieldArray);
    private native int SupreeSetSipGeneralHeader(int serviceId, String[] strName, String[] strField);
    private native int SupreeGetTlsCaCertFormat(int serviceId);
    private native int SupreeSetTlsCaCertFormat(int serviceId, int tlsCaCertFormat);
    private native int SupreeGetTlsCaCertLength(int serviceId);
    private native int SupreeGetTlsCaCert(int serviceId, byte[] objByteArray, int size);
    private native int SupreeSetTlsCaCert(int serviceId, byte[] objByteArray, int length);
    private native int SupreeGetTlsCaCertPassword(int serviceId, String[] objStringArray);
    private native int SupreeSetTlsCaCertPassword(int serviceId, String tlsCaCertPassword);
    private native int SupreeGetExternalIdCount(int serviceId);
    private native int SupreeGetExternalId(int serviceId, int index, String[] objStringArray);
    private native int SupreeGetMissedCallCount(int serviceId);
    private native int SupreeGetMissedCall(int serviceId, int index, String[] objStringDateTimeArray, String[] objStringFromUserArray, String[] objStringFromHostArray, String[] objStringFromDisplayNameArray);
    private native void SupreeClearMissedCall(int serviceId);
    private native int SupreeGetRtpPortMin(int serviceId);
    private native int SupreeSetRtpPortMin(int serviceId, int port);
    private native int SupreeGetRtpPortMax(int serviceId);
    private native int SupreeSetRtpPortMax(int serviceId, int port);
    private native int SupreeGetApplicationMediaDscp(int serviceId);
    private native int SupreeSetApplicationMediaDscp(int serviceId, int dscp);
    private native int SupreeGetRemoteId(int sessionId, String[] objArray);
    private native int SupreeGetRemoteDisplayName(int sessionId, String[] objArray);
    private native int SupreeGetToId(int sessionId, String[] objArray);
    private native int SupreeGetPrivacy(int sessionId);
    
    private native int SupreeGetSetupMediaType(int sessionId);
    private native int SupreeGetCurrentMediaType(int sessionId);
    private native int SupreeGetSetupMediaDirection(int sessionId);
    private native int SupreeGetCurrentMediaDirection(int sessionId);
    private native int SupreeGetCurrentDtmfType(int sessionId);
    private native int SupreeGetCurrentDtmfLocalPayloadType(int sessionId);
    private native int SupreeGetCurrentDtmfRemotePayloadType(int sessionId);
    private native int SupreeGetSetupApplicationMediaFormat(int sessionId, String[] objArray);
    private native int SupreeGetCurrentApplicationMediaFormat(int sessionId, String[] objArray);
    private native int SupreeGetSetupApplicationMediaTransport(int sessionId);
    private native int SupreeGetCurrentApplicationMediaTransport(int sessionId);
    private native int SupreeGetSetupApplicationMediaBandwidth(int sessionId);
    private native int SupreeGetCurrentApplicationMediaBandwidth(int sessionId);

    private native int SupreeGetCurrentApplicationMediaForwarderPort(int sessionId);

    /**
     * Returns a primitive boolean rather than an int status.
     */
    private native boolean SupreeIsLastSessionConnected(int sessionId);
    private native int SupreeGetLastRemoteId(int sessionId, String[] lastRemoteId);
    private native int SupreeGetLastPrivacy(int sessionId);
    private native int SupreeGetLastMediaType(int sessionId);
    private native int SupreeGetLastSessionConnectDirection(int sessionId);
    private native int SupreeGetLastSessionDisconnectDirection(int sessionId);
    private native int SupreeGetLastApplicationMediaFormat(int sessionId, String[] dataFormat);
    private native int SupreeGetLastApplicationMediaTransport(int sessionId);
    private native int SupreeGetLastApplicationMediaBandwidth(int sessionId);

    private native String SupreeGetString_SUPREE_RESULT(int value);
    private native String SupreeGetString_SUPREE_SERVICESTATE(int value);
    private native String SupreeGetString_SUPREE_SESSIONSTATE(int value);
    private native String SupreeGetString_SUPREE_CHANGEMEDIASTATE(int value);
    private native String SupreeGetString_SUPREE_SERVICETYPE(int value);
    private native String SupreeGetString_SUPREE_INACTIVEDETECTION(int value);
    private native String SupreeGetString_SUPREE_ADDRESSFAMILY(int value);
    private native String SupreeGetString_SUPREE_SIPUNREGISTER(int value);
    private native String SupreeGetString_SUPREE_SIPURISCHEME(int value);
    private native String SupreeGetString_SUPREE_PRIVACY(int value);
    private native String SupreeGetString_SUPREE_SESSIONDIRECTION(int value);
    private native String SupreeGetString_SUPREE_DTMFTYPE(int value);
    private native String SupreeGetString_SUPREE_MEDIATYPE(int value);
    private native String SupreeGetString_SUPREE_MEDIADIRECTION(int value);
    private native String SupreeGetString_SUPREE_MEDIATRANSPORT(int value);
    private native String SupreeGetString_SUPREE_MEDIACRYPTO(int value);
    private native String SupreeGetString_SUPREE_APPLICATIONMEDIATRANSPORT(int value);
    private native String SupreeGetString_SUPREE_APPLICATIONMEDIACONTROL(int value);
    private native String SupreeGetString_SUPREE_CERTFORMAT(int value);
    private native String SupreeGetString_SUPREE_MEDIACANDIDATE(int value);
    private native String SupreeGetString_SUPREE_MEDIACANDIDATECOMPONENT(int value);
    private native String SupreeGetString_SUPREE_MEDIAATTR(int value);
}
