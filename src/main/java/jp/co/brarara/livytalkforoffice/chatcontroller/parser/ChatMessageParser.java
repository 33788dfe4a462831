package jp.co.brarara.livytalkforoffice.chatcontroller.parser;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.MessageAscCompareByCreatedDate;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.MessageStatus;
import jp.co.brarara.livytalkforoffice.chatcontroller.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * That Async Task use to parse from JSON input to Pojo class (Thread).
 *
 * @see Message
 */
public class ChatMessageParser extends AsyncTask<JSONObject, Void, List<Message>> {

    private final String TAG = ChatMessageParser.class.getSimpleName();
    /**
     * OnChatMessageParserListener: As callback
     *
     * @see OnChatMessageParserListener
     */
    private OnChatMessageParserListener mListener;
    /**
     * owner's ID
     */
    private String mOwnerId;
    /**
     * Checks if has new message
     */
    private boolean mHasNewMessage = false;
    /**
     * Checks if has message for loading
     */
    private boolean mHasMoreMessageNeedToLoad = true;
    /**
     * Contains list of message already loaded
     */
    private List<Message> mSavedChatMessageList;
    /**
     * size of list to display message
     */
    private int mLimit;

    public ChatMessageParser() {
        super();
    }

    /**
     * Sets the chat message list already loaded
     *
     * @param messageList Saved message list
     * @see Message
     */
    public void setChatMessageList(ArrayList<Message> messageList) {
        mSavedChatMessageList = messageList;
    }

    /**
     * Sets owner's ID
     *
     * @param ownerId Owner's ID
     */
    public void setOwnerId(String ownerId) {
        mOwnerId = ownerId;
    }

    /**
     * Sets limit number message in a page
     *
     * @param limit Number of message in a page
     */
    public void setLimit(int limit) {
        mLimit = limit;
    }

    /**
     * Sets OnChatMessageParserListener listener
     *
     * @param listener Listener
     */
    public void setOnChatMessageParserListener(OnChatMessageParserListener listener) {
        mListener = listener;
    }

    @Override
    protected List<Message> doInBackground(JSONObject... params) {

        // Only the first JSON argument is parsed; any further arguments are ignored.
        return parseJSON(params[0]);
    }

    @Override
    protected void onPostExecute(List<Message> messageList) {

        if (null != mListener) {
            if (null == messageList) {
                mListener.onParserFailed();
            } else {
                // Flags are instance fields written in doInBackground, so this task instance must
                // be executed only once.
                mListener.onParserDone(messageList, mHasNewMessage, mHasMoreMessageNeedToLoad);
            }
        }
    }

    /**
     * Converts from JSON to Message
     *
     * @param json Input for parser
     * @return List<Message> list of object from json
     * @see Message
     */
    private List<Message> parseJSON(JSONObject json) {

        final JSONArray messageJsonArray = JsonUtil.getArray(json, "messages");
        List<Message> loadedMessageList;
        if (null == messageJsonArray) {
            // No "messages" array: the saved list is returned unchanged, or null when none was
            // set, which onPostExecute reports as a parse failure.
            loadedMessageList = mSavedChatMessageList;
        } else {
            loadedMessageList = new ArrayList<>();

            LogUtils.trace(TAG, "Parse get messages: total records = "
                    + messageJsonArray.length());

            // A full page (length at least mLimit) means older messages may remain; with limit 20,
            // 20 records gives true and 19 gives false. A zero limit always gives true.
            mHasMoreMessageNeedToLoad = messageJsonArray.length() >= mLimit;
            for (int indexThread = 0; indexThread < messageJsonArray.length(); indexThread++) {
                JSONObject messageJsonObject = JsonUtil.getJsonObject(messageJsonArray,
                        indexThread);
                if (null != messageJsonObject) {
                    Message msg = Utils.parseChatMessage(
                            messageJsonObject, mOwnerId, false, null);
                    if (null != msg) {
                        loadedMessageList.add(msg);
                    }
                }
            }
            LogUtils.trace(TAG, "Parsed done. Total: " + loadedMessageList.size());

            //saved list are old chat messages that have been loaded.
            if (null != mSavedChatMessageList) {
                if (null == mSavedChatMessageList) {
                    mSavedChatMessageList = new ArrayList<>();
                }
                LogUtils.trace(TAG, "Update Old messages: " + mSavedChatMessageList.size());
                // Empty page with a saved list: return the saved list as is and leave the
                // new-message flag unchanged.
                if (loadedMessageList.isEmpty()) {
                    LogUtils.trace(TAG, "No new message item");
                    loadedMessageList = mSavedChatMessageList;

                } else {
                    LogUtils.trace(TAG, "Total new messages: " + loadedMessageList.size());

                    Collections.sort(loadedMessageList,
                            new MessageAscCompareByCreatedDate());
                    if (mSavedChatMessageList.isEmpty()) {
                        // Empty saved list: the sorted page is copied into it, so the caller's
                        // list becomes the first page and counts as new.
                        mSavedChatMessageList.addAll(loadedMessageList);
                        mHasNewMessage = true;
                    } else {
                        // Only reached with a non-empty saved list, so the new-message flag starts
                        // false and is then decided by comparing last IDs.
                        mHasNewMessage = mSavedChatMessageList.isEmpty();
                        if (!mSavedChatMessageList.isEmpty()) {
                            Message lastMsgLoaded
                                    = loadedMessageList.get(loadedMessageList.size() - 1);
                            Message lastMsgSaved
                                    = mSavedChatMessageList.get(mSavedChatMessageList.size() - 1);

                            // After ascending sort, differing newest IDs between the page and the
                            // saved list mean newer messages arrived.
                            mHasNewMessage = !lastMsgLoaded.getId().equals(lastMsgSaved.getId());
                        }
                        // Merge into the saved list in place so the caller's own list reflects
                        // updates, and return that same list.
                        mergeMessages(loadedMessageList, mSavedChatMessageList);
                        loadedMessageList = mSavedChatMessageList;
                    }
                }
            }
        }

        return loadedMessageList;
    }

    /**
     * merge old and new message list into saved list.
     *
     * @param loadedList new list
     * @param savedList old list
     */
    private void mergeMessages(List<Message> loadedList, List<Message> savedList) {
        for (int indexSaved = 0; indexSaved < savedList.size(); indexSaved++) {
            Message messageSaved = savedList.get(indexSaved);
            for (Message messageLoaded : loadedList) {
                // Matches by local ID while the saved message has no server ID yet, otherwise by
                // server ID, so sent messages adopt their server record.
                if (((TextUtils.isEmpty(messageSaved.getId())
                        && messageLoaded.getLocalId().equals(messageSaved.getLocalId())))
                        || messageSaved.getId().equals(messageLoaded.getId())) {
                    messageSaved.setId(messageLoaded.getId());
                    messageSaved.setBody(messageLoaded.getBody());
                    messageSaved.setUnreadUserNumber(messageLoaded.getUnreadUserNumber());
                    messageSaved.setUpdatedTime(messageLoaded.getUpdatedTime());
                    messageSaved.setCreatedTime(messageLoaded.getCreatedTime());

                    if (null != messageSaved.getImage()
                            && messageSaved.getStatus() == MessageStatus.SENT_SUCCESSFUL) {
                        // Image data is copied only once the saved message was sent successfully,
                        // so images still sending keep their local data.
                        messageSaved.getImage().copyFrom(messageLoaded.getImage());
                    }
                    // Removing during the for-each is safe only because the loop breaks at once;
                    // anything left over is new and appended below.
                    loadedList.remove(messageLoaded);
                    break;
                }
            }
        }
        if (!loadedList.isEmpty()) {
            savedList.addAll(loadedList);
        }
        // Re-sort because appended messages can be older than saved ones, keeping the list
        // ascending by creation date.
        Collections.sort(savedList, new MessageAscCompareByCreatedDate());
    }

    /**
     * OnChatMessageParserListener: Callback loading messages
     */
    public interface OnChatMessageParserListener {
        /**
         * Callback when parsing is done
         *
         * @param messageList              Cached message list
         * @param hasNewMessage            Check if has new message
         * @param hasMoreMessageNeedToLoad Check if has message for loading
         */
        void onParserDone(List<Message> messageList, boolean hasNewMessage,
                          boolean hasMoreMessageNeedToLoad);

        /**
         * Callback when parsing is failed
         */
        void onParserFailed();
    }
}
