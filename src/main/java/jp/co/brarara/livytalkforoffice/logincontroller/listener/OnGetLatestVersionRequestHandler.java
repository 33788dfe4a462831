package jp.co.brarara.livytalkforoffice.logincontroller.listener;

import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;

/**
 * An interface of the event handle for action GetVersion.
 */
public interface OnGetLatestVersionRequestHandler {

    /**
     * On get latest version.
     *
     * @param versionNumber  the number of version
     * @param versionNoteUrl the url of version
     */
    public void onGetLatestVersion(String versionNumber, String versionNoteUrl);


    /**
     * On get latest version failed.
     *
     * @param error   the code of error
     * @param message the message of error
     */
    public void onGetLatestVersionFailed(ErrorCode error, String message);
}
