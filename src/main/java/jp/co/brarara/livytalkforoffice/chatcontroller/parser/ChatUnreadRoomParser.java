/*
 * Merges a response's "chat_rooms" array into a room list the caller supplies, on a background
 * thread, and then hands the same list to a listener. Unlike the paged room parser, it never
 * clears the list and has no offset or limit: matching rooms, found through RoomChat equality, are
 * updated in place with copyFrom, and new ones are appended. Every run then sorts the list by
 * updated date, newest first.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller.parser;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.RoomChatDescCompareByUpdatedDate;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatUnreadRoomParser extends AsyncTask<JSONObject, Void, Void> {

    private final String TAG = ChatUnreadRoomParser.class.getSimpleName();

    /**
     * Caller-owned list that must be set before execute; it is changed on the worker thread, so it
     * should not be read elsewhere until onParserDone.
     */
    private List<RoomChat> mChatRoomList;

    private OnChatUnreadRoomParserListener mListener;

    public ChatUnreadRoomParser() {
    }

    public void setChatRoomList(List<RoomChat> roomList) {
        mChatRoomList = roomList;
    }

    public void setOnChatUnreadRoomParserListener(OnChatUnreadRoomParserListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        parseJSON(params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mListener != null) {
            // The listener receives the same list object that was passed to setChatRoomList.
            mListener.onParserDone(mChatRoomList);
        }
    }

    private void parseJSON(JSONObject json) {
        JSONArray threadJsonArray = JsonUtil.getArray(json, "chat_rooms");
        if (threadJsonArray != null) {

            LogUtils.trace(TAG, "Total received records: " + threadJsonArray.length() + "unread rooms");

            if (threadJsonArray.length() > 0) {

                for (int idx = 0; idx < threadJsonArray.length(); idx++) {

                    JSONObject threadJsonObject = JsonUtil.getJsonObject(threadJsonArray, idx);

                    if (threadJsonObject != null) {

                        RoomChat loadedUnreadRoom = Utils.parseChatRoom(threadJsonObject);
                        // contains and indexOf use RoomChat equality, so a room already in the
                        // list is refreshed in place and is never duplicated.
                        if (mChatRoomList.contains(loadedUnreadRoom)) {
                            int index = mChatRoomList.indexOf(loadedUnreadRoom);
                            RoomChat savedRoom = mChatRoomList.get(index);
                            savedRoom.copyFrom(loadedUnreadRoom);
                        } else {
                            mChatRoomList.add(loadedUnreadRoom);
                        }

                    }
                }
            }
        }

        // The sort runs even when the response has no "chat_rooms" array, so rooms already in the
        // list are reordered too.
        if (!mChatRoomList.isEmpty()) {
            /* desc sort */
            Collections.sort(mChatRoomList, new RoomChatDescCompareByUpdatedDate());
        }
    }

    public interface OnChatUnreadRoomParserListener {
        void onParserDone(List<RoomChat> rooms);
    }
}
