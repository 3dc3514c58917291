package com.amazon.avod.content.urlvending;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class that tracks all origins associated with a live content streaming session.
 * This class parses out the origin status from a {@link DownloadStatistics} object to maintain
 * the state of all origins, so any new selector implementations interacting with live streams
 * know which origins are available and not blocklisted.
 */
public class LiveOriginStatusManager {
    static final String ORIGIN_STATUS_KEY = "x-amz-live-playback-stream-status";
    private static final String CURRENT_STATUS_KEY = "currentStatus";
    private static final String STATUS_DOWN = "down";

    /**
     * Holds the last header that parsed. It stays null until the first one arrives, and the atomic
     * reference lets the update and read paths run without a lock.
     */
    private AtomicReference<JSONObject> mOriginStatusJSONObject = new AtomicReference<>();

    /**
     * Updates the origin status by parsing the header of the argument instance of {@link DownloadStatistics}.
     */
    public void updateOriginStatus(@Nonnull final DownloadStatistics downloadStatistics) {
        Preconditions.checkNotNull(downloadStatistics, "downloadStatistics");

        final JSONObject originStatusJSONObject = extractOriginMap(downloadStatistics);
        // A response without the header, or with an unparsable one, keeps the previous status
        // rather than clearing it.
        if (originStatusJSONObject != null) {
            mOriginStatusJSONObject.getAndSet(originStatusJSONObject);
        }
    }

    /**
     * Examines the latest origin status and returns all origins that are currently blocklisted.
     * @return Returns all blocklisted origins or an empty list if none are present.  Never returns null.
     */
    @Nonnull
    public List<String> getBlocklistedOrigins() {
        final List<String> blocklistedOrigins = Lists.newArrayList();

        final JSONObject originStatus = mOriginStatusJSONObject.get();
        if (originStatus != null) {
            // Expected shape: origin name mapped to an object with "currentStatus".
            // {"a":{"currentStatus":"DOWN"},"b":{"currentStatus":"up"}} yields ["a"]; the match is
            // case-insensitive.
            for (final Iterator<String> it = originStatus.keys() ; it.hasNext() ; ) {
                final String originName = it.next();

                try {
                    final JSONObject singleOriginStatus = CastUtils.castTo(originStatus.get(originName), JSONObject.class);
                    // Entries that don't yield an object are skipped without being counted as
                    // down.
                    if (singleOriginStatus != null && STATUS_DOWN.equalsIgnoreCase(singleOriginStatus.optString(CURRENT_STATUS_KEY))) {
                        blocklistedOrigins.add(originName);
                    }
                } catch (final JSONException e) {
                    // A bad entry is logged and skipped; the remaining origins are still checked.
                    PlayerDLog.exceptionf(e, "Threw JSONException while trying to parse origin status: " + originStatus);
                }
            }
        }
        return blocklistedOrigins;
    }

    private JSONObject extractOriginMap(@Nonnull final DownloadStatistics downloadStatistics) {
        final Map<String, List<String>> respHeaderFields = downloadStatistics.getUnformattedHeaders();
        if (respHeaderFields == null) {
            return null;
        }

        // Looked up by the exact key string, and only the first header value is parsed.
        final List<String> originStatusList = respHeaderFields.get(ORIGIN_STATUS_KEY);
        if (originStatusList == null  || originStatusList.isEmpty()) {
            return null;
        }

        try {
            return new JSONObject(originStatusList.get(0));
        } catch (final JSONException e) {
            PlayerDLog.exceptionf(e, "Cannot parse origin map : " + originStatusList.get(0));
            return null;
        }
    }
}
