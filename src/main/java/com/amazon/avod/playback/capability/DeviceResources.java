/*
 * Holds mutable playback settings and memory figures behind one process-wide instance returned by
 * getInstance. Java heap figures are read live from Runtime, while native heap figures are only
 * what callers pass to the setters, so they stay 0 until set. Setting the used native heap size
 * may also log memory stats, throttled by a RateLimiter. The JSON methods combine both heaps into
 * one string per heap.
 */
package com.amazon.avod.playback.capability;

import com.amazon.avod.content.dash.quality.heuristic.HeuristicAlgorithm;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyConfigurationProfile;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.RateLimiter;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceResources {

    /**
     * Permits per second for the limiter: 0.1 permits per second allows one memory-stats log about
     * every 10 seconds.
     */
    private static final double FREQUENCY_10_SEC_RATE = 0.1;
    // Memstats attribute names
    static final String JAVA_MEMINFO = "javaHeap";
    static final String NATIVE_MEMINFO = "nativeHeap";
    /**
     * Source of the Java heap figures, passed in through the package-private constructor.
     */
    private final Runtime mRuntime;
    private int mDelayBehindLiveHeadInSeconds;
    private int mMinimumUpdatePeriodInSeconds;
    /**
     * As an int, each native heap value can hold at most 2147483647 bytes, about 2048 MB.
     */
    private int mNativeHeapMaxSizeInBytes;
    private int mNativeHeapAvailableSizeInBytes;
    private int mNativeHeapUsedSizeInBytes;
    private final RateLimiter mRateLimiter;
    /**
     * Stays Feature until setContentType is called.
     */
    private ContentType mContentType = ContentType.Feature;
    /**
     * Null until setHeuristicAlgorithm is called, which is why the getter is nullable.
     */
    private HeuristicAlgorithm mHeuristicAlgorithm;
    private String mTimeoutStrategy = "";
    private String mReviewProgressStrategy = "";
    private String mTunneledPlaybackInfo = "NA";
    private double mDesiredQualityScore = 0.0;
    private final ThirdPartyConfigurationProfile mProfile;

    /**
     * Only rateLimiter and profile are null-checked; runtime is used unchecked by the logging and
     * memory methods.
     */
    DeviceResources(Runtime runtime, @Nonnull RateLimiter rateLimiter, @Nonnull ThirdPartyConfigurationProfile profile) {
        mRuntime = runtime;
        mDelayBehindLiveHeadInSeconds = 0;
        mMinimumUpdatePeriodInSeconds = 0;

        mRateLimiter = Preconditions.checkNotNull(rateLimiter, "rateLimiter");
        mProfile = Preconditions.checkNotNull(profile, "thirdPartyConfigurationProfile");
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public void setContentType(final ContentType contentType) {
        mContentType = contentType;
    }

    public int getMinimumUpdatePeriodInSeconds() {
        return mMinimumUpdatePeriodInSeconds;
    }

    public void setMinimumUpdatePeriodInSeconds(final int minimumUpdatePeriodInSeconds) {
        mMinimumUpdatePeriodInSeconds = minimumUpdatePeriodInSeconds;
    }

    public int getDelayBehindLiveHeadInSeconds() {
        return mDelayBehindLiveHeadInSeconds;
    }

    public void setDelayBehindLiveHeadInSeconds(final int delayBehindLiveHeadInSeconds) {
        mDelayBehindLiveHeadInSeconds = delayBehindLiveHeadInSeconds;
    }

    public int getNativeHeapMaxSizeInBytes() {
        return mNativeHeapMaxSizeInBytes;
    }

    public void setNativeHeapMaxSizeInBytes(final int nativeHeapMaxSizeInBytes) {
        mNativeHeapMaxSizeInBytes = nativeHeapMaxSizeInBytes;
    }

    public int getNativeHeapUsedSizeInBytes() {
        return mNativeHeapUsedSizeInBytes;
    }

    public void setNativeHeapUsedSizeInBytes(final int nativeHeapUsedSizeInBytes) {
        mNativeHeapUsedSizeInBytes = nativeHeapUsedSizeInBytes;
        // tryAcquire does not block; the first call gets a permit, and later calls get one again
        // only after about 10 seconds, so most updates store the value without logging. The log
        // shows the max size last set, so it reads 0 MB if setNativeHeapMaxSizeInBytes was never
        // called.
        if (mRateLimiter.tryAcquire()) {
            logPlayerMemoryStats();
        }
    }

    public int getNativeHeapAvailableSizeInBytes() {
        return mNativeHeapAvailableSizeInBytes;
    }

    public void setNativeHeapAvailableSizeInBytes(final int nativeHeapAvailableSizeInBytes) {
        mNativeHeapAvailableSizeInBytes = nativeHeapAvailableSizeInBytes;
    }

    @Nullable
    public String getDeviceProfileName() {
        return mProfile.getDeviceProfileName();
    }

    /**
     * Holder is loaded on the first call here, so the instance is created then, and JVM class
     * initialization builds it only once even when threads race.
     */
    public static DeviceResources getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Wires in the process Runtime, the 10-second rate limiter and the configuration profile
     * singleton.
     */
    private DeviceResources() {
        this(Runtime.getRuntime(), RateLimiter.create(FREQUENCY_10_SEC_RATE), ThirdPartyConfigurationProfile.getInstance());
    }

    private void logPlayerMemoryStats() {
        // Used heap is totalMemory minus freeMemory; with a total of 64 MB and 24 MB free this
        // logs 40.00 MB against maxMemory.
        final String javaHeapLogMsg = String.format(Locale.US, "Java heap: %.2f MB / %.2f MB",
                DataUnit.BYTES.toMegaBytes(mRuntime.totalMemory() - mRuntime.freeMemory()),
                DataUnit.BYTES.toMegaBytes(mRuntime.maxMemory()));
        final String nativeHeapLogMsg = String.format(Locale.US, "Native heap: %.2f MB / %.2f MB",
                DataUnit.BYTES.toMegaBytes(mNativeHeapUsedSizeInBytes),
                DataUnit.BYTES.toMegaBytes(mNativeHeapMaxSizeInBytes));
        PlayerDLog.devf("PlayerMemoryStats: %s | %s", javaHeapLogMsg, nativeHeapLogMsg);
    }

    public float getCurrentApplicationMemoryUsageInMB() {
        // Same used-heap computation as the log: memory taken by objects within the heap already
        // reserved.
        final long usedMemoryInBytes = mRuntime.totalMemory() - mRuntime.freeMemory();
        return DataUnit.BYTES.toMegaBytes(usedMemoryInBytes);
    }

    public float getApplicationMaxHeapSizeMaxHeapSizeInMB() {
        return DataUnit.BYTES.toMegaBytes(mRuntime.maxMemory());
    }

    @Nullable
    public String getMemoryUsageAsJsonString() {
        // Wraps appendMemoryInformationToJsonObject and turns a JSONException into a logged
        // warning and a null result instead of throwing.
        final JSONObject jsonObj = new JSONObject();

        try {
            appendMemoryInformationToJsonObject(jsonObj);
        } catch (final JSONException e) {
            PlayerDLog.warnf("Could not create create json format of the memory portion of device resources: %s", e);
            return null;
        }

        return jsonObj.toString();
    }

    /**
     * Writes into the caller's object and returns that same object; existing javaHeap or
     * nativeHeap keys are replaced, and a null argument throws NullPointerException.
     */
    public JSONObject appendMemoryInformationToJsonObject(@Nonnull final JSONObject jsonObj) throws JSONException {
        Preconditions.checkNotNull(jsonObj, "jsonObj");

        // Used size keeps two decimals and the max is rounded, so 40.5 MB used of 256 MB gives
        // "40.50(256) MB"; Locale.US keeps the dot as decimal separator on any device locale.
        final String javaMemoryStats = String.format(Locale.US, "%.2f(%.0f) MB",
                getCurrentApplicationMemoryUsageInMB(), getApplicationMaxHeapSizeMaxHeapSizeInMB());
        jsonObj.put(JAVA_MEMINFO, javaMemoryStats);

        final String nativeMemoryStats = String.format(Locale.US, "%.2f(%.0f) MB",
                DataUnit.BYTES.toMegaBytes(getNativeHeapUsedSizeInBytes()),
                DataUnit.BYTES.toMegaBytes(getNativeHeapMaxSizeInBytes()));
        jsonObj.put(NATIVE_MEMINFO, nativeMemoryStats);

        return jsonObj;
    }

    @Nullable
    public HeuristicAlgorithm getHeuristicAlgorithm() {
        return mHeuristicAlgorithm;
    }

    public void setHeuristicAlgorithm(@Nonnull final HeuristicAlgorithm heuristicAlgorithm) {
        mHeuristicAlgorithm = heuristicAlgorithm;
    }

    @Nonnull
    public String getTimeoutStrategy() {
        return mTimeoutStrategy;
    }

    /**
     * A null value is rejected; the field starts as an empty string.
     */
    public void setTimeoutStrategy(@Nonnull final String timeoutStrategy) {
        Preconditions.checkNotNull(timeoutStrategy, "timeoutStrategy");

        mTimeoutStrategy = timeoutStrategy;
    }

    @Nonnull
    public String getReviewProgressStrategy() {
        return mReviewProgressStrategy;
    }

    public void setReviewProgressStrategy(@Nonnull final String reviewProgressStrategy) {
        Preconditions.checkNotNull(reviewProgressStrategy, "reviewProgressStrategy");

        mReviewProgressStrategy = reviewProgressStrategy;
    }

    @Nonnull
    public String getTunneledPlaybackInfo() {
        return mTunneledPlaybackInfo;
    }

    /**
     * Replaces the "NA" default; null is rejected.
     */
    public void setTunneledPlaybackInfo(@Nonnull final String tunneledPlaybackInfo) {
        Preconditions.checkNotNull(tunneledPlaybackInfo, "tunneledPlaybackInfo");

        mTunneledPlaybackInfo = tunneledPlaybackInfo;
    }

    public double getDesiredQualityScore() {
        return mDesiredQualityScore;
    }

    /**
     * Stored as given with no range check.
     */
    public void setDesiredQualityScore(final double desiredQualityScore) {
        mDesiredQualityScore = desiredQualityScore;
    }

    private static class Holder {

        /**
         * Built when Holder is first touched, which happens only through getInstance.
         */
        private static DeviceResources INSTANCE = new DeviceResources();
    }
}
