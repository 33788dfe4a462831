/*
 * While the service is stopping, waits for the Supree initialize event, then deletes the Supree
 * service and only after that enters STOPPED.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.callcontroller.CallConstants.Result;

class StoppingStateHandler extends StateHandler {

	private static final String Tag = "StoppingState";

	/*
	 * 初期化
	 */
	StoppingStateHandler( CallControllerImpl impl) {
		super(impl);
	}

	/*
	 * Supreeイベント - Initialize
	 */
	@Override
	public void onSupreeInit( Result reason) {
		LogUtil.trace(Tag, "onSupreeInit");
		mImpl.deleteSupreeService();
		mImpl.getService().setServiceState(ServiceState.STOPPED, Result.SUCCESSFUL);
	}
}
