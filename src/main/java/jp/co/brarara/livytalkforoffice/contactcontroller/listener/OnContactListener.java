package jp.co.brarara.livytalkforoffice.contactcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Listener for task success or failure
 */
public interface OnContactListener {

    /**
     * Task has completed successfully
     */
    void onSuccess() ;

    /**
     * Task failed with specific error code and message
     */
    void onFailure(ErrorCode error, String errorMessage) ;
}
