/*
 * Handles a push token refresh by restarting push registration through the PushCallController
 * singleton, passing the application context rather than the service itself and null as the second
 * argument.
 */
package jp.co.brarara.callcontroller.push;

import com.google.android.gms.iid.InstanceIDListenerService;

import jp.co.brarara.core.util.LogUtils;

/**
 * GCMインスタンスリフレッシュ用サービス.
 */
public class GcmCallInstanceIDListenerService extends InstanceIDListenerService {
    /** ログ用Tag */
    private static final String Tag = GcmCallInstanceIDListenerService.class.getSimpleName();

    /**
     * GCMを再接続する.
     */
    @Override
    public void onTokenRefresh() {
        LogUtils.trace(Tag, "InstanceIDListenerService: Need to refresh GCM registration ID!");
        PushCallController.getInstance().startPush(getApplicationContext(), null);
    }
}
