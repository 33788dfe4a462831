package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for loading a message's unread members; success carries no data, so results must
 * be read elsewhere.
 */
public interface OnChatMessageLoadUnreadMemberHandler {
    /**
     * Called when loading unread's members is successful.
     */
    void onLoadUnreadMemberDone();

    /**
     * Called when loading unread's members is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onLoadUnreadMemberFailed(ErrorCode errorCode, String errorMessage);
}
