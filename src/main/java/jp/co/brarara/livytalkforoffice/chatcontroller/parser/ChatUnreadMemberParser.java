/*
 * Replaces the unread and read member lists of one message with the "unread_members" and
 * "read_members" arrays of a response, on a background thread. Call setMember with the target
 * Message and set the listener before execute. Each list is built separately and then swapped into
 * the message with clear and addAll. A missing array leaves that list empty. parseJSON returns
 * true whenever it completes, so the listener then gets onParserDone.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller.parser;

import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Member;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.core.http.MessageController;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatUnreadMemberParser extends AsyncTask<JSONObject, Void, Boolean> {

    /**
     * The message whose unread and read lists are replaced; set through setMember, which despite
     * its name takes a Message.
     */
    private Message mMessage;

    private OnChatUnreadMemberParserListener mListener;

    public void setOnChatUnreadMemberParserListener(OnChatUnreadMemberParserListener listener) {
        mListener = listener;
    }

    public void setMember(Message message) {
        mMessage = message;
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        return parseJSON(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mListener != null) {
            // The Boolean result is unboxed here; this code only ever produces true.
            if (result) {
                mListener.onParserDone();
            } else {
                mListener.onParserFailed();
            }
        }
    }

    private boolean parseJSON(JSONObject json) {
        JSONArray jsonArray = JsonUtil.getArray(json, "unread_members");

        // Members are gathered into a separate list first, so the message's own list is changed
        // only by the clear-and-add below.
        ArrayList<Member> listMember = new ArrayList<>();

        if (mMessage != null && jsonArray != null) {
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONObject userObject = JsonUtil.getJsonObject(jsonArray, idx);
                // Null entries are skipped rather than added.
                if (userObject != null) {
                    listMember.add(parseMember(userObject));
                }
            }
        }

        // Earlier unread members are discarded even when the response has no "unread_members"
        // array, leaving the list empty.
        mMessage.getListUnreadUser().clear();
        mMessage.getListUnreadUser().addAll(listMember);

        // The same steps are repeated for read members, with a fresh list.
        jsonArray = JsonUtil.getArray(json, "read_members");

        listMember = new ArrayList<>();

        if (mMessage != null && jsonArray != null) {
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONObject userObject = JsonUtil.getJsonObject(jsonArray, idx);

                if (userObject != null) {
                    Member newMem = parseMember(userObject);
                    if (newMem != null) {
                        listMember.add(newMem);
                    }
                }
            }
        }

        mMessage.getListReadUser().clear();
        mMessage.getListReadUser().addAll(listMember);

        return true;
    }

    private Member parseMember(JSONObject jsonObject) {
        // This response keys the member id as "user_id", while the room-member response uses "id".
        String id = JsonUtil.getString(jsonObject, "user_id");

        // Compared against the owner id held by the MessageController singleton.
        boolean isOwnerUser = MessageController.getInstance().getOwnerId().equals(id);

        // Only the id, owner flag, names and avatar are filled; all other Member fields keep their
        // defaults.
        Member member = new Member();

        member.setId(id);
        member.setOwnerUser(isOwnerUser);
        member.setName(JsonUtil.getString(jsonObject, "full_name"));
        member.setPhoneticName(JsonUtil.getString(jsonObject, "full_name_furigana"));
        member.setAvatarUrl(JsonUtil.getString(jsonObject, "thumbnail_url"));
        return member;
    }

    public interface OnChatUnreadMemberParserListener {
        void onParserDone();

        void onParserFailed();
    }
}
