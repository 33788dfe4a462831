package jp.co.brarara.callcontroller.push;

/**
 * GCM受信インタフェース.
 */
public interface IGcmCallListener {
    /**
     * 着信通知のRestAPIを受け取ったことをアプリケーションに通知する.
     *
     * @param message 受信メッセージ
     */
    void onIncoming(String message);
}
