/*
 * Enters the calling state by taking a wake lock for the call's media type, and stops the tone on
 * leaving.
 */
package jp.co.brarara.callcontroller;

class CallingStateHandler extends EarlyStateHandler {
	private static final String Tag = "CallingState";
	
	CallingStateHandler(CallControllerImpl impl) {
		super(impl);
	}
	
	@Override
	public CallConstants.Result enter(ServiceState previous) {
		LogUtil.trace(Tag, "enter");
		
		CallConstants.Result result = mImpl.lockWakeupCall( getMediaType() );
		if ( (result != CallConstants.Result.SUCCESSFUL) ) {
			// Coming from CALLING_RINGBACK, INVALID_STATE is logged as a lock already held. Other
			// failures are reported and the call is disconnected, but the state is still entered.
			if (previous == ServiceState.CALLING_RINGBACK
					&& result == CallConstants.Result.INVALID_STATE) {
				LogUtil.trace(Tag, "Already have WakeLock");
			} else {
				LogUtil.trace(Tag, "lockWakeup error " + result);
				mImpl.getNotifier().notifyError(result);
				mImpl.getSupree().disconnect();

				return super.enter(previous);
			}
		}

		return super.enter(previous);
	}
	
	@Override
	public CallConstants.Result leave(ServiceState nextState) {
		LogUtil.trace(Tag, "leave");
		mImpl.getTone().stop();
		
		return super.leave(nextState);
	}	

}
