package jp.co.brarara.livytalksmof.chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatUpdateRoomHandler;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.FocusDetectEditText;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;
import jp.co.brarara.livytalksmof.util.StringUtils;

/**
 * Renames a chat room. The room's name is edited in place in the title bar; Save sends the new
 * name to the server and, once it is saved, goes back to the room, whose object already carries
 * the new name. A blank name is refused with a message.
 */
public class ChatRoomNameChangeFragment extends TopBarFragment implements FocusDetectEditText.OnEditTextFocusChangedListener {

    /**
     * getRoom returns the object passed in, unless the arguments were restored from saved state.
     * In that case it is a parcelled copy.
     */
    private static final String BUNDLE_KEY_ROOM_OBJ = "BUNDLE_KEY_ROOM_OBJ";

    /** Longest room name that the title bar accepts. */
    private static final int MAX_ROOM_NAME_LENGTH = 100;

    private MainActivity mActivity;

    public static ChatRoomNameChangeFragment newInstance(RoomChat roomChat) {
        ChatRoomNameChangeFragment fragment = new ChatRoomNameChangeFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_KEY_ROOM_OBJ, roomChat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_room_name_change_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        RoomChat room = getRoom();
        showTitle(room != null ? room.getName() : "");
        // Editing is turned on in each onResume and off in onPause, so the title bar leaves edit
        // mode whenever this screen is covered.
        editTitle();
        setEditTitleMaxLength(MAX_ROOM_NAME_LENGTH);
        setTitleFocusChangedListener(this);
        showRightButtonText(mActivity.getString(R.string.save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRoomName();
            }
        });
    }

    @Override
    public void onPause() {
        // The listener is removed before editing stops, so no focus change caused by stopEditTitle
        // is delivered to this paused fragment.
        setTitleFocusChangedListener(null);
        stopEditTitle();
        hideKeyboard();
        super.onPause();
    }

    private RoomChat getRoom() {
        return (RoomChat) getArgumentsParcelable(BUNDLE_KEY_ROOM_OBJ);
    }

    private void saveRoomName() {
        final RoomChat room = getRoom();
        // The check and the saved value both use the trimmed text, so leading and trailing spaces
        // are never saved.
        final String newName = getEditedTitle().trim();
        if (StringUtils.isNullOrWhiteSpaces(newName)) {
            mActivity.showDialogMessageError(mActivity.getString(R.string.chat_room_name_empty));
            return;
        }
        // With no room, or an unchanged name, the screen just closes and no request is sent.
        if (room == null || newName.equals(room.getName())) {
            mActivity.popBackFragment();
            return;
        }
        hideKeyboard();
        // Both callbacks turn the full-screen progress off again. A new callback must do the same.
        mActivity.showProgressBarFullScreen(true);
        ChatController.getInstance().updateChatRoom(new OnChatUpdateRoomHandler() {
            @Override
            public void onChatUpdateRoomSuccessful() {
                mActivity.showProgressBarFullScreen(false);
                // The room list shows the cached room, which may be another object than this one.
                RoomChat cachedRoom = ChatController.getInstance().getChatRoomById(room.getId());
                if (cachedRoom != null) {
                    // The cached name changes only after the server has accepted it.
                    cachedRoom.setName(newName);
                }
                // If the user has already left this screen, nothing is popped.
                if (isAdded()) {
                    mActivity.popBackFragment();
                }
            }

            @Override
            public void onChatUpdateRoomFailed(ErrorCode errorCode, String messageError) {
                mActivity.showProgressBarFullScreen(false);
                // On failure the screen stays open with the edited name, so Save can be tried
                // again.
                mActivity.processMessageError(errorCode, messageError, true);
            }
        }, room, newName);
    }

    @Override
    public void onFocusChanged(FocusDetectEditText editText, boolean hasFocused) {
        if (!hasFocused) {
            hideKeyboard();
        }
    }
}
