package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import java.util.List;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for loading reply messages; success hands over a list of Message objects, failure
 * an error code with a user-facing message.
 */
public interface OnChatLoadReplyMessagesHandler {
    /**
     * Called when loading reply messages is done.
     *
     * @param messageList Messages list needing to reply
     */
    void onChatLoadReplyMessagesDone(List<Message> messageList);

    /**
     * Called when loading reply messages is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatLoadReplyMessagesFailed(ErrorCode errorCode, String errorMessage);
}
