/*
 * Parses a keyword-search response on a background thread, merges the found messages into a list
 * the caller owns, and reports the result back on the main thread through a listener. Before
 * execute, the caller sets the shared list, keyword, owner id, page limit and listener.
 * doInBackground passes the first JSON argument to parseJSON, and the list it returns is handed to
 * onPostExecute. The shared list is changed in place on the worker thread, so nothing else should
 * read it until the listener fires. Results are kept in ascending created-date order, and
 * mHasMoreMessageNeedToLoad tells the caller whether another page may exist.
 */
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

public class ChatMessageSearchParser extends AsyncTask<JSONObject, Void, List<Message>> {

    private final String TAG = ChatMessageSearchParser.class.getSimpleName();

    /**
     * Caller-owned list that collects search results across pages; a new list is created only if
     * it is still null when a non-empty response arrives.
     */
    private ArrayList<Message> mChatMessageSearchList;

    private String mKeyword;

    private String mOwnerId;

    /**
     * Page size of the request, compared with the number of received entries to decide whether
     * more pages may follow.
     */
    private int mLimit;

    /**
     * Stays true when the response has no "messages" array, so the caller is still told that more
     * may load.
     */
    private boolean mHasMoreMessageNeedToLoad = true;

    private OnChatMessageSearchParserListener mListener;

    public ChatMessageSearchParser() {
    }

    public void setChatMessageSearchList(ArrayList<Message> msgSearchList) {
        mChatMessageSearchList = msgSearchList;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setOwnerId(String ownerId) {
        mOwnerId = ownerId;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setOnChatMessageSearchParserListener(OnChatMessageSearchParserListener listener) {
        mListener = listener;
    }

    @Override
    protected List<Message> doInBackground(JSONObject... params) {
        // Only the first JSON argument is parsed; any further arguments are ignored.
        return parseJSON(params[0]);
    }

    @Override
    protected void onPostExecute(List<Message> messages) {
        if (mListener != null) {
            // A null result happens only when the response has no "messages" array and no list was
            // set, so that case is reported as a failure.
            if (messages == null) {
                mListener.onParserFailed();
            } else {
                mListener.onParserDone(messages, mHasMoreMessageNeedToLoad);
            }
        }
    }

    /**
     * Returns the saved list with the new page merged in; the exception is when the saved list was
     * empty, where the freshly sorted list is returned and its items are also copied into the
     * saved list.
     */
    private List<Message> parseJSON(JSONObject json) {
        List<Message> loadedMessageList = null;
        JSONArray messageJsonArray = JsonUtil.getArray(json, "messages");

        if (messageJsonArray == null) {
            loadedMessageList = mChatMessageSearchList;
        } else {
            loadedMessageList = new ArrayList<>();

            LogUtils.trace(TAG, "Parse get messages: total records = " + messageJsonArray.length());

            // Counts raw array entries, including any that later fail to parse: with limit 20, 20
            // entries give true and 13 give false.
            mHasMoreMessageNeedToLoad = messageJsonArray.length() >= mLimit;

            for (int indexThread = 0; indexThread < messageJsonArray.length(); indexThread++) {

                JSONObject messageJsonObject = JsonUtil.getJsonObject(messageJsonArray, indexThread);

                if (messageJsonObject != null) {
                    // Passes true and the search keyword; unlike the reply parser, which passes
                    // false and no keyword. Null objects and messages that fail to parse are
                    // dropped.
                    Message msg = Utils.parseChatMessage(messageJsonObject, mOwnerId, true, mKeyword);
                    if (msg != null) {
                        loadedMessageList.add(msg);
                    }
                }
            }
            LogUtils.trace(TAG, "Parsed done. Total: " + loadedMessageList.size());

            if (mChatMessageSearchList == null) {
                mChatMessageSearchList = new ArrayList<>();
            }

            // When every entry was dropped or the array was empty, the existing list is returned
            // unchanged.
            if (loadedMessageList.isEmpty()) {
                LogUtils.trace(TAG, "No new message item");
                loadedMessageList = mChatMessageSearchList;
            } else {
                LogUtils.trace(TAG, "Total new messages: " + loadedMessageList.size());

                /* asc sort */
                Collections.sort(loadedMessageList, new MessageAscCompareByCreatedDate());

                // First page: the sorted results are copied straight into the empty saved list, so
                // no matching is needed.
                if (mChatMessageSearchList.isEmpty()) {
                    mChatMessageSearchList.addAll(loadedMessageList);
                } else {
                    // The merge updates saved entries in place and removes matched items from
                    // loadedMessageList, so only the saved list is returned afterwards.
                    mergeMessages(loadedMessageList, mChatMessageSearchList);
                    loadedMessageList = mChatMessageSearchList;
                }
            }
        }
        return loadedMessageList;
    }

    /**
     * For each saved message, finds the first loaded message with the same server id. A saved
     * message that has no server id yet is matched by local id instead. Matching fields are copied
     * onto the saved message, and the matched item is removed so it is not appended again. Any
     * loaded messages left over are appended, and the whole list is re-sorted.
     */
    private void mergeMessages(List<Message> loadedMessageList, List<Message> savedMessageList) {
        Message messageSaved = null;

        for (int indexSaved = 0; indexSaved < savedMessageList.size(); indexSaved++) {
            messageSaved = savedMessageList.get(indexSaved);

            for (Message messageLoaded : loadedMessageList) {
                if ((TextUtils.isEmpty(messageSaved.getId()) && messageLoaded.getLocalId().equals(messageSaved.getLocalId())) || messageSaved.getId().equals(messageLoaded.getId())) {
                    messageSaved.setId(messageLoaded.getId());
                    messageSaved.setBody(messageLoaded.getBody());
                    messageSaved.setUnreadUserNumber(messageLoaded.getUnreadUserNumber());
                    messageSaved.setUpdatedTime(messageLoaded.getUpdatedTime());
                    messageSaved.setCreatedTime(messageLoaded.getCreatedTime());
                    // The image is copied only when the saved message already has one and its
                    // status is SENT_SUCCESSFUL.
                    if (messageSaved.getImage() != null && messageSaved.getStatus() == MessageStatus.SENT_SUCCESSFUL) {
                        messageSaved.getImage().copyFrom(messageLoaded.getImage());
                    }

                    // Removing inside the for-each works only because the break follows at once;
                    // continuing the loop after the removal would throw
                    // ConcurrentModificationException.
                    loadedMessageList.remove(messageLoaded);
                    break;
                }
            }
        }

        if (!loadedMessageList.isEmpty()) {
            savedMessageList.addAll(loadedMessageList);
        }
        // A second sort is needed because unmatched messages were appended at the end, out of date
        // order.
        Collections.sort(savedMessageList, new MessageAscCompareByCreatedDate());
    }

    public interface OnChatMessageSearchParserListener {
        void onParserDone(List<Message> messages, boolean hasMoreNeedToLoad);

        void onParserFailed();
    }
}
