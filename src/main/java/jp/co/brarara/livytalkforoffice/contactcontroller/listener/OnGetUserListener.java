package jp.co.brarara.livytalkforoffice.contactcontroller.listener;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Listener for task success or failure
 */
public interface OnGetUserListener {

    /**
     * Task has completed successfully
     */
    void onSuccess(Contact contact);

    /**
     * Task failed with specific error code and message
     */
    void onFailure(ErrorCode error, String errorMessage);
}
