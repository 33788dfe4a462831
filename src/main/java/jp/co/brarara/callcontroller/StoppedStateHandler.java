/*
 * Handles service requests while the service is stopped. startRegister begins startup: with a
 * network it starts license authentication and moves to AUTHENTICATING_AT_INITIALIZATION, and
 * without one it moves to NETWORK_DOWN. Network changes are accepted without further action.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;
import jp.co.brarara.callcontroller.CallSettingsProvider.Key;

class StoppedStateHandler extends StateHandler {

	private static final String Tag = "StoppedState";

	/*
	 * 初期化
	 */
	StoppedStateHandler( CallControllerImpl impl) {
		super(impl);
	}


	/*
	 * サービス起動
	 */
	@Override
	public Result startRegister() {
		LogUtil.trace(Tag, "startRegister >>");
		
		Result result;
		
		boolean isNetworkConnected = mImpl.isNetworkAvailable();
		if ( isNetworkConnected) {
			LogUtil.trace(Tag, "Start Auth at initialization");
			
			String promotionCode = mImpl.getConfig().getString(Key.PromotionCode);
			result = mImpl.getLicensee().authenticate( promotionCode, mImpl.getService().mLicenseeCompleteInitializeListener, true);
			// A failed authentication reports FATAL_ERROR, cleans up with the original result and
			// returns that result instead of SUCCESSFUL.
			if ( result != Result.SUCCESSFUL) {
				LogUtil.error(Tag, "authenticate error " + result);
				mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
				mImpl.cleanupService(result);
				LogUtil.trace(Tag, "startRegister <<");
				return result;
			}
			else {
				mImpl.getService().setServiceState(ServiceState.AUTHENTICATING_AT_INITIALIZATION, result);
			}
		}
		else {
			// Network Down
			mImpl.getService().setServiceState(ServiceState.NETWORK_DOWN, Result.SUCCESSFUL);
		}
		
		LogUtil.trace(Tag, "startRegister <<");
		return Result.SUCCESSFUL;
	}
	
	/*
	 * Network状態遷移 - 接続
	 */
	@Override
	public Network onNetworkConnected(Network current, Network connected) {
		LogUtil.trace(Tag, "onNetworkConnected");
		// The newly connected network becomes the current one; nothing else starts from this
		// state.
		return connected;
	}
	
	@Override
	public void onNetworkDisconnected() {
		LogUtil.trace(Tag, "onNetworkDisconnected");
		return;
	}


}
