package jp.co.brarara.livytalksmof.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.contact.ui.ContactSelectingFragment;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Picks the contact to start a one-to-one chat with. Only contacts that can chat with the user are
 * listed (users of the same company, and others who allow public chat); tapping one asks for
 * confirmation and opens the room, creating it if needed. The add button searches for users of
 * other companies, whose results come back to a new screen of this kind.
 */
public class ChatStartP2PFragment extends ContactSelectingFragment {

    public static final String BACK_STACK_TAG = ChatStartP2PFragment.class.getSimpleName();

    private static final String BUNDLE_KEY_SHOW_SEARCH_CONTACT_BUTTON = "BUNDLE_KEY_SHOW_SEARCH_CONTACT_BUTTON";

    /**
     * @param title            the screen's title
     * @param mainList         the contacts to choose from; those who cannot chat are left out
     * @param showSearchButton whether the button that searches other companies is shown
     */
    public static ChatStartP2PFragment newInstance(String title, ArrayList<Contact> mainList, boolean showSearchButton) {
        ChatStartP2PFragment fragment = new ChatStartP2PFragment();
        // Only local users, or users allowing public chat, are kept. A null list gives an empty
        // list, which shows the empty view.
        ArrayList<Contact> chatEnabledList = new ArrayList<>();
        if (mainList != null) {
            for (Contact contact : mainList) {
                if (contact.isLocalUser() || contact.isEnablePublicChat()) {
                    chatEnabledList.add(contact);
                }
            }
        }
        Bundle bundle = generateArgs(title, chatEnabledList, null, null, null);
        bundle.putBoolean(BUNDLE_KEY_SHOW_SEARCH_CONTACT_BUTTON, showSearchButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A search that found nobody shows the empty view instead of an empty list.
        if (getListAdapter().isEmpty()) {
            ViewUtils.makeViewGone(getListView());
            ViewUtils.makeViewVisibility(getSearchEmptyResultView());
        } else {
            ViewUtils.makeViewVisibility(getListView());
            ViewUtils.makeViewGone(getSearchEmptyResultView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The add button is shown only when the argument asks for it.
        if (getArgumentsBoolean(BUNDLE_KEY_SHOW_SEARCH_CONTACT_BUTTON)) {
            showRightButton(R.drawable.sp_add_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This class's name is passed so the search results open in a screen of this
                    // kind.
                    getMainActivity().showContactSearchingFragment(null,
                            ChatStartP2PFragment.class.getName(), null, null, null);
                }
            });
        }
    }

    @Override
    protected void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onListViewItemClick(parent, view, position, id);
        Contact contact = (Contact) parent.getItemAtPosition(position);
        // A null item is ignored. While a dialog is already showing, further taps open no second
        // confirmation.
        if (contact != null && !getMainActivity().checkHasDialogShow()) {
            getMainActivity().openP2PChatRoomWithDialogConfirmation(contact);
        }
    }

    @Override
    protected boolean isMultiSelection() {
        return false;
    }

    @Override
    protected View getBottomSelectionBar() {
        return null;
    }

    @Override
    protected boolean hasUsedSearchBar() {
        return true;
    }
}
