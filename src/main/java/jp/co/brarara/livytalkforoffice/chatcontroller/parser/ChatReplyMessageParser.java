/*
 * Parses the "replies" array of a reply-thread response on a background thread into messages
 * sorted by ascending created date, then hands them to a listener on the main thread. Set the
 * owner id and the listener before execute; the list is built fresh on each run and is not merged
 * with earlier results.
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

public class ChatReplyMessageParser extends AsyncTask<JSONObject, Void, List<Message>> {
    private final String TAG = ChatReplyMessageParser.class.getSimpleName();

    private String mOwnerId;

    private OnChatReplyMessageParserListener mListener;

    public ChatReplyMessageParser() {
    }

    public void setOwnerId(String ownerId) {
        mOwnerId = ownerId;
    }

    public void setOnChatReplyMessageParserListener(OnChatReplyMessageParserListener listener) {
        mListener = listener;
    }

    @Override
    protected List<Message> doInBackground(JSONObject... params) {
        // Only the first JSON argument is parsed.
        return parseJSON(params[0]);
    }

    @Override
    protected void onPostExecute(List<Message> messages) {
        if (mListener != null) {
            // parseJSON never returns null, so this code always reaches onParserDone, possibly
            // with an empty list.
            if (messages == null) {
                mListener.onParserFailed();
            } else {
                mListener.onParserDone(messages);
            }
        }
    }

    private List<Message> parseJSON(JSONObject json) {
        List<Message> loadedMessageList;
        JSONArray messageJsonArray = JsonUtil.getArray(json, "replies");

        // A missing or empty "replies" array gives an empty list rather than a failure.
        if (messageJsonArray == null || messageJsonArray.length() == 0) {
            loadedMessageList = new ArrayList<>();
        } else {
            loadedMessageList = new ArrayList<>();

            LogUtils.trace(TAG, "Parse get messages: total records = " + messageJsonArray.length());

            for (int indexThread = 0; indexThread < messageJsonArray.length(); indexThread++) {

                JSONObject messageJsonObject = JsonUtil.getJsonObject(messageJsonArray, indexThread);

                if (messageJsonObject != null) {
                    // Passes false and no keyword, unlike the search parser, which passes true and
                    // its keyword; entries that fail to parse are skipped.
                    Message msg = Utils.parseChatMessage(messageJsonObject, mOwnerId, false, null);
                    if (msg != null) {
                        loadedMessageList.add(msg);
                    }
                }
            }
            // Sorted so replies reach the listener oldest first, whatever order the server sent.
            Collections.sort(loadedMessageList, new MessageAscCompareByCreatedDate());
        }
        return loadedMessageList;
    }

    public interface OnChatReplyMessageParserListener {
        void onParserDone(List<Message> messages);

        void onParserFailed();
    }
}
