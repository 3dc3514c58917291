/*
 * Holds the ads framework's tunable settings as one lazily created shared object. Each private
 * field registers a named configuration value with a default through the MediaConfigBase factory
 * methods. Each public accessor calls getValue() on its field at call time and keeps no copy of
 * the result. Most accessors pass that value straight through. A few combine it with other input:
 * offer-type and ad-system checks test membership in configured string sets, the seek offsets are
 * forced to zero for the SDK player, and the AdMaster accessors build a cue-point playlist or skip
 * info from settings. Callers reach everything through getInstance().
 */
package com.amazon.avod.media.ads.internal.config;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.atv.cuepoint.CuepointPlaylistMetadata;
import com.amazon.atv.cuepoint.ManifestFormat;
import com.amazon.atvplaybackresource.types.EntitlementType;
import com.amazon.avod.ads.api.AdSkipInfo;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.SerializationUtils;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Configuration object for the ads framework.
 */
public class AdsConfig extends MediaConfigBase {
    /** Singleton instance; see {@link AdsConfig#getInstance()}. */
    private static AdsConfig INSTANCE;

    /**
     * Offer-type name shared with callers as a constant, written in the same upper-case form as
     * the EntitlementType names used for the offer-type blocklist default.
     */
    public static final String OFFER_TYPE_AD_SUPPORTED = "AD_SUPPORTED";

    // Ad Master configuration values
    private static final int AD_MASTER_SKIP_SHOW_AFTER_SECONDS = 2;
    /**
     * Fixed, not configurable. Together with AD_MASTER_SKIP_SHOW_AFTER_SECONDS, these constants
     * are the only inputs besides the enabled flag that getAdSkipInfo() passes to AdSkipInfo.
     */
    private static final int AD_MASTER_SKIP_MINIMUM_AD_LENGTH = 0;
    /**
     * Boxed Long rather than a primitive; it goes straight into the AdSkipInfo constructor as the
     * last argument.
     */
    private static final Long AD_BUTTON_SHOW_TIME = 0L;

    /**
     * Stored and read in milliseconds; the default of 45 000 ms is 45 seconds, returned as a
     * TimeSpan by getPreloadDownloadTimeout().
     */
    private final TimeConfigurationValue mAdPreloadDownloadTimeout = newTimeConfigurationValue(
            "ads_preloadDownloadTimeoutMilliseconds",
            TimeSpan.fromMilliseconds(45000), TimeUnit.MILLISECONDS);

    /**
     * Parsed as a semicolon-separated list, so a value such as "a;b" yields the two-element set
     * {a, b}; the default is the empty string.
     */
    private final ConfigurationValue<Set<String>> mAllowlistUrls = newStringSetConfigValue(
            "ads_clickThroughWhitelist",
            "",
            ";");

    /**
     * Same semicolon format and empty default as the allowlist. The two sets are returned
     * independently by their accessors, and this class applies no precedence between them.
     */
    private final ConfigurationValue<Set<String>> mBlocklistUrls = newStringSetConfigValue(
            "ads_clickThroughBlacklist",
            "",
            ";");

    /**
     * The default names two domains separated by ';', producing a two-entry set unless the key is
     * overridden.
     */
    private final ConfigurationValue<Set<String>> mAllowedCookieDomains = newStringSetConfigValue(
            "ads_cookieDomainWhitelist",
            "retail.example;adserver.example",
            ";");

    /**
     * The default is 100 megabytes converted to bytes by DataUnit, so getCacheMaxSizeBytes()
     * returns a byte count, not megabytes.
     */
    private final ConfigurationValue<Long> mAdCacheMaxSizeBytes = newLongConfigValue(
            "ads_cacheSizeBytes",
            DataUnit.MEGABYTES.toBytes(100));

    /**
     * This key starts with "ad_" rather than the "ads_" used by most keys here; overrides must use
     * this exact spelling.
     */
    private final ConfigurationValue<Integer> mAdCacheBitrateKbps = newIntConfigValue(
            "ad_cacheBitrateKbps",
            5000);

    /**
     * A float multiplier with default 1.5, returned unchanged by getAdBreakBufferMillisFactor();
     * any arithmetic with it happens in the caller.
     */
    private final ConfigurationValue<Float> mAdBreakBufferMillisFactor = newFloatConfigValue(
            "ads_adBreakBufferMillisFactor",
            1.5f);

    /**
     * Integer count with default 3, returned unchanged by getAdBreakNumBuffersThreshold().
     */
    private final ConfigurationValue<Integer> mAdBreakNumBuffersThreshold = newIntConfigValue(
            "ads_adBreakNumBuffersThreshold",
            3);

    /**
     * Read in seconds with a 10 s default.
     */
    private final TimeConfigurationValue mAdClipPrepareTimeout = newTimeConfigurationValue(
            "ads_clipPrepareTimeoutSeconds",
            TimeSpan.fromSeconds(10), TimeUnit.SECONDS);

    /**
     * The int literal 1 widens to the float default 1.0f.
     */
    private final ConfigurationValue<Float> mAdVolumeScaleFactor = newFloatConfigValue(
            "ads_adVolumeScaleFactor",
            1);

    /**
     * Read in seconds with a 6 s default. The key carries the same "m" prefix as the field name,
     * so overrides must spell it exactly as written.
     */
    private final TimeConfigurationValue mTEVSRequestFrequency = newTimeConfigurationValue(
            "ads_mTEVSRequestFrequencyInSeconds",
            TimeSpan.fromSeconds(6), TimeUnit.SECONDS);

    /**
     * Configured in milliseconds with a 1000 ms default, so an override of this key is read as a
     * millisecond count.
     */
    private final TimeConfigurationValue mGPAIDFetchTimeOut = newTimeConfigurationValue(
            "ads_GPAIDFetchTimeOutInSeconds",
            TimeSpan.fromMilliseconds(1000), TimeUnit.MILLISECONDS);

    /**
     * Default true. Read by shouldRefreshTrackingUriForLive() without regard to the hard-off flag
     * below.
     */
    private final ConfigurationValue<Boolean> mLiveTrackingUriRefreshEnabled = newBooleanConfigValue(
            "ads_refreshTrackingUriForLive",
            true);

    /**
     * Default false; a separate switch from the URI refresh flag above. The two are never combined
     * in this class.
     */
    private final ConfigurationValue<Boolean> mLiveTrackingEmsgRefreshEnabled = newBooleanConfigValue(
            "ads_enableEmsgBasedTrackingUriForLive",
            false);

    /**
     * Inverted by isTrackingEnabled(). Setting this to true makes that method return false, while
     * the two refresh flags above still report their own values.
     */
    private final ConfigurationValue<Boolean> mLiveTrackingHardOff = newBooleanConfigValue(
            "ads_refreshTrackingUriForLiveHardOff",
            false);

    private final ConfigurationValue<Boolean> mEnableVastReporting = newBooleanConfigValue(
            "ads_enableVastReporting",
            true);

    /**
     * Default false; returned unchanged by shouldScheduleTimelineTasksInStrictMode().
     */
    private final ConfigurationValue<Boolean> mScheduleTimelineTasksInStrictMode = newBooleanConfigValue(
            "ads_scheduleTimelineTasksInStrictMode",
            false);

    /**
     * Thread count with default 2, exposed through getBeaconThreadCount() rather than an accessor
     * named after the field.
     */
    private final ConfigurationValue<Integer> mAdLiveBeaconThreads = newIntConfigValue(
            "ads_liveBeaconThreads",
            2);

    private final TimeConfigurationValue mLiveBeaconTimeout = newTimeConfigurationValue(
            "ads_liveBeaconTimeoutMillis",
            TimeSpan.fromMilliseconds(4000), TimeUnit.MILLISECONDS);

    /**
     * Defaults to false, so the scalable property is ignored unless configured.
     */
    private final ConfigurationValue<Boolean> mHonorAdScalableProperty = newBooleanConfigValue(
            "ads_honorAdScalableProperty", false);

    /**
     * Defaults to true, so unsupported creative types are ignored unless configured otherwise.
     */
    private final ConfigurationValue<Boolean> mIgnoreUnsupportedCreativeTypes = newBooleanConfigValue(
            "ads_ignoreUnsupportedCreativeTypes", true);

    private final ConfigurationValue<Boolean> mPreInitAdPreloadingEnabled = newBooleanConfigValue(
            "ads_enablePreInitAdPreloading",
            true);

    private final ConfigurationValue<Boolean> mDumpVastManifestToLogs = newBooleanConfigValue(
            "ads_dumpVastManifestToLogs",
            false);

    /**
     * Default true; exposed through isAdIdBasedCachingEnabled().
     */
    private final ConfigurationValue<Boolean> mEnabledAdIdBasedCaching = newBooleanConfigValue(
            "ads_enableAdIdBasedCaching",
            true);

    /**
     * The two persistent-cache flags have opposite defaults: this one is true and the AVOD one
     * below is false.
     */
    private final ConfigurationValue<Boolean> mEnablePersistentCacheForDraperPreRolls = newBooleanConfigValue(
            "ads_enablePersistentCacheForDraperPreRolls",
            true);

    private final ConfigurationValue<Boolean> mEnablePersistentCacheForAvodPreRolls = newBooleanConfigValue(
            "ads_enablePersistentCacheForAvodPreRolls",
            false);

    /**
     * Default of 3 retries, paired with mBeaconTimeout's 10 000 ms default. Each accessor returns
     * its own value alone.
     */
    private final ConfigurationValue<Integer> mBeaconRetries = newIntConfigValue(
            "ads_beaconRetries",
            3);

    private final TimeConfigurationValue mBeaconTimeout = newTimeConfigurationValue(
            "ads_beaconTimeout",
            TimeSpan.fromMilliseconds(10_000), TimeUnit.MILLISECONDS);

    /**
     * Request defaults are 3 retries and 3000 ms, a shorter timeout than the 10 000 ms beacon
     * timeout.
     */
    private final ConfigurationValue<Integer> mRequestRetries = newIntConfigValue(
            "ads_requestRetries",
            3);

    private final TimeConfigurationValue mRequestTimeout = newTimeConfigurationValue(
            "ads_requestTimeout",
            TimeSpan.fromMilliseconds(3_000), TimeUnit.MILLISECONDS);

    /**
     * Fixed default user-agent string returned by getUserAgent(). shouldUseDeviceUserAgent() is a
     * separate flag, and this class does not choose between the two.
     */
    private final ConfigurationValue<String> mUserAgent = newStringConfigValue(
        "ads_userAgent",
        "AivAndroidPlayer/1.0 (AndroidDevice)");

    /**
     * The transition-in and transition-out times are separate keys, each read in milliseconds with
     * a 500 ms default.
     */
    private final TimeConfigurationValue mAdTransitionInTime = newTimeConfigurationValue(
            "ads_transitionInTimeMillis",
            TimeSpan.fromMilliseconds(500), TimeUnit.MILLISECONDS);

    private final TimeConfigurationValue mAdTransitionOutTime = newTimeConfigurationValue(
            "ads_transitionOutTimeMillis",
            TimeSpan.fromMilliseconds(500), TimeUnit.MILLISECONDS);

    /**
     * Created with no default entries. shouldSkipAdIfNotReady() tests offer types against this
     * set.
     */
    private final ConfigurationValue<Set<String>> mDNWFDOfferTypeList =
            newSemicolonDelimitedStringSetConfigurationValue("ads_DoNotWaitForDraperOfferTypeList");

    /**
     * Declared with ConfigType.SERVER, like a few later fields, while most fields here use the
     * factory's default type.
     */
    private final ConfigurationValue<Boolean> mShouldEnableEmptyAdsManifestParsingOptimization = newBooleanConfigValue(
            "ads_ShouldEnableEmptyAdsManifestParsingOptimization", true, ConfigType.SERVER);

    /**
     * Server-type flag, default false; returned by shouldReuseCachedCuePointPlaylist().
     */
    private final ConfigurationValue<Boolean> mShouldReuseCachedCuePointPlaylist = newBooleanConfigValue(
            "ads_shouldReuseCachedCuepointPlaylist", false, ConfigType.SERVER);

    /**
     * The default holds the names of A4K_SUBSCRIPTION, RENTAL and PURCHASE, so the set contains
     * strings such as "RENTAL"; getBlackListAdTypes() returns it.
     */
    private final ConfigurationValue<Set<String>> mBlackListOfferTypes =
            newSemicolonDelimitedStringSetConfigurationValue("ads_offerTypeBlackList",
                    EntitlementType.A4K_SUBSCRIPTION.name(),
                    EntitlementType.RENTAL.name(),
                    EntitlementType.PURCHASE.name());

    private final TimeConfigurationValue mAdSelectionTimeSpan = newTimeConfigurationValue(
            "ads_selectorTimeSpanMilliseconds",
            TimeSpan.fromMilliseconds(250),
            TimeUnit.MILLISECONDS);

    /**
     * The single default entry is lowercase. isAdBreakDraper() lowercases the break's ad system
     * before the lookup, so configured entries must be lowercase to match.
     */
    private final ConfigurationValue<Set<String>> mDraperTypes =
            newSemicolonDelimitedStringSetConfigurationValue("ads_DraperTypes",
                    "atvdraperschedulingservice");

    /**
     * Same lowercase rule as mDraperTypes, applied by isSpotlightAd() to a clip's ad system.
     */
    private final ConfigurationValue<Set<String>> mSpotlightTypes =
            newSemicolonDelimitedStringSetConfigurationValue("ads_SpotlightTypes",
                    "draper");

    /**
     * Read in seconds with a 5 s default.
     */
    private final TimeConfigurationValue mAdClipBufferingTimeout = newTimeConfigurationValue(
            "ads_clipBufferingTimeoutSeconds",
            TimeSpan.fromSeconds(5), TimeUnit.SECONDS);

    /**
     * Only half of the condition: getAdMasterEnabled() also requires Framework debug
     * configuration, so true here has no effect otherwise.
     */
    private final ConfigurationValue<Boolean> mAdMasterEnabled = newBooleanConfigValue(
            "ads_adMaster_enabled",
            false);

    private final ConfigurationValue<Boolean> mShouldShutdownExecutor = newBooleanConfigValue(
            "adstatemachine_shouldShutdownAdsExecutor",
            false);

    /**
     * Default true; returned by shouldDeinitOnPlaybackStop().
     */
    private final ConfigurationValue<Boolean> mShouldDeinitOnPlaybackStop = newBooleanConfigValue(
            "ads_shouldDeinitOnPlaybackStop",
            true);

    /**
     * Server-type string with default "SSAI", returned verbatim with no check against known
     * insertion types.
     */
    private final ConfigurationValue<String> mDeviceAdInsertionTypeOverride = newStringConfigValue(
            "ads_deviceAdInsertionTypeOverride",
            "SSAI",
            ConfigType.SERVER);

    /**
     * Opened as a URL and read in getAdMasterInjectedCuepoint(). Setting it to the text "null", in
     * any case, makes that method return null without network access.
     */
    private final ConfigurationValue<String> mAdMasterEncodedManifestURL = newStringConfigValue(
            "ads_adMaster_encodedManifestURL",
            "https://links.example/8zmq6v9p/drapermanifest");

    private final ConfigurationValue<String> mAdMasterLearnMoreURL = newStringConfigValue(
            "ads_adMaster_learnMoreURL",
            "https://www.retail.example");

    /**
     * When false, getAdSkipInfo() returns null instead of building skip info.
     */
    private final ConfigurationValue<Boolean> mAdMasterSkipEnabled = newBooleanConfigValue(
            "ads_adMaster_skipEnabled",
            true);

    /**
     * Exposed through getAddToWatchlistEnabled(); no other AdMaster setting is consulted with it.
     */
    private final ConfigurationValue<Boolean> mAdMasterAddToWatchlistEnabled = newBooleanConfigValue(
            "ads_adMaster_addToWatchlistEnabled",
            true);

    private final ConfigurationValue<Boolean> mUseDeviceUserAgent = newBooleanConfigValue(
            "ads_useDeviceUserAgent",
            true);

    private final ConfigurationValue<Boolean> mSuppressAdClipStartStopReporting = newBooleanConfigValue(
            "ads_suppressAdClipStartStopReporting",
            true);

    /**
     * Read by shouldSkipAds(); the default false leaves that method returning false.
     */
    private final ConfigurationValue<Boolean> mEnableAdClipSkip = newBooleanConfigValue(
            "ads_skip",
            false);

    /**
     * The key ends in "_2", so an override under the key without that suffix is not read by
     * isSSAIEnabled().
     */
    private final ConfigurationValue<Boolean> mShouldEnableSSAI = newBooleanConfigValue(
            "ads_enableSSAI_2",
            true);

    /**
     * Default 50 ms, but getSeekOverAdBreakStartOffsetInMs() returns 0 for the SDK player whatever
     * this value is.
     */
    private final ConfigurationValue<Long> mSeekOverAdBreakStartOffsetInMs = newLongConfigValue(
            "ads_seekOverAdBreakStartOffsetInMs",
            50L);

    /**
     * Same 50 ms default and the same SDK-player zero rule, applied in
     * getSeekOverAdBreakEndOffsetInMs().
     */
    private final ConfigurationValue<Long> mSeekOverAdBreakEndOffsetInMs = newLongConfigValue(
            "ads_seekOverAdBreakEndOffsetInMs",
            50L);

    private final ConfigurationValue<Boolean> mShouldReportPlaybackStartEventDuringAds = newBooleanConfigValue(
            "ads_shouldReportPlaybackStartEventDuringAds",
            true);

    private final ConfigurationValue<Boolean> mIsAdsAloysiusStateTransitionEnabled = newBooleanConfigValue(
            "ads_isAdsAloysiusStateTransitionEnabled",
            true);

    /**
     * The key name ends in "ResponseStatus" while the field and accessor speak of empty avails;
     * overrides must use the key as written.
     */
    private final ConfigurationValue<Boolean> mShouldReportTEVSEmptyAvailsResponse = newBooleanConfigValue(
            "ads_shouldReportTEVSResponseStatus", false);

    /**
     * Semicolon-separated title IDs, empty by default, returned by
     * getSafeListedTitleIdsForTEVSReporting().
     */
    private final ConfigurationValue<Set<String>> mSafeListedTitleIDsForTEVSReporting = newStringSetConfigValue(
                    "ads_safeListTitleIDsForTEVSReporting", "", ";");

    /**
     * Plain string with default "Absolute". Nothing here limits it to known timeline types.
     */
    private final ConfigurationValue<String> mVASTManifestTimelineType = newStringConfigValue(
            "ads_vastManifestTimelineType", "Absolute");

    /**
     * Default 5000 ms; the accessor returns it as a boxed Long.
     */
    private final ConfigurationValue<Long> mTimelineManagerInitializationTimeoutInMilliseconds = newLongConfigValue(
            "ads_timelineManagerInitializationTimeoutInMilliseconds",
            5_000L);

    private final ConfigurationValue<Boolean> mReportLiveAdBeaconsToREX = newBooleanConfigValue(
            "ads_reportLiveAdBeaconsToREX",
            true);

    private final ConfigurationValue<Boolean> mShouldEnableDraperForWatchFromBeginning = newBooleanConfigValue(
            "ads_shouldEnableDraperForWatchFromBeginning",
            true);

    private final ConfigurationValue<Boolean> mPrsV1AuditPingFallbackEnabled =
            newBooleanConfigValue("ads_prsv1AuditPingFallbackEnabled",
                    true);

    /**
     * Long millisecond value with a 500 ms default; no unit conversion is applied on read.
     */
    private final ConfigurationValue<Long> mStrictModeTrustIntervalForBeaconReportingInMillis = newLongConfigValue(
            "ads_strictModeTrustIntervalForBeaconReportingInMillis",
            500L);

    private final ConfigurationValue<Boolean> mShouldEnableAdPlanTimeOutInDAGSSAI = newBooleanConfigValue(
            "ads_shouldEnableAdPlanTimeOutInDAGSSAI", false);

    private final ConfigurationValue<Boolean> mSuppressAdsForDownloads = newBooleanConfigValue(
            "ads_suppressAdsForDownloads", true);

    private final ConfigurationValue<Boolean> mShouldSendAloysiusContentEventForLiveAdClip = newBooleanConfigValue(
            "ads_shouldSendAloysiusContentEventForLiveAdClip",
            false);

    /**
     * The break-level flag defaults to true while the clip-level flag above defaults to false.
     */
    private final ConfigurationValue<Boolean> mShouldSendAloysiusContentEventForLiveAdBreak = newBooleanConfigValue(
            "ads_shouldSendAloysiusContentEventForLiveAdBreak",
            true);

    private final ConfigurationValue<Boolean> mIsPlayHeadAwareTEVSRequestEnabled =
            newBooleanConfigValue("ads_isPlayHeadAwareTEVSRequestEnabled",
                    false);

    private final ConfigurationValue<Boolean> mIsBlackFramesCxImprovementsEnabled =
            newBooleanConfigValue("ads_isBlackFramesCxImprovementsEnabled",
                    false);

    /**
     * Overrides must use the key exactly as written here, whose spelling differs from the field
     * and accessor names.
     */
    private final ConfigurationValue<Boolean> mShouldNullActivityUponDestroyingAdPlaybackFeature
            = newBooleanConfigValue("ads_shouldNullActivityUponDestoryingAdPlaybackFeature",
            false);

    private final ConfigurationValue<Boolean> mUseContentReportingV2 = newBooleanConfigValue(
            "ads_useContentReportingV2",
            true);

    /**
     * This and the following flags are server-type and default to true.
     */
    private final ConfigurationValue<Boolean> mIsLearnMoreButtonEnabled =
            newBooleanConfigValue("ads_isLearnMoreButtonEnabled", true, ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldStartFromAuxUpOnWatchFromBeginning =
            newBooleanConfigValue("ads_shouldStartFromAuxUpOnWatchFromBeginning", true,
                    ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mIsAdTimeManagerOpenClosedRangeEnabled =
            newBooleanConfigValue("ads_isAdTimeManagerOpenClosedRangeEnabled", true,
                    ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldUseAdIdForContentEventReporting =
            newBooleanConfigValue("ads_shouldUseAdIdForContentEventReporting", true,
                    ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldSupportChapteringOnSeekFromAuxClip =
            newBooleanConfigValue("ads_shouldSupportChapteringOnSeekFromAuxClip", true,
            ConfigType.SERVER);

    private final ConfigurationValue<Boolean> mShouldIgnoreAuxClipsUpOnChaptering =
            newBooleanConfigValue("ads_shouldIgnoreAuxClipsUpOnChaptering", true,
                    ConfigType.SERVER);

    /**
     * Server-type integer with default 50, returned unchanged by
     * getPrivacyPassAttestationSampling() with no range check here.
     */
    private final ConfigurationValue<Integer> mPrivacyPassAttestationSampling = newIntConfigValue(
            "privacyPass_privacypassAttestationSampling", 50, ConfigType.SERVER);

    /**
     * Retrieves the singleton instance of the configuration object for the ads framework.
     */
    public static synchronized AdsConfig getInstance() {
        // Checked under the class lock because getInstance() is synchronized, so concurrent first
        // calls still create exactly one instance.
        if (INSTANCE == null) {
            INSTANCE = new AdsConfig();
        }
        return INSTANCE;
    }

    /**
     * Private so that getInstance() is the only way to get the object. All field initializers run
     * here, which registers every configuration value once.
     */
    private AdsConfig() {}

    /**
     * Returns whether open / closed range handling in AdTimeManager is enabled.
     */
    public boolean isAdTimeManagerOpenClosedRangeEnabled() {
        return mIsAdTimeManagerOpenClosedRangeEnabled.getValue();
    }

    public boolean getHonorAdScalableProperty() {
        return mHonorAdScalableProperty.getValue();
    }

    public boolean getIgnoreUnsupportedCreativeTypes() {
        return mIgnoreUnsupportedCreativeTypes.getValue();
    }

    public boolean getPreInitAdPreloadingEnabled() {
        return mPreInitAdPreloadingEnabled.getValue();
    }

    public TimeSpan getPreloadDownloadTimeout() {
        return mAdPreloadDownloadTimeout.getValue();
    }

    public Set<String> getAllowlistUrls() {
        return mAllowlistUrls.getValue();
    }

    public Set<String> getBlocklistUrls() {
        return mBlocklistUrls.getValue();
    }

    public Set<String> getAllowedCookieDomains() {
        return mAllowedCookieDomains.getValue();
    }

    public long getCacheMaxSizeBytes() {
        return mAdCacheMaxSizeBytes.getValue();
    }

    public int getCacheBitrateKbps() {
        return mAdCacheBitrateKbps.getValue();
    }

    public float getAdBreakBufferMillisFactor() {
        return mAdBreakBufferMillisFactor.getValue();
    }

    public int getAdBreakNumBuffersThreshold() {
        return mAdBreakNumBuffersThreshold.getValue();
    }

    public TimeSpan getAdClipPrepareTimeout() {
        return mAdClipPrepareTimeout.getValue();
    }

    public float getAdVolumeScaleFactor() {
        return mAdVolumeScaleFactor.getValue();
    }

    public int getBeaconRetries() {
        return mBeaconRetries.getValue();
    }

    public TimeSpan getBeaconTimeout() {
        return mBeaconTimeout.getValue();
    }

    @Nonnull
    public TimeSpan getLiveBeaconTimeout() {
        return mLiveBeaconTimeout.getValue();
    }

    public int getBeaconThreadCount() {
        return mAdLiveBeaconThreads.getValue();
    }

    public int getRequestRetries() {
        return mRequestRetries.getValue();
    }

    public TimeSpan getRequestTimeout() {
        return mRequestTimeout.getValue();
    }

    public TimeSpan getTEVSRequestFrequency() {
        return mTEVSRequestFrequency.getValue();
    }

    public TimeSpan getGPAIDFetchTimeOut() {
        return mGPAIDFetchTimeOut.getValue();
    }

    /**
     * Independent of the hard-off switch; this method does not consult isTrackingEnabled().
     */
    public boolean shouldRefreshTrackingUriForLive() {
        return mLiveTrackingUriRefreshEnabled.getValue();
    }

    public boolean shouldRefreshTrackingUriOnEmsg() {
        return mLiveTrackingEmsgRefreshEnabled.getValue();
    }

    public boolean isTrackingEnabled() {
        // Negated: the stored flag is a hard-off switch, so its default false makes this return
        // true.
        return !mLiveTrackingHardOff.getValue();
    }

    public boolean isVastReportingEnabled() {
        return mEnableVastReporting.getValue();
    }

    public boolean shouldScheduleTimelineTasksInStrictMode() {
        return mScheduleTimelineTasksInStrictMode.getValue();
    }

    public String getUserAgent() {
        return mUserAgent.getValue();
    }

    public TimeSpan getAdTransitionInTime() {
        return mAdTransitionInTime.getValue();
    }

    public TimeSpan getAdTransitionOutTime() {
        return mAdTransitionOutTime.getValue();
    }

    public boolean shouldSkipAdIfNotReady(@Nonnull final String adType) {
        // Exact, case-sensitive set membership. Unlike isAdBreakDraper(), the input is not
        // lowercased, so "rental" and "RENTAL" are different entries.
        return mDNWFDOfferTypeList.getValue().contains(adType);
    }
    
    public boolean shouldEnableEmptyAdsManifestParsingOptimization() {
        return mShouldEnableEmptyAdsManifestParsingOptimization.getValue();
    }

    public Set<String> getBlackListAdTypes() {
        return mBlackListOfferTypes.getValue();
    }

    /**
     * Default false, so the VAST manifest is not requested for logging unless configured.
     */
    public boolean shouldDumpVastManifestToLogs() { return mDumpVastManifestToLogs.getValue(); }

    public boolean isAdIdBasedCachingEnabled() { return mEnabledAdIdBasedCaching.getValue(); }

    public boolean isPersistentCacheForDraperPreRollsEnabled() {
        return mEnablePersistentCacheForDraperPreRolls.getValue();
    }

    public boolean isPersistentCacheForAvodPreRollsEnabled() {
        return mEnablePersistentCacheForAvodPreRolls.getValue();
    }

    @Nonnull
    public TimeSpan getAdSelectionTimeSpan() {
        return mAdSelectionTimeSpan.getValue();
    }

    public boolean isAdBreakDraper(@Nonnull final AdBreak adBreak) {
        // Fails fast with a NullPointerException carrying the message "adBreak" when null is
        // passed.
        Preconditions.checkNotNull(adBreak, "adBreak");
        final String adSystem = adBreak.getAdSystem();
        // A null ad system yields false rather than an exception. Otherwise the value is
        // lowercased with Locale.US, so "ATVDraperSchedulingService" matches the default entry
        // whatever the device locale is.
        return adSystem != null && mDraperTypes.getValue().contains(adSystem.toLowerCase(Locale.US));
    }

    public boolean isSpotlightAd(@Nonnull final AdClip adClip) {
        // Same null check as isAdBreakDraper(), reporting "adClip".
        Preconditions.checkNotNull(adClip, "adClip");
        final String adSystem = adClip.getAdSystem();
        // Lowercased with Locale.US, so an ad system of "Draper" matches the default entry
        // "draper"; a null ad system returns false.
        return adSystem != null && mSpotlightTypes.getValue().contains(adSystem.toLowerCase(Locale.US));
    }

    public TimeSpan getAdClipBufferingTimeout() {
        return mAdClipBufferingTimeout.getValue();
    }

    public boolean getAdMasterEnabled() {
        // Debug configuration is checked first, and && short-circuits, so the config flag is not
        // read when debug configuration is off.
        return Framework.isDebugConfigurationEnabled() && mAdMasterEnabled.getValue();
    }

    @Nullable
    public CuepointPlaylist getAdMasterInjectedCuepoint() {
        final String drapermanifestUrl = mAdMasterEncodedManifestURL.getValue();

        // A case-insensitive match on the literal text "null" acts as the switch that turns
        // injection off.
        if ("null".equalsIgnoreCase(drapermanifestUrl)) {
            return null;
        }

        // Metadata is built first with the countdown timer on and attached before the manifest is
        // fetched. A fetch failure discards both builders.
        final CuepointPlaylist.Builder cuepointBuilder = new CuepointPlaylist.Builder();
        final CuepointPlaylistMetadata.Builder metadataBuilder = new CuepointPlaylistMetadata.Builder();
        metadataBuilder.showCountdownTimer = true;
        cuepointBuilder.additionalMetadata = metadataBuilder.build();
        try {
            // Opens the URL and reads the whole response into a string on the calling thread, so
            // this call blocks on network I/O.
            cuepointBuilder.encodedManifest =
                    SerializationUtils.toString(new URL(drapermanifestUrl).openStream());
        } catch (IOException e) {
            // Any IOException, including MalformedURLException for a malformed setting, ends in
            // null. That is the same result as the "null" switch, so callers cannot tell the two
            // apart.
            return null;
        }
        // The fetched text is labelled VMAP_VAST without its content being inspected.
        cuepointBuilder.format = ManifestFormat.VMAP_VAST;

        return cuepointBuilder.build();
    }

    @Nonnull
    public String getAdMasterInjectedLearnMoreURL() {
        return mAdMasterLearnMoreURL.getValue();
    }

    @Nullable
    public AdSkipInfo getAdSkipInfo() {
        if (!mAdMasterSkipEnabled.getValue()) {
            return null;
        }

        // The first argument is always true; the other three come from the fixed constants above,
        // so only the enabled flag is configurable.
        return new AdSkipInfo(
                true,
                AD_MASTER_SKIP_SHOW_AFTER_SECONDS,
                AD_MASTER_SKIP_MINIMUM_AD_LENGTH,
                AD_BUTTON_SHOW_TIME);
    }

    public boolean getAddToWatchlistEnabled() {
        return mAdMasterAddToWatchlistEnabled.getValue();
    }

    public boolean shouldUseDeviceUserAgent() {
        return mUseDeviceUserAgent.getValue();
    }

    public boolean shouldSuppressAdClipStartStopReporting() {
        return mSuppressAdClipStartStopReporting.getValue();
    }

    public boolean shouldReuseCachedCuePointPlaylist()
    {
        return  mShouldReuseCachedCuePointPlaylist.getValue();
    }

    public boolean shouldSkipAds() {
        return mEnableAdClipSkip.getValue();
    }

    public boolean isSSAIEnabled() {
        return mShouldEnableSSAI.getValue();
    }

    public long getSeekOverAdBreakStartOffsetInMs() {
        // No seek offset is applied for the SDK player
        if(MediaSystemSharedDependencies.getInstance().isSDKPlayer()) {
            return 0;
        }

        // For any other player, the configured offset is returned, 50 ms by default.
        return mSeekOverAdBreakStartOffsetInMs.getValue();
    }

    public long getSeekOverAdBreakEndOffsetInMs() {
        // No seek offset is applied for the SDK player
        if(MediaSystemSharedDependencies.getInstance().isSDKPlayer()) {
            return 0;
        }

        // Mirrors the start offset: the configured value, 50 ms by default, for every player
        // except the SDK player.
        return mSeekOverAdBreakEndOffsetInMs.getValue();
    }

    public boolean shouldReportPlaybackStartEventDuringAds() {
        return mShouldReportPlaybackStartEventDuringAds.getValue();
    }

    public boolean isAdsAloysiusStateTransitionEnabled() {
        return mIsAdsAloysiusStateTransitionEnabled.getValue();
    }

    public boolean shouldShutdownExecutor() {
        return mShouldShutdownExecutor.getValue();
    }

    public boolean shouldDeinitOnPlaybackStop() {
        return mShouldDeinitOnPlaybackStop.getValue();
    }

    /**
     * Returned without validation; callers see whatever string is configured, "SSAI" by default.
     */
    public String getDeviceAdInsertionTypeOverride() {
        return mDeviceAdInsertionTypeOverride.getValue();
    }

    public boolean shouldReportTEVSEmptyAvailsResponse() {
        return mShouldReportTEVSEmptyAvailsResponse.getValue();
    }

    @Nonnull
    public Set<String> getSafeListedTitleIdsForTEVSReporting() {
        // The returned set is whatever the config value holds; it is not checked against title IDs
        // here.
        return mSafeListedTitleIDsForTEVSReporting.getValue();
    }

    @Nonnull
    public String getVASTManifestTimelineType() {
        return mVASTManifestTimelineType.getValue();
    }

    @Nonnull
    public Long getTimelineManagerInitializationTimeoutInMilliseconds() {
        // Returns the boxed Long from the config value; callers unboxing it rely on the value
        // being non-null.
        return mTimelineManagerInitializationTimeoutInMilliseconds.getValue();
    }

    public boolean shouldReportLiveAdBeaconsToREX() {
        return mReportLiveAdBeaconsToREX.getValue();
    }

    public boolean shouldEnableDraperForWatchFromBeginning() {
        return mShouldEnableDraperForWatchFromBeginning.getValue();
    }

    public boolean prsV1AuditPingFallbackEnabled() {
        return mPrsV1AuditPingFallbackEnabled.getValue();
    }

    public long getStrictModeTrustIntervalForBeaconReportingInMillis() {
        return mStrictModeTrustIntervalForBeaconReportingInMillis.getValue();
    }

    public boolean shouldEnableAdPlanTimeOutInDAGSSAI() {
        return mShouldEnableAdPlanTimeOutInDAGSSAI.getValue();
    }

    public boolean shouldSuppressAdsForDownloads() {
        return mSuppressAdsForDownloads.getValue();
    }

    public boolean shouldSendAloysiusContentEventForLiveAdClip() {
        return mShouldSendAloysiusContentEventForLiveAdClip.getValue();
    }

    public boolean shouldSendAloysiusContentEventForLiveAdBreak() {
        return mShouldSendAloysiusContentEventForLiveAdBreak.getValue();
    }

    public boolean isPlayHeadAwareTEVSRequestEnabled() {
        return mIsPlayHeadAwareTEVSRequestEnabled.getValue();
    }

    public boolean isBlackFramesCxImprovementsEnabled() {
        return mIsBlackFramesCxImprovementsEnabled.getValue();
    }

    public boolean shouldNullActivityUponDestroyingAdPlaybackFeature() {
        return mShouldNullActivityUponDestroyingAdPlaybackFeature.getValue();
    }

    public boolean useContentReportingV2() {
        return mUseContentReportingV2.getValue();
    }

    public boolean isLearnMoreButtonEnabled() {
        return mIsLearnMoreButtonEnabled.getValue();
    }

    public boolean shouldStartFromAuxUpOnWatchFromBeginning() {
        return mShouldStartFromAuxUpOnWatchFromBeginning.getValue();
    }

    public boolean shouldUseAdIdForContentEventReporting() {
        return mShouldUseAdIdForContentEventReporting.getValue();
    }

    public boolean shouldSupportChapteringOnSeekFromAuxClip() {
        return mShouldSupportChapteringOnSeekFromAuxClip.getValue();
    }

    public boolean shouldIgnoreAuxClipsUpOnChaptering() {
        return mShouldIgnoreAuxClipsUpOnChaptering.getValue();
    }

    public int getPrivacyPassAttestationSampling() {
        // Read at call time like every accessor here, so callers see the server value current when
        // they ask.
        return mPrivacyPassAttestationSampling.getValue();
    }
}
