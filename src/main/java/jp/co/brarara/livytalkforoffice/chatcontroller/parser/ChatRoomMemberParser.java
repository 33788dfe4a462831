/*
 * Turns the "chat_room_members" array of a response into Member objects on a background thread and
 * hands the list to a listener on the main thread. Each member is flagged against the owner id and
 * the owner organization id read from the MessageController singleton, so that controller must
 * already hold both values. Only the listener has to be set before execute.
 */
package jp.co.brarara.livytalkforoffice.chatcontroller.parser;

import android.os.AsyncTask;

import java.util.ArrayList;

import jp.co.brarara.core.util.JsonUtil;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Member;
import jp.co.brarara.livytalkforoffice.chatcontroller.utils.Utils;
import jp.co.brarara.livytalkforoffice.core.http.MessageController;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomMemberParser extends AsyncTask<JSONObject, Void, Void> {
    /**
     * Rebuilt on every run in doInBackground; the listener receives this same list object.
     */
    private ArrayList<Member> mMemberList;

    private OnChatRoomMemberParserListener mListener;

    public void setOnChatRoomMemberParserListener(OnChatRoomMemberParserListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(JSONObject... params) {
        // Creating the list here, not in a field initializer, gives each execution its own list.
        mMemberList = new ArrayList<>();
        parseJSON(params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mListener != null) {
            // onParserDone is called even when the array is missing, with an empty list; this
            // class never calls onParserFailed.
            mListener.onParserDone(mMemberList);
        }
    }

    private void parseJSON(JSONObject json) {
        // A missing array leaves the list empty.
        JSONArray jsonArray = JsonUtil.getArray(json, "chat_room_members");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = JsonUtil.getJsonObject(jsonArray, i);
                mMemberList.add(parseMember(obj));
            }
        }
    }

    /**
     * Builds one Member from a single array entry, setting profile, organization and permission
     * fields along with the owner and local flags.
     */
    private Member parseMember(JSONObject jsonObject) {
        Member member = new Member();
        String id = JsonUtil.getString(jsonObject, "id");

        member.setId(id);
        // The owner flag is true when this member's "id" equals the controller's owner id.
        member.setOwnerUser(MessageController.getInstance().getOwnerId().equals(id));
        member.setUserName(JsonUtil.getString(jsonObject, "username"));
        member.setName(JsonUtil.getString(jsonObject, "full_name"));
        member.setPhoneticName(JsonUtil.getString(jsonObject, "full_name_furigana"));

        String orgId = JsonUtil.getString(jsonObject, "organization_id");
        member.setOrganizationId(orgId);
        // The local-user flag is true when the member belongs to the same organization as the
        // owner.
        member.setLocalUser(MessageController.getInstance().getOwnerOrganizationId().equals(orgId));
        member.setOrganizationName(JsonUtil.getString(jsonObject, "organization_name"));

        member.setDepartmentName(JsonUtil.getString(jsonObject, "group_name"));
        member.setAvatarUrl(JsonUtil.getString(jsonObject, "thumbnail_url"));
        member.setPhoneNumber(JsonUtil.getString(jsonObject, "sip_account"));
        member.setEnablePublicChat(JsonUtil.getBoolean(jsonObject, "public_chat"));
        member.setEnablePublicCall(JsonUtil.getBoolean(jsonObject, "public_call"));

        // The accepted state is decoded from the "accepted" key by Utils.parseAcceptType.
        member.setAccepted(Utils.parseAcceptType(jsonObject, "accepted"));

        return member;
    }

    public interface OnChatRoomMemberParserListener {
        void onParserDone(ArrayList<Member> members);

        void onParserFailed();
    }
}
