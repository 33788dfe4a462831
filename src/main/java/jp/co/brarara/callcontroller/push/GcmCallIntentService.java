/*
 * Runs on the IntentService worker thread after GcmCallBroadcastReceiver starts it. It reads the
 * push extras, classifies the message type through GoogleCloudMessaging, and may post a regular
 * message to PushCallController on the main thread. Every path ends by releasing the receiver's
 * wake lock.
 */
package jp.co.brarara.callcontroller.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.brarara.core.util.LogUtils;

/**
 * 着信用GCMクライアントサービス.
 */
public class GcmCallIntentService extends IntentService {
    /** ログタグ */
    private static final String TAG = GcmCallIntentService.class.getSimpleName();

    /** メインスレッド用Handler */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * インテントを受け取るワーカースレッドを作成します。
     * <p>
     * TAGは、ワーカースレッドを識別するために使用されます。
     */
    public GcmCallIntentService() {
        super(TAG);
    }

    /**
     * ワーカースレッドのインテントの処理を開始します。
     *
     * @param intent インテント
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        LogUtils.trace(TAG, "Receive intent bundle!");

        Bundle extras = intent.getExtras();
        // When the extras are null or empty, all processing is skipped, but the wake lock is still
        // released below.
        if ((extras == null) || extras.isEmpty()) {
            LogUtils.error(TAG, "Empty bundle!");

        } else {
            // The message type is compared against three GoogleCloudMessaging constants below, and
            // any other type falls through with no action.
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            final String data = extras.getString("data");

            if (data == null) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    LogUtils.error(TAG, "Send error: " + data);

                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    LogUtils.error(TAG, "Deleted messages on server: " + data);

                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    LogUtils.trace(TAG, "Received: " + data);

                    // A push arriving while a call is being prepared is ignored. Otherwise
                    // onIncoming is posted to HANDLER, so it runs on the main looper rather than
                    // on this worker thread.
                    if (!PushCallController.getInstance().isPreparingCall()) {
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                PushCallController.getInstance().onIncoming(data);
                            }
                        });

                    }
                }
            }
        }

        // GcmCallBroadcastReceiverで取得したウェイクロックを解放する
        GcmCallBroadcastReceiver.completeWakefulIntent(intent);
    }
}
