package jp.co.brarara.livytalkforoffice.logincontroller.listener;

import java.util.List;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * An interface of the event handle for action check call status.
 */
public interface OnCheckCallStatusRequestHandler {

    /**
     * On check call status is successful.
     *
     * @param chatFlag         the chat flag
     * @param externalCallFlag the external call flag
     * @param internalCallFlag the internal call flag
     * @param userId           the user id
     */
    public void onCheckCallStatusSuccessful(boolean chatFlag,
                                            boolean externalCallFlag, boolean internalCallFlag,
                                            List<String> userId, List<Boolean> isOnline,
                                            List<Boolean> notifyStatus, List<Boolean> internalCall,
                                            String transferId);


    /**
     * On check call status is failed.
     *
     * @param error   the error
     * @param message the message
     */
    public void onCheckCallStatusFailed(ErrorCode error, String message);
}
