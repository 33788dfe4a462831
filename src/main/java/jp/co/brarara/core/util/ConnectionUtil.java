package jp.co.brarara.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network connectivity checks
 */
public final class ConnectionUtil {

    private ConnectionUtil() {
    }

    /**
     * @return true if the device has an active network that is connected
     */
    public static boolean isConnected(Context context) {
        return isConnected((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * @return true if the manager reports an active network that is connected
     */
    public static boolean isConnected(ConnectivityManager connectivityManager) {
        // A missing manager counts as offline.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which also counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
