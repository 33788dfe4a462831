package jp.co.brarara.callcontroller;

import android.content.Context;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * Broadcast receivers.
 */
class Receivers {

	/** Tag name for log output */
	private static final String Tag = "Receivers";

	/** Application context */
	private Context mContext;

	/** Object to acquire TelephonyManager */
	private TelephonyManager mTelephony;

	/** Object of NetManager */
	private NetManager mNet;

	/** Object of WakeupManager */
	private WakeupManager mWakeupCall;

	/** Listener for PhoneState (received at incoming call) */
	private PhoneStateListener mPhoneStateListener;

	/**
	 * Constructor.
	 */
	public Receivers() {
		LogUtil.trace(Tag, "Receivers");
		mContext = null;
		mTelephony = null;
		mNet = null;
		mWakeupCall = null;
		mPhoneStateListener = null;
	}

	/**
	 * Initialize NetManager and TelephonyManager.
	 * @param context Application context
	 * @param tag CallService broadcast receiver name
	 * @param listener PhoneStateListener used in launching
	 * @param listener_net NetStateListener used in launching
	 * @return Execution result
	 */
	synchronized CallConstants.Result initialize(Context context,
										  		 String tag,
										  		 PhoneStateListener listener,
										  		 NetManager.NetStateListener listener_net) {
		LogUtil.trace(Tag, "initialize >>");

		CallConstants.Result result = Result.PROGRAM_ERROR;
		if (context == null) {
			result = Result.INVALID_PARAM;
		} else if (listener == null) {
			result = Result.INVALID_PARAM;
		} else {
			try {
				mContext = context;
				mPhoneStateListener = listener;
				mTelephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				// Call-state listening starts before the network manager is set up, so cleanup
				// after a later failure must undo it.
				mTelephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				mNet = new NetManager(context.getApplicationContext());
				result = mNet.initialize(tag + "_network", listener_net);
				if (result != Result.SUCCESSFUL) {
					// Both network setup failures are turned into exceptions so one catch runs
					// cleanup; the returned result stays the failing value.
					throw new RuntimeException("Network error");
				}

				result = mNet.register();
				if (result != Result.SUCCESSFUL) {
					throw new RuntimeException("net.register error");
				}
			} catch (RuntimeException e) {
				LogUtil.error(Tag, e);
				// Cleanup leaves mNet and mTelephony set, so isInitialized can still report true
				// after a failed initialize.
				cleanup();
			}
			LogUtil.trace(Tag, "initialize <<");
		}
		return result;
	}

	/**
	 * Register Wi-Fi state.
	 * @return Execution result
	 */
	synchronized CallConstants.Result registerWifiState() {
		LogUtil.trace(Tag, "registerWifi >>");

		CallConstants.Result result;
		if (mNet == null) {
			result = Result.INVALID_STATE;
		} else {
			// Unregistering first keeps the network receiver from being registered twice.
			mNet.unregister();
			result = mNet.register();
			LogUtil.trace(Tag, "registerWifi <<");
		}
		return result;
	}

	/**
	 * Clean up (NetManager and TelephonyManager).
	 */
	synchronized void cleanup() {
		if (mWakeupCall != null) {
			mWakeupCall.cleanup();
		}
		if (mNet != null) {
			mNet.cleanup();
		}
		if (mTelephony != null) {
			// LISTEN_NONE with the same listener stops call-state callbacks before the listener
			// reference is dropped.
			mTelephony.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		mPhoneStateListener = null;
		mContext = null;
	}

	/**
	 * Point to power on, lock, and screen on (screen might be dimmed).
	 * @param tag CallService broadcast receiver name
	 * @param flag Flag of WakeupManager acquire
	 * @return Execution result
	 */
	synchronized CallConstants.Result lockWakeupCallImpl(String tag, int flag) {
		LogUtil.trace(Tag, "lockWakeupCallImpl");

		CallConstants.Result result;
		// Only one wakeup lock may exist; a second request returns INVALID_STATE until
		// releaseWakeupCall.
		if (mWakeupCall != null) {
			result = CallConstants.Result.INVALID_STATE;
		} else {
			// Needs initialize to have set mContext; cleanup sets it back to null.
			mWakeupCall = new WakeupManager(mContext.getApplicationContext());

			result = mWakeupCall.initialize(tag + "_call",
											PowerManager.ACQUIRE_CAUSES_WAKEUP |
											PowerManager.ON_AFTER_RELEASE |
											flag);
			if (result != CallConstants.Result.SUCCESSFUL) {
				LogUtil.error(Tag, "Wakeup error");
				// Dropping the failed manager lets a later call try again.
				mWakeupCall = null;
			} else {
				result = mWakeupCall.lock();
			}
		}
		return result;
	}

	/**
	 * Release power on, lock, and screen on.
	 */
	synchronized void releaseWakeupCall() {
		LogUtil.trace(Tag, "releaseWakeupCallImpl");

		if (mWakeupCall != null) {
			// Release comes before cleanup so the lock is let go before the manager is torn down.
			mWakeupCall.release();
			mWakeupCall.cleanup();
			mWakeupCall = null;
		}
	}

	/**
	 * Retrieve if network is connected.
	 * @return true: Connecting, false: Not connecting
	 */
	synchronized boolean isNetworkAvailable() {
		return (mNet != null && mNet.isConnected()) ? true : false;
	}

	/**
	 * Retrieve the current network.
	 * @return Current network
	 */
	synchronized CallConstants.Network getCurrentNetwork() {
		return mNet == null ? CallConstants.Network.DOWN : mNet.getCurrentNetwork();
	}

	/**
	 * Retrieve the current local address.
	 * @return Current local address
	 */
	synchronized String getCurrentLocalAddress() {
		return mNet == null ? null : mNet.getCurrentLocalAddress();
	}

	/**
	 * Retrieve MAC address.
	 * @return MAC address
	 */
	synchronized String getMacAddress() {
		return mNet == null ? null : mNet.getMacAddress();
	}

	/**
	 * Retrieve if the instance is initialized.
	 * @return true: Initialized, false: Not initialized
	 */
	synchronized boolean isInitialized() {
		return mTelephony != null && mNet != null;
	}

	/**
	 * Retrieve if there is a call.
	 * @return true: Call in progress, false: No call in progress
	 */
	synchronized boolean isIn3GCall() {
		// With no TelephonyManager this reports a call in progress, so callers treat an unknown
		// state as busy.
		return mTelephony == null ||
			   mTelephony.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}
}
