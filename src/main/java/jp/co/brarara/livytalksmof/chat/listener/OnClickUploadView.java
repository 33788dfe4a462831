package jp.co.brarara.livytalksmof.chat.listener;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;

/**
 * The interface On click upload view.
 */
public interface OnClickUploadView
{
    /**
     * On click cancel upload view.
     *
     * @param objMessage the obj message
     */
    void onClickCancelUploadView(Message objMessage);
}
