package jp.co.brarara.livytalkforoffice.contactcontroller.listener;

import java.util.ArrayList;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Listener for task success or failure
 */
public interface OnUserListener {

    /**
     * Task has completed successfully
     */
    void onSuccess(ArrayList<Contact> contactList) ;

    /**
     * Task failed with specific error code and message
     */
    void onFailure(ErrorCode error, String errorMessage) ;
}
