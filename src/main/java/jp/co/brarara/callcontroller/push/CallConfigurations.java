package jp.co.brarara.callcontroller.push;

/**
 * コール設定を保持するデータクラス.
 */
public class CallConfigurations {
    /** SIPサーバアドレス **/
    private String server = "";

    /** SIP用ドメイン名 **/
    private String SipDomain = "";

    /** SIPアカウント **/
    private String sipUser = "";

    /** 内線番号（ダイヤルイン） **/
    private String sipExtension = "";

    /** Sipパスワード **/
    private String sipPassword = "";

    /** サービスタイプ **/
    private int serviceType = 0;

    /** URIスキーマ **/
    private int uriScheme = 2;

    /** tlsCert(ファイル)の種別 **/
    private int tlsCertFormatType = 1;

    /** tlsCert(ファイル)のファイル名 **/
    private String tlsCertFileName = "";

    /** tlsCert(ファイル)のパスワード **/
    private String tlsCertPass = "";

    /** ローカルSIPポート **/
    private int sipLocalPort = 5060;

    /** SIPサーバーポート **/
    private int sipServerPort = 5060;

    /** SIPレグスレーション満了時間 **/
    private int sipRegisterExpireTimer = 3600;

    /** RTMPトランスポートタイプ **/
    private int mediaTransport = 0;

    /** RTMP暗号化の種類 **/
    private int mediaCrypto = 1;

    /** エコーキャンセラ処理の有無 **/
    private boolean echoCancellerAvailable = true;

    /** エコーキャンセラのタイプ **/
    private int echoCancellerType = 0;

    /** エコーキャンセラのレベル **/
    private int echoCancellerLevel =1;



    /**
     * SIPサーバアドレスを取得する
     * @return sipServer
     */
    public String getServer() {
        return server;
    }

    /**
     * SIPサーバーアドレスを設定する
     * @param pSipServer
     */
    public void setServer(String pSipServer) {
        // No validation: null or empty strings are stored as given, replacing the empty-string
        // default.
        this.server = pSipServer;
    }

    /**
     * SIPドメインを取得する
     * @return SipDomain
     */
    public String getSipDomain() {
        return SipDomain;
    }

    /**
     * SIPドメインを設定する
     * @param pSipDomain
     */
    public void setSipDomain(String pSipDomain) {
        this.SipDomain = pSipDomain;
    }

    /**
     * sipUserを取得する
     * @return sipUser
     */
    public String getSipUser() {
        return sipUser;
    }

    /**
     * sipUserを設定する
     * @param pSipUser
     */
    public void setSipUser(String pSipUser) {
        this.sipUser = pSipUser;
    }

    /**
     * ダイヤルインを取得する
     * @return sipExtension
     */
    public String getSipExtension() {
        return sipExtension;
    }

    /**
     * ダイヤルインを設定する
     * @param sipExtension
     */
    public void setSipExtension(String sipExtension) {
        this.sipExtension = sipExtension;
    }

    /**
     * Sipパスワードを取得する
     * @return sipPassword
     */
    public String getSipPassword() {
        return sipPassword;
    }

    /**
     * Sipパスワードを設定する
     * @param sipPassword
     */
    public void setSipPassword(String sipPassword) {
        // Stored in plain form and returned as is by the getter.
        this.sipPassword = sipPassword;
    }

    /**
     * サービスタイプを取得する
     * @return serviceType
     */
    public int getServiceType() {
        return serviceType;
    }

    /**
     * サービスタイプを設定する
     * @param serviceType
     */
    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * URIスキーマを取得する
     * @return UriScheme
     */
    public int getUriScheme() {
        return uriScheme;
    }

    /**
     * URIスキーマを設定する
     * @param uriScheme
     */
    public void setUriScheme(int uriScheme) {
        // Any integer is accepted; the meaning of each value is decided by the caller, not here.
        this.uriScheme = uriScheme;
    }

    /**
     * tlsCert(ファイル)の種別を取得する
     * @return tlsCertFormatType
     */
    public int getTlsCertFormatType() {
        return tlsCertFormatType;
    }

    /**
     * tlsCert(ファイル)の種別を設定する
     * @param tlsCertFormatType
     */
    public void setTlsCertFormatType(int tlsCertFormatType) {
        this.tlsCertFormatType = tlsCertFormatType;
    }

    /**
     * tlsCert(ファイル)ファイル名を取得する
     * @return tlsCertFileName
     */
    public String getTlsCertFileName() {
        return tlsCertFileName;
    }

    /**
     * tlsCert(ファイル)ファイル名を設定する
     * @param tlsCertFileName
     */
    public void setTlsCertFileName(String tlsCertFileName) {
        this.tlsCertFileName = tlsCertFileName;
    }

    /**
     * tlsCert(ファイル)のパスワードを取得する
     * @return tlsCertPass
     */
    public String getTlsCertPass() {
        return tlsCertPass;
    }

    /**
     * tlsCert(ファイル)のパスワードを設定する
     * @param tlsCertPass
     */
    public void setTlsCertPass(String tlsCertPass) {
        this.tlsCertPass = tlsCertPass;
    }

    /**
     * ローカルSIPポートを取得する
     * @return sipLocalPort
     */
    public int getSipLocalPort() {
        return sipLocalPort;
    }

    /**
     * ローカルSIPポートを設定する
     * @param sipLocalPort
     */
    public void setSipLocalPort(int sipLocalPort) {
        // No range check, so values outside 0 to 65535 are stored unchanged.
        this.sipLocalPort = sipLocalPort;
    }

    /**
     * SIPサーバーポートを取得する
     * @return sipServerPort
     */
    public int getSipServerPort() {
        return sipServerPort;
    }

    /**
     * SIPサーバーポートを設定する
     * @param sipServerPort
     */
    public void setSipServerPort(int sipServerPort) {
        this.sipServerPort = sipServerPort;
    }

    /**
     * SIPレグスレーション満了時間を取得する
     * @return sipRegisterExpireTimer
     */
    public int getSipRegisterExpireTimer() {
        return sipRegisterExpireTimer;
    }

    /**
     * SIPレグスレーション満了時間を設定する
     * @param sipRegisterExpireTimer
     */
    public void setSipRegisterExpireTimer(int sipRegisterExpireTimer) {
        this.sipRegisterExpireTimer = sipRegisterExpireTimer;
    }

    /**
     * RTMPトランスポートタイプを取得する
     * @return MediaTransport
     */
    public int getMediaTransport() {
        return mediaTransport;
    }

    /**
     * RTMPトランスポートタイプを設定する
     * @param MediaTransport
     */
    public void setMediaTransport(int MediaTransport) {
        this.mediaTransport = MediaTransport;
    }

    /**
     * 暗号化の種類を取得する
     * @return MediaCrypto
     */
    public int getMediaCrypto() {
        return mediaCrypto;
    }

    /**
     * 暗号化の種類を設定する
     * @param MediaCrypto
     */
    public void setMediaCrypto(int MediaCrypto) {
        this.mediaCrypto = MediaCrypto;
    }

    /**
     * エコーキャンセラ処理の有無を取得する
     * @return ecAvailable
     */
    public boolean isEchoCancellerAvailable() {
        return echoCancellerAvailable;
    }

    /**
     * エコーキャンセラ処理の有無を設定する
     * @param ecAvailable
     */
    public void setEchoCancellerAvailable(boolean ecAvailable) {
        this.echoCancellerAvailable = ecAvailable;
    }

    /**
     * エコーキャンセラのタイプを取得する
     * @return echoCancellerType
     */
    public int getEchoCancellerType() {
        return echoCancellerType;
    }

    /**
     * エコーキャンセラのタイプを設定する
     * @param ecType
     */
    public void setEchoCancellerType(int ecType) {
        this.echoCancellerType = ecType;
    }

    /**
     * エコーキャンセラの強弱を取得する
     * @return EchoCancellerLevel
     */
    public int getEchoCancellerLevel() {
        return echoCancellerLevel;
    }

    /**
     * エコーキャンセラの強弱を設定する
     * @param echoCancellerLevel
     */
    public void setEchoCancellerLevel(int echoCancellerLevel) {
        this.echoCancellerLevel = echoCancellerLevel;
    }

}
