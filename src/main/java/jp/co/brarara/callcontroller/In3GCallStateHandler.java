/*
 * Handles the end of a 3G call while a session is established. If the session is still connected
 * and the mic mute mode is off, it retries unmuting the microphone, waiting between attempts. If a
 * retry sequence never succeeds, it reports an error and disconnects. It then refreshes the
 * service state in every case.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallSettingsProvider.Key;

/**
 * In3G通話ステートクラス.
 */
class In3GCallStateHandler extends EstablishedStateHandler {

	private static final String Tag = "In3GCallStateHandler";

	/**
	 * コンストラクタ.
	 * @param impl 通話サービスの内部実装
	 */
	In3GCallStateHandler(CallControllerImpl impl) {
		super(impl);
	}

	@Override
	public void on3GIdle() {
		LogUtil.trace(Tag, "on3GIdle");
		CallState callState = CallState.IDLE;
		Result result = Result.SUCCESSFUL;
		int intervals = mImpl.getConfig().getInt(Key.RetryIntervalAfter3G);
		int retries = mImpl.getConfig().getInt(Key.RetryCountAfter3G);
		// Runs retries + 1 attempts, so with RetryCountAfter3G of 2 there are up to three checks.
		for (int retry = 0; retry <= retries; retry++) {
			callState = mImpl.getSupree().getCallState();
			// Any state other than CONNECTED, idle included, ends the loop as a success.
			if (callState != CallState.CONNECTED) {
				result = Result.SUCCESSFUL;
				break;
			}
			// When mic mute mode is on, nothing is attempted or waited for, and result stays
			// SUCCESSFUL for every iteration.
			if (mImpl.getMicMuteMode() == false) {
				result = mImpl.getAudio().muteMic(mImpl.getMicMuteMode());
				if (result == Result.SUCCESSFUL) {
					break;
				}
				try {
					// wait() requires holding the monitor
					synchronized (mImpl.getSupree()) {
						(mImpl.getSupree()).wait(intervals);
					}
				} catch (InterruptedException e) {
					LogUtil.error(Tag, e);
				}
			}
		}
		// Errors only when the last call state seen was not IDLE and the last unmute attempt
		// failed.
		if (callState != CallState.IDLE && result != Result.SUCCESSFUL) {
			mImpl.getNotifier().notifyError(result);
			mImpl.getSupree().disconnect();
		}

		mImpl.getService().updateServiceState(Result.SUCCESSFUL);
	}

}
