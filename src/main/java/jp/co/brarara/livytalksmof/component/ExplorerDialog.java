package jp.co.brarara.livytalksmof.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.co.brarara.core.component.Keyboard;
import jp.co.brarara.core.http.ImageCacheManager;
import jp.co.brarara.core.util.FileUtils;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Dialog used to explore files within sd card.
 * User uses this class to pick a path of a file or a directory, that path is
 * returned to caller via listener.
 */
public class ExplorerDialog extends Dialog implements View.OnClickListener {
    /**
     * Constant is a placeholder logging tag only; SDCARD_DIR below is the navigation root.
     */
    private static final String TAG = ExplorerDialog.class.getSimpleName();
    /**
     * Sentinel name for the parent row; item clicks compare names against it, so a real entry with
     * this name cannot exist because file names never contain a separator.
     */
    private static final String PARENT_PATH = "../";

    private boolean mIsNewFolderEnabled = true;
    /**
     * Canonical path of external storage, set once in init(). Back key handling and the parent row
     * both compare mDirectoryPath to it with equals, so both must be canonical for the root to be
     * recognised.
     */
    private String SDCARD_DIR = "";
    /**
     * Current directory, kept as a plain string and extended by appending separator plus name;
     * after a file pick it briefly holds the file path before dismiss.
     */
    private String mDirectoryPath = "";
    private TextView mExplorerTitle;
    private TextView mExplorerPath;
    private ImageView mBtnNewFolder;
    private TextView mBtnCancel;
    private TextView mBtnOk;
    private CustomEditDialog mCreateNewFolderDialog;
    private ListView mListView;
    private List<Item> mListFilesAndDirectories = new ArrayList<>();

    private OnPickListener mOnPickListener = null;
    private ArrayAdapter<Item> mListAdapter = null;
    private Keyboard mKeyboard;
    /**
     * Extension suffixes matched case-insensitively with endsWith; null or empty means every file
     * is listed. Only pickFile(String, String[]) sets it, and it persists for later calls on the
     * same instance.
     */
    private String[] mFilteredFileTypes = null;

    /**
     * Private constructor, it is only used internally.
     * @param context context of the dialog or activity.
     * @param styleId style id of the dialog.
     */
    private ExplorerDialog(@NonNull Context context, @StyleRes int styleId) {
        super(context, styleId);
        init();
    }

    /**
     * Create explorer dialog and apply transparent theme to it.
     * @param context context of the dialog or activity.
     */
    public ExplorerDialog(@NonNull Context context) {
        this(context, R.style.DialogTransparentNoTitle);
    }

    /**
     * Set on file picker listener.
     * @param listener listener which is called when user picks successfully and cancel.
     */
    public void setOnPickListener(OnPickListener listener) {
        mOnPickListener = listener;
    }

    /**
     * Set keyboard to this dialog. It is used to show the keyboard for the create new folder dialog.
     *
     * @param keyboard instance of keypad of the application.
     */
    public void setKeyboard(Keyboard keyboard) {
        mKeyboard = keyboard;
    }

    /**
     * Enable or disable create new folder function.
     *
     * @param isNewFolderEnabled true if new folder function is enabled,
     *                           false if new folder is disabled.
     */
    public void setNewFolderEnabled(boolean isNewFolderEnabled) {
        mIsNewFolderEnabled = isNewFolderEnabled;
    }

    /**
     * Get create new folder enabled state.
     *
     * @return true if create new folder function is enabled, false if disabled.
     */
    public boolean getNewFolderEnabled() {
        return mIsNewFolderEnabled;
    }

    /**
     * Pick a directory starting from a directory.
     * @param directoryPath a string url of selected directory, which is the initial
     *                        path to open in the dialog.
     *                        Path not exists or not a directory will be ignored,
     *                        the sd card directory will be opened instead.
     * @return true if the dialog is shown, otherwise return false.
     */
    public boolean pickDirectory(String directoryPath) {
        return showExplorerDialog(directoryPath, true);
    }

    /**
     * Pick a file starting from a directory.
     * @param directoryPath a string url of selected directory, which is the initial
     *                        path to open in the dialog.
     *                        Path not exists or not a directory will be ignored,
     *                        the sd card directory will be opened instead.
     * @return true if the dialog is shown, otherwise return false.
     */
    public boolean pickFile(String directoryPath) {
        return showExplorerDialog(directoryPath, false);
    }

    /**
     * Pick a file starting from a directory.
     * @param directoryPath a string url of selected directory, which is the initial
     *                        path to open in the dialog.
     *                        Path not exists or not a directory will be ignored,
     *                        the sd card directory will be opened instead.
     * @param fileTypes An array of file types (extensions), used to filter files in the dialog.
     *                    Ex: "txt", "sdb", "sqlite"...
     * @return true if the dialog is shown, otherwise return false.
     */
    public boolean pickFile(String directoryPath, String[] fileTypes) {
        mFilteredFileTypes = fileTypes;
        return showExplorerDialog(directoryPath, false);
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public void onDetachedFromWindow() {
        // Listener and keyboard are dropped on detach, so a dialog shown again after detaching
        // reports nothing unless the listener is set again.
        mKeyboard = null;
        mOnPickListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnExplorerNewFolder:
                onButtonNewFolderClick();
                break;

            case R.id.btnExplorerCancel:
                onButtonCancelClick();
                break;

            case R.id.btnExplorerOk:
                onButtonOKClick();
                break;

            default:
                // Do nothing.
                break;
        }
    }

    /**
     * Initialize components of the dialog.
     */
    private void init() {
        setContentView(R.layout.dialog_file_explorer);
        // Not cancelable, so the only exits are the Cancel and OK buttons or a file pick; the back
        // key is remapped in the key listener instead.
        setCancelable(false);
        Window window = getWindow();
        if(window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }

        SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {
            // Canonicalising matters because mDirectoryPath is canonicalised too; on failure the
            // absolute path is kept and root comparisons may then never match.
            SDCARD_DIR = new File(SDCARD_DIR).getCanonicalPath();
        }
        catch (Exception ioe) {
            LogUtils.error(TAG, ioe);
        }

        mExplorerTitle = (TextView) findViewById(R.id.explorerTitle);
        mExplorerPath = (TextView) findViewById(R.id.explorerPath);
        mBtnNewFolder = (ImageView) findViewById(R.id.btnExplorerNewFolder);
        mBtnCancel = (TextView) findViewById(R.id.btnExplorerCancel);
        mBtnOk = (TextView) findViewById(R.id.btnExplorerOk);
        mListView = (ListView) findViewById(R.id.explorerListView);

        mBtnNewFolder.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
    }

    /**
     * This is function be called when user click new folder button.
     */
    private void onButtonNewFolderClick() {
        mCreateNewFolderDialog = showCreateNewFolderDialog();
        if (mKeyboard != null && mCreateNewFolderDialog != null) {
            mKeyboard.show(mCreateNewFolderDialog.getInputView());
        }
    }

    /**
     * Show create new folder dialog.
     *
     * @return instance of the dialog.
     */
    private CustomEditDialog showCreateNewFolderDialog() {
        CustomEditDialog editDialog = new CustomEditDialog(getContext());
        editDialog.setTitle(R.string.new_folder_name);
        editDialog.setButtonPositive(R.string.ok, new CustomEditDialog.OnButtonClickListener() {
            @Override
            public void onClick(CustomEditDialog editDialog) {
                ExplorerDialog.this.onCreateFolder(editDialog.getInputtedText());
                if (mKeyboard != null) {
                    mKeyboard.hide();
                }
            }
        });
        editDialog.setButtonNegative(R.string.cancel, new CustomEditDialog.OnButtonClickListener() {
            @Override
            public void onClick(CustomEditDialog editDialog) {
                if (mKeyboard != null) {
                    mKeyboard.hide();
                }
            }
        });
        editDialog.show();
        return editDialog;
    }

    /**
     * This is function be called when user click OK button.
     */
    private void onButtonOKClick() {
        if (mOnPickListener != null) {
            // Return current directory to listener.
            mOnPickListener.onPickResult(mDirectoryPath);
        }
        dismiss();
    }

    /**
     * This is function be called when user click cancel button.
     */
    private void onButtonCancelClick() {
        if (mOnPickListener != null) {
            mOnPickListener.onPickCancelled();
        }
        dismiss();
    }

    /**
     * Create file explorer for user to select a directory or specific type of files.
     *
     * @param startDirPath path of initial directory that will be opened.
     * @param isPickDirectory if set to true, only directory is shown in dialog.
     *                        If set to false, directories and specific file types are shown in dialog.
     *                        The filtered file types are provided by
     *                        {@link #pickFile(String, String[])}
     * @return true if startup path is valid and dialog is released to show.
     * otherwise return false.
     */
    private boolean showExplorerDialog(String startDirPath, final boolean isPickDirectory) {
        boolean shown = false;

        File dirFile = FileUtils.createFile(startDirPath);
        // Any missing, nonexistent or non-directory start path falls back to the storage root;
        // only if that is also missing does the dialog stay hidden and return false.
        if (dirFile == null || !dirFile.exists() || !dirFile.isDirectory()) {
            // Fallback to SDCARD directory.
            dirFile = FileUtils.createFile(SDCARD_DIR);
            if (dirFile == null || !dirFile.exists()) {
                return shown;
            }
        }

        try {
            mDirectoryPath = dirFile.getCanonicalPath();
        } catch (IOException ioe) {
            LogUtils.error(TAG, ioe);
            // A canonicalisation failure reports an empty path through onPickResult rather than
            // onPickCancelled, and the dialog is not shown.
            if (mOnPickListener != null) {
                mOnPickListener.onPickResult("");
            }
            return shown;
        }

        mListFilesAndDirectories.clear();
        loadListFilesAndDirectories(isPickDirectory);

        if (isPickDirectory) {
            mExplorerTitle.setText(R.string.choose_folder);
        }
        else {
            mExplorerTitle.setText(R.string.choose_file);
        }
        mExplorerPath.setText(mDirectoryPath);

        // The new folder button is only hidden here and never made visible again, so once hidden
        // it stays hidden on this instance.
        if (!isPickDirectory || !mIsNewFolderEnabled) {
            ViewUtils.makeViewGone(mBtnNewFolder);
        }

        // OK returns the current directory, so it is only shown when picking a directory; file
        // mode completes by tapping a file.
        ViewUtils.makeViewGone(mBtnOk);
        if (isPickDirectory) {
            ViewUtils.makeViewVisibility(mBtnOk);
        }

        mListAdapter = new FileListAdapter(getContext(), mListFilesAndDirectories);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item nextItem = (Item) parent.getItemAtPosition(position);
                if (nextItem.mName.equals(PARENT_PATH)) {
                    // Go back to parent folder.
                    navigateBack(isPickDirectory);
                }
                else {
                    LogUtils.trace(TAG, "Open folder: " + nextItem.mName);
                    // Open sub directory or file.
                    mDirectoryPath += File.separator + nextItem.mName;
                    File nextFile = FileUtils.createFile(mDirectoryPath);
                    if (nextFile == null) {
                        // Invalid next file path, should not update.
                        LogUtils.trace(TAG, "Invalid item: " + mDirectoryPath);
                        // navigateBack checks the newly appended path; if that is not an existing
                        // directory it only logs, leaving mDirectoryPath pointing at the bad
                        // child.
                        navigateBack(isPickDirectory);
                    }
                    else if (!isPickDirectory && nextFile.isFile()) {
                        // User just opened a file to select.
                        if (mOnPickListener != null) {
                            // Return selected file to listener.
                            mOnPickListener.onPickResult(mDirectoryPath);
                        }
                        dismiss();
                    }
                    else {
                        // Continue to update for picking directory or picking file.
                        updateDirectory(isPickDirectory);
                    }
                }
            }
        });
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Intercept key event and remap back button to go to parent folder.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (!mDirectoryPath.equals(SDCARD_DIR))) {
                    // Go back to parent folder.
                    navigateBack(isPickDirectory);
                    handled = true;
                }
                return handled;
            }
        });
        show();
        return true;
    }

    /**
     * Navigate back to previous folder and update to it.
     *
     * @param isPickDirectory true if collection of folders only should be shown,
     *                        false if folders and files should be shown.
     */
    private void navigateBack(boolean isPickDirectory) {
        LogUtils.trace(TAG, "Back folder");
        // Go back to parent folder.
        File nextDir = FileUtils.createFile(mDirectoryPath);
        if (nextDir != null && nextDir.exists() && nextDir.isDirectory()
                && nextDir.getParent() != null) {
            // getParent works on the string, e.g. "/storage/x/y" becomes "/storage/x". Navigation
            // above the root via the list is blocked only because the parent row is omitted there.
            mDirectoryPath = nextDir.getParent();

            // If user still uses the explorer to pick directory, just update
            // next list of directories. Otherwise also update collection of files.
            updateDirectory(isPickDirectory);
        }
        else {
            LogUtils.error(TAG, "Back folder failed! Current folder is invalid!");
        }
    }

    /**
     * Create a sub folder at input url.
     *
     * @param newDir new directory path.
     * @return true if directory is created, otherwise return false.
     */
    private boolean createSubDir(String newDir) {
        File newDirFile = FileUtils.createFile(newDir);
        // Fails when the folder already exists or mkdir fails, for example when the name contains
        // a separator or the parent is read-only.
        return (newDirFile != null && !newDirFile.exists() && newDirFile.mkdir());
    }

    /**
     * Get directories contain folder names only.
     * @param directoryPath absolute path of a directory in sd card.
     * @return a collection of folders in the provided directory.
     */
    private List<Item> getDirectories(String directoryPath) {
        return getItems(directoryPath, false);
    }

    /**
     * Get files contain file names only.
     * @param directoryPath absolute path of a directory in sd card.
     * @return a collection of files in the provided directory.
     * The list will be empty if there is no file in the path.
     */
    private List<Item> getFiles(String directoryPath) {
        return getItems(directoryPath, true);
    }

    /**
     * Get collection of files or directories under the input path.
     *
     * @param directoryPath absolute path of a directory in sd card.
     * @param isGetFile     true if collection of files should be gotten,
     *                         false if collection of directories should be gotten.
     * @return a collection of files or folders in the provided directory.
     */
    private List<Item> getItems(String directoryPath, final boolean isGetFile) {
        List<Item> objects = new ArrayList<>();
        // Parent row is tested against mDirectoryPath, not the argument, and added only to the
        // directory list so it appears once.
        if (!isGetFile && !mDirectoryPath.equals(SDCARD_DIR)) {
            // Force to add parent reference only for directory.
            objects.add(0, new Item(PARENT_PATH, mDirectoryPath, false));
        }
        try {
            File plainFile = FileUtils.createFile(directoryPath);
            if (plainFile == null || !plainFile.exists() || !plainFile.isDirectory()) {
                LogUtils.error(TAG, directoryPath + " is not a folder!");
                return objects;
            }
            File[] files = plainFile.listFiles();
            // listFiles returns null on an I/O error or when permission is denied; the list then
            // holds at most the parent row.
            if (files == null) {
                LogUtils.trace(TAG, directoryPath + " has no file!");
                return objects;
            }
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                String fileName = file.getName();
                if (isGetFile) {
                    if (file.isFile()) {
                        if (mFilteredFileTypes == null || mFilteredFileTypes.length == 0) {
                            objects.add(new Item(fileName,
                                    file.getAbsolutePath(), true));
                        }
                        else {
                            // Add file type with specific file extensions only.
                            for (String fileType : mFilteredFileTypes) {
                                // Suffix match, so "txt" also matches "mytxt"; include the dot in
                                // the filter to require an extension boundary.
                                if (fileName.toLowerCase(Locale.getDefault())
                                        .endsWith(fileType.toLowerCase(Locale.getDefault()))) {
                                    objects.add(new Item(fileName,
                                            file.getAbsolutePath(), true));
                                    break;
                                }
                            }
                        }
                    }
                }
                else if (file.isDirectory()) {
                    objects.add(new Item(fileName, file.getAbsolutePath(), false));
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }

        // Sort array in alphabetical order.
        Collections.sort(objects, new Comparator<Item>() {
            @Override
            public int compare(Item o1, Item o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        return objects;
    }

    /**
     * Create folder at current path.
     *
     * @param folderName name of the folder to be created under current path.
     */
    private void onCreateFolder(String folderName) {
        if (createSubDir(mDirectoryPath + File.separator + folderName)) {
            mDirectoryPath += File.separator + folderName;
            // New folder opens immediately; directory mode is assumed because the button is only
            // visible there.
            updateDirectory(true);
        }
        else {
            Toast.makeText(getContext(), getContext().getString(R.string.error_create_folder_fail)
                    + folderName + "'",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Update to a directory.
     *
     * @param isPickDirectory true if update to directory only.
     *                        false if update to directories and files.
     */
    private void updateDirectory(boolean isPickDirectory) {
        File nextDir = FileUtils.createFile(mDirectoryPath);
        if (nextDir != null && nextDir.exists() && nextDir.isDirectory()) {
            // The adapter wraps this same list instance, so it is cleared in place and notified;
            // replacing the list would detach the adapter.
            mListFilesAndDirectories.clear();
            loadListFilesAndDirectories(isPickDirectory);
            mExplorerPath.setText(mDirectoryPath);
            mListAdapter.notifyDataSetChanged();
        }
        else {
            LogUtils.error(TAG, "Update to folder: invalid folder!");
        }
    }

    /**
     * Load collection of folders and files, which they are under current path.
     *
     * @param isPickDirectory true if only folder is loaded from current path.
     *                        false if folders and files from current path are loaded.
     */
    private void loadListFilesAndDirectories(boolean isPickDirectory) {
        // Add all sub directories first, they go first in result.
        List<Item> listSubdirectories = getDirectories(mDirectoryPath);
        mListFilesAndDirectories.addAll(listSubdirectories);
        if (!isPickDirectory) {
            // Add all files when pick a file.
            List<Item> listFiles = getFiles(mDirectoryPath);
            mListFilesAndDirectories.addAll(listFiles);
        }
    }

    /**
     * Using list view would require an adapter, which the item row shows
     * file name and/or the image.
     */
    private class FileListAdapter extends ArrayAdapter<Item> {

        FileListAdapter(Context context, List<Item> objects) {
            super(context, R.layout.file_listview_row, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View rowView, @NonNull ViewGroup parent) {
            Item item = getItem(position);
            ViewHolder holder;
            if (rowView == null) {
                rowView = LayoutInflater.from(getContext())
                        .inflate(R.layout.file_listview_row, parent, false);
                holder = new ViewHolder();
                holder.mName = (TextView) rowView.findViewById(R.id.file_name);
                holder.mIcon = (AvatarImageView) rowView.findViewById(R.id.file_preview);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            if (item != null) {
                holder.mName.setText(item.mName);
                // Assign an image url string to the Image view and then
                // Delay image.setImageBitmap(bitmap) execution in UI Thread till
                // all View creation is completed.
                holder.mImageUrl = item.mPath;
                if (item.mIsFile) {
                    int size = getContext().getResources()
                            .getDimensionPixelSize(R.dimen.avatar_size);
                    new LoadImageThumbnailTask(holder, size, size).execute(item.mPath);
                    // Clears the icon while the thumbnail loads so a recycled row does not show
                    // the previous item's image.
                    holder.mIcon.setImageResource(-1); // Clear the icon until the thumbnail is loaded.
                }
                else {
                    holder.mIcon.setImageResource(R.drawable.icon_folder);
                }
            }

            return rowView;
        }

        private class ViewHolder {
            TextView mName;
            AvatarImageView mIcon;
            String mImageUrl;
        }
    }

    /**
     * Async task load image thumbnail to be shown in list of item.
     * This task is used to optimized render thumbnail resource after every
     * adapter view is initialized.
     */
    private static class LoadImageThumbnailTask extends AsyncTask<String, Void, Bitmap> {

        private String mUrl;
        /**
         * Weak reference lets the row be collected while decoding; a collected holder means the
         * result is dropped.
         */
        private WeakReference<FileListAdapter.ViewHolder> mViewReference;
        private int mImageViewWidth;
        private int mImageViewHeight;

        /**
         * Create async task with adapter view holder instance and
         * optimized view size.
         *
         * @param viewHolder holder of the adapter view.
         * @param width optimized width of the image after being loaded.
         * @param height optimized height of the image after being loaded.
         */
        LoadImageThumbnailTask(FileListAdapter.ViewHolder viewHolder,
                               int width, int height) {
            mViewReference = new WeakReference<>(viewHolder);
            mImageViewWidth = width;
            mImageViewHeight = height;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Cache key is the file path; a miss decodes from disk scaled to the requested size.
            mUrl = params[0];
            Bitmap bitmap = ImageCacheManager.getInstance()
                    .getBitmapFromMemCache(params[0]);
            if (bitmap != null) {
                return bitmap;
            }
            else {
                // Not from cache, get from url.
                return FileUtils.loadBitmap(mUrl,
                        mImageViewWidth, mImageViewHeight);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            FileListAdapter.ViewHolder viewHolder = mViewReference.get();
            if (viewHolder == null) {
                return;
            }
            // Set image only if url is same in view holder, otherwise
            // leave the view as it is.
            if (viewHolder.mImageUrl.equals(mUrl)) {
                if (bitmap != null) {
                    ImageCacheManager.getInstance()
                            .addBitmapToMemoryCache(mUrl, bitmap);
                    viewHolder.mIcon.setImageBitmap(bitmap);
                }
                else {
                    // Fallback icon shown for files that do not decode as images.
                    viewHolder.mIcon.setImageResource(R.drawable.ic_attachment);
                }
            }
        }
    }

    /**
     * Item included in list view in file explorer dialog.
     */
    private static class Item {
        /** Name of folder or file */
        String mName = "";
        /** Path of folder or file */
        String mPath = "";
        /** Flag specify that this item is a file (true) or a directory (false).
         * The is used to handle navigation between folders and files. */
        boolean mIsFile = false;

        /**
         * Construct item with file or foler name and its path.
         * @param name name of this item (file or folder).
         * @param path path of this item (file or folder).
         * @param isFile flag specify that this item is a file or not.
         */
        Item(String name, String path, boolean isFile) {
            mName = name;
            mPath = path;
            mIsFile = isFile;
        }
        
        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Listener to handle user choose a specific of a folder or a file in {@link ExplorerDialog}.
     */
    public interface OnPickListener {
        /**
         * Called when user pick a file or a directory in {@link ExplorerDialog}.
         * @param path path of the selected file or directory.
         */
        void onPickResult(String path);

        /** Called when user cancel the operation. */
        void onPickCancelled();
    }
}
