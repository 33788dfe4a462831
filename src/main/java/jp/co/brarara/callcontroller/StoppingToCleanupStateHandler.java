/*
 * Stops Supree on entering this state and, once the Supree initialize event arrives, runs service
 * cleanup with the reason that event carried. A failed stopSupree reports FATAL_ERROR and cleans
 * up at once; the stopping event is only logged.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.callcontroller.CallConstants.Result;

class StoppingToCleanupStateHandler extends StateHandler {

	private static final String Tag = "StoppingToCleanupState";

	/*
	 * 初期化
	 */
	StoppingToCleanupStateHandler( CallControllerImpl impl) {
		super(impl);
	}

	/*
	 * Service Down 処理
	 */
	@Override
	public Result enter( ServiceState prevState) {
		LogUtil.trace(Tag, "enter");

		Result result = mImpl.stopSupree();
		if ( result != Result.SUCCESSFUL) {
			LogUtil.error(Tag, "stopSupree error " + result);
			mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
			mImpl.cleanupService(result);
		}
		return result;
	}
	
	/*
	 * Supreeイベント - Stopping
	 */
	@Override
	public void onSupreeStopping( Result reason) {
		LogUtil.trace(Tag, "onSupreeStopping");
	}

	/*
	 * Supreeイベント - Initialize
	 */
	@Override
	public void onSupreeInit( final Result reason) {
		LogUtil.trace(Tag, "onSupreeInit");
		// Cleanup is handed to the service's post with zero delay rather than run inside this
		// callback; reason is final so the anonymous Runnable can capture it.
		mImpl.getService().post(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.trace(Tag, "onSupreeInit - run>>>");
				
				mImpl.cleanupService(reason);
				
				LogUtil.trace(Tag, "onSupreeInit - run<<<");
			}
		}, 0);
	}
}
