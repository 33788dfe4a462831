/*
 * Handles the service-down state, in which the service takes no further action. stopRegister() is
 * refused with INVALID_STATE. Every other callback is treated as unexpected: it logs "Invalid
 * state" and notifies FATAL_ERROR, and onNetworkConnected also reports the network as down. Some
 * callbacks do a little work before notifying. onSessionIdle releases the incoming-call wake lock,
 * and the three authentication callbacks show any deny reason first. The result, state, code and
 * playing arguments are never used except for logging.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * サービスダウン中の状態のStateHandler
 *
 */
class ServiceDownStateHandler extends StateHandler {
	private final static String Tag = "ServiceDownStateHandler";

	ServiceDownStateHandler(CallControllerImpl impl) {
		super(impl);
	}
	
	/**
	 * 停止要求。この状態では、受け付けない。
	 * 
	 * @return 常に、Result.INVALID_STATE
	 */
	@Override
	public Result stopRegister() {
		// Stopping is refused here without touching SUPREE.
		LogUtil.trace(Tag, "stopRegister");
		LogUtil.trace(Tag, "Invalid State");
		
		return Result.INVALID_STATE;
	}
	
	/**
	 * ネットワークの変化通知
	 * 
	 * @param now 現在のネットワーク
	 * @param nCreated 接続されたネットワーク
	 * @return ネットワークの状態
	 */
	@Override
	public Network onNetworkConnected(Network now, Network nCreated) {
		LogUtil.trace(Tag, "Invalid state");
		
		// A new network connection does not restart anything. The caller gets DOWN instead of the
		// connected network, so it keeps treating the network as down.
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
		
		return Network.DOWN;
	}

	/**
	 * SUPREEの初期化状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onSupreeInit(Result result) {
		LogUtil.trace(Tag, "onSupreeInit");
		LogUtil.trace(Tag, "Invalid state");

		// Any SUPREE lifecycle notification is unexpected in this state, so the result argument is
		// ignored and FATAL_ERROR is notified.
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}
	
	/**
	 * SUPREEの開始動作中状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onSupreeStarting(Result result) {
		LogUtil.trace(Tag, "onSupreeStarting");
		LogUtil.trace(Tag, "Invalid state");
		
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}

	/**
	 * SUPREEの待機状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onSupreeIdle(Result result) {
		LogUtil.trace(Tag, "onSupreeIdle");
		LogUtil.trace(Tag, "Invalid state");
		
		// Like the other SUPREE lifecycle callbacks here, the idle notification starts no
		// recovery.
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}

	/**
	 * SUPREEの非アクティブ状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onSupreeInactive(Result result) {
		LogUtil.trace(Tag, "onSupreeInactive");
		LogUtil.trace(Tag, "Invalid state");
		
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}

	/**
	 * SUPREEの停止動作中状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onSupreeStopping(Result result) {
		LogUtil.trace(Tag, "onSupreeStopping");
		LogUtil.trace(Tag, "Invalid state");
		
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}

	/**
	 * セッション切断時の状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onSessionIdle(Result result) {
		LogUtil.trace(Tag, "onSessionIdle");
		
		// 着信待ち受けのWakeupLockを解除
		mImpl.getReceivers().releaseWakeupCall();
		
		LogUtil.trace(Tag, "Invalid state");

		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}

	/**
	 * SUPREEのセッション呼び出し中状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onSessionCalling(Result result) {
		LogUtil.trace(Tag, "onSessionCalling");
		LogUtil.trace(Tag, "Invalid state");

		// Session progress callbacks get the same fatal notification; no session state is
		// recorded.
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}

	/**
	 * SUPREEのセッション呼び出し音発生時の状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onSessionCallingRingback(Result result) {
		LogUtil.trace(Tag, "onSessionCallingRingbak");
		LogUtil.trace(Tag, "Invalid state");

		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}

	/**
	 * SUPREEのセッション着信中状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onSessionRinging(Result result) {
		LogUtil.trace(Tag, "onSessionRinging");
		LogUtil.trace(Tag, "Invalid state");

		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}

	/**
	 * SUPREEのセッション接続完了時の状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onSessionConnected(Result result) {
		LogUtil.trace(Tag, "onSessionConnected");
		LogUtil.trace(Tag, "Invalid state");

		// A connected session is not set up for audio here; only the fatal error is reported.
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}

	/**
	 * SUPREEのセッション切断動作中の状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onSessionDisconnecting(Result result) {
		LogUtil.trace(Tag, "onSessionDisconnected");
		LogUtil.trace(Tag, "Invalid state");

		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);

	}

	/**
	 * ライブラリの初期化時の認証処理完了の状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onCompleteAuthAtInitialization(Result result) {
		LogUtil.trace(Tag, "onCompleteAuthAtInitialization");
		LogUtil.trace(Tag, "Invalid state");

		// The deny reason, if any, is shown before the fatal notification, and the authentication
		// callbacks below follow the same order.
		mImpl.showDenyReasonIfExists();
		
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}

	/**
	 * コールセッション開始前の認証処理完了の状態通知
	 * 
	 * @param result 処理結果
	 */
	@Override
	public void onCompleteAuthAtCall(Result result) {
		LogUtil.trace(Tag, "onCompleteAuthAtCall");
		LogUtil.trace(Tag, "Invalid state");

		mImpl.showDenyReasonIfExists();
		
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}

	/**
	 * ユーザー認証の状態通知
	 * 
	 * @param state ライセンス状態
	 * @param code プロモーションコード
	 * @param result 処理結果
	 */
	@Override
	public void onCompleteAuthUser(LicenseState state, String code, Result result) {
		LogUtil.trace(Tag, "onCompleteAuthUser");
		LogUtil.trace(Tag, "Invalid state");

		// The license state and promotion code are ignored in this state.
		mImpl.showDenyReasonIfExists();
		
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}
	
	/**
	 * 着信タイマーの満了通知
	 */
	@Override
	public void onSessionRingingExpired() {
		LogUtil.trace(Tag, "onSessionRingingExpired");
		LogUtil.trace(Tag, "Invalid state");
	
		// The ringing expiry triggers no cleanup of timers or tones here, only the fatal
		// notification.
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}
	
	/**
	 * 留守番完了の通知
	 */
	@Override
	public void onCompleteAnsweringRecording() {
		LogUtil.trace(Tag, "onCompleteAnsweringRecording");
		LogUtil.trace(Tag, "Invalid state");
	
		// The recording-completion callbacks do not finish or save a recording; they only report
		// fatal.
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}
	
	/**
	 * コール中録音完了の通知
	 */
	@Override
	public void onCompleteOnCallRecording(){

		LogUtil.trace(Tag, "onCompleteOnCallRecording");
		LogUtil.trace(Tag, "Invalid state");
	
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}
	
	/**
	 * SUPREEの初期化やり直しメッセージ
	 */
	@Override
	public void onReinitialization() {
		LogUtil.trace(Tag, "onReinitialization");
		LogUtil.trace(Tag, "Invalid state");

		// Unlike the registration-failed state, a reinitialization message does not retry the
		// SUPREE startup here.
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}
	
	/**
	 * BUSY音完了通知
	 */
	@Override
	public void onCompleteBusyTone() {
		LogUtil.trace(Tag, "onCompleteBusyTone");
		LogUtil.trace(Tag, "Invalid state");
	
		// The busy tone's completion causes no state change here.
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}

	/**
	 * 音声の演奏完了
	 */
	@Override
	public void onCompletePlayAudio(AudioPlaying playing) {
		LogUtil.trace(Tag, "onCompleteAudioPlay (" + playing + ")");
		LogUtil.trace(Tag, "Invalid state");
		
		// The playing argument is used only in the log message.
		mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
	}
}
