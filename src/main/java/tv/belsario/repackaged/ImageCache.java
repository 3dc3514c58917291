/*
 * A synchronized getInstance creates one shared instance the first time it is called. get and put
 * skip null keys and null bitmaps, so the LruCache never sees a null.
 */
package tv.belsario.repackaged;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide in-memory cache of decoded bitmaps, keyed by URL or resource buffer id. Sized to
 * an eighth of the VM's maximum memory and evicts least recently used entries.
 */
public class ImageCache {

    private static ImageCache instance = null;

    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        // Both maxSize and sizeOf count in kilobytes. With a 256 MB heap the limit is 262144 / 8 =
        // 32768 KB, and a 4 MB bitmap counts as 4096 of that.
        final int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Returns null when nothing is cached under the key.
     */
    public Bitmap get(String key) {
        if (key == null) {
            return null;
        }
        return cache.get(key);
    }

    /**
     * Null keys or bitmaps are not stored.
     */
    public void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        cache.put(key, bitmap);
    }
}
