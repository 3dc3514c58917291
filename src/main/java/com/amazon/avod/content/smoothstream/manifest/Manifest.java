package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a parsed media manifest.
 */
public interface Manifest {

    /** Specific type of manifests. */
    enum ManifestType {
        /**
         * Each type carries the string returned by toString() and value(); for example
         * VOD_SINGLE_PERIOD gives "vodSinglePeriod".
         */
        VOD_SINGLE_PERIOD("vodSinglePeriod"),
        VOD_SINGLE_PERIOD_STITCHED("vodSinglePeriodStitched"),
        VOD_MULTI_PERIOD("vodMultiPeriod"),
        OTHER("other");

        /**
         * The value is checked once here, so toString() and value() never return null.
         */
        ManifestType(@Nonnull final String manifestTypeValue) { mManifestTypeValue = Preconditions.checkNotNull(manifestTypeValue, "manifestTypeValue"); }

        /**
         * Returns the camel-case value, not the constant name. Code that needs "VOD_MULTI_PERIOD"
         * must call name(); toString() gives "vodMultiPeriod".
         */
        @Override
        @Nonnull
        public String toString() { return mManifestTypeValue; }
        /**
         * Alias of toString(), so both always return the same string.
         */
        @Nonnull
        public String value() { return toString(); }

        @Nonnull final String mManifestTypeValue;
    }

    /** Value to use for an invalid manifest handle. */
    long INVALID_HANDLE_VALUE = 0L;

    /**
     * Default value of the presentation time offset if the attribute is not present in the
     * manifest.
     */
    long UNAVAILABLE_PRESENTATION_TIME_OFFSET = -1L;
    
    /**
     * Default value of the period encode time if the attribute is not present in the manifest.
     */
    long UNAVAILABLE_PERIOD_ENCODE_TIME = -1L;

    /** Default value of the period start time if the attribute is not present in the manifest. */
    long UNAVAILABLE_PERIOD_START_TIME = -1L;

    /** Default value of the manifest availability start time if not present in the manifest. */
    long UNAVAILABLE_AVAILABILITY_START_TIME = -1L;

    /** Suffix of a dash media manifest's URL. */
    String DASH_URL_SUFFIX = ".mpd";
    /** Name of a Manifest's URL component. */
    String URL_SUFFIX = "Manifest";

    /** Default value for video quality score indicating that quality score should not be used. */
    double INVALID_QUALITY_SCORE = -1;

    /**
     * Returns a handle to the associated manifest C++ object.
     *
     * @return The manifest handle.
     */
    long getManifestHandle();

    /** Whether the manifest is a multi-period manifest. */
    boolean isMultiPeriod();

    /** Whether the manifest is encrypted. */
    boolean isEncrypted();

    /** Whether the manifest is HD or higher resolution. */
    boolean isHD();

    /** Whether the manifest is High Dynamic Range. */
    boolean isHdr();

    /** Whether the manifest contains stitched ads. */
    boolean hasStitchedAds();

    /** Whether the manifest is a real-time manifest or not. */
    boolean isDynamic();

    /**
     * Get the media duration of the manifest.
     *
     * @return a time-span representing the media duration
     */
    TimeSpan getDuration();

    /** Returns the {@link ProtectionHeader}, if present in the media. */
    @Nullable
    ProtectionHeader getProtectionHeader();

    /** Returns the video {@link QualityLevel} with the highest quality in the manifest. */
    QualityLevel getHighestVideoQualityLevel();

    /**
     * Returns the {@link StreamIndex} associated with video content in the manifest.
     *
     * @return Can be null but should be used very carefully any time but a single-stream media is
     *         expected. Use {@link #getStreams()} in most cases.
     */
    @Nullable
    StreamIndex getVideoStream();

    /**
     * Returns the {@link StreamIndex} associated with image content in the manifest.
     *
     * @return Can be null if the manifest doesn't have an image stream.
     */
    @Nullable
    StreamIndex getImageStream();

    /**
     * Returns the {@link StreamIndex} associated with audio content in the AdaptationSet
     *
     * @return Can be null if the AdaptationSet doesn't have an audio stream.
     */
    @Nullable
    StreamIndex getAudioStream(@Nonnull String language, @Nullable String audioFormat);

    /**
     * Returns the {@link StreamIndex} associated with subtitle content in the manifest.
     *
     * @return If there are multiple subtitles, you need to use {@link #getSubtitleStreamList()}
     *         to retrieve all of them.
     */
    StreamIndex getSubtitleStream();

    /**
     * Returns a list of {@link StreamIndex} associated with a given subtitle content.
     *
     * @return Can be null if the manifest doesn't have an subtitle stream.
     */
    List<StreamIndex> getSubtitleStreamList();

    /**
     * Returns a list of {@link StreamIndex} associated with the current manifest.
     *
     * @return Can't be null. This is the preferred method used to retrieve {@link StreamIndex}.
     */
    @Nonnull
    List<StreamIndex> getStreams();

    /**
     * Return the number of streams in the manifest. This includes audio, video and subtitles.
     *
     * @return The number of streams in this manifest.
     */
    int getNumStreams();
    
    /**
     * Returns the suggested forward overlap in seconds from the start of the manifest.
     *
     * @return A TimeSpan representing the suggested overlap in seconds.
     */
    @Nonnull
    TimeSpan getSuggestedFrontMargin();
    
    /** Returns the list of length of each period in milliseconds. */
    @Nonnull
    List<Long> getPeriodDurationsInMs();

    /**
     * Gets the period count in manifest.
     * @return number of periods in manifest
     */
    int getNumPeriods();

    /**
     * Returns the minimum update period for the manifest in seconds.
     *
     * @return A TimeSpan representing the minimum update period in seconds.
     */
    @Nonnull
    TimeSpan getMinimumUpdatePeriod();

    /**
     * Returns the amount of time that past data is reachable.
     *
     * @return A TimeSpan for the time shift buffer duration
     */
    @Nullable
    TimeSpan getTimeshiftBufferDuration();

    /**
     * Whether the manifest is a pattern manifest.
     *
     * @return PatternManifest state
     */
    boolean isPatternTemplateManifest();
    
    /** Returns the start of the manifest, inferred from the underlying data. */
    @Nonnull
    TimeSpan getManifestStartTime();

    /** Returns the total timeline extent of the manifest, inferred from the underlying data. */
    @Nonnull
    TimeSpan getManifestEndTime();

    /**
     * Returns a set of language codes that represent the audio streams found in the manifest,
     * as set in the corresponding "lang" attribute, except for "audio-description" audio streams.
     *
     * @param mediaType The media type to get audio languages for.
     * @return See above.
     */
    @Nonnull
    Set<String> getAvailableAudioLanguages(String mediaType);

    /**
     * Returns a set of language codes that represent all of the audio streams found in the manifest,
     * as set in the corresponding "lang" attribute, including audio-description audio streams.
     *
     * @return See above.
     */
    @Nonnull
    Set<String> getAvailableAudioLanguagesAcrossAudioStreams();

    /**
     * Gets the supported flavors of the audio streams encoded in the manifest, for the specified
     * language and supported formats.
     */
    @Nonnull
    List<StreamIndex> getSupportedAudioStreams(
            @Nullable String audioTrackLanguage, @Nonnull List<String> supportedAudioFormats);

    /**
     * Like getSupportedAudioStreams but also takes a fallback language. Both languages may be
     * null, the format list must not be, and the returned list is never null.
     */
    @Nonnull
    List<StreamIndex> getSupportedAudioStreamsWithFallback(@Nullable String audioTrackLanguage,
                                                           @Nullable String fallbackLanguage,
                                                           @Nonnull List<String> supportedAudioFormats);

    /**
     * Returns the availability start time of the manifest, if specified.
     *
     * @return The availability start time expressed in UTC milliseconds.
     */
    long getAvailabilityStartTimeMillis();

    /**
     * Returns time basis - CacheDuration of the period with the given {@code periodId}.
     *
     * @param periodId - Id of the period within the manifest.
     * @return CacheDuration of the encoded AdaptationSet, 'long-term' or 'short-term'.
     */
    @Nullable
    String getCacheDurationForCurrentPeriod(final int periodId);

    /**
     * Reads the cacheBreadth of the period with the given {@code periodId}.
     *
     * @param periodId - Id of the period within the manifest.
     * @return CacheBreadth of the encoded AdaptationSet, 'per-title' or 'across-title'.
     */
    @Nullable
    String getCacheBreadthForCurrentPeriod(final int periodId);

    /**
     * Gets the ContentType of the period with the given {@code periodId}.
     *
     * @param periodId - Id of the period within the manifest.
     * @return ContentType of the encoded AdaptationSet, 'main', 'aux' or 'ad'.
     */
    @Nullable
    String getContentTypeForCurrentPeriod(final int periodId);

    /**
     * Gets content Id of the period with the given {@code periodId}.
     *
     * @param periodId - Id of the period within the manifest.
     * @return contentId of the encoded AdaptationSet.
     */
    @Nullable
    String getContentIdForCurrentPeriod(final int periodId);

    /*
     * Used to force clear the JNI C++ Manifest
     */
    void release();
}
