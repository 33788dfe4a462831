package jp.co.brarara.livytalksmof.chat.listener;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;

/**
 * The interface On click download view.
 */
public interface OnClickDownloadView
{
    /**
     * On click download view.
     *
     * @param objMessage the obj message
     */
    void onClickDownloadView(Message objMessage);
    /**
     * Cancel downloading.
     *
     * @param objMessage the obj message
     */
    void onClickCancelDownloadView(Message objMessage);
}
