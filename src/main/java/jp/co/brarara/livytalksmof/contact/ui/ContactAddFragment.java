package jp.co.brarara.livytalksmof.contact.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnContactListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class ContactAddFragment extends ContactSelectingFragment {

    /**
     * Create a New Instance
     *
     * @param title Title string of the screen
     * @param contactMainList Main contact list.
     * @param contactCheckedList Contact list which already checked for user.
     * @param contactLockedList Contact list which already added for user marking as checked & locked.
     * @param contactHiddenList Contact list of hidden
     *
     * @return an initialized instance of {@link ContactAddFragment}
     */
    public static ContactAddFragment newInstance(String title, ArrayList<Contact> contactMainList
            , ArrayList<Contact> contactCheckedList, ArrayList<Contact> contactLockedList, ArrayList<Contact> contactHiddenList) {
        // Arguments go through the fragment bundle built by the parent class, so the lists are
        // restored along with the fragment when the system recreates it.
        ContactAddFragment fragment = new ContactAddFragment();
        Bundle bundle = generateArgs(title
                // Fill the fragment argument with ArrayList needed
                , contactMainList
                , contactCheckedList
                , contactLockedList
                , contactHiddenList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is filled by the parent's setup, so this check must run after super; an
        // empty list shows the empty-result view instead of the list.
        if (getListAdapter().isEmpty()) {
            ViewUtils.makeViewGone(getListView());
            ViewUtils.makeViewVisibility(getSearchEmptyResultView());
        } else {
            ViewUtils.makeViewVisibility(getListView());
            ViewUtils.makeViewGone(getSearchEmptyResultView());
        }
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
    protected boolean isSingleTabCheckBox() {
        return true;
    }

    @Override
    protected View getBottomSelectionBar() {
        return null;
    }

    @Override
    protected boolean isMultiSelection() {
        return true;
    }

    @Override
    protected void onContactSelected(final Contact contact) {
        getMainActivity().showProgressBarFullScreen(true);
        ContactController.getInstance().addUserToContactList(new OnContactListener() {
            @Override
            public void onSuccess() {
                getMainActivity().showProgressBarFullScreen(false);
                // get Adapter and lock the contact has already been added to contact list
                getListAdapter().lock(contact);
                getListAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(ErrorCode errorCode, String messageError) {
                // On failure the progress bar is hidden and the contact is left unlocked.
                getMainActivity().showProgressBarFullScreen(false);
                getMainActivity().processMessageError(errorCode, messageError, true);
            }
        }, contact);
    }
}
