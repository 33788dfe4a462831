/*
 * Lets the user pick members of a chat room and hands the checked contacts back to a listener
 * supplied by the caller. The member list is filtered when the fragment is built and again after
 * each server refresh, dropping the owner user and any contact whose acceptance is not accepted. A
 * bottom bar with a single change action passes the checked contacts to the listener and then pops
 * the back stack to the contact-selecting entry. Push handling follows the parent's, but
 * membership refreshes go through this class's filtering fetch, and deletions reuse the inherited
 * removeFromAdapter.
 */
package jp.co.brarara.livytalksmof.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatGetRoomMemberHandler;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushMessageEventListener;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.SelectionBarView;
import jp.co.brarara.livytalksmof.contact.listener.OnContactSelectionListener;
import jp.co.brarara.livytalksmof.contact.ui.ContactSelectingFragment;
import jp.co.brarara.livytalksmof.history.HistoryManager;
import jp.co.brarara.livytalksmof.util.ChatUtils;

public class ChatMemberSelectingFragment extends ChatMemberListFragment implements OnPushMessageEventListener {
	/**
	 * Set only by newInstance and kept in this field rather than in the arguments Bundle; whether
	 * it is null also decides whether multiple selection is on.
	 */
	private OnContactSelectionListener mMemberSelectionListener;

	private String mRoomId;
	private SelectionBarView.OnSelectionBarListener onAddContactBarListener = new SelectionBarView.OnSelectionBarListener() {

		@Override
		public void onSelectAllClick(View v) {

			// not support.
		}

		@Override
		public void onActionClick(View v) {

			// Collects the contacts checked at click time; when the listener is null nothing is
			// reported, but the back-stack pop below still happens.
			ArrayList<Contact> contacts = getListAdapter().getCheckedDataNotLock();

			LogUtils.trace(TAG, "Check to member list");
			LogUtils.trace(TAG, "Total members are selected : " + contacts.size());

			if (ChatMemberSelectingFragment.this.mMemberSelectionListener != null) {
				ChatMemberSelectingFragment.this.mMemberSelectionListener.onContactMultipleSelected(contacts);
			}

			getMainActivity().popBackFragment(ContactSelectingFragment.BACK_STACK_TAG);
		}
	};

	public static ChatMemberSelectingFragment newInstance(OnContactSelectionListener listener,
														  String title,
														  String roomId,
														  ArrayList<Contact> mainList,
														  ArrayList<Contact> checkedList) {
		final ChatMemberSelectingFragment fragment = new ChatMemberSelectingFragment();
		fragment.setMemberSelectionListener(listener);
		// Filters the caller's own list in place before it goes into the arguments, so the
		// caller's list loses those entries too.
		removeUnacceptedAndPersonalContact(mainList);
		final Bundle args = generateArgs(title, mainList, checkedList, null, null);
		args.putString("BUNDLE_KEY_ROOM_ID", roomId);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Removes entries through the iterator so the list can shrink while it is being walked; a null
	 * or empty list is left as it is. For [owner, accepted A, pending B] only A remains.
	 */
	private static void removeUnacceptedAndPersonalContact(ArrayList<Contact> memberList) {
		if (memberList != null && !memberList.isEmpty()) {
			Iterator<Contact> iter = memberList.listIterator();
			while (iter.hasNext()) {
				Contact ct = iter.next();
				if (ct.isOwnerUser()) {
					iter.remove();
				} else if (ct.getAccepted() != Contact.AcceptType.accepted) {
					iter.remove();
				}
			}
		}
	}

	private void setMemberSelectionListener(OnContactSelectionListener listener) {
		mMemberSelectionListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRoomId = getArgumentsString("BUNDLE_KEY_ROOM_ID");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean canMakeQuickChat() {
		return false;
	}

	@Override
	protected boolean canMakeQuickCall() {
		return false;
	}

	@Override
	protected View getBottomSelectionBar() {
		SelectionBarView selectionBarView = new SelectionBarView(getMainActivity());

		selectionBarView.useSelectAll(false);
		// The action button is enabled according to whether anything is checked when the bar is
		// built; select-all is turned off, which is why onSelectAllClick does nothing.
		selectionBarView.setEnabledActionButton(getListAdapter().hasChecked());

		selectionBarView.setTextForSelectionAction(getMainActivity().getString(R.string.change));
		selectionBarView.setOnSelectionBarClickListener(onAddContactBarListener);

		return selectionBarView;
	}

	@Override
	protected boolean hasUsedSearchBar() {
		return false;
	}

	@Override
	protected boolean isMultiSelection() {
		return mMemberSelectionListener != null;
	}

	private void refreshMemberList(String roomId) {
		ChatController.getInstance().getRoomMember(new OnChatGetRoomMemberHandler() {
			@Override
			public void onChatGetRoomMemberDone(RoomChat roomChat) {
				if (isAdded()) {
					ArrayList<Contact> members = ChatUtils.copyUserInfo(roomChat.getMemberList());
					// Applies the same filter as at creation, so refreshed data never shows the
					// owner or unaccepted contacts.
					removeUnacceptedAndPersonalContact(members);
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
				// This calls this class's private refreshMemberList, not the parent's, so the
				// refreshed members are filtered.
				if (!TextUtils.isEmpty(mRoomId)
						&& mRoomId.equals(pushItem.getItemId())
                    && ChatController.getInstance().isRoomExist(mRoomId)) {
                    refreshMemberList(mRoomId);
				}
				break;
			case CONTACT_DELETE:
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
				getListAdapter().notifyDataSetChanged();
				break;
		}
	}
}
