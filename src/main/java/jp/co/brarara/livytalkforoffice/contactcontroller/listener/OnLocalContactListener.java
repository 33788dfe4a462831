package jp.co.brarara.livytalkforoffice.contactcontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * Callback for a local contact task, with the same success and failure shape as OnContactListener.
 */
public interface OnLocalContactListener {

    /**
     * Task has completed successfully
     */
    void onSuccess() ;

    /**
     * Task failed with specific error code and message
     */
    void onFailure(ErrorCode error, String errorMessage) ;
}
