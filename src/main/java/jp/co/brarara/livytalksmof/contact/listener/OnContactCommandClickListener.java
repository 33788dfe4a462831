package jp.co.brarara.livytalksmof.contact.listener;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalksmof.contact.constant.CommandType;

public interface OnContactCommandClickListener {

    /**
     * On command executed click.
     *
     * @param commandType command type
     * @param contact     the command for contact
     */
    void onCommandExecuted(CommandType commandType, Contact contact);
}
