package jp.co.brarara.livytalksmof.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jp.co.brarara.core.util.LogUtils;

/**
 * Started with the main screen and kept by the system (START_STICKY), so that the app's process,
 * with its call service and push handling, is started again after the system ends it.
 */
public class StickyService extends Service {
    private static final String TAG = StickyService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.trace(TAG, "onStartCommand");
        // After the system ends the process, it starts this service again with a null intent; the
        // intent is not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
