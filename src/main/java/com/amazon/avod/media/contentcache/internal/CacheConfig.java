/*
 * Supplies the content cache's tunable settings from one shared singleton, with each getter
 * reading its configuration value on every call so a new setting takes effect without rebuilding
 * the object. Most getters return a single value, but a few combine or convert them. Purging of
 * null-download-time records needs both a server flag and an internal flag. Clearing at startup is
 * driven by comparing a server version number with an internal one, and the caller must then call
 * updateClearCacheInternalConfigVersion so the clear is not repeated. Cache duration comes from
 * the smooth-streaming playback settings, not from a key of its own.
 */
package com.amazon.avod.media.contentcache.internal;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Config control for the whisper cache.
 */
public class CacheConfig extends MediaConfigBase {
    /**
     * The only instance, since the constructor is private; every caller shares its values and the
     * two internal values it writes.
     */
    public static final CacheConfig INSTANCE = new CacheConfig();

    /**
     * Captured from the other config singleton at construction and used only by
     * getDurationToCache.
     */
    private final SmoothStreamingPlaybackConfig mSmoothStreamingPlaybackConfig = SmoothStreamingPlaybackConfig.INSTANCE;

    /**
     * Default MEDIUM; the enum class is passed so a stored string can be mapped back to a
     * MediaQuality constant.
     */
    private final ConfigurationValue<MediaQuality> mQualityToCache = newEnumConfigValue(
            "cache_qualityToCache", MediaQuality.MEDIUM, MediaQuality.class);
    private final ConfigurationValue<Integer> mMaxCacheRecords = newIntConfigValue(
            "cache_maxNumRecords", 200);
    /**
     * Stored in megabytes and converted to bytes by getMinimalFreeSpaceInBytes, so any caller
     * comparing free space must work in bytes.
     */
    private final ConfigurationValue<Long> mMinFreeSpaceMB = newLongConfigValue(
            "cache_minFreeSpaceMB", 1024L);
    /**
     * Stored in megabytes and handed out in kilobytes by getMaxCacheSizeInKb.
     */
    private final ConfigurationValue<Long> mMaxCacheSizeMB = newLongConfigValue(
            "cache_maxCacheSizeMB_2", 500L);
    private final ConfigurationValue<Integer> mMaxNumberOfTries = newIntConfigValue(
            "cache_maxNumberOfTries", 5);
    private final ConfigurationValue<Boolean> mShouldBlockCachingOnForegroundApplication = newBooleanConfigValue(
            "cache_shouldBlockCachingOnForegroundApplication_2", false);
    /**
     * Read as a set split on semicolons, so one stored string can hold several prefixes; the
     * default holds a single prefix.
     */
    private final ConfigurationValue<Set<String>> mForegroundApplicationPrefixAllowlist =
            newSemicolonDelimitedStringSetConfigurationValue(
                    "cache_foregroundApplicationPrefixWhitelist", new String[]{"com.amazon"});
    /**
     * Default 120 hours (five days), with seconds as the unit argument.
     */
    private final TimeConfigurationValue mTimeToLive= newTimeConfigurationValue(
            "cache_TimeToLiveSeconds", TimeSpan.fromHours(120L), TimeUnit.SECONDS);
    /**
     * Default of two hours, far shorter than the general time-to-live.
     */
    private final TimeConfigurationValue mTimeToLiveForAuxillaryEnabledContents = newTimeConfigurationValue(
            "cache_TimeToLiveSecondsForAuxillariesEnabledContents", TimeSpan.fromHours(2L), TimeUnit.SECONDS);
    private final TimeConfigurationValue mExpirationCheckFrequency = newTimeConfigurationValue(
            "cache_TimeToLiveCheckSeconds", TimeSpan.fromHours(1L), TimeUnit.SECONDS);
    /**
     * This value and the live cache timings below use minutes as the unit argument, while the
     * entries above use seconds.
     */
    private final TimeConfigurationValue mTimeIntervalToReportCacheMetrics = newTimeConfigurationValue(
            "cache_TimeToReportNumberOfTitlesAndMemoryCachedMinutes", TimeSpan.fromMinutes(60L), TimeUnit.MINUTES);

    private final ConfigurationValue<Boolean> mShouldBlockCachingOfUnownedContent = newBooleanConfigValue(
            "cache_shouldBlockCachingOfUnownedContent", true);
    private final ConfigurationValue<Boolean> mIsRecordExpiryValidationEnabled = newBooleanConfigValue(
            "cache_isRecordExpiryValidationEnabled", true);
    private final ConfigurationValue<Boolean> mIsLiveCachePeriodicExpiryCheckEnabled = newBooleanConfigValue(
            "liveCache_isPeriodicExpiryCheckEnabled", true);
    private final TimeConfigurationValue mLiveExpirationCheckFrequency = newTimeConfigurationValue(
            "liveCache_timeToLiveCheckMinutes", TimeSpan.fromMinutes(60L), TimeUnit.MINUTES);
    private final TimeConfigurationValue mLiveTimeToLive = newTimeConfigurationValue(
            "liveCache_timeToLiveMinutes", TimeSpan.fromMinutes(60L), TimeUnit.MINUTES);
    /**
     * Default sixty seconds, much shorter than the sixty-minute live cache time-to-live above.
     */
    private final TimeConfigurationValue mLiveSessionTimeToLive = newTimeConfigurationValue(
            "liveCache_sessionTimeToLiveSeconds", TimeSpan.fromSeconds(60.0), TimeUnit.SECONDS);
    private final ConfigurationValue<Boolean> mIsTimeToLiveEvictionEnabled = newBooleanConfigValue(
            "liveCache_isTimeToLiveEvictionEnabled", true);
    private final ConfigurationValue<Boolean> mShouldCacheLiveContentSessions = newBooleanConfigValue(
            "liveCache_shouldCacheContentSessions", true);
    private final ConfigurationValue<Integer> mMaxCachedLiveContentSessionCount = newIntConfigValue(
            "liveCache_maxCachedContentSessionCount", 2);
    private final ConfigurationValue<Integer> mLiveMaxNumberOfTries = newIntConfigValue(
            "liveCache_maxTryCount", 2);
    private final ConfigurationValue<Boolean> mUseCacheDirectoryFileSize = newBooleanConfigValue(
            "cache_useCacheDirectoryFileSize", true);
    private final ConfigurationValue<Boolean> mShareOfflineKeyId = newBooleanConfigValue(
            "cache_shareOfflineKeyId", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldEnableAuxCacheKeyTTL = newBooleanConfigValue(
            "cache_isAuxCacheTTLEnabled", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldEnableAuxCacheKeyTTLOverride = newBooleanConfigValue(
            "cache_isAuxCacheTTLEnabledOverride", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldAllowEvictionDuringPlayback = newBooleanConfigValue(
            "cache_shouldAllowEvictionDuringPlayback", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsEPrivacyConsentValidationEnabled = newBooleanConfigValue(
            "cache_isEPrivacyConsentValidationEnabled", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mIsValidateRecordStateEnabled = newBooleanConfigValue(
            "cache_isValidateRecordStateEnabled", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldUseCorrelationIdInQuery = newBooleanConfigValue(
            "cache_shouldUseCorrelationIdInQuery", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldUpdateLastAccessTime = newBooleanConfigValue(
            "cache_shouldUpdateLastAccessTime", true, ConfigType.SERVER);
    /**
     * Both this server flag and the internal flag below must be true for
     * shouldPurgeNullDownloadTimeRecords to return true.
     */
    private final ConfigurationValue<Boolean> mShouldPurgeNullDownloadTimeRecordsServerConfig = newBooleanConfigValue(
            "cache_shouldPurgeNullDownloadTimeRecords", true, ConfigType.SERVER);
    /**
     * This is the only flag in the class that code here writes, through
     * disablePurgeOfNullDownloadTimeRecords.
     */
    private final ConfigurationValue<Boolean> mShouldPurgeNullDownloadTimeRecordsInternalConfig = newBooleanConfigValue(
            "cache_shouldPurgeNullDownloadTimeRecordsInternal", true, ConfigType.INTERNAL);
    /**
     * Compared with the internal version below; both default to 0, so with no server setting they
     * match and no startup clear happens.
     */
    private final ConfigurationValue<Integer> mClearCacheServerConfigVersion = newIntConfigValue(
            "cache_clearCacheServerConfigVersion", 0, ConfigType.SERVER);
    private final ConfigurationValue<Integer> mClearCacheInternalConfigVersion = newIntConfigValue(
            "cache_clearCacheInternalConfigVersion", 0, ConfigType.INTERNAL);
    private final ConfigurationValue<Boolean> mShouldUseServerSideTTLForVODPlaybackUrls = newBooleanConfigValue(
            "cache_shouldUseServerSideTTLForVODPlaybackUrls", true, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldUpdateAudioVideoUrlsForFeature = newBooleanConfigValue(
            "cache_shouldUpdateAudioVideoUrlsForFeature", false, ConfigType.SERVER);
    private final ConfigurationValue<Boolean> mShouldReuseSimilarRecordsForFeature = newBooleanConfigValue(
            "cache_shouldReuseSimilarRecordsForFeature", false, ConfigType.SERVER);

    private CacheConfig() {
        //Singleton
    }

    public boolean getShouldUseServerSideTTLForVODPlaybackUrls() {
        return mShouldUseServerSideTTLForVODPlaybackUrls.getValue();
    }

    public boolean shouldUseCorrelationIdInQuery() {
        return mShouldUseCorrelationIdInQuery.getValue();
    }

    public boolean isRecordExpiryValidationEnabled() {
        return mIsRecordExpiryValidationEnabled.getValue();
    }

    public boolean isEPrivacyConsentValidationEnabled() {
        return mIsEPrivacyConsentValidationEnabled.getValue();
    }

    public boolean isValidateRecordStateEnabled() {
        return mIsValidateRecordStateEnabled.getValue();
    }

    public boolean isLiveCachePeriodicExpiryCheckEnabled() {
        return mIsLiveCachePeriodicExpiryCheckEnabled.getValue();
    }

    public TimeSpan getLiveExpirationCheckFrequency() {
        return mLiveExpirationCheckFrequency.getValue();
    }

    @Nonnull
    public TimeSpan getTimeToLive() {
        return mTimeToLive.getValue();
    }

    @Nonnull
    public TimeSpan getTimeToLiveForAuxillaryEnabledContents() {
        return mTimeToLiveForAuxillaryEnabledContents.getValue();
    }

    public boolean shouldCacheLiveContentSessions() {
        return mShouldCacheLiveContentSessions.getValue();
    }

    public int getMaxCachedLiveContentSessionCount() {
        return mMaxCachedLiveContentSessionCount.getValue();
    }

    @Nonnull
    public TimeSpan getLiveTimeToLive() {
        return mLiveTimeToLive.getValue();
    }

    @Nonnull
    public TimeSpan getLiveSessionTimeToLive() {
        return mLiveSessionTimeToLive.getValue();
    }

    public boolean isTimeToLiveEvictionEnabled() {
        return mIsTimeToLiveEvictionEnabled.getValue();
    }

    public int getLiveMaxNumberOfTries() {
        return mLiveMaxNumberOfTries.getValue();
    }

    public TimeSpan getExpirationCheckFrequency() {
        return mExpirationCheckFrequency.getValue();
    }

    @Nonnull
    public TimeSpan getDurationToCache() {
        // Not backed by a key in this class; the duration comes from the smooth-streaming playback
        // config.
        return mSmoothStreamingPlaybackConfig.getRequiredCacheSizeForWhisperCache();
    }

    public MediaQuality getQualityToCache()
    {
        return mQualityToCache.getValue();
    }

    public int getMaxNumberOfCacheRecords() {
        return mMaxCacheRecords.getValue();
    }

    public long getMinimalFreeSpaceInBytes() {
        // Converts the stored megabyte count to bytes through DataUnit, and returns a long so
        // large megabyte counts are not cut down to int.
        return DataUnit.MEGABYTES.toBytes(mMinFreeSpaceMB.getValue());
    }

    public long getMaxCacheSizeInKb() {
        // The cast narrows the kilobyte value from DataUnit to long, so any fractional kilobyte is
        // dropped.
        return (long)DataUnit.MEGABYTES.toKiloBytes(mMaxCacheSizeMB.getValue());
    }

    public int getMaxNumberOfTries() {
        return mMaxNumberOfTries.getValue();
    }

    public boolean shouldBlockCachingOnForegroundApplication() {
        return mShouldBlockCachingOnForegroundApplication.getValue();
    }

    public Set<String> getForegroundApplicationPrefixAllowlist() {
        return mForegroundApplicationPrefixAllowlist.getValue();
    }

    public TimeSpan getTimeIntervalToReportCacheMetrics() {
        return mTimeIntervalToReportCacheMetrics.getValue();
    }

    public boolean shouldBlockCachingOfUnownedContent() {
        return mShouldBlockCachingOfUnownedContent.getValue();
    }

    public boolean shouldUseCacheDirectoryFileSize() {
        return mUseCacheDirectoryFileSize.getValue();
    }

    public boolean getShareOfflineKeyId() {
        return mShareOfflineKeyId.getValue();
    }

    public boolean shouldUseAuxCacheTTL() {
        // Either flag alone turns aux TTL on, so the override can enable it while the main flag is
        // false. For example, main false and override true gives true, but it cannot disable it
        // when the main flag is true.
        return mShouldEnableAuxCacheKeyTTL.getValue() ||
                mShouldEnableAuxCacheKeyTTLOverride.getValue();
    }

    public boolean shouldAllowEvictionDuringPlayback() {
        return mShouldAllowEvictionDuringPlayback.getValue();
    }

    public boolean shouldUpdateLastAccessTime() {
        return mShouldUpdateLastAccessTime.getValue();
    }

    public boolean shouldPurgeNullDownloadTimeRecords() {

        // Logical AND: if the server flag is true and the internal flag is false, the result is
        // false. Once the internal flag is cleared, no server value can turn purging back on.
        return (mShouldPurgeNullDownloadTimeRecordsServerConfig.getValue() &&
                mShouldPurgeNullDownloadTimeRecordsInternalConfig.getValue());
    }

    public void disablePurgeOfNullDownloadTimeRecords() {

        // Writes false to the internal flag, which makes shouldPurgeNullDownloadTimeRecords return
        // false from then on, whatever the server flag says.
        mShouldPurgeNullDownloadTimeRecordsInternalConfig.updateValue(false);
    }

    public boolean shouldClearCacheOnStartup() {

        // intValue() compares the numbers themselves; comparing the two Integer objects with !=
        // would test object identity and could report a mismatch for equal values.
        if (mClearCacheServerConfigVersion.getValue().intValue() !=
                mClearCacheInternalConfigVersion.getValue().intValue()) {

            // For example, server version 3 and internal version 2 log this message and return
            // true.
            PlayerDLog.logf("Clearing cache on startup due server config: %d and internal config: %d version mismatch",
                    mClearCacheServerConfigVersion.getValue(), mClearCacheInternalConfigVersion.getValue());

            return true;
        }

        return false;
    }

    /**
     * Copies the server version into the internal one so that shouldClearCacheOnStartup returns
     * false until the server version changes again. Call it after the clear, otherwise every
     * startup clears the cache again.
     */
    public void updateClearCacheInternalConfigVersion() {

        mClearCacheInternalConfigVersion.updateValue(mClearCacheServerConfigVersion.getValue());
    }

    public boolean shouldUpdateAudioVideoUrlsForFeature() {

        return mShouldUpdateAudioVideoUrlsForFeature.getValue();
    }

    public boolean shouldReuseSimilarRecordsForFeature() {

        return mShouldReuseSimilarRecordsForFeature.getValue();
    }
}
