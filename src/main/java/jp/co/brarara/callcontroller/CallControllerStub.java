/*
 * Turns the calls of the IPCCallController binder interface into calls on one CallService, which
 * does all the real work. Most methods follow the same path: trace the method name with LogUtil,
 * turn any int code argument into its CallConstants enum with valueOf, call the matching service
 * method, and return the Result or enum to the caller as a plain int through toValue. Two kinds of
 * argument are changed on the way in: second counts for recording, ringing and answering record
 * terms are multiplied by 1000, and sendDtmf checks its character before the service sees it. The
 * only state is the service reference set in the constructor.
 */
package jp.co.brarara.callcontroller;

import android.os.RemoteException;

import jp.co.brarara.callcontroller.CallConstants.AudioOutputDevice;
import jp.co.brarara.callcontroller.CallConstants.EchoCancellerType;
import jp.co.brarara.callcontroller.CallConstants.Lifecycle;
import jp.co.brarara.callcontroller.CallConstants.MediaCrypto;
import jp.co.brarara.callcontroller.CallConstants.MediaTransport;
import jp.co.brarara.callcontroller.CallConstants.MediaType;
import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * インタフェースクラス。
 * サービスと同一プロセス内で両者間の通信をサービスに引き継ぐクラス。
 * 受け取ったコマンド等のインタフェースをサービスに引き継ぐ。
 *
 */
class CallControllerStub extends IPCCallController.Stub {

	/**
	 * Log tag given to every LogUtil.trace call in this class, so all trace lines from this bridge
	 * can be filtered together.
	 */
	private static final String Tag = "CallControllerStub";

	/**
	 * The service that receives every delegated call. It is assigned only in the constructor and
	 * never null-checked, so a null service makes each interface method throw NullPointerException
	 * on first use.
	 */
	private CallService mService;

	/** コンストラクタ
	 * @param service CallServiceのインスタンス
	 */
	CallControllerStub(CallService service){
		// Stored as given with no check; the stub holds this reference for its whole life.
		mService = service;
	}

	/**
	 * リスナーの登録
	 */
	@Override
	public void addCallListener(String packageName, IPCCallListener listener) throws RemoteException {
		LogUtil.trace(Tag, "addCallListener");
		// The package name and listener are passed unchanged; addMediaListener further down hands
		// an IPCMediaListener to a service method of the same name.
		mService.addListener(packageName,listener);
	}

	/**
	 * リスナーの削除
	 */
	@Override
	public void removeCallListener(String packageName, IPCCallListener listener) throws RemoteException {
		LogUtil.trace(Tag, "removeCallListener");
		mService.removeListener(packageName,listener);
	}

	/**
	 * Lib初期化
	 */
	@Override
	public int initialize() throws RemoteException {
		// Paired ">>" and "<<" trace lines bracket the service call, so a missing "<<" line in the
		// log shows initialization did not return.
		LogUtil.trace(Tag, "initialize >>");
		Result result = mService.initialize();
		LogUtil.trace(Tag, "initialize <<");
		// The Result enum cannot be returned across the interface as is, so it is sent back as its
		// int code; the caller must map it back with Result.valueOf to interpret it.
		return result.toValue();
	}

	/**
	 * 終了処理
	 */
	@Override
	public void cleanup() throws RemoteException {
		LogUtil.trace(Tag, "cleanup");
		// No result is returned, so a caller of cleanup cannot learn from this call whether
		// cleanup succeeded.
		mService.cleanup();
	}

	/**
	 * 開始登録
	 */
	@Override
	public int startRegister() throws RemoteException {
		LogUtil.trace(Tag,"startRegister");
		// Same pattern as stopRegister below: the service Result is returned as its int code.
		Result result = mService.startRegister();
		return result.toValue();
	}

	/**
	 * 停止登録
	 */
	@Override
	public int stopRegister() throws RemoteException {
		LogUtil.trace(Tag,"stopRegister");
		Result result = mService.stopRegister();
		return result.toValue();
	}

	/** Activityの状態変更 */
	@Override
	public void changeApplicationLifecycle(String packageName, int state) throws RemoteException {
		LogUtil.trace(Tag, "changeApplicationLifecycle >>");
		// The int state is turned into a Lifecycle before the call; the Result is only written to
		// the trace log, because this interface method returns void and the caller never sees it.
		Result result = mService.changeActivityState(packageName,Lifecycle.valueOf(state));
		// Lifecycle.valueOf is evaluated a second time here just to put the readable state name
		// into the log line.
		LogUtil.trace(Tag, "changeApplicationLifecycle(state=" + Lifecycle.valueOf(state) + ") " + result);
		LogUtil.trace(Tag, "changeApplicationLifecycle <<");
	}

	/**
	 * Needs no service: the error code is turned back into a Result and that Result's string
	 * resource id is returned, for example so a client can show the message for a code it got from
	 * connect.
	 */
	@Override
	public int getErrorStringResource(int errorId) throws RemoteException {
		LogUtil.trace(Tag, "getErrorString");
		Result result = Result.valueOf(errorId);
		return result.getStringResourceId();
	}

	@Override
	public int startAuthentication(String code) throws RemoteException {
		LogUtil.trace(Tag, "startAuthentication");
		// Authentication with a code and without one reach two service methods of the same name,
		// one taking the code string and one taking nothing.
		Result result = mService.startAuthentication(code);
		return result.toValue();
	}

	@Override
	public int startAuthenticationWithoutPromotionCode() throws RemoteException {
		LogUtil.trace(Tag, "startAuthenticationWithoutPromotionCode");
		Result result = mService.startAuthentication();
		return result.toValue();
	}

	@Override
	public int abortAuthentication() throws RemoteException {
		LogUtil.trace(Tag, "abortAuthentication");
		Result result = mService.abortAuthentication();
		return result.toValue();
	}

	/** 応答 */
	@Override
	public int answer(String path) throws RemoteException {
		LogUtil.trace(Tag, "answer");
		// The path string goes to the service unchanged; any check on it is left to
		// CallService.answer.
		Result result = mService.answer(path);
		return result.toValue();
	}

	/** 発信 */
	@Override
	public int connect(String telnum, int mediaType) throws RemoteException {
		LogUtil.trace(Tag, "connect");
		// The int media type is turned into a MediaType before dialing; the number string is
		// passed as given.
		Result result = mService.connect(telnum, MediaType.valueOf(mediaType));
		return result.toValue();
	}

	/** 切断 */
	@Override
	public void disconnect() throws RemoteException {
		LogUtil.trace(Tag, "disconnect");
		mService.disconnect();
	}

	/** 録音開始 */
	@Override
	public int startRecordingAudio(String fileName, int seconds)throws RemoteException {
		LogUtil.trace(Tag, "startRecordingAudio");
		// The interface takes seconds but the service takes milliseconds, so 30 becomes 30000; the
		// int product wraps for values above 2147483 seconds.
		Result result = mService.startRecordingAudio(fileName, seconds * 1000);
		return result.toValue();
	}

	/** DTMF送信 */
	@Override
	public int sendDtmf(char dtmf) throws RemoteException {
		LogUtil.trace(Tag, "sendDtmf");
		// Only the 20 characters 0 to 9, a to d, A to D, # and * pass; for example '5' goes on to
		// the service, while 'e' or a space gives indexOf -1 and returns INVALID_PARAM without
		// calling the service. Case is not changed, so 'a' and 'A' both reach the service as they
		// were sent.
		if ("0123456789abcdABCD#*".indexOf(dtmf) < 0) {
			return Result.INVALID_PARAM.toValue();
		} else {
			Result result = mService.sendDtmf(dtmf);
			return result.toValue();
		}
	}

	/** マイクミュート設定 */
	@Override
	public int muteMic(boolean muteEnable) throws RemoteException {
		// The three mute setters call the service without a trace line and return its Result as an
		// int.
		Result result = mService.muteMic(muteEnable);
		return result.toValue();
	}

	/** スピーカーミュート設定 */
	@Override
	public int muteSpeaker(boolean muteEnable) throws RemoteException {
		Result result = mService.muteSpeaker(muteEnable);
		return result.toValue();
	}

	/** リングトーン有効/無効 */
	@Override
	public int muteRingTone(boolean muteEnable) throws RemoteException {
		Result result = mService.muteRingTone(muteEnable);
		return result.toValue();
	}

	/** 録音停止 */
	@Override
	public void stopRecordingAudio() throws RemoteException {
		LogUtil.trace(Tag, "stopRecordingAudio");
		// Like disconnect and stopPlayAudioFile, this stop call returns nothing, so the caller
		// gets no result code.
		mService.stopRecordingAudio();
	}

	/** ファイル再生開始 */
	@Override
	public int playAudioFile(String audioFile, boolean repeat) throws RemoteException {
		LogUtil.trace(Tag, "playAudioFile");
		// The service takes its arguments in the other order, repeat flag first and file name
		// second, so changing either signature needs care here.
		Result result = mService.playAudioFile(repeat, audioFile);
		return result.toValue();
	}

	/** ファイル再生停止 */
	@Override
	public void stopPlayAudioFile() throws RemoteException {
		LogUtil.trace(Tag, "stopPlayAudioFile");
		mService.stopPlayAudioFile();
	}

	@Override
	public int setSpeaker(int speaker) throws RemoteException {
		LogUtil.trace(Tag, "setSpeaker");
		// The int speaker code is turned into an AudioOutputDevice before the service chooses the
		// output.
		Result result = mService.setSpeaker(AudioOutputDevice.valueOf(speaker));
		return result.toValue();
	}

	@Override
	public int getRemainingTrialTerm() throws RemoteException {
		LogUtil.trace(Tag, "getRemainingTrialTerm");
		// Returned exactly as the service reports it; no unit conversion is made here.
		return mService.getRemainingTrialTerm();
	}

	@Override
	public boolean isNetworkAvailable() throws RemoteException {
		LogUtil.trace(Tag, "isNetworkAvailable");
		// The interface name says available but the answer comes from the service's
		// isNetworkConnected.
		return mService.isNetworkConnected();
	}

	@Override
	public int getCurrentNetwork() throws RemoteException {
		LogUtil.trace(Tag, "getCurrentNetwork");
		// The service returns an enum, which is sent back to the caller as its int code.
		return mService.getCurrentNetwork().toValue();
	}

	@Override
	public boolean isIn3GCall() throws RemoteException {
		LogUtil.trace(Tag, "isIn3GCall");
		return mService.isIn3GCall();
	}

	@Override
	public boolean isSpeakerAvailable(int speaker) throws RemoteException {
		// The trace text is "isAudioDeviceAvailable", not the method name, so search the log for
		// that string when following this call.
		LogUtil.trace(Tag, "isAudioDeviceAvailable");
		return mService.isAudioOutputDeviceAvailable(AudioOutputDevice.valueOf(speaker));
	}

	@Override
	public boolean isAutoStartup() throws RemoteException {
		LogUtil.trace(Tag, "isAutoStartup");
		return mService.isAutoStartup();
	}

	@Override
	public String getExtensionNumber() throws RemoteException {
		LogUtil.trace(Tag, "getExtensionNumber");
		return mService.getExtensionNumber();
	}

	@Override
	public String getExternalTelephoneNumber() throws RemoteException {
		LogUtil.trace(Tag, "getExternalTelephoneNumber");
		return mService.getExternalTelephoneNumber();
	}

	@Override
	public String getRemoteTelephoneNumber() throws RemoteException {
		LogUtil.trace(Tag, "getRemoteTelephoneNumber");
		return mService.getRemoteTelephoneNumber();
	}

	@Override
	public int getCallMediaType() throws RemoteException {
		LogUtil.trace(Tag, "getCallMediaType");
		return mService.getCallMediaType().toValue();
	}

	/**
	 * The getters about the last call log nothing and declare no RemoteException, unlike most
	 * other methods here.
	 */
	@Override
	public boolean isLastCallConnected() {
		return mService.isLastCallConnected();
	}

	@Override
	public int getLastCallConnectDirection() {
		return mService.getLastCallConnectDirection().toValue();
	}

	@Override
	public int getLastCallDisconnectDirection() {
		return mService.getLastCallDisconnectDirection().toValue();
	}

	@Override
	public String getLastRemoteTelephoneNumber() {
		return mService.getLastRemoteTelephoneNumber();
	}

	@Override
	public int getLastMediaType() {
		// A null last media type is reported as OTHER_MEDIA; otherwise the service getter is
		// called a second time and that second value is the one converted and returned.
		MediaType mediaType = mService.getLastMediaType();
		return mediaType != null
				? mService.getLastMediaType().toValue()
				: MediaType.OTHER_MEDIA.toValue();
	}

	@Override
	public String getLocalAddress() throws RemoteException {
		LogUtil.trace(Tag, "getLocalAddress");
		return mService.getLocalAddress();
	}

	@Override
	public int getCallState() throws RemoteException {
		LogUtil.trace(Tag, "getCallState");
		return mService.getCallState().toValue();
	}

	@Override
	public int getCallControllerState() throws RemoteException {
		LogUtil.trace(Tag, "getCallControllerState");
		return mService.getCallControllerState().toValue();
	}

	@Override
	public int getAudioCodec() throws RemoteException {
		LogUtil.trace(Tag, "getAudioCodec");
		return mService.getAudioCodec().toValue();
	}

	@Override
	public boolean isAudioRecording() throws RemoteException {
		LogUtil.trace(Tag, "isAudioRecording");
		return mService.isAudioRecording();
	}

	@Override
	public boolean isAudioFilePlaying() throws RemoteException {
		LogUtil.trace(Tag, "isAudioFilePlaying");
		return mService.isAudioFilePlaying();
	}

	@Override
	public boolean isAudioMute() throws RemoteException {
		LogUtil.trace(Tag, "isAudioMute");
		// The interface name is generic, but the value returned is the microphone mute state from
		// isMicMute.
		return mService.isMicMute();
	}

	@Override
	public boolean isRingToneMute() throws RemoteException {
		LogUtil.trace(Tag, "isRingToneMute");
		return mService.isRingToneMute();
	}

	@Override
	public int getCurrentSpeakerDevice() throws RemoteException {
		LogUtil.trace(Tag, "getCurrentSpeakerDevice");
		return mService.getCurrentSpeakerDevice().toValue();
	}

	@Override
	public int getCurrentMicDevice() throws RemoteException {
		LogUtil.trace(Tag, "getCurrentMicDevice");
		return mService.getCurrentMicDevice().toValue();
	}

	@Override
	public int getRingingTerm() throws RemoteException {
		LogUtil.trace(Tag, "getRingingTerm");
		// Returned without dividing by 1000, so the unit the caller receives is whatever the
		// service stores, while setRingingTerm below multiplies its input by 1000.
		return mService.getRingingTerm();
	}

	@Override
	public boolean getAnsweringMode() throws RemoteException {
		LogUtil.trace(Tag, "getAnsweringMode");
		return mService.getAnsweringMode();
	}

	@Override
	public int getAnsweringRecordTerm() throws RemoteException {
		LogUtil.trace(Tag, "getAnsweringRecordTerm");
		// Also returned unconverted, in contrast to setAnsweringRecordTerm, which multiplies
		// seconds by 1000.
		return mService.getAnsweringRecordTerm();
	}

	@Override
	public int setAnsweringMode(boolean enable) throws RemoteException {
		LogUtil.trace(Tag, "setAnsweringMode");
		return mService.setAnsweringMode(enable).toValue();
	}

	@Override
	public int setRingingTerm(int seconds) throws RemoteException {
		LogUtil.trace(Tag, "setRingingTerm");
		// Seconds to milliseconds: 20 becomes 20000 before the service stores it; the same int
		// wrap applies as for recording.
		return mService.setRingingTerm(seconds * 1000).toValue();
	}

	@Override
	public int setAnsweringRecordTerm(int seconds) throws RemoteException {
		LogUtil.trace(Tag, "setAnsweringRecordTerm");
		// Same conversion as setRingingTerm; 60 seconds reaches the service as 60000.
		return mService.setAnsweringRecordTerm(seconds * 1000).toValue();
	}

	@Override
	public String getVideoFilePath() throws RemoteException {
		LogUtil.trace(Tag, "getVideoFilePath");
		return mService.getVideoFilePath();
	}

	@Override
	public int getVideoResourceId() throws RemoteException {
		LogUtil.trace(Tag, "getVideoResourceId");
		return mService.getVideoResourceId();
	}

	@Override
	public int setVideoSource(String videoFilePath, int videoResourceId)
			throws RemoteException {
		LogUtil.trace(Tag, "setVideoSource");
		// The file path and resource id are both passed on; the service decides which one applies.
		return mService.setVideoSource(videoFilePath, videoResourceId).toValue();
	}

	@Override
	public String getRingTonePath() throws RemoteException {
		LogUtil.trace(Tag, "getRingTonePath");
		return mService.getRingTonePath();
	}

	@Override
	public int setRingTonePath(String ringToneFilePath) throws RemoteException {
		LogUtil.trace(Tag, "setRingTonePath");
		return mService.setRingTonePath(ringToneFilePath).toValue();
	}

	@Override
	public boolean isNgn() throws RemoteException {
		LogUtil.trace(Tag, "isNgn");
		return mService.isNgn();
	}

	@Override
	public int setNgn(boolean ngn) throws RemoteException {
		LogUtil.trace(Tag, "setNgn");
		// The boolean is passed as is and the service Result is returned as its int code.
		return mService.setNgn(ngn).toValue();
	}

	@Override
	public int setMobileNetworkAvailable(boolean available)	throws RemoteException {
		LogUtil.trace(Tag, "setMobileNetworkAvailable");
		return mService.setMobileNetworkAvailable(available).toValue();
	}

	@Override
	public boolean isMobileNetworkAvailable() throws RemoteException {
		LogUtil.trace(Tag, "isMobileNetworkAvailable");
		return mService.isMobileNetworkAvailable();
	}

	@Override
	public int getTrialState() throws RemoteException {
		LogUtil.trace(Tag, "getTrialState");
		// The interface calls this the trial state, but the value comes from the service's
		// licensing state enum as its int code.
		return mService.getLicensingState().toValue();
	}

	@Override
	public String getTrialExpiredDate() throws RemoteException {
		LogUtil.trace(Tag, "getTrialExpiredDate");
		return mService.getTrialExpiredDate();
	}

	@Override
	public void setPendingNotification(String id) throws RemoteException {
		LogUtil.trace(Tag, "setPendingNotification");
		mService.setPendingNotification(id);
	}

	@Override
	public void addMediaListener(String packageName, IPCMediaListener listener) throws RemoteException {
		LogUtil.trace(Tag, "addMediaListener");
		// Media listeners are registered through the same-named service method as call listeners,
		// with the listener type as the only difference.
		mService.addListener(packageName,listener);
	}

	@Override
	public void removeMediaListener(String packageName,IPCMediaListener listener) throws RemoteException {
		LogUtil.trace(Tag, "removeMediaListener");
		// Removal mirrors addMediaListener and passes the package name and listener as given.
		mService.removeListener(packageName,listener);
	}

	@Override
	public String getVideoCapability() throws RemoteException {
		LogUtil.trace(Tag, "getVideoCapability");
		return mService.getVideoCapability();
	}

	@Override
	public String getSipServer() throws RemoteException {
		LogUtil.trace(Tag, "getSipServer");
		return mService.getSipServer();
	}

	@Override
	public String getSipNumber() throws RemoteException {
		LogUtil.trace(Tag, "getSipNumber");
		return mService.getSipNumber();
	}

	@Override
	public String getSipDomain() throws RemoteException {
		LogUtil.trace(Tag, "getSipDomain");
		return mService.getSipDomain();
	}

	@Override
	public String getSipUser() throws RemoteException {
		LogUtil.trace(Tag, "getSipUser");
		return mService.getSipUser();
	}

	@Override
	public String getSipPassword() throws RemoteException {
		LogUtil.trace(Tag, "getSipPassword");
		// Only the method name is logged; the password value itself does not appear in the trace.
		return mService.getSipPassword();
	}

	@Override
	public int setNgnExtensionNumber(String extensionNumber)throws RemoteException {
		LogUtil.trace(Tag, "setNgnExtensionNumber");
		return mService.setNgnExtensionNumber(extensionNumber).toValue();
	}

	@Override
	public int setSipServer(String sipServer) throws RemoteException {
		LogUtil.trace(Tag, "setSipServer");
		return mService.setSipServer(sipServer).toValue();
	}

	@Override
	public int setSipNumber(String sipNumber) throws RemoteException {
		LogUtil.trace(Tag, "setSipNumber");
		return mService.setSipNumber(sipNumber).toValue();
	}

	@Override
	public int setSipDomain(String sipDomain) throws RemoteException {
		LogUtil.trace(Tag, "setSipDomain");
		return mService.setSipDomain(sipDomain).toValue();
	}

	@Override
	public int setSipUser(String sipUser) throws RemoteException {
		LogUtil.trace(Tag, "setSipUser");
		return mService.setSipUser(sipUser).toValue();
	}

	@Override
	public int setSipPassword(String sipPassword) throws RemoteException {
		LogUtil.trace(Tag, "setSipPassword");
		// Like the getter, the trace line names the method only, not the password given.
		return mService.setSipPassword(sipPassword).toValue();
	}

	@Override
	public int setSipLocalPort(int sipLocalPort) throws RemoteException {
		LogUtil.trace(Tag, "setSipLocalPort");
		// The port number reaches the service without any range check in this class.
		return mService.setSipLocalPort(sipLocalPort).toValue();
	}

	@Override
	public int setAutoCodec(boolean autoCodec) {
		LogUtil.trace(Tag, "setAutoCodec");
		return mService.setAutoCodec(autoCodec).toValue();
	}
	
	@Override
	public int setTypeCodecApply(int typeApply) throws RemoteException{
		LogUtil.trace(Tag, "setTypeCodecApply");
		// This value stays a raw int, unlike echo canceller type or media transport, which are
		// turned into enums first.
		return mService.setTypeCodecApply(typeApply).toValue();
	}
	
	@Override
	public int getTypeCodecApply() throws RemoteException {
		LogUtil.trace(Tag, "getTypeCodecApply");
		return mService.getTypeCodecApply();
	}

	@Override
	public int setSipServerPort(int sipServerPort) throws RemoteException {
		LogUtil.trace(Tag, "setSipServerPort");
		return mService.setSipServerPort(sipServerPort).toValue();
	}

	@Override
	public int setSipRegisterExpireTimer(int timer) throws RemoteException {
		LogUtil.trace(Tag, "setSipRegisterExpireTimer");
		// The timer value is passed unchanged; its unit is whatever the service expects, with no
		// conversion here.
		return mService.setSipRegisterExpireTimer(timer).toValue();

	}

	@Override
	public int setAutoStartup(boolean bAutoStart) throws RemoteException {
		LogUtil.trace(Tag, "setAutoStartup");
		return mService.setAutoStartup(bAutoStart).toValue();
	}

	@Override
	public String getNgnExtensionNumber() throws RemoteException {
		LogUtil.trace(Tag, "getNgnExtensionNumber");
		return mService.getNgnExtensionNumber();
	}

	public boolean isEchoCancellerAvailable() throws RemoteException {
		LogUtil.trace(Tag, "isEchoCancellerAvailable");
		return mService.isEchoCancellerAvailable();
	}

	public int setEchoCancellerAvailable(boolean enable) throws RemoteException {
		LogUtil.trace(Tag, "setEchoCancellerAvailable");
		return mService.setEchoCancellerAvailable(enable).toValue();
	}

	public int setEchoCancellerType(int echoType) throws RemoteException {
		LogUtil.trace(Tag, "setEchoCancellerType");
		// The int code is turned into an EchoCancellerType before the call; getEchoCancellerType
		// below returns the enum's int code.
		return mService.setEchoCancellerType(EchoCancellerType.valueOf(echoType)).toValue();
	}

	public int getEchoCancellerType() throws RemoteException {
		LogUtil.trace(Tag, "getEchoCancellerType");
		return mService.getEchoCancellerType().toValue();
	}

	public int setEchoCancellerLevel(int level) throws RemoteException {
		LogUtil.trace(Tag, "setEchoCancellerLevel");
		// The level stays a raw int; unlike the type, it has no enum conversion here.
		return mService.setEchoCancellerLevel(level).toValue();
	}

	public int getEchoCancellerLevel() throws RemoteException {
		LogUtil.trace(Tag, "getEchoCancellerLevel");
		return mService.getEchoCancellerLevel();
	}

	public int setServiceType(int serviceType) throws RemoteException {
		LogUtil.trace(Tag, "setServiceType");
		return mService.setServiceType(serviceType).toValue();
	}

	public int setUriScheme(int scheme) throws RemoteException {
		LogUtil.trace(Tag, "setUriScheme");
		return mService.setUriScheme(scheme).toValue();
	}

	public int setTlsCertFileName(String fileName) throws RemoteException {
		LogUtil.trace(Tag, "setTlsCertFileName");
		return mService.setTlsCertFileName(fileName).toValue();
	}

	public int setTlsCertPass(String certPass) throws RemoteException {
		LogUtil.trace(Tag, "setTlsCertPass");
		return mService.setTlsCertPass(certPass).toValue();
	}

	public int setTlsCertFormatType(int formatType) throws RemoteException {
		LogUtil.trace(Tag, "setTlsCertFormatType");
		return mService.setTlsCertFormatType(formatType).toValue();
	}

	public int setMediaTransport(int mediaTransport) throws RemoteException {
		LogUtil.trace(Tag, "setMediaTransport");
		// The int code is turned into a MediaTransport; getMediaTransport returns the same kind of
		// code through toValue.
		return mService.setMediaTransport(MediaTransport.valueOf(mediaTransport)).toValue();
	}

	public int setMediaCrypto(int crypto) throws RemoteException {
		LogUtil.trace(Tag, "setMediaCrypto");
		// The int code is turned into a MediaCrypto before the service stores it.
		return mService.setMediaCrypto(MediaCrypto.valueOf(crypto)).toValue();
	}

	public int getMediaTransport() throws RemoteException {
		LogUtil.trace(Tag, "getMediaTransport");
		return mService.getMediaTransport().toValue();
	}

	public int getMediaCrypto() throws RemoteException {
		LogUtil.trace(Tag, "getMediaCrypto");
		return mService.getMediaCrypto().toValue();
	}

	public int getServiceType() throws RemoteException {
		LogUtil.trace(Tag, "getServiceType");
		// Service type and URI scheme are stored and returned as raw ints, with no enum mapping in
		// this class.
		return mService.getServiceType();
	}

	public int getUriScheme() throws RemoteException {
		LogUtil.trace(Tag, "getUriScheme");
		return mService.getUriScheme();
	}

	public String getCertFileName() throws RemoteException {
		LogUtil.trace(Tag, "getCertFileName");
		return mService.getCertFileName();
	}

	public String getCertPass() throws RemoteException {
		LogUtil.trace(Tag, "getCertPass");
		// The certificate password is returned as the service holds it; only the method name is
		// traced.
		return mService.getCertPass();
	}

	public int getCertFormatType() throws RemoteException {
		LogUtil.trace(Tag, "getCertFormatType");
		return mService.getCertFormatType();
	}
	
	@Override
	public int getSipLocalPort() throws RemoteException {
		LogUtil.trace(Tag, "getSipLocalPort");
		return mService.getSipLocalPort();
	}

	@Override
	public int getSipServerPort() throws RemoteException {
		LogUtil.trace(Tag, "getSipServerPort");
		return mService.getSipServerPort();
	}

	@Override
	public int getSipRegisterExpireTimer() throws RemoteException {
		LogUtil.trace(Tag, "getSipRegisterExpireTimer");
		return mService.getSipRegisterExpireTimer();
	}

	@Override
	public boolean getAutoCodec() throws RemoteException {
		LogUtil.trace(Tag, "getAutoCodec");
		return mService.getAutoCodec();
	}
	
	@Override
	public void setIncomingUserName(String name) throws RemoteException {
		// The given name is written into the trace line, so each call records the incoming user
		// name in the log.
		LogUtil.trace(Tag, "setIncomingUserName(" + name + ")");
		mService.setIncomingUserName(name);
	}

	@Override
	public int setRelayServerEnable(boolean enable) throws RemoteException {
		LogUtil.trace(Tag, "setRelayServerEnalbe (" + enable + ")");
		// The enable flag is included in the trace text, so log lines show which state was
		// requested.
		return mService.setRelayServerEnable(enable).toValue();
	}

	@Override
	public boolean isRelayServerEnable() {
		LogUtil.trace(Tag, "isRelayServerEnable");
		return mService.isRelayServerEnable();
	}
	
	@Override
	public int setDTMFType(int dtmfType) throws RemoteException{
		LogUtil.trace(Tag, "setDTMFType(" + dtmfType + ")");
		// The DTMF type is logged and passed as a raw int; getDTMFType returns the service value
		// unchanged.
		return mService.setDTMFType(dtmfType).toValue();
	}
	
	public int getDTMFType() throws RemoteException{
		LogUtil.trace(Tag, "getDTMFType()");
		return mService.getDTMFType();
	}
	
	public int setPushNotificationAppID(String appID) throws RemoteException{
		LogUtil.trace(Tag, "setPushNotificationAppID (" + appID + ")");
		// The application id is included in the trace line, unlike the token setter below.
		return mService.setPushNotificationAppId(appID).toValue();
	}
	public String getPushNotificationAppID() throws RemoteException{
		LogUtil.trace(Tag, "getPushNotificationAppID ()");
		return mService.getPushNotificationAppId();
	}

	public int setPushNotificationToken(String token) throws RemoteException{
		// トークンはログに出力しない
		LogUtil.trace(Tag, "setPushNotificationToken ()");
		// The token goes to the service unchanged and the Result is returned as its int code.
		return mService.setPushNotificationToken(token).toValue();
	}
	public String getPushNotificationToken() throws RemoteException{
		LogUtil.trace(Tag, "getPushNotificationToken ()");
		// Like the setter, this traces only the method name; the token value returned is never
		// logged.
		return mService.getPushNotificationToken();
	}
	
}
