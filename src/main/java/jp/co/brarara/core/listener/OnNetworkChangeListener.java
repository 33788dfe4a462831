package jp.co.brarara.core.listener;

/**
 * Told when the device's network connects or disconnects
 */
public interface OnNetworkChangeListener {

    /**
     * isConnected is true when a connected network is available.
     */
    void onNetworkChangeListener(boolean isConnected);
}
