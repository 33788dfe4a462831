/*
 * Handles GCM intents on the IntentService worker thread. It reads the "data" extra, logs
 * send-error and deleted notices, and posts regular messages to the push controller on the main
 * thread. The receiver's wake lock is released after the intent is handled, whether or not it
 * carried data.
 */
package jp.co.brarara.livytalkforoffice.core.push.receiver;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.push.PushController;

public class GcmIntentService extends IntentService {
    private static final String TAG = GcmIntentService.class.getSimpleName();
    /**
     * The handler is bound to the main looper, so posted work runs on the UI thread instead of the
     * worker thread that calls onHandleIntent.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public GcmIntentService() {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.trace(TAG, "Receive intent bundle!");
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            final String message = extras.getString("data");
            // This check runs before the type check, so a send-error or deleted intent without a
            // "data" extra is logged only as an empty message.
            if (TextUtils.isEmpty(message)) {
                LogUtils.error(TAG, "Empty message push");
            } else {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    LogUtils.error(TAG, "Send error: " + message);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    LogUtils.error(TAG, "Deleted messages on server: " + message);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    LogUtils.trace(TAG, "Received: " + message);

                    // Process the message on the main thread
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            PushController.getInstance().processMessage(GcmIntentService.this, message);
                        }
                    });
                }
            }
        } else {
            LogUtils.error(TAG, "Empty bundle!");
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}
