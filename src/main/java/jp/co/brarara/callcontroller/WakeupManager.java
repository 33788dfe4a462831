package jp.co.brarara.callcontroller;

import android.content.Context;
import android.os.PowerManager;

/**
 * Manger for wakeup control.
 */
class WakeupManager {

	/** Log tag */
	private static final String Tag = "WakeupManger";

	/** Context */
	private Context mContext;

	/** Wakeup instance */
	private PowerManager.WakeLock mWakeLock;

	/**
	 * Constructor.
	 *
	 * @param context Application context
	 */
	WakeupManager(Context context) {
		LogUtil.trace(Tag, "WakeupManger");

		// Fails fast here rather than later inside initialize, where getSystemService would be
		// called on the context.
		if (context == null) {
			throw new NullPointerException();
		}

		mContext = context;
		mWakeLock = null;
	}

	/**
	 * Create wakeup manger.
	 *
	 * @param tag Wakeup tag
	 * @param levelAndFlags Flags for creating initial WakeLock
	 * @return Processing result of initializing WakeLock
	 */
	synchronized CallConstants.Result initialize(String tag, int levelAndFlags) {
		LogUtil.trace(Tag, "initialize");

		// A second initialize is refused instead of replacing a lock that may still be held;
		// cleanup must run first.
		if (mWakeLock != null) {
			return CallConstants.Result.INVALID_STATE;
		}

		try {
			PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			if (pm == null) {
				LogUtil.error(Tag, "Power manager cannot be connected.");
				return CallConstants.Result.SYSTEM_ERROR;
			}

			// The level and flags go straight to PowerManager, so an invalid combination surfaces
			// as an exception caught below as SYSTEM_ERROR.
			mWakeLock = pm.newWakeLock(levelAndFlags, tag);
			if (mWakeLock == null) {
				LogUtil.error(Tag, "Wakeup cannot be connected.");
				return CallConstants.Result.SYSTEM_ERROR;
			}

		} catch (SecurityException e) {
			// Holding a wake lock needs the WAKE_LOCK permission; its absence is reported
			// separately from other failures.
			LogUtil.error(Tag, e);
			return CallConstants.Result.PERMISSION_DENIED;

		} catch (Exception e) {
			LogUtil.error(Tag, e);
			return CallConstants.Result.SYSTEM_ERROR;
		}

		return CallConstants.Result.SUCCESSFUL;
	}

	/**
	 * Clean up wakeup manger.
	 */
	synchronized void cleanup() {
		LogUtil.trace(Tag, "cleanup");

		// Releasing a lock that is not held throws, so isHeld is checked first.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}

		// Clearing the reference lets initialize be called again.
		mWakeLock = null;
	}

	/**
	 * Acquire wakeup.
	 *
	 * @return Processing result
	 */
	synchronized CallConstants.Result lock() {
		LogUtil.trace(Tag, "wakeup");

		if (mWakeLock == null) {
			LogUtil.trace(Tag, "Not initialized");
			return CallConstants.Result.INVALID_STATE;
		}

		// Repeated lock calls acquire only once, so one release is enough to drop it.
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}

		return CallConstants.Result.SUCCESSFUL;
	}

	/**
	 *  Release wakeup.
	 */
	synchronized void release() {
		LogUtil.trace(Tag, "release");

		if (mWakeLock == null) {
			LogUtil.trace(Tag, "Not initialized");

		} else if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
}
