package jp.co.brarara.livytalkforoffice.core.push.listener;

import jp.co.brarara.livytalkforoffice.core.push.PushItem;

/**
 * Listener for received push messages.
 */
public interface OnPushMessageEventListener {
    /**
     * Called when push from GCM is received.
     * @param data     push data receive from other
     */
    void onReceivedPushMessage(PushItem data);
}
