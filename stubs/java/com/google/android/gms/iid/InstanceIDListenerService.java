package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' InstanceIDListenerService, which can't be had: a service
 * that is told, through any start, that the push token must be fetched again.
 */
public class InstanceIDListenerService extends Service {

    /**
     * Called when the token of this installation has to be fetched again.
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
