/*
 * Handles the idle standby state, from which a new call or a user authentication can begin. On
 * entry it compares the current local address with the saved one. If the address is missing or has
 * changed and no media listener is registered, it posts a forced stop of the service. connect
 * rejects a second pending call or an active telephony call, starts licensee authentication, moves
 * to AUTHENTICATING_AT_CALL, plays a tone and stores the call as pending. startAuthentication
 * starts user authentication and moves to AUTHENTICATING_USER.
 */
package jp.co.brarara.callcontroller;

import android.content.Context;
import android.telephony.TelephonyManager;

import jp.co.brarara.callcontroller.CallConstants.Result;

/** Standby state handler class. */
class ReadyStateHandler extends StateHandler {

	/** Tag name for log output */
	private static final String Tag = "ReadyStateHandler";

	/**
	 * Standby state handler class constructor.
	 * @param impl Call controller implementation
	 */
	ReadyStateHandler(CallControllerImpl impl) {
		super(impl);
	}

	/** {@inheritDoc} */
	@Override
	public CallConstants.Result enter(ServiceState prev) {
		LogUtil.trace(Tag, "enter");

		String saved_address = mImpl.getLocalAddress();
		String new_address = mImpl.getReceivers().getCurrentLocalAddress();

		// A force stop is needed when there is no address, or when a saved address exists and
		// differs; a null saved address with a non-empty new one counts as no change. E.g. saved A
		// and new B stops, while saved null and new B does not.
		if (new_address == null || new_address.isEmpty() ||
			(saved_address != null && !new_address.equals(saved_address))) {
			// While any media listener is registered, the service keeps running even when the
			// address is lost.
			if (mImpl.getNotifier().getMediaListenerCount() <= 0) {
				LogUtil.trace(Tag, "Start force stopping service.");
				mImpl.getService().post(mImpl.getService().createChangeStateCleanupHandler(
					ServiceState.FORCE_STOPPING, Result.SUCCESSFUL), 0);
			}
		}

		return super.enter(prev);
	}

	/** {@inheritDoc} */
	@Override
	public CallConstants.Result leave(ServiceState next) {
		LogUtil.trace(Tag, "leave");

		// The tone started by connect keeps playing into AUTHENTICATING_AT_CALL; every other exit
		// stops it.
		if (next != ServiceState.AUTHENTICATING_AT_CALL) {
			mImpl.getTone().stop();
		}
		return Result.SUCCESSFUL;
	}

	/** {@inheritDoc} */
	@Override
	public CallConstants.Result connect(String number, CallConstants.MediaType type) {

		LogUtil.trace(Tag, "connect >>");

		CallConstants.Result result;
		CallControllerImpl.CallInfo pending = mImpl.getPendingCall();
		// Only one call may be pending, so a second connect while one waits returns INVALID_STATE
		// with no side effects.
		if (pending != null) {
			result = Result.INVALID_STATE;
			LogUtil.trace(Tag, "connect << (in progress)");
			return result;
		} else {
			TelephonyManager tm =
				(TelephonyManager)mImpl.getService().getSystemService(Context.TELEPHONY_SERVICE);
			// A missing TelephonyManager skips this check; any non-idle telephony call state
			// blocks the new call.
			if (tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				result = Result.INVALID_STATE;
				LogUtil.info(Tag, "connect << (Telephony call exists)");
				return result;
			}
		}

		CallService service = mImpl.getService();

		// Authentication uses the configured promotion code and reports completion through the
		// service's connect listener; a failure here returns before any state change.
		result = mImpl.getLicensee().authenticate(
			mImpl.getConfig().getString(CallSettingsProvider.Key.PromotionCode),
			service.mLicenseeCompleteConnectListener,
			false);
		if (result != Result.SUCCESSFUL) {
			LogUtil.trace(Tag, "connect << (authenticate error " + result + ")");
			return result;
		}

		CallControllerImpl.CallInfo call = new CallControllerImpl.CallInfo();
		call.setNumber(number);
		call.setMediaType(type);

		service.setServiceState(ServiceState.AUTHENTICATING_AT_CALL, result);

		result = mImpl.getTone().play(TonePlayer.Tone.SDT,
									  mImpl.getAudio().getCurrentSpeaker(),
									  mImpl.getConfig());
		// A tone failure is only logged, so connect still reports success and the call remains
		// pending.
		if (result != Result.SUCCESSFUL) {
			LogUtil.error(Tag, "Failed to play tone");
			result = Result.SUCCESSFUL;
		}

		// The pending call is stored last, after the state change, and later connect calls are
		// rejected while it is set.
		mImpl.setPendingCall(call);

		LogUtil.trace(Tag, "connect <<");
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public CallConstants.Result startAuthentication(String code) {
		LogUtil.trace(Tag, "startAuthentication");

		CallConstants.Result result;

		// Only a null code is rejected here; an empty code is passed on to authentication.
		if (code == null) {
			return Result.INVALID_PARAM;
		}
		result = mImpl.getLicensee().authenticate(
			code,
			mImpl.getService().mLicenseeCompleteAuthenticateListener,
			true);
		// The state moves to AUTHENTICATING_USER only when authentication started successfully.
		if (result == Result.SUCCESSFUL) {
			mImpl.getService().setServiceState(ServiceState.AUTHENTICATING_USER, result);
		}
		return result;
	}
}
