package jp.co.brarara.livytalkforoffice.core.push.receiver;

import com.google.android.gms.iid.InstanceIDListenerService;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.push.PushController;

public class GcmRefreshListenerService extends InstanceIDListenerService {
    private static final String TAG = GcmRefreshListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // Need to refresh register GCM id
        // Identity of application has been regenerated again
        // Re-register to GCM server
        LogUtils.error(TAG, "InstanceIDListenerService: Need to refresh GCM registration ID!");
        // A null listener means the outcome of this re-registration is reported to no caller.
        PushController.getInstance().startPush(getApplicationContext(), null);
    }
}
