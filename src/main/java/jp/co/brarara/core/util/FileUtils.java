package jp.co.brarara.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private static final int MAX_BUFFER = 8 * 1024;

    private FileUtils() {
    }

    /**
     * Get File Size as String
     * @param length : length of file
     * @return Size as String
     */
    public static String getFileSizeAsString(final long length) {
        String str;
        int unit = 1024;
        int kunit = unit * unit;
        // munit is 1024^3, which still fits in an int; a fourth factor would overflow.
        int munit = kunit * unit;

        if (length < unit) {
            str = length + "B";
        } else if (length < kunit) {
            // Keeps two decimals by truncating, not rounding: 1536 bytes gives 100*1536/1024 =
            // 150, printed as "1.5KB"; 1023 stays "1023B". The 100L keeps the product in long
            // arithmetic.
            int len = (int) (100L * length / unit);
            str = len / 100.0 + "KB";
        } else if (length < munit) {
            int len = (int) (100L * length / kunit);
            str = len / 100.0 + "MB";
        } else {
            // Everything from 1 GB up is shown in GB, so 2 TB prints as "2048.0GB".
            int len = (int) (100L * length / munit);
            str = len / 100.0 + "GB";
        }
        return str;
    }

    /**
     * Load Bitmap from file with required Width & Height
     *
     * @param imagePath      Image File
     * @param reqWidth  Image Width
     * @param reqHeight Image height
     * @return Bitmap
     */
    public static Bitmap loadBitmap(String imagePath, int reqWidth, int reqHeight) {
        LogUtils.trace(TAG, "loadBitmap: Load bitmap from: " + imagePath
                + "; required width: " + reqWidth + "; required height: " + reqHeight);
        Bitmap bitmap = null;
        // Nothing to do if image path is empty
        if (TextUtils.isEmpty(imagePath)) {
            LogUtils.error(TAG, "loadBitmap: Empty image path!");
            return bitmap;
        }

        File file = createFile(imagePath);
        if (file == null) {
            LogUtils.error(TAG, "loadBitmap: Cannot load image object!");
            return bitmap;
        }

        boolean isFileExist;
        // Check file is exist
        isFileExist = file.exists();
        // Image file is not exist, do nothing here
        if (!isFileExist) {
            LogUtils.error(TAG, "loadBitmap: Image is not exist!");
            return bitmap;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;

        // Fills only outWidth and outHeight; no pixels are allocated, so the sample size can be
        // computed before the real decode.
        BitmapFactory.decodeFile(imagePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        LogUtils.trace(TAG, "loadBitmap: Load bitmap with sample scale = " + options.inSampleSize);
        // Must be reset, or the second decode would again return only bounds and a null bitmap.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            LogUtils.error(TAG, "loadBitmap: Load scaled bitmap failed");
            return bitmap;
        }

        return processBitmapOrientation(imagePath, bitmap);
    }

    /**
     * Load Bitmap from asset file with required Width & Height
     * @param imageAssetsPath : file name
     * @param reqWidth  : Image Width
     * @param reqHeight : Image height
     * @return Bitmap
     */
    public static Bitmap loadBitmapFromAssets(Context context, String imageAssetsPath,
                                              int reqWidth, int reqHeight) {
        LogUtils.trace(TAG, "loadBitmapFromAssets: Load bitmap from Assets: " + imageAssetsPath
                + "; required width: " + reqWidth + "; required height: " + reqHeight);
        Bitmap bitmap = null;
        // Nothing to do if image path is empty
        if (TextUtils.isEmpty(imageAssetsPath)) {
            LogUtils.error(TAG, "loadBitmapFromAssets: Empty image path!");
            return bitmap;
        }

        InputStream stream;
        try {
            stream = context.getAssets().open(imageAssetsPath);
        } catch (Throwable e) {
            LogUtils.error(TAG, e);
            return bitmap;
        }

        if (stream == null) {
            LogUtils.error(TAG, "loadBitmapFromAssets: Cannot load stream from assets!");
            return bitmap;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;

        // The stream is read once for bounds, then closed and reopened so that the pixel decode
        // starts from the beginning of the asset.
        BitmapFactory.decodeStream(stream, null, options);
        try {
            stream.close();
            stream = context.getAssets().open(imageAssetsPath);
        } catch (Throwable e) {
            LogUtils.error(TAG, e);
            return bitmap;
        }
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        LogUtils.trace(TAG, "loadBitmapFromAssets: Load bitmap with sample scale = " + options.inSampleSize);
        options.inJustDecodeBounds = false;
        // Unlike loadBitmap, no EXIF orientation correction is applied to asset images.
        try {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // Silently
            }
        }

        return bitmap;
    }

    /**
     * Rotates the bitmap to match the EXIF orientation tag. If the EXIF data cannot be read, the
     * bitmap is returned unchanged. Flipped and transposed orientations fall through to an
     * identity matrix.
     */
    private static Bitmap processBitmapOrientation(String imagePath, Bitmap bitmap) {
        LogUtils.trace(TAG, "processBitmapOrientation: Try to correct orientation of the bitmap");
        ExifInterface info;
        try {
            info = new ExifInterface(imagePath);
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            return bitmap;
        }

        int orientation = info.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }

        // The bitmap is copied even when the matrix is the identity, so the caller always receives
        // the result of createBitmap.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        return bitmap;
    }

    /**
     * Load bitmap with small-space memory
     * @param filePath absolute file path
     * @param region clip region of original image
     * @return resized bitmap
     */
    public static Bitmap loadBitmapWithRegion(String filePath, Rect region) {
        LogUtils.trace(TAG, "loadBitmapWithRegion: Load bitmap from: " + filePath + "; region: " + region);
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.error(TAG, "loadBitmapWithRegion: Empty image path!");
            return bitmap;
        }

        File file = createFile(filePath);
        if (file == null) {
            LogUtils.error(TAG, "loadBitmapWithRegion: Cannot load image object!");
            return bitmap;
        }

        // Check file is exist
        boolean isFileExist = file.exists();
        // Image file is not exist, do nothing here
        if (!isFileExist) {
            LogUtils.error(TAG, "loadBitmapWithRegion: Image is not exist!");
            return bitmap;
        }

        // A null region falls back to decoding the whole image with no size limit.
        if (region == null) {
            LogUtils.error(TAG, "loadBitmapWithRegion: null region. Return full bitmap!");
            return loadBitmap(filePath, -1, -1);
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, region.width(), region.height());

        // Decode bitmap with inSampleSize set
        LogUtils.trace(TAG, "loadBitmapWithRegion: Load bitmap with sample scale = " + options.inSampleSize);
        options.inJustDecodeBounds = false;

        try {
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(filePath, false);
            // The region is given in full-image coordinates; inSampleSize shrinks only the decoded
            // output. The decoder is not recycled here.
            bitmap = regionDecoder.decodeRegion(region, options);
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            return bitmap;
        }

        if (bitmap == null) {
            LogUtils.error(TAG, "loadBitmapWithRegion: Load scaled bitmap failed");
            return bitmap;
        }

        // Rotation is applied after cropping, so the region is chosen against the unrotated image.
        return processBitmapOrientation(filePath, bitmap);
    }

    /**
     * Load Square Bitmap from file with required Width & Height
     *
     * @param imagePath Image File
     * @param sizeReq square size
     * @return Bitmap
     */
    public static Bitmap loadBitmapSquare(String imagePath, int sizeReq) {
        LogUtils.trace(TAG, "loadBitmapSquare: Load bitmap from: " + imagePath);
        Bitmap bitmap = null;
        // Nothing to do if image path is empty
        if (TextUtils.isEmpty(imagePath)) {
            LogUtils.error(TAG, "loadBitmapSquare: Empty image path!");
            return bitmap;
        }

        File file = createFile(imagePath);
        if (file == null) {
            LogUtils.error(TAG, "loadBitmapSquare: Cannot load image object!");
            return bitmap;
        }

        // Check file is exist
        boolean isFileExist = file.exists();
        // Image file is not exist, do nothing here
        if (!isFileExist) {
            LogUtils.error(TAG, "loadBitmapSquare: Image is not exist!");
            return bitmap;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;

        int left, top, right, bottom;
        // Takes the largest centred square: a 4000x3000 image gives left = 500, right = 3500, top
        // = 0, bottom = 3000.
        if (width > height) {
            top = 0;
            bottom = height;
            left = (width - bottom) / 2;
            right = left + bottom;
        } else {
            left = 0;
            right = width;
            top = (height - right) / 2;
            bottom = top + right;
        }

        // This options object is used for the region decode below. A sizeReq of 0 decodes the
        // square at full size.
        options.inSampleSize = sizeReq > 0 ? (right - left) / sizeReq : 1;

        // The square is decoded scaled toward the requested size.
        options.inJustDecodeBounds = false;
        try {
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(imagePath, false);
            bitmap = regionDecoder.decodeRegion(new Rect(left, top, right, bottom), options);
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            return bitmap;
        }

        if (bitmap == null) {
            LogUtils.error(TAG, "loadBitmapSquare: Load scaled bitmap failed");
            return bitmap;
        }

        return processBitmapOrientation(imagePath, bitmap);
    }

    /**
     * Gets the sample size needed to load the image at the required size
     *
     * @param options decoded bounds of the image
     * @param reqWidth required width, -1 for no limit
     * @param reqHeight required height, -1 for no limit
     * @return Size
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // A value of -1 in either dimension means no limit and decodes at full size.
        if (reqHeight == -1 || reqWidth == -1) {
            return 1;
        }

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the divisor until both sides fit the request, so the result is always a power of
        // two. Example: a 4000x3000 image with a request of 1080x1920 gives 4, since 4000/2 = 2000
        // is still wider than 1080 and 4000/4 = 1000 is not. A request of 0 in either direction
        // never fits, so the loop only ends when the int overflows to zero and the division
        // throws.
        while ((height / inSampleSize) > reqHeight || (width / inSampleSize) > reqWidth) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    /**
     * Get file Name from File Path
     *
     * @param path file path
     * @return File Name
     */
    public static String getFileNameFromUrl(String path) {
        // Paths without any '.' return an empty string. Otherwise the text after the last '/' is
        // returned, e.g. "a/b/c.png" gives "c.png".
        if (!TextUtils.isEmpty(path) && path.indexOf('.') != -1) {
            String[] values = path.split("[/]");
            if (values.length == 0) {
                return "";
            }
            return values[values.length - 1];
        }

        return "";
    }


    public static String getFileAsString(final String fileString) {
        String base64 = "";
        FileInputStream fileInputStream;

        try {
            fileInputStream = new FileInputStream(fileString);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
            return "";
        }

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        byte[] buffer = new byte[MAX_BUFFER];
        int len;

        try {
            // Reads until read returns -1 (end of file); a zero-length read would also stop the
            // loop. The whole file is held in memory before Base64 encoding.
            while ((len = fileInputStream.read(buffer)) > 0) {
                byteBuffer.write(buffer, 0, len);
            }
            // Base64.DEFAULT inserts line breaks into the output.
            base64 = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            LogUtils.error(TAG, e);

        } finally {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                // Silently
            }

            try {
                byteBuffer.close();
            } catch (IOException e) {
                // Silently
            }
        }

        return base64;
    }

    /**
     * Create File Instance
     *
     * @param path file path
     * @return File instance
     */
    public static File createFile(final String path) {
        // Blank or whitespace-only paths yield null, so callers treat them the same as a missing
        // path.
        if (path == null || TextUtils.isEmpty(path.trim())) {
            return null;
        }

        File f = null;
        try {
            f = new File(path);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }

        return f;
    }

    /**
     * Get Image from file as String
     *
     * @param context context used to read the screen size
     * @param filePath image file path
     * @return string get from image file
     */
    public static String getImageAsString(Context context, String filePath) {
        // The image is scaled down by a power of two toward screen size and rotated, then
        // re-encoded as JPEG, so the bytes differ from the file's own bytes.
        Bitmap bm = loadBitmap(filePath, DeviceUtil.getScreenWidth(context),
                DeviceUtil.getScreenHeight(context));
        if (bm == null) {
            return "";
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public static void delete(File file) {
        if (file != null) {
            LogUtils.trace(TAG, "Delete file: " + file.getAbsolutePath() + "("
                    + (file.delete() ? "OK" : "Failed") + ")");
        }
    }

    /**
     * Deletes children depth-first before the folder itself, because File.delete fails on a
     * directory that is not empty. If listFiles returns null, only the folder delete is attempted.
     */
    public static void deleteFolder(File folder) {
        if (folder != null) {
            if (folder.isFile()) {
                delete(folder);
            } else  {
                File[] listFile = folder.listFiles();
                if (listFile != null && listFile.length > 0) {
                    for (File file : listFile) {
                        if (file != null) {
                            if (file.isDirectory()) {
                                deleteFolder(file);
                            } else {
                                delete(file);
                            }
                        }
                    }
                }  
                
                LogUtils.trace(TAG, "Delete Folder: " + folder.getAbsolutePath() + "("
                    + (folder.delete() ? "OK" : "Failed") + ")");
            }
        }
    }

    public static boolean writeToFile(File file, byte[] image) {
        if (file == null) {
            LogUtils.trace(TAG, "writeToFile: file is null!");
            return false;
        }

        if (image == null || image.length == 0) {
            LogUtils.trace(TAG, "writeToFile: image is null or empty!");
            return false;
        }

        boolean isWrite = true;

        FileOutputStream f;
        try {
            // Creating the stream truncates an existing file, even if the write that follows
            // fails.
            f = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            isWrite = false;
            LogUtils.error(TAG, e);
            return isWrite;
        }

        try {
            f.write(image);
        } catch (IOException e) {
            isWrite = false;
            LogUtils.error(TAG, e);

        } finally {
            try {
                f.close();
            } catch (IOException e) {
                // Silently
            }
        }

        return isWrite;
    }

    public static boolean writeToFile(String fileFullPath, byte[] image) {
        if (TextUtils.isEmpty(fileFullPath)) {
            LogUtils.trace(TAG, "writeToFile: fileName is null or empty!");
            return false;
        }

        File file = createFile(fileFullPath);
        return writeToFile(file, image);
    }

    public static boolean writeToFile(String fileName, Bitmap image) {
        if (TextUtils.isEmpty(fileName)) {
            LogUtils.trace(TAG, "writeToFile: fileName is null or empty!");
            return false;
        }

        if (image == null) {
            LogUtils.trace(TAG, "writeToFile: image is null!");
            return false;
        }

        boolean isWrite = true;

        FileOutputStream f;
        try {
            f = new FileOutputStream(fileName);
        } catch (FileNotFoundException e) {
            isWrite = false;
            LogUtils.error(TAG, e);
            return isWrite;
        }

        // The stream is closed after compressing. The return value reflects compress only.
        try {
            isWrite = image.compress(Bitmap.CompressFormat.PNG, 100, f);
        } finally {
            try {
                f.close();
            } catch (IOException e) {
                // Silently
            }
        }
        return isWrite;
    }


    /**
     * Check file is existed or not
     * @param filePath : File Path to check
     * @return File is existed or not
     */
    public static boolean checkFileIsExisted(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        boolean existed = true;
        try {
            File file = new File(filePath);
            existed = file.exists();
        } catch (Exception e) {
            existed = false;
        }
        return existed;
    }

    /**
     * Return extension of file
     *
     * @param fileName : name of file
     * @return extension of file. Ex: jpg, png ...
     */
    public static String getFileExt(String fileName) {
        // A name without '.' is returned whole, because lastIndexOf gives -1 and the substring
        // starts at 0. A null name throws.
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
    }
}
