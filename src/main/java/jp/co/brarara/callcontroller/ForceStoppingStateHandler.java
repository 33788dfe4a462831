/*
 * Drives the controller while the Supree service is being forced to stop. Entering the state stops
 * it. When the service later reports its init callback, the old service is deleted and, if a
 * network is available, it is created, set up and started again; otherwise the service state is
 * set to NETWORK_DOWN. The init and stopping callbacks do their work inside a Runnable handed to
 * the service's post with zero delay, not inline in the callback. Network events and the idle
 * callback only log.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;

class ForceStoppingStateHandler extends StateHandler {
	private static final String Tag = "ForceStoppingState";

	ForceStoppingStateHandler(CallControllerImpl implService) {
		super(implService);
	}

	@Override
	public Result enter(ServiceState lastSrvState) {
		LogUtil.trace(Tag, "enter");
		Result result = mImpl.stopSupree();
		// On failure, listeners get FATAL_ERROR while cleanupService gets the real result; the
		// result is returned either way.
		if (result != Result.SUCCESSFUL) {
			LogUtil.error(Tag, "stopSupree error " + result);
			mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
			mImpl.cleanupService(result);
		}
		return result;
	}

	@Override
	public Network onNetworkConnected(Network current,
														Network connected) {
		LogUtil.trace(Tag, "onNetworkConnected");
		LogUtil.trace(Tag, "Nothing to do");
		// The new network is returned unchanged; nothing restarts from this state.
		return connected;
	}

	@Override
	public void onNetworkDisconnected() {
		LogUtil.trace(Tag, "onNetworkDisconnected");
		LogUtil.trace(Tag, "Nothing to do");
	}

	@Override
	public void onSupreeInit(Result reason) {
		LogUtil.trace(Tag, "onSupreeInit");
		mImpl.getService().post(new Runnable() {
			@Override
			public void run() {
				LogUtil.trace(Tag, "onSupreeInit - run>>>");
				// The old service is deleted first on both paths, so a restart always begins from
				// a freshly created service.
				mImpl.deleteSupreeService();
				if (mImpl.isNetworkAvailable()) {
					LogUtil.trace(Tag, "re-startService");
					Result result = mImpl.createAndSetupSupreeService();
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "createAndSetupSupreeService error " + result);
						mImpl.getNotifier().notifyError(result);
						// Unlike enter, this path notifies the real failing result, then
						// stopRegisterImpl ends the restart.
						stopRegisterImpl();
						return;
					}
					result = mImpl.startupSupree();
					if (result != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "startupSupree error " + result);
						mImpl.getNotifier().notifyError(result);
						stopRegisterImpl();
						return;
					}
				} else {
					LogUtil.trace(Tag, "change state only");
					mImpl.getService().setServiceState(ServiceState.NETWORK_DOWN, Result.SUCCESSFUL);
				}
				LogUtil.trace(Tag, "onSupreeInit - run<<<");
			}
		}, 0);
	}

	@Override
	public void onSupreeStarting(Result reason) {
		LogUtil.trace(Tag, "onSupreeStarting");
		super.onSupreeStarting(reason);
	}

	@Override
	public void onSupreeIdle(Result reason) {
		LogUtil.trace(Tag, "onSupreeIdle");
		LogUtil.trace(Tag, "Nothing to do");
	}

	@Override
	public void onSupreeStopping(Result reason) {
		LogUtil.trace(Tag, "onSupreeStopping");
		mImpl.getService().post(new Runnable() {
			@Override
			public void run() {
				LogUtil.trace(Tag, "onSupreeStopping - run>>>");
				Result result = mImpl.stopSupree();
				if (result != Result.SUCCESSFUL) {
					LogUtil.error(Tag, "stopSupree error " + result);
					mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
					mImpl.cleanupService(result);
				}
				LogUtil.trace(Tag, "onSupreeStopping - run<<<");
			}
		}, 0);
	}
}
