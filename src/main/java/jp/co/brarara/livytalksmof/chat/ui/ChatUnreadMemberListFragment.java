package jp.co.brarara.livytalksmof.chat.ui;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageLoadUnreadMemberHandler;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.contact.ui.ContactSelectingFragment;
import jp.co.brarara.livytalksmof.util.ChatUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Lists the members of a room who have not read a message yet, as the server reports them each
 * time the screen is shown. It has no search, no selection bar and single selection only.
 */
public class ChatUnreadMemberListFragment extends ContactSelectingFragment {

    public static final String BACK_STACK_TAG = ChatUnreadMemberListFragment.class.getSimpleName();

    public static ChatUnreadMemberListFragment newInstance(String roomId, Message message) {
        ChatUnreadMemberListFragment fragment = new ChatUnreadMemberListFragment();
        // The list starts empty and is filled when the load finishes. The title comes from
        // updateTitle, so none is passed.
        Bundle args = generateArgs(null, new ArrayList<Contact>(), null, null, null);
        args.putString("BUNDLE_KEY_ROOM_ID", roomId);
        args.putParcelable("BUNDLE_KEY_CHAT_MESSAGE_OBJ", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends a new request. Until it answers, the list keeps what it showed before.
        loadUnreadMembers();
    }

    @Override
    protected void updateTitle() {
        showTitle(R.string.chat_unread_member_list_title);
    }

    private void loadUnreadMembers() {
        final Message message = (Message) getArgumentsParcelable("BUNDLE_KEY_CHAT_MESSAGE_OBJ");
        // Without a message nothing is requested and the list stays empty.
        if (message == null) {
            return;
        }
        getMainActivity().showProgressBar(true);
        ChatController.getInstance().loadUnreadMember(new OnChatMessageLoadUnreadMemberHandler() {
            @Override
            public void onLoadUnreadMemberDone() {
                // The progress bar is hidden whether or not the screen is still shown.
                getMainActivity().showProgressBar(false);
                if (isAdded()) {
                    // The parser stores the members on the message itself.
                    ArrayList<Contact> members = message.getListUnreadUser() != null
                            ? ChatUtils.copyUserInfo(message.getListUnreadUser())
                            : new ArrayList<Contact>();
                    // The list is cleared before adding, so a repeated resume does not duplicate
                    // members.
                    getListAdapter().clear();
                    getListAdapter().addAll(members);
                    getListAdapter().notifyDataSetChanged();
                    // The list becomes visible only once a result has arrived.
                    ViewUtils.makeViewVisibility(getListView());
                }
            }

            @Override
            public void onLoadUnreadMemberFailed(ErrorCode errorCode, String errorMessage) {
                getMainActivity().showProgressBar(false);
                getMainActivity().processMessageError(errorCode, errorMessage, true);
            }
        }, message);
    }

    @Override
    protected boolean isMultiSelection() {
        return false;
    }

    @Override
    protected boolean hasUsedSearchBar() {
        return false;
    }

    @Override
    protected View getBottomSelectionBar() {
        return null;
    }
}
