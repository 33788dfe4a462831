/*
 * Callback pair reporting whether handling a push finished or failed, the latter with an error
 * code and message.
 */
package jp.co.brarara.livytalksmof.history.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

public interface OnHandlePushListener {
    void onHandlePushDone();

    void onHandlePushFailed(ErrorCode errorCode, String messageError);
}
