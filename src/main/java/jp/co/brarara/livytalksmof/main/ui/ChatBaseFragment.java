package jp.co.brarara.livytalksmof.main.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.brarara.core.http.FileDownloadManager;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Message;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.RoomChat;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatGetRoomMemberHandler;
import jp.co.brarara.livytalkforoffice.chatcontroller.listener.OnChatMessageReadHandler;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.chat.adapter.ChatRoomAdapter;
import jp.co.brarara.livytalksmof.component.ActionMenu;
import jp.co.brarara.livytalksmof.component.CustomAlertDialog;
import jp.co.brarara.livytalksmof.component.DialogImagePreview;
import jp.co.brarara.livytalksmof.component.ExplorerDialog;
import jp.co.brarara.livytalksmof.component.OverScrollListView.ChatMessageListView;
import jp.co.brarara.livytalksmof.util.FileUtils;

/**
 * Base class for showing chat screen
 */
public abstract class ChatBaseFragment extends TopBarFragment {

    // Interval of time for refreshing chat room list after making changes
    protected final int ADAPTER_UPDATE_DELAY_TIME = 3000;

    // Current downloaded progress
    protected int mProgress = 0;

    // All downloaded files
    private HashMap<String, File> mMapDownloadedFile;

    // Indicates downloading is running
    protected boolean isDownloading = false;

    // Indicates if cancel download dialog is shown
    protected boolean isShownCancelDownloadDialog = false;

    // Current chat room
    private RoomChat mRoomChat;

    // Current MainActivity
    private MainActivity mActivity;

    // AsyncTask for downloading image
    protected AsyncTask<String, Integer, String> mAsyncTaskSaveImage;

    // Loading screen to show downloading progress
    protected ProgressDialog mDialogDownloadProgress;

    // Dialog for canceling downloading
    protected Dialog mDialogCancelDownload;

    /**
     * Creates the arguments bundle holding the chat room.
     */
    protected static Bundle generateArgs(@NonNull RoomChat room) {
        // The key must match the one read back in onCreate, or mRoomChat will be null and every
        // server request that uses the room id will fail.
        Bundle args = new Bundle();
        args.putParcelable("BUNDLE_KEY_ROOM_OBJ", room);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes this fragment is only ever attached to MainActivity. All dialog, toast
        // and error helpers below go through mActivity.
        mActivity = (MainActivity) getActivity();
        mRoomChat = ((RoomChat) getArgumentsParcelable("BUNDLE_KEY_ROOM_OBJ"));
        // Maps a remote URL to its downloaded temp file. downloadFile keeps at most one entry,
        // because it clears the map before any new URL is fetched.
        mMapDownloadedFile = new HashMap<>();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The map is set to null here, so code that uses it without a null check must not run
        // after onDestroy.
        if (mAsyncTaskSaveImage != null) {
            mAsyncTaskSaveImage.cancel(true);
            mAsyncTaskSaveImage = null;
        }
        if (mMapDownloadedFile != null) {
            mMapDownloadedFile.clear();
            mMapDownloadedFile = null;
        }
        super.onDestroy();
    }

    /**
     * Gets current chat room
     */
    public RoomChat getChatRoom() {
        return mRoomChat;
    }

    /**
     * Opens downloaded file then sends it to other application
     *
     * @param resolveInfo target app information
     * @param remoteFileName remote file name
     * @param remoteFileUrl remote url of the file
     */
    protected void openFile(final ResolveInfo resolveInfo, final String remoteFileName,
                            final String remoteFileUrl) {
        // Opening always downloads into the temp folder. The downloaded file is handed to the app
        // rather than copied anywhere.
        downloadFile(true, resolveInfo, getTempFileFolderPath(),
                remoteFileName, remoteFileUrl);
    }

    /**
     * Saves downloaded file to specified folder
     *
     * @param destFolder the local folder to save
     * @param remoteFileName remote file name
     * @param remoteFileUrl remote url of the file
     */
    protected void saveFile(final String destFolder, final String remoteFileName,
                            final String remoteFileUrl) {
        downloadFile(false, null, destFolder,
                remoteFileName, remoteFileUrl);
    }

    /**
     * Downloads the file
     *
     * @param isForOpening if this is downloading for opening with target app
     * @param resolveInfo target app information
     * @param localUrl the local folder to save
     * @param remoteFileName remote file name
     * @param remoteFileUrl remote url of the file
     */
    private void downloadFile(final boolean isForOpening, final ResolveInfo resolveInfo, final String localUrl,
                              final String remoteFileName, final String remoteFileUrl) {
        // A cached file is reused only when saving. When opening, the code falls through and
        // downloads the file again even if the URL is already in the map.
        boolean isDownloaded = (mMapDownloadedFile != null && mMapDownloadedFile.containsKey(remoteFileUrl));
        if (isDownloaded) {
            File downloadedFile = mMapDownloadedFile.get(remoteFileUrl);
            if (!isForOpening && (downloadedFile != null) && downloadedFile.exists()) {
                File destFile = getDestFile(localUrl, remoteFileName);
                // Copies downloaded file to specified folder
                copyFile(downloadedFile, destFile);
                return;
            }
        } else {
            // For a new URL, every earlier temp file is deleted and the map is emptied. Only one
            // downloaded file exists at a time.
            for (File file : mMapDownloadedFile.values()) {
                if ((file != null) && file.exists()) {
                    file.delete();
                }
            }
            mMapDownloadedFile.clear();
        }

        isDownloading = true;
        mProgress = 0;
        // The progress dialog is shown before the task starts, so a back press during the download
        // can already offer cancellation.
        showDownloadFileProgressDialog(mActivity.getString(R.string.downloading) + mProgress + "%");

        // The download always goes to the temp folder, whatever localUrl is. Saving to a chosen
        // folder is done afterwards by copying the file.
        mAsyncTaskSaveImage = FileDownloadManager.getInstance().saveFile(remoteFileUrl, remoteFileName, getTempFileFolderPath(), new FileDownloadManager.OnLoadFile<String>() {
            @Override
            public void onLoadFile(String url, String tag) {
                isDownloading = false;
                hideDownloadFileProgressDialog();

                // An empty tag means there is no local path. In that case only the dialog is
                // hidden, and nothing is cached, opened or copied.
                if (!TextUtils.isEmpty(tag)) {
                    File downloadedFile = new File(tag);
                    // Saves downloaded file to map
                    mMapDownloadedFile.put(url, downloadedFile);

                    if (isForOpening) {
                        // If this is downloading for opening, it is necessary to send the file to another app
                        sendFileToApplication(resolveInfo, downloadedFile);
                    } else {
                        // If this is downloading for saving, the file should be added to image gallery
                        File destFile = getDestFile(localUrl, remoteFileName);
                        // Copies downloaded file to specified folder
                        copyFile(downloadedFile, destFile);
                    }
                }
            }

            @Override
            public void onLoadFileFailed(String url, FileDownloadManager.ErrorCode errorCode) {
                isDownloading = false;
                hideDownloadFileProgressDialog();
            }

            @Override
            public void onLoadFileProgress(int progress) {
                mProgress = progress;
                // While the cancel confirmation is on screen, the progress text is not refreshed.
                // mProgress is still updated, so the dialog's Cancel button can restore the
                // current value.
                if (!isShownCancelDownloadDialog) { // If cancel download dialog is not shown
                    updateDownloadingDialog(mActivity.getString(R.string.downloading) + mProgress + "%");
                }
            }
        });
    }

    /**
     * Builds the destination file directly inside the specified folder
     *
     * @param folder the local folder to save
     * @param fileName remote file name
     */
    private File getDestFile(final String folder, final String fileName) {
        // Any directory part of the remote name is dropped. For example, folder "/sdcard/Pics" and
        // name "a/b/c.jpg" give "/sdcard/Pics/c.jpg".
        return new File(folder, new File(fileName).getName());
    }

    /**
     * Copies downloaded file to specified folder
     *
     * @param sourceFile the downloaded file
     * @param destFile specified file
     */
    private void copyFile(final File sourceFile, final File destFile) {
        boolean isCopied = false;
        try {
            // A copy failure is logged. The "saved" dialog and the gallery insert below are then
            // skipped.
            FileUtils.copy(sourceFile, destFile, false);
            isCopied = true;

        } catch (IOException e) {
            LogUtils.error(TAG, e.toString());
        }
        // The download has finished, so a pending cancel confirmation no longer applies and is
        // closed.
        if (isShownCancelDownloadDialog) { // If cancel download dialog is shown
            hideCancelDownloadFileDialog();
        }
        if (!isCopied) {
            return;
        }
        String message = mActivity.getString(R.string.image_is_saved) + " " + destFile.getAbsolutePath();
        mActivity.showDialog("", message, mActivity.getString(R.string.ok), null, "", null, true);
        addImageGallery(destFile);
    }

    /**
     * Adds saved image to image gallery
     *
     * @param file saved image
     */
    private void addImageGallery(final File file) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // Every saved file is registered as image/jpeg, whatever its real type or extension.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Indicates if downloading is running
     */
    protected boolean isDownloading() {
        return isDownloading;
    }

    /**
     * Cancels downloading the file
     */
    protected void cancelDownloadFile() {
        isDownloading = false;
        // At 100% the task has finished, so neither the task nor the progress dialog is touched.
        // Only the flag is reset.
        if (mProgress != 100) {
            if (mAsyncTaskSaveImage != null) {
                mAsyncTaskSaveImage.cancel(true);
                mAsyncTaskSaveImage = null;
            }
            hideDownloadFileProgressDialog();
        }
    }

    /**
     * Shows downloading progress dialog
     *
     * @param message message to show
     */
    private void showDownloadFileProgressDialog(String message) {
        // A dialog that is already visible is reused. Its message is not replaced until the next
        // progress update.
        if ((mDialogDownloadProgress == null) || !mDialogDownloadProgress.isShowing()) {
            mDialogDownloadProgress = new ProgressDialog(mActivity, R.style.FullscreenProgressDialog);
            mDialogDownloadProgress.setCancelable(false);
            mDialogDownloadProgress.setMessage(message);
            mDialogDownloadProgress.setOnKeyListener(new DialogInterface.OnKeyListener() { // Handles hard-back key
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handle = false;
                    // The check reacts only on key up, so one back press opens the confirmation
                    // once and not twice.
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        showCancelDownloadFileDialog(new CustomAlertDialog.OnButtonClickListener() { // Shows dialog for canceling downloading
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                cancelDownloadFile();
                            }
                        });
                        handle = true;
                    }
                    return handle;
                }
            });
            mActivity.saveDialog(mDialogDownloadProgress);
            mActivity.showDialogSecure(mDialogDownloadProgress);
        }
    }

    /**
     * Updates download progress dialog
     *
     * @param message the new message to be shown
     */
    private void updateDownloadingDialog(String message) {
        if (mDialogDownloadProgress != null) {
            mDialogDownloadProgress.setMessage(message);
            mActivity.showDialogSecure(mDialogDownloadProgress);
        }
    }

    /**
     * Hides downloading progress dialog
     */
    private void hideDownloadFileProgressDialog() {
        if (mDialogDownloadProgress != null) {
            mActivity.dismissSecureDialog(mDialogDownloadProgress);
            // Setting the field to null makes the next showDownloadFileProgressDialog build a new
            // dialog, and makes updateDownloadingDialog do nothing.
            mDialogDownloadProgress = null;
        }
    }

    /**
     * Shows dialog to confirm if user wants to cancel downloading a file
     *
     * @param okListener callback to be called when user selects to cancel downloading
     */
    protected void showCancelDownloadFileDialog(CustomAlertDialog.OnButtonClickListener okListener) {
        // The flag is set even if a confirmation is already showing. It is cleared only by the
        // dialog's dismiss listener.
        isShownCancelDownloadDialog = true;
        if ((mDialogCancelDownload == null) || !mDialogCancelDownload.isShowing()) {
            mDialogCancelDownload = mActivity.showDialog(-1, R.string.confirm_cancel_download_file, R.string.ok,
                    okListener, R.string.cancel, new CustomAlertDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            // Choosing not to cancel restores the progress text that was held back
                            // while this dialog was open. At 100% there is nothing left to
                            // restore.
                            if (mProgress != 100) {
                                updateDownloadingDialog(mActivity.getString(R.string.downloading) + mProgress + "%");
                            }
                        }
                    }, false);
            mDialogCancelDownload.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isShownCancelDownloadDialog = false;
                }
            });
        }
    }

    /**
     * Hides dialog to confirm if user wants to cancel downloading a file
     */
    protected void hideCancelDownloadFileDialog() {
        if (mDialogCancelDownload != null) {
            mDialogCancelDownload.cancel();
            mDialogCancelDownload = null;
        }
    }

    /**
     * Invokes actionMenu to show the screen for opening file or saving the file
     *
     * @param remoteFileName remote file name
     * @param localUrl url of the downloaded file
     * @param remoteFileUrl remote url of the file
     */
    protected void showApplicationChooserMenu(final String remoteFileName,
                                              String localUrl, final String remoteFileUrl) {

        final ActionMenu actionMenu = new ActionMenu(mActivity);
        // The buttons receive TextUtils.isEmpty(localUrl) as their first argument, so whether they
        // appear depends on localUrl being empty.
        actionMenu.showActionFirstButton(TextUtils.isEmpty(localUrl), R.string.open_by_application, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                // A file from an earlier download is sent straight away. Otherwise openFile
                // downloads it first and sends it when it arrives.
                File file = mMapDownloadedFile.get(remoteFileUrl);
                if ((file != null) && file.exists()) {// If file was downloaded successfully
                    sendFileToApplication(null, file);
                } else {
                    openFile(null, remoteFileName, remoteFileUrl);
                }
            }
        });
        actionMenu.showActionSecondButton(TextUtils.isEmpty(localUrl), R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                showExplorerDialog(remoteFileName, remoteFileUrl);
            }
        });
        mActivity.saveDialog(actionMenu);
        mActivity.showDialogSecure(actionMenu);
    }

    /**
     * Sends downloaded file to other app to handle
     *
     * @param resolveInfo target app information
     * @param file downloaded file
     */
    private void sendFileToApplication(ResolveInfo resolveInfo, File file) {
        ComponentName componentName = null;
        try {
            // With no resolveInfo the intent stays implicit, and the system picks the app that
            // handles the file.
            if (resolveInfo != null) {
                ActivityInfo activity = resolveInfo.activityInfo;
                componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
            }

            Uri uri = Uri.fromFile(file);
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String fileExt = jp.co.brarara.core.util.FileUtils.getFileExt(file.getName());
            // The result is null for an unknown extension. The intent is then sent with no type.
            String mimeType = myMime.getMimeTypeFromExtension(fileExt);

            Intent newIntent = new Intent();
            newIntent.setAction(Intent.ACTION_VIEW);
            newIntent.setDataAndType(uri, mimeType);
            if (componentName != null) {
                newIntent.setComponent(componentName);
            }
            startActivity(newIntent);
        } catch (Exception e) {
            showError(ErrorCode.UNKNOWN, getResources().getString(R.string.error_file_cannot_open));
        }
    }

    /**
     * Shows explorer screen to select the download location
     *
     * @param remoteFileName remote file name
     * @param remoteFileUrl remote url of the file
     */
    protected void showExplorerDialog(final String remoteFileName, final String remoteFileUrl) {
        final ExplorerDialog explorerDialog = new ExplorerDialog(mActivity);
        explorerDialog.setOnPickListener(new ExplorerDialog.OnPickListener() {
            @Override
            public void onPickResult(String destFolder) {
                LogUtils.trace(TAG, "Folder chosen is: '" + destFolder + "'");
                // An empty result means no folder was picked, and no download starts.
                if (TextUtils.isEmpty(destFolder)) { // no folder chosen
                    mActivity.toastShort(R.string.error_pick_directory_failed);
                } else {
                    saveFile(destFolder, remoteFileName, remoteFileUrl);
                }
            }

            @Override
            public void onPickCancelled() {
                // This callback is not required
            }
        });
        explorerDialog.setKeyboard(getKeyboard());
        mActivity.saveDialog(explorerDialog);
        // An empty start path is passed to pickDirectory.
        explorerDialog.pickDirectory("");
    }

    /**
     * Shows image preview screen
     *
     * @param remoteFileName remote file name
     * @param localUrl url of the downloaded file
     * @param remoteFileUrl remote url of the file
     */
    protected void showImagePreviewDialog(final String remoteFileName, String localUrl, final String remoteFileUrl) {
        int screenWidth = DeviceUtil.getScreenWidth(mActivity);
        int screenHeight = DeviceUtil.getScreenHeight(mActivity);

        final DialogImagePreview dialogImagePreview = new DialogImagePreview(mActivity);
        mActivity.saveDialog(dialogImagePreview);
        // The bitmap is decoded to fit the screen size. If there is no local path or decoding
        // fails, the image is loaded from remoteFileUrl instead.
        Bitmap bitmap = !TextUtils.isEmpty(localUrl)
                ? jp.co.brarara.core.util.FileUtils.loadBitmap(localUrl, screenWidth, screenHeight)
                : null;
        if (bitmap == null) { // If the downloaded image is not available
            dialogImagePreview.setImageName(remoteFileName);
            dialogImagePreview.loadImage(remoteFileUrl, new DialogImagePreview.OnLoadImage() {
                @Override
                public void onLoadImageSuccessful(String s, Bitmap bitmap) {
                    // This callback is not required
                }

                @Override
                public void onLoadImageFailed(String s, FileDownloadManager.ErrorCode errorCode) {
                    // Shows error message
                    mActivity.showFileDownloadError(errorCode);
                    dialogImagePreview.dismiss();
                }
            });
        } else { // If the downloaded image is available
            dialogImagePreview.showBitmap(bitmap);
        }

        dialogImagePreview.setOnDialogImagePreviewClick(new DialogImagePreview.OnDialogImagePreviewClick() {
            @Override
            public void onCloseButtonClick(View button) {
                // This callback is not required
            }

            @Override
            public void onImagePreviewLongClick(View image) {
                showImageActionMenu(remoteFileName, remoteFileUrl);
            }
        });

        mActivity.showDialogSecure(dialogImagePreview);
    }

    /**
     * Invokes actionMenu to show the screen for saving file
     *
     * @param remoteFileName remote file name
     * @param remoteFileUrl remote url of the file
     */
    private void showImageActionMenu(final String remoteFileName, final String remoteFileUrl) {
        final ActionMenu actionMenu = new ActionMenu(mActivity);
        actionMenu.showActionFirstButton(true, R.string.save_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                showExplorerDialog(remoteFileName, remoteFileUrl);
            }
        });

        mActivity.saveDialog(actionMenu);
        mActivity.showDialogSecure(actionMenu);
    }

    /**
     * Sends the list of message Ids to tell server that messages are read
     *
     * @param chatMessageListView the chat message list view
     * @param chatRoomAdapter chat adapter
     */
    protected void sendReadChatMessages(ChatMessageListView chatMessageListView, final ChatRoomAdapter chatRoomAdapter) {
        if ((chatMessageListView == null) || (chatRoomAdapter == null) || chatRoomAdapter.isEmpty()) {
            return;
        }
        // This is expected to hold the first and last visible positions, at indexes 0 and 1. A
        // null array means nothing is reported.
        int currentIndexes[] = chatMessageListView.getVisibleItemsPos(); // Current visible items
        if (currentIndexes == null) {
            return;
        }
        final int first = currentIndexes[0]; // Index of the first visible item
        final int last = currentIndexes[1]; // Index of the last visible item

        int count = chatRoomAdapter.getCount();
        ArrayList<String> listMessageIds = new ArrayList<>();
        // Items are grouped into blocks of 20, counted back from the end. With 45 items the blocks
        // are 25..44, 5..24 and 0..4, and the last block holds the remainder.
        for (int i = count; i > 0; i -= 20) {
            // A block is chosen when the visible range lies wholly inside it (part 1), starts
            // in it and runs past its upper end (part 2), or starts below it and reaches into it
            // (part 3). For example, with 45 items and a visible range of 20..30, blocks 5..24
            // and 25..44 are chosen.
            boolean isVisiblePart1 = (first >= i - 20) && (last <= i - 1);
            boolean isVisiblePart2 = (first <= i - 1) && (last >= i);
            boolean isVisiblePart3 = (first < i - 20) && (last >= i - 20);
            if (isVisiblePart1 || isVisiblePart2 || isVisiblePart3) { // All, last or first part of 20 items are visible
                // Only the lowest block can have fewer than 20 items. It runs from 0 to i-1.
                if (i < 20) { // Besides original range, get all upper Ids
                    for (int j = 0; j < i; j++) {
                        Message message = chatRoomAdapter.getItem(j);

                        if ((message != null) && message.isUnread()) {
                            listMessageIds.add(message.getId());
                        }
                    }
                } else { // Besides original range, get the last 20 Ids
                    for (int j = i - 20; j <= i - 1; j++) {
                        Message message = chatRoomAdapter.getItem(j);

                        if ((message != null) && message.isUnread()) {
                            listMessageIds.add(message.getId());
                        }
                    }
                }
            }
        }

        if (!listMessageIds.isEmpty()) { // If there are unread messages
            ChatController.getInstance().readMessages(new OnChatMessageReadHandler() {
                @Override
                public void onChatMessageReadSuccessful() {
                    LogUtils.trace(TAG, "Update server successfully, messages are read!");

                    // The callback may arrive after the fragment is detached. In that case the
                    // adapter is left unchanged.
                    if (isAdded()) {
                        // Locally, only the visible range first..last is marked as read, even
                        // though the ids sent may cover a different block of 20.
                        for (int i = first; i <= last; i++) { // Marks visible messages as read
                            Message messageToBeUpdated = chatRoomAdapter.getItem(i);
                            if ((messageToBeUpdated != null) && messageToBeUpdated.isUnread()) {
                                messageToBeUpdated.setUnread(false);

                                int count = messageToBeUpdated.getUnreadUserNumber();
                                // The unread-user count goes down by one for this user and never
                                // drops below zero.
                                if (count > 0) {
                                    messageToBeUpdated.setUnreadUserNumber(--count);
                                }
                            }
                        }
                        // The refresh is delayed by ADAPTER_UPDATE_DELAY_TIME, which is 3000 ms.
                        chatRoomAdapter.notifyDataSetChangedDelay(ADAPTER_UPDATE_DELAY_TIME);
                    }
                }

                @Override
                public void onChatMessageReadFailed(ErrorCode errorCode, String messageError) {
                    mActivity.processMessageError(errorCode, messageError, false);
                }
            }, mRoomChat.getId(), listMessageIds);
        }
    }

    /**
     * Requests server for the list of chat room members
     *
     * @param listener callback to be called when processing completed
     */
    protected void getChatRoomMember(OnChatGetRoomMemberHandler listener) {
        ChatController.getInstance().getRoomMember(listener, mRoomChat.getId());
    }

    /**
     * Shows error information returned from server
     *
     * @param errorCode the error code
     * @param messageError the error message
     */
    private void showError(final ErrorCode errorCode, final String messageError) {
        mActivity.showProgressBar(false);
        // SERVER_WRONG_RESPONSE only hides the progress bar. No message is shown for it.
        if (errorCode != ErrorCode.SERVER_WRONG_RESPONSE) { // Wrong server responses are not shown
            mActivity.processMessageError(errorCode, messageError, true);
        }
    }

    /**
     * Gets the folder for saving downloaded files that are shown
     */
    protected String getTempFileFolderPath() {
        // This folder is both the download target and the folder whose files downloadFile deletes
        // when a new URL is fetched.
        File dir = mActivity.getTempFileFolder();
        return dir.getAbsolutePath();
    }
}
