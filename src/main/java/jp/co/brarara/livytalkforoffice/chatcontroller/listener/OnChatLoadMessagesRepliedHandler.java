package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import java.util.List;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for loading messages that have been replied to; the success list is handed over as
 * a list of Message objects.
 */
public interface OnChatLoadMessagesRepliedHandler {
    /**
     * Called when loading messages replied is done.
     *
     * @param messageList Message list which have been replied
     */
    void onChatLoadMessagesRepliedDone(List<Message> messageList);

    /**
     * Called when loading messages replied is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatLoadMessagesRepliedFailed(ErrorCode errorCode, String errorMessage);
}
