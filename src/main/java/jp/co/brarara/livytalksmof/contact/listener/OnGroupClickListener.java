package jp.co.brarara.livytalksmof.contact.listener;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;

public interface OnGroupClickListener {

    /**
     * On group selected.
     *
     * @param group the group
     */
    void onGroupSelected(Group group);
}
