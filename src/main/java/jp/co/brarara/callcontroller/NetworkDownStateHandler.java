/*
 * Handles network events while the service has no usable network. On a connection it checks
 * whether the network type is allowed. It then starts licensee authentication with the stored
 * promotion code and, on success, moves the service to AUTHENTICATING_AT_INITIALIZATION. If
 * authentication cannot start, it reports a fatal error, cleans up the service and answers DOWN.
 */
package jp.co.brarara.callcontroller;

import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * ネットワーク無通信状態制御クラス.
 *
 */
class NetworkDownStateHandler extends ServiceDownStateHandler {

    private static final String Tag = "NetworkDownStateHandler";

    /**
     * コンストラクタ.
     *
     * @param impl 実装クラス
     */
    NetworkDownStateHandler(CallControllerImpl impl) {
        super(impl);
    }

    @Override
    public Result enter(ServiceState previousState) {
        LogUtil.trace(Tag, "enter");
        return Result.SUCCESSFUL;
    }

    @Override
    public Result stopRegister() {
        LogUtil.trace(Tag, "stopRegister");
        return super.stopRegisterImpl();
    }

    @Override
    public Network onNetworkConnected(Network current, Network connected) {
        LogUtil.trace(Tag, "onNetworkConnected >> ");

        Network type = connected;

        switch (connected) {
        case WIFI:
            break;

        case WIMAX:
        case MOBILE:
            boolean isNgn = mImpl.getService().isNgn();
            boolean useMobileNetwork = mImpl.getService().isMobileNetworkAvailable();
            if(isNgn || !useMobileNetwork) {
                LogUtil.trace(Tag, "Unsupport Network : Network = "+ connected +
                                   ", IsNgn = " + isNgn + ", UseMobileNetwork = "+ useMobileNetwork);
                LogUtil.trace(Tag, "onNetworkConnected <<");
                return type;
            }
            break;

        default:
            return type;
        }

        Result result = mImpl.getLicensee().authenticate(
        		mImpl.getConfig().getString(CallSettingsProvider.Key.PromotionCode), mImpl.getService().mLicenseeCompleteInitializeListener, true);
        // When authentication cannot start, DOWN is returned so that NetManager records no active
        // network.
        if (result != Result.SUCCESSFUL) {
            LogUtil.error(Tag, "initializeService error " + result);
            mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
            mImpl.cleanupService(result);

            type = Network.DOWN;
        } else {
            mImpl.getService().setServiceState(ServiceState.AUTHENTICATING_AT_INITIALIZATION, result);
        }

        LogUtil.trace(Tag, "onNetworkConnected <<");

        return type;
    }

    @Override
    public void onNetworkDisconnected() {
        LogUtil.trace(Tag, "onNetworkDisconnected (" + this.getClass().getName() + ")");
    }
}
