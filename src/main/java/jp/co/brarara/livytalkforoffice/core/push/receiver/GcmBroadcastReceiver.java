package jp.co.brarara.livytalkforoffice.core.push.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import jp.co.brarara.core.util.LogUtils;

/**
 * Receives the pushes of the app and hands them to GcmIntentService under a wake lock, which the
 * service releases when done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = GcmBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.info(TAG, "Push receiving!");
        // An explicit component in this package, so the copy reaches GcmIntentService and no other
        // receiver.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // A copy, since the call push receiver gets the same broadcast and redirects it to its own
        // service
        startWakefulService(context, new Intent(intent).setComponent(comp));
        // Reports the broadcast as handled when it was sent as an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
