/*
 * Holds the server-driven settings for delaying background cache requests, along with in-memory
 * bookkeeping of those requests: the time of the last request, the next scheduled run and a
 * request count. Callers read and overwrite the bookkeeping through plain getters and setters, and
 * this class does no scheduling or counting itself. The settings give an upper bound on the delay,
 * plus a sliding window length and the number of requests allowed in that window. The single
 * shared instance lets all callers see the same bookkeeping.
 */
package com.amazon.avod.media.contentcache.internal;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;

import java.util.concurrent.TimeUnit;

/**
 * A holder of configuration parameters for adding jitter for delaying background cache requests.
 **/

public class JitterCacheConfig extends MediaConfigBase {

    /**
     * The one shared instance, since the constructor is private, so every caller reads and writes
     * the same request bookkeeping.
     */
    public static final JitterCacheConfig INSTANCE = new JitterCacheConfig();

    // JITTER information
    private TimeSpan mLastBackgroundCacheRequestPerformed = TimeSpan.ZERO;
    /**
     * Starts at zero and changes only when a caller sets it; nothing here derives it from the
     * other fields.
     */
    private TimeSpan mNextScheduledExecution = TimeSpan.ZERO;
    /**
     * A plain counter that callers overwrite with setBackgroundCacheRequestCount; it is never
     * reset when the window length passes, so resetting is up to the caller.
     */
    private int mBackgroundCacheRequestCount = 0;

    private final ConfigurationValue<Boolean>
        mShouldAddJitterToBackgroundCacheRequests = newBooleanConfigValue(
            "cache_shouldAddJitterToBackgroundCacheRequests", false, ConfigType.SERVER);

    // Maximum time interval (in minutes) between successive background caching requests.
    private final TimeConfigurationValue mMaxDelayDurationForBackgroundCacheRequests = newTimeConfigurationValue(
            "cache_maxDelayDurationForBackgroundCacheRequests", TimeSpan.fromHours(4), TimeUnit.MINUTES,
            ConfigType.SERVER);

    // Length of the sliding window in which background cache requests are counted.
    private final TimeConfigurationValue mBackgroundCacheRequestMonitorWindowLength = newTimeConfigurationValue(
            "cache_backgroundCacheRequestMonitorWindowLength", TimeSpan.fromMinutes(2), TimeUnit.MINUTES,
            ConfigType.SERVER);

    /**
     * Paired with the window length above: with the defaults, up to 10 requests are allowed in
     * each 2-minute window.
     */
    private final ConfigurationValue<Integer> mMaxNumberOfBackgroundCacheRequestsPerWindow
            = newIntConfigValue("cache_maxNumberOfBackgroundCacheRequestsPerWindow", 10, ConfigType.SERVER);

    private JitterCacheConfig() {
    }

    public TimeSpan getLastBackgroundCacheRequestPerformed() {
        return mLastBackgroundCacheRequestPerformed;
    }

    public TimeSpan getNextScheduledExecution() {
        return mNextScheduledExecution;
    }

    public int getBackgroundCacheRequestCount() {
        return mBackgroundCacheRequestCount;
    }

    public void setLastBackgroundCacheRequestPerformed(final TimeSpan lastBackgroundCacheRequestPerformed) {
        mLastBackgroundCacheRequestPerformed = lastBackgroundCacheRequestPerformed;
    }

    public void setNextScheduledExecution(final TimeSpan nextScheduledExecution) {
        mNextScheduledExecution = nextScheduledExecution;
    }

    /**
     * Replaces the count rather than adding to it, so the caller must compute the new total.
     */
    public void setBackgroundCacheRequestCount(final int count) {
        mBackgroundCacheRequestCount = count;
    }

    public boolean shouldAddJitterToBackgroundCacheRequests() {
        return mShouldAddJitterToBackgroundCacheRequests.getValue();
    }

    /**
     * Returns the TimeSpan as it is, with a default of four hours and minutes as the unit
     * argument.
     */
    public TimeSpan getMaxDelayDurationForBackgroundCacheRequestsInMinutes() {
        return mMaxDelayDurationForBackgroundCacheRequests.getValue();
    }

    public TimeSpan getSlidingWindowLength() {
        return mBackgroundCacheRequestMonitorWindowLength.getValue();
    }

    public int getSlidingWindowThreshold() {
        return mMaxNumberOfBackgroundCacheRequestsPerWindow.getValue();
    }
}
