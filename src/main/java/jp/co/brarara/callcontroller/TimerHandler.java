/*
 * Runs the controller's timers and routes each expiry to CallService.handleMessage by message id.
 * Most ids are plain delayed messages on this Handler. OnReinitializationId instead uses an
 * AlarmManager wake-up alarm, whose broadcast reaches a receiver registered by initialize; the
 * receiver checks a per-instance token and turns the alarm into a message with the same id. The
 * service is held weakly, so messages arriving after it is gone are dropped. initialize should run
 * before the reinitialization timer starts, and cleanup unregisters the receiver and cancels all
 * six ids.
 */
package jp.co.brarara.callcontroller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.UUID;

import jp.co.brarara.callcontroller.CallConstants.Result;

class TimerHandler extends Handler {
	private final static String Tag = "TimerHandler";
	private final static String AlarmTag = "CallControllerAlarm";
	private final static String IdTag = "id";
	private final static String TokenTag = "token";
	
	final static int OnReinitializationId = 100;
	final static int OnSessionRingingExpiredId = 101;
	final static int OnCompleteAnswerRecordingId = 102;
	final static int OnCompleteOnCallRecordingId = 103;
	final static int OnCompleteBusyToneId = 104;
	final static int OnClientKeepAliveId = 105;

	private final WeakReference<CallService> mService;
	/**
	 * Random per instance; alarms whose token differs from it, such as those set by another
	 * TimerHandler, are ignored.
	 */
	private final String mAlarmToken = UUID.randomUUID().toString();
	/**
	 * True once an alarm has been set; cancelAlarmTimer does nothing while it is false.
	 */
	private boolean mActive;
	private final BroadcastReceiver mAlarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.trace(Tag, "onReceive");
			
			if ( !mAlarmToken.equals(intent.getStringExtra(TokenTag))) {
				LogUtil.trace(Tag, "unknown alarm");
				return;
			}
			// A missing id becomes -1, which handleMessage passes on to the default Handler
			// handling.
			final int id = intent.getIntExtra(IdTag, -1);
			TimerHandler.this.sendEmptyMessage(id);
		}
	};

	// 初期化
	TimerHandler( CallService service) {
		LogUtil.trace(Tag, "InnerHandler");
		mService = new WeakReference<CallService>(service);
		mActive = false;
	}
	
	// ハンドラメッセージ
	public void handleMessage( Message msg) {
		LogUtil.trace(Tag, "handleMessage");
		
		// Once the service has been collected, the message is dropped.
		CallService service = mService.get();
		if ( service == null) {
			LogUtil.trace(Tag, "service is null");
			return;
		}

		switch ( msg.what) {
		
		case OnReinitializationId:
		case OnSessionRingingExpiredId:
		case OnCompleteAnswerRecordingId:
		case OnCompleteOnCallRecordingId:
		case OnCompleteBusyToneId:
		case OnClientKeepAliveId:
			service.handleMessage(msg);
			break;
			
		default:
			super.handleMessage(msg);
			break;
		}
	}
	
	// 初期化
	synchronized CallConstants.Result initialize() {
		LogUtil.trace(Tag, "initialize");
		final IntentFilter filter = new IntentFilter( AlarmTag);
		CallService service = mService.get();
		if ( service != null) {
			LogUtil.trace(Tag, "register");
			service.getApplicationContext().registerReceiver(mAlarmReceiver, filter);
		} else {
			LogUtil.trace(Tag, "service is null");
		}
		// mActive becomes true only once an alarm is set. cleanup unregisters the receiver
		// whether or not an alarm was started.
		mActive = false;
		return Result.SUCCESSFUL;
	}
	
	// 終了
	synchronized void cleanup() {
		LogUtil.trace(Tag, "cleanup");
		CallService service = mService.get();
		if ( service != null) {
			LogUtil.trace(Tag, "unregister");
			try {
				service.getApplicationContext().unregisterReceiver(mAlarmReceiver);
			} catch ( IllegalArgumentException e) {
				LogUtil.trace(Tag, "not found");
			}
		} else {
			LogUtil.trace(Tag, "service is null or not Active");
		}
		cancel(OnCompleteAnswerRecordingId);
		cancel(OnCompleteBusyToneId);
		cancel(OnClientKeepAliveId);
		cancel(OnSessionRingingExpiredId);
		cancel(OnCompleteOnCallRecordingId);
		cancel(OnReinitializationId);
		mActive = false;
	}
	
	// タイマキャンセル
	synchronized void cancel(int id) {
		LogUtil.trace(Tag, "cancel");
		// The reinitialization timer also has an alarm to cancel. removeMessages then drops any
		// message already queued for the id, including one the alarm receiver has sent.
		if ( id == OnReinitializationId)
			cancelAlarmTimer(id);
		
		if ( hasMessages(id))
			removeMessages(id);
	}
	
	// タイマ起動
	synchronized CallConstants.Result start(int id, int msec) {
		LogUtil.trace(Tag, "start (" + id + ", " + msec + ")");
		CallConstants.Result result;
		switch ( id) {
		case OnReinitializationId:
			result = startAlarmTimer(id, msec);
			break;
			
		default:
			// sendEmptyMessageDelayed returns false when the message cannot be queued, which is
			// reported as SYSTEM_ERROR. For example, start(OnClientKeepAliveId, 5000) delivers id
			// 105 about five seconds later.
			if (! sendEmptyMessageDelayed(id, msec)) {
				LogUtil.error(Tag, "sendEmptyMessageDelayed error.");
				result = Result.SYSTEM_ERROR;
			}
			else
				result = Result.SUCCESSFUL;
			break;
		}
		return result;
	}
	
	// AlarmManager 起動
	private CallConstants.Result startAlarmTimer(int id, int msec) {
		LogUtil.trace(Tag, "startAlarmTimer");
		CallConstants.Result result;
		CallService service = mService.get();
		if ( service == null) {
			LogUtil.info(Tag, "service is null");
			result = Result.INVALID_STATE;
		} else {
			Context context = service.getApplicationContext();
			final Intent intent = new Intent( AlarmTag);
			intent.setPackage(context.getPackageName());
			intent.putExtra(IdTag, id);
			intent.putExtra(TokenTag, mAlarmToken);
			// Request code 0 with the same action and package yields the same PendingIntent each
			// time, so FLAG_UPDATE_CURRENT replaces its extras, and setting the alarm again
			// replaces any earlier reinitialization alarm.
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; msec 30000 fires 30 s
			// after this call.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + msec, pendingIntent);
			mActive = true;
			result = Result.SUCCESSFUL;
		}
		return result;
	}
	
	// AlarmManager キャンセル
	private void cancelAlarmTimer(int id) {
		LogUtil.trace(Tag, "cancelAlarmTimer");
		if ( mActive) {
			CallService service = mService.get();
			if ( service == null) {
				LogUtil.info(Tag, "service is null");
			} else {
				Context context = service.getApplicationContext();
				final Intent intent = new Intent( AlarmTag);
				intent.setPackage(context.getPackageName());
				intent.putExtra(IdTag, id);
				// PendingIntent matching ignores extras, so this intent without the token still
				// matches the one set in startAlarmTimer.
				final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
			}
		}
	}
}
