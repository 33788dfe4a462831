package jp.co.brarara.livytalksmof.contact.listener;

import java.util.ArrayList;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;

@SuppressWarnings("unused")
public interface OnContactSelectionListener {

    /**
     * callback when contact was selected.
     *
     * @param contact contact selected.
     */
    void onContactSelected(Contact contact);

    /**
     * callback when contacts was selected in multiple
     *
     * @param contactSelectedList all contacts selected
     */
    void onContactMultipleSelected(ArrayList<Contact> contactSelectedList);
}
