/*
 * Shows the members of one chat room as a single-selection contact list, with quick call on and
 * quick chat and search off. The room id travels in the fragment arguments and is read back in
 * onCreate, so push handling relies on onCreate having run. A membership push for this room
 * triggers a fresh member fetch through ChatController, and the result replaces the adapter
 * contents. Contact delete and update pushes are passed, with the main list, to HistoryManager and
 * then reflected in the adapter.
 */
package jp.co.brarara.livytalksmof.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatGetRoomMemberHandler;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushMessageEventListener;
import jp.co.brarara.livytalksmof.contact.ui.ContactSelectingFragment;
import jp.co.brarara.livytalksmof.history.HistoryManager;
import jp.co.brarara.livytalksmof.util.ChatUtils;

public class ChatMemberListFragment extends ContactSelectingFragment implements OnPushMessageEventListener {
    private String mRoomId;

    public static ChatMemberListFragment newInstance(String title, String roomId, ArrayList<Contact> mainList) {
        final ChatMemberListFragment fragment = new ChatMemberListFragment();
        // Only the title and the initial member list are set here; the other three generateArgs
        // slots stay null, and the room id is added under its own key afterwards.
        final Bundle args = generateArgs(title, mainList, null, null, null);
        args.putString("BUNDLE_KEY_ROOM_ID", roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRoomId = getArgumentsString("BUNDLE_KEY_ROOM_ID");
    }

    @Override
    protected boolean canMakeQuickChat() {
        return false;
    }

    @Override
    protected boolean canMakeQuickCall() {
        return true;
    }

    @Override
    protected boolean hasUsedSearchBar() {
        return false;
    }

    @Override
    protected boolean isMultiSelection() {
        return false;
    }

    private void refreshMemberList(String roomId) {
        ChatController.getInstance().getRoomMember(new OnChatGetRoomMemberHandler() {
            @Override
            public void onChatGetRoomMemberDone(RoomChat roomChat) {
                // The result comes back through a callback, so the rows are rebuilt only while the
                // fragment is still attached; clear followed by addAll replaces every row rather
                // than merging.
                if (isAdded()) {
                    ArrayList<Contact> members = ChatUtils.copyUserInfo(roomChat.getMemberList());
                    getListAdapter().clear();
                    getListAdapter().addAll(members);
                    getListAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onChatGetRoomMemberFailed(ErrorCode errorCode, String messageError) {
                getMainActivity().processMessageError(errorCode, messageError, true);
            }
        }, roomId);
    }

    @Override
    public void onReceivedPushMessage(PushItem pushItem) {
        switch (pushItem.getType()) {
            case THREAD_DELETE_MEMBER:
            case THREAD_ADD_MEMBER:
                // A membership push refreshes the list only when this fragment has a non-empty
                // room id, the push names that same room, and the controller still reports the
                // room as existing; push types not listed in this switch are ignored.
                if (!TextUtils.isEmpty(mRoomId)
                        && mRoomId.equals(pushItem.getItemId())
                    && ChatController.getInstance().isRoomExist(mRoomId)) {
                    refreshMemberList(mRoomId);
                }
                break;
            case CONTACT_DELETE:
                // Contact pushes change the main list in place, with no new server fetch; the
                // adapter keeps its own copy, so deleted contacts are removed from it too.
                HistoryManager.getInstance().deleteMemberInChatRoom(
                        mRoomId,
                        getMainList(),
                        pushItem.getIdList());
                removeFromAdapter(pushItem.getIdList());
                getListAdapter().notifyDataSetChanged();
                break;
            case CONTACT_UPDATE:
                HistoryManager.getInstance().updateMemberInfoInChatRoom(
                        mRoomId,
                        getMainList(),
                        pushItem.getIdList());
                // A contact update adds or removes no rows, so the adapter is only redrawn.
                getListAdapter().notifyDataSetChanged();
                break;
        }
    }

    /** Removes the contacts with the given ids from the adapter, which keeps its own copy of the list. */
    protected void removeFromAdapter(List<String> userIds) {
        // Walks from the last index down so that removing a row never shifts a row that has not
        // been visited yet. With ids matching rows 0 and 2 of three, i=2 removes one row, i=1
        // keeps one, and i=0 removes one, leaving the old row 1.
        for (int i = getListAdapter().getCount() - 1; i >= 0; i--) {
            if (userIds.contains(getListAdapter().getItem(i).getId())) {
                getListAdapter().remove(getListAdapter().getItem(i));
            }
        }
    }
}
