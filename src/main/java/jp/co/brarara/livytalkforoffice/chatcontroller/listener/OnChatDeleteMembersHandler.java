package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for removing members from a chat room; success carries no data, failure carries an
 * error code and message.
 */
public interface OnChatDeleteMembersHandler {
    /**
     * Called when deleting members is successful.
     */
    void onChatDeleteMembersSuccessful();

    /**
     * Called when deleting members is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatDeleteMembersFailed(ErrorCode errorCode, String errorMessage);
}
