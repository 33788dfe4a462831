/*
 * Callback reporting a picked file's type, name, path and size, or a cancelled pick.
 */
package jp.co.brarara.livytalksmof.main.listener;

import jp.co.brarara.livytalksmof.chat.constant.FileType;

public interface OnFilePickListener {
    void onFilePicked(FileType fileType, String fileName, String path, long size);

    void onFileCancelled();
}
