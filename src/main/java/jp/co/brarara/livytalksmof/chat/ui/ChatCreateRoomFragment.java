package jp.co.brarara.livytalksmof.chat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.constant.ChatRoomType;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatCreateRoomHandler;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.FocusDetectEditText;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;
import jp.co.brarara.livytalksmof.util.StringUtils;

/**
 * This fragment class is used for creating new chat room.
 */

public class ChatCreateRoomFragment extends TopBarFragment implements FocusDetectEditText.OnEditTextFocusChangedListener,
		View.OnClickListener
{
	/**
	 * The Back stack tag.
	 */
	public static final String	BACK_STACK_TAG	= ChatCreateRoomFragment.class.getSimpleName();

	private MainActivity mActivity;

	private FocusDetectEditText mEtGroupChatName;

	private TextView mTvCreateGroupChat;

	private View mCreateP2PChat;

	/**
	 * Return an new instance of this fragment.
	 *
	 * @return the chat create room fragment
	 */
	public static ChatCreateRoomFragment newInstance()
	{
		// The arguments bundle starts empty but is still set, so later reads of the arguments
		// never find it null.
		ChatCreateRoomFragment frag = new ChatCreateRoomFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Called to do initial creation of a fragment.
	 *
	 * @param savedInstanceState If the fragment is being re-created from a previous saved state,
	 *                           this is the state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mActivity = (MainActivity) getActivity();
		// The back button stays disabled for 400 ms after creation, and the activity handler
		// re-enables it.
		disableBackButton();
		mActivity.getHandler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				enableBackButton();
			}
		}, 400L);

	}

	/**
	 * Called to have the fragment instantiate its user interface view.
	 *
	 * @param inflater           The LayoutInflater object that can be used to inflate any views in
	 *                           the fragment.
	 * @param container          If non-null, this is the parent view that the fragment's UI should
	 *                           be attached to.
	 * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
	 *                           saved state as given here.
	 *
	 * @return Return the View for the fragment's UI, or null.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.chat_create_room_fragment, container, false);

		mEtGroupChatName = (FocusDetectEditText) view.findViewById(R.id.etGroupChatName);
		mTvCreateGroupChat = (TextView) view.findViewById(R.id.tvCreateGroupChat);
		mCreateP2PChat = view.findViewById(R.id.viewCreateP2PChat);

		mEtGroupChatName.setOnFocusDetectChangedListener(this);
		mEtGroupChatName.addTextChangedListener(groupNameTextWatcher);
		mTvCreateGroupChat.setOnClickListener(this);
		mCreateP2PChat.setOnClickListener(this);
		// The create button starts disabled and is enabled only by the text watcher once the name
		// field holds text.
		mTvCreateGroupChat.setEnabled(false);

		return view;
	}

	/**
	 * Called when fragment resume.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		showTitle(R.string.add_chat);
	}

	/**
	 * Called when user click on view.
	 *
	 * @param v The view clicked.
	 */
	@Override
	public void onClick(View v)
	{
		// Clicks are told apart by comparing view references, so any other view registered to this
		// listener is ignored.
		if (mTvCreateGroupChat == v)
		{
			onCreateGroupChatClick();
		}
		else if (mCreateP2PChat == v)
		{
			onCreateP2PChatClick();
		}
	}

	/**
	 * Called when user click on create new group chat button.
	 */
	private void onCreateGroupChatClick()
	{
		createNewGroupChat(mEtGroupChatName.getText().toString());
	}

	/**
	 * Called when user click on create new p2p chat button.
	 */
	private void onCreateP2PChatClick()
	{
		ArrayList<Contact> list = ContactController.getInstance().getContactList();
		mActivity.showChatStartP2PFragment(mActivity.getString(R.string.bar_contact_list), list, true);
	}

	/**
	 * Create new group chat by room title.
	 *
	 * @param  chatGroupName the chat group name
	 */
	private void createNewGroupChat(String chatGroupName)
	{
		// The progress bar is shown before validation, so every branch below must hide it again.
		mActivity.showProgressBarFullScreen(true);
		// A name of only whitespace enables the button but is rejected here with an error dialog.
		if (StringUtils.isNullOrWhiteSpaces(chatGroupName))
		{
			mActivity.showProgressBarFullScreen(false);
			mActivity.showDialogMessageError(mActivity.getString(R.string.error_chat_cannot_create_room_title));
		}
		else
		{
			RoomChat newChatRoom = new RoomChat();
			newChatRoom.setChatRoomType(ChatRoomType.group);
			newChatRoom.setName(chatGroupName);

			ChatController.getInstance().createChatRoom(new OnChatCreateRoomHandler()
			{
				@Override
				public void onChatCreateRoomSuccessful(String roomId)
				{
					mActivity.showProgressBarFullScreen(false);
					// This fragment is popped before the new room opens, so going back from the
					// room skips the creation screen.
					mActivity.popBackFragment(BACK_STACK_TAG);
					mActivity.showChatRoomFragment(ChatController.getInstance().getChatRoomById(
							roomId), true);
				}

				@Override
				public void onChatCreateRoomFailed(ErrorCode errorCode, String messageError)
				{
					mActivity.showProgressBarFullScreen(false);
					mActivity.processMessageError(errorCode, messageError, true);
				}
			}, newChatRoom, null);
		}
	}

	/**
	 * Called when focus on edit text changes.
	 *
	 * @param editText   The view which has changed focus.
	 * @param hasFocused If it is gotten focus.
	 */
	@Override
	public void onFocusChanged(FocusDetectEditText editText, boolean hasFocused)
	{
		// The keyboard is hidden whenever the name field loses focus.
		if (!hasFocused)
		{
			hideKeyboard();
		}
	}

	private TextWatcher groupNameTextWatcher = new TextWatcher()
	{
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// The field is read directly rather than through the callback argument, and an empty
			// name disables the button again.
			CharSequence groupName = mEtGroupChatName.getText();
			if (!TextUtils.isEmpty(groupName))
			{
				mTvCreateGroupChat.setEnabled(true);
			}
			else
			{
				mTvCreateGroupChat.setEnabled(false);
			}
		}

		public void afterTextChanged(Editable s)
		{
		}
	};
}
