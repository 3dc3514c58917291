/*
 * Holds one shared set of download-service settings. Each setting is a ConfigurationValue made
 * with a key and a default, and each getter calls getValue when it runs. Most getters return their
 * value as is. The total thread pool, secondary pool and concurrency getters multiply by a factor
 * of 1 or 2 taken from PlaybackConfig. The primary pool size is derived from the other two. Two
 * feature switches, OkHttp and improved prioritizing, each have a second flag that decides whether
 * a weblab treatment or a plain config flag supplies the answer. Socket tagging is on when either
 * a knob or a config flag is set.
 */
package com.amazon.avod.media.downloadservice.internal;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.cloud9.android.knobs.Knobs;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * The constructor is private, so INSTANCE is the only object and every caller reads the same
 * registered values.
 */
public class DownloadServiceConfig extends MediaConfigBase {
    /**
     * The default User-Agent header used when making requests. This can be overridden by
     * changing {@code playback_cdnHttpUserAgent}.
     */
    public static final String DEFAULT_USER_AGENT = "AivAndroidPlayer/1.0 (AndroidDevice)";
    /**
     * Created during class initialisation. The constructor only registers values, so nothing here
     * depends on other config being ready.
     */
    public static final DownloadServiceConfig INSTANCE = new DownloadServiceConfig();
    public static final String HTTP_RESPONSE_CACHE_NAME = "DownloadServiceHttpResponseCache";
    
    /** Socket tag knobs key */ 
    private static final String SOCKET_TAG_KNOBS_KEY = "aiv_socket_tag_enabled";

    /**
     * Each field is a handle registered once in the constructor. The getters below read through it
     * each time rather than caching a result.
     */
    private final ConfigurationValue<Integer> mHttpConnectionTimeoutMilliseconds;
    private final ConfigurationValue<Integer> mHttpSocketTimeoutMilliseconds;
    private final ConfigurationValue<String> mHttpUserAgent;
    private final ConfigurationValue<String> mPingUrl;
    private final ConfigurationValue<Integer> mMaxConcurrentDownloads;
    private final ConfigurationValue<Integer> mDownloadServiceThreadPoolSize;
    private final ConfigurationValue<Integer> mDownloadServiceSecondaryThreadPoolSize;
    private final TimeConfigurationValue mDownloadServiceThreadPoolCoreThreadKeepAliveTime;
    /**
     * Despite its getter-like name, this is a field. It holds the sweep cadence returned by
     * getDownloadServiceTimeoutSweepCadence.
     */
    private final TimeConfigurationValue getDownloadServiceTimeoutSweepCadence;
    private final ConfigurationValue<Boolean> mAllowImmediateDownloads;
    private final ConfigurationValue<Boolean> mAdjustMaxConcurrentDownloadCount;
    private final ConfigurationValue<Boolean> mFailOnContentLengthMismatch;
    private final ConfigurationValue<Integer> mBandwidthAverageCount;
    private final TimeConfigurationValue mPrimaryBufferBeforeSecondaryDownloads;
    private final ConfigurationValue<Float> mLivePrimaryBufferFillRatioBeforeSecondaryDownloads;
    private final ConfigurationValue<Float> mBackgroundThrottleFactor;
    private final TimeConfigurationValue mMaxBackgroundThrottleDelay;
    private final ConfigurationValue<Boolean> mPingServerAfterDownloadFailure;
    private final TimeConfigurationValue mBandwidthLogTimeIntervalSeconds;
    private final ConfigurationValue<Boolean> mIsSocketTaggingEnabled;
    private final ConfigurationValue<Boolean> mShouldUseThrottledMeteringInputStream;
    private final TimeConfigurationValue mThrottledMeteringInputStreamTimeThreshold;
    private final ConfigurationValue<Boolean> mMTADownloadEnabled;
    private final ConfigurationValue<Boolean> mEnableDTIDInQueryParameters;
    private final ConfigurationValue<Long> mOfflineLicenseValidatorTTLMillis;
    private final ConfigurationValue<Boolean> mShouldRequestGzipCompression;
    private final ConfigurationValue<Boolean> mIsHttpResponseCacheEnabled;
    private final TimeConfigurationValue mHttpResponseCacheMaxAge;
    private final ConfigurationValue<Integer> mHttpResponseCacheSizeMB;
    private final ConfigurationValue<Boolean> mAreRequestTimeoutsStrictlyEnforced;
    private final ConfigurationValue<Boolean> mIsOkHttpForDownloadServiceEnabled;
    /**
     * When this weblab flag is true, which is its default, isOkHttpForDownloadServiceEnabled
     * ignores mIsOkHttpForDownloadServiceEnabled.
     */
    private final ConfigurationValue<Boolean> mIsOkHttpForDownloadServiceWeblabEnabled;
    private final ConfigurationValue<Boolean> mIsImprovedPrioritizingDownloadServiceEnabled;
    /**
     * This flag defaults to false, so by default mIsImprovedPrioritizingDownloadServiceEnabled
     * decides. That flag also defaults to false, so the secondary pool is 0 unless one of the two
     * is changed.
     */
    private final ConfigurationValue<Boolean> mIsImprovedPrioritizingDownloadServiceWeblabEnabled;

    private DownloadServiceConfig() {
        // Both HTTP timeouts default to 8000 ms. They are plain ints in milliseconds, not
        // TimeSpans.
        mHttpConnectionTimeoutMilliseconds = newIntConfigValue(
                "playback_cdnHttpConnectionTimeoutMilliseconds", 8000);
        mHttpSocketTimeoutMilliseconds = newIntConfigValue(
                "playback_cdnHttpSocketTimeoutMilliseconds", 8000);
        mHttpUserAgent = newStringConfigValue(
                "playback_cdnHttpUserAgent", DEFAULT_USER_AGENT);
        mPingUrl = newStringConfigValue(
                "playback_pingUrl_2", "https://connectivity.example/stub.html");
        // The base value is 2. getDownloadServiceMaxConcurrentDownloads may double it.
        mMaxConcurrentDownloads = newIntConfigValue(
                "playback_scheduledDownloadServiceMaxConcurrentDownloads", 2);
        // The base total is 12 threads. Both the primary and secondary sizes are derived from this
        // value scaled by getAdjustmentFactor.
        mDownloadServiceThreadPoolSize = newIntConfigValue(
                "playback_scheduledDownloadServiceNumberOfThreads", 12);
        mDownloadServiceSecondaryThreadPoolSize = newIntConfigValue(
                "playback_scheduledDownloadServiceNumberOfSecondaryThreads", 1);
        // Time settings pass a default TimeSpan and the unit the stored number is read in. A
        // configured 45 here means 45 seconds, while the next key is read in milliseconds.
        mDownloadServiceThreadPoolCoreThreadKeepAliveTime = newTimeConfigurationValue(
                "playback_scheduledDownloadServiceThreadPoolCoreThreadKeepAliveTimeSeconds",
                TimeSpan.fromSeconds(30), TimeUnit.SECONDS);
        getDownloadServiceTimeoutSweepCadence = newTimeConfigurationValue(
                "playback_scheduledDownloadServiceTimeoutSweepCadenceMillis",
                TimeSpan.fromMilliseconds(250), TimeUnit.MILLISECONDS);
        mAllowImmediateDownloads = newBooleanConfigValue(
                "playback_downloadServiceAllowImmediateDownloads", false);
        mAdjustMaxConcurrentDownloadCount = newBooleanConfigValue(
                "playback_adjustMaxConcurrentDownloadCount", false);
        mFailOnContentLengthMismatch = newBooleanConfigValue(
                "playback_downloadServiceFailOnContentLengthMismatch", true);
        mBandwidthAverageCount = newIntConfigValue(
                "playback_downloadServiceBandwidthAverageCount", 6);
        // Defaults to 20 seconds of primary buffer.
        mPrimaryBufferBeforeSecondaryDownloads = newTimeConfigurationValue(
                "playback_downloadServicePrimaryBufferBeforeSecondaryDownloadsSeconds", 
                TimeSpan.fromSeconds(20), TimeUnit.SECONDS);
        // Defaults to 0.8, meaning 80 percent of a known maximum primary buffer.
        mLivePrimaryBufferFillRatioBeforeSecondaryDownloads = newFloatConfigValue(
                "playback_livePrimaryBufferFillRatioBeforeSecondaryDownloads",
                0.8f);
        // A factor of 1.0 is the default, paired with a maximum background throttle delay of 4
        // seconds.
        mBackgroundThrottleFactor = newFloatConfigValue(
                "playback_downloadServiceBackgroundThrottleFactor", 1.0f);
        mMaxBackgroundThrottleDelay = newTimeConfigurationValue(
                "playback_MaxDownloadServiceBackgroundThrottleDelay", 
                TimeSpan.fromSeconds(4), TimeUnit.SECONDS);
        mPingServerAfterDownloadFailure = newBooleanConfigValue(
                "playback_pingServerAfterDownloadFailure", false);
        mBandwidthLogTimeIntervalSeconds = newTimeConfigurationValue("playback_BandwidthLogTimeIntervalSeconds",
                TimeSpan.fromSeconds(60), TimeUnit.SECONDS);
        mIsSocketTaggingEnabled = newBooleanConfigValue("playback_enableSocketTagging", false);
        mShouldUseThrottledMeteringInputStream = newBooleanConfigValue("playback_shouldUseThrottledMeteringInputStream", true);
        // Defaults to 500 ms. The value is read in milliseconds.
        mThrottledMeteringInputStreamTimeThreshold = newTimeConfigurationValue("playback_throttledMeteringInputStreamTimeThresholdMillis", 
                TimeSpan.fromMilliseconds(500), TimeUnit.MILLISECONDS);
        // This key and the license TTL key are the only ones registered with ConfigType.SERVER.
        // All other keys use the default type.
        mMTADownloadEnabled = newBooleanConfigValue("mta_download_enabled", true, ConfigType.SERVER);
        mEnableDTIDInQueryParameters = newBooleanConfigValue("playback_enableDTIDInQueryForManifestAndFragment", true);
        // The default is 30 minutes converted to milliseconds, which is 1,800,000.
        mOfflineLicenseValidatorTTLMillis = newLongConfigValue(
                "downloads_offline_license_validator_ttl_ms", 
                TimeUnit.MINUTES.toMillis(30), 
                ConfigType.SERVER);
        mShouldRequestGzipCompression = newBooleanConfigValue("playback_shouldRequestGzipCompression", true);
        mIsHttpResponseCacheEnabled = newBooleanConfigValue("playback_isHttpResponseCacheEnabled", true);
        // Read in minutes, with a default of 60 minutes. The cache size key beside it is a plain
        // int in megabytes, default 50.
        mHttpResponseCacheMaxAge = newTimeConfigurationValue("playback_httpResponseCacheMaxAgeMinutes", TimeSpan.fromMinutes(60), TimeUnit.MINUTES);
        mHttpResponseCacheSizeMB = newIntConfigValue("playback_httpResponseCacheSizeMB", 50);
        mAreRequestTimeoutsStrictlyEnforced = newBooleanConfigValue("playback_areRequestTimeoutsStrictlyEnforced", true);
        mIsOkHttpForDownloadServiceEnabled = newBooleanConfigValue("playback_isOkHttpForDownloadServiceEnabled", false);
        mIsOkHttpForDownloadServiceWeblabEnabled = newBooleanConfigValue("playback_isOkHttpForDownloadServiceWeblabEnabled", true);
        mIsImprovedPrioritizingDownloadServiceEnabled = newBooleanConfigValue("playback_isImprovedPrioritizingDownloadServiceEnabled", false);
        mIsImprovedPrioritizingDownloadServiceWeblabEnabled = newBooleanConfigValue("playback_isImprovedPrioritizingDownloadServiceWeblabEnabled", false);
    }
    
    /**
     * Returns the server-side value of {@code mta_download_enabled}.
     */
    public boolean isMTADownloadEnabled() {
        return mMTADownloadEnabled.getValue();
    }

    public float getBackgroundThrottleFactor() {
        return mBackgroundThrottleFactor.getValue();
    }

    public TimeSpan getMaxBackgroundThrottleDelay() {
        return mMaxBackgroundThrottleDelay.getValue();
    }

    public int getHttpConnectionTimeoutMilliseconds() {
        return mHttpConnectionTimeoutMilliseconds.getValue();
    }

    public int getHttpSocketTimeoutMilliseconds() {
        return mHttpSocketTimeoutMilliseconds.getValue();
    }
 
    public String getHttpUserAgent() {
        return mHttpUserAgent.getValue();
    }
    
    public int getDownloadServiceThreadPoolSize() {
        // Scaled by getAdjustmentFactor. The default 12 becomes 24 when the adjust flag is true
        // and embedded playback or live cache is enabled.
        return mDownloadServiceThreadPoolSize.getValue() * getAdjustmentFactor();
    }
    
    /**
     * @return the total thread pool size minus the number of secondary threads
     */
    public int getPrimaryDownloadServiceThreadPoolSize() {
        // Example: with improved prioritizing on and factor 2, the total is 24 and secondary is 2,
        // so primary is 22. With it off, secondary is 0 and primary equals the total.
        final int numSecondaryThreads = getSecondaryDownloadServiceThreadPoolSize();
        final int numPrimaryThreads = getDownloadServiceThreadPoolSize() - numSecondaryThreads;
        return numPrimaryThreads;
    }
    
    public int getSecondaryDownloadServiceThreadPoolSize() {
        /* In the case where the improved prioritizing thread pool is disabled, we want all threads to be in the primary group,
         * and we want 0 threads in the secondary pool */
        if (!this.isImprovedPrioritizingDownloadServiceEnabled()){
            return 0;
        }
        // Uses the same factor as the total pool, so the default 1 becomes 2 exactly when the
        // total doubles.
        return (mDownloadServiceSecondaryThreadPoolSize.getValue() * getAdjustmentFactor());
    }

    public int getDownloadServiceMaxConcurrentDownloads() {
        // The default 2 becomes 4 under the same conditions that double the thread pool.
        return mMaxConcurrentDownloads.getValue() * getAdjustmentFactor();
    }
    
    /**
     * Returns 2 only when the adjust flag is true and PlaybackConfig reports embedded playback or
     * live cache enabled; otherwise it returns 1. It runs again on every sizing getter call, so
     * the result follows whatever those settings report at that moment.
     */
    private int getAdjustmentFactor() {
        int factor = 1;
        // With the adjust flag false, PlaybackConfig is never consulted and the factor stays 1.
        if (mAdjustMaxConcurrentDownloadCount.getValue()) {
            PlaybackConfig config = PlaybackConfig.getInstance();
            if (config.isEmbeddedPlaybackEnabled() || config.isLiveCacheEnabled()) {
                factor = 2;
            }
        } 
        return factor;
    }

    public TimeSpan getPrimaryBufferBeforeSecondaryDownloads() {
        return mPrimaryBufferBeforeSecondaryDownloads.getValue();
    }
    
    public float getLivePrimaryBufferFillRatioBeforeSecondaryDownloads() {
        return mLivePrimaryBufferFillRatioBeforeSecondaryDownloads.getValue();
    }
    
    public TimeSpan getDownloadServiceThreadPoolCoreThreadKeepAliveTime() {
        return mDownloadServiceThreadPoolCoreThreadKeepAliveTime.getValue();
    }
    
    public TimeSpan getDownloadServiceTimeoutSweepCadence() {
        return getDownloadServiceTimeoutSweepCadence.getValue();
    }
    
    public int getBandwidthAverageCount() {
        return mBandwidthAverageCount.getValue();
    }
    
    public boolean shouldPingServerAfterDownloadFailure() {
        return mPingServerAfterDownloadFailure.getValue();
    }

    /**
     * Whether a DTID query parameter should be added for manifest and fragment requests.
     */
    public boolean shouldAddDTIDForManifestAndFragment() {
        return mEnableDTIDInQueryParameters.getValue();
    }

    /**
     * Whether to allow submission of immediate downloads.
     */
    public boolean allowImmediateDownloads() {
        return mAllowImmediateDownloads.getValue();
    }
    
    /**
     * whether to fail a download on finding a content length mismatch.
     */
    public boolean failOnContentLengthMismatch() {
        return mFailOnContentLengthMismatch.getValue();
    }
    
    /**
     * The URL to use when attempting to ping a particular server after a download failure.
     */
    public String getPingUrl() {
        return mPingUrl.getValue();
    }
    
    /**
     * The time interval between bandwidth data being logged.
     */
    public TimeSpan getBandwidthLogTimeIntervalSeconds() {
        return mBandwidthLogTimeIntervalSeconds.getValue();
    }
    
    /**
     * Controls enabling of socket tagging, either via knob or configuration.
     * @return If socket tagging is enabled 
     */    
    public boolean isSocketTaggingEnabled() {
        // The OR short-circuits, so the config flag is read only when the knob returns false. The
        // knob call passes false as its fallback.
        return Knobs.get(SOCKET_TAG_KNOBS_KEY, false) || mIsSocketTaggingEnabled.getValue();
    }

    /**
     * Controls whether a throttled or raw metering input stream should be used
     * @return true if throttled otherwise false
     */
    public boolean shouldUseThrottledMeteringInputStream() {
        return mShouldUseThrottledMeteringInputStream.getValue();
    }

    /**
     * @return the time threshold for the throttled metering input stream
     */
    @Nonnull
    public TimeSpan getThrottledMeteringInputStreamTimeThreshold() {
        return mThrottledMeteringInputStreamTimeThreshold.getValue();
    }
    
    /** 
     * Public getter for the offline license validator TTL in milliseconds
     */
    public long getOfflineLicenseValidatorTTLMillis() {
        return mOfflineLicenseValidatorTTLMillis.getValue();
    }
    
    /**
     * @return whether to request gzip compression on Download Service requests
     */
    public boolean shouldRequestGzipCompression() {
        return mShouldRequestGzipCompression.getValue();
    }
    
    /**
     * @return whether the HTTP response cache is enabled.
     */
    public boolean isHttpResponseCacheEnabled() {
        return mIsHttpResponseCacheEnabled.getValue();
    }
    
    /**
     * @return the maximum age of a cached HTTP response.
     */
    @Nonnull
    public TimeSpan getHttpResponseCacheMaxAge() {
        return mHttpResponseCacheMaxAge.getValue();
    }
    
    /**
     * @return the size in megabytes of the HTTP response cache.
     */
    public int getHttpResponseCacheSizeMB() {
        return mHttpResponseCacheSizeMB.getValue();
    }
    
    /**
     * @return whether request timeouts are strictly enforced
     */
    public boolean areRequestTimeoutsStrictlyEnforced() {
        return mAreRequestTimeoutsStrictlyEnforced.getValue();
    }
    
    /**
     * @return whether to use OkHttp rather than HttpUrlConnection for the download service.
     */
    public boolean isOkHttpForDownloadServiceEnabled() {
        // With the weblab flag set, the plain enable flag is not read at all.
        if (mIsOkHttpForDownloadServiceWeblabEnabled.getValue()) {
            final MobileWeblab okHttpForDownloadServiceWeblab = PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_OK_HTTP_FOR_DOWNLOAD_SERVICE_320669");
            // A missing weblab yields false. Any treatment other than C yields true, so every
            // non-control treatment counts as enabled.
            return okHttpForDownloadServiceWeblab != null && (okHttpForDownloadServiceWeblab.getCurrentTreatment() != WeblabTreatment.C);
        } else {
            return mIsOkHttpForDownloadServiceEnabled.getValue();
        }
    }

    /**
     * @return whether the improved prioritizing download service is enabled
     */
    public boolean isImprovedPrioritizingDownloadServiceEnabled() {
        // Same pattern as the OkHttp switch. getSecondaryDownloadServiceThreadPoolSize and
        // getPrimaryDownloadServiceThreadPoolSize depend on this answer, so flipping it moves
        // threads between the two pools.
        if (mIsImprovedPrioritizingDownloadServiceWeblabEnabled.getValue()) {
            final MobileWeblab improvedPrioritizingDownloadServiceWeblab = PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_IMPROVED_PRIORITIZING_DOWNLOAD_SERVICE_818190");
            // A missing weblab or treatment C gives false, which sets the secondary pool to 0.
            return improvedPrioritizingDownloadServiceWeblab != null && (improvedPrioritizingDownloadServiceWeblab.getCurrentTreatment() != WeblabTreatment.C);
        } else {
            return mIsImprovedPrioritizingDownloadServiceEnabled.getValue();
        }
    }

}
