/*
 * Turns the "messages" array of a JSON object into Message items on a background thread, sorts
 * them oldest first by creation date, and hands them to a listener on the UI thread. Set the owner
 * ID and listener before calling execute: parseJSON reads mOwnerId in the background step, and
 * onPostExecute reads mListener afterwards. A missing or empty array gives an empty list, never
 * null, so the listener then gets onParserDone with no items.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller.parser;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.MessageAscCompareByCreatedDate;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageRepliedParser extends AsyncTask<JSONObject, Void, List<Message>> {

    private final String TAG = ChatMessageRepliedParser.class.getSimpleName();
    /**
     * OnChatMessageRepliedParserListener: As callback
     *
     * @see OnChatMessageRepliedParserListener
     */
    private OnChatMessageRepliedParserListener mListener;
    /**
     * owner's ID
     */
    private String mOwnerId;

    public ChatMessageRepliedParser() {
        super();
    }

    public void setOwnerId(String ownerId) {
        this.mOwnerId = ownerId;
    }

    public void setOnChatMessageRepliedParserListener(OnChatMessageRepliedParserListener listener) {
        this.mListener = listener;
    }

    @Override
    protected List<Message> doInBackground(JSONObject... params) {

        // Only the first JSON argument is read, so calling execute with no arguments throws at
        // params[0].
        return parseJSON(params[0]);
    }

    @Override
    protected void onPostExecute(List<Message> resultList) {

        // With no listener set, the parsed list is dropped without notice.
        if (null != mListener) {
            if (null == resultList) {
                mListener.onParserFailed();
            } else {
                mListener.onParserDone(resultList);
            }
        }
    }

    /**
     * Converts JSON to a sorted Message list
     *
     * @see Message
     */
    private List<Message> parseJSON(JSONObject json) {

        final JSONArray messageJsonArray = JsonUtil.getArray(json, "messages");
        List<Message> loadedMessageList;
        // A missing array and an empty array are treated the same way: both skip parsing and
        // return a new empty list.
        if (null == messageJsonArray || messageJsonArray.length() == 0) {
            loadedMessageList = new ArrayList<>();
        } else {
            loadedMessageList = new ArrayList<>();

            LogUtils.trace(TAG, "Parse get messages: total records = "
                    + messageJsonArray.length());

            for (int indexThread = 0; indexThread < messageJsonArray.length(); indexThread++) {
                JSONObject messageJsonObject = JsonUtil.getJsonObject(messageJsonArray,
                        indexThread);
                // Entries that are not objects, or that Utils.parseChatMessage returns as null,
                // are skipped one by one, so a single bad entry does not fail the whole parse.
                if (null != messageJsonObject) {
                    Message msg = Utils.parseChatMessage(messageJsonObject, mOwnerId, false, null);
                    if (null != msg) {
                        loadedMessageList.add(msg);
                    }
                }
            }

            // The sort sets the order the listener sees, whatever order the server sent.
            Collections.sort(loadedMessageList,
                    new MessageAscCompareByCreatedDate());

        }
        return loadedMessageList;
    }

    public interface OnChatMessageRepliedParserListener {
        void onParserDone(List<Message> list);

        void onParserFailed();
    }
}
