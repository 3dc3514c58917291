/*
 * Collects the switches and tuning values for playback metric reporting in one lazily built
 * singleton. Each instance field registers a configuration key and its default through the factory
 * methods inherited from MediaConfigBase. Each getter returns its field's getValue(), so callers
 * see whatever the configuration layer yields at call time; nothing is copied or cached here.
 * Callers reach the object only through getInstance(), and the private constructor prevents any
 * other instance, so each key is registered once.
 */
package com.amazon.avod.pmet;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Config for PMET reporting.
 */
public class PlaybackPmetReportingConfig extends MediaConfigBase {
    /**
     * Fixed, immutable set of four CDN names, built once at class load. Being static, it sits
     * outside the per-instance configuration values and cannot be changed through a configuration
     * key.
     */
    private static final ImmutableSet<String> PMET_CDN_PIVOTS_ALLOWLIST =
            ImmutableSet.of("Cloudfront",
                            "Akamai",
                            "Limelight",
                            "Level3");

    /**
     * Fixed, immutable set of twenty origin identifiers, also static and independent of any key.
     * Guava's ImmutableSet keeps insertion order, so the listed order is the iteration order.
     */
    private static final ImmutableSet<String> PMET_ORIGIN_PIVOTS_SAFELIST =
            ImmutableSet.of("IAD_US_IAD_1",
                            "IAD_US_IAD_2",
                            "PDX_US_IAD_1",
                            "PDX_US_IAD_2",
                            "IAD_ROW_IAD_1",
                            "IAD_ROW_IAD_2",
                            "DUB_ROW_IAD_1",
                            "DUB_ROW_IAD_2",
                            "MIDAS_IAD_IAD_1",
                            "MIDAS_IAD_IAD_2",
                            "MIDAS_PDX_PDX_1",
                            "MIDAS_PDX_PDX_2",
                            "MIDAS_DUB_PDX_1",
                            "MIDAS_DUB_PDX_2",
                            "MIDAS_FRA_IAD_2",
                            "MIDAS_FRA_IAD_1",
                            "MIDAS_NRT_IAD_1",
                            "MIDAS_NRT_IAD_2",
                            "OTTB_IAD_1",
                            "OTTB_IAD_2");

    /**
     * Singleton helper.
     */
    public static PlaybackPmetReportingConfig getInstance() {
        // Touching SingletonHolder here is what triggers construction, so the instance and every
        // configuration value below are created lazily, on the first call.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Instance fields are initialised in declaration order while the singleton is constructed, so
     * every key below is registered before getInstance() first returns. This flag defaults to
     * false.
     */
    private final ConfigurationValue<Boolean> mIsBufferingEventPmetReportingEnabled =
            newBooleanConfigValue("playback_isBufferingEventPmetReportingEnabled_2",
                    false);

    private final ConfigurationValue<Boolean> mIsBufferingAnalysisPmetReportingEnabled =
            newBooleanConfigValue("playback_isBufferingAnalysisPmetReportingEnabled_2",
                    false);

    /**
     * Defaults to false. The interval and priority values that follow are separate keys and are
     * read independently of this switch.
     */
    private final ConfigurationValue<Boolean> mIsPlaybackSessionsPmetReportingEnabled =
            newBooleanConfigValue("playback_isPlaybackSessionsPmetReportingEnabled_2",
                    false);

    /**
     * Integer whose key names minutes as its unit, with a default of 5. The getter hands it back
     * unchanged as an int, so no conversion to another unit is done in this class.
     */
    private final ConfigurationValue<Integer> mPlaybackSessionsReportingEventDefaultInterval =
            newIntConfigValue("playbackSessionsReportingEventDefaultIntervalMins", 5);

    private final ConfigurationValue<Boolean> mIsPlaybackSessionsPmetReportingHighPriority =
            newBooleanConfigValue("playback_isPlaybackSessionsPmetReportingHighPriority_2",
                    false);

    private final ConfigurationValue<Boolean> mIsPmetReportingCdnOriginPivotsEnabled =
            newBooleanConfigValue("playback_isPmetReportingCdnOriginPivotsEnabled_2",
                    false);

    private final ConfigurationValue<Boolean> mIsPmetReportingVodOriginPivotsEnabled =
            newBooleanConfigValue("playback_isPmetReportingVodOriginPivotsEnabled_2",
                    false);

    private final ConfigurationValue<Boolean> mIsFragmentDownloadPmetReportingEnabled =
            newBooleanConfigValue("playback_isFragmentDownloadPmetReportingEnabled_2", false);

    /**
     * Unlike the earlier keys that end in _2, this switch and the subtitle-metrics, rapid-recap,
     * ad-error, ad and start-from-beginning switches after it all default to true.
     */
    private final ConfigurationValue<Boolean> mIsSubtitleErrorPmetReportingEnabled =
            newBooleanConfigValue("playback_isSubtitleErrorPmetReportingEnabled", true);

    private final ConfigurationValue<Boolean> mIsSubtitleMetricsPmetReportingEnabled =
            newBooleanConfigValue("playback_isSubtitleMetricsPmetReportingEnabled", true);

    private final ConfigurationValue<Boolean> mIsRapidRecapMetricsPmetReportingEnabled =
            newBooleanConfigValue("playback_isRapidRecapMetricsPmetReportingEnabled", true);

    private final ConfigurationValue<Boolean> mIsAdErrorPmetReportingEnabled =
            newBooleanConfigValue("playback_isAdErrorPmetReportingEnabled", true);

    private final ConfigurationValue<Boolean> mIsAdOriginPmetReportingEnabled =
            newBooleanConfigValue("playback_isAdPmetReportingEnabled", true);

    private final ConfigurationValue<Boolean> mIsStartFromBeginningPmetReportingEnabled =
            newBooleanConfigValue("playback_iStartFromBeginningdPmetReportingEnabled", true);

    /**
     * Returns to a default of false, as do the fragment-quality switch that follows and the
     * earlier fragment-download switch; all three keys carry the _2 suffix.
     */
    private final ConfigurationValue<Boolean> mIsManifestDownloadPmetReportingEnabled =
            newBooleanConfigValue("playback_isManifestDownloadPmetReportingEnabled_2", false);

    private final ConfigurationValue<Boolean> mIsFragmentQualityPmetReportingEnabled =
            newBooleanConfigValue("playback_isFragmentQualityPmetReportingEnabled_2", false);

    /**
     * The core-metrics and secondary-metrics title ID pivot switches are two separate keys, both
     * false by default. The allowlist below is read on its own and is not gated by either switch
     * in this class.
     */
    private final ConfigurationValue<Boolean> mIsPmetReportingCoreMetricsTitleIdPivotEnabled =
            newBooleanConfigValue("playback_isPmetReportingCoreMetricsTitleIdPivotEnabled_2",
                    false);

    private final ConfigurationValue<Boolean> mIsPmetReportingSecondaryMetricsTitleIdPivotEnabled =
            newBooleanConfigValue("playback_isPmetReportingSecondaryMetricsTitleIdPivotEnabled_2",
                    false);

    /**
     * Read as a set of strings by splitting the raw configuration value on commas. TitleIdPivot
     * accepts a Set<String> of this kind as its allowlist.
     */
    private final ConfigurationValue<Set<String>> mPmetTitleIdPivotsAllowlist =
            newStringSetConfigValue("playback_pmetTitleIdPivotsWhitelist", "", ",");

    private final ConfigurationValue<Boolean> mIsFragmentURLResolutionErrorsPmetReportingEnabled =
            newBooleanConfigValue("playback_fragmentURLResolutionErrorsPmetReportingEnabled", true);

    /**
     * Defaults to false. The interval below is a separate value, and its getter returns it whether
     * or not this switch is on.
     */
    private final ConfigurationValue<Boolean> mIsPeriodicMemoryInfoUpdateEnabled =
            newBooleanConfigValue("playback_isPeriodicMemoryInfoUpdateEnabled_2", false);

    /**
     * The default is a 60-second TimeSpan, and TimeUnit.SECONDS is passed as the unit for a
     * configured value. The getter returns a TimeSpan, not a raw number.
     */
    private final TimeConfigurationValue mPeriodicMemoryInfoUpdateIntervalInSecond =
            newTimeConfigurationValue("playback_periodicMemoryInfoUpdateIntervalInSecond",
                              TimeSpan.fromSeconds(60),
                              TimeUnit.SECONDS);

    private final ConfigurationValue<Boolean> mIsMemoryUtilizationPmetReportingEnabled =
            newBooleanConfigValue("playback_isMemoryUtilizationPmetReportingEnabled_2", false);

    /**
     * The operation, status and eviction cache switches are three independent keys, and all
     * default to true.
     */
    private final ConfigurationValue<Boolean> mIsCacheOperationPmetReportingEnabled =
            newBooleanConfigValue("playback_isCacheOperationPmetReportingEnabled", true);
    private final ConfigurationValue<Boolean> mIsCacheStatusPmetReportingEnabled =
            newBooleanConfigValue("playback_isCacheStatusPmetReportingEnabled", true);
    private final ConfigurationValue<Boolean> mIsCacheEvictionPmetReportingEnabled =
            newBooleanConfigValue("playback_isCacheEvicitonPmetReportingEnabled", true);

    private final ConfigurationValue<Boolean> mIsUpscalerPmetReportingEnabled =
            newBooleanConfigValue("playback_isUpscalerPmetReportingEnabled", true);

    private final ConfigurationValue<Boolean> mIsLiveLookbackPolicyReportingEnabled =
            newBooleanConfigValue("playback_isLiveLookbackPolicyReportingEnabled", true);

    private final ConfigurationValue<Boolean> mIsAudioTrackRecoveryReportingEnabled =
            newBooleanConfigValue("playback_isAudioTrackRecoveryReportingEnabled", true);

    private final ConfigurationValue<Boolean> mIsAudioTrackChangeEventReportingEnabled =
            newBooleanConfigValue("playback_isAudioTrackChangeEventReportingEnabled",true);

    /**
     * Among the switches from the upscaler one to the end of the list, this is the only one that
     * defaults to false.
     */
    private final ConfigurationValue<Boolean> mIsSelectedBitrateReportingEnabled =
            newBooleanConfigValue("playback_isSelectedBitrateReportingEnabled", false);

    private final ConfigurationValue<Boolean> mIsVODAdBeaconReportingEnabled =
            newBooleanConfigValue("playback_isVODAdBeaconReportingEnabled", true);

    private final ConfigurationValue<Boolean> mIsCardStitchingReportingEnabled =
            newBooleanConfigValue("playback_isCardStitchingReportingEnabled", true);

    private final ConfigurationValue<Boolean> mIsSkipSceneReportingEnabled =
            newBooleanConfigValue("playback_isSkipSceneReportingEnabled", true);

    private final ConfigurationValue<Boolean> mIsDownloadsMetricsReportingEnabled =
            newBooleanConfigValue("playback_isDownloadsMetricsReportingEnabled", true);

    /**
     * Disabled constructor required for singleton pattern.
     */
    private PlaybackPmetReportingConfig() { }

    /**
     * Each boolean getter returns its field's Boolean unboxed. A null value would therefore throw
     * NullPointerException here rather than read as false.
     */
    public boolean isBufferingEventPmetReportingEnabled() {
        return mIsBufferingEventPmetReportingEnabled.getValue();
    }

    public boolean isBufferingAnalysisPmetReportingEnabled() {
        return mIsBufferingAnalysisPmetReportingEnabled.getValue();
    }

    public boolean isPlaybackSessionsPmetReportingEnabled() {
        return mIsPlaybackSessionsPmetReportingEnabled.getValue();
    }

    /**
     * Unboxes the Integer, with the same null caveat as the boolean getters. The value is a count
     * of minutes: the default 5 means 300000 ms once the caller converts it.
     */
    public int getPlaybackSessionsReportingEventDefaultIntervalMins() {
        return mPlaybackSessionsReportingEventDefaultInterval.getValue();
    }

    public boolean isPlaybackSessionsPmetReportingHighPriority() {
        return mIsPlaybackSessionsPmetReportingHighPriority.getValue();
    }

    public boolean isPmetReportingCdnOriginPivotsEnabled() {
        return mIsPmetReportingCdnOriginPivotsEnabled.getValue();
    }

    public boolean isPmetReportingOriginPivotsEnabled() {
        return mIsPmetReportingCdnOriginPivotsEnabled.getValue();
    }

    public boolean isPmetReportingVodOriginPivotsEnabled() {
        return mIsPmetReportingVodOriginPivotsEnabled.getValue();
    }

    public boolean isFragmentDownloadPmetReportingEnabled() {
        return mIsFragmentDownloadPmetReportingEnabled.getValue();
    }

    public boolean isSubtitleErrorPmetReportingEnabled() {
        return mIsSubtitleErrorPmetReportingEnabled.getValue();
    }

    public boolean isAdErrorPmetReportingEnabled() {
        return mIsAdErrorPmetReportingEnabled.getValue();
    }

    public boolean isAdOriginPmetReportingEnabled() {
        return mIsAdOriginPmetReportingEnabled.getValue();
    }

    public boolean isStartFromBeginningPmetReportingEnabled() {
        return mIsStartFromBeginningPmetReportingEnabled.getValue();
    }

    public boolean isSubtitleMetricsPmetReportingEnabled() {
        return mIsSubtitleMetricsPmetReportingEnabled.getValue();
    }

    public boolean isRapidRecapMetricsPmetReportingEnabled() {
        return mIsRapidRecapMetricsPmetReportingEnabled.getValue();
    }

    public boolean isManifestDownloadPmetReportingEnabled() {
        return mIsManifestDownloadPmetReportingEnabled.getValue();
    }

    public boolean isFragmentQualityPmetReportingEnabled() {
        return mIsFragmentQualityPmetReportingEnabled.getValue();
    }

    public boolean isPmetReportingCoreMetricsTitleIdPivotEnabled() {
        return mIsPmetReportingCoreMetricsTitleIdPivotEnabled.getValue();
    }

    public boolean isPmetReportingSecondaryMetricsTitleIdPivotEnabled() {
        return mIsPmetReportingSecondaryMetricsTitleIdPivotEnabled.getValue();
    }

    @Nonnull
    public Set<String> getPmetTitleIdPivotsAllowlist() {
        return mPmetTitleIdPivotsAllowlist.getValue();
    }

    public boolean mIsFragmentURLResolutionErrorsPmetReportingEnabled() {
        return mIsFragmentURLResolutionErrorsPmetReportingEnabled.getValue();
    }

    public boolean isPeriodicMemoryInfoUpdateEnabled() {
        return mIsPeriodicMemoryInfoUpdateEnabled.getValue();
    }

    /**
     * Despite the InSecond name, the caller receives a TimeSpan and chooses its own unit when
     * reading it.
     */
    public TimeSpan getPeriodicMemoryInfoUpdateIntervalInSecond() {
        return mPeriodicMemoryInfoUpdateIntervalInSecond.getValue();
    }

    public boolean isMemoryUtilizationPmetReportingEnabled() {
        return mIsMemoryUtilizationPmetReportingEnabled.getValue();
    }

    /**
     * The remaining getters use the same pattern in one-line form. Note that
     * isSkipSceneMetricsReportingEnabled reads mIsSkipSceneReportingEnabled.
     */
    public boolean isCacheOperationPmetReportingEnabled() { return mIsCacheOperationPmetReportingEnabled.getValue(); }

    public boolean isCacheStatusPmetReportingEnabled() { return mIsCacheStatusPmetReportingEnabled.getValue(); }

    public boolean isCacheEvictionPmetReportingEnabled() { return mIsCacheEvictionPmetReportingEnabled.getValue(); }

    public boolean isUpscalerPmetReportingEnabled() { return mIsUpscalerPmetReportingEnabled.getValue(); }

    public boolean isLiveLookbackPolicyReportingEnabled() {
        return mIsLiveLookbackPolicyReportingEnabled.getValue();
    }

    public boolean isAudioTrackRecoveryReportingEnabled() { return mIsAudioTrackRecoveryReportingEnabled.getValue(); }

    public boolean isAudioTrackChangeEventReportingEnabled(){ return mIsAudioTrackChangeEventReportingEnabled.getValue();}

    public boolean isSelectedBitrateReportingEnabled() { return mIsSelectedBitrateReportingEnabled.getValue(); }

    public boolean isVODAdBeaconReportingEnabled() { return mIsVODAdBeaconReportingEnabled.getValue(); }

    public boolean isCardStitchingReportingEnabled() { return mIsCardStitchingReportingEnabled.getValue(); }

    public boolean isSkipSceneMetricsReportingEnabled() { return mIsSkipSceneReportingEnabled.getValue(); }

    public boolean isDownloadsMetricsReportingEnabled() { return mIsDownloadsMetricsReportingEnabled.getValue(); }

    /**
     * The JVM runs this holder's static initialiser exactly once, on first access from
     * getInstance(). Its class-initialisation guarantee makes the lazy creation thread-safe
     * without locking.
     */
    private static class SingletonHolder {
        private static final PlaybackPmetReportingConfig INSTANCE =
                new PlaybackPmetReportingConfig();
    }
}
