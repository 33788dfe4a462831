/*
 * Callback pair reporting whether a user setting update succeeded, or failed with an error code
 * and message.
 */
package jp.co.brarara.livytalkforoffice.logincontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

public interface OnUserSettingListener {

    public void onUserSettingSuccess();

    public void onUserSettingFailed(ErrorCode error, String message);
}
