/*
 * Keeps one process-wide LRU of bitmaps that evicts the least recently used once their total
 * kilobytes pass the limit. Null keys or bitmaps are ignored.
 */
package jp.co.brarara.core.http;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps keyed by their URL or path, sized to an eighth of the heap.
 */
public final class ImageCacheManager {

    private static ImageCacheManager sInstance;

    private final LruCache<String, Bitmap> mMemoryCache;

    private ImageCacheManager() {
        // The limit is in kilobytes to match sizeOf; a 256 MB heap gives 32768 KB.
        int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Kilobytes, rounded down.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so that first calls on several threads still create only one cache.
     */
    public static synchronized ImageCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCacheManager();
        }
        return sInstance;
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public void clear() {
        mMemoryCache.evictAll();
    }
}
