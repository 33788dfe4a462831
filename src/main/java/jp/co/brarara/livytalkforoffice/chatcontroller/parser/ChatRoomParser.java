/*
 * Parses a page of "chat_rooms" into a room list the caller shares, on a background thread, and
 * supports both refresh and load-more. An offset of 0 clears the list first. Rooms that are
 * already present, matched through RoomChat equality, are updated in place with copyFrom, and new
 * rooms are appended. After a refresh, the list is sorted by updated date, newest first. The
 * listener receives the same list object and a flag saying whether more rooms may be available.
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

public class ChatRoomParser extends AsyncTask<JSONObject, Void, Void> {

    private final String TAG = ChatRoomParser.class.getSimpleName();

    /**
     * Caller-owned list; it must be set before execute and is cleared and filled on the worker
     * thread, so nothing else should read it until onParserDone.
     */
    private List<RoomChat> mChatRoomList;

    /**
     * 0 means refresh; any other value means load more.
     */
    private int mOffset;

    private int mLimit;

    /**
     * Stays true when the response has no "chat_rooms" array.
     */
    private boolean mHasMoreRoomNeedToLoad = true;

    private OnChatRoomParserListener mListener;

    public ChatRoomParser() {
    }

    public void setChatRoomList(List<RoomChat> roomList) {
        mChatRoomList = roomList;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setOnChatRoomParserListener(OnChatRoomParserListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        if (mOffset == 0) {
            LogUtils.trace(TAG, "Load new chat room");
            // On a refresh, the old rooms are removed before parsing, so rooms missing from the
            // new response disappear.
            mChatRoomList.clear();
        } else {
            LogUtils.trace(TAG, "Load more chat room");
        }
        parseJSON(params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (mListener != null) {
            mListener.onParserDone(mChatRoomList, mHasMoreRoomNeedToLoad);
        }
    }

    private void parseJSON(JSONObject json) {
        JSONArray threadJsonArray = JsonUtil.getArray(json, "chat_rooms");
        if (threadJsonArray != null) {

            LogUtils.trace(TAG, "Total received records: " + threadJsonArray.length() + " rooms");

            // With limit 20, 20 entries mean more may exist and 7 mean this was the last page.
            mHasMoreRoomNeedToLoad = threadJsonArray.length() >= mLimit;

            if (threadJsonArray.length() > 0) {
                for (int idx = 0; idx < threadJsonArray.length(); idx++) {

                    JSONObject threadJsonObject = JsonUtil.getJsonObject(threadJsonArray, idx);
                    if (threadJsonObject != null) {

                        RoomChat loadedRoom = Utils.parseChatRoom(threadJsonObject);
                        // contains and indexOf both use RoomChat equality, so an existing entry
                        // keeps its place and list identity and only takes the new data.
                        if (mChatRoomList.contains(loadedRoom)) {
                            int index = mChatRoomList.indexOf(loadedRoom);
                            RoomChat savedRoom = mChatRoomList.get(index);
                            savedRoom.copyFrom(loadedRoom);
                        } else {
                            mChatRoomList.add(loadedRoom);
                        }
                    }
                }
            }
            // Only a refresh is re-sorted; on load-more, new rooms stay appended after the rooms
            // already shown.
            if (!mChatRoomList.isEmpty() && mOffset == 0) {
                /* desc sort */
                Collections.sort(mChatRoomList, new RoomChatDescCompareByUpdatedDate());
            }
        }
    }


    public interface OnChatRoomParserListener {
        void onParserDone(List<RoomChat> rooms, boolean hasMoreToLoad);
    }
}
