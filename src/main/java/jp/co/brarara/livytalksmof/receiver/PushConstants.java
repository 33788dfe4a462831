/*
 * Constants shared by the push code: the chat group key used when registering and clearing chat
 * items, and a retry limit of 5.
 */
package jp.co.brarara.livytalksmof.receiver;

public interface PushConstants {
    String PUSH_GROUP_CHAT = "chat";

    int MAX_PUSH_RETRY = 5;
}
