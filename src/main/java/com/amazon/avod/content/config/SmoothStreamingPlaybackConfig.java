package com.amazon.avod.content.config;

import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;
import amazon.android.config.internal.JacksonJsonConfigurationValue;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicAlgorithm;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.smoothstream.FragmentValidationMode;
import com.amazon.avod.content.smoothstream.StartAudioBitrateSelectionMode;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.streamstate.retentionpolicy.LiveRetentionPolicy;
import com.amazon.avod.content.urlvending.FailoverMap;
import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.media.framework.config.AllowlistBlocklistAvailabilityProfileConfig;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyConfigurationProfile;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileConfigData;
import com.amazon.avod.media.framework.config.profiles.ThirdPartyProfileName;
import com.amazon.avod.media.framework.config.profiles.parsers.ProfileConfigParser;
import com.amazon.avod.util.BetaConfigProvider;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Configuration settings that are specific to Smooth Streaming playback
 */
public class SmoothStreamingPlaybackConfig extends MediaConfigBase {

    /**
     * The singleton instance of this class.
     */
    public static final SmoothStreamingPlaybackConfig INSTANCE = new SmoothStreamingPlaybackConfig();
    
    // default native memory allocation bounds per profile, in megabytes
    private static final int DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MAX_IN_MB = 400;
    /**
     * Both bounds apply to the same seven profiles, HD through UHD_HDR_AV1. The minimum, 360 MB,
     * stays below the maximum, 400 MB, and overrides should keep that order for each profile.
     */
    private static final int DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MIN_IN_MB = 360;
    
    /**
     * The amount of cache each ContentSession needs to have downloaded before it will allow resume.  E.g.
     * if you cache streaming content for play at one point, and then come back to it the next day we will have
     * to let the renderer know that there is content cached at the play head.  While we wait for it to let us know
     * we will set a field on the ContentSession to allow us to no-op this call.  After a while if nothing is
     * downloaded we will credit the ContentSession with how much is currently cached from the growing content
     * store.  This buffer allows us to fail a 'close to edge' case and retry with cached size.
     */
    private final TimeConfigurationValue mCacheRequiredForResume = newTimeConfigurationValue("rtw_minimumCacheRequiredForResumeInSec",
            TimeSpan.fromSeconds(8.0), TimeUnit.SECONDS);
    /**
     * The start threshold defaults to 6 s. It is used only when no heuristics playback config
     * supplies one.
     */
    private final TimeConfigurationValue mCacheRequiredForStreamingPlayback = newTimeConfigurationValue("rtw_minimumCacheRequiredForPlaybackInSec",
            TimeSpan.fromSeconds((double) 6), TimeUnit.SECONDS);

    /**
     * The max bitrate to set when the buffer is empty
     * default is 700 kpbs
     */
    private final ConfigurationValue<Integer> mMaxVideoBitrateWhenBufferEmpty = newIntConfigValue("heuristicsOverride_maxVideoBitrateWhenBufferEmpty", 700000);

    /**
     * Verify the sample size that is being processed. If it exceeds the max value set, fail playback instead of continuing
     */
    private final ConfigurationValue<Integer> mMaximumSampleSizeBytes = newIntConfigValue("streaming_MaximumSampleSizeBytes", 
                    (int)DataUnit.MEGABYTES.toBytes((float) 8));
    
    /**
     * The default audio stream used for Smooth Streaming playback.
     */
    private final ConfigurationValue<String> mDefaultAudioStream = newStringConfigValue("streaming_DefaultAudioStream", AudioStreamType.AACL.getFourCC());
    
    /**
     * Default language used for live stream audio stream selection during start
     */
    private final ConfigurationValue<String> mLiveDefaultAudioLanguage = newStringConfigValue("live_defaultAudioLanguage", "eng");
        
    /**
     * Use mLiveDefaultAudioLanguage as fallback during next period in live stream audio side selection
     */
    private final ConfigurationValue<Boolean> mShouldUseDefaultAudioLanguageAsFallbackForLive = newBooleanConfigValue(
    		"playback_shouldUseDefaultAudioLanguageAsFallbackForLive_2", true);
    
    /**
     * Whether audio stream selection may list languages across audio formats
     */
    private final ConfigurationValue<Boolean> mAllowListingLanguagesAcrossAudioFormats = newBooleanConfigValue("streaming_allowListingLanguagesAcrossAudioFormats", true);

    /**
     * Whether or not we should use the last bandwidth from progressive playback (downloading) for streamed playback.
     */
    private final ConfigurationValue<Boolean> mUseLastBandwidthForAccessPointOnResume = newBooleanConfigValue("streaming_UseLastBandwidthForAccessPoint", true);
    
    /**
     * The time range in priority of last resumal position
     *             timeToEnd > configurableTime
     *             Priority - last resumal position - playback start
     * 
     * .    timeToEnd  < configurableTime
     *             Priority - playback start - beginning of stream - last resumal Position
     * 
     */
    private final TimeConfigurationValue mLastResumablePositionFromEndOfContent = newTimeConfigurationValue("player_lastResumablePositionFromEndOfContent", TimeSpan.fromSeconds(15.0) ,
    			TimeUnit.SECONDS);

    /**
     * The size of In memory drive in MB.
     */
    private final ConfigurationValue<Integer> mInMemoryDriveSizeInMb = newIntConfigValue("player_InMemoryDriveSizeInMb", 400);
    
    /**
     * The default number of seconds of stream we preserve to be presented to the renderer, assuming it's still cached.
     */
    private final ConfigurationValue<Integer> mStreamingFutureBufferSizeSeconds = newIntConfigValue("playback_streamingLookAheadBufferSizeInSeconds_3", 180);

    /**
     * Look-behind defaults to 60 s. A heuristics playback config replaces it when present.
     */
    private final ConfigurationValue<Integer> mStreamingPastBufferSizeSeconds = newIntConfigValue("playback_streamingLookBehindBufferSizeInSeconds", 60);

    /**
     * Per-fragment overhead for video, in bytes, 2200 by default, returned by
     * getFragmentOverheadBytes.
     */
    private final ConfigurationValue<Integer> mVideoFragmentOverheadBytes = newIntConfigValue("playback_videoFragmentOverhead", 2200);

    /**
     * Audio per-fragment overhead, 1650 bytes by default.
     */
    private final ConfigurationValue<Integer> mAudioFragmentOverheadBytes = newIntConfigValue("playback_audioFragmentOverhead", 1650);
    
    /**
     * Subtitle per-fragment overhead, 2000 bytes by default.
     */
    private final ConfigurationValue<Integer> mSubtitleFragmentOverheadBytes = newIntConfigValue("playback_subtitleFragmentOverhead", 2000);

    /**
     * The number of bandwidth averages we should save/maintain while streaming.
     */
    private final ConfigurationValue<Integer> mBandwidthAverageCount = newIntConfigValue("playback_bandwidthAverageCount", 6);

    /**
     * The number of fragments after which we should save the status of a download.
     */
    private final ConfigurationValue<Integer> mSaveStatusEveryXFragment = newIntConfigValue("playback_saveStatsInterval", 10);

    /***
     * The amount of content required to be downloaded for progressive playback
     */
    private final ConfigurationValue<Integer> mRequiredCacheSizeForProgressivePlayback = newIntConfigValue("playback_requiredCacheSizeForPlaybackInSec", 10);

    /**
     * Disk space overhead in megabytes, 50 by default.
     */
    private final ConfigurationValue<Integer> mDiskSpaceOverheadMegs = newIntConfigValue("playback_diskSpaceOverheadMegs", 50);

    /**
     * The concurrent request count for a download task defaults to 2.
     */
    private final ConfigurationValue<Integer> mConcurrentDownloadTaskNumberOfRequests = newIntConfigValue("download_concurrentDownloadTaskNumberOfRequests", 2);
    
    /**
     * The key name speaks of a fatal error while the field speaks of ending the progressive
     * download; both refer to the same value, 30 by default.
     */
    private final ConfigurationValue<Integer> mNumberOfRetriesBeforeEndingProgressiveDownload = newIntConfigValue("download_numberOfRetriesBeforeFatalError", 30);

    /**
     * The unit is kbps, 500 by default. It is exposed through the getter spelled
     * getInitalBandwidthEstimateKbps.
     */
    private final ConfigurationValue<Integer> mInitialBandwidthEstimateKbps = newIntConfigValue("playback_initialBandwidthEstimateKbps", 500);

    /**
     * Validation mode for downloaded fragments, followed by the fragment download timeouts.
     */
    private final ConfigurationValue<FragmentValidationMode> mDownloadValidationMode = newEnumConfigValue(
    		"playback_downloadValidationMode", FragmentValidationMode.ITERATE_SAMPLES, FragmentValidationMode.class);
    /**
     * The default is TimeSpan.MAX_VALUE rather than a finite span. Overrides are read in
     * milliseconds.
     */
    private final TimeConfigurationValue mDownloadFixedFragmentTimeout = newTimeConfigurationValue("playback_downloadSlowFragmentDownloadTimeoutMilliseconds",
    		TimeSpan.MAX_VALUE, TimeUnit.MILLISECONDS);
    /**
     * The default is 4 s, which is 4000 in the millisecond unit of the key, so an override of 4000
     * changes nothing.
     */
    private final TimeConfigurationValue mStreamingMinFragmentTimeout = newTimeConfigurationValue("playback_streamingSlowFragmentDownloadTimeoutMilliseconds",
    		TimeSpan.fromSeconds(4.0), TimeUnit.MILLISECONDS);
    /**
     * The default is 30 s, or 30000 ms. The streaming minimum, 4 s, stays below this maximum.
     */
    private final TimeConfigurationValue mStreamingMaxFragmentTimeout = newTimeConfigurationValue("playback_streamingMaxFragmentTimeoutMilliseconds",
    		TimeSpan.fromSeconds(30.0), TimeUnit.MILLISECONDS);
    /**
     * This is a unitless float, 0.15 by default.
     */
    private final ConfigurationValue<Float> mStreamingTimeoutScalingFactor = newFloatConfigValue("playback_streamingTimeoutScalingFactor", 0.15f);
    /**
     * The field name mentions audio, but the key does not. The default is 5 tries.
     */
    private final ConfigurationValue<Integer> mStreamingAudioMaxTriesBeforeRemovingTimeout = newIntConfigValue("playback_fragmentDownloadTriesBeforeRemovingTimeout", 5);
    
    /**
     * The time after which a detailed fragment report is logged.
     */
    private final TimeConfigurationValue mLogFragmentInfoAfterTime = newTimeConfigurationValue("playback_logFragmentAtDownloadTimeSeconds",
    		TimeSpan.fromSeconds(60.0), TimeUnit.SECONDS);

    /**
     * The retry delay backoff used for streaming sessions.
     */
    private final TimeConfigurationValue mStreamingRetryDelayBackoff = newTimeConfigurationValue("playback_retryDelayBackoffStreamingMilliseconds",
    		TimeSpan.fromMilliseconds(100), TimeUnit.MILLISECONDS);

    /**
     * Download backoff defaults to 1000 ms, ten times the 100 ms streaming backoff.
     * getRetryDelayBackoff chooses between them by session type.
     */
    private final TimeConfigurationValue mDownloadRetryDelayBackoff = newTimeConfigurationValue("playback_retryDelayBackoffDownloadMilliseconds",
    		TimeSpan.fromMilliseconds(1000), TimeUnit.MILLISECONDS);
    
    /**
     * Maximum retry delay base value
     */
    private final TimeConfigurationValue mMaximumRetryDelay = newTimeConfigurationValue("playback_maximumRetryDelaySeconds",
            TimeSpan.fromSeconds(30.0), TimeUnit.SECONDS);

    /**
     * The maximum amount of time allowed between the desired playhead time and current playhead time before correction.
     */
    private final TimeConfigurationValue mPlayheadCorrectionThreshold = newTimeConfigurationValue("playback_playheadCorrectionThresholdMillis",
			TimeSpan.fromMilliseconds(100), TimeUnit.MILLISECONDS);

    /**
     * Set the mIsFilebackedContentStoreMapNeeded to true when fileBackedContentStore used
     */
    private final ConfigurationValue<Boolean> mIsFilebackedContentStoreMapNeeded = newBooleanConfigValue("playback_isFilebackedContentStoremMapNeeded", true);
 
    /**
     * Set to true to enable In Memory Drive
     */
    private final ConfigurationValue<Boolean> mIsInMemoryDriveEnabled = newBooleanConfigValue("player_IsInMemoryDriveEnabled_3", false);

    /**
     * if this is true, we will use DashFragmentParser for SmoothStreams
     */
    private final ConfigurationValue<Boolean> mUseDashFragmentParserForSmoothStreams = newBooleanConfigValue("playback_useDashFragmentParserForSmoothStreams", false);

    /**
     * Whether the memory backed content store is enabled.
     */
    private final ConfigurationValue<Boolean> mIsMemoryBackedContentStoreEnabled = newBooleanConfigValue("playback_isMemoryBackedContentStoreEnabled", true);

    /**
     * The max HD playback memory allocation for stream in Mb, per profile.
     * Override if you want to verify poor playbacks
     */
    private final ConfigurationValue<Integer> mNativeMemoryAllocationMaxInMegabytes = new AllowlistBlocklistAvailabilityProfileConfig<Integer>(
    		"playback_nativeMemoryAllocationMaxInMegabytes_3",
    		ThirdPartyConfigurationProfile.getInstance(),
            AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(
                    new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MAX_IN_MB),
					new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MAX_IN_MB),
					new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MAX_IN_MB),
					new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MAX_IN_MB),
					new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MAX_IN_MB),
					new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MAX_IN_MB),
					new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MAX_IN_MB)),
            0,
            ProfileConfigParser.IntProfileResultParser.getResultParser(),
			false
    ).asConfigValue();
    	    
    /**
     * The min HD playback memory allocation for starting a stream in Mb, per profile.
     * Override if you want to verify poor playbacks
     */
    private final ConfigurationValue<Integer> mNativeMemoryAllocationMinInMegabytes = new AllowlistBlocklistAvailabilityProfileConfig<Integer>(
    		"playback_nativeMemoryAllocationMinInMegabytes_3",
    		ThirdPartyConfigurationProfile.getInstance(),
            AllowlistBlocklistAvailabilityProfileConfig.generateDefaultProfileConfigValue(
                    new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MIN_IN_MB),
					new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_HEVC, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MIN_IN_MB),
					new ThirdPartyProfileConfigData(ThirdPartyProfileName.HD_AV1, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MIN_IN_MB),
					new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MIN_IN_MB),
					new ThirdPartyProfileConfigData(ThirdPartyProfileName.HDR_AV1, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MIN_IN_MB),
					new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MIN_IN_MB),
					new ThirdPartyProfileConfigData(ThirdPartyProfileName.UHD_HDR_AV1, DEFAULT_HD_NATIVE_MEMORY_ALLOCATION_MIN_IN_MB)),
            0,
            ProfileConfigParser.IntProfileResultParser.getResultParser(),
			false
    ).asConfigValue();

    /**
     * The amount off memory allocation in Mb that will be done to reopen the library in case of exception during regular allocations.
     * You can change this value if you want to verify poor playbacks.
     */
    private final ConfigurationValue<Integer> mNativeMemoryAllocationRetryFallbackInMegabytes = newIntConfigValue("playback_nativeMemoryAllocationRetryFallbackInMegabytes_3", 10);
    
    /**
     * Based on config, the library will be either reopened or not
     */
    private final ConfigurationValue<Boolean> mNativeMemoryAllocationReopenVramLibrary = newBooleanConfigValue(
    		"playback_nativeMemoryAllocationReopenVramLibrary", false);
    
    /**
     * The flags value passed to the vram library, used to control the allocation strategy
     */
    private final ConfigurationValue<Integer> mHeapAllocatorFlags = newIntConfigValue("playback_heapAllocatorFlags_3", 0x1);
    
    /**
     * The threshold percentage  of the heap allocation fragmentation at which
     * allocations will spill over from the best fit strategy buffer into
     * the first fit strategy buffer.
     *
     * This value provides a lever to control cross streams oom faults.
     * The value must be a positive integer between 0 and a 100.
     *
     * higher value - less atomic (more moving of data around), less 
     * risky in terms of allocation fragmentation, more exposed to mp3 oom.
     * Lower value - more atomic, more risky in terms of allocation
     * fragmentation, less exposed to mp3 oom
     */
    private final ConfigurationValue<Integer> mHeapSpillRatioInPercents = newIntConfigValue("playback_heapSpillRatioInPercents_3", 20);

    /**
     * The estimated heap fragmentation headroom in percents
     */
    private final ConfigurationValue<Integer> mHeapFragmentationHeadroomInPercents = newIntConfigValue("playback_heapFragmentationHeadroomInPercents", 6);

    /**
     * Used to hard fail on Native Memory Allocation Failures.
     */
    private final ConfigurationValue<Boolean> mShouldFatalOnNativeMemAllocFailures = newBooleanConfigValue("playback_shouldFatalOnNativeMemAllocFailures", false);
    
    /**
     * The number of times that a manifest download is attempted if it fails.
     */
    private final ConfigurationValue<Integer> mManifestDownloadTries = newIntConfigValue("playback_manifestDownloadTries", 6);

    /**
     * The number of times that a Live manifest download is attempted if it fails
     */
    private final ConfigurationValue<Integer> mLiveManifestDownloadTries = newIntConfigValue("playback_liveManifestDownloadTries", 30);

    /**
     * The amount of time in milliseconds to wait for a download of a stream manifest.
     */
    private final TimeConfigurationValue mManifestDownloadTimeout = newTimeConfigurationValue("playback_manifestDownloadTimeoutMillis", 
    		TimeSpan.fromMilliseconds(10000), TimeUnit.MILLISECONDS);

    /**
     * Live keeps its own key, but its default, 10000 ms, equals the VOD manifest timeout.
     */
    private final TimeConfigurationValue mLiveManifestDownloadTimeout = newTimeConfigurationValue("playback_LivemanifestDownloadTimeoutMillis", 
            TimeSpan.fromMilliseconds(10000), TimeUnit.MILLISECONDS);
    
    /**
     * Whether or not manifest downloads are compressed.
     */
    private final ConfigurationValue<Boolean> mManifestDownloadAllowCompression = newBooleanConfigValue("playback_manifestDownloadAllowCompression", true);
    
    /**
     * Whether or not manifest download responses are cached.
     */
    private final ConfigurationValue<Boolean> mManifestResponseCacheEnabled = newBooleanConfigValue("playback_manifestResponseCacheEnabled", true);

    /**
     * Whether manifest download retries use exponential backoff.
     */
    private final ConfigurationValue<Boolean> mIsManifestRetryWithExponentialBackoffAllowed = newBooleanConfigValue("playback_isManifestRetryWithExponentialBackoffAllowed", true);

    /**
     * Minimum amount of time in milliseconds to sleep between manifest download retries in case of failure.
     */
    private final TimeConfigurationValue mManifestDownloadRetryMinBackoffMillis
	    = newTimeConfigurationValue("playback_manifestDownloadRetryMinBackoffMillis", TimeSpan.fromMilliseconds(100), TimeUnit.MILLISECONDS);
        
    /**
     * Maximum amount of time in milliseconds to sleep between manifest download retries in case of failure.
     */
    private final TimeConfigurationValue mManifestDownloadRetryMaxBackoffMillis
	    = newTimeConfigurationValue("playback_manifestDownloadRetryMaxBackoffMillis", TimeSpan.fromMilliseconds(3000), TimeUnit.MILLISECONDS);
    
    /**
     * Exponential factor based on which sleep time between download will be increased.
     */
    private final ConfigurationValue<Float> mManifestDownloadRetryBackoffGrowthFactor = newFloatConfigValue("playback_manifestDownloadRetryBackoffGrowthFactor", 2.0f);
    
    /**
     * Whether playback is attempted to restart on manifest download failure.
     */
    private final ConfigurationValue<Boolean> mIsPlayerRestartForManifestDownloadFailureAllowed = newBooleanConfigValue("playback_isPlayerRestartForManifestDownloadFailureAllowed", true);
    
    /**
     * The number of times that a PSSH downloads are attempted if it fails.
     */
    private final ConfigurationValue<Integer> mPsshFragmentDownloadTries = newIntConfigValue("playback_psshFragmentDownloadTries", 6);

    /**
     * The amount of time in milliseconds to wait for a download of Pssh fragments.
     */
    private final TimeConfigurationValue mPsshFragmentDownloadTimeout = newTimeConfigurationValue("playback_psshFragmentDownloadTimeoutMillis", 
    		TimeSpan.MAX_VALUE, TimeUnit.MILLISECONDS);

    /**
     * Whether or not Pssh download responses are cached.
     */
    private final ConfigurationValue<Boolean> mPsshFragmentResponseCacheEnabled = newBooleanConfigValue("playback_psshFragmentResponseCacheEnabled", true);

    /**
     * Amount of time in milliseconds to wait for Pssh future.
     */
    private final TimeConfigurationValue mPsshFragmentFutureTimeout = newTimeConfigurationValue("playback_psshFragmentFutureTimeoutMillis", 
    		TimeSpan.MAX_VALUE, TimeUnit.MILLISECONDS);

    /**
     * Dash parser flags
     */
    private final ConfigurationValue<Integer> mDashParserFlags = newIntConfigValue("playback_dashParserFlags", 0);

    /**
     * Whether or not to support signed composition time offset (from cts containing negative offset values)
     * rather than unsigned offsets, which is spec compliant.
     */
    private final ConfigurationValue<Boolean> mShouldSupportSignedCompositionTimeOffset 
    	= newBooleanConfigValue("playback_shouldSupportSignedCompositionTimeOffset", false);
    
    /**
     * Whether fragment repair (where broken fragments are replaced with duplicated fragments)
     * should be enabled for WAN downloads (not manifests or licenses).
     */
    private final ConfigurationValue<Boolean> mFragmentRepairEnabledOnWAN = newBooleanConfigValue("playback_fragmentRepairEnabledOnWAN", true);
    
    /**
     * Whether or not HTTPS fallback is allowed when requesting a FailoverGroup member.
     */
    private final ConfigurationValue<Boolean> mIsHttpsFallbackAllowed = newBooleanConfigValue("playback_isHttpsFallbackAllowed", true);
    
    /**
     * Whether or not enforced HTTPS is overridden when requesting a FailoverGroup member.
     */
    private final ConfigurationValue<Boolean> mOverrideHttpsEnforced = newBooleanConfigValue("playback_overrideHttpsEnforced", false);
    
    /**
     * Lead time that the subtitles will be prefetched.
     */
    private final TimeConfigurationValue mSubtitleLeadTime = newTimeConfigurationValue("live_subtitleLeadTime", 
    		TimeSpan.fromMilliseconds(500), TimeUnit.MILLISECONDS);
    
    /**
     * Request encoded dash (encoded, split, comma separated audio stream values in Dash manifest).
     */
    private final ConfigurationValue<Boolean> mEncodedDashManifest = newBooleanConfigValue("playback_requestEncodedDashManifest", false);
    
    /**
     * Enables the check that the resolution of a loaded fragment is one step up or down.
     */
    private final ConfigurationValue<Boolean> mReportInvalidResolutionSwitch = newBooleanConfigValue("qos_ReportInvalidResolutionSwitch", true);
    
    /**
     * mDashAudioVideoDownloadSynchronizationThreshold value will determine how much minimum buffer to maintain when synchronization is enabled.
	 * During startup and during muxed playback if asynchronous audio/video playback is determined, this flag to enable/disable 
	 * synchronization for dash only Audio and video streams
     */
    private final TimeConfigurationValue mDashAudioVideoDownloadSynchronizationThreshold = newTimeConfigurationValue("playback_dashAudioVideoDownloadSynchronizationThreshold",
    		TimeSpan.fromSeconds(10.0), TimeUnit.SECONDS);
    
    /**
     * Enables the bidirectional audio/video synchronization which will senses the amount of ms played by audio and video and catches up the slow part
     * with faster one if they didn't drift for at least configured threshold amount.
     */
    private final ConfigurationValue<Boolean> mIsBidirectionalAudioVideoSynchronizationEnabled = newBooleanConfigValue("playback_isBidirectionalAudioVideoSynchronizationEnabled", false);
    
    /*
    * The amount of time to wait for each fixed bitrate stream download to complete before moving on.
    */
    private final TimeConfigurationValue mDashFixedBitrateDownloadTimeout = newTimeConfigurationValue("playback_dashFixedBitrateDownloadTimeout", 
    		TimeSpan.fromSeconds(120.0), TimeUnit.SECONDS);
    
    /**
     * If for some scenario dash downloader threads get struck then we should forcefully stop dash downloader
     */
    private final TimeConfigurationValue mStopDashDownloaderTimeout = newTimeConfigurationValue(
    		"playback_stopDashDownloaderTimeout",TimeSpan.fromMilliseconds(300), TimeUnit.MILLISECONDS);
    
    /**
     * If true, will select lower audio bitrates if more than 1 are available
     */
    private final ConfigurationValue<Boolean> mShouldSelectLowerAudioBitrates = newBooleanConfigValue("playback_useLowerAudioBitrates", false);
    
    /**
     * Only for Live, Audio Bit rate selection mode at start
     */
	private final ConfigurationValue<StartAudioBitrateSelectionMode> mStartAudioBitrateSelectionMode = newEnumConfigValue(
			"playback_audioStartBitrateSelectionMode", StartAudioBitrateSelectionMode.AUDIO_FORMAT_BASED,
			StartAudioBitrateSelectionMode.class);
    
    /**
     * Only for Live, Audio Bit rate selection for audio formats if its selection mode is STATIC
     */
    private final ConfigurationValue<Integer> mFixedStaticAudioBitrate = newIntConfigValue("playback_fixedStaticAudioStartBitrate", 0);
    
	/**
	 * The amount of memory in megabytes that is reserved for a stream in MemStore.
	 */
	private final ConfigurationValue<Integer> mMemstoreReservedMemoryInMegaBytes = newIntConfigValue("playback_memstoreReservedMemoryInMegaBytes", 10);
    
	/**
     * mAudioAdaptationSetSwitchingEnabled is used to determine mutually exclusive audio adaptation sets for muxed VOD playback,
     * and enable the side-by-side muxed content.
     */
    private final ConfigurationValue<Boolean> mAudioAdaptationSetSwitchingEnabled = newBooleanConfigValue("playback_audioAdaptationSetSwitchingEnabled", true);
    
    /**
     * mHeuristicsDownloadControlsEnabled is used to turn on/off capping of download duration allowed for individual fragments 
     * in heuristics download controls framework
     */
    private final ConfigurationValue<Boolean> mHeuristicsDownloadControlsEnabled = newBooleanConfigValue("playback_heuristicsDownloadControlsEnabled", true);

    /**
     * This constant defines the maximum number of concurrent auxiliary download requests that are run in parallel. 
     * If the number of desired auxiliary download requests exceeds the configuration, the excessive requests won't be run for
     * the time by heuristic download controls (auxiliary download framework).
     */
    private final ConfigurationValue<Integer> mMaxAuxiliaryConcurrentRequests = newIntConfigValue("auxiliaryDownload_maxAuxiliaryConcurrentRequests", 1);
    
    /**
     * This constant defines the maximum number of concurrent auxiliary download request cancellations that are done
     * immediately.
     */
    private final ConfigurationValue<Integer> mMaxAuxiliaryRequestsCancellation = newIntConfigValue("auxiliaryDownload_maxAuxiliaryRequestsCancellation", 3);
    
    /**
     * It specifies the minimum required bandwidth to start fetching auxiliary downloads.
     */
    private final ConfigurationValue<Integer> mMinBandwidthToStartAuxiliaryDownloadKbps
            = newIntConfigValue("auxiliaryDownload_minBandwidthToStartAuxiliaryDownloadKbps", 800);
    
    /**
     * It specifies the minimum required bandwidth to continue fetching auxiliary downloads.
     */
    private final ConfigurationValue<Integer> mMinBandwidthToMaintainAuxiliaryDownloadKbps
            = newIntConfigValue("auxiliaryDownload_minBandwidthToMaintainAuxiliaryDownloadKbps", 0);
    
    /**
     * It specifies the minimum required buffer fullness to start fetching auxiliary downloads.
     */
    private final ConfigurationValue<Integer> mMinBufferFullnessToStartAuxiliaryDownloadSeconds
            = newIntConfigValue("auxiliaryDownload_minBufferFullnessToStartAuxiliaryDownloadSeconds", 40);
    
    /**
     * It specifies the minimum required buffer fullness to continue fetching auxiliary downloads.
     */
    private final ConfigurationValue<Integer> mMinBufferFullnessToMaintainAuxiliaryDownloadSeconds
            = newIntConfigValue("auxiliaryDownload_minBufferFullnessToMaintainAuxiliaryDownloadSeconds", 20);

    /**
     * This constant will decide how muxed audio adaptation sets are matched/selected on subtitle side for VOD playback with multiple audio groups.
     */
    private final ConfigurationValue<String> mAudioAdaptationSetSelectionMode
            = newStringConfigValue("audioSelection_audioAdaptationSetSelectionMode", "LEGACY");
    /**
     * This constant will decide  to use  dynamic buffersize on front buffer in live streaming
     */
    private final ConfigurationValue<Boolean> mUseDynamicFrontBufferForLiveStreaming
            = newBooleanConfigValue("playback_useDynamicFrontBufferForLiveStreaming", true);

    /**
     * This constant will decide if we should enable live retention policy config.
     */
    private final ConfigurationValue<Boolean> mIsLiveRetentionPolicyConfigEnabled
            = newBooleanConfigValue("playback_isLiveRetentionPolicyConfigEnabled_1", false);

    /**
     * This will determine the live retention policy config.
     * Default value will be live edge sliding window.
     */
    private final ConfigurationValue<LiveRetentionPolicy> mLiveRetentionPolicy = newEnumConfigValue("playback_liveRetentionPolicy",
                    LiveRetentionPolicy.ASCENDING_LIVE_EDGE_SLIDING_WINDOW, LiveRetentionPolicy.class);

    /**
     * This constant is used to enable debug logs of live retention policy related operations. 
     * Default value will be true.
     */
    private final ConfigurationValue<Boolean> mIsLiveRetentionPolicyDebugLogEnabled
            = newBooleanConfigValue("playback_isLiveRetentionPolicyDebugLogEnabled", true);
    
    /*
     * This constant will enable deleting older qualities in ABR ladder after live's newer qualities are complete.
     */
    private final ConfigurationValue<Boolean> mDeleteBaselineAfterDownloadingUpgradeInLiveStreaming 
    		= newBooleanConfigValue("live_deleteBaselineAfterDownloadingUpgradeInLiveStreaming", true);

	/**
     * This constant will be used for padding for the lowest quality in Live multi-period manifests
     */

    private final ConfigurationValue<Integer> mSingleFragmentContentStoreConsumptionHeadPadding
            = newIntConfigValue("live_singleFragmentContentStoreConsumptionHeadPadding", 1);

    /**
     * This constant is for enabling diagnostics on the content store(s)
     */
    private final ConfigurationValue<Boolean> mContentDebugInfoEnabled
            = newBooleanConfigValue("playback_contentDebugInfoEnabled", true);

    /**
     * This constant is for enabling more detailed diagnostics on the content store(s)
     */
    private final ConfigurationValue<Boolean> mDetailedContentDebugInfoEnabled
            = newBooleanConfigValue("playback_detailedContentDebugInfoEnabled", false);

    /**
     * This constant enables fragment based audio stream selection for progressive playback.
     */
    private final ConfigurationValue<Boolean> mEnableFragmentBasedAudioStreamSelectionForProgressivePlayback
            = newBooleanConfigValue("playback_enableFragmentBasedAudioStreamSelectionForProgressivePlayback", true);

    /**
     * Enable/Disable Manifest validations
     *
     */
    private final ConfigurationValue<Boolean> mManifestValidationEnabled = newBooleanConfigValue("playback_manifestValidationEnabled", true);


    /**
     * This constant controls whether actual playback duration is used to consume exact audio fragment
     * instead of estimated audio fragment duration.
     */
    private final ConfigurationValue<Boolean> mConsumeExactAudioFragment = newBooleanConfigValue("playback_consumeExactAudioFragment", true);

    /**
     * Will enable support of multi-period manifest operations for live streams which are not multi-period compatible.
     */
    private final ConfigurationValue<Boolean> mMultiPeriodManifestSupportForLegacyLiveStreamsEnabled =
            newBooleanConfigValue("playback_periodicManifestRefreshForLegacyLiveStreamsEnabled", false);

    /**
     * Minimum update period threshold in milliseconds to enable manifest refresh.
     *
     */
    private final ConfigurationValue<Integer> mMinUpdatePeriodToEnableManifestRefreshThresholdMillis =
            newIntConfigValue("playback_minUpdatePeriodToEnableManifestRefreshThresholdMillis", 20000);

    /**
     * This constant controls whether local cache should be used for CDN failover.
     */
    private final ConfigurationValue<Boolean> mIsFailoverManagerBasedCDNSwitchingEnabled = newBooleanConfigValue("playback_isFailoverManagerBasedCDNSwitchingEnabled_2", false);

    /**
     * This constant controls whether content gap or overlap offset adjustment is enabled.
     */
    private final ConfigurationValue<Boolean> mIsOffsetForFragmentGapOrOverlapEnabled = newBooleanConfigValue("playback_isOffsetForFragmentGapOrOverlapEnabled", true);

    /**
     * This constant is used to determine if there's a gap or overlap in consecutive fragments.
     */
    private final TimeConfigurationValue mFragmentGapOrOverlapThresholdMillis = newTimeConfigurationValue("playback_fragmentGapOrOverlapThresholdMillis",
            TimeSpan.fromMilliseconds(1), TimeUnit.MILLISECONDS);

    /**
     * This constant controls when a content gap or overlap will actually be reported.
     */
    private final TimeConfigurationValue mFragmentGapOrOverlapReportingThresholdMillis = newTimeConfigurationValue("playback_fragmentGapOrOverlapReportingThresholdMillis",
            TimeSpan.fromMilliseconds(500), TimeUnit.MILLISECONDS);

    /**
     * This constant controls whether fragment audio rounding fix for SSAI is enabled.
     */
    private final ConfigurationValue<Boolean> mIsAdAudioFragmentRoundingFixEnabled = newBooleanConfigValue("playback_isAdAudioFragmentRoundingFixEnabled", false);

    /**
     * This constant controls if we will attempt to snip overlapped fragments in case there is a gap/overlap greater than configured amount
     */
    private final ConfigurationValue<Boolean> mForceSnipOverlappedFragments = newBooleanConfigValue("playback_forceSnipOverlappedFragments", true);
    
    /**
     * This constant controls if we will add the fragment url to the sample holder
     */
    private final ConfigurationValue<Boolean> mAddFragmentUrlToSampleHolder = newBooleanConfigValue("playback_addFragmentUrlToSampleHolder", false);
    
    /**
     * Failover manager based CDN switching flag used when a TNF key is given.
     */
    private final ConfigurationValue<Boolean> mIsFailoverManagerBasedCDNSwitchingEnabledTNF
    		= newBooleanConfigValue("playback_isFailoverManagerBasedCDNSwitchingEnabled_TNF", true);
    
    /**
     * This is being used for failover
     */
    private final JacksonJsonConfigurationValue<FailoverMap> mFailoverMap = new JacksonJsonConfigurationValue<>("playback_failoverMap_2",
            FailoverMap.getDefaultInstance(), FailoverMap.class, ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER),
            new FailoverMap.Parser());
    
    /**
     * When set, autoplay stops when there is this  percentage left of the video.
     */
    private final ConfigurationValue<Integer> mSingleFileReadyToWatchDeltaPercentage = newIntConfigValue("playback_singleFileReadyToWatchDeltaPercentage", 0);

	/**
	 * Whether audio quality change updates are skipped.
	 */
	private final ConfigurationValue<Boolean> mSkipAudioQualityChangeUpdates = newBooleanConfigValue("playback_skipAudioQualityChangeUpdates", false);
	
	/**
	 * Used to determine number of threads used for manifest refresh.
	 */
	private final ConfigurationValue<Integer> mManifestRefreshThreads = newIntConfigValue("playback.contentsession.manifestRefreshThreads", 2);

	/**
	 * Used to determine number threads for pssh fragment acquisition
	 */
	private final ConfigurationValue<Integer> mPsshFragmentAcquisitionThreads = newIntConfigValue("playback_psshFragmentAcquireThreads", 2);

	/**
	 * Used to validate protection header before using it to create other pssh object.
	 */
    private final ConfigurationValue<Boolean> mValidateProtectionHeaderBeforeUsing = newBooleanConfigValue("playback_validateProtectionHeaderBeforeUsing", true);
	
	/**
	 * Used to determine whether to pick up pssh from init fragment data or pass the original url around
	 */
    private final ConfigurationValue<Boolean> mShouldFetchVodPsshFromInitFragment = newBooleanConfigValue("streaming_shouldFetchVodPsshFromInitFragment", false);

	/**
	 * Used to determine whether to pick up pssh from manifest or not
	 */
    private final ConfigurationValue<Boolean> mShouldFetchLivePsshFromManifest = newBooleanConfigValue("playback_shouldFetchLivePsshFromManifest", false);
    
	/**
	 * Feature flag to be used to enable / disable the usage of legacy performance monitor PerformanceMonitor for adaptive bitrate in VOD playback
	 */
    private final ConfigurationValue<Boolean> mShouldUseLegacyPerformanceMonitorVOD = newBooleanConfigValue("playback_useLegacyPerformanceMonitorVOD", true);

	/**
	 * Feature flag to be used to enable / disable the usage of legacy performance monitor PerformanceMonitor for adaptive bitrate in live playback
	 */
    private final ConfigurationValue<Boolean> mShouldUseLegacyPerformanceMonitorLive = newBooleanConfigValue("playback_useLegacyPerformanceMonitorLive", false);

	/**
	 * Feature flag to use a content store for the manifest itself, similar to other content
	 */
    private final ConfigurationValue<Boolean> mShouldUseManifestContentStore = newBooleanConfigValue("playback_useManifestContentStore", true);

	/**
	 * feature flag to enable / disable the multi-period specific support of our existing single manifest download
	 * and parse for LIVE playback.
	 */
    private final ConfigurationValue<Boolean> mUseMultiPeriodForSegmentTemplateBasedManifest = newBooleanConfigValue("playback_useMultiPeriodForSegmentTemplateBasedManifest", true);
	
	/**
	 * defines a default audio language to be selected for multi period audio stream selection for live content
	 */
    private final ConfigurationValue<String> mDefaultLiveAudioLanguageMultiPeriod = newStringConfigValue("default_live_audioLanguageForMultiperiod", "eng");

	/**
	 * defines a default audio language to be selected for multi period audio stream selection for vod content
	 */
    private final ConfigurationValue<String> mDefaultVODAudioLanguageMultiPeriod = newStringConfigValue("default_vod_audioLanguageForMultiperiod", "en");

	/**
	 * This flag determines whether new validation should be used for multi-period live workflow.
	 */
    private final ConfigurationValue<Boolean> mShouldValidateMinimalStreamCountPerPeriod = newBooleanConfigValue("playback_shouldValidateMinimalStreamCountPerPeriod", true);

	/**
	 * This flag determines whether we should use stream boundaries from audio adaptation sets for mapping VOD media
	 * playtime to content time.
	 */
    private final ConfigurationValue<Boolean> mCorrectAudioStreamBoundaries = newBooleanConfigValue("playback_correctAudioStreamBoundaries", true);
    
    /**
     * Whether we should use stream boundaries from video adaptation sets in resolveTimeToVideoStreamBoundaries.
     */
    private final ConfigurationValue<Boolean> mShouldResolveTimeToVideoStreamBoundaryForVOD = newBooleanConfigValue("playback_shouldResolveTimeToVideoStreamBoundaryForVOD", false);
    
    /**
     * Whether we should use JNI for manifest download content transfer instead.
     */
    private final ConfigurationValue<Boolean> mShouldUseNativeMemoryForManifest = newBooleanConfigValue("playback_shouldUseNativeMemoryForManifest", true);

    /**
     * The heuristic algorithm to use for VOD
     */
	private final ConfigurationValue<HeuristicAlgorithm> mHeuristicAlgorithmVOD = newEnumConfigValue(
			"playback_heuristicAlgorithmVOD",  HeuristicAlgorithm.MAGNITUDE, HeuristicAlgorithm.class);

    /**
     * The heuristic algorithm to use for Live
     */
	private final ConfigurationValue<HeuristicAlgorithm> mHeuristicAlgorithmLive = newEnumConfigValue(
			"playback_heuristicAlgorithmLive",  HeuristicAlgorithm.SHORT_BUFFER, HeuristicAlgorithm.class);

     /**
     * Whether midstream switching is enabled
     */
    private final ConfigurationValue<Boolean> mMidstreamSwitchingEnabled = newBooleanConfigValue("playback_midstreamSwitchingEnabled", false);
      
    /**
     * This constant controls how often a manifest refresh event is scheduled for playback with BI.
     */
    private final ConfigurationValue<Integer> mManifestAlternateRefreshPeriodMillis = newIntConfigValue("playback_manifestAlternateRefreshPeriodMillis", 0);
   
    /**
     * Defines the the live cache buffer look ahead duration
     */
    private final TimeConfigurationValue mLiveCacheBufferLookAhead = newTimeConfigurationValue("liveCache_bufferLookAheadSeconds", TimeSpan.fromSeconds(10.0),
    		TimeUnit.SECONDS);
    
    /**
     * Defines the the live cache buffer look behind duration
     */
    private final TimeConfigurationValue mLiveCacheBufferLookBehind = newTimeConfigurationValue("liveCache_bufferLookBehindSeconds", TimeSpan.fromSeconds(10.0),
    		TimeUnit.SECONDS);
    
    /**
     * Defines the the live cache ticker interval in milliseconds
     */
    private final TimeConfigurationValue mLiveCacheTickerInterval = newTimeConfigurationValue("liveCache_tickerIntervalMillis", TimeSpan.fromMilliseconds(100),
    		TimeUnit.MILLISECONDS);
    
    /**
     * Defines priority tier of internet download request for live cache prefetching
     */
    private final ConfigurationValue<PriorityTier> mLiveCacheRequestPriorityTier = newEnumConfigValue("liveCache_requestPriorityTier", PriorityTier.SECONDARY, PriorityTier.class);
    
    /**
     * This constant will be used for optimized fragment cleanup mechanism
     */
    private final ConfigurationValue<Boolean> mUseOptimizedCleaningOutOfWindowFragments = newBooleanConfigValue("playback_useOptimizedCleaningOutOfWindowFragments", true);

    /**
     * Whether or not to make contentStore#cleanOutOfWindow call before downloading fragment.
     */
    private final ConfigurationValue<Boolean> mShouldCleanOutOfWindowFragmentsBeforeDownload = newBooleanConfigValue("playback_shouldCleanOutOfWindowFragmentsBeforeDownload", true);
    
    /**
     * Whether we should use URI based base URL resolution.
     */
    private final ConfigurationValue<Boolean> mShouldUseURIBasedBaseURLResolution = newBooleanConfigValue("playback_shouldUseURIBasedBaseURLResolution", true);

    /**
     * Whether we should use hierarchical URL based resolution
     */
    private final ConfigurationValue<Boolean> mShouldUseHierarchicalBaseURLResolver = newBooleanConfigValue("playback_shouldUseHierarchicalBaseURLResolver", false);
    
    /**
     * Config switch used for falling back to use static Config
     */
    private final ConfigurationValue<Boolean> mShouldGetDurationToCacheFromHeuristics = newBooleanConfigValue("playback_shouldGetDurationToCacheFromHeuristics", true, ConfigType.SERVER);
    
    /**
     * Config switch used for how much content to cache mainly for whispercache
     */
    private final TimeConfigurationValue mCacheDurationForWhisperCache = newTimeConfigurationValue("cache_durationToCacheSeconds", TimeSpan.fromSeconds(8.0),
    		TimeUnit.SECONDS);
    
    /**
     * Defines reporting cadence for fragment diagnostics, report every N fragment download
     */
    private final ConfigurationValue<Integer> mReportingCadenceForFragmentDiagnostics = newIntConfigValue("playback_reportingCadenceForFragmentDiagnostics", 30);
    
    /**
     * Whether primary downloader events should be listened for
     */
    private final ConfigurationValue<Boolean> mShouldListenForPrimaryDownloadEvents = newBooleanConfigValue("playback_downloadAvailability_shouldListenForPrimaryDownloadEvents", true);

    /**
     * Flag to determine if downloader's state change events should result in onMediaAvailabilityChange notifications to the 
     * heuristics.
     */
    private final ConfigurationValue<Boolean> mShouldNotifyHeuristicsOnDownloaderStateChange = newBooleanConfigValue("playback_shouldNotifyHeuristicsOnDownloaderStateChange", true);
    
    /**
     * This flag will be used to enable/disable the heap allocator weblab
     */
    private final ConfigurationValue<Boolean> mHeapAllocatorWeblabEnabled = newBooleanConfigValue("playback_heapAllocatorWeblabEnabled", false);

    /**
     * The flags to use for heap allocation based on the flag mHeapAllocatorWeblabEnabled
     */
    private final ConfigurationValue<Integer> mHeapAllocatorFlagsT1 = newIntConfigValue("playback_HeapAllocatorFlags_T1", 0x1);
    /**
     * The T2 flags default to 0x1, the same as the base and T1.
     */
    private final ConfigurationValue<Integer> mHeapAllocatorFlagsT2 = newIntConfigValue("playback_HeapAllocatorFlags_T2", 0x1);
    /**
     * The T3 flags default to 0x1, so this treatment matches the base until its key is set.
     */
    private final ConfigurationValue<Integer> mHeapAllocatorFlagsT3 = newIntConfigValue("playback_HeapAllocatorFlags_T3", 0x1);

    /**
     * The heap spill ratio to use based on the flag mHeapAllocatorWeblabEnabled
     */
    private final ConfigurationValue<Integer> mHeapSpillRatioInPercentsT1 = newIntConfigValue("playback_heapSpillRatioInPercents_T1", 20);
    /**
     * The T2 spill ratio defaults to 20 percent, equal to the base.
     */
    private final ConfigurationValue<Integer> mHeapSpillRatioInPercentsT2 = newIntConfigValue("playback_heapSpillRatioInPercents_T2", 20);
    /**
     * The T3 spill ratio defaults to 20 percent, equal to the base.
     */
    private final ConfigurationValue<Integer> mHeapSpillRatioInPercentsT3 = newIntConfigValue("playback_heapSpillRatioInPercents_T3", 20);

    /**
     * Persist CDN manifest redirects.
     */
    private final ConfigurationValue<Boolean> mShouldPersistCdnManifestRedirects = newBooleanConfigValue("playback_shouldPersistCdnManifestRedirects", false);

    /**
     * Whether or not we should allow CDNs controlled via URL query parameters to direct content requests to fragments.
     */
    private final ConfigurationValue<Boolean> mShouldAllowCdnFragmentRedirects = newBooleanConfigValue("playback_shouldAllowCdnFragmentRedirects", true);

    /**
     * Flag to allow override of manifest url manually
     */
    private final ConfigurationValue<Boolean> mIsManifestUrlOverrideEnabled = newBooleanConfigValue("playback_isManifestUrlOverrideEnabled", false);

    /**
     * Value used for overriding manifest url if one is configured.
     */
    private final ConfigurationValue<String> mManifestUrlOverrideValue = newStringConfigValue("playback_manifestUrlOverrideValue",
            "https://manifest-origin.example/v1/dash/000000000000/origin/sample_stream.mpd");

    /**
     * Allowlist of content errors for which malformed manifests may fail over to the origin
     */
    private final ConfigurationValue<Set<String>> mMalformedManifestOriginFailoverAllowList = newSemicolonDelimitedStringSetConfigurationValue(
            "playback_malformedManifestOriginFailoverAllowList",
            new String[] {
                ContentException.ContentError.LIVE_STALE_MANIFEST.name(),
                ContentException.ContentError.MANIFEST_TIMELINE_GAP.name()
            });

    /**
     * Used to determine if we should enable to stale manifest simulation from application at a specific point
     * of playback
     */
    private final ConfigurationValue<Boolean> mIsStaleManifestSimulationEnabled = newBooleanConfigValue("playback_isStaleManifestSimulationEnabled", false);

    /**
     * Used to determine if Sonar mitigations are enabled or not for the player.
     */
    private final ConfigurationValue<Boolean> mShouldListenForSonarMitigations = newBooleanConfigValue("playback_mShouldListenForSonarMitigations", true);

    /**
     * DEBUG configuration to simulate a ReBuffer in the player.
     */
    private final ConfigurationValue<Boolean> mSuspendFragmentDownloadsToSimulateReBuffer = newBooleanConfigValue("playback_debug_suspendFragmentDownloadsToSimulateReBuffer", false);

    /**
     * Whether Live streams may select an inexact audio stream match.
     */
    private final ConfigurationValue<Boolean> mShouldAllowLiveToSelectInexactAudioStreamMatch
    	= newBooleanConfigValue("playback_shouldAllowLiveToSelectInexactAudioStreamMatch", false);
    
    /*
     * Flag to determine if we generate the event to determine if data is available for consumption
     */
    private final ConfigurationValue<Boolean> mIsGeneratingContentBufferDurationEventEnabled = newBooleanConfigValue("sonar_isGeneratingContentBufferDurationEventEnabled", true);
    
    /**
     * Flag to determine if C++ memory heap is consulted when looking for new fragment for download.
     */
    private final ConfigurationValue<Boolean> mUseFragmentHeapChecker = newBooleanConfigValue("playback_useFragmentHeapChecker", false);

    /**
     * Flag to determine if C++ memory heap is consulted when looking for new fragment for download, on beta.
     */
    private final ConfigurationValue<Boolean> mUseFragmentHeapCheckerBeta = newBooleanConfigValue("playback_useFragmentHeapCheckerBeta", false);

    /**
     * Fragment future timeout.
     */
    private final TimeConfigurationValue mFragmentFutureTimeout = newTimeConfigurationValue("playback_fragmentFutureTimeoutMillis",
            TimeSpan.fromMinutes(5), TimeUnit.MILLISECONDS);
    
    /**
     * Should the SmoothStreaming downloader shift to alternate CDN on receiving socket connection errors.
     */
    private final ConfigurationValue<Boolean> mShouldSwitchCdnOnSocketConnectionFailure = newBooleanConfigValue("playback_shouldSwitchCdnOnSocketConnectionFailure", true);
    
    /**
     * Whether renderer buffer tracker will be used get buffered range of audio and video track
     */
    private final ConfigurationValue<Boolean> mIsRendererBufferTrackerEnabled = newBooleanConfigValue("playback_isRendererBufferTrackerEnabled", true);
    
    /**
     * A set of audio stream types with fourCC in lowercase which are believed to be decodable in different periods if they are side-by-side in a multi-period
     * manifest. By default AACL, DDP, ATMOS, AACH and AACHV2 are included.
     */
    private final ConfigurationValue<Set<String>> mIndependentlyDecodableAudioStreams = newSemicolonDelimitedStringSetConfigurationValue
    		(
    			"playback_independentlyDecodableAudioStreams",
    			new String[] {
    				AudioStreamType.AACL.getFourCC().toLowerCase(Locale.US),
    				AudioStreamType.DDP.getFourCC().toLowerCase(Locale.US),
    				AudioStreamType.ATMOS.getFourCC().toLowerCase(Locale.US),
    				AudioStreamType.AACH.getFourCC().toLowerCase(Locale.US),
    				AudioStreamType.AACHV2.getFourCC().toLowerCase(Locale.US)
    			}
    		);

    /**
     * Whether heuristics should be paused after live event end
     * */
	private final ConfigurationValue<Boolean> mShouldPauseHeuristicsAfterLiveEventEnd = newBooleanConfigValue("playback_shouldPauseHeuristicsAfterLiveEventEnd",
			true);
    
    /**
     * Whether cache priority is enabled
     */
    private final ConfigurationValue<Boolean> mIsCachePriorityEnabled = newBooleanConfigValue("playback_isCachePriorityEnabled", false);
    
    /**
     * Whether audio and video urls are obtained through the cache.
     * */
	private final ConfigurationValue<Boolean> mGetAudioVideoUrlsThroughCache = newBooleanConfigValue("playback_getAudioVideoUrlsThroughCache_2", true);
        
	/**
	 * Flag to control PlaybackPerformance bitrate selection.
	 */
    private final ConfigurationValue<Boolean> mIsPlaybackPerformanceBitrateSelectionComponentEnabled = newBooleanConfigValue(
    		"bitrate_isPlaybackPerformanceBitrateSelectionEnabled", false);
    
    /**
     * Controls the dash parser component for checking duplicate audio stream index
     */
    private final ConfigurationValue<Boolean> mShouldCheckDuplicateAudioStreamIndex = newBooleanConfigValue("playback_shouldCheckDuplicateAudioStreamIndex", true);
    
    /**
     * Whether dynamic bitrate capping is enabled
     */
    private final ConfigurationValue<Boolean> mShouldEnableDynamicBitrateCapping = newBooleanConfigValue("playback_shouldEnableDynamicBitrateCapping", false);
    
    /**
     * Target perceptual quality score for the video. This is used to create a threshold and switch fragments when the perceptual
     * quality score of a variant is below the threshold.
     */
    private final ConfigurationValue<Float> mTargetPerceptualQualityScore = newFloatConfigValue("playback_targetPerceptualQualityScore", 100.0f);
    
    /**
     * The strategy used to cap quality scores.
     */
    private final ConfigurationValue<QualityScoreCappingStrategy> mQualityScoreCappingStrategy = newEnumConfigValue(
    		"playback_qualityScoreCappingStrategy",  QualityScoreCappingStrategy.NO_QUALITY_SCORE, QualityScoreCappingStrategy.class);
    
    /**
     * Used by heuristics to make upgrade/downgrade decisions.
     */
    private final ConfigurationValue<Boolean> mShouldUseDynamicFrontBufferInHeuristics = 
    		newBooleanConfigValue("playback_shouldUseDynamicFrontBufferInHeuristics", false);
    
    /**
     * Whether index out of bounds is handled when estimating the remaining data to download
     */
    private final ConfigurationValue<Boolean> mShouldHandleIOBWhileEstimatingRemainingSize = newBooleanConfigValue(
            "playback_shouldHandleIOBWhileEstimatingRemainingSize", true);

    /**
     * Should use label from manifest as subtitle name if subtitle element is missing for Live
     */
    private final ConfigurationValue<Boolean> mShouldUseLabelAsSubtitleDisplayNameForLive = newBooleanConfigValue("playback_shouldUseLabelAsSubtitleDisplayNameForLive", false);

    /**
     * Controls whether the language code is verified for subtitles
     */
    private final ConfigurationValue<Boolean> mShouldVerifyLanguageCodeForSubtitles = newBooleanConfigValue("playback_mShouldVerifyLanguageCodeForSubtitles", false);

    /**
     *  Whether we should use stream boundaries from video adaptation sets for time to byte conversion in exact mode.
     */
    private final ConfigurationValue<Boolean> mShouldResolveTimeToVideoStreamBoundaryForExactSeek = newBooleanConfigValue("playback_shouldResolveTimeToVideoStreamBoundaryForExactSeek", false);
    
    /**
     * Indicates whether audio/video fragments should be queued before MediaListener is ready
     */
    private final ConfigurationValue<Boolean> mQueueFragmentsUntilListenerReady = newBooleanConfigValue("playback_queueFragmentsUntilListenerReady", true);

    /**
     * Controls whether subtitle samples should be dropped after playhead has moved past sample's start time for VoD content
     */
    private final ConfigurationValue<Boolean> mShouldDropSubtitleSampleForVod = newBooleanConfigValue("playback_shouldDropSubtitleSampleForVod", false);

    /**
     * Controls whether active requests should be canceled when user seeks during playback.
     */
    private final ConfigurationValue<Boolean> mShouldCancelActiveRequestsOnSeek = newBooleanConfigValue("playback_shouldCancelActiveRequestsOnSeek", false);
    
    /**
     * Whether ContentSession should fatal or not while traversing the playTime and looking for next available 
     * fragment or not in case of failures
     */
    private final ConfigurationValue<Boolean> mShouldHandleFatalWhileLookingForUnavailableFragments
    	= newBooleanConfigValue("playback_shouldHandleFatalWhileLookingForUnavailableFragments", true);
    
    /**
     * Whether read locks are used in refreshableManifest for getContentStores.
     */
    private final ConfigurationValue<Boolean> mShouldUseReadLockInRefreshableManifest = 
    		newBooleanConfigValue("playback_shouldUseReadLockInRefreshableManifest", false);

    /**
     * Whether GZIP compression is checked before storing on disk
     */
	private final ConfigurationValue<Boolean> mShouldCheckForGZIPCompressionBeforeStoringOnDisk = newBooleanConfigValue(
			"playback_shouldCheckForGZIPCompressionBeforeStoringOnDisk", true);

	/**
     * Used to determine if downloader needs to consult bandwidth stats or bandwidthservice to get estimated bandwidth
     */
    private final ConfigurationValue<Boolean> mUseSharedBandwidthStatsInstance = newBooleanConfigValue("playback_useSharedBandwidthStatsInstance", false);
    
    /**
     * Whether the playerId is provided as a header for CDN requests.
     */
    private final ConfigurationValue<Boolean> mShouldAddPlayerIdentifierToPlayableContent =
            newBooleanConfigValue("playback_shouldAddPlayerIdentifierToPlayableContent", true);
    /**
     * Whether a fatal error is raised on bad CDNs.
     */
    private final ConfigurationValue<Boolean> mIsFatalErrorOnBadCDNsEnabled =
            newBooleanConfigValue("playback_isFatalErrorOnBadCDNsEnabled", true);

    /**
     * Singleton; use {@link #INSTANCE}.
     */
    private SmoothStreamingPlaybackConfig() {
    }

    /**
     * Whether a fatal error is raised on bad CDNs.
     */
    public Boolean isFatalErrorOnBadCDNsEnabled() {
        // This returns a boxed Boolean, true by default, unlike most flag getters here, which
        // return boolean.
        return mIsFatalErrorOnBadCDNsEnabled.getValue();
    }
    /**
     * Returns the amount of cache each ContentSession needs to have downloaded before it will allow resume.
     * .g.
     * if you cache streaming content for play at one point, and then come back to it the next day we will have
     * to let the renderer know that there is content cached at the play head.  While we wait for it to let us know
     * we will set a field on the ContentSession to allow us to no-op this call.  After a while if nothing is
     * downloaded we will credit the ContentSession with how much is currently cached from the growing content
     * store.  This buffer allows us to fail a 'close to edge' case and retry with cached size.
     */
    @Nonnull
    public TimeSpan getRequiredCacheSizeForResume(@Nullable Heuristics currentHeuristics) {
        // The heuristics value wins only when both the heuristics object and its playback config
        // are non-null; if either is null, the configured key is used. The heuristics supply whole
        // seconds, which are wrapped in a TimeSpan.
        if (currentHeuristics != null && currentHeuristics.getHeuristicsPlaybackConfig() != null) {
            return TimeSpan.fromSeconds(currentHeuristics.getHeuristicsPlaybackConfig().getBufferFullnessForPlaybackResumeSeconds());
        }
        // This is the fallback, rtw_minimumCacheRequiredForResumeInSec, 8 s by default, which is 2
        // s more than the 6 s start threshold.
        return mCacheRequiredForResume.getValue();
    } 
    
    @Nonnull
    public TimeSpan getRequiredCacheSizeForStreamingPlayback(@Nullable Heuristics currentHeuristics) {
        // This uses the same two-level null check as the resume case. Only a heuristics object
        // that carries a playback config overrides the configured value.
        if (currentHeuristics != null && currentHeuristics.getHeuristicsPlaybackConfig() != null) {
            return TimeSpan.fromSeconds(currentHeuristics.getHeuristicsPlaybackConfig().getBufferFullnessForPlaybackStartSeconds());
        } else {
            // This delegates to the package-private no-argument overload, which returns 6 s by
            // default.
            return getRequiredCacheSizeForStreamingPlayback();	
        }
    }
    
    /**
     * This overload is package-private, so only classes in this package can read the raw
     * configured start threshold and bypass the heuristics check.
     */
    @Nonnull
    TimeSpan getRequiredCacheSizeForStreamingPlayback() {
        return mCacheRequiredForStreamingPlayback.getValue();
    }
    
    /**
     * @return the amount of content required before playback can start for the given session type
     */
    @Nonnull
    public TimeSpan getRequiredCacheSizeForStreamingPlayback(@Nonnull ContentSessionType sessionType, @Nullable Heuristics currentHeuristics) {
        // Every ContentSessionType has to be listed here. A value that is not listed throws
        // IllegalArgumentException, and a null sessionType throws NullPointerException from the
        // switch itself. A new session type must also be added to getRetryDelayBackoff, which has
        // its own switch.
        switch (sessionType) {
           case STREAMING:
           case LIVE_CACHE:
           case STREAMING_CONTINUOUS:
        		// CONTENT_CACHE is grouped with the streaming types here, so it honours the
        		// heuristics override. In getRetryDelayBackoff, however, it takes the download
        		// backoff.
        		case CONTENT_CACHE:
                // Streaming-like sessions use the heuristics-aware overload. With no heuristics
                // config this comes to 6 s by default.
                return getRequiredCacheSizeForStreamingPlayback(currentHeuristics);
            case PROGRESSIVE_PLAYBACK:
            case DOWNLOAD:
                // Progressive and download sessions ignore the heuristics and use the fixed
                // playback_requiredCacheSizeForPlaybackInSec value, 10 s by default.
                return getRequiredCacheSizeForProgressivePlayback();
            default:
                throw new IllegalArgumentException("Unrecognized sessionType!");
        }
    }
    
    
    /**
     * @return buffer limit for whisper cache. We want to cache either as much or little as playback life
     */
    @Nonnull
    public TimeSpan getRequiredCacheSizeForWhisperCache(@Nullable Heuristics currentHeuristics) { 
       // A heuristics playback config, when present, supplies the whisper cache length in seconds
       // and replaces cache_durationToCacheSeconds.
       if (currentHeuristics != null && currentHeuristics.getHeuristicsPlaybackConfig() != null) {
          return TimeSpan.fromSeconds(currentHeuristics.getHeuristicsPlaybackConfig().getBufferLengthForWhisperCacheSeconds());
       } else {
          // Without a heuristics config this falls back to the configured duration, 8 s by
          // default.
          return getRequiredCacheSizeForWhisperCache();
       }
    }

    
    
    /**
     * @return buffer limit for whisper cache from configuration
     */
    @Nonnull
    public TimeSpan getRequiredCacheSizeForWhisperCache() {
       // The default is 8 s and the key is read in seconds. This value ignores any heuristics;
       // callers that want the override use the overload.
       return mCacheDurationForWhisperCache.getValue();
    }
    
    /**
     * @return flag for whether FileBackedContentStoreMap needed
     */
    public boolean getIsFilebackedContentStoreMapNeeded() {
        // The default is true.
        return mIsFilebackedContentStoreMapNeeded.getValue();
    }

    /**
     * @return flag if DashFragmentParser is enabled for SmoothStreams
     */
    public boolean getUseDashFragmentParserForSmoothStream() {
        // The default is false, so SmoothStreams keep their own fragment parser unless this is
        // overridden.
        return mUseDashFragmentParserForSmoothStreams.getValue();
    }
    
    
    /**
     * This is a manual setting for reducing the videoBitrate to the minimum, when the buffer goes empty
     * After establishing a stable buffer, when the heuristics sets a lower bitrate for the video,
     * this heuristicsOverride will not take any effect.
     * @return Maximum boundary of video bitrate to set when player goes into streaming loop
     */
    public int getMaxVideoBitrateWhenBufferEmpty() {
        // This value is in bits per second, unlike the Kbps-suffixed settings. The default 700000
        // equals 700 kbps.
        return mMaxVideoBitrateWhenBufferEmpty.getValue();
    }
    
    /**
     * @return the default audio stream for which we should download segments.
     */
    public String getAudioStream() {
        // The default is the AACL fourCC. It is returned as configured, without case folding.
        return mDefaultAudioStream.getValue();
    }

    /**
     * Returns the default live audio language used for audio stream selection
     */
    @Nonnull
    public String getLiveDefaultAudioLanguage() {
    	// The default is the three-letter code "eng".
    	return mLiveDefaultAudioLanguage.getValue();
    }

    /**
     * Returns whether to use default audio language as fallback during next period for live stream
     * selection of audio stream
     */
    public boolean shouldUseDefaultAudioLanguageAsFallbackForLive() {
    	// The default is true.
    	return mShouldUseDefaultAudioLanguageAsFallbackForLive.getValue();
    }

    /**
     * Returns whether audio stream selection should allow listing of languages across audio formats
     */
    public boolean allowListingLanguagesAcrossAudioFormats() {
        // The default is true.
        return mAllowListingLanguagesAcrossAudioFormats.getValue();
    }
    
     /**
     * Getter for the maximum allowed sample Size
     */
    public int getMaximumSampleSizeInBytes() {
        // The default is 8 megabytes as computed by DataUnit, cast to int. Overrides are plain
        // byte counts.
        return mMaximumSampleSizeBytes.getValue();
    }
    
    /**
     * @return true if In Memory Drive is enabled
     */
    public boolean isInMemoryDriveEnabled() {
        // The default is false. The drive size below is read separately and is not checked against
        // this flag here.
        return mIsInMemoryDriveEnabled.getValue();
    }

    /**
     *  @return Size of In memory drive in MB
     */
    public int getInMemoryDriveSizeInMb() {
        // The default is 400 MB. The same number is the default native memory maximum, but the two
        // are separate keys.
        return mInMemoryDriveSizeInMb.getValue();
    }

    /**
     * Whether we should use the bandwidth monitored from progressive downloads in the resume case.
     */
    public boolean useLastBandwidthForAccessPointOnResume() {
        // The default is true.
        return mUseLastBandwidthForAccessPointOnResume.getValue();
    }

    /**
     * If resume position is with this threshold from real end of content then don't start at this resume
     * position to avoid premature autoplay next and start content at begining instead
     */
    public TimeSpan getLastResumablePositionFromEndOfContent() {
    	// The default is 15 s, read in seconds.
    	return mLastResumablePositionFromEndOfContent.getValue();
    }

    /**
     * This constant controls how often a manifest refresh event is scheduled for playback with BI.
     */
    public int getManifestAlternateRefreshPeriodMillis() {
    	// The default is 0 ms.
    	return mManifestAlternateRefreshPeriodMillis.getValue();
    }

    /**
     * The default is true.
     */
    public boolean shouldUseURIBasedBaseURLResolution() {
        return mShouldUseURIBasedBaseURLResolution.getValue();
    }

    /**
     * The default is false. It is a separate key from the URI-based switch, and both can be true
     * at once.
     */
    public boolean shouldUseHierarchicalBaseURLResolver() {
        return mShouldUseHierarchicalBaseURLResolver.getValue();
    }

    /**
     * @return The amount of content to request from content store.
     */
    public int getStreamingFutureBufferSizeSeconds(@Nullable Heuristics currentHeuristics) {
        // The forward buffer length from the heuristics config replaces the configured value when
        // both the heuristics object and its config are non-null.
        if (currentHeuristics != null && currentHeuristics.getHeuristicsPlaybackConfig() != null) {
            return currentHeuristics.getHeuristicsPlaybackConfig().getForwardBufferLengthSeconds();
        }

        // The fallback is playback_streamingLookAheadBufferSizeInSeconds_3, 180 s by default,
        // which is three times the 60 s look-behind.
        return mStreamingFutureBufferSizeSeconds.getValue();
    }
    
    /**
     * @return The amount of content to release from the content store.
     */
    public int getStreamingPastBufferSizeSeconds(@Nullable Heuristics currentHeuristics) {	 
        // The backward buffer length from the heuristics config takes precedence, under the same
        // null rules as the forward buffer.
        if (currentHeuristics != null && currentHeuristics.getHeuristicsPlaybackConfig() != null) {
            return currentHeuristics.getHeuristicsPlaybackConfig().getBackwardBufferLengthSeconds();
        }
    	
    	// The fallback look-behind is 60 s by default.
    	return mStreamingPastBufferSizeSeconds.getValue();
    }
    
    /**
     * @return the number of manifest download tries.
     */
    public int getNumberOfManifestDownloadTries(boolean isLiveStream) {
        // Live and VOD use separate keys, 30 tries for live against 6 for VOD by default.
        return isLiveStream ? mLiveManifestDownloadTries.getValue() : mManifestDownloadTries.getValue();
    }
       
    /**
     * @return Overhead bytes per fragment for the given stream type, 0 for other types.
     */
    public int getFragmentOverheadBytes(StreamType streamType) {
    	
    	// The total starts at zero so that stream types without their own overhead key contribute
    	// no bytes.
    	int overHeadBytes = 0;
    	
    	switch(streamType) {
    		case SUBTITLES:
    			overHeadBytes = mSubtitleFragmentOverheadBytes.getValue();
    			break;
    		case AUDIO:
    			overHeadBytes = mAudioFragmentOverheadBytes.getValue();
    			break;
    		case VIDEO:
    			overHeadBytes = mVideoFragmentOverheadBytes.getValue();
    			break;
    		// Any other stream type falls through and gets 0 bytes rather than an exception. A
    		// null streamType throws NullPointerException at the switch.
    		default:
    				/*ending the switch*/
    	}
    	
        return overHeadBytes;
    }
    
    /**
     * @return the number of progressive download retries before ending the download.
     */
    public int getNumberOfRetriesBeforeEndingProgressiveDownload() {
    	// The default is 30 retries.
    	return mNumberOfRetriesBeforeEndingProgressiveDownload.getValue();
    }
    
    /**
     * @return History size to update bandwidth.
     */
    public int getBandwidthAverageCount() {
        // The number of bandwidth averages kept defaults to 6.
        return mBandwidthAverageCount.getValue();
    }
        
    /**
     * @return fragment download count after which latest status is stored in state store
     */
    public int getSaveStatusInterval() {
        // By default, status is saved every 10 fragments.
        return mSaveStatusEveryXFragment.getValue();
    }
    
    /**
     * @return Configuration value for variable 'mRequiredCacheSizeForProgressivePlayback'
     */
    public TimeSpan getRequiredCacheSizeForProgressivePlayback() {
        // The key holds whole seconds, 10 by default, and the value is wrapped in a new TimeSpan
        // on each call.
        return TimeSpan.fromSeconds(mRequiredCacheSizeForProgressivePlayback.getValue());
    }

    /**
     * @return Configuration value for variable 'mLogFragmentInfoAfterTime'
     */
    public TimeSpan getLogFragmentInfoAfterTime() {
        // The default is 60 s.
        return mLogFragmentInfoAfterTime.getValue();
    }

    /**
     * @return Configuration value for variable 'mStreamingMinFragmentTimeout'
     */
    public TimeSpan getStreamingMinFragmentTimeout() {
        // The default is 4 s; see the field for the millisecond key.
        return mStreamingMinFragmentTimeout.getValue();
    }

    /**
     * @return Configuration value for variable 'mStreamingMaxFragmentTimeout'
     */
    public TimeSpan getStreamingMaxFragmentTimeout() {
        // The default is 30 s.
        return mStreamingMaxFragmentTimeout.getValue();
    }

    /**
     * @return Configuration value for variable 'mStreamingTimeoutScalingFactor'
     */
    public float getStreamingTimeoutScalingFactor() {
        // The default is 0.15.
        return mStreamingTimeoutScalingFactor.getValue();
    }

    /**
     * @return Configuration value for variable 'mStreamingAudioMaxTriesBeforeRemovingTimeout'
     */
    public int getStreamingAudioMaxTriesBeforeRemovingTimeout() {
        // The default is 5.
        return mStreamingAudioMaxTriesBeforeRemovingTimeout.getValue();
    }

    /**
     * @return Configuration value for variable 'mDownloadFixedFragmentTimeout'
     */
    public TimeSpan getDownloadFixedFragmentTimeout() {
        // The default is TimeSpan.MAX_VALUE.
        return mDownloadFixedFragmentTimeout.getValue();
    }

    /**
     * @return Configuration value for variable 'mInitialBandwidthEstimateKbps'
     */
    public int getInitalBandwidthEstimateKbps() {
        // The default is 500 kbps. The method name is spelled getInital, so callers must use that
        // spelling.
        return mInitialBandwidthEstimateKbps.getValue();
    }

	/**
	 * This picks the retry backoff base by session type: 100 ms by default for streaming,
	 * continuous streaming and live cache, and 1000 ms for download, progressive playback and
	 * content cache. A type that is not listed throws IllegalStateException, which differs from
	 * the IllegalArgumentException thrown by getRequiredCacheSizeForStreamingPlayback. A null
	 * sessionType throws NullPointerException from the switch.
	 */
	public TimeSpan getRetryDelayBackoff(ContentSessionType sessionType) {
        TimeSpan backoff;
        switch (sessionType) {
            case STREAMING:
            case STREAMING_CONTINUOUS:
            case LIVE_CACHE:
                backoff = getStreamingRetryDelayBackoff();
                break;
            case DOWNLOAD:
            case PROGRESSIVE_PLAYBACK:
            // CONTENT_CACHE takes the slower download backoff here, even though it takes the
            // streaming cache size in getRequiredCacheSizeForStreamingPlayback.
            case CONTENT_CACHE:
                backoff = mDownloadRetryDelayBackoff.getValue();
                break;
            default:
                // Reaching this branch means a new session type was added to the enum without a
                // backoff mapping.
                throw new IllegalStateException("Missing option for " +  sessionType + " in delay backoff switch statement.");
        }
        return backoff;		
	}
	
	/**
	 * Gets the retry delay used for streaming playback on Streaming, Streaming with Continuous Download, and Live Cache 
	 * playbacks. 
	 * @return Configuration value for variable 'mStreamingRetryDelayBackoff'
	 */
	public TimeSpan getStreamingRetryDelayBackoff() {
        // The default is 100 ms. It is read directly by getRetryDelayBackoff for the
        // streaming-like types.
        return mStreamingRetryDelayBackoff.getValue();
	}
    
    /**
     * The default is 30 s, and the key is read in seconds.
     */
    public TimeSpan getMaximumRetryDelay() {
        return mMaximumRetryDelay.getValue();
    }

	/**
	 * @return Configuration value for variable 'mDownloadValidationMode'
	 */
	public FragmentValidationMode getDownloadValidationMode() {
            // The default is ITERATE_SAMPLES.
            return mDownloadValidationMode.getValue();
	}

	/**
	 * @return Configuration value for variable 'mConcurrentDownloadTaskNumberOfRequests'
	 */
	public int getConcurrentDownloadTaskNumberOfRequests() {
		// The default is 2.
		return mConcurrentDownloadTaskNumberOfRequests.getValue();
	}

	/**
	 * @return Configuration value for variable 'mDiskSpaceOverheadMegs'
	 */
	public int getDiskSpaceOverheadMegs() {
		// The default is 50 MB.
		return mDiskSpaceOverheadMegs.getValue();
	}

	/*
	 * @return Configuration value for variable 'mIsMemoryBackedContentStoreEnabled'
	 */
	public boolean isMemoryBackedContentStoreEnabled() {
		// The default is true.
		return mIsMemoryBackedContentStoreEnabled.getValue();
	}

	/**
	 * @return Configuration value for variable 'mNativeMemoryAllocationMaxInMegabytes'
	 */
	public int getNativeMemoryAllocationMaxInMegabytes() {
		// The value comes from the per-profile config for the current
		// ThirdPartyConfigurationProfile. Every listed profile defaults to 400 MB.
		return mNativeMemoryAllocationMaxInMegabytes.getValue();
	}
	
	/**
	 * @return Configuration value for variable 'mNativeMemoryAllocationMinInMegabytes'
	 */	
	public int getNativeMemoryAllocationMinInMegabytes() {
		// Every listed profile defaults to 360 MB. Overrides should keep this at or below the
		// maximum for the same profile.
		return mNativeMemoryAllocationMinInMegabytes.getValue();
	}

	/**
	 * @return Configuration value for variable 'mNativeMemoryAllocationRetryFallbackInMegabytes'
	 */
	public int getNativeMemoryAllocationRetryFallbackInMegabytes() {		
		// The default is 10 MB.
		return mNativeMemoryAllocationRetryFallbackInMegabytes.getValue();
	}

	/**
	 * @return Configuration value for variable 'mHeapAllocatorFlags'
	 */
	public int getHeapAllocatorFlags() {
		// The base value is read first so that every path that picks no treatment returns it: flag
		// off, no weblab entry, Control, or an unknown treatment.
		int heapAllocatorFlags = mHeapAllocatorFlags.getValue();
		// The weblab is consulted only while playback_heapAllocatorWeblabEnabled is true, and that
		// flag defaults to false. Otherwise the base playback_heapAllocatorFlags_3 value is
		// returned as read.
		if (mHeapAllocatorWeblabEnabled.getValue()) {
			// The same weblab key is looked up in getHeapSpillRatioInPercents, so the heap flags
			// and the spill ratio always follow one treatment. Changing the key in only one of the
			// two methods would let them follow different treatments. The cast assumes the
			// registry holds a MobileWeblab under this key.
			final MobileWeblab weblab = PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_327614");
			// When the registry has no entry for the key, the base value stands and nothing is
			// logged.
			if (weblab != null) {
				switch (weblab.getCurrentTreatment()) {
					case C:
						// Control keeps the base value; this branch differs from skipping the
						// weblab only by its log line.
						PlayerDLog.logf("using default heap flags %s as weblab is Control treatment", heapAllocatorFlags);
						break;
					case T1:
						// T1, T2 and T3 each read their own key. All three default to 0x1, the
						// same as the base flags, so a treatment changes nothing until its key is
						// overridden.
						heapAllocatorFlags = mHeapAllocatorFlagsT1.getValue();
						PlayerDLog.logf("Using heap flags %s for weblab T1 treatment", heapAllocatorFlags);
						break;
					case T2:
						heapAllocatorFlags = mHeapAllocatorFlagsT2.getValue();
						PlayerDLog.logf("Using heap flags %s for weblab T2 treatment", heapAllocatorFlags);
						break;
					case T3:
						heapAllocatorFlags = mHeapAllocatorFlagsT3.getValue();
						PlayerDLog.logf("Using heap flags %s for weblab T3 treatment", heapAllocatorFlags);
						break;
					default:
						// An unexpected treatment is logged as a warning and falls back to the
						// base value instead of throwing.
						PlayerDLog.warnf("Invalid treatment: %s", weblab.getCurrentTreatment());
				}
			}
		}

		return heapAllocatorFlags;
	}

	/**
	 * @return Configuration value for variable 'mHeapSpillRatioInPercents'
	 */
	public int getHeapSpillRatioInPercents() {
		// The base value is read first so that the flag-off, missing-weblab, Control and
		// unknown-treatment paths all return it unchanged.
		int heapSpillRatioInPercents = mHeapSpillRatioInPercents.getValue();
		// This uses the same gate as getHeapAllocatorFlags: the weblab is read only when
		// playback_heapAllocatorWeblabEnabled is true, and that flag defaults to false.
		if (mHeapAllocatorWeblabEnabled.getValue()) {
			// This must use the same weblab key as getHeapAllocatorFlags so that the spill ratio
			// and the heap flags move together under one treatment.
			final MobileWeblab weblab = PlaybackWeblabs.getPlaybackWeblabs().get("AIVPLAYERS_327614");
			// With no weblab registered under the key, the base spill ratio, 20 percent by
			// default, is returned.
			if (weblab != null) {
				switch (weblab.getCurrentTreatment()) {
					// Control keeps the base spill ratio; only the log line differs.
					case C:
						PlayerDLog.logf("using default heap spill ratio %s as weblab is Control treatment", heapSpillRatioInPercents);
						break;
					case T1:
						// All treatment spill ratios default to 20, equal to the base, so T1 to T3
						// have no effect until their keys are set.
						heapSpillRatioInPercents = mHeapSpillRatioInPercentsT1.getValue();
						PlayerDLog.logf("Using heap spill ratio %s for weblab T1 treatment", heapSpillRatioInPercents);
						break;
					case T2:
						heapSpillRatioInPercents = mHeapSpillRatioInPercentsT2.getValue();
						PlayerDLog.logf("Using heap spill ratio %s for weblab T2 treatment", heapSpillRatioInPercents);
						break;
					case T3:
						heapSpillRatioInPercents = mHeapSpillRatioInPercentsT3.getValue();
						PlayerDLog.logf("Using heap spill ratio %s for weblab T3 treatment", heapSpillRatioInPercents);
						break;
					default:
						// An unknown treatment is warned about and keeps the base spill ratio; it
						// never throws.
						PlayerDLog.warnf("Invalid treatment: %s", weblab.getCurrentTreatment());
				}
			}
		}

		return heapSpillRatioInPercents;
	}

	/**
	 * @return Configuration value for variable 'mNativeMemoryAllocationReopenVramLibrary'
	 */	
	public boolean getNativeMemoryAllocationReopenVramLibrary() {
		// The default is false.
		return mNativeMemoryAllocationReopenVramLibrary.getValue();
	}
	
	/**
	  * @return Configuration value for variable 'mFragmentRepairEnabledOnWAN'
	 */
	public boolean fragmentRepairEnabledOnWAN() {
		// The default is true.
		return mFragmentRepairEnabledOnWAN.getValue();
	}

	/**
	 * @return Configuration value for variable 'mPlayheadCorrectionThreshold'
	 */
	public TimeSpan getPlayheadCorrectionThreshold() {
		// The default is 100 ms.
		return mPlayheadCorrectionThreshold.getValue();
	}

	/**
	 * @return Configuration value for variable 'mManifestDownloadTimeout'
	 */
	public TimeSpan getManifestDownloadTimeout() {
		// The default is 10000 ms. Live manifests use the separate getter below.
		return mManifestDownloadTimeout.getValue();
	}

	/**
	 * @return Configuration value for variable 'mLiveManifestDownloadTimeout'
	 */
	public TimeSpan getLiveManifestDownloadTimeout() {
		// The default is also 10000 ms, but it can be tuned apart from VOD.
		return mLiveManifestDownloadTimeout.getValue();
	}
	
	/**
	 * @return Configuration value for variable 'mManifestDownloadAllowCompression'
	 */
	public boolean isManifestDownloadCompressionEnabled() {
		// The default is true.
		return mManifestDownloadAllowCompression.getValue();
	}
	
	/**
	 * @return Configuration value for variable 'mManifestResponseCacheEnabled'
	 */
	public boolean isManifestResponseCacheEnabled() {
		// The default is true.
		return mManifestResponseCacheEnabled.getValue();
	}

	/**
	 * @return Configuration value for variable 'mIsManifestRetryWithExponentialBackoffAllowed'
	 */
	public boolean isManifestRetryWithExponentialBackoffAllowed() {
		// The default is true.
		return mIsManifestRetryWithExponentialBackoffAllowed.getValue();
	}
	
	/**
	 * @return Configuration value for variable 'mManifestDownloadRetryMinBackoffMillis'
	 */
	@Nonnull
	public TimeSpan getManifestDownloadRetryMinBackoffMillis() {
		// The minimum is 100 ms by default. Doubling from 100 ms passes the 3000 ms maximum after
		// five steps, because 100 × 2^5 = 3200.
		return mManifestDownloadRetryMinBackoffMillis.getValue();
	}

	/**
	 * @return Configuration value for variable 'mManifestDownloadRetryMaxBackoffMillis'
	 */
	@Nonnull
	public TimeSpan getManifestDownloadRetryMaxBackoffMillis() {
		// The maximum is 3000 ms by default and should stay at or above the minimum.
		return mManifestDownloadRetryMaxBackoffMillis.getValue();
	}

	/**
	 * @return Configuration value for variable 'mManifestDownloadRetryBackoffGrowthFactor'
	 */
	public float getManifestDownloadRetryBackoffGrowthFactor() {
		// This is a float, 2.0 by default. With the default minimum, successive doublings give
		// 100, 200, 400, 800 and 1600 ms.
		return mManifestDownloadRetryBackoffGrowthFactor.getValue();
	}

	/**
	 * @return Configuration value for variable 'mIsPlayerRestartForManifestDownloadFailureAllowed'
	 */
	public boolean isPlayerRestartForManifestDownloadFailureAllowed() {
		// The default is true.
		return mIsPlayerRestartForManifestDownloadFailureAllowed.getValue();
	}

	/**
	 * @return Configuration value for variable 'mPsshFragmentDownloadTries'
	 */
	public int getNumberOfPsshFragmentDownloadTries() {
		// The default is 6, the same as VOD manifest tries.
		return mPsshFragmentDownloadTries.getValue();
	}

	/**
	 * @return Configuration value for variable 'mPsshFragmentDownloadTimeout'
	 */
	@Nonnull
	public TimeSpan getPsshFragmentDownloadTimeout() {
		// The default is TimeSpan.MAX_VALUE.
		return mPsshFragmentDownloadTimeout.getValue();
	}

	/**
	 * @return Configuration value for variable 'mPsshFragmentResponseCacheEnabled'
	 */
	public boolean isPsshFragmentResponseCacheEnabled() {
		// The default is true.
		return mPsshFragmentResponseCacheEnabled.getValue();
	}

	/**
	 * @return Configuration value for variable 'mPsshFragmentFutureTimeout'
	 */
	@Nonnull
	public TimeSpan getPsshFragmentFutureTimeout() {
		// The default is TimeSpan.MAX_VALUE.
		return mPsshFragmentFutureTimeout.getValue();
	}

	/**
	 * @return Configuration value for variable 'mDashParserFlags'
	 */
	public int getDashParserFlags() {
		// The default is 0, so no flag bits are set.
		return mDashParserFlags.getValue();
	}

	/**
	 * @return Configuration value for variable 'mShouldSupportSignedCompositionTimeOffset'
	 */
	public boolean shouldSupportSignedCompositionTimeOffset() {
	    // The default is false.
	    return mShouldSupportSignedCompositionTimeOffset.getValue();
    }
	
	/**
	 * @return Configuration value for variable 'mIsHttpsFallbackAllowed'
	 */
	public boolean isHttpsFallbackAllowed() {
		// The default is true.
		return mIsHttpsFallbackAllowed.getValue();
	}
	
	/**
	 * @return Configuration value for variable 'mOverrideHttpsEnforced'
	 */
	public boolean shouldOverrideHttpsEnforced() {
		// The default is false.
		return mOverrideHttpsEnforced.getValue();
	}
	
	/**
	 * @return Configuration value for variable 'mSubtitleLeadTime'
	 */
	public TimeSpan getSubtitleLeadTime() {
		// The default is 500 ms.
		return mSubtitleLeadTime.getValue();
	}
	
	/**
	 * @return Configuration value for variable 'mEncodedDashManifest'
	 */
	public boolean requestEncodedDashManifest() {
		// The default is false.
		return mEncodedDashManifest.getValue();
	}

	/**
	 * @return Configuration value for variable 'mReportInvalidResolutionSwitch'
	 */
	public boolean shouldReportInvalidResolutionSwitch() {
		// The default is true.
		return mReportInvalidResolutionSwitch.getValue();
	}
	
	/**
	 * @return Configuration value for variable 'mDashAudioVideoDownloadSynchronizationThreshold'
	 */
	public TimeSpan getDashAudioVideoDownloadSynchronizationThreshold() {
		// The default is 10 s.
		return mDashAudioVideoDownloadSynchronizationThreshold.getValue();
	}
	
	/**
	 * @return Configuration value for variable 'mIsBidirectionalAudioVideoSynchronizationEnabled'
	 */
	public boolean isBidirectionalAudioVideoSynchronizationEnabled() {
		// The default is false.
		return mIsBidirectionalAudioVideoSynchronizationEnabled.getValue();
	}

	/**
	 * @return Configuration value for variable 'mShouldSelectLowerAudioBitrates'
	 */
	public boolean shouldSelectLowerAudioBitrates() {
		// The default is false.
		return mShouldSelectLowerAudioBitrates.getValue();
	}

	/**
	 * @return Configuration value for variable 'mDashFixedBitrateDownloadTimeout'
	 */
	public TimeSpan getDashFixedBitrateDownloadTimeout() {
		// The default is 120 s.
		return mDashFixedBitrateDownloadTimeout.getValue();
	}

	/**
	 * @return Configuration value for variable 'mStopDashDownloaderTimeout'
	 */
	public TimeSpan getStopDashDownloaderTimeout() {
		// The default is 300 ms.
		return mStopDashDownloaderTimeout.getValue();
	}

	/**
	 * @return Configuration value for variable 'mStartAudioBitrateSelectionMode'
	 */
	public StartAudioBitrateSelectionMode getStartAudioBitrateSelectionMode() {
		// The default is AUDIO_FORMAT_BASED.
		return mStartAudioBitrateSelectionMode.getValue();
	}

	/**
	 * @return Configuration value for variable 'mFixedStaticAudioBitrate'
	 */
	public int getFixedStaticAudioBitrate() {
		// The default is 0.
		return mFixedStaticAudioBitrate.getValue();
	}

	/**
	 * @return Configuration value for variable 'mMemstoreReservedMemoryInMegaBytes'
	 */
	public int getMemstoreReservedMemoryInMegaBytes() {
		// The default is 10 MB.
		return mMemstoreReservedMemoryInMegaBytes.getValue();
	}

	/**
	 * @return Configuration value for variable 'mAudioAdaptationSetSwitchingEnabled'
	 */
	public boolean isAudioAdaptationSetSwitchingEnabled() {
		// The default is true.
		return mAudioAdaptationSetSwitchingEnabled.getValue();
	}

	/**
	 * @return Configuration value for variable 'mHeuristicsDownloadControlsEnabled'
	 */
	public boolean getHeuristicsDownloadControlsEnabled() {
		// The default is true.
		return mHeuristicsDownloadControlsEnabled.getValue();
	}

	/**
	 * @return Configuration value for variable 'mMaxAuxiliaryConcurrentRequests'
	 */
	public int getMaxAuxiliaryConcurrentRequests() {
		// The default is 1.
		return mMaxAuxiliaryConcurrentRequests.getValue();
	}

	/**
	 * @return Configuration value for variable 'mMaxAuxiliaryRequestsCancellation'
	 */
	public int getMaxAuxiliaryRequestsCancellation() {
		// The default is 3.
		return mMaxAuxiliaryRequestsCancellation.getValue();
	}

	/**
	 * @return Configuration value for variable 'mMinBandwidthToStartAuxiliaryDownloadKbps'
	 */
	public int getMinBandwidthToStartAuxiliaryDownloadKbps() {
		// Starting requires 800 kbps by default, while continuing requires 0 kbps, so the start
		// bar is higher.
		return mMinBandwidthToStartAuxiliaryDownloadKbps.getValue();
	}

	/**
	 * @return Configuration value for variable 'mMinBufferFullnessToStartAuxiliaryDownloadSeconds'
	 */
	public int getMinBufferFullnessToStartAuxiliaryDownloadSeconds() {
		// Starting requires 40 s of buffer by default, twice the 20 s needed to continue.
		return mMinBufferFullnessToStartAuxiliaryDownloadSeconds.getValue();
	}

	/**
	 * @return Configuration value for variable 'mMinBandwidthToMaintainAuxiliaryDownloadKbps'
	 */
	public int getMinBandwidthToMaintainAuxiliaryDownloadKbps() {
		// The default is 0 kbps, below the 800 kbps start threshold.
		return mMinBandwidthToMaintainAuxiliaryDownloadKbps.getValue();
	}

	/**
	 * @return Configuration value for variable 'mMinBufferFullnessToMaintainAuxiliaryDownloadSeconds'
	 */
	public int getMinBufferFullnessToMaintainAuxiliaryDownloadSeconds() {
		// The default is 20 s, below the 40 s start threshold.
		return mMinBufferFullnessToMaintainAuxiliaryDownloadSeconds.getValue();
	}

	/**
	 * @return Configuration value for variable 'mAudioAdaptationSetSelectionMode'
	 */
	public String getAudioAdaptationSetSelectionMode() {
		// This is a free-form String, "LEGACY" by default, and no validation is done here.
		return mAudioAdaptationSetSelectionMode.getValue();
	}
	
	/**
	 * @return if dynamic front buffer should be used for live streaming
	 */
	public boolean useDynamicFrontBufferForLiveStreaming() {
		// The default is true.
		return mUseDynamicFrontBufferForLiveStreaming.getValue();
	}

	/**
	 * @return Configuration value for variable 'mIsLiveRetentionPolicyConfigEnabled'
	 */
	public boolean isLiveRetentionPolicyConfigEnabled() {
		// The default is false.
		return mIsLiveRetentionPolicyConfigEnabled.getValue();
	}

	/**
	 * @return Configuration value for variable 'mLiveRetentionPolicy'
	 */
	@Nonnull
	public String getLiveRetentionPolicy() {
		// This returns the enum constant's name rather than the enum, so callers compare strings.
		// Renaming a LiveRetentionPolicy constant changes what they receive. The default is
		// ASCENDING_LIVE_EDGE_SLIDING_WINDOW.
		return mLiveRetentionPolicy.getValue().name();
	}
	
	/**
	 * @return Configuration value for variable 'mIsLiveRetentionPolicyDebugLogEnabled'
	 */
	public boolean isLiveRetentionPolicyDebugLogEnabled() {
		// The default is true.
		return mIsLiveRetentionPolicyDebugLogEnabled.getValue();
	}
	
	/**
	 * @return Configuration value for variable 'mDeleteBaselineAfterDownloadingUpgradeInLiveStreaming'
	 */
	public boolean deleteBaselineAfterDownloadingUpgradeInLiveStreaming() {
		// The default is true.
		return mDeleteBaselineAfterDownloadingUpgradeInLiveStreaming.getValue();
	}
	
    /**
     * The default padding is 1.
     */
    public int getSingleFragmentContentStoreConsumptionHeadPadding() {
        return mSingleFragmentContentStoreConsumptionHeadPadding.getValue();
    }
    
	/**
	 * @return Configuration value for variable 'mContentDebugInfoEnabled'
	 */
	public boolean isContentDebugInfoEnabled() {
		// The default is true.
		return mContentDebugInfoEnabled.getValue();
	}
	
	/**
	 * @return Configuration value for variable 'mDetailedContentDebugInfoEnabled'
	 */
	public boolean isDetailedContentDebugInfoEnabled() {
		// The default is false.
		return mDetailedContentDebugInfoEnabled.getValue();
	}
	
	/**
	 * @return Configuration value for variable 'mEnableFragmentBasedAudioStreamSelectionForProgressivePlayback'
	 */
	public boolean enableFragmentBasedAudioStreamSelectionForProgressivePlayback() {
		// The default is true.
		return mEnableFragmentBasedAudioStreamSelectionForProgressivePlayback.getValue();
	}

	/**
	 * @return Configuration value for variable 'mManifestValidationEnabled'
	 */
	public boolean isManifestValidationEnabled() {
		// The default is true.
		return mManifestValidationEnabled.getValue();
	}

	/**
	 * This reads the key playback_periodicManifestRefreshForLegacyLiveStreamsEnabled, whose name
	 * differs from the method's. The default is false.
	 */
	public boolean getMultiPeriodManifestSupportForLegacyLiveStreamsEnabled() {
		return mMultiPeriodManifestSupportForLegacyLiveStreamsEnabled.getValue();
	}
	
	/**
	 * The default is 20000 ms.
	 */
	public int getMinUpdatePeriodToEnableManifestRefreshThresholdMillis() {
		return mMinUpdatePeriodToEnableManifestRefreshThresholdMillis.getValue();
	}

	/**
	 * @return whether the exact audio fragment should be consumed; always false for a fully rendered fragment.
	 */
	public boolean shouldConsumeExactAudioFragment(boolean isFragmentRenderedFully) {
		// a fully rendered fragment yields false regardless of current configuration value
		return !isFragmentRenderedFully && mConsumeExactAudioFragment.getValue();
	}
	
	/**
	 * The default is 6 percent.
	 */
	public int getHeapFragmentationHeadroomInPercents() {
		return mHeapFragmentationHeadroomInPercents.getValue();
	}

	/*
	 * @return configuration value for variable 'mShouldFatalOnNativeMemAllocFailures'
	 */
	public boolean shouldFatalOnNativeMemAllocFailures() {
		// The default is false.
		return mShouldFatalOnNativeMemAllocFailures.getValue();
	}

	/**
	 * A null key selects the general flag, which defaults to false. Any non-null key selects the
	 * _TNF flag, which defaults to true. So passing a key can turn switching on even while the
	 * general flag is off.
	 */
	public boolean isFailoverManagerBasedCDNSwitchingEnabled(@Nullable String tnfKey) {
		return (tnfKey == null)
				? mIsFailoverManagerBasedCDNSwitchingEnabled.getValue()
						// use TNF config if a key is given
				: mIsFailoverManagerBasedCDNSwitchingEnabledTNF.getValue();
	}

	/**
	 * The default is true.
	 */
	public boolean isOffsetForFragmentGapOrOverlapEnabled() {
		return mIsOffsetForFragmentGapOrOverlapEnabled.getValue();
	}

	/**
	 * Detection defaults to 1 ms, far below the 500 ms reporting threshold.
	 */
	@Nonnull
	public TimeSpan getFragmentGapOrOverlapThreshold() {
		return mFragmentGapOrOverlapThresholdMillis.getValue();
	}

	/**
	 * A gap or overlap between 1 ms and 500 ms is detected but, by default, not reported.
	 */
	@Nonnull
	public TimeSpan getFragmentGapOrOverlapReportingThreshold() {
		return mFragmentGapOrOverlapReportingThresholdMillis.getValue();
	}
	
	/**
	 * The default is false.
	 */
	public boolean isAdAudioFragmentRoundingFixEnabled() {
		return mIsAdAudioFragmentRoundingFixEnabled.getValue();
	}
	
	/**
	 * If true, overlapping fragments detected by content store map will be snipped
	 * (truncated to create sequential non-overlapping fragments in content store map).
	 */
	public boolean forceSnipOverlappedFragments() {
		// The default is true.
		return mForceSnipOverlappedFragments.getValue();
	}
	
	/**
	 * @return configuration value for variable 'mAddFragmentUrlToSampleHolder'
	 */
	public boolean addFragmentUrlToSampleHolder() {
		// The default is false.
		return mAddFragmentUrlToSampleHolder.getValue();
	}
	
	/**
	 * @return configuration value for variable 'mUseFragmentHeapChecker'
	 */
	public boolean useFragmentHeapChecker() {
		// If current calling process is a beta process, then return beta config value for fragment heap checker.
		return BetaConfigProvider.getInstance().provideBetaConfig().isBeta() ? mUseFragmentHeapCheckerBeta.getValue()
				: mUseFragmentHeapChecker.getValue();
	}

	/**
	 * @return configuration value for variable 'mFailoverMap'
	 */
	@Nonnull
	public FailoverMap getFailoverMap() {
		// This is server config parsed from JSON by FailoverMap.Parser. The default is
		// FailoverMap.getDefaultInstance().
		return mFailoverMap.getValue();
	}

	/**
	 * @return configuration value for variable 'mSingleFileReadyToWatchDeltaPercentage'
	 */
	public int getSingleFileReadyToWatchDeltaPercentage() {
		// The default is 0 percent.
		return mSingleFileReadyToWatchDeltaPercentage.getValue();
	}
	
	/**
	 * @return configuration value for variable 'mSkipAudioQualityChangeUpdates'
	 */

	public Boolean shouldSkipAudioQualityChangeUpdates() {
		// This returns a boxed Boolean, false by default.
		return mSkipAudioQualityChangeUpdates.getValue();
	}
	
	/**
	 * @return configuration value for variable 'mManifestRefreshThreads'
	 */
	public int getManifestRefreshThreads() {
		// The default is 2 threads.
		return mManifestRefreshThreads.getValue();
	}

	/**
	 * @return configuration value for variable 'mPsshFragmentAcquisitionThreads'
	 */
	public int getPsshFragmentAcquisitionThreads() {
		// The default is 2 threads.
		return mPsshFragmentAcquisitionThreads.getValue();
	}

	/**
	 * @return configuration value for variable 'mValidateProtectionHeaderBeforeUsing'
	 */
	public boolean shouldValidateProtectionHeaderBeforeUsing() {
		// The default is true.
		return mValidateProtectionHeaderBeforeUsing.getValue();
	}

	/**
	 * @return configuration value for variable 'mShouldFetchVodPsshFromInitFragment'
	 */
	public boolean shouldFetchVodPsshFromInitFragment() {
		// The default is false.
		return mShouldFetchVodPsshFromInitFragment.getValue();
	}

	/**
	 * @return configuration value for variable 'mShouldFetchLivePsshFromManifest'
	 */
	public boolean shouldFetchLivePsshFromManifest() {
		// The default is false.
		return mShouldFetchLivePsshFromManifest.getValue();
	}

	/**
	 * @return configuration value for variable 'mShouldUseLegacyPerformanceMonitorVOD' and 'mShouldUseLegacyPerformanceMonitorLive'
	 */
	public boolean shouldUseLegacyPerformanceMonitor(boolean isLive) {
		// Only the flag that matches isLive is read. The defaults give true for VOD and false for
		// live.
		return (isLive && mShouldUseLegacyPerformanceMonitorLive.getValue())
				|| (!isLive && mShouldUseLegacyPerformanceMonitorVOD.getValue());
	}

	/**
	 * @return configuration value for variable 'mShouldUseManifestContentStore'
	 */
	public boolean shouldUseManifestContentStore() {
		// The default is true.
		return mShouldUseManifestContentStore.getValue();
	}

	/**
	 * @return whether multiperiod should be used for segment template based manifest in new live workfow.
	 */
	public boolean useMultiPeriodForSegmentTemplateBasedManifest() {
		 // The default is true.
		 return mUseMultiPeriodForSegmentTemplateBasedManifest.getValue();
	}
	
	/**
	 * @return the default audio language used by multiperiod for live content.
	 */
	public String getDefaultLiveAudioLanguageForMultiPeriod() {
		// The live default is the three-letter code "eng", which matches
		// live_defaultAudioLanguage.
		return mDefaultLiveAudioLanguageMultiPeriod.getValue();
	}

	/**
	 * @return the default audio language used by multiperiod for vod content.
	 */
	public String getDefaultVODAudioLanguageForMultiPeriod() {
		// The VOD default is the two-letter code "en", unlike the three-letter live defaults.
		// Overrides should keep the form each path uses.
		return mDefaultVODAudioLanguageMultiPeriod.getValue();
	}

	/**
	 * @return configuration value for variable 'mShouldValidateMinimalStreamCountPerPeriod'
	 */
	public boolean shouldValidateMinimalStreamCountPerPeriod() {
		// The default is true.
		return mShouldValidateMinimalStreamCountPerPeriod.getValue();
	}

	/**
	 * @return configuration flag value for variable 'mCorrectAudioStreamBoundaries'
	 */
	public boolean shouldCorrectAudioStreamBoundaries() {
		// The default is true.
		return mCorrectAudioStreamBoundaries.getValue();
	}
	
	/**
	 * @return configuration flag value for variable 'mShouldResolveTimeToVideoStreamBoundaryForVOD'
	 */
	public boolean shouldResolveTimeToVideoStreamBoundaryForVOD() {
		// The default is false.
		return mShouldResolveTimeToVideoStreamBoundaryForVOD.getValue();
	}
	
	/**
	 * @return configuration flag value for variable 'mShouldUseNativeMemoryForManifest'
	 */
	public boolean shouldUseNativeMemoryForManifest() {
		// The default is true.
		return mShouldUseNativeMemoryForManifest.getValue();
	}
	
	/**
	 * @return configuration value of heuristics algorithm for VOD
	 */
	@Nonnull
	public String getHeuristicAlgorithmVOD() {
		// This returns the constant name as a String, MAGNITUDE by default. Renaming a
		// HeuristicAlgorithm constant changes the returned text.
		return mHeuristicAlgorithmVOD.getValue().name();
	}

	/**
	 * @return configuration value of heuristics algorithm for Live
	 */
	@Nonnull
	public String getHeuristicAlgorithmLive() {
		// This returns the constant name as a String, SHORT_BUFFER by default for live.
		return mHeuristicAlgorithmLive.getValue().name();
	}

	/**
	 * @return if midstream switching is enabled
	 */
	public boolean isMidstreamSwitchingEnabled() {
		// The default is false.
		return mMidstreamSwitchingEnabled.getValue();
	}

	/**
	 * @return Configuration value for variable 'mLiveCacheBufferLookAhead'
	 */
	@Nonnull
	public TimeSpan getLiveCacheBufferLookAhead() {
		// The default is 10 s.
		return mLiveCacheBufferLookAhead.getValue();
	}

	/**
	 * @return Configuration value for variable 'mLiveCacheBufferLookBehind'
	 */
	@Nonnull
	public TimeSpan getLiveCacheBufferLookBehind() {
		// The default is 10 s, equal to the look-ahead.
		return mLiveCacheBufferLookBehind.getValue();
	}

	/**
	 * @return Configuration value for variable 'mLiveCacheTickerInterval'
	 */
	@Nonnull
	public TimeSpan getLiveCacheTickerInterval() {
		// The default is 100 ms.
		return mLiveCacheTickerInterval.getValue();
	}

	/**
	 * The default is PriorityTier.SECONDARY.
	 */
	@Nonnull
	public PriorityTier getLiveCacheRequestPriorityTier() {
		return mLiveCacheRequestPriorityTier.getValue();
	}

	/**
	 * The default is true.
	 */
	public boolean useOptimizedCleaningOutOfWindowFragments() {
		return mUseOptimizedCleaningOutOfWindowFragments.getValue();
	}
	
	/**
	 * @return configuration value for variable 'mShouldCleanOutOfWindowFragmentsBeforeDownload'
	 */
	public boolean shouldCleanOutOfWindowFragmentsBeforeDownload() {
		// The default is true.
		return mShouldCleanOutOfWindowFragmentsBeforeDownload.getValue();
	}
	
	/**
	 * @return configuration value for variable 'mShouldGetDurationToCacheFromHeuristics'
	 */
	public boolean shouldGetDurationToCacheFromHeuristics() {
		// This is read from SERVER config and defaults to true.
		return mShouldGetDurationToCacheFromHeuristics.getValue();
	}
	
	/**
	 * @return configuration value for variable 'mReportingCadenceForFragmentDiagnostics'
	 */
	public int getReportingCadenceForFragmentDiagnostics() {
		// By default, a report is made every 30 fragment downloads.
		return mReportingCadenceForFragmentDiagnostics.getValue();
	}

	/**
	 * @return configuration flag value for variable 'mShouldListenForPrimaryDownloadEvents'
	 */
	public boolean shouldListenForPrimaryDownloadEvents() {
		// The default is true.
		return mShouldListenForPrimaryDownloadEvents.getValue();
	}

	/**
	 * @return configuration flag value for variable 'mShouldNotifyHeuristicsOnDownloaderStateChange'
	 */
	public boolean shouldNotifyHeuristicsOnDownloaderStateChange() {
		// The default is true.
		return mShouldNotifyHeuristicsOnDownloaderStateChange.getValue();
	}

	/**
	 * The default is false.
	 */
	public boolean shouldPersistCdnManifestRedirects() {
		return mShouldPersistCdnManifestRedirects.getValue();
	}

	/**
	 * The default is true.
	 */
	public boolean shouldAllowCdnFragmentRedirects() {
		return mShouldAllowCdnFragmentRedirects.getValue();
	}

	/**
	 * The default is false. It pairs with getManifestUrlOverrideValue.
	 */
	public boolean isManifestUrlOverrideEnabled() {
		return mIsManifestUrlOverrideEnabled.getValue();
	}

	/**
	 * The default URL points at an example host. It is returned as configured, whether or not the
	 * override flag is on.
	 */
	public String getManifestUrlOverrideValue() {
		return mManifestUrlOverrideValue.getValue();
	}
	
	/**
	 * @return Allowlist of content errors for which a malformed manifest fails over to origin
	 */
	@Nonnull
	public Set<String> getMalformedManifestOriginFailoverAllowList() {
		// This is a semicolon-delimited set of ContentError names, LIVE_STALE_MANIFEST and
		// MANIFEST_TIMELINE_GAP by default. Entries must match the enum names exactly.
		return mMalformedManifestOriginFailoverAllowList.getValue();
	}

	/**
	 * The default is false.
	 */
	public boolean isStaleManifestSimulationEnabled() {
		return mIsStaleManifestSimulationEnabled.getValue();
	}

	/**
	 * If Sonar Mitigations should be listened to and be acted upon or not
	 * @return if Sonar Mitigation are enabled or not.
	 */
	public boolean shouldListenForSonarMitigations() {
		// The default is true.
		return mShouldListenForSonarMitigations.getValue();
	}

	/**
	 * Simulation of Rebuffering locally in the debug path by temporarily suspending fragment downloads.
	 * @return true, if you need to simulate ReBuffer, else false.
	 */
	public boolean suspendFragmentDownloadsToSimulateReBuffer() {
		// The default is false.
		return mSuspendFragmentDownloadsToSimulateReBuffer.getValue();
	}

	/**
	 * The default is false.
	 */
	public boolean shouldAllowLiveToSelectInexactAudioStreamMatch() {
		return mShouldAllowLiveToSelectInexactAudioStreamMatch.getValue();
	}
	
	/**
	 * The default is true.
	 */
	public boolean isGeneratingContentBufferDurationEventEnabled() {
		return mIsGeneratingContentBufferDurationEventEnabled.getValue();
	}
	
	/**
	 * The default is five minutes, and the key is read in milliseconds.
	 */
	@Nonnull
	public TimeSpan getFragmentFutureTimeout() {
		return mFragmentFutureTimeout.getValue();
	}

	/**
	 * The default is true.
	 */
	public boolean shouldSwitchCdnOnSocketConnectionFailure() {
		return mShouldSwitchCdnOnSocketConnectionFailure.getValue();
	}

	/**
	 * The default is true.
	 */
	public boolean isRendererBufferTrackerEnabled() {
		return mIsRendererBufferTrackerEnabled.getValue();
	}
	
	/**
	 * The entries are lowercase fourCCs built with Locale.US, so the casing does not vary with the
	 * device locale. Values compared against this set need to be lowercased the same way.
	 */
	@Nonnull
	public Set<String> getIndependentlyDecodableAudioStreams() {
		return mIndependentlyDecodableAudioStreams.getValue();
	}

	/**
	 * @return whether heuristics should be paused after live event end
	 **/
	public boolean shouldPauseHeuristicsAfterLiveEventEnd() {
		// The default is true.
		return mShouldPauseHeuristicsAfterLiveEventEnd.getValue();
	}
	
	/**
	 * Whether cache priority is enabled.
	 */
	public boolean isCachePriorityEnabled() {
		// The default is false.
		return mIsCachePriorityEnabled.getValue();
	}
	
    /**
     * Whether audio and video urls are obtained through the cache.
     * */
	public boolean getAudioVideoUrlsThroughCache() {
		// The default is true.
		return mGetAudioVideoUrlsThroughCache.getValue();
	}
	
	/**
	 * The default is false.
	 */
	public boolean isPlaybackPerformanceBitrateSelectionEnabled() {
		return mIsPlaybackPerformanceBitrateSelectionComponentEnabled.getValue();
	}

	/**
	 * The default is true.
	 */
	public boolean shouldCheckDuplicateAudioStreamIndex() {
		return mShouldCheckDuplicateAudioStreamIndex.getValue();
	}

	/**
	 * The default is false.
	 */
	public boolean shouldEnableDynamicBitrateCapping() {
		return mShouldEnableDynamicBitrateCapping.getValue();
	}
	
	/**
	 * The float config value is widened to double. The default is 100.0.
	 */
	public double getTargetPerceptualQualityScore() {
		return mTargetPerceptualQualityScore.getValue();
	}
	
	/**
	 * The default is NO_QUALITY_SCORE.
	 */
	@Nonnull
	public QualityScoreCappingStrategy getQualityScoreCappingStrategy() {
		return mQualityScoreCappingStrategy.getValue();
	}

	/**
	 * The default is false.
	 */
	public boolean shouldUseDynamicFrontBufferInHeuristics() {
		return mShouldUseDynamicFrontBufferInHeuristics.getValue();
	}

	/**
	 * The default is true.
	 */
	public boolean shouldHandleIOBWhileEstimatingRemainingSize() {
		return mShouldHandleIOBWhileEstimatingRemainingSize.getValue();
	}

	/**
	 * The default is false.
	 */
	public boolean shouldUseLabelAsSubtitleDisplayNameForLive() {
		return mShouldUseLabelAsSubtitleDisplayNameForLive.getValue();
	}

	/**
	 * The default is false.
	 */
	public boolean shouldVerifyLanguageCodeForSubtitles() {
		return mShouldVerifyLanguageCodeForSubtitles.getValue();
	}

	/**
	 * The default is false.
	 */
	public boolean shouldResolveTimeToVideoStreamBoundaryForExactSeek() {
		return mShouldResolveTimeToVideoStreamBoundaryForExactSeek.getValue();
	}

	/**
	 * The default is true.
	 */
	public boolean shouldQueueFragmentsUntilListenerReady() {
		return mQueueFragmentsUntilListenerReady.getValue();
	}

	/**
	 * The default is false.
	 */
	public boolean shouldDropSubtitleSampleForVod() { return mShouldDropSubtitleSampleForVod.getValue(); }

	/**
	 * The default is false.
	 */
	public boolean shouldCancelActiveRequestsOnSeek() { return mShouldCancelActiveRequestsOnSeek.getValue(); }

    /**
     * The default is true.
     */
    public boolean shouldHandleFatalWhileLookingForUnavailableFragments() {
		return mShouldHandleFatalWhileLookingForUnavailableFragments.getValue();
	}
    
    /**
     * The default is false.
     */
    public boolean shouldUseReadLockInRefreshableManifest() {
		return mShouldUseReadLockInRefreshableManifest.getValue();
	}

    /**
     * The default is true.
     */
    public boolean shouldCheckForGZIPCompressionBeforeStoringOnDisk() {
		return mShouldCheckForGZIPCompressionBeforeStoringOnDisk.getValue();
	}
    
    /*
     * Used to determine if downloader needs to consult bandwidth stats or bandWidthService to get estimated bandwidth
     */
    public boolean useSharedBandwidthStatsInstance() {
		// The default is false.
		return mUseSharedBandwidthStatsInstance.getValue();
	}

    /*
     * Used to determine if the playerId is provided as a header for CDN requests.
     */
    public boolean shouldAddPlayerIdentifierToPlayableContent() {

        // The default is true.
        return mShouldAddPlayerIdentifierToPlayableContent.getValue();
    }

}
