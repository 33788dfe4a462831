/*
 * Handles the state entered after SUPREE registration fails, and retries the startup on a timer.
 * enter() arms retry timer 100 with the configured reinitialization interval, unless SUPREE is
 * already running. When that timer fires, onReinitialization() tries startupSupree again; on
 * failure it reports the error and re-arms the same timer. leave() cancels timer 100.
 * startAuthentication() can also move the service on to AUTHENTICATING_USER.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * SUPREE Libraryの登録に失敗した状態のStateHandler
 *
 */
class RegistrationFailedStateHandler extends StateHandler {
	private final static String Tag = "RegistrationFailedState";

	RegistrationFailedStateHandler(CallControllerImpl impl) {
		super(impl);
	}
	
	/**
	 * 再接続のタイマーを設定する。
	 * 
	 * @return 設定結果
	 */
	private Result setRetryTimer() {
		LogUtil.trace(Tag, "setRetryTimer");
		// If SUPREE is already running, no retry is needed, so SUCCESSFUL is returned without
		// arming a timer.
		if (mImpl.getSupree().isServiceStarted()) {
			LogUtil.trace(Tag, "SUPREE has already started");
			return Result.SUCCESSFUL;
		}
		
		// 再接続までの間隔を取得して、タイマーを設定する。
		int ms = mImpl.getReinitializationInterval();
		// The interval is in milliseconds and is logged as whole seconds by integer division, e.g.
		// 30000 logs 30 and 1500 logs 1.
		LogUtil.info(Tag, "try again: " + (ms / 1000));
		// A zero or negative interval cannot schedule a retry. It is reported as fatal, the
		// service is cleaned up with PROGRAM_ERROR, and that result is returned.
		if (ms <= 0) {
			LogUtil.info(Tag, "invalid interval " + ms);

			// 再接続までの時間が設定されていないのはバグとして返す。
			Result result = Result.PROGRAM_ERROR;

			// サービス内部の再接続不能を致命的障害として通知
			mImpl.getNotifier().notifyError(Result.FATAL_ERROR);

			// クリーナップ処理
			mImpl.cleanupService(result);
			return result;
		}

		// 再初期化タイマーを開始
		Result result = mImpl.getTimer().start(100, ms);
		// If the timer cannot be armed, fatal is notified and cleanup runs with the timer's own
		// result, which is returned.
		if (result != Result.SUCCESSFUL) {
			LogUtil.error(Tag, "reinitialize failed.");

			// サービス内部の再接続不能を致命的障害として通知
			mImpl.getNotifier().notifyError(Result.FATAL_ERROR);

			// クリーナップ処理
			mImpl.cleanupService(result);
			return result;
		}

		return Result.SUCCESSFUL;
	}

	/**
	 * REGISTRATION_FAILED状態に遷移するときに呼び出されるメソッド
	 * 
	 * @param previousState 遷移前の状態
	 * @return 処理結果
	 */
	@Override
	public Result enter(ServiceState previousState) {
		LogUtil.trace(Tag, "enter");
		
		// 再接続のための処理をする
		return setRetryTimer();
	}
	
	/**
	 * REGISTRATION_FAILED状態から遷移するときに呼び出されるメソッド
	 * 
	 * @param nextState 次の状態
	 * @return 処理結果
	 */
	@Override
	public Result leave(ServiceState nextState) {
		LogUtil.trace(Tag, "leave");
		
		// Cancelling timer 100 here stops a pending retry from reaching onReinitialization after
		// the state has been left.
		mImpl.getTimer().cancel(100);
		
		return Result.SUCCESSFUL;
	}
	
	/**
	 * 再接続のタイマーが満了したときに呼び出されるメソッド
	 * SUPREE Library の再接続を試みる
	 */
	@Override
	public void onReinitialization() {
		LogUtil.trace(Tag, "onReinitialization");
		Result result = mImpl.startupSupree();
		if (result != Result.SUCCESSFUL) {
			// 内部エラー
			LogUtil.error(Tag, "initializeInternal error " + result);
			mImpl.getNotifier().notifyError(result);

			// リトライタイマーをセットアップします。
			result = setRetryTimer();
			if (result != Result.SUCCESSFUL) {
				LogUtil.error(Tag, "setRetryTimer error " + result);
				// リトライタイマーセットアップのエラーについては無視する
			}
		}
	}
	
	/**
	 * ユーザー認証開始メソッド
	 * 
	 * @return 処理結果
	 */
	@Override
	public Result startAuthentication(String code) {
		LogUtil.trace(Tag, "startAuthentication");
		
		// A null code is rejected before the licensee is called.
		if (code == null)
			return Result.INVALID_PARAM;

		Result result = mImpl.getLicensee().authenticate(code, mImpl.getService().mLicenseeCompleteAuthenticateListener, true);
		if (result == Result.SUCCESSFUL) {
			// The state moves to AUTHENTICATING_USER only when the request is accepted; otherwise
			// it stays put and the failure is returned.
			mImpl.getService().setServiceState(ServiceState.AUTHENTICATING_USER, result);
		}

		return result;
	}
	
}
