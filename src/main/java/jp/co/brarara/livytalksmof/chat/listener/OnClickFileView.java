package jp.co.brarara.livytalksmof.chat.listener;

import jp.co.brarara.livytalksmof.chat.constant.FileType;

/**
 * The interface On click file view.
 */
public interface OnClickFileView
{
     /**
     * On click file view.
     *
     * @param type     the type
     * @param filePath the file path
     * @param fileName the file name
     * @param fileId   the file id
     */
    void onClickFileView(FileType type, String filePath, String fileName, String fileId);
}
