package jp.co.brarara.callcontroller;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.Uri;

import jp.co.brarara.callcontroller.CallConstants.Result;

class ServiceStateNotificationManager implements CallService.ServiceStateListener {
	private static final String Tag = "ServiceStateNotificationManager";
	
	// メンバ変数
	private int mNotificationId;
	/**
	 * Host part of the tap intent's data URI; while it is null or empty, onChangeServiceState
	 * posts nothing.
	 */
	private String mPendingIntentHostName;
	
	private Notification mNotification;
	/**
	 * Icon and text resource ids of the last posted state, -1 until one is shown;
	 * onChangeServiceState compares against them to skip reposting an unchanged pair.
	 */
	private int mSmallIconId;
	private int mContentTextId;
	
	/**
	 * Caller name used in the ringing text; cleared on DISCONNECTING and DISCONNECTED.
	 */
	private String mRemoteUserName = "";
	
	// 初期化
	ServiceStateNotificationManager() {
		LogUtil.trace(Tag, "NotificationManager");

		mNotification = null;
		mNotificationId = -1;
		mPendingIntentHostName = null;
		
		mSmallIconId = -1;
		mContentTextId = -1;
	}

	// 通知領域の初期化
	synchronized void initNotification(int notificationId, String pendingIntentHostName) {
		LogUtil.trace(Tag, "initNotification");
		
		mNotificationId = notificationId;
		mPendingIntentHostName = pendingIntentHostName;
	}

	// 通知領域の取得
	synchronized Notification getNotification() {
		LogUtil.trace(Tag, "getNotification");
		
		return mNotification;
	}

	// 通知領域のキャンセル
	synchronized void cancelNotification(Context context) {
		LogUtil.trace(Tag, "cancelNotification");
		
		final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if ( notificationManager != null) {
			// The id is used here before it is reset to -1 below, so this cancel must stay ahead
			// of the field resets.
			notificationManager.cancel(mNotificationId);
		}
		mNotification = null;
		mNotificationId = -1;
		mPendingIntentHostName = null;
		
		mSmallIconId = -1;
		mContentTextId = -1;
	}
	
	// 通知領域の PendingIntent ホスト名設定
	synchronized void setPendingIntentHostName(Context context, String pendingIntentHostName) {
		LogUtil.trace(Tag, "setPendingIntentHostName : " + pendingIntentHostName);
		
		// An equal name changes nothing. A different name, or any name while none is stored, is
		// posted at once only if a text is already shown, using the cached icon and text; either
		// way it is stored for later posts.
		if ( mPendingIntentHostName != null && mPendingIntentHostName.equals(pendingIntentHostName)) {
			// Notification 更新無し
			LogUtil.trace(Tag, "same notification.");
			
		} else {
			// Notification 更新
			LogUtil.trace(Tag, "setPendingIntentHostName : mContentTextId = " + mContentTextId);
			if ( mContentTextId != -1) {
				showNotification(context, mNotificationId, pendingIntentHostName, mSmallIconId, mContentTextId);
			}
			mPendingIntentHostName = pendingIntentHostName;
		}

	}

	@Override
	public void onChangeServiceState(
			CallService service,
			ServiceState fromState,
			ServiceState toState,
			Result reason) {

		LogUtil.trace(Tag, "onChangeServiceState >> " + toState);
		// The fields are copied to locals once, so the check and the post below use the same
		// values.
		final int notificationId = mNotificationId;
		final String pendingIntentHostName = mPendingIntentHostName;
		int smallIconId;
		int contentTextId;
		// Without a host name no tap URI can be built, so the change is ignored and the cached
		// pair stays as it was.
		if ( pendingIntentHostName == null || pendingIntentHostName.isEmpty()) {
			LogUtil.error(Tag, "Invalid State.");
			LogUtil.trace(Tag, "onChangeServiceState<<");
			return;
		}
		switch ( toState) {
		case NETWORK_DOWN:
		case FORCE_STOPPING:
			smallIconId = R.drawable.image_notification_ng;
			contentTextId = R.string.notification_status_network_down;
			break;
			
		case AUTHENTICATING_AT_INITIALIZATION:
		case AUTHENTICATING_USER:
		case CONFIGURING:
			smallIconId = R.drawable.image_notification_caution;
			contentTextId = R.string.notification_status_starting;
			break;
			
		case REGISTRATION_FAILED:
		case STOPPED:
		case SERVICE_DOWN:
			smallIconId = R.drawable.image_notification_caution;
			contentTextId = R.string.notification_status_registration_failed;
			break;
			
		case READY:
		case AUTHENTICATING_AT_CALL:
			smallIconId = R.drawable.image_notification;
			contentTextId = R.string.notification_status_ready;
			break;
			
		case CALLING:
		case CALLING_RINGBACK:
			smallIconId = R.drawable.image_notification;
			contentTextId = R.string.notification_status_calling;
			break;
			
		case RINGING:
			smallIconId = R.drawable.image_notification;
			contentTextId = R.string.notification_status_ringing;
			break;
			
		case ANSWERING_ATENDANT:
		case ANSWERING_RECORDING:
		case ANSWERING_END:
			smallIconId = R.drawable.image_notification;
			contentTextId = R.string.notification_status_answering_machine_responding;
			break;

		case ONCALL:
		case ONCALL_RECORDING:
        case IN3GCALL:
			smallIconId = R.drawable.image_notification;
			contentTextId = R.string.notification_status_talking;
			break;
			
		case DISCONNECTING:
		case DISCONNECTED:
			// Clearing the name here means the next RINGING shows the plain ringing text until
			// setIncomingUserName supplies a new name.
			mRemoteUserName = "";
			smallIconId = R.drawable.image_notification;
			contentTextId = R.string.notification_status_disconnecting;
			break;
			
		// States not listed here, such as STOPPING and STOPPING_TO_CLEANUP, leave the current
		// notification and cache unchanged.
		default:
			return;
		}
		// Several states share a pair: moving from CALLING to CALLING_RINGBACK keeps
		// image_notification and the calling text, so nothing is reposted.
		if ( mSmallIconId != smallIconId || mContentTextId != contentTextId) {
			showNotification(service, notificationId, pendingIntentHostName, smallIconId, contentTextId);
			mSmallIconId = smallIconId;
			mContentTextId = contentTextId;
			LogUtil.trace(Tag, "onChangeServiceState <<");
		}
		else {
			LogUtil.trace(Tag, "onChangeServiceState - same notification. <<");
		}
	}

	// 着信ユーザ名設定
	public void setIncomingUserName(
			Context context, 
			final String pendingIntentHostName, 
			String userName) {
		LogUtil.trace(Tag, "setIncomingUserName >> " + userName);
		// Reposts with the cached icon and text; the name only changes the shown text while that
		// text is the ringing one. The host name passed here is used for this post only and is not
		// stored.
		mRemoteUserName = userName;
		showNotification(context, mNotificationId, pendingIntentHostName, mSmallIconId, mContentTextId);
	}
	
	// 通知領域表示　共通
	private void showNotification(
			Context context, 
			final int notificationId, 
			final String pendingIntentHostName, int smallIcon, int contentTextId) {
		LogUtil.trace(Tag, "showNotification >> contentTextId = " + contentTextId);
		
		try {
			final String tickerText = null;
			String contentText;
	        
	        // -1 means no state has been shown yet, as when setIncomingUserName runs first; the
	        // network-down text is used instead.
	        if ( contentTextId == -1)
	        	contentTextId = R.string.notification_status_network_down;
	        
        	contentText = context.getString(contentTextId);
	        		        
	        // A ringing text with a stored caller name is replaced by the ringing_from format
	        // filled with that name; an empty name keeps the plain ringing text.
	        if ( contentTextId == R.string.notification_status_ringing && !mRemoteUserName.isEmpty()) {
	        	String format = context.getString(R.string.notification_status_ringing_from);
	        	contentText = String.format(format, mRemoteUserName);
	        }
	        
			final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			if ( notificationManager == null) {
				LogUtil.error(Tag, "get NotificationManager failed.");
				LogUtil.trace(Tag, "showNotification <<");
				return;
			}
			else {
				// 通知のコンテントタイトル取得
				final ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
				// The application's label becomes the notification title.
				final String label = applicationInfo.loadLabel(context.getPackageManager()).toString();

				// PendingIntent URI に pendingIntentHostname を追加
				final Intent intent = ActivityNotifier.createIntent(
						context.getApplicationContext(), "jp.co.brarara.livytalksmof.NOTIFICATION");
				final Uri data = Uri.parse("id://" + pendingIntentHostName);
				intent.setData( data);
				LogUtil.trace(Tag, " - uri= " + data.toString());
				
				// The posted Notification is kept, so getNotification returns the last one shown.
				mNotification = ActivityNotifier.createNotification(
	        			context.getApplicationContext(), intent, smallIcon, 
	        			label, tickerText, contentText);
				notificationManager.notify(notificationId, mNotification);
			}
		} catch (Resources.NotFoundException e) {
	        e.printStackTrace();
		}
		LogUtil.trace(Tag, "showNotification <<");
	}
}
