/*
 * Hands the incoming push broadcast to GcmCallIntentService in this app's package, keeping a wake
 * lock held through startWakefulService until that service calls completeWakefulIntent when it
 * finishes.
 */
package jp.co.brarara.callcontroller.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import jp.co.brarara.core.util.LogUtils;

/**
 * 着信用GCMブロードキャストレシーバ.
 */
public class GcmCallBroadcastReceiver extends WakefulBroadcastReceiver {
    /** ログタグ */
    private static final String TAG = GcmCallBroadcastReceiver.class.getSimpleName();

    /**
     * GCM着信イベント発生時のブロードキャストを受け取る.
     *
     * @param context コンテキスト
     * @param intent  インテント
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtils.info(TAG, "Push receiving!");

        // The broadcast intent itself is retargeted at the service, so the service receives the
        // same push extras.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmCallIntentService.class.getName());

        // ウェイクロックを保持したままGcmCallIntentServiceを起動する
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
