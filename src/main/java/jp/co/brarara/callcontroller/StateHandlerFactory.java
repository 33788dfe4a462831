/*
 * Builds a table from each service state to the handler object that runs that state's behaviour,
 * and returns the handler for a given state. Every handler is created once in the constructor with
 * the same CallControllerImpl. Each lookup for a registered state therefore returns the same
 * instance, and a handler keeps whatever fields it has between visits to its state.
 */
package jp.co.brarara.callcontroller;

import android.util.SparseArray;

class StateHandlerFactory {
	final private static String Tag = "StateHandlerFactory";
	
	// メンバ変数
	final private SparseArray<IStateHandler> mHandlers;

	/*
	 * 初期化
	 */
	StateHandlerFactory( CallControllerImpl impl) {
		LogUtil.trace(Tag, "StateHandlerFactory");
		
		mHandlers = new SparseArray<IStateHandler>();

		// append is fastest when keys arrive in ascending order but still stores out-of-order keys
		// correctly. A repeated key would replace the earlier handler.
		mHandlers.append( ServiceState.SERVICE_DOWN.toValue(), new ServiceDownStateHandler(impl));
		mHandlers.append( ServiceState.NETWORK_DOWN.toValue(), new NetworkDownStateHandler(impl));
		mHandlers.append( ServiceState.AUTHENTICATING_AT_INITIALIZATION.toValue(), new AuthAtInitializationStateHandler(impl));
		mHandlers.append( ServiceState.CONFIGURING.toValue(), new ConfiguringStateHandler(impl));
		mHandlers.append( ServiceState.REGISTRATION_FAILED.toValue(), new RegistrationFailedStateHandler(impl));
		mHandlers.append( ServiceState.READY.toValue(), new ReadyStateHandler(impl));
		mHandlers.append( ServiceState.AUTHENTICATING_AT_CALL.toValue(), new AuthAtCallStateHandler(impl));
		mHandlers.append( ServiceState.CALLING.toValue(), new CallingStateHandler(impl));
		mHandlers.append( ServiceState.CALLING_RINGBACK.toValue(), new CallingRingbackStateHandler(impl));
		mHandlers.append( ServiceState.RINGING.toValue(), new RingingStateHandler(impl));
		mHandlers.append( ServiceState.ANSWERING_ATENDANT.toValue(), new AnsweringAtendantStateHandler(impl));
		mHandlers.append( ServiceState.ANSWERING_RECORDING.toValue(), new AnsweringRecordingStateHandler(impl));
		mHandlers.append( ServiceState.ANSWERING_END.toValue(), new AnsweringEndStateHandler(impl));
		mHandlers.append( ServiceState.ONCALL.toValue(), new OnCallStateHandler(impl));
		mHandlers.append( ServiceState.IN3GCALL.toValue(), new In3GCallStateHandler(impl));
		mHandlers.append( ServiceState.ONCALL_RECORDING.toValue(), new OnCallRecordingStateHandler(impl));
		mHandlers.append( ServiceState.DISCONNECTING.toValue(), new DisconnectingStateHandler(impl));
		mHandlers.append( ServiceState.DISCONNECTED.toValue(), new DisconnectedStateHandler(impl));
		mHandlers.append( ServiceState.AUTHENTICATING_USER.toValue(), new AuthUserStateHandler(impl));
		mHandlers.append( ServiceState.STOPPING.toValue(), new StoppingStateHandler(impl));
		mHandlers.append( ServiceState.FORCE_STOPPING.toValue(), new ForceStoppingStateHandler(impl));
		mHandlers.append( ServiceState.STOPPING_TO_CLEANUP.toValue(), new StoppingToCleanupStateHandler(impl));
		mHandlers.append( ServiceState.STOPPED.toValue(), new StoppedStateHandler(impl));
	}
	
	/*
	 * StateHandler取得
	 */
	IStateHandler getStateHandler(ServiceState serviceState) {
		// The lookup goes through the same toValue() used when filling the table.
		IStateHandler handler = mHandlers.get(serviceState.toValue());

		LogUtil.trace(Tag, "getStateHandler (state=" + serviceState + " handler=" + handler.getClass().getName() +")");
		return handler;
	}
}
