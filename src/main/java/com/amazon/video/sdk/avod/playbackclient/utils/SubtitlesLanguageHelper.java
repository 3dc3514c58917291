package com.amazon.video.sdk.avod.playbackclient.utils;

import com.amazon.atvplaybackdevice.types.ConsumptionType;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCache;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheImpl;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheKey;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.core.Subtitle;
import com.amazon.avod.core.subtitle.SubtitleFormat;
import com.amazon.avod.core.subtitle.SubtitleSubtype;
import com.amazon.avod.core.subtitle.SubtitleType;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.sye.SyePlaybackExperienceController;
import com.amazon.avod.playbackclient.audiotrack.LiveLanguageTransformer;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapperInterface;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link SubtitlesLanguageHelper} is a helper class to get available subtitles for a {@link VideoSpecification}
 * passed in via {@link #initialize(VideoSpecification, ConsumptionType, VideoOptions, PlaybackExperienceController)}
 */
public class SubtitlesLanguageHelper {
    private static final String LOG_PREFIX = "SubtitlesLanguageHelper";
    /**
     * Accepts "en", "eng", "en-US", "zh-Hans" and "es-419"; rejects "english", "en_US" and "en-".
     */
    private static final String LANG_CODE_REGEX_PATTERN = "^[a-zA-Z]{2,3}(-[a-zA-Z0-9]{2,4})?$";
    public static final String FORCED_NARRATIVE = "forced";
    private static final int ZERO_INDEX = 0;
    private final LiveLanguageTransformer mLiveLanguageTransformer;
    private final ForwardingPlaybackResourcesCache mPlaybackResourcesCache;
    private final SmoothStreamingPlaybackConfig mSmoothStreamingPlaybackConfig;

    private PlaybackExperienceController mPlaybackExperienceController;
    private VideoOptions mVideoOptions;
    private VideoSpecification mVideoSpec;
    private ConsumptionType mConsumptionType;
    private boolean mShouldUseLabelAsSubtitleDisplayNameForLive;
    private boolean mInitialized;

    public SubtitlesLanguageHelper() {
        this(LiveLanguageTransformer.getInstance(),
                ForwardingPlaybackResourcesCacheImpl.getInstance(),
                SmoothStreamingPlaybackConfig.INSTANCE);
    }

    /**
     * Collaborators are injected here; the public constructor passes the shared singletons.
     */
    SubtitlesLanguageHelper(@Nonnull LiveLanguageTransformer liveLanguageTransformer,
                            @Nonnull ForwardingPlaybackResourcesCache playbackResourcesCache,
                            @Nonnull SmoothStreamingPlaybackConfig smoothStreamingPlaybackConfig) {
        mLiveLanguageTransformer = Preconditions.checkNotNull(liveLanguageTransformer, "liveLanguageTransformer");
        mPlaybackResourcesCache = Preconditions.checkNotNull(playbackResourcesCache, "playbackResourcesCache");
        mSmoothStreamingPlaybackConfig = Preconditions.checkNotNull(smoothStreamingPlaybackConfig, "smoothStreamingPlaybackConfig");
    }

    /**
     * This method needs to be called after video spec has been set before calling any dependent data.
     *
     * @param videoSpec                   {@link VideoSpecification} of the current playback
     * @param consumptionType             {@link ConsumptionType}
     * @param videoOptions                {@link VideoOptions}
     * @param playbackExperienceController playbackExperienceController
     */
    public void initialize(@Nonnull final VideoSpecification videoSpec, @Nonnull final ConsumptionType consumptionType,
                           @Nonnull final VideoOptions videoOptions,
                           @Nonnull final PlaybackExperienceController playbackExperienceController) {
        // Only one initialize() is allowed per reset(); a second call throws
        // IllegalStateException.
        Preconditions.checkState(!mInitialized, "Already initialized");

        mVideoSpec = Preconditions.checkNotNull(videoSpec, "videoSpec");
        mConsumptionType = Preconditions.checkNotNull(consumptionType, "consumptionType");
        mVideoOptions = Preconditions.checkNotNull(videoOptions, "videoOptions");
        mPlaybackExperienceController = Preconditions.checkNotNull(playbackExperienceController, "PlaybackExperienceController");
        mInitialized = true;
        // The config is read once here, so a later config change takes effect only after reset()
        // and initialize().
        mShouldUseLabelAsSubtitleDisplayNameForLive = mSmoothStreamingPlaybackConfig.shouldUseLabelAsSubtitleDisplayNameForLive();
    }

    public void reset() {
        mInitialized = false;
        mVideoSpec = null;
        mVideoOptions = null;
        mPlaybackExperienceController = null;
        mConsumptionType = null;
    }

    /**
     * Transforms the given subtitles into {@link SubtitleLanguage}s
     * @return set of subtitle languages, empty if no subtitles are given
     */
    @Nonnull
    public ImmutableSet<SubtitleLanguage> transformToSubtitleLanguage(@Nullable List<Subtitle> availableSubtitles) {
        // A null list gives an empty set. ImmutableSet keeps insertion order and keeps only the
        // first of any equal SubtitleLanguage entries.
        if (availableSubtitles == null) {
            return ImmutableSet.of();
        }

        final ImmutableSet.Builder<SubtitleLanguage> builder = ImmutableSet.builder();
        for (final Subtitle subtitle : availableSubtitles) {
            builder.add(new SubtitleLanguage(subtitle));
        }
        return builder.build();
    }

    /**
     * Returns list of {@link Subtitle} objects which include language, language code, label, subtitle type and id
     * @return List of {@link Subtitle} object
     */
    @Nonnull
    public Optional<ImmutableList<Subtitle>> getAvailableSubtitles() {
        // Unlike getAvailableForcedNarratives(), this returns absent before initialize() instead
        // of throwing.
        if (!mInitialized) {
            PlayerDLog.warnf("%s: has not yet been initialized. Returning no available subtitles", LOG_PREFIX);
            return Optional.absent();
        }
        final boolean isStreamingSubtitlesSupported = isStreamingSubtitlesSupported(mPlaybackExperienceController);
        // VOD without streaming subtitles uses the cached playback resources only. On a cache miss
        // it returns absent and never falls back to the manifest.
        if (!mVideoSpec.isLiveStream() && !isStreamingSubtitlesSupported) {
            final PlaybackResourcesInterface playbackResources = getPlaybackResources();
            PlayerDLog.devf("%s: Use subtitle metadatas from PRS response as source of subtitle display name.", LOG_PREFIX);
            if (playbackResources != null) {
                return Optional.of(playbackResources.getSubtitles());
            }
            return Optional.absent();
        }
        // The manifest labels are tried for VOD that is not a rapid recap, or for any stream when
        // the live-label config is on. Otherwise the code goes straight to the language codes
        // below.
        if ((!mVideoSpec.isLiveStream() && !mVideoSpec.isRapidRecapRequest())
                || mShouldUseLabelAsSubtitleDisplayNameForLive) {
            final List<StreamIndex> availableSubtitleStreamIndexList =
                    mPlaybackExperienceController.getAvailableSubtitleStreamIndexList();
            final ImmutableList<Subtitle> subtitleList =
                    transformToSubtitleFromStreamIndex(availableSubtitleStreamIndexList);
            // Only the first entry's code is validated. If it fails, the whole label list is
            // dropped and the language codes are used instead.
            if (!subtitleList.isEmpty() && isValidLanguageCode(subtitleList.get(ZERO_INDEX).getLanguageCode())) {
                PlayerDLog.devf("Use label field in the manifest as source of subtitle display name.");
                return Optional.of(subtitleList);
            }

            PlayerDLog.warnf("%s: subtitles are not available, due to subtitles size: %s or " +
                    "language code validation failed ", LOG_PREFIX, subtitleList.size());
        }

        PlayerDLog.devf("Use lang field in the manifest as source of subtitle display name.");
        // Also reached when the label list is empty or invalid. Yields an empty code set before
        // the main player is active.
        final Set<String> availableSubtitleLanguageCodes = getAvailableSubtitleLanguageCodesSafely();
        return Optional.of(mLiveLanguageTransformer.transformToSubtitles(availableSubtitleLanguageCodes));
    }

    /**
     * Returns the available subtitle language codes, or an empty set if the main player is not active yet.
     */
    @Nonnull
    private Set<String> getAvailableSubtitleLanguageCodesSafely() {
        // The controller throws IllegalStateException before the main player is active. This is
        // mapped to an empty set so callers still get a present Optional.
        try {
            return mPlaybackExperienceController.getAvailableSubtitleLanguageCodes();
        } catch (IllegalStateException ise) {
            PlayerDLog.warnf("%s: swallowing ISE calling getAvailableSubtitleLanguageCodes " +
                    "before main player is active", LOG_PREFIX);
            return Collections.emptySet();
        }
    }

    /**
     * SYE controllers always support streaming subtitles; for others the controller is asked,
     * which yields false before the main player is active.
     */
    public static boolean isStreamingSubtitlesSupported(
            @Nonnull final PlaybackExperienceController playbackExperienceController) {
        Preconditions.checkNotNull(playbackExperienceController, "playbackExperienceController");
        // SYE controllers are answered without calling the controller, so this never hits the
        // IllegalStateException path.
        if (playbackExperienceController instanceof SyePlaybackExperienceController) {
            return true;
        }

        try {
            return playbackExperienceController.isStreamingSubtitlesSupported();
        } catch (IllegalStateException ise) {
            PlayerDLog.warnf("%s: swallowing ISE calling isStreamingSubtitlesSupported " +
                    "before main player is active", LOG_PREFIX);
            return false;
        }
    }

    /**
     * Needs to be called after the initialize() method has been called
     * @return List of {@link Subtitle} object
     */
    @Nonnull
    public Optional<ImmutableList<Subtitle>> getAvailableForcedNarratives() {
        // Throws IllegalStateException if called before initialize() or after reset().
        Preconditions.checkState(mInitialized, "Must initialize first");

        if (mVideoSpec.isLiveStream()) {
            //Forced narratives are not supported in live
            return Optional.absent();
        }

        final PlaybackResourcesInterface playbackResources = getPlaybackResources();
        if (playbackResources != null) {
            return Optional.of(playbackResources.getForcedNarratives());
        }
        return Optional.absent();
    }

    /**
     * Helper method to retrieve {@link PlaybackResourcesInterface} object using {@link ForwardingPlaybackResourcesCache}
     * @return {@link PlaybackResourcesInterface} if present in cache otherwise null
     */
    @Nullable
    private PlaybackResourcesInterface getPlaybackResources() {
        final ForwardingPlaybackResourcesCacheKey key = ForwardingPlaybackResourcesCachePluginUtil.INSTANCE
                .buildPlaybackResourcesCacheKey(mVideoSpec,
                        mConsumptionType, true, mVideoOptions.getSessionContext());

        // Lookup only; a cache miss, or a wrapper whose resources are absent, gives null.
        final PlaybackResourcesWrapperInterface wrappedPlaybackResources = mPlaybackResourcesCache.getIfPresent(key);
        if (wrappedPlaybackResources != null && wrappedPlaybackResources.getPlaybackResources().isPresent()) {
            return wrappedPlaybackResources.getPlaybackResources().get();
        }
        return null;
    }

    /**
     * @param availableSubtitleStreamIndexList Input list of {@link StreamIndex} which have subtitle type
     * @return An immutable list of {@link Subtitle} which have language, language code, label and subtitle type
     */
    @Nonnull
    private ImmutableList<Subtitle> transformToSubtitleFromStreamIndex(
            @Nullable final List<StreamIndex> availableSubtitleStreamIndexList) {
        if (availableSubtitleStreamIndexList == null) {
            return ImmutableList.of();
        }

        final ImmutableList.Builder<Subtitle> subuilder = ImmutableList.builder();
        for (StreamIndex streamIndex : availableSubtitleStreamIndexList) {
            // Fixed at 0, so only the first label, type and subtype of each stream index are read.
            final int index = 0;
            // Falls back to the raw manifest language when the transformer has no mapping.
            String languageCode = mLiveLanguageTransformer.transformManifestCodeToLanguageCode(streamIndex.getLanguage());
            if (languageCode == null) {
                languageCode = streamIndex.getLanguage();
            }

            final String label = streamIndex.getLabel(index);
            final String subtitleType = streamIndex.getSubtitleType(index);
            final String subtitleSubType = streamIndex.getSubtitleSubType(index);
            // Substring match, so "forced-subtitle" and any other type containing "forced" count
            // as forced narratives.
            final boolean isForcedNarrative = (subtitleType != null && subtitleType.contains(FORCED_NARRATIVE));
            // Streams without a label or a language code are skipped, so the result can be shorter
            // than the input.
            if (!Strings.isNullOrEmpty(label) && !Strings.isNullOrEmpty(languageCode)) {
                // Locale.US keeps lower-casing independent of the device locale; for example, a
                // Turkish locale would turn "I" into a dotless "ı".
                subuilder.add(new Subtitle(label,
                        languageCode.toLowerCase(Locale.US),
                        "",
                        getSubtitleType(subtitleType, subtitleSubType),
                        getSubtitleSubtype(subtitleType, subtitleSubType),
                        SubtitleFormat.TTMLv2.name(),
                        null,
                        isForcedNarrative));
            }
        }
        return subuilder.build();
    }

    /**
     * Returns the SubtitleSubtype based on the type and subtype values
     *
     * @param type A subtitle type, e.g. subtitle, forcedNarrative, commentary, descriptive, caption
     * @param subtype A subtitle content type, e.g. dialog, machine-generated, filtered-content
     * @return A subtitle SubtitleSubtype as String
     */
    @Nonnull
    public static String getSubtitleSubtype(@Nullable final String type, @Nullable final String subtype) {
        // A missing subtype gives DIALOG whatever the type. An unrecognised subtype also gives
        // DIALOG.
        if (Strings.isNullOrEmpty(subtype)) {
            return SubtitleSubtype.DIALOG.name();
        }
        if (!Strings.isNullOrEmpty(subtype)) {
            switch (subtype.toLowerCase(Locale.US)) {
                case "dialog":
                    return SubtitleSubtype.DIALOG.name();
                case "machine-generated":
                    // Machine-generated text counts as dialog here; getSubtitleType marks it
                    // SUBTITLEMACHINEGENERATED instead.
                    return SubtitleSubtype.DIALOG.name();
                case "filtered-content":
                    return SubtitleSubtype.FILTERED_CONTENT.name();
            }
            return SubtitleSubtype.DIALOG.name();
        }

        //If there is no clear instruction from subtitle subtype use the type
        switch (getSubtitleType(type, subtype)) {
            case "descriptive":
                return SubtitleSubtype.DESCRIPTIVE.name();
            case "commentary":
                return SubtitleSubtype.COMMENTARY.name();
            case "subtitle":
                return SubtitleSubtype.DIALOG.name();
            case "caption":
                return SubtitleSubtype.DIALOG.name();
            case "forced-subtitle":
                return SubtitleSubtype.DIALOG.name();
        }
        return SubtitleSubtype.DIALOG.name();
    }

    /**
     * Returns the SubtitleType based on the type and subtype values
     *
     * @param type A subtitle type, e.g. subtitle, forcedNarrative, commentary, descriptive, caption
     * @param subtype A subtitle content type, e.g. dialog, machine-generated, filtered-content
     * @return A subtitle SubtitleType as String
     */
    @Nonnull
    public static String getSubtitleType(@Nullable final String type, @Nullable final String subtype) {
        // A missing type gives SUBTITLE even if a subtype is set, e.g. (null, "machine-generated")
        // gives SUBTITLE.
        if (Strings.isNullOrEmpty(type)) {
            return SubtitleType.SUBTITLE.name();
        }
        if (Strings.isNullOrEmpty(subtype)) {
            // The type decides only when the subtype is missing. Matching is case-insensitive, so
            // "Caption" gives CAPTION.
            switch (type.toLowerCase(Locale.US)) {
                case "forced-subtitle":
                    return SubtitleType.FORCEDNARRATIVE.name();
                case "commentary":
                    return SubtitleType.SUBTITLE.name();
                case "description":
                    return SubtitleType.SUBTITLE.name();
                case "subtitle":
                    return SubtitleType.SUBTITLE.name();
                case "caption":
                    return SubtitleType.CAPTION.name();
            }
            return SubtitleType.SUBTITLE.name();
        }
        // A present subtype overrides the type. For example, ("caption", "dialog") gives SUBTITLE,
        // not CAPTION.
        switch (subtype.toLowerCase(Locale.US)) {
            case "machine-generated":
                return SubtitleType.SUBTITLEMACHINEGENERATED.name();
            case "filtered-content":
                return SubtitleType.SUBTITLE.name();
            case "dialog":
                return SubtitleType.SUBTITLE.name();
        }
        return SubtitleType.SUBTITLE.name();
    }

    /**
     * This helper method checks if language code is valid based on the regex {@link #LANG_CODE_REGEX_PATTERN}
     * @param subtitleLanguageCode input subtitle language code
     * @return true if the subtitle language code is valid or not
     */
    public static boolean isValidLanguageCode(@Nullable final String subtitleLanguageCode) {
        // Null or empty is rejected before the regex runs.
        if (Strings.isNullOrEmpty(subtitleLanguageCode)) {
            return false;
        }
        return subtitleLanguageCode.matches(LANG_CODE_REGEX_PATTERN);
    }
}
