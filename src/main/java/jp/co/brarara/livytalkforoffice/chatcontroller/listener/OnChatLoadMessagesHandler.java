package jp.co.brarara.livytalkforoffice.chatcontroller.listener;

import java.util.List;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback pair for loading a room's messages; the two flags follow
 * ChatMessageParser.onParserDone, which reports new messages and whether another page may exist.
 */
public interface OnChatLoadMessagesHandler {
    /**
     * Called when loading messages is done.
     *
     * @param messageList            Messages list
     * @param hasNewMessage          Whether has new message
     * @param hasMoreMessageNeedToLoad Whether has more message need to load
     */
    void onChatLoadMessagesDone(List<Message> messageList, boolean hasNewMessage,
                                boolean hasMoreMessageNeedToLoad);

    /**
     * Called when loading messages is failed.
     *
     * @param errorCode    Error code when it is happened
     * @param errorMessage Message to warning users
     */
    void onChatLoadMessagesFailed(ErrorCode errorCode, String errorMessage);
}
