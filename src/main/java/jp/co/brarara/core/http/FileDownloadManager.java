/*
 * Loads images and files by URL on AsyncTask background threads and reports the outcome to
 * OnLoadFile listeners on the main thread. The shared state is two URL-keyed maps. One holds the
 * listeners waiting on each URL and the other holds the task currently loading it, so a second
 * request for a URL already in flight only adds its listener and receives that task's result.
 * Bitmaps are checked in ImageCacheManager's memory cache before loading and stored there
 * afterwards, while saveFile streams the response into a file on disk. download performs the
 * blocking HTTP GET through the shared OkHttp client and reports progress and failures itself;
 * each task's onPostExecute then unregisters the task and reports success.
 */
package jp.co.brarara.core.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.brarara.core.app.TaskManager;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.FileUtils;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.core.util.WebUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

/**
 * Kept as a process-wide singleton so every caller shares the same listener and task maps; cleanUp
 * drops it and the next getInstance builds a fresh one.
 */
public final class FileDownloadManager {

    /**
     * Reasons passed to onLoadFileFailed; the same code goes to every listener registered for the
     * URL at the moment of failure.
     */
    public static enum ErrorCode {
        WRONG_URL,
        FAILED_CREATE_TEMP_FILE,
        FAILED_LOAD_TEMP_FILE,
        FAILED_DOWNLOAD,
        OUT_OF_MEMORY,
        CANCELLED
    }

    /**
     * Callback for one load request, normally invoked through a main-looper Handler; on a
     * memory-cache hit onLoadFile runs directly on the calling thread instead.
     */
    public interface OnLoadFile<T> {
        public void onLoadFile(String fileName, T result);
        public void onLoadFileFailed(String fileName, ErrorCode errorCode);
        /**
         * Receives a whole percentage from 0 to 100, or -1 when more bytes arrived than the
         * response declared; called only when the content length is known.
         */
        public void onLoadFileProgress(int progress);
    }

    private static final String TAG = FileDownloadManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and reset to null by cleanUp.
     */
    private static FileDownloadManager sInstance;

    /**
     * Directory name handed to Context.getDir, so the folder lives in the app's private storage.
     */
    private final static String TEMP_FOLDER = "temp_folder";

    /**
     * URL to the listeners waiting on it; a success or failure notice removes the whole entry,
     * while progress leaves it in place. Guarded by mObjectLock and set to null by cleanUp.
     */
    private HashMap<String, List<OnLoadFile>> mMapLoadFileListener = new HashMap<>();
    /**
     * URL to the task loading it; the entry is added just after the task starts and removed in its
     * onPostExecute or onCancelled, and its presence makes later requests for that URL skip
     * starting a new task.
     */
    private HashMap<String, AsyncTask> mMapDownloadFileTask = new HashMap<>();
    /**
     * One lock for both maps; Java monitors are reentrant, so the notify methods can call the
     * locked getters while already holding it.
     */
    private final Object mObjectLock = new Object();
    /**
     * Bound to the main looper so listener callbacks posted from background threads run on the UI
     * thread.
     */
    private Handler mHandler;

    private FileDownloadManager(){
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    public static FileDownloadManager getInstance() {
        if (null == sInstance) {
            sInstance = new FileDownloadManager();
        }
        return sInstance;
    }

    /**
     * Memory-cache lookup only; returns null for a URL not yet loaded and starts no download.
     */
    public Bitmap getCacheBitmap(String url){
        return ImageCacheManager.getInstance().getBitmapFromMemCache(url);
    }

    /**
     * Clears the image cache and both maps, then drops the instance; tasks already running still
     * finish, but their notices find no listener list and their task removal tolerates the null
     * map.
     */
    public static void cleanUp() {
        if (sInstance != null) {
            ImageCacheManager.getInstance().clear();

            if (sInstance.mMapLoadFileListener != null) {
                sInstance.mMapLoadFileListener.clear();
                sInstance.mMapLoadFileListener = null;
            }
            if (sInstance.mMapDownloadFileTask != null) {
                sInstance.mMapDownloadFileTask.clear();
                sInstance.mMapDownloadFileTask = null;
            }
            sInstance = null;

        }
    }

    /**
     * Drops every waiting listener without cancelling tasks, so tasks in flight still fill the
     * cache but report only to listeners registered afterwards.
     */
    public void removeAllListener() {
        if (mMapLoadFileListener != null) {
            mMapLoadFileListener.clear();
        }
    }

    /**
     * Authenticated load with -1 for both sizes; the sizes reach FileUtils.loadBitmap unchanged on
     * the local-file path and are unused for network URLs.
     */
    public AsyncTask<String, Integer, Bitmap> loadAvatar(final OnLoadFile<Bitmap> onLoadFile,
                                                final String url) {
        return loadAvatar(onLoadFile, url, -1, -1, true);
    }

    /**
     * Same as the two-argument form with a requested size that applies only to local files;
     * network images are decoded at full size.
     */
    public AsyncTask<String, Integer, Bitmap> loadAvatar(final OnLoadFile<Bitmap> onLoadFile,
                                                final String url, final int reqWidth, final int reqHeight) {
        return loadAvatar(onLoadFile, url, reqWidth, reqHeight, true);
    }

    /**
     * Checks the memory cache, registers the listener, then starts a task only when none is
     * registered for the URL. A string WebUtils rejects as a URL is read as a local file path.
     * Returns null whenever no new task was started, including a cache hit or a joined download.
     */
    private AsyncTask<String, Integer, Bitmap> loadAvatar(final OnLoadFile<Bitmap> onLoadFile,
                                                final String fileUrl, final int reqWidth, final int reqHeight,
                                                final boolean isAuthenticated) {

        LogUtils.trace(TAG, "loadAvatar");
        LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Load avatar for url: " + fileUrl);
        // The failure notice is keyed by URL; onLoadFile has not been registered yet, so it is not
        // among the listeners told.
        if (TextUtils.isEmpty(fileUrl)) {
            LogUtils.error(TAG, "HTTP [--DOWNLOAD--] Wrong URL");
            notifyLoadFileFailed(fileUrl, ErrorCode.WRONG_URL);
            return null;
        }

        // A cached bitmap goes straight to this caller, synchronously; other listeners waiting on
        // the same URL are left for the running task to answer.
        Bitmap bitmap = ImageCacheManager.getInstance().getBitmapFromMemCache(fileUrl);
        if (bitmap != null) {
            LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Bitmap is cached already.");
            notifyLoadFileSuccess(onLoadFile, fileUrl, bitmap);
            return null;
        }

        LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] No bitmap in cache");
        // Registering before the running-task check is what lets a duplicate request join an
        // existing download: its listener sits in the list that task will notify.
        saveDownloadFileListener(fileUrl, onLoadFile);

        if (isDownloadFileTaskRunning(fileUrl)) {
            LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Other task is running to download this file url");
            return null;
        }

        AsyncTask<String, Integer, Bitmap> asyncTask = new AsyncTask<String, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap imageBitmap = null;
                // Network path: the whole body is buffered in memory and decoded without sampling.
                if(WebUtils.isValidUrl(fileUrl)) {
                    LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Start download");
                    ByteArrayOutputStream fileStream = new ByteArrayOutputStream();
                    // download has already reported the failure, including cancellation, whenever
                    // it returns false, so that branch only returns null.
                    if(download(fileUrl, fileStream, this, isAuthenticated)) {
                        imageBitmap = BitmapFactory.decodeByteArray(fileStream.toByteArray(), 0, fileStream.size());
                        // A body that downloaded but does not decode as an image is reported as
                        // FAILED_DOWNLOAD.
                        if(imageBitmap == null) {
                            notifyLoadFileFailed(fileUrl, ErrorCode.FAILED_DOWNLOAD);
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Try to load local");
                    imageBitmap = FileUtils.loadBitmap(fileUrl, reqWidth, reqHeight);
                    if(imageBitmap == null) {
                        LogUtils.error(TAG, "HTTP [--DOWNLOAD--] Load failed from file!");
                        // An unreadable local file is reported as FAILED_LOAD_TEMP_FILE.
                        notifyLoadFileFailed(fileUrl, ErrorCode.FAILED_LOAD_TEMP_FILE);
                        return null;
                    } else {
                        LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Loaded bitmap from file!");
                    }
                }
                // Only decoded bitmaps are cached, under the same key the listeners use, so the
                // next request for this URL is a cache hit.
                ImageCacheManager.getInstance().addBitmapToMemoryCache(fileUrl, imageBitmap);
                return imageBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {

                // Removing the task entry lets the next request for this URL start a new task; on
                // a null result the failure was already reported from doInBackground, so nothing
                // more is sent.
                cancelDownloadFileTask(fileUrl, this);

                if (bitmap != null) {
                    notifyLoadFileSuccess(fileUrl, bitmap);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Cancelling...");
                // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the
                // entry must be dropped here too, or later requests for the URL would join a task
                // that never reports.
                cancelDownloadFileTask(fileUrl, this);
            }
        };

        // If the executor refuses the task, null is returned and the task map is untouched; the
        // listener registered above stays in its list.
        try {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
            return null;
        }
        // Stored only after a successful start; saveDownloadFileTask keeps any entry already
        // present for the URL.
        saveDownloadFileTask(fileUrl, asyncTask);
        TaskManager.getInstance().addTask(asyncTask);
        return asyncTask;
    }

    /**
     * Authenticated image load, decoded down to fit the given bounds after they are capped at the
     * screen size.
     */
    public AsyncTask<String, Integer, Bitmap> loadImage(final Context context, final String fileUrl,
                                               final String fileName, final int maxWidth, final int maxHeight,
                                               final OnLoadFile<Bitmap> onLoadFile) {
        return loadImage(context, fileUrl, fileName, maxWidth, maxHeight, onLoadFile, true);
    }

    /**
     * Same cache and listener handling as loadAvatar; local paths and network URLs get separate
     * tasks, and network images are subsampled while decoding.
     */
    private AsyncTask<String, Integer, Bitmap> loadImage(final Context context, final String fileUrl,
                                               final String fileName, final int maxWidth, final int maxHeight,
                                               final OnLoadFile<Bitmap> onLoadFile,
                                               final boolean isAuthenticated) {

        LogUtils.trace(TAG, "loadImage");
        LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] url: " + fileUrl);

        if (TextUtils.isEmpty(fileUrl)) {
            LogUtils.error(TAG, "HTTP [--DOWNLOAD--] Wrong URL");
            notifyLoadFileFailed(fileUrl, ErrorCode.WRONG_URL);
            return null;
        }

        Bitmap bitmap = ImageCacheManager.getInstance().getBitmapFromMemCache(fileUrl);
        if (bitmap != null) {
            LogUtils.trace(TAG, "Bitmap is cached already.");
            notifyLoadFileSuccess(onLoadFile, fileUrl, bitmap);
            return null;
        }

        LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] No bitmap in cache");
        saveDownloadFileListener(fileUrl, onLoadFile);

        final int screenH = DeviceUtil.getScreenHeight(context);
        final int screenW = DeviceUtil.getScreenWidth(context);
        // Bounds are capped to the screen, e.g. maxWidth 4000 on a 1080-pixel-wide screen gives
        // reqWidthTemp 1080, while 800 stays 800.
        final int reqHeightTemp = (maxHeight > screenH) ? screenH : maxHeight;
        final int reqWidthTemp = (maxWidth > screenW) ? screenW : maxWidth;

        LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] No bitmap in cache");

        if (!WebUtils.isValidUrl(fileUrl)) {
            LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Try to load local");
            // This task is registered with TaskManager but not stored in the task map, so the
            // running-task check does not apply to local paths.
            AsyncTask<String, Integer, Bitmap> asyncTask= new AsyncTask<String, Integer, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    // A missing or undecodable local file is reported as WRONG_URL here, unlike
                    // loadAvatar's FAILED_LOAD_TEMP_FILE.
                    Bitmap localBitmap = FileUtils.loadBitmap(fileUrl, reqWidthTemp, reqHeightTemp);
                    if (localBitmap == null) {
                        notifyLoadFileFailed(fileUrl, ErrorCode.WRONG_URL);
                        localBitmap = null;
                    } else {
                        // Cancellation is checked only after decoding; a cancelled load reports
                        // CANCELLED and skips the cache.
                        if (isCancelled()) {
                            notifyLoadFileFailed(fileUrl, ErrorCode.CANCELLED);
                            localBitmap = null;
                        } else {
                            ImageCacheManager.getInstance().addBitmapToMemoryCache(fileUrl, localBitmap);
                        }
                    }
                    return localBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {

                    cancelDownloadFileTask(fileUrl, this);
                    if (bitmap != null) {
                        notifyLoadFileSuccess(fileUrl, bitmap);
                    }

                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Cancelling...");
                    cancelDownloadFileTask(fileUrl, this);

                }
            };
            try {
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ex) {
                LogUtils.error(TAG, ex);
                return null;
            }
            TaskManager.getInstance().addTask(asyncTask);
            return asyncTask;

        } else {
            LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Check temp folder first");
            // getDir creates the folder if needed; a null result fails the request with
            // FAILED_CREATE_TEMP_FILE.
            File tempDirectory = getTempFolder(context);
            if (tempDirectory == null) {
                LogUtils.error(TAG, "HTTP [--DOWNLOAD--] Cannot create temp folder");
                notifyLoadFileFailed(fileUrl, ErrorCode.FAILED_CREATE_TEMP_FILE);
                return null;
            }

            String tempFileName = fileName;
            if (TextUtils.isEmpty(tempFileName)) {
                // Without a given name, the last path segment is used, e.g. a URL ending in
                // /img/photo.png gives photo.png.
                String[] stringArray = fileUrl.split("[/]");
                tempFileName = stringArray[stringArray.length - 1];
            }

            // The name must contain a dot, so an extensionless segment fails with WRONG_URL before
            // any task starts.
            if (TextUtils.isEmpty(tempFileName) || !tempFileName.contains(".")) {
                LogUtils.error(TAG, "HTTP [--DOWNLOAD--] The filename is empty!");
                notifyLoadFileFailed(fileUrl, ErrorCode.WRONG_URL);
                return null;
            }

            // Checked after validation so an invalid request fails even while another task serves
            // the URL; a valid duplicate joins through the listener registered above.
            if (isDownloadFileTaskRunning(fileUrl)) {
                return null;
            }

            LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Start download");

            AsyncTask<String, Integer, Bitmap> asyncTask = new AsyncTask<String, Integer, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    Bitmap localBitmap = null;
                    ByteArrayOutputStream fileStream = new ByteArrayOutputStream();
                    if (download(fileUrl, fileStream, this, isAuthenticated)) {
                        final int parseWidth = reqWidthTemp;
                        final int parseHeight = reqHeightTemp;

                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // The first decode fills only outWidth and outHeight and allocates no
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(fileStream.toByteArray(), 0, fileStream.size(), options);

                        // E.g. a 3000x2000 image with bounds 1080x1920 gives scaleW 3000/1080+1 =
                        // 3 and scaleH 2000/1920+1 = 2, so scale 3; the +1 keeps the value at
                        // least 1 even for images smaller than the bounds. BitmapFactory rounds
                        // the sample size down to a power of two, so 3 decodes at half size,
                        // 1500x1000.
                        int scaleW = options.outWidth / parseWidth + 1;
                        int scaleH = options.outHeight / parseHeight + 1;
                        int scale = Math.max(scaleW, scaleH);

                        options.inJustDecodeBounds = false;
                        options.inSampleSize = scale;

                        localBitmap = BitmapFactory.decodeByteArray(fileStream.toByteArray(), 0, fileStream.size(), options);
                        // Undecodable data is reported as FAILED_DOWNLOAD; a failed transfer was
                        // already reported inside download, so both return null and onPostExecute
                        // only unregisters.
                        if (localBitmap == null) {
                            notifyLoadFileFailed(fileUrl, ErrorCode.FAILED_DOWNLOAD);
                        } else {

                            ImageCacheManager.getInstance().addBitmapToMemoryCache(fileUrl, localBitmap);
                        }
                    }
                    return localBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {

                    cancelDownloadFileTask(fileUrl, this);
                    if (bitmap != null) {
                        notifyLoadFileSuccess(fileUrl, bitmap);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Cancelling...");
                    cancelDownloadFileTask(fileUrl, this);
                }
            };
            try {
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ex) {
                LogUtils.error(TAG, ex);
                return null;
            }

            // Same order as loadAvatar: the task map entry is written only after the executor
            // accepted the task.
            saveDownloadFileTask(fileUrl, asyncTask);
            TaskManager.getInstance().addTask(asyncTask);
            return asyncTask;
        }
    }


    /**
     * Authenticated save into folderPath, choosing a numbered name when the file already exists.
     */
    public AsyncTask<String, Integer, String> saveFile(final String url, final String fileName,
                                            final String folderPath, final OnLoadFile<String> onLoadFile) {
        return saveFile(url, fileName, folderPath, onLoadFile, true);
    }

    /**
     * Passes isFileOverridden as false, so an existing file is kept and a numbered name is chosen
     * instead.
     */
    public AsyncTask<String, Integer, String> saveFile(final String url, final String fileName,
                                            final String folderPath, final OnLoadFile<String> onLoadFile,
                                            final boolean isAuthenticated) {
        return saveFile(url, fileName, folderPath, onLoadFile, isAuthenticated, false);
    }

    /**
     * Validates the target name, picks a free file under folderPath, opens the output stream on
     * the calling thread, then streams the response into it in the background. Listeners receive
     * the absolute path on success; a failed or cancelled transfer deletes the partial file.
     */
    private AsyncTask<String, Integer, String> saveFile(final String fileUrl,
                                            final String fileName,
                                            final String folderPath,
                                            final OnLoadFile<String> onLoadFile,
                                            final boolean isAuthenticated,
                                            final boolean isFileOverridden) {

        LogUtils.trace(TAG, "saveFile");
        LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] url: " + fileUrl);

        // The listener is registered before URL validation, so even an invalid URL reaches it
        // through the keyed failure notice.
        saveDownloadFileListener(fileUrl, onLoadFile);
        if (!WebUtils.isValidUrl(fileUrl)) {
            notifyLoadFileFailed(fileUrl, ErrorCode.WRONG_URL);
            return null;
        }

        // indexOfDot marks where the extension starts for the numbered-name step; it stays 0 for a
        // given name with no dot or with a leading dot.
        int indexOfDot = 0;
        String _fileName = fileName;
        if (TextUtils.isEmpty(_fileName)) {
            _fileName = FileUtils.getFileNameFromUrl(fileUrl);
            // A derived name needs a dot that is present and not last, e.g. report.pdf passes
            // while report and report. fail with WRONG_URL.
            if (TextUtils.isEmpty(_fileName)
                    || (indexOfDot = _fileName.indexOf('.')) == -1
                    || indexOfDot == _fileName.length() - 1) {
                LogUtils.error(TAG, "HTTP [--DOWNLOAD--] This url is invalid");
                notifyLoadFileFailed(fileUrl, ErrorCode.WRONG_URL);
                return null;
            }

        } else if (_fileName.indexOf('.') > 0) {
            // split a given file name at its extension as well
            indexOfDot = _fileName.indexOf('.');
        }

        if (TextUtils.isEmpty(_fileName)) {
            LogUtils.error(TAG, "HTTP [--DOWNLOAD--] File Name is invalid");
            notifyLoadFileFailed(fileUrl, ErrorCode.WRONG_URL);
            return null;
        }

        // FileUtils.createFile yields the candidate; a null result is reported as
        // FAILED_CREATE_TEMP_FILE after the naming step.
        File tempFile = FileUtils.createFile(folderPath + File.separator + _fileName);
        int preOrder = 1;

        // if override file is true, delete file
        if (isFileOverridden) {

            if (tempFile != null && tempFile.exists()) {
                FileUtils.delete(tempFile);
            }

        } else {

            // create a new file name with order number
            final String fileType = _fileName.substring(indexOfDot + 1);
            final String fileNameNoType = _fileName.substring(0, indexOfDot);

            // Numbers are tried upward until a free name is found, e.g. with photo.jpg and photo
            // (1).jpg present the loop settles on photo (2).jpg; indexOfDot is the first dot, so
            // a.tar.gz becomes a (1).tar.gz.
            while (tempFile != null && tempFile.exists()) {
                final String filePathNoType = folderPath + File.separator + fileNameNoType + " (" + preOrder + ")";
                tempFile = FileUtils.createFile(filePathNoType + "." + fileType);
                preOrder++;

            }
        }

        if (tempFile == null) {
            notifyLoadFileFailed(fileUrl, ErrorCode.FAILED_CREATE_TEMP_FILE);
            return null;
        }

        // When another task already owns this URL, no stream is opened. The new
        // listener is answered by that task.
        if (isDownloadFileTaskRunning(fileUrl)) {
            return null;
        }

        // Captured by the task so both completion paths can find the file again, for deletion or
        // for the success callback.
        final String fullPath = tempFile.getAbsolutePath();
        final OutputStream outputStream;

        try {
            // Opening the stream creates the file on disk before any byte arrives; download closes
            // this stream in its finally block.
            outputStream = new FileOutputStream(tempFile);

        } catch (FileNotFoundException e) {

            LogUtils.error(TAG, "HTTP [--DOWNLOAD--] Cannot create the stream to the temp file!");
            LogUtils.error(TAG, e);

            notifyLoadFileFailed(fileUrl, ErrorCode.FAILED_CREATE_TEMP_FILE);
            return null;
        }

        AsyncTask<String, Integer, String> asyncTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // An empty string tells onPostExecute the transfer failed; download has already
                // reported the reason.
                return download(fileUrl, outputStream, this, isAuthenticated) ? fullPath : "";
            }

            @Override
            protected void onPostExecute(String filePath) {

                cancelDownloadFileTask(fileUrl, this);

                // On failure the partial file is deleted with no further notice; on success
                // listeners get the absolute path.
                if (TextUtils.isEmpty(filePath)) {
                    File downloadFile = FileUtils.createFile(fullPath);
                    if (downloadFile != null && downloadFile.exists()) {
                        FileUtils.delete(downloadFile);
                    }

                } else {
                    notifyLoadFileSuccess(fileUrl, filePath);
                }

            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Cancelling...");
                cancelDownloadFileTask(fileUrl, this);

                // A cancelled transfer leaves a partly written file, which is removed here.
                File downloadFile = FileUtils.createFile(fullPath);
                if (downloadFile != null && downloadFile.exists()) {
                    FileUtils.delete(downloadFile);
                }
            }

        };

        try {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
            return null;
        }
        saveDownloadFileTask(fileUrl, asyncTask);
        TaskManager.getInstance().addTask(asyncTask);
        return asyncTask;
    }

    /**
     * Context.getDir creates the directory when absent and returns it.
     */
    public File getTempFolder(final Context context) {
        return context.getDir(TEMP_FOLDER, Context.MODE_PRIVATE);
    }

    /**
     * Deletes the folder's direct entries through FileUtils.delete and keeps the folder itself; a
     * null listFiles result is skipped.
     */
    public void deleteTempFolder(final Context context) {

        LogUtils.trace(TAG, "Try to delete temp image folder");

        File tempFolder = getTempFolder(context);

        if (tempFolder == null) {
            LogUtils.error(TAG, "Temp image folder doesn't exist");
            return;
        }
        File[] tempImages = tempFolder.listFiles();

        if (tempImages != null) {
            for (File file : tempImages) {
                FileUtils.delete(file);
            }
        }
    }

    /**
     * Copies the response body into fileStream on the current background thread and returns true
     * only when the whole body was copied. Every false return is preceded by a failure notice to
     * the URL's listeners, and fileStream is closed on every path, so callers must not reuse it.
     */
    private boolean download(final String url, final OutputStream fileStream, final AsyncTask asyncTask,
                             final boolean isAuthenticated) {
      LogUtils.trace(TAG, "download");
      LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Connecting...");

      Response response = null;
      try {
        Request request = buildFileDownloadRequest(url, isAuthenticated);

        // execute blocks until the response headers arrive, which is why download is called only
        // from doInBackground.
        response = HttpRequestManager.getInstance().getOkHttpClient().newCall(request).execute();

        long sentTs = response.sentRequestAtMillis();
        long recvTs = response.receivedResponseAtMillis();

        LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Total elapsed HTTP request/response time : " + (recvTs-sentTs) + " ms");
        LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Server responded. Status code: " + response.code() + ", message: " + response.message());
        LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] OkHttp Selected Protocol : " + response.protocol());

        // A non-2xx status is reported as FAILED_DOWNLOAD without reading the body.
        if (!response.isSuccessful()) {
          response.close();
          notifyLoadFileFailed(url, ErrorCode.FAILED_DOWNLOAD);
          return false;
        }

        ResponseBody body = response.body();
        if(body == null) {
          response.close();
          LogUtils.error(TAG, "HTTP [--DOWNLOAD--] There is no response body !");
          notifyLoadFileFailed(url, ErrorCode.FAILED_DOWNLOAD);
          return false;
        }

        // contentLength is -1 when the server sends no length, and then no progress is reported.
        long totalSize= body.contentLength();
        LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] Start read file... " + totalSize + " bytes");

        long countRead = 0;
        int countBlock = 0;
        byte[] data = new byte[16 * 1024];
        BufferedSource source = body.source();
        int count;
        // Reads up to 16 KiB per block; okio returns -1 at end of stream, which ends the loop.
        while ((count = source.read(data)) > 0) {

          // Cancellation is checked after each read, so a cancelled task stops within one block,
          // discards that block and reports CANCELLED.
          if (asyncTask.isCancelled()) {
            // cancel the get file progress
            response.close();
            LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] The file downloading task has been cancelled !");
            notifyLoadFileFailed(url, ErrorCode.CANCELLED);
            return false;
          }
          fileStream.write(data, 0, count);
          LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] [Block] " + (++countBlock) + " [Size] " + count + "bytes");
          if(totalSize > 0) {
            countRead += count;
            // E.g. 16384 of 40000 bytes gives 40.96 and progress 40; a body longer than the
            // declared length pushes the value past 100, which is sent as -1.
            float per = 100f * countRead/totalSize;
            int progress = (int) per;
            if(progress > 100) {
              progress = -1;
            }
            notifyLoadFileProgress(url, progress);
          }
        }

        LogUtils.trace(TAG, "HTTP [--DOWNLOAD--] End read file");
        fileStream.flush();
        source.close();
        // After a complete read with a known length, listeners get a closing 100.
        if(totalSize > 0) {
          notifyLoadFileProgress(url, 100);
        }
      } catch (OutOfMemoryError error) {
        // Caught ahead of the general Throwable handler so memory exhaustion maps to OUT_OF_MEMORY
        // rather than FAILED_DOWNLOAD.
        LogUtils.error(TAG, error);
        notifyLoadFileFailed(url, ErrorCode.OUT_OF_MEMORY);
        return false;

      } catch (Throwable throwable) {
        LogUtils.error(TAG, throwable);
        notifyLoadFileFailed(url, ErrorCode.FAILED_DOWNLOAD);
        return false;

      } finally {
        // Runs on every path, including the early returns; close errors are only logged, so they
        // cannot turn a success into a failure.
        try {
          if (fileStream != null) {
            fileStream.close();
          }
          if (response != null) {
            response.close();
          }
        } catch (Exception throwable) {
          LogUtils.error(TAG, throwable);
        }

      }
      return true;
    }

  /**
   * When authenticated, adds an Authorization header made of token_access and the token from
   * HttpRequestManager; every request asks for a keep-alive connection.
   */
  private Request buildFileDownloadRequest(final String targetUrl, final boolean isAuthenticated) {
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(targetUrl);

    if(isAuthenticated) {
      String tokenAccess = String.format("token_access %s", HttpRequestManager.getInstance().getTokenAccess());
      requestBuilder.header("Authorization", tokenAccess);
    }

    requestBuilder.header("Connection", "Keep-Alive");
    return requestBuilder.build();
  }

    /**
     * Posts onLoadFile to each non-null listener for the URL, then removes the URL's list so those
     * registrations get no later notices. The runnables capture the listener references, so
     * removing the list does not affect calls already posted.
     */
    private void notifyLoadFileSuccess(final String keyUrl, final Object object) {
        synchronized (mObjectLock) {
            List<OnLoadFile> listeners = getDownloadFileListener(keyUrl);
            if (listeners != null) {
                for (final OnLoadFile ls : listeners) {
                    if (ls != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyLoadFileSuccess(ls, keyUrl, object);
                            }
                        });
                    }
                }
                removeAllDownloadFileListener(keyUrl);
            }

        }
    }

    /**
     * Direct call on the current thread; used by the cache-hit path and by the posted runnables.
     */
    private void notifyLoadFileSuccess(final OnLoadFile listener, final String fileName, final Object object) {

        if (listener != null) {
            listener.onLoadFile(fileName, object);
        }
    }

    /**
     * Mirror of the success broadcast using onLoadFileFailed; after a failure the URL has no
     * listeners left, so a later request registers afresh.
     */
    private void notifyLoadFileFailed(final String keyUrl, final ErrorCode errorCode) {
        synchronized (mObjectLock) {
            List<OnLoadFile> listeners = getDownloadFileListener(keyUrl);
            if (listeners != null) {
                for (final OnLoadFile ls : listeners) {
                    if (ls != null) {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyLoadFileFailed(ls, keyUrl, errorCode);
                            }
                        });
                    }
                }

                // remove all download file listener
                removeAllDownloadFileListener(keyUrl);
            }
        }
    }

    private void notifyLoadFileFailed(final OnLoadFile listener, final String fileName, final ErrorCode errorCode) {

        // notify the listener that the file is failed to load

        if (listener != null) {
            listener.onLoadFileFailed(fileName, errorCode);
        }
    }

    // notify in progress
    private void notifyLoadFileProgress(final String fileName, final int progress) {

        // Progress is broadcast without removing the list, since more updates and a final result
        // follow.
        synchronized (mObjectLock) {
            List<OnLoadFile> listeners = getDownloadFileListener(fileName);
            if (listeners != null) {
                for (final OnLoadFile ls : listeners) {
                    if (ls != null) {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Calls the int overload of notifyLoadFileFailed, which forwards
                                // to onLoadFileProgress.
                                notifyLoadFileFailed(ls, progress);
                            }
                        });
                    }
                }
            }
        }
    }

    private void notifyLoadFileFailed(final OnLoadFile listener, final int progress) {

        if (listener != null) {
            listener.onLoadFileProgress(progress);
        }
    }

    /**
     * Unregisters the task from TaskManager and from the URL map; the listener list is left to the
     * notify methods.
     */
    private void cancelDownloadFileTask(final String fileName, final AsyncTask loadFileTask) {

        // remove the task from the task manager and the running task map
        TaskManager.getInstance().removeTask(loadFileTask);
        removeDownloadFileTask(fileName);
    }

    /**
     * Appends to any existing list, so duplicate and null listeners are kept; null ones are
     * skipped when notifying. The put matters only for a new list.
     */
    private void saveDownloadFileListener(final String keyUrl, final OnLoadFile onLoadFile) {
        synchronized (mObjectLock) {
            List<OnLoadFile> listeners = getDownloadFileListener(keyUrl);
            if (listeners != null) {
                listeners.add(onLoadFile);
            } else {
                listeners = new ArrayList<>();
                listeners.add(onLoadFile);
            }
            mMapLoadFileListener.put(keyUrl, listeners);
        }
    }

    private void removeAllDownloadFileListener(final String keyUrl) {
        synchronized (mObjectLock) {
            mMapLoadFileListener.remove(keyUrl);
        }
    }

    // check whether a download task is registered for this url
    private boolean isDownloadFileTaskRunning(final String keyUrl) {
        // The presence of an entry decides, not the task's state; entries leave the map only in
        // the task callbacks and cleanUp.
        return mMapDownloadFileTask.containsKey(keyUrl);
    }

    private List<OnLoadFile> getDownloadFileListener(final String keyUrl) {
        synchronized (mObjectLock) {

            // Returns the live list rather than a copy, which is why the notify methods iterate it
            // while holding mObjectLock.
            return mMapLoadFileListener != null ? mMapLoadFileListener.get(keyUrl) : null;
        }
    }

    // save download file task
    private void saveDownloadFileTask(final String keyUrl, final AsyncTask download) {
        // Keeps the first task stored for a URL; a later store under the same key is ignored.
        synchronized (mObjectLock) {
            AsyncTask loadFileTask = getDownloadFileTask(keyUrl);
            if (loadFileTask == null) {
                loadFileTask = download;
                mMapDownloadFileTask.put(keyUrl, loadFileTask);
            }
        }
    }

    private AsyncTask getDownloadFileTask(final String keyUrl) {
        synchronized (mObjectLock) {

            return mMapDownloadFileTask != null ? mMapDownloadFileTask.get(keyUrl) : null;
        }
    }

    /**
     * Tolerates a null map so task callbacks that finish after cleanUp do nothing.
     */
    private void removeDownloadFileTask(final String keyUrl) {
        synchronized (mObjectLock) {
            if (mMapDownloadFileTask != null) {
                mMapDownloadFileTask.remove(keyUrl);
            }
        }
    }

}
