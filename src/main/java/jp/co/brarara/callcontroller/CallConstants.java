package jp.co.brarara.callcontroller;

import jp.co.brarara.audioengine.SFAudioEngine;

/**
 * 호출 제어 상수 클래스.
 * <p>
 * 호출 제어에서 사용하는 상수를 정의해 둔 클래스입니다.
 *
 */
public class CallConstants {

    /**
     * Private constructor so this holder of nested enums is never instantiated; all members are
     * static or nested types.
     */
    private CallConstants() {
    }

    /**
     * Lifecycle.
     */
    public enum Lifecycle {
        /** Create state. */ ON_CREATE,
        /** Start state. */ ON_START,
        /** Stop state. */ ON_STOP,
        /** Pause state. */ ON_PAUSE,
        /** Resume state. */ ON_RESUME,
        /** Destroy state. */ ON_DESTROY;

        /**
         * タイプ取得.
         *
         * @param value int
         * @return lifecycle
         */
        public static Lifecycle valueOf(final int value) {

            // Integer codes map to declaration order, so reordering or inserting constants changes
            // every stored or exchanged value; append new constants at the end.
            final Lifecycle[] values = Lifecycle.values();
            // Out-of-range input, including negatives, falls back to ON_DESTROY rather than
            // throwing, so callers treat an unknown lifecycle value as destroyed.
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : ON_DESTROY;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Value is the ordinal, the inverse of valueOf(int): ON_CREATE is 0, ON_DESTROY is 5.
            return this.ordinal();
        }
    }

    /**
     * 호출 상태.
     */
    public enum CallState {
        /** 유휴 상태. */ IDLE,
        /** 시작 시도 중. */ OUTGOING,
        /** 벨 울리는 중. */ OUTGOING_RINGING,
        /** 수신 중. */ INCOMING,
        /** 수신시. 응답 없이 타임아웃. */ INCOMING_EXPIRED,
        /** 응답 중. */ ANSWERING,
        /** 스타트 완료. */ CONNECTED,
        /** 스타트 해제 중. */ DISCONNECTING,
        /** 스타트 해제 완료. */ DISCONNECTED,
        /** 전송 중. */ TRANSFERING,
        /** 3G 전화중. */ IN3GCALL;

        /**
         * 타입 취득.
         *
         * @param value int
         * @return 호출 상태
         */
        public static CallState valueOf(final int value) {

            // Out-of-range codes map to IDLE, so an unknown state reads as no call in progress
            // instead of raising an exception.
            final CallState[] values = CallState.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : IDLE;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal-based; CONNECTED is 6 and IN3GCALL is 10, and the numbering shifts if
            // constants are reordered.
            return this.ordinal();
        }
    }

    /**
     * 컨트롤러 동작 상태.
     */
    public enum ControllerState {
        /** Initial state. */ INIT,         ///< 초기화 직후 상태
        /** In progress of controller initialization. */ STARTING,     ///< 콜 컨트롤러가 초기화되어 실행 중입니다.
        /** Idle state. */ IDLE,           ///< 아무것도 하지 않습니다.
        /** Failed to initialize the controller. */ FAILED,         ///< 컨트롤러의 초기화에 실패.
        /** In progress of controller stopping. */ STOPPING,       ///< 컨트롤러 정지 처리 중
        /** Controller has been stopped. */ STOPPED,        ///< 컨트롤러는 정지하고 있습니다.
        /** Invalid. */ INVALID;

        /**
         * 타입 취득.
         *
         * @param value int
         * @return 컨트롤러 상태
         */
        public static ControllerState valueOf(final int value) {

            // Unlike the other enums, this lookup has no fallback value.
            final ControllerState[] values = ControllerState.values();
            // The assert also rejects 0, so INIT cannot be looked up while assertions are enabled;
            // with assertions disabled (the usual runtime default) 0 returns INIT and an
            // out-of-range value throws ArrayIndexOutOfBoundsException.
            assert (value > 0) && (value < values.length);
            // Indexes the array directly, so any value outside 0..6 throws at run time.
            return values[value];
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal-based: INIT is 0 and INVALID is 6.
            return this.ordinal();
        }
    }

    /**
     * 네트워크 종류.
     */
    public enum Network {
        /** 네트워크 아웃 상태. */ DOWN,
        /** Wi-Fi. */ WIFI,
        /** Wimax. */ WIMAX,
        /** 이동체 회선. */ MOBILE;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 네트워크
         */
        public static Network valueOf(final int value) {

            // Unknown network codes read as DOWN, so an unexpected value is handled as having no
            // connectivity.
            final Network[] values = Network.values();
            return ((value >= 0) && (value < values.length)) ?
                    values[value] : DOWN;
        }

        /**
         * 정수로 변환합니다.
         *
         * @return 정수
         */
        public int toValue() {
            // Ordinal: DOWN 0, WIFI 1, WIMAX 2, MOBILE 3.
            return this.ordinal();
        }
    }

    /**
     * 호출 방향.
     */
    public enum CallDirection {
        /** 로컬. */ LOCAL,    ///< 로컬
        /** 원격. */ REMOTE;   ///< 원격

        /**
         * 타입 취득.
         *
         * @param value int
         * @return 콜 방향
         */
        public static CallDirection valueOf(final int value) {

            // Out-of-range input becomes REMOTE rather than LOCAL.
            final CallDirection[] values = CallDirection.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : REMOTE;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: LOCAL 0, REMOTE 1.
            return this.ordinal();
        }
    }

    /**
     * 오디오 입력 대상.
     */
    public enum AudioInputDevice {
        /** 기타. */ OTHER_MIC,
        /** Bluetooth Headset. */ BLUETOOTH_MIC,
        /** 외부 마이크. */ OUT_MIC;

        /**
         * 타입 취득.
         *
         * @param value int
         * @return 마이크
         */
        public static AudioInputDevice valueOf(final int value) {

            // Invalid codes fall back to OTHER_MIC.
            final AudioInputDevice[] values = AudioInputDevice.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : OTHER_MIC;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: OTHER_MIC 0, BLUETOOTH_MIC 1, OUT_MIC 2.
            return this.ordinal();
        }
    }

    /**
     * 오디오 출력 스피커 출력 대상.
     */
    public enum AudioOutputDevice {
        /** 기타. */ OTHER_SPEAKER,
        /** Bluetooth Headset. */ BLUETOOTH_SPEAKER,
        /** 스피커. */ OUT_SPEAKER,
        /** 이어피스. */ EAR_SPEAKER;

        /**
         * 타입 취득.
         *
         * @param value int
         * @return 스피커
         */
        public static AudioOutputDevice valueOf(final int value) {

            // Invalid codes fall back to OTHER_SPEAKER.
            final AudioOutputDevice[] values = AudioOutputDevice.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : OTHER_SPEAKER;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: OTHER_SPEAKER 0 through EAR_SPEAKER 3.
            return this.ordinal();
        }
    }

    /**
     * 미디어 종류.
     */
    public enum MediaType {
        /** 기타. */ OTHER_MEDIA,
        /** 기본. */ BASIC,
        /** 오디오. */ AUDIO,
        /** 비디오. */ VIDEO,
        /** 비디오와 오디오. */ VIDEO_AUDIO;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 미디어 종류
         */
        public static MediaType valueOf(final int value) {

            // Invalid codes fall back to OTHER_MEDIA.
            final MediaType[] values = MediaType.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : OTHER_MEDIA;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: OTHER_MEDIA 0 through VIDEO_AUDIO 4.
            return this.ordinal();
        }
    }

    /**
     * 오디오 음량 조작.
     */
    public enum AudioVolume {
        /** 음량 올리기. */ VOLUME_RAISE,
        /** 음량 내리기. */ VOLUME_LOWER;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 음량 조작
         */
        public static AudioVolume valueOf(final int value) {

            // Out-of-range input is taken as VOLUME_LOWER, so an unexpected value never raises the
            // volume.
            final AudioVolume[] values = AudioVolume.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : VOLUME_LOWER;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: VOLUME_RAISE 0, VOLUME_LOWER 1.
            return this.ordinal();
        }
    }

    /**
     * 비디오 입력 대상.
     */
    public enum VideoInputDevice {
        /** 카메라. */ CAMERA,
        /** 이미지 파일. */ IMAGE_FILE;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 비디오 입력 대상
         */
        public static VideoInputDevice valueOf(final int value) {

            // Invalid codes fall back to CAMERA.
            final VideoInputDevice[] values = VideoInputDevice.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : CAMERA;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: CAMERA 0, IMAGE_FILE 1.
            return this.ordinal();
        }
    }

    /**
     * 영상 해상도.
     */
    public enum VideoResolution {
        /** 기타. */ OTHER_RESOLUTION,
        /** QVGA. */ QVGA,
        /** VGA. */ VGA,
        /** QCIF. */ QCIF,
        /** CIF. */ CIF,
        /** HD720p. */ HD720p,
        /** HD1080i. */ HD1080i;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 해상도
         */
        public static VideoResolution valueOf(final int value) {

            // Invalid codes fall back to OTHER_RESOLUTION.
            final VideoResolution[] values = VideoResolution.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : OTHER_RESOLUTION;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: OTHER_RESOLUTION 0 through HD1080i 6.
            return this.ordinal();
        }
    }

    /**
     * 영상 코덱 타입.
     */
    public enum VideoCodecType {
        /** 기타. */ OTHER_CODEC,
        /** MP4V. */ MP4V,
        /** H264. */ H264;

        /**
         * 타입 취득.
         *
         * @param value int
         * @return 타입
         */
        public static VideoCodecType valueOf(final int value) {

            // Invalid codes fall back to OTHER_CODEC.
            final VideoCodecType[] values = VideoCodecType.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : OTHER_CODEC;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: OTHER_CODEC 0, MP4V 1, H264 2.
            return this.ordinal();
        }
    }

    /**
     * 카메라 방향.
     */
    public enum CameraDirection {
        /** 알 수없는 카메라. */ UNKNOWWN_CAMERA,
        /** 프론트 카메라. */ FRONT_CAMERA,
        /** 리어 카메라. */ REAR_CAMERA;

        /**
         * 유형 취득.
         *
         * @param value int
         * @return 방향
         */
        public static CameraDirection valueOf(final int value) {

            // Invalid codes fall back to UNKNOWWN_CAMERA; the constant name is used exactly as
            // declared.
            final CameraDirection[] values = CameraDirection.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : UNKNOWWN_CAMERA;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: UNKNOWWN_CAMERA 0, FRONT_CAMERA 1, REAR_CAMERA 2.
            return this.ordinal();
        }
    }

    /**
     * 라이센스 상태.
     */
    public enum LicenseState {
        /** 시험판. */ IN_TRIAL,
        /** 구입 완료. */ BOUGHT,
        /** 시험판 기한 만료. */ TRIAL_EXPIRED,
        /** 진행 중. */ IN_PROGRESS,
        /** 에러. */ ERROR;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 라이센스 상태
         */
        public static LicenseState valueOf(final int value) {

            // Out-of-range input is read as IN_TRIAL, not ERROR.
            final LicenseState[] values = LicenseState.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : IN_TRIAL;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: IN_TRIAL 0 through ERROR 4.
            return this.ordinal();
        }
    }

    /**
     * 범용 SIP 서비스 타입.
     */
    public enum GenericSipServiceType {
        /** UDP. */ GENERIC_SIP_UDP,
        /** TCP. */ GENERIC_SIP_TCP,
        /** TLS. */ GENERIC_SIP_TLS,
        /** TCP-TLS. */ GENERIC_SIP_TCP_TLS;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 범용SIP 서비스 타입
         */
        public static GenericSipServiceType valueOf(final int value) {

            // Returns null for out-of-range input, so callers must null-check before use, for
            // example before switching on the result.
            final GenericSipServiceType[] values = GenericSipServiceType.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : null;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: GENERIC_SIP_UDP 0 through GENERIC_SIP_TCP_TLS 3.
            return this.ordinal();
        }
    }

    /**
     * SIP URI 스키마.
     */
    public enum UriScheme {
        /**
         * SIP URI 자동 선택.
         * <p>
         * GenericSIP 한정. UDP/TCP의 경우 sip,TLS의 경우 sips
         */
        SUPREE_SIPURISCHEME_BY_TRANSPORT,
        /** SIP URI =  sip. */ SUPREE_SIPURISCHEME_SIP,
        /** SIP URI =  sips. */ SUPREE_SIPURISCHEME_SIPS;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 종류
         */
        public static UriScheme valueOf(final int value) {

            // Returns null for out-of-range input; there is no default scheme.
            final UriScheme[] values = UriScheme.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : null;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: SUPREE_SIPURISCHEME_BY_TRANSPORT 0, SUPREE_SIPURISCHEME_SIP 1,
            // SUPREE_SIPURISCHEME_SIPS 2.
            return this.ordinal();
        }
    }

    /**
     * Media 종류.
     */
    public enum MediaTransport {
        /** RTP. */
        RTP,
        /** SRTP. */
        SRTP;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 미디어 종류
         */
        public static MediaTransport valueOf(final int value) {

            // Returns null for out-of-range input.
            final MediaTransport[] values = MediaTransport.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : null;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: RTP 0, SRTP 1.
            return this.ordinal();
        }

    }

    /**
     * 보안 Media 종류.
     */
    public enum MediaCrypto {
        /** AES_CM_128_HMAC_SHA1_32. */ AES_CM_128_HMAC_SHA1_32,
        /** AES_CM_128_HMAC_SHA1_80. */ AES_CM_128_HMAC_SHA1_80,
        /** AES_CM_128_NULL_AUTH. */ AES_CM_128_NULL_AUTH;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 미디어 암호 종류
         */
        public static MediaCrypto valueOf(final int value) {

            // Returns null for out-of-range input.
            final MediaCrypto[] values = MediaCrypto.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : null;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: AES_CM_128_HMAC_SHA1_32 0 through AES_CM_128_NULL_AUTH 2.
            return this.ordinal();
        }
    }

    /**
     * DTMF 종류.
     */
    public enum DTMFType {
        /** 인밴드. */ INBAND,
        /** 아웃 밴드. */ OUTBAND;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return DTMF 종류
         */
        public static DTMFType valueOf(final int value) {

            // Returns null for out-of-range input; getDtmfType below works on raw ints instead.
            final DTMFType[] values = DTMFType.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : null;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: INBAND 0, OUTBAND 1, the same numbering that getDtmfType tests for 1.
            return this.ordinal();
        }
    }

    /**
     * 서버 모드.
     */
    public enum ServerMode {
        /** 무효. */ INVALID,
        /** GENERIC_SIP. */ GENERIC_SIP,
        /** HIKARI_DENWA. */ HIKARI_DENWA,
        /** BREKEKE_PUSH. */ BREKEKE_PUSH;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 서버모드
         */
        public static ServerMode valueOf(final int value) {

            // Invalid codes fall back to INVALID, which has ordinal 0.
            final ServerMode[] values = ServerMode.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : INVALID;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: INVALID 0, GENERIC_SIP 1, HIKARI_DENWA 2, BREKEKE_PUSH 3.
            return this.ordinal();
        }
    }

    /**
     * 진동 모드.
     */
    public enum VibrationMode {
        /** 끄기. */ OFF,
        /** 켜기. */ ON,
        /** 매너 모드 시에만. */ SYSTEM;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 바이브레이션 모드
         */
        public static VibrationMode valueOf(final int value) {

            // Returns null for out-of-range input.
            final VibrationMode[] values = VibrationMode.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : null;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: OFF 0, ON 1, SYSTEM 2.
            return this.ordinal();
        }
    }

    /**
     * 등록 해제 모드.
     */
    public enum UnregisterMode {
        /** 등록 없음. */ INVALID,
        /** All Device. */ ALL,
        /** Switching device. */ ON,
        /** Other device. */ OFF;

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: INVALID 0, ALL 1, ON 2, OFF 3.
            return this.ordinal();
        }

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 미등록 모드
         */
        public static UnregisterMode valueOf(final int value) {

            // Invalid codes fall back to INVALID.
            final UnregisterMode[] values = UnregisterMode.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : INVALID;
        }
    }

    /**
     * 인증서 포맷 종류.
     */
    public enum CertFormatType {
        /** 인증서를 사용하지 않음. */ NO_CHECK,
        /** 시스템 인증서. */ SYSTEM,
        /** PEM. */ PEM,
        /** ASN1. */ ASN1,
        /** PKCS7 ASN1. */ PKCS7_ASN1,
        /** PKCS7 PEM. */ PKCS7_PEM,
        /** PKCS12. */ PKCS12;

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 증명서 포맷 종류
         */
        public static CertFormatType valueOf(final int value) {

            // Returns null for out-of-range input.
            final CertFormatType[] values = CertFormatType.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : null;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: NO_CHECK 0 through PKCS12 6.
            return this.ordinal();
        }
    }

    /**
     * 결과 코드.
     */
    public enum Result {
        /** 성공. */ SUCCESSFUL, ///< 성공
        /** 프로그램 예외. */ PROGRAM_ERROR, ///< 프로그램 예외
        /** 잘못된 파라미터. */ INVALID_PARAM, ///< 파라미터 부정
        /** 잘못된 호출 상태. */ INVALID_STATE, ///< 부정한 상태
        /** 잘못된 호출 ID. */ INVALID_ID, ///< 부정한 ID
        /** 잘못된 전화번호. */ INVALID_TELEPHONE_NUMBER,
        /** 지원되지 않음. */ UNSUPPORTED,
        /** 시스템 예외. */ SYSTEM_ERROR, ///< 시스템 예외
        /** 허가 거부. */ PERMISSION_DENIED, ///< 허가 거부
        /** 치명적인 에러. */ FATAL_ERROR, ///< 치명적인 에러
        /** 호출 컨트롤러와 레이아웃 컨트롤러의 접속이 끊어짐. */ SERVICE_DISCONNECTED, ///< 레이아웃 컨트롤러가 연결되지 않습니다.
        /** Wi-Fi 연결 해제. */ WIFI_DISCONNECTED, ///< 동작 중에 Wi-Fi는 연결을 해제하고 있습니다.
        /** 알려지지 않은 에러. */ UNKNOWN, ///< 불명한 에러입니다.
        /** 타임아웃. */ TIMEOUT, ///< 타임아웃
        /** 중지. */ ABORTED, ///< 취소
        /** 취소. */ CANCELLED, ///< 취소
        /** 비디오를 사용할 수 없음. */ VIDEO_UNAVAILABLE, ///< 비디오 기능을 사용할 수 없습니다.
        /** 매너 모드. */ MANNER_MODE, ///< 매너 모드
        /** MAC 주소를 찾을 수 없음. */ MAC_NOT_FOUND, ///< MAC주소를 취득할 수 없음
        /** 인증 파일을 찾을 수 없음. */ CERT_FILE_NOT_FOUND, ///< 인증파일이 찾을 수 없음
        /** 인증 파일 읽기 실패. */ CERT_FILE_READ_ERROR, ///< 인증파일의 READ실패
        /** SUPREE, SDK와 에러 코드에 연동에 사용. */

        /** supree: 내부 에러. */ SUPREE_PROGRAM_ERROR,   ///< supree:프로그램 에러
        /** supree: 시스템 에러. */ SUPREE_SYSTEM_ERROR, ///< supree:시스템 에러
        /** supree: 잘못된 파라미터. */ SUPREE_INVALID_PARAM,   ///< supree:부정한 파라미터
        /** supree: 초기화되지 않았습니다. */ SUPREE_NOT_INITIALIZED,    ///< supree:Engine이 초기화되지 않음
        /** supree: 잘못된 상태. */ SUPREE_INVALID_SERVICESTATE, ///< supree:부정한 서비스 상태
        /** supree: 잘못된 호출 상태. */ SUPREE_INVALID_SESSIONSTATE, ///< supree:부정한 호출 상태
        /** supree: 잘못된 호출 변경 상태. 시동 중이거나 해제 중 */ SUPREE_INVALID_CHANGEMEDIASTATE,   ///< supree:부정한 미디어 변경  상태
        /** supree: 내부 리소스 부족. */ SUPREE_INSUFFICIENT_RESOURCE,      ///< supree:내부 리소스 부족
        /** supree: 로컬 ID가 지정되지 않습니다. */ SUPREE_NOT_SET_LOCAL_ID,  ///< supree:로컬ID가 지정되어 있지 않음
        /** supree: 잘못된 로컬 ID. */ SUPREE_INVALID_LOCAL_ID, ///< supree:로컬ID가 부정
        /** supree: 잘못된 단말 포트. */ SUPREE_INVALID_LOCAL_PORT,        ///< supree:단말포트 번호가 부정
        /** supree: SIP 서버 주소가 지정되어 있지 않습니다. */ SUPREE_NOT_SET_SIP_SERVER_ADDRESS,   ///< supree:SIP서버 주소가 지정되어 있지 않음
        /** supree: 잘못된 SIP 서버 포트. */ SUPREE_INVALID_SIP_SERVER_PORT,        ///< supree:SIP서버 포트 번호가 부정
        /** supree: 네트워크 인터페이스를 사용할 수 없음. */ SUPREE_NETWORK_IF_NOT_FOUND,  ///< supree:네트워크 인터페이스가 없음
        /** supree: 주소 지정 체계가 유효하지 않음. */ SUPREE_UNSUPPORTED_ADDRESSFAMILY,    ///< supree:지원주소 패밀리가 아님
        /** supree: 지원되지 않는 SIP URI 구성표. */ SUPREE_UNSUPPORTED_SIPURISCHEME,     ///< supree:SIPURI 스킴이 지원하지 않는
        /** supree: 잘못된 SIP 등록 유효 기간. */ SUPREE_INVALID_SIP_REGISTER_EXPIRE_TIME,   ///< supree:SIP등록 만기 시간이 부정
        /** supree: 잘못된 SIP 유효 기간의 최소 시간. */ SUPREE_INVALID_SIP_MIN_SESSION_EXPIRE_TIME,
        /** supree: 잘못된 SIP 유효 시간. */ SUPREE_INVALID_SIP_SESSION_EXPIRE_TIME,
        /** supree: 보안 정보가 올바르지 않습니다. */ SUPREE_INVALID_TLS_PARAM, ///< supree:보안 정보가 부정
        /** supree: HGW가 존재하지 않습니다. */ SUPREE_HGW_NOT_FOUND,   ///< supree:HGW가 없음
        /** supree: HGW에 이미 사용된 전화번호입니다. */ SUPREE_HGW_TEL_NUM_WAS_ALREADY_USING,      ///< supree:HGW로 인식한 내선번호의 중복 사용
        /** supree: 네트워크 링크 다운. */ SUPREE_NETWORK_LINKDOWN,          ///< supree:네트워크 링크 다운
        /** supree: SIP 포트가 사용 중입니다. */ SUPREE_SIP_PORT_IN_USE,     ///< supree:SIP포트가 사용 중
        /** supree: 등록 시간 초과. */ SUPREE_REGISTER_TIMEOUT,          ///< supree:등록 시간 초과
        /** supree: 등록 실패. */ SUPREE_REGISTER_FAILED,           ///< supree:등록 실패
        /** supree: SIP 인증 실패. */ SUPREE_SIP_AUTH_FAILED,            ///< supree:SIP인증 실패
        /** supree: 잘못된 상대 전화번호. */ SUPREE_INVALID_REMOTE_ID,        ///< supree:부정한 원격ID

        /**     응답 코드     */
        /** supree: Busy(486). */ SUPREE_BUSY,                        ///< supree:Busy(486)
        /** supree: Not found(404). */ SUPREE_NO_ANSWER,                   ///< supree:Not found(404)
        /** supree: Not acceptable(406). */ SUPREE_NOT_ACCEPTABLE,              ///< supree:Not acceptable(406)
        /** supree: Bad request(400). */ SUPREE_BAD_REQUEST,                 ///< supree:Bad request(400)
        /** supree: Forbidden(403). */ SUPREE_FORBIDDEN,                     ///< supree:Forbidden(403)
        /** supree: Service Temporarily Unavailable(500). */ SUPREE_SERVICE_CONGESTION,             ///< supree:Service Temporarily Unavailable(500)
        /** supree: Temporarily Not available(480). */ SUPREE_RESTRICTED,                  ///< supree:Temporarily Not available(480)
        /** supree: Bad Extension(420). */ SUPREE_NOT_IN_CAPABILITIES,
        /** supree: 잘못된 오디오 코덱 리스트. */ SUPREE_INVALID_AUDIO_ENCODING_LIST,   ///< supree:부정한 오디오 인코드 리스트
        /** supree: 잘못된 오디오 코덱 정보. */ SUPREE_INVALID_AUDIO_ENCODING_INFO,      ///< supree:부정한 오디오 인코드 정보
        /** supree: 잘못된 오디오 암호 목록. */ SUPREE_INVALID_AUDIO_CRYPTO_LIST,        ///< supree:부정한 오디오 암호 목록
        /** supree: 유효하지 않은 비디오 코덱 목록. */ SUPREE_INVALID_VIDEO_ENCODING_LIST,   ///< supree:부정한 영상 인코드 리스트
        /** supree: 잘못된 비디오 코덱 정보. */ SUPREE_INVALID_VIDEO_ENCODING_INFO,      ///< supree:부정한 영상 인코드 정보
        /** supree: 잘못된 비디오 암호 목록. */ SUPREE_INVALID_VIDEO_CRYPTO_LIST,        ///< supree:부정한 영상 암호 목록
        /** supree: 잘못된 사용자 암호 이름. */ SUPREE_INVALID_USER_CRYPTO_NAME,        ///< supree:부정한 사용자 암호 이름
        /** supree: 중복된 Payload Type입니다. */ SUPREE_DUPLICATED_PAYLOAD_TYPE,       ///< supree:페이로드 타입 중복
        /** supree: Dynamic Payload Type이 없습니다. */ SUPREE_NO_AVAILABLE_DYNAMIC_PAYLOAD_TYPE,  ///< supree:다이나믹 페이로드 타입이 얻을 수 없음
        /** supree: 잘못된 애플 리케이션 형식. */ SUPREE_INVALID_APPLICATION_FORMAT, ///< supree:부정한 애플리케이션 포맷
        /** supree: 잘못된 어플리케이션 전송 형식. */ SUPREE_INVALID_APPLICATION_TRANSPORT,         ///< supree:부정한 애플리케이션 전송 형식
        /** supree: 잘못된 애플리케이션 밴드. */ SUPREE_INVALID_APPLICATION_BANDWIDTH,     ///< supree:부정한 애플리케이션 밴드폭
        /** supree: 잘못된 애플리케이션 사용자 포트 번호. */ SUPREE_INVALID_APPLICATION_USER_PORT,     ///< supree:부정한 애플리케이션 옵션 포트 번호
        /** [HIKARIDENWA][UNI2]: 부정한 fallback codec list format(audio only 요구). */ SUPREE_INVALID_AUDIO_FALLBACK_LIST_HIKARIDENWAUNI2,
        /** [HIKARIDENWA][UNI2]: 부정한 fallback codec list format(video only 요구). */ SUPREE_INVALID_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2,           ///< HIKARIDENWA/UNI2:부정한 fallback codec list format(video only 요구)
        /** [HIKARIDENWA][UNI2]: 부정한 fallback codec list format(audio/video 요구). */ SUPREE_INVALID_AUDIO_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2,       ///< HIKARIDENWA/UNI2:부정한 fallback codec list format(audio&video 오디오 앤드 비디오 미디어 요구)
        /** [HIKARIDENWA][UNI2]: PCMU fallback codec list. */ SUPREE_INVALID_AUDIO_FALLBACK_LIST_PCMU_HIKARIDENWAUNI2,      ///< HIKARIDENWA/UNI2 :fallback codec list PCMU codec
        /** [HIKARIDENWA][UNI2]: 지원되지 않는 미디어. */ SUPREE_UNSUPPORTED_MEDIA_HIKARIDENWAUNI2,
        /** [HIKARIDENWA][UNI2]: 지원되지 않는 bandwidth. */ SUPREE_UNSUPPORTED_BANDWIDTH_HIKARIDENWAUNI2,               ///< HIKARIDENWA/UNI2:fallback bandwidth
        /** Emergency call의 오디오/비디오 미디어 요구. */ SUPREE_INVALID_MEDIATYPE_IN_EMERGENCY_CALL,     ///< Emergency call의 오디오 / 비디오 미디어 요구
        /** Too many media lines for the specified application. */ SUPREE_TOO_MANY_MEDIA_LINES,     ///< 미디어 줄 너무 많은
        /** Media callback failed. */ SUPREE_MEDIA_CALLBACK_FAILED,
        /** Incompatible network protocols. */ SUPREE_INCOMPATIBLE_NETWORK_PROTOCOL,        ///< supree:SDP 체크:호분에서 네트워크 연결이 부적합 (PEER UDP -> Own TCP or ICE)
        /** Incompatible network address formats. */ SUPREE_INCOMPATIBLE_NETWORK_ADDRESS_FORMATS,   ///< supree:SDP 체크:호스트 필드 부조화 (UNICAST <-> MULTICAST)
        /** Incompatible transport protocols. */ SUPREE_INCOMPATIBLE_TRANSPORT_PROTOCOL,   ///< supree:SDP 체크:RTP와 SRTP 부조화
        /** Incompatible crypto types. */ SUPREE_INCOMPATIBLE_CRYPTO_TYPE,      ///< supree:SDP 체크:Crypto type 부조화
        /** Media type not available. */ SUPREE_MEDIA_TYPE_NOT_AVAILABLE,          ///< supree:SDP 체크:미디어 타입 연결에 미대응
        /** Incompatible media format. */ SUPREE_INCOMPATIBLE_MEDIA_FORMAT,          ///< supree:SDP 체크:미디어 포맷 연결에 미대응
        /**
         * 대역 부족.
         */
        SUPREE_INSUFFICIENT_BANDWIDTH,
        /**
         * Cannot listen on the preset port in audio or video stream.
         * 오디오 또는 비디오 스트림에서 미리 설정된 포트를 listen할 수 없습니다.
         */
        SUPREE_APPLICATION_MEDIA_PORT_IN_USE,
        /**
         * Lose connection in audio or video stream.
         * 오디오 또는 비디오 스트림에 연결을 잃고 있습니다.
         */
        SUPREE_APPLICATION_MEDIA_DISCONNECTED,
        /** 애플리케이션 미디어가 중단되었습니다. */
        SUPREE_APPLICATION_MEDIA_ABORTED,
        /**
         * From here to the end, each block follows one source family: SFAE and SFVE constants,
         * then SFLC license constants. getErrorCode gives each family its own hundreds range.
         */
        SUPREE_UNKNOWN, ///< supree:알수없는에러
        SFAE_PROGRAM_ERROR, // < sdk:프로그램 예외
        SFAE_SYSTEM_ERROR,
        SFAE_INVALID_PARAM, // < sdk:잘못된 파라미터 수신
        SFAE_INVALID_STATE, // < 잘못된 상태에서 API를 호출했습니다.
        SFAE_UNSUPPORTED, // < 지원되지 않는 과정
        SFAE_INSUFFICIENT_MEMORY, // < 메모리 부족
        SFAE_INSUFFICIENT_BUFFER, // < 버퍼 부족
        SFAE_NETWORK_ERROR, // < 네트워크 접속 에러
        SFAE_CODEC_ERROR,// < 코덱 에러
        SFAE_DEVICE_ERROR,// < 오디오 디바이스 에러
        SFAE_FORMAT_ERROR, // < 잘못된 형식
        SFAE_FILE_NOT_FOUND, // < 파일을 찾을 수 없습니다
        SFAE_FILE_WRITE_ERROR, // < 녹음 등에서 데이터를 파일에 보낼 수없는 상태.
        SFAE_FILE_READ_ERROR,
        SFAE_LIMITED, // < 오디오 기능 일부가 제한되어 있습니다
        SFAE_ICE_ERROR, // < ICE 간의 일반 오류
        SFAE_ICE_NO_CANDIDATE, // < ICE 후보를 찾을 수 없습니다.
        SFAE_FATAL_ERROR, // < sdk:치명적 예외
        SFAE_OTHER, // < 기타 에러
        SFVE_PROGRAM_ERROR, /// < sdk:프로그램 예외
        SFVE_SYSTEM_ERROR,
        SFVE_INVALID_PARAM, // < sdk:부정한 파라미터가 왔습니다.
        SFVE_INVALID_STATE, // < 부정한 상태에서 API를 호출했습니다.
        SFVE_UNSUPPORTED, //< 지원되지 않는 조작입니다.
        SFVE_INSUFFICIENT_MEMORY, //< 메모리 부족
        SFVE_INSUFFICIENT_BUFFER, //< 버퍼 부족
        SFVE_NETWORK_ERROR, //< 네트워크 접속 에러
        SFVE_CODEC_ERROR, //< 코덱 에러
        SFVE_DEVICE_ERROR, //< 비디오 디바이스 에러
        SFVE_FORMAT_ERROR, //< 부정한 포맷이었습니다.
        SFVE_FILE_NOT_FOUND, //< 파일을 찾을 수 없습니다.
        SFVE_FILE_WRITE_ERROR, //< 녹화 등으로 데이터가 파일에 쓰는 것이 불가능한 상태입니다.
        SFVE_FILE_READ_ERROR,
        SFVE_LIMITED, //< 비디오 기능 중 일부만 제한되어 있습니다.
        SFVE_TIMEOUT, //< 타임아웃
        SFVE_OVERFLOW, //< 이상량의 네트워크 패킷을 수신했습니다.
        SFVE_DEVICE_NOT_FOUND, //< 비디오 디바이스를 찾을 수 없었습니다.
        SFVE_VIEW_ERROR, //< 비디오 표시에서 에러가 발생했습니다.
        SFVE_INCOMPATIBLE, //< 코덱이 일치하지 않습니다.
        SFVE_FATAL_ERROR, //< sdk:fatal예외
        SFVE_OTHER, //< 기타 에러
        // 라이센스 에러
        SFLC_TRIAL, //< 트라이얼 중
        SFLC_TEMPORARY_TRIAL, //< 트라이얼 기간은 아직 남아 있지만 인터넷에 연결할 수 없으며 서버와 교섭되지 않음 그래서 FeatureLock에 접속할 수없는 상태
        SFLC_TRIAL_EXPIRED, //< 트라이얼 기한 만료.
        SFLC_NEED_VERSION_UP, //< Featurelock에 접속할 수 있지만 버전이 낮다
        SFLC_AUTH_ERROR, //< 인증 오류가 발생했습니다
        SFLC_PROGRAM_ERROR, //< sdk:프로그램 예외
        SFLC_INVALID_PARAM, //< 잘못된 파라미터를받은 적이 있습니다.
        SFLC_INVALID_STATE, //< 잘못된 상태에서 API를 호출했습니다.
        SFLC_INSUFFICIENT_RESOURCE, //< 내부 리소스 부족
        SFLC_UNSUPPORTED, //< 지원되지 않는 조작입니다.
        SFLC_ABORTED, //< 취소했습니다.
        SFLC_IN_PROGRESS, //< 처리 중입니다.
        SFLC_NOT_FOUND, //< 키를 찾을 수 없습니다 (DeLicense에서 복귀 한 경우)
        SFLC_SYSTEM_ERROR, //< 시스템 에러가 발생했습니다
        SFLC_NETWORK_ERROR, //< 네트워크에 접속할 수 없습니다.
        SFLC_REQUEST_TIMEOUT, //< 서버와의 통신시에 타임아웃이 발생했습니다.
        SFLC_SYNTAX_ERROR, //< 요구 형식이 잘못되었습니다.
        SFLC_SERVER_ERROR, //< 원인 불명의 서버 에러가 발생했습니다.
        SFLC_BAD_REQUEST, //< 요구 데이터가 이상합니다.
        SFLC_BAD_APIKEY, //< APIKEY가 무효입니다.
        SFLC_BAD_WEBKEY, //< WebLicensekey가 무효입니다
        SFLC_ILLEGAL_GUID, //< GUID가 무효입니다.
        SFLC_FORBIDDEN, //< 인증에 실패했습니다.
        SFLC_PAYMENT_REQUIRED, //< 결제가 필요합니다.
        SFLC_SERVER_UNSUPPORTED, //< 서버 버전이 요구 데이터를 서포트하고 있지 않습니다
        SFLC_DB_ERROR, //< 서버의 데이터베이스에서 에러가 발생했습니다.
        SFLC_ILLEGAL_VERSION, //< 버전 정보가 이상합니다.
        SFLC_OLD_VERSION, //< SDK 버전이 낮습니다.
        SFLC_INVALID_PROMOTION_CODE, // 프로모션 코드가 유효하지 않습니다.
        SFLC_PROMOTION_CODE_ALREADY_USED, // 프로모션 코드가 이미 사용되었습니다.
        SFLC_UNKNOWN, //< 서버가 이상 응답을 반환했습니다.
        SFLC_OTHER; //< 기타 에러

        /**
         * 코드 취득.
         *
         * @param value int
         * @return 결과코드
         */
        public static Result valueOf(final int value) {

            // Out-of-range input maps to UNKNOWN. Because this works on ordinals, it is not the
            // inverse of getErrorCode; use toValue for that round trip.
            final Result[] values = Result.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : UNKNOWN;
        }

        /**
         * 에러 코드를 반환합니다.
         *
         * @return 유일한 에러 코드
         */
        public int getErrorCode() {

            // Each constant gets a fixed, stable code that does not depend on declaration order: 0
            // to 19 are general, 99 is UNKNOWN, 1xx are SUPREE, 2xx are SFAE, 3xx are SFVE and 4xx
            // are SFLC. The x90 and x99 codes are reserved for fatal, unknown and other catch-all
            // cases.
            final int code;
            // Code numbers do not follow declaration order. For example, VIDEO_UNAVAILABLE is 4
            // even though it is declared later in the enum.
            switch (this) {

                case SUCCESSFUL :
                    code = 0;
                    break;
                case PROGRAM_ERROR :
                    code = 1;
                    break;
                case INVALID_PARAM :
                    code = 2;
                    break;
                case INVALID_STATE :
                    code = 3;
                    break;
                case VIDEO_UNAVAILABLE :
                    code = 4;
                    break;
                case INVALID_TELEPHONE_NUMBER :
                    code = 5;
                    break;
                case UNSUPPORTED :
                    code = 6;
                    break;
                case SYSTEM_ERROR :
                    code = 7;
                    break;
                case PERMISSION_DENIED :
                    code = 8;
                    break;
                case FATAL_ERROR :
                    code = 9;
                    break;
                case SERVICE_DISCONNECTED :
                    code = 10;
                    break;
                case WIFI_DISCONNECTED :
                    code = 11;
                    break;
                case TIMEOUT :
                    code = 12;
                    break;
                case ABORTED :
                    code = 13;
                    break;
                case CANCELLED :
                    code = 14;
                    break;
                case MANNER_MODE :
                    code = 15;
                    break;
                case MAC_NOT_FOUND :
                    code = 16;
                    break;
                case CERT_FILE_NOT_FOUND :
                    code = 17;
                    break;
                case CERT_FILE_READ_ERROR :
                    code = 18;
                    break;
                case INVALID_ID :
                    code = 19;
                    break;
                case UNKNOWN :
                    code = 99;
                    break;
                case SUPREE_PROGRAM_ERROR :
                    code = 101;
                    break;
                case SUPREE_SYSTEM_ERROR :
                    code = 102;
                    break;
                case SUPREE_INVALID_PARAM :
                    code = 103;
                    break;
                case SUPREE_NOT_INITIALIZED :
                    code = 104;
                    break;
                case SUPREE_INVALID_SERVICESTATE :
                    code = 105;
                    break;
                case SUPREE_INVALID_SESSIONSTATE :
                    code = 106;
                    break;
                case SUPREE_INVALID_CHANGEMEDIASTATE :
                    code = 107;
                    break;
                case SUPREE_INSUFFICIENT_RESOURCE :
                    code = 108;
                    break;
                case SUPREE_NOT_SET_LOCAL_ID :
                    code = 109;
                    break;
                case SUPREE_INVALID_LOCAL_ID :
                    code = 110;
                    break;
                case SUPREE_INVALID_LOCAL_PORT :
                    code = 111;
                    break;
                case SUPREE_NOT_SET_SIP_SERVER_ADDRESS :
                    code = 112;
                    break;
                case SUPREE_INVALID_SIP_SERVER_PORT :
                    code = 113;
                    break;
                case SUPREE_NETWORK_IF_NOT_FOUND :
                    code = 114;
                    break;
                case SUPREE_UNSUPPORTED_ADDRESSFAMILY :
                    code = 115;
                    break;
                case SUPREE_UNSUPPORTED_SIPURISCHEME :
                    code = 116;
                    break;
                case SUPREE_INVALID_SIP_REGISTER_EXPIRE_TIME :
                    code = 117;
                    break;
                case SUPREE_INVALID_SIP_MIN_SESSION_EXPIRE_TIME :
                    code = 118;
                    break;
                case SUPREE_INVALID_SIP_SESSION_EXPIRE_TIME :
                    code = 119;
                    break;
                case SUPREE_INVALID_TLS_PARAM :
                    code = 120;
                    break;
                case SUPREE_HGW_NOT_FOUND :
                    code = 121;
                    break;
                case SUPREE_HGW_TEL_NUM_WAS_ALREADY_USING :
                    code = 122;
                    break;
                case SUPREE_NETWORK_LINKDOWN :
                    code = 123;
                    break;
                case SUPREE_SIP_PORT_IN_USE :
                    code = 124;
                    break;
                case SUPREE_REGISTER_TIMEOUT :
                    code = 125;
                    break;
                case SUPREE_REGISTER_FAILED :
                    code = 126;
                    break;
                case SUPREE_SIP_AUTH_FAILED :
                    code = 127;
                    break;
                case SUPREE_INVALID_REMOTE_ID :
                    code = 128;
                    break;
                case SUPREE_BUSY :
                    code = 129;
                    break;
                case SUPREE_NO_ANSWER :
                    code = 130;
                    break;
                case SUPREE_NOT_ACCEPTABLE :
                    code = 131;
                    break;
                case SUPREE_BAD_REQUEST :
                    code = 132;
                    break;
                case SUPREE_FORBIDDEN :
                    code = 133;
                    break;
                case SUPREE_SERVICE_CONGESTION :
                    code = 134;
                    break;
                case SUPREE_RESTRICTED :
                    code = 135;
                    break;
                case SUPREE_NOT_IN_CAPABILITIES :
                    code = 136;
                    break;
                case SUPREE_INVALID_AUDIO_ENCODING_LIST :
                    code = 137;
                    break;
                case SUPREE_INVALID_AUDIO_ENCODING_INFO :
                    code = 138;
                    break;
                case SUPREE_INVALID_AUDIO_CRYPTO_LIST :
                    code = 139;
                    break;
                case SUPREE_INVALID_VIDEO_ENCODING_LIST :
                    code = 140;
                    break;
                case SUPREE_INVALID_VIDEO_ENCODING_INFO :
                    code = 141;
                    break;
                case SUPREE_INVALID_VIDEO_CRYPTO_LIST :
                    code = 142;
                    break;
                case SUPREE_INVALID_USER_CRYPTO_NAME :
                    code = 143;
                    break;
                case SUPREE_DUPLICATED_PAYLOAD_TYPE :
                    code = 144;
                    break;
                case SUPREE_NO_AVAILABLE_DYNAMIC_PAYLOAD_TYPE :
                    code = 145;
                    break;
                case SUPREE_INVALID_APPLICATION_FORMAT :
                    code = 146;
                    break;
                case SUPREE_INVALID_APPLICATION_TRANSPORT :
                    code = 147;
                    break;
                case SUPREE_INVALID_APPLICATION_BANDWIDTH :
                    code = 148;
                    break;
                case SUPREE_INVALID_APPLICATION_USER_PORT :
                    code = 149;
                    break;
                case SUPREE_INVALID_AUDIO_FALLBACK_LIST_HIKARIDENWAUNI2 :
                    code = 150;
                    break;
                case SUPREE_INVALID_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2 :
                    code = 151;
                    break;
                case SUPREE_INVALID_AUDIO_VIDEO_FALLBACK_LIST_HIKARIDENWAUNI2 :
                    code = 152;
                    break;
                case SUPREE_INVALID_AUDIO_FALLBACK_LIST_PCMU_HIKARIDENWAUNI2 :
                    code = 153;
                    break;
                case SUPREE_UNSUPPORTED_MEDIA_HIKARIDENWAUNI2 :
                    code = 154;
                    break;
                case SUPREE_UNSUPPORTED_BANDWIDTH_HIKARIDENWAUNI2 :
                    code = 155;
                    break;
                case SUPREE_INVALID_MEDIATYPE_IN_EMERGENCY_CALL :
                    code = 156;
                    break;
                case SUPREE_TOO_MANY_MEDIA_LINES :
                    code = 157;
                    break;
                case SUPREE_MEDIA_CALLBACK_FAILED :
                    code = 158;
                    break;
                case SUPREE_INCOMPATIBLE_NETWORK_PROTOCOL :
                    code = 159;
                    break;
                case SUPREE_INCOMPATIBLE_NETWORK_ADDRESS_FORMATS :
                    code = 160;
                    break;
                case SUPREE_INCOMPATIBLE_TRANSPORT_PROTOCOL :
                    code = 161;
                    break;
                case SUPREE_INCOMPATIBLE_CRYPTO_TYPE :
                    code = 162;
                    break;
                case SUPREE_MEDIA_TYPE_NOT_AVAILABLE :
                    code = 163;
                    break;
                case SUPREE_INCOMPATIBLE_MEDIA_FORMAT :
                    code = 164;
                    break;
                case SUPREE_INSUFFICIENT_BANDWIDTH :
                    code = 165;
                    break;
                case SUPREE_APPLICATION_MEDIA_PORT_IN_USE :
                    code = 166;
                    break;
                case SUPREE_APPLICATION_MEDIA_DISCONNECTED :
                    code = 167;
                    break;
                case SUPREE_APPLICATION_MEDIA_ABORTED :
                    code = 168;
                    break;
                case SUPREE_UNKNOWN :
                    code = 199;
                    break;
                case SFAE_PROGRAM_ERROR :
                    code = 201;
                    break;
                case SFAE_SYSTEM_ERROR :
                    code = 202;
                    break;
                case SFAE_INVALID_PARAM :
                    code = 203;
                    break;
                case SFAE_INVALID_STATE :
                    code = 204;
                    break;
                case SFAE_UNSUPPORTED :
                    code = 205;
                    break;
                case SFAE_INSUFFICIENT_MEMORY :
                    code = 206;
                    break;
                case SFAE_INSUFFICIENT_BUFFER :
                    code = 207;
                    break;
                case SFAE_NETWORK_ERROR :
                    code = 208;
                    break;
                case SFAE_CODEC_ERROR :
                    code = 209;
                    break;
                case SFAE_DEVICE_ERROR :
                    code = 210;
                    break;
                case SFAE_FORMAT_ERROR :
                    code = 211;
                    break;
                case SFAE_FILE_NOT_FOUND :
                    code = 212;
                    break;
                case SFAE_FILE_WRITE_ERROR :
                    code = 213;
                    break;
                case SFAE_FILE_READ_ERROR :
                    code = 214;
                    break;
                case SFAE_LIMITED :
                    code = 215;
                    break;
                case SFAE_ICE_ERROR :
                    code = 216;
                    break;
                case SFAE_ICE_NO_CANDIDATE :
                    code = 217;
                    break;
                case SFAE_FATAL_ERROR :
                    code = 290;
                    break;
                case SFAE_OTHER :
                    code = 299;
                    break;
                case SFVE_PROGRAM_ERROR :
                    code = 301;
                    break;
                case SFVE_SYSTEM_ERROR :
                    code = 302;
                    break;
                case SFVE_INVALID_PARAM :
                    code = 303;
                    break;
                case SFVE_INVALID_STATE :
                    code = 304;
                    break;
                case SFVE_UNSUPPORTED :
                    code = 305;
                    break;
                case SFVE_INSUFFICIENT_MEMORY :
                    code = 306;
                    break;
                case SFVE_INSUFFICIENT_BUFFER :
                    code = 307;
                    break;
                case SFVE_NETWORK_ERROR :
                    code = 308;
                    break;
                case SFVE_CODEC_ERROR :
                    code = 309;
                    break;
                case SFVE_DEVICE_ERROR :
                    code = 310;
                    break;
                case SFVE_FORMAT_ERROR :
                    code = 311;
                    break;
                case SFVE_FILE_NOT_FOUND :
                    code = 312;
                    break;
                case SFVE_FILE_WRITE_ERROR :
                    code = 313;
                    break;
                case SFVE_FILE_READ_ERROR :
                    code = 314;
                    break;
                case SFVE_LIMITED :
                    code = 315;
                    break;
                case SFVE_TIMEOUT :
                    code = 316;
                    break;
                case SFVE_OVERFLOW :
                    code = 317;
                    break;
                case SFVE_DEVICE_NOT_FOUND :
                    code = 318;
                    break;
                case SFVE_VIEW_ERROR :
                    code = 319;
                    break;
                case SFVE_INCOMPATIBLE :
                    code = 320;
                    break;
                case SFVE_FATAL_ERROR :
                    code = 390;
                    break;
                case SFVE_OTHER :
                    code = 399;
                    break;
                case SFLC_TRIAL :
                    code = 401;
                    break;
                case SFLC_TEMPORARY_TRIAL :
                    code = 402;
                    break;
                case SFLC_TRIAL_EXPIRED :
                    code = 403;
                    break;
                case SFLC_NEED_VERSION_UP :
                    code = 404;
                    break;
                case SFLC_AUTH_ERROR :
                    code = 405;
                    break;
                case SFLC_PROGRAM_ERROR :
                    code = 406;
                    break;
                case SFLC_INVALID_PARAM :
                    code = 407;
                    break;
                case SFLC_INVALID_STATE :
                    code = 408;
                    break;
                case SFLC_INSUFFICIENT_RESOURCE :
                    code = 409;
                    break;
                case SFLC_UNSUPPORTED :
                    code = 410;
                    break;
                case SFLC_ABORTED :
                    code = 411;
                    break;
                case SFLC_IN_PROGRESS :
                    code = 412;
                    break;
                case SFLC_NOT_FOUND :
                    code = 413;
                    break;
                case SFLC_SYSTEM_ERROR :
                    code = 414;
                    break;
                case SFLC_NETWORK_ERROR :
                    code = 415;
                    break;
                case SFLC_REQUEST_TIMEOUT :
                    code = 416;
                    break;
                case SFLC_SYNTAX_ERROR :
                    code = 417;
                    break;
                case SFLC_SERVER_ERROR :
                    code = 418;
                    break;
                case SFLC_BAD_REQUEST :
                    code = 419;
                    break;
                case SFLC_BAD_APIKEY :
                    code = 420;
                    break;
                case SFLC_BAD_WEBKEY :
                    code = 421;
                    break;
                case SFLC_ILLEGAL_GUID :
                    code = 422;
                    break;
                case SFLC_FORBIDDEN :
                    code = 423;
                    break;
                case SFLC_PAYMENT_REQUIRED :
                    code = 424;
                    break;
                case SFLC_SERVER_UNSUPPORTED :
                    code = 425;
                    break;
                case SFLC_DB_ERROR :
                    code = 426;
                    break;
                case SFLC_ILLEGAL_VERSION :
                    code = 427;
                    break;
                case SFLC_OLD_VERSION :
                    code = 428;
                    break;
                case SFLC_INVALID_PROMOTION_CODE :
                    code = 429;
                    break;
                case SFLC_PROMOTION_CODE_ALREADY_USED :
                    code = 430;
                    break;
                case SFLC_UNKNOWN :
                    code = 490;
                    break;
                case SFLC_OTHER :
                    code = 499;
                    break;
                // Any constant without a case reports 999. Add a case when adding a constant, or it
                // will share this code.
                default :
                    code = 999;
                    break;
            }

            return code;
        }

        /**
         * 대응하는 에러 문자열의 리소스ID 취득.
         *
         * @return 리소스ID
         */
        int getStringResourceId() {

            // Maps to an Android string resource. Only SUCCESSFUL returns -1, meaning there is no
            // message; callers must check for it before resolving the id.
            final int id;
            switch (this) {

                case SUCCESSFUL :
                    id = -1;
                    break;

                case VIDEO_UNAVAILABLE :
                    id = R.string.error_callcontroller_video_unavailable;
                    break;

                case INVALID_TELEPHONE_NUMBER :
                    id = R.string.error_callcontroller_invalid_telephone_number;
                    break;

                case WIFI_DISCONNECTED :
                    id = R.string.error_callcontroller_network_disconnected;
                    break;

                case ABORTED :
                case CANCELLED :
                    id = R.string.error_callcontroller_cancelled;
                    break;

                case MANNER_MODE :
                    id = R.string.error_callcontroller_manner_mode;
                    break;

                // Grouped cases fall through to a single message: these network-related codes all
                // share error_supree_network_error.
                case MAC_NOT_FOUND :

                    // supree
                case SUPREE_NETWORK_IF_NOT_FOUND :
                case SUPREE_NETWORK_LINKDOWN :
                case SUPREE_INCOMPATIBLE_NETWORK_PROTOCOL :
                case SUPREE_INCOMPATIBLE_NETWORK_ADDRESS_FORMATS :
                    // sflc

                case SFLC_NETWORK_ERROR :
                    id = R.string.error_supree_network_error;
                    break;

                case CERT_FILE_NOT_FOUND :
                    id = R.string.error_callcontroller_cert_file_not_found;
                    break;

                case CERT_FILE_READ_ERROR :
                    id = R.string.error_callcontroller_cert_file_read_error;
                    break;

                    // supree
                case SUPREE_INSUFFICIENT_RESOURCE :
                    // sfae

                case SFAE_INSUFFICIENT_MEMORY :
                    // sfve

                case SFVE_INSUFFICIENT_MEMORY :
                    // sflc

                case SFLC_INSUFFICIENT_RESOURCE :
                    // Resource shortages reported by any family share one message.
                    id = R.string.error_insufficient_resource;
                    break;

                case SUPREE_NOT_SET_LOCAL_ID :
                    id = R.string.error_supree_not_set_local_id;
                    break;

                case SUPREE_INVALID_LOCAL_ID :
                    id = R.string.error_supree_invalid_local_id;
                    break;

                // Local-port and server-port errors share one message.
                case SUPREE_INVALID_LOCAL_PORT :
                case SUPREE_INVALID_SIP_SERVER_PORT :
                    id = R.string.error_supree_invalid_port_number;
                    break;

                case SUPREE_NOT_SET_SIP_SERVER_ADDRESS :
                    id = R.string.error_supree_not_set_sip_server_address;
                    break;

                case SUPREE_INVALID_TLS_PARAM :
                    id = R.string.error_supree_invalid_tls_param;
                    break;

                case SUPREE_HGW_NOT_FOUND :
                    id = R.string.error_supree_hgw_not_found;
                    break;

                case SUPREE_HGW_TEL_NUM_WAS_ALREADY_USING :
                    id = R.string.error_supree_ext_num_was_already_using;
                    break;

                case SUPREE_SIP_PORT_IN_USE :
                    id = R.string.error_supree_sip_port_in_use;
                    break;

                case SUPREE_REGISTER_TIMEOUT :
                    id = R.string.error_supree_register_timeout;
                    break;

                case SUPREE_REGISTER_FAILED :
                    id = R.string.error_supree_register_failed;
                    break;

                case SUPREE_SIP_AUTH_FAILED :
                    id = R.string.error_supree_sip_auth_failed;
                    break;

                case SUPREE_INVALID_REMOTE_ID :
                    id = R.string.error_supree_invalid_remote_id;
                    break;

                case SUPREE_BUSY :
                    id = R.string.error_supree_busy;
                    break;

                case SUPREE_NO_ANSWER :
                    id = R.string.error_supree_no_answer;
                    break;

                case SUPREE_NOT_ACCEPTABLE :
                    id = R.string.error_supree_not_acceptable;
                    break;

                case SUPREE_BAD_REQUEST :
                    id = R.string.error_supree_bad_request;
                    break;

                case SUPREE_FORBIDDEN :
                    id = R.string.error_supree_forbidden;
                    break;

                case SUPREE_SERVICE_CONGESTION :
                    id = R.string.error_supree_service_congestion;
                    break;

                case SUPREE_RESTRICTED :
                    id = R.string.error_supree_restricted;
                    break;

                case SUPREE_INCOMPATIBLE_TRANSPORT_PROTOCOL :
                    id = R.string.error_supree_incompatible_transport_protocol;
                    break;

                case SUPREE_INCOMPATIBLE_CRYPTO_TYPE :
                    id = R.string.error_supree_incompatible_crypt_type;
                    break;

                // Both SDP media mismatches share one unsupported-media message.
                case SUPREE_MEDIA_TYPE_NOT_AVAILABLE :
                case SUPREE_INCOMPATIBLE_MEDIA_FORMAT :
                    id = R.string.error_supree_unsupoorted_mediatype;
                    break;

                    // sfae
                case SFAE_NETWORK_ERROR :
                    // sfve

                case SFVE_NETWORK_ERROR :
                    // Audio and video network errors share error_network_error, which is separate
                    // from the SUPREE network message above.
                    id = R.string.error_network_error;
                    break;

                case SFAE_DEVICE_ERROR :
                    id = R.string.error_sfae_device_error;
                    break;

                case SFAE_FILE_WRITE_ERROR :
                    id = R.string.error_sfae_file_write_error;
                    break;

                case SFAE_FILE_READ_ERROR :
                    id = R.string.error_sfae_file_read_error;
                    break;

                // Both ICE failures share one message.
                case SFAE_ICE_ERROR :
                case SFAE_ICE_NO_CANDIDATE :
                    id = R.string.error_sfae_ice_error;
                    break;

                case SFVE_DEVICE_ERROR :
                    id = R.string.error_sfve_device_error;
                    break;

                case SFVE_DEVICE_NOT_FOUND :
                    id = R.string.error_sfve_device_not_found;
                    break;

                case SFVE_INCOMPATIBLE :
                    id = R.string.error_sfve_incompatible;
                    break;

                    // sflc
                case SFLC_TRIAL_EXPIRED :
                    id = R.string.error_sflc_trial_expired;
                    break;

                // A version that is too low share one message, whether reported as needing an
                // update or as an old version.
                case SFLC_NEED_VERSION_UP :
                case SFLC_OLD_VERSION :
                    id = R.string.error_sflc_need_version_up;
                    break;

                case SFLC_AUTH_ERROR :
                    id = R.string.error_sflc_auth_error;
                    break;

                case SFLC_SERVER_UNSUPPORTED :
                    id = R.string.error_sflc_server_unsupported;
                    break;

                case SFLC_INVALID_PROMOTION_CODE :
                    id = R.string.error_sflc_invalid_promotion_code;
                    break;

                case SFLC_PROMOTION_CODE_ALREADY_USED :
                    id = R.string.error_sflc_promotion_code_already_used;
                    break;

                // Every other constant, including UNKNOWN and all the codes that only have a
                // number, shows the generic unexpected-error message.
                default :
                    id = R.string.error_callcontroller_unexpected;
                    break;
            }

            return id;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal, not the code from getErrorCode. This is the value valueOf(int) expects, and
            // it changes if constants are reordered.
            return this.ordinal();
        }
    }

    /**
     * 음성 코덱의 종류.
     */
    public enum AudioCodecType {
        /** 기타. */ OTHER_CODEC,
        /** G711. */ G711,     ///< G711a/u
        /** G711.1. */ G711_1,   ///< G711.1
        /** iLBC. */ iLBC,     ///< iLBC
        /** SILK. */ SILK,     ///< SILK
        /** G729. */ G729,     ///< G729
        /** OPUS. */ OPUS;     ///< OPUS

        /**
         * 종류 취득.
         *
         * @param value int
         * @return 음성 코덱의 종류
         */
        public static AudioCodecType valueOf(final int value) {

            // Invalid codes fall back to OTHER_CODEC.
            final AudioCodecType[] values = AudioCodecType.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : OTHER_CODEC;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: OTHER_CODEC 0 through OPUS 6.
            return this.ordinal();
        }
    }

    /**
     * 에코 킬러 종류.
     */
    public enum EchoCancellerType {
        /** 핸드셋. */ HANDSET,   ///< 핸드셋. RES + AGC
        /** 핸즈프리. */ HANDSFREE, ///< 핸즈프리. RES + NR + AGC
        /** AGC 만. */ AGC_ONLY,  ///< AGC만
        /** 기타. */ OTHER;      ///< 기타

        /**
         * 타입 취득.
         *
         * @param value int
         * @return 타입
         */
        public static EchoCancellerType valueOf(final int value) {

            // Invalid codes fall back to OTHER, the last constant.
            final EchoCancellerType[] values = EchoCancellerType.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : OTHER;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: HANDSET 0 through OTHER 3.
            return this.ordinal();
        }
    }

    /**
     * 비디오 통화 품질.
     */
    public enum VideoQuality {
        /** SCREAM. */
        SCREAM,

        /** HIGH. */
        HIGH,

        /** LOW. */
        LOW;

        /**
         * Get type.
         *
         * @param value int
         * @return The video quality type
         */
        public static VideoQuality valueOf(final int value) {

            // Out-of-range input is read as HIGH rather than the first constant, SCREAM.
            final VideoQuality[] values = VideoQuality.values();
            return ((value >= 0) && (value < values.length)) ? values[value]
                    : HIGH;
        }

        /**
         * 정수 변환.
         *
         * @return 정수 값
         */
        public int toValue() {
            // Ordinal: SCREAM 0, HIGH 1, LOW 2.
            return this.ordinal();
        }
    }

    /**
     * SUPREE DTMF 설정값을 오디오 엔진의 DTMF 종류로 변환.
     *
     * @param supreeDtmf SUPREE에서 정의된 전송 DTMF 설정값
     * @return 오디오 엔진의 DTMF 종류
     */
    public static SFAudioEngine.Dtmf getDtmfType(final int supreeDtmf) {

        // Only 1 selects out-of-band DTMF. Every other value, including 0, negatives and unknown
        // codes, selects in-band, so this never fails.
        final SFAudioEngine.Dtmf dtmfType;
        switch (supreeDtmf) {
            case 1 : // OUTBAND
                dtmfType = SFAudioEngine.Dtmf.SFAE_DTMF_OUTBAND;
                break;

            default : // INBAND
                dtmfType = SFAudioEngine.Dtmf.SFAE_DTMF_INBAND;
                break;
        }

        return dtmfType;
    }
}
