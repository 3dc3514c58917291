/*
 * Stores guid-to-image-URL pairs. Every call reads the whole map from BelsarioStorage, edits it
 * and writes it back, and getInstance supplies the shared instance. get removes an expired entry
 * only when it hits one, then persists the smaller map. put first purges every expired entry, then
 * stamps the new entry with the current time.
 */
package tv.belsario.repackaged;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tv.belsario.utils.Logger;

/**
 * Process-wide cache from guid to image URL, kept in BelsarioStorage under CACHE_KEY. Each entry
 * expires two days after it was last put.
 */
public class GuidImageUrlCache implements StringKeyValueStore {

    /**
     * This is 172,800,000 ms. An entry is expired only when strictly more time has passed, so an
     * entry exactly two days old is still returned.
     */
    private static final long EXPIRY_MS = TimeUnit.DAYS.toMillis(2);     //Cache expiry set to 2 days
    public static final String CACHE_KEY = "guidImageUrlCache";

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile GuidImageUrlCache instance;

    /**
     * Used as the log tag in removeExpired.
     */
    protected final String cacheName = "GuidImageUrlCache";

    public static GuidImageUrlCache getInstance() {
        if(instance == null) {
            synchronized (GuidImageUrlCache.class) {
                if (instance == null) {
                    instance = new GuidImageUrlCache();
                }
            }
        }
        return instance;
    }

    @Override
    public String get(String key) {
        String imageUrl = null;
        // A null key returns null without touching storage.
        if (key == null) {
            return imageUrl;
        }
        HashMap<String, NameTimestampPair> guidUrlMap = BelsarioStorage.getGuidUrlMap(CACHE_KEY);
        NameTimestampPair guidUrlPair = guidUrlMap.get(key);
        if (guidUrlPair != null) {
            long timestamp = guidUrlPair.getTimestamp();
            // Example: an entry put at time T and read at T plus 3 days is deleted and persisted,
            // and get returns null.
            if (System.currentTimeMillis() - timestamp > EXPIRY_MS) {
                //Entry expired, remove the entry
                guidUrlMap.remove(key);
                BelsarioStorage.setGuidUrlMap(CACHE_KEY, guidUrlMap);
            } else {
                imageUrl = guidUrlPair.getName();
            }
        }
        return imageUrl;
    }

    /**
     * Removes entries from the given map itself and returns that same map; it does not write to
     * storage.
     */
    public HashMap<String, NameTimestampPair> removeExpired(HashMap<String, NameTimestampPair> map) {
        Iterator<Map.Entry<String, NameTimestampPair>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, NameTimestampPair> entry = iterator.next();
            long timestamp = entry.getValue().getTimestamp();
            if (System.currentTimeMillis() - timestamp > EXPIRY_MS) {
                Logger.d(cacheName, "Guid Image Url Expired, removed from the list");
                iterator.remove();
            }
        }
        return map;
    }

    @Override
    public void put(String key, String value) {
        // A null key or value is ignored, and nothing is stored.
        if (key == null || value == null) {
            return;
        }
        HashMap<String, NameTimestampPair> guidUrlMap = BelsarioStorage.getGuidUrlMap(CACHE_KEY);
        guidUrlMap = removeExpired(guidUrlMap);
        // Putting an existing key again replaces its URL and resets its timestamp, so its two-day
        // window restarts.
        guidUrlMap.put(key, new NameTimestampPair(value, System.currentTimeMillis()));
        BelsarioStorage.setGuidUrlMap(CACHE_KEY, guidUrlMap);
    }
}
