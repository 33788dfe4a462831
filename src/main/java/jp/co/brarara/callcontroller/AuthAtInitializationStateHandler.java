/*
 * Handles the licence check run during initialisation. On completion with a usable licence state,
 * the handler stores the reported media capability, flags QVGA-only devices by model and passes
 * the stored capability to the audio layer. It then creates and starts the Supree service,
 * stopping registration if either step fails. Losing the network, or switching to a mobile or
 * WiMAX network that is not usable, aborts the check. stopRegister is refused in this state.
 */
package jp.co.brarara.callcontroller;

import android.os.Build;

import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;

class AuthAtInitializationStateHandler extends StateHandler {


	AuthAtInitializationStateHandler(final CallControllerImpl impl) {
		super(impl);
	}


	@Override
	public Result stopRegister() {
		LogUtil.trace(Tag, "stopRegister");
		LogUtil.trace(Tag, "Invalid State");
		return Result.INVALID_STATE;
	}


	@Override
	public void onCompleteAuthAtInitialization(final Result result) {
		LogUtil.trace(Tag, "mLicenseeCompleteInitializeListener#onComplete >>");
		
		mImpl.showDenyReasonIfExists();

		final LicenseState status = mImpl.getLicensee().getLicensingState();
		if(status == LicenseState.ERROR ||
		   status == LicenseState.IN_PROGRESS) {
			LogUtil.error(Tag, "onComplete error " + result);
			mImpl.getNotifier().notifyError(result);
		} else {
			if(result == Result.SFLC_TRIAL_EXPIRED) {
			}
			
			// ライセンス認証の結果、MediaCapabilityの文字列情報を記録
			final String capability = mImpl.getLicensee().getCapabilityString();
			// A null or empty capability keeps the stored value, and the audio layer below reads
			// back whatever is stored.
			if(capability != null && capability.isEmpty() == false) {
				mImpl.getConfig().setString(CallSettingsProvider.Key.MediaCapability, capability);
			}
			
			// QVGA専用の機種であれば、ここで設定
			for(int i = 0; i < QvgaOnlyDevices.length; i++) {
				if(Build.MODEL.equals(QvgaOnlyDevices[i])) {
					LogUtil.trace(Tag, "This Device is QVGA Only");
					mImpl.getConfig().setBoolean(CallSettingsProvider.Key.IsQvgaOnly, true);
					break;
				}
			}
			
			mImpl.getAudio().setAudioCapability(mImpl.getConfig().getString(CallSettingsProvider.Key.MediaCapability));
			
			final Result createResult =
					  mImpl.createAndSetupSupreeService();
			// Only a creation failure sends an error notification here; a startup failure just
			// stops registration.
			if(createResult != Result.SUCCESSFUL) {
				LogUtil.error(Tag, "createAndSetupSupreeService error " + createResult);
				mImpl.getNotifier().notifyError(createResult);
				stopRegisterImpl();
				return;
			}

			final Result startupResult = mImpl.startupSupree();
			if(startupResult != Result.SUCCESSFUL) {
				LogUtil.error(Tag, "initializeInternal error " + startupResult);
				stopRegisterImpl();
				return;
			}
		}

		LogUtil.trace(Tag, "mLicenseeCompleteInitializeListener#onComplete <<");
	}


	@Override
	public Network onNetworkConnected(final Network previous, final Network current) {
		LogUtil.trace(Tag, "onNetworkConnected >> current = " + previous + ", connected = " + current);
		if(previous == current) {
			LogUtil.trace(Tag, "Nothing to do.");
		} else {
			switch(current) {
			case MOBILE:
			case WIMAX:
				final boolean isNGN = mImpl.getService().isNgn();
				final boolean isMobileAvailable = mImpl.getService().isMobileNetworkAvailable();
				// Mobile or WiMAX is accepted only when the service is not NGN and mobile networks
				// are available; otherwise the check is aborted. In every branch the current
				// network is returned.
				if(!isNGN && isMobileAvailable) {
					break;
				}
				LogUtil.trace(Tag, "Unsupport Network");
				mImpl.getLicensee().abort();
				LogUtil.trace(Tag, "onNetworkConnected <<");
				return current;
			case WIFI:
				break;
			// Other network kinds return without aborting the check.
			default:
				return current;
			}
			LogUtil.trace(Tag, "onNetworkConnected <<");
		}
		return current;
	}


	@Override
	public void onNetworkDisconnected() {
		LogUtil.trace(Tag, "onNetworkDisconnected >>");
		mImpl.getLicensee().abort();
		LogUtil.trace(Tag, "onNetworkDisconnected <<");
	}


	private static final String Tag = "AuthAtInitState";
}
