/*
 * Shows the users mentioned in a chat message as a single-selection list with no search bar and no
 * bottom selection bar. It is built from a title and the mentioned contacts only, with no room id.
 */
package jp.co.brarara.livytalksmof.chat.ui;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.push.PushItem;
import jp.co.brarara.livytalkforoffice.core.push.listener.OnPushMessageEventListener;
import jp.co.brarara.livytalksmof.contact.ui.ContactSelectingFragment;
import jp.co.brarara.livytalksmof.history.HistoryManager;

public class ChatMessageMentionedUserListFragment extends ContactSelectingFragment implements OnPushMessageEventListener {
	public static ChatMessageMentionedUserListFragment newInstance(String title, ArrayList<Contact> mentionedList) {
		final ChatMessageMentionedUserListFragment fragment = new ChatMessageMentionedUserListFragment();
		final Bundle args = generateArgs(title, mentionedList, null, null, null);
		fragment.setArguments(args);
		return fragment;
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

	@Override
	public void onReceivedPushMessage(PushItem pushItem) {
		switch (pushItem.getType()) {
			case CONTACT_UPDATE:
				// Only contact updates are handled: the main list and the pushed ids go to
				// HistoryManager and the list is redrawn, while every other push type falls into
				// the empty default.
				HistoryManager.getInstance().updateInfoInContactList(
						getMainList(),
						pushItem.getIdList());

				getListAdapter().notifyDataSetChanged();
				break;
			default:
		}
	}

}
