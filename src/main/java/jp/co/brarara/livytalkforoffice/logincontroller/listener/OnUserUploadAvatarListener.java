package jp.co.brarara.livytalkforoffice.logincontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * An interface of the event handle for uploading a avatar
 */
public interface OnUserUploadAvatarListener {

    /**
     * On upload avatar successful.
     */
    public void onUserUploadAvatarSuccess(String thumbnail);

    /**
     * On upload avatar failed.
     *
     * @param error   the code of error
     * @param message the message of error
     */
    public void onUserUploadAvatarFailed(ErrorCode error, String message);
}
