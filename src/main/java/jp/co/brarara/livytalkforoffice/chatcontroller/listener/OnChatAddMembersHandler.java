package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for adding members to a chat room; exactly one of the two methods is expected per
 * request, success carrying no data.
 */
public interface OnChatAddMembersHandler {
    /**
     * Called when add members is successful.
     */
    void onChatAddMembersSuccessful();

    /**
     * Called when add members is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatAddMembersFailed(ErrorCode errorCode, String errorMessage);
}
