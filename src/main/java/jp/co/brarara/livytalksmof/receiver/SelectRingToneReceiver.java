/*
 * Answers the ordered SELECT_RINGTONE broadcast with the name of a ringtone asset file when a
 * remote number is given, and logs the intent's details on each call.
 */
package jp.co.brarara.livytalksmof.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.co.brarara.core.util.LogUtils;

public class SelectRingToneReceiver extends BroadcastReceiver {

    private static final String TAG = SelectRingToneReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.trace(TAG, "onReceive");
        Log.d(TAG, "onReceive");
        String action = intent.getAction();
        LogUtils.trace(TAG, "Application: " + context.getApplicationContext());
        LogUtils.trace(TAG, "Package: " + context.getPackageName());
        LogUtils.trace(TAG, "Action: " + action);
        LogUtils.trace(TAG, "Data: " + intent.getData());
        // Other actions are only logged and left to pass on unchanged.
        if ("jp.co.brarara.livytalksmof.action.SELECT_RINGTONE".equals(action)) {
            String number = intent.getStringExtra("RemoteNumber");
            if (number != null && !number.isEmpty()) {
                // getResultExtras(true) creates a bundle if none exists. The asset name goes back
                // as a result extra, and abortBroadcast stops receivers after this one from
                // getting the broadcast.
                Bundle extras = getResultExtras(true);
                extras.putString("RingToneAssetsFileName", "rt_44100_2ch.mp3");
                setResultExtras(extras);
                abortBroadcast();
            } else {
                // A missing or empty RemoteNumber sets no result and does not abort, so the
                // broadcast continues to other receivers.
                LogUtils.error(TAG, "Invalid param");
            }
        }
    }
}
