package jp.co.brarara.livytalksmof.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalksmof.chat.constant.FileType;

/**
 * File helpers of the app: copying, the kind of a picked file and the path behind a picked URI.
 * The general ones come from core's FileUtils.
 */
public final class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    private FileUtils() {
    }

    public static File createFile(String path) {
        return jp.co.brarara.core.util.FileUtils.createFile(path);
    }

    public static String getFileNameFromUrl(String path) {
        return jp.co.brarara.core.util.FileUtils.getFileNameFromUrl(path);
    }

    public static String getFileExt(String fileName) {
        return jp.co.brarara.core.util.FileUtils.getFileExt(fileName);
    }

    public static Bitmap loadBitmap(String imagePath, int reqWidth, int reqHeight) {
        return jp.co.brarara.core.util.FileUtils.loadBitmap(imagePath, reqWidth, reqHeight);
    }

    /**
     * Copies a file
     *
     * @param overwrite false to refuse a destination that exists already
     * @throws IOException when the copy fails or the destination exists and may not be replaced
     */
    public static void copy(File source, File destination, boolean overwrite) throws IOException {
        // This check comes before any folder is made, so a refused copy leaves nothing behind.
        if (destination.exists() && !overwrite) {
            throw new IOException(destination + " exists already");
        }
        File folder = destination.getParentFile();
        // The exists check comes first because mkdirs returns false for a folder that is already
        // there.
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        // A missing source throws FileNotFoundException, which is an IOException, before the
        // destination is touched.
        try (InputStream in = new FileInputStream(source)) {
            write(in, destination);
        }
    }

    /**
     * @return IMAGE or AUDIO for the files whose type says so, FILE for any other file, UNKNOWN
     * when it is no file
     */
    public static FileType getFileType(File file) {
        if (file == null || !file.isFile()) {
            return FileType.UNKNOWN;
        }
        String extension = getFileExt(file.getName());
        // The extension is lower-cased in an English locale so that "JPG" becomes "jpg" in any
        // locale. MimeTypeMap then gives image/jpeg, so the result is IMAGE.
        String mimeType = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
        if (mimeType != null && mimeType.startsWith("image/")) {
            return FileType.IMAGE;
        }
        if (mimeType != null && mimeType.startsWith("audio/")) {
            return FileType.AUDIO;
        }
        // A file with no extension, or with an unknown one, counts as FILE, not UNKNOWN.
        return FileType.FILE;
    }

    /**
     * @return the file path behind a picked URI: the path of a file URI, the media store's path of
     * a content URI, or else a copy of its content in the cache folder; null when it can't be read
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // The path is returned without checking that the file exists.
            return uri.getPath();
        }
        // Any failure of this query is logged and not thrown, and the code goes on to copy the
        // content.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            // A row whose DATA column is null falls through to the copy below.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            // Only the last name of the segment is kept, so the copy always lands directly in the
            // cache folder; "a/b.jpg" gives "b.jpg". A later pick with the same name replaces the
            // earlier copy.
            String name = uri.getLastPathSegment() == null ? "picked" : new File(uri.getLastPathSegment()).getName();
            File copy = new File(context.getCacheDir(), name);
            write(in, copy);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            // Any read or write failure here gives null, as the method's contract says.
            return null;
        }
    }

    private static void write(InputStream in, File destination) throws IOException {
        // The destination is replaced if it exists; copy has already refused that case when
        // overwrite is false.
        try (OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
