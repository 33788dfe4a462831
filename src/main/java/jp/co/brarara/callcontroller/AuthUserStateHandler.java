/*
 * Handles the result of a user licence authentication. On success with Supree IDLE, it saves the
 * promotion code, enables the echo canceller, records the media capability and the QVGA-only flag,
 * and reports the outcome. It then either force-stops a running Supree service or deletes,
 * recreates and restarts a stopped one. On failure it reports the result and lets the service
 * update its state from it. Network and Supree lifecycle events are ignored in this state.
 */
package jp.co.brarara.callcontroller;

import android.os.Build;

import jp.co.brarara.callcontroller.CallConstants.CallState;
import jp.co.brarara.callcontroller.CallConstants.LicenseState;
import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;

class AuthUserStateHandler extends StateHandler {
	

	AuthUserStateHandler(final CallControllerImpl impl) {
		super(impl);
	}


	@Override
	public void onCompleteAuthUser(final LicenseState state,
			final String promotionCode,
			final Result result) {
		LogUtil.trace(Tag, "onCompleteAuthUser >>");

		mImpl.showDenyReasonIfExists();

		final CallNotifier notifier = mImpl.getNotifier();
		if(result == Result.SUCCESSFUL) {
			final Configurations config = mImpl.getConfig();
			// On success promotionCode must not be null, since isEmpty is called on it. An empty
			// code leaves the stored code unchanged.
			if(false == promotionCode.isEmpty()) {
				config.setString(CallSettingsProvider.Key.PromotionCode, promotionCode);
			}
			
			final CallState callState = mImpl.getSupree().getCallState();
			// Settings are applied only while Supree is IDLE. Otherwise FATAL_ERROR is reported,
			// and only the promotion code has been saved.
			if(callState == CallState.IDLE) {
				LogUtil.trace(Tag, "SFLC_TRIAL_EXPIRED - set EchoCanceller Enable ");
				mImpl.getConfig().setBoolean(CallSettingsProvider.Key.EchoCancellerAvailable, true);
				
				// ライセンス認証の結果、MediaCapabilityの文字列を記録
				final String capability = mImpl.getLicensee().getCapabilityString();
				if(capability != null && capability.isEmpty() == false) {
					mImpl.getConfig().setString(CallSettingsProvider.Key.MediaCapability, capability);
				}
				
				
				// QVGA専用の機種であれば設定
				for(int i = 0; i < QvgaOnlyDevices.length; i++) {
					if(Build.MODEL.equals(QvgaOnlyDevices[i])) {
						LogUtil.trace(Tag, "This Device is QVGA Only");
						mImpl.getConfig().setBoolean(CallSettingsProvider.Key.IsQvgaOnly, true);
						break;
					}
				}
				
				mImpl.getAudio().setAudioCapability(mImpl.getConfig().getString(CallSettingsProvider.Key.MediaCapability));
				
				// The reported state is read fresh from the licensee; the state argument is used
				// only in the failure branch.
				mImpl.getNotifier().notifyCompleteAuthentication(mImpl.getLicensee().getLicensingState(), result);
				
				final Supree supree = mImpl.getSupree();
				boolean serviceStarted = supree.isServiceStarted();
				// A running service is sent to FORCE_STOPPING instead of being rebuilt here.
				if((serviceStarted == true)) {
					mImpl.getService().setServiceState(ServiceState.FORCE_STOPPING, Result.SUCCESSFUL);
				} else {
					LogUtil.trace(Tag, "re-startService");
					// Delete, create-and-setup and startup run in this order. Each failure
					// notifies an error and stops registration.
					mImpl.deleteSupreeService();
					
					final Result createResult =
							mImpl.createAndSetupSupreeService();
					if(createResult != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "createAndSetupSupreeService error " + createResult);
						mImpl.getNotifier().notifyError(createResult);
						stopRegisterImpl();
						return;
					}
					
					Result startupResult = mImpl.startupSupree();
					if(startupResult != Result.SUCCESSFUL) {
						LogUtil.error(Tag, "startupSupree error " + startupResult);
						mImpl.getNotifier().notifyError(startupResult);
						stopRegisterImpl();
					}
				}
			} else {
				LogUtil.trace(Tag, "Invalid call state ");
				mImpl.getNotifier().notifyError(Result.FATAL_ERROR);
			}
		} else {
			notifier.notifyCompleteAuthentication(state, result);
			mImpl.getService().updateServiceState(result);
		}
		LogUtil.trace(Tag, "onCompleteAuthUser <<");
	}


	@Override
	public Network onNetworkConnected(final Network previous, final Network current) {
		LogUtil.trace(Tag, "onNetworkConnected");
		LogUtil.trace(Tag, "Nothing to do");
		return current;
	}


	@Override
	public void onNetworkDisconnected() {
		LogUtil.trace(Tag, "Nothing to do");
	}


	@Override
	public void onSupreeInit(final Result result) {
		LogUtil.trace(Tag, "onSupreeInit");
		LogUtil.trace(Tag, "Nothing to do");
	}


	@Override
	public void onSupreeStarting(final Result result) {
		LogUtil.trace(Tag, "onSupreeStarting");
		LogUtil.trace(Tag, "Nothing to do");
	}


	@Override
	public void onSupreeIdle(final Result result) {
		LogUtil.trace(Tag, "onSupreeIdle");
		LogUtil.trace(Tag, "Nothing to do");
	}


	@Override
	public void onSupreeInactive(final Result result) {
		LogUtil.trace(Tag, "onSupreeInactive");
		LogUtil.trace(Tag, "Nothing to do");
	}


	@Override
	public void onSupreeStopping(final Result result) {
		LogUtil.trace(Tag, "onSupreeStopping");
		LogUtil.trace(Tag, "Nothing to do");
	}


	private static final String Tag = "AuthUserState";
}
