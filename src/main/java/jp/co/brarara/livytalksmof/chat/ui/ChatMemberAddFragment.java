package jp.co.brarara.livytalksmof.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatGetRoomMemberHandler;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushMessageEventListener;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.contact.listener.OnContactSelectionListener;
import jp.co.brarara.livytalksmof.contact.ui.ContactSelectingFragment;
import jp.co.brarara.livytalksmof.history.HistoryManager;
import jp.co.brarara.livytalksmof.util.ChatUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * This class is used for adding members to a chat room.
 */
public class ChatMemberAddFragment extends ContactSelectingFragment implements OnPushMessageEventListener
{
	/**
	 * The constant BUNDLE_KEY_BACK_UP_MAIN_LIST.
	 */
	private static final String	BUNDLE_KEY_BACK_UP_MAIN_LIST		= "BUNDLE_KEY_BACK_UP_MAIN_LIST";
	/**
	 * The constant BUNDLE_KEY_SHOW_SEARCH_CONTACT_BUTTON.
	 */
	private static final String	BUNDLE_KEY_SHOW_SEARCH_CONTACT_BUTTON	= "BUNDLE_KEY_SHOW_SEARCH_CONTACT_BUTTON";

	private OnContactSelectionListener	mMemberSelectionListener;

	/**
	 * New instance chat member add fragment.
	 *
	 * @param listener              the listener
	 * @param title                 the title
	 * @param roomId                the room id
	 * @param mainList              the main list
	 * @param checkedList           the checked list
	 * @param lockedList            the locked list
	 * @param shownSearchContact whether the search contact button is shown
	 *
	 * @return the chat member add fragment
	 */
	public static ChatMemberAddFragment newInstance(OnContactSelectionListener listener, String title, String roomId,
			ArrayList<Contact> mainList, ArrayList<Contact> checkedList, ArrayList<Contact> lockedList,
			boolean shownSearchContact)
	{
		ChatMemberAddFragment fragment = new ChatMemberAddFragment();
		fragment.setMemberSelectionListener(listener);
		// The fragment gets a copy of the main list while the original is kept under a separate
		// key, so replacing the main list later leaves the backup intact; a null list becomes an
		// empty copy.
		Bundle bundle = generateArgs(title, mainList != null
				? new ArrayList<>(mainList)
				: new ArrayList<Contact>(), checkedList, lockedList,
				null);
		bundle.putString("BUNDLE_KEY_ROOM_ID", roomId);
		bundle.putParcelableArrayList(BUNDLE_KEY_BACK_UP_MAIN_LIST, mainList);
		bundle.putBoolean(BUNDLE_KEY_SHOW_SEARCH_CONTACT_BUTTON, shownSearchContact);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Sets member selection listener.
	 *
	 * @param listener the listener
	 */
	private void setMemberSelectionListener(OnContactSelectionListener listener)
	{
		mMemberSelectionListener = listener;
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
		//Replace main list with new a own list that can make public chat (it means chat with local user)
		ArrayList<Contact> publicChatEnabledList = getListContactIsPublicChat();
		// The main list is cleared and refilled in place, so anything holding a reference to it
		// sees the filtered contents.
		getMainList().clear();
		getMainList().addAll(publicChatEnabledList);
	}

	/**
	 * Called when fragment resume.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		showAddContactButton();
	}

	/**
	 * Called when the fragment activity initial complete.
	 *
	 * @param savedInstanceState the bundle data
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		makeListViewVisible();
		//View restored from back stack
		if (isRestoredFromBackStack())
		{
			//Replace main list with new a own list that can make public chat (it means chat with local user)
			ArrayList<Contact> newList = getListContactIsPublicChat();
			// The adapter is refilled only when the count differs, so a filter result of the same
			// size but with different contacts keeps the old items.
			boolean needRefreshList = getListAdapter().getCount() != newList.size();
			if (needRefreshList)
			{
				getListAdapter().clear();
				getListAdapter().addAll(newList);
				getListAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * Show add contact button to parent layout
	 */
	private void showAddContactButton()
	{
		boolean isShownAddContactButton = getArgumentsBoolean(BUNDLE_KEY_SHOW_SEARCH_CONTACT_BUTTON);
		if (isShownAddContactButton)
		{
			showRightButton(R.drawable.sp_add_button, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//Goto add member contact search page
					getMainActivity().showContactSearchingFragment(mMemberSelectionListener,
							ChatMemberAddFragment.class.getName(), getRoomId(), getCheckedList(), getLockedList());
				}
			});
		}
	}

	/**
	 * Return true if can make quick chat by holding checkbox.
	 *
	 * @return the boolean
	 */
	@Override
	protected boolean canMakeQuickChat()
	{
		return false;
	}

	/**
	 * Return true if can make quick call.
	 *
	 * @return the boolean
	 */
	@Override
	protected boolean canMakeQuickCall()
	{
		return false;
	}

	/**
	 * Check whether has used search bar. If this method return true, {@link #getSearchEmptyResultView()} must return correct value
	 *
	 * @return the boolean
	 */
	@Override
	protected boolean hasUsedSearchBar()
	{
		return true;
	}

	/**
	 * Return true if can do multiple selection. Otherwise return false;
	 *
	 * @return the boolean
	 */
	@Override
	protected boolean isMultiSelection()
	{
		// Multiple selection is on only when a listener was supplied to newInstance.
		return mMemberSelectionListener != null;
	}

	/**
	 * Gets room id.
	 *
	 * @return the room id
	 */
	private String getRoomId()
	{
		return getArgumentsString("BUNDLE_KEY_ROOM_ID");
	}

	/**
	 * Gets backup main list.
	 *
	 * @return the backup main list
	 */
	private ArrayList<Contact> getBackupMainList()
	{
		return getArgumentsContactArrayList(BUNDLE_KEY_BACK_UP_MAIN_LIST);
	}

	/**
	 * Make list view visible.
	 */
	private void makeListViewVisible()
	{
		boolean isShownSearchContact = getArgumentsBoolean(BUNDLE_KEY_SHOW_SEARCH_CONTACT_BUTTON);
		boolean isShownSearchEmptyResult = !isShownSearchContact;
		// The inner check repeats the outer condition, so the empty-result view shows only when
		// the search button is hidden and the adapter is empty; otherwise the list is shown.
		if (isShownSearchEmptyResult && getListAdapter().isEmpty())
		{
			if (getListAdapter().isEmpty())
			{
				ViewUtils.makeViewGone(getListView());
				ViewUtils.makeViewVisibility(getSearchEmptyResultView());
			}
			else
			{
				ViewUtils.makeViewVisibility(getListView());
				ViewUtils.makeViewGone(getSearchEmptyResultView());
			}
		}
		else
		{
			ViewUtils.makeViewVisibility(getListView());
			ViewUtils.makeViewGone(getSearchEmptyResultView());
		}
	}

	/**
	 * Gets list contact is public chat.
	 *
	 * @return the list contact is public chat
	 */
	private ArrayList<Contact> getListContactIsPublicChat()
	{
		ArrayList<Contact> publicChatList = new ArrayList<>();
		for (Contact contact : getBackupMainList())
		{
			//This contact cannot be selected to add member to current room
			ArrayList<Contact> lockedList = getLockedList();
			// Contacts already in the room stay in the list even when public chat is off for them,
			// so they can be shown as locked.
			boolean isAlreadyMemberRoom = lockedList != null && lockedList.contains(contact);

			//If this is local contact or this company contact support public chat, this contact will be added
			boolean isEnablePublicChat = contact.isLocalUser() || (!contact.isLocalUser() && contact.isEnablePublicChat());

			// A contact is kept when it is a local user, supports public chat, or is already a
			// room member.
			if (isAlreadyMemberRoom || isEnablePublicChat)
			{
				publicChatList.add(contact);
			}
		}
		return publicChatList;
	}

	/**
	 * Refresh member list.
	 */
	private void refreshMemberList()
	{
		ChatController.getInstance().getRoomMember(new OnChatGetRoomMemberHandler()
		{
			@Override
			public void onChatGetRoomMemberDone(RoomChat roomChat)
			{
				// The callback can arrive after the fragment is detached, so adapter and list work
				// runs only while it is added.
				if (isAdded())
				{
					ArrayList<Contact> members = ChatUtils.copyUserInfo(roomChat.getMemberList());
					// Checked contacts are captured before the adapter state is cleared, and the
					// locked list is replaced in place with the fetched members, so they can be
					// re-applied in the right order.
					ArrayList<Contact> checkedList = getListAdapter().getCheckedDataNotLock();
					ArrayList<Contact> lockedList = getLockedList();
					lockedList.clear();
					lockedList.addAll(members);
					getListAdapter().clearStateAllItem();
					getListAdapter().check(checkedList);
					getListAdapter().lock(lockedList);

					//Replace main list with new a own list that can make public chat (it means chat with local user)
					ArrayList<Contact> newList = getListContactIsPublicChat();
					boolean needRefreshList = getListAdapter().getCount() != newList.size();
					if (needRefreshList)
					{
						getListAdapter().clear();
						getListAdapter().addAll(newList);
					}
					getListAdapter().notifyDataSetChanged();
					refreshBottomSelectionBar();
				}
			}

			@Override
			public void onChatGetRoomMemberFailed(ErrorCode errorCode, String messageError)
			{
				getMainActivity().processMessageError(errorCode, messageError, true);
			}
		}, getRoomId());
	}

	/**
	 * Called when receiving push message.
	 *
	 * @param pushItem push message
	 */
	@Override
	public void onReceivedPushMessage(PushItem pushItem)
	{
		switch (pushItem.getType())
		{
			case THREAD_DELETE_MEMBER:
			case THREAD_ADD_MEMBER:
				// Only member changes for this fragment's room refresh the list, and only while
				// the controller still has that room.
				if (!TextUtils.isEmpty(getRoomId()) && getRoomId().equals(pushItem.getItemId()) && ChatController
						.getInstance().isRoomExist(getRoomId()))
				{
					refreshMemberList();
				}
				break;

			case CONTACT_DELETE:
				// The backup list is updated before the adapter is refreshed, because the filtered
				// list is built from it.
				HistoryManager.getInstance().deleteMemberInChatRoom(getRoomId(), getBackupMainList(),
						pushItem.getIdList());
				getListAdapter().clear();
				getListAdapter().addAll(getListContactIsPublicChat());
				getListAdapter().notifyDataSetChanged();
				makeListViewVisible();
				refreshBottomSelectionBar();
				break;

			case CONTACT_UPDATE:
				HistoryManager.getInstance().updateMemberInfoInChatRoom(getRoomId(), getBackupMainList(),
						pushItem.getIdList());
				//Replace main list with new a own list that can make public chat (it means chat with local user)
				ArrayList<Contact> newList = getListContactIsPublicChat();
				boolean needRefreshList = getListAdapter().getCount() != newList.size();
				if (needRefreshList)
				{
					getListAdapter().clear();
					getListAdapter().addAll(newList);
				}
				getListAdapter().notifyDataSetChanged();
				makeListViewVisible();
				refreshBottomSelectionBar();
				break;
		}
	}

	/**
	 * Called after selecting contact.
	 * @param contacts the contact has been selected.
	 */
	@Override
	protected void onContactMultipleSelected(ArrayList<Contact> contacts)
	{
		super.onContactMultipleSelected(contacts);
		LogUtils.trace(TAG, "Check to member list");
		// The selection listener is not told about an empty selection.
		if (!contacts.isEmpty())
		{
			LogUtils.trace(TAG, "Total members are selected : " + contacts.size());
			if (mMemberSelectionListener != null)
			{
				mMemberSelectionListener.onContactMultipleSelected(contacts);
			}
		}
	}
}
