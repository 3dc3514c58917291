/*
 * Chooses the video, audio, subtitle and image streams for one playback or download session from a
 * parsed manifest. selectStreams derives audio bitrate caps from the media quality and turns the
 * requested audio format into a possibly downgraded FourCC. It builds an ordered list of primary
 * track ids, then picks an audio selector strategy from the session type and the start selection
 * mode. Most branches end in selectStreamsWithAudioStreamAndQualitySelectorSelector, which filters
 * audio streams by device codecs, language and format, lets the selector pick stream and quality
 * pairs, and chooses a default pair by track id. Progressive playback and download may instead
 * build the audio list from fragments already on disk. Configuration flags are read once at
 * construction and are used by every later call on the instance.
 */
package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.audioselection.AudioFormatAndPreferredTrackIdBasedStreamAndQualitySelector;
import com.amazon.avod.content.dash.quality.audioselection.AudioFormatBasedStreamAndQualitySelector;
import com.amazon.avod.content.dash.quality.audioselection.AudioStreamAndQualityPair;
import com.amazon.avod.content.dash.quality.audioselection.AudioStreamAndQualitySelector;
import com.amazon.avod.content.dash.quality.audioselection.AudioTrackIdBasedStreamAndQualitySelector;
import com.amazon.avod.content.dash.quality.audioselection.FixedAudioStreamAndQualitySelector;
import com.amazon.avod.content.dash.quality.audioselection.NetworkHistoryAudioStreamAndQualitySelector;
import com.amazon.avod.content.dash.quality.audioselection.PreferredOrLowerAudioFormatAndPreferredTrackIdBasedStreamAndQualitySelector;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamTypeComparator;
import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.singlefile.ByteRange;
import com.amazon.avod.content.smoothstream.storage.singlefile.DownloadContentStatus;
import com.amazon.avod.content.smoothstream.storage.singlefile.JsonDownloadContentStatus;
import com.amazon.avod.content.smoothstream.storage.singlefile.MediaFileStatus;
import com.amazon.avod.content.smoothstream.storage.singlefile.SingleFileStoreUtils;
import com.amazon.avod.content.urlvending.AudioTrackUtils;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.media.playback.support.DeviceCapabilityDetector;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is responsible for selecting video, audio and timedtext streams from the given manifest.
 */
public class StreamSelector {
    /**
     * Stateless comparator shared by all instances; it sorts stream lists by stream type before
     * they reach a selector or the on-disk fragment scan.
     */
    private static final StreamTypeComparator STREAM_TYPE_COMPARATOR = new StreamTypeComparator();
    /**
     * Answers whether a fragment for a given URI is stored for the session, storage path, content
     * and key; used only by the on-disk audio scan.
     */
    private final FileBackedContentStore mFilebackedContentStore;
    private final SmoothStreamingPlaybackConfig mSmoothStreamingPlaybackConfig;
    /**
     * Supplies the audio codec list used to filter manifest streams, and the support check that
     * can downgrade the requested FourCC.
     */
    private final DeviceCapabilityDetector mDeviceCapabilityDetector;
    /**
     * Maps the requested media quality to the primary and secondary audio bitrate caps.
     */
    private final MediaQualityConfig mQualityConfig;
    /**
     * Receives a malformed-manifest event when the audio track id list contains duplicates.
     */
    private final AloysiusReportingExtensions mREXReportingExtensions;
    /**
     * Consulted only in AUDIO_FORMAT_BASED mode for LiveStreaming content, where it switches to
     * the preferred-or-lower format selector.
     */
    private final boolean mShouldAllowLiveToSelectInexactAudioStreamMatch;
    /**
     * Lets getAudioTrackId fall back to StreamingUtils.getFirstValidAudioTrack when neither the
     * reference-period id nor the id at index 0 is set.
     */
    private final boolean mShouldEnableMultiPeriodLookUpForAudioTrackId;
    /**
     * When true, getSupportedAudioStreams asks the manifest for streams with
     * mLiveDefaultAudioLanguage as a fallback language, whatever the content type.
     */
    private final boolean mShouldUseDefaultAudioLanguageAsFallbackForLive;
    private final String mLiveDefaultAudioLanguage;
    /**
     * When true, getAudioTrackId tries the stream's reference-period track id before the id at
     * index 0.
     */
    private final boolean mShouldUseRefPeriodAudioTrackId;

    public StreamSelector(
        @Nonnull final FileBackedContentStore fileBackedContentStore,
        @Nonnull final SmoothStreamingPlaybackConfig smoothStreamingPlaybackConfig,
        @Nonnull final DeviceCapabilityDetector deviceCapabilityDetector) {
        // Reads the quality config, reporting extensions and auxiliary cards flags from their
        // singletons; the two auxiliary flags are read once here as plain booleans, so later
        // changes to that config do not reach this instance.
        this(fileBackedContentStore, smoothStreamingPlaybackConfig, deviceCapabilityDetector,
                MediaQualityConfig.INSTANCE,
                AloysiusReportingExtensions.getInstance(),
                AuxiliaryCardsConfig.getInstance().shouldEnableMultiPeriodLookUpForAudioTrackId(),
                AuxiliaryCardsConfig.getInstance().shouldUseRefPeriodAudioTrackId());
    }

    /**
     * Package-private constructor that takes every dependency and both track-id lookup flags
     * directly; the public constructor delegates here.
     */
    StreamSelector(
        @Nonnull final FileBackedContentStore fileBackedContentStore,
        @Nonnull final SmoothStreamingPlaybackConfig smoothStreamingPlaybackConfig,
        @Nonnull final DeviceCapabilityDetector deviceCapabilityDetector,
        @Nonnull final MediaQualityConfig mediaQualityConfig,
        @Nonnull final AloysiusReportingExtensions aloysiusReportingExtensions,
        final boolean shouldEnableMultiPeriodLookUpForAudioTrackId,
        final boolean shouldUseRefPeriodAudioTrackId) {
        // Null dependencies fail fast with a NullPointerException that names the argument.
        mFilebackedContentStore = Preconditions.checkNotNull(fileBackedContentStore, "fileBackedContentStore");
        mSmoothStreamingPlaybackConfig = Preconditions.checkNotNull(smoothStreamingPlaybackConfig, "smoothStreamingPlaybackConfig");
        mDeviceCapabilityDetector = Preconditions.checkNotNull(deviceCapabilityDetector, "deviceCapabilityDetector");
        mQualityConfig = Preconditions.checkNotNull(mediaQualityConfig, "mediaQualityConfig");
        mREXReportingExtensions = Preconditions.checkNotNull(aloysiusReportingExtensions, "aloysiusReportingExtensions");
        // The live-related settings are copied from the playback config once, so every selection
        // on this instance sees the same values.
        mShouldAllowLiveToSelectInexactAudioStreamMatch =
                mSmoothStreamingPlaybackConfig.shouldAllowLiveToSelectInexactAudioStreamMatch();
        mShouldEnableMultiPeriodLookUpForAudioTrackId = shouldEnableMultiPeriodLookUpForAudioTrackId;
        mShouldUseDefaultAudioLanguageAsFallbackForLive =
                mSmoothStreamingPlaybackConfig.shouldUseDefaultAudioLanguageAsFallbackForLive();
        mLiveDefaultAudioLanguage = mSmoothStreamingPlaybackConfig.getLiveDefaultAudioLanguage();
        mShouldUseRefPeriodAudioTrackId = shouldUseRefPeriodAudioTrackId;
    }

    /**
     * @param isModeBasedSelection Indicates if we should use {@code startAudioBitrateSelectionMode}
     *                             /storagePath/heuristics or use audioFormat to select representation.
     * @param manifest                    the manifest
     * @param contentSessionType          the content session type (download, playback, etc.)
     * @param audioFormat                 the chosen audio format
     * @param audioLanguage               selected audio language. Can be null if none selected.
     * @param audioTrackIds               a list of all the available audio tracks that we want to pick stream if the stream cannot be found in default audio format
     *
     * @param preferredAudioTrackIds      a list of all preferred audio tracks that are applicable for given quality tier.
     * @param defaultTrackId              default audio track id to select.
     * @param networkHistoryManager       the network history used for NETWORK_HISTORY_BASED selection
     * @param heuristics                  for filtering out invalid streams. May be null when mode is not NETWORK_HISTORY_BASED
     * @param startAudioBitrateSelectionMode
     *                                    the mode to decide if we should filter audio streams
     *                                    based on network history
     * @param storagePath                 storage location of the content. Must not be null for progressive playback and download.
     * @param contentKey                  Content key of the movie to check status for. May be null.
     * @param playableContent             the content properties
     * @param mediaQuality                the playback quality
     * @param contentType                 the title content type (live, vod, etc.)
     * @return The {@code StreamSelections}
     * @throws ContentException unable to filter proper streams
     */
    public StreamSelections selectStreams(final boolean isModeBasedSelection,
                                          @Nonnull final Manifest manifest,
                                          @Nonnull final ContentSessionType contentSessionType,
                                          @Nonnull final AudioFormat audioFormat,
                                          @Nullable final String audioLanguage,
                                          @Nonnull final List<String> audioTrackIds,
                                          @Nonnull final List<String> preferredAudioTrackIds,
                                          @Nullable final String defaultTrackId,
                                          @Nonnull final NetworkHistoryManager networkHistoryManager,
                                          @Nullable final Heuristics heuristics,
                                          @Nonnull final StartAudioBitrateSelectionMode startAudioBitrateSelectionMode,
                                          @Nullable final File storagePath,
                                          @Nullable final String contentKey,
                                          @Nonnull final PlayableContent playableContent,
                                          @Nonnull final MediaQuality mediaQuality,
                                          @Nonnull final ContentType contentType) throws ContentException {
        // Nullable arguments pass through unchecked here; heuristics is checked only in the
        // NETWORK_HISTORY_BASED branch and storagePath only in the progressive and download
        // branch.
        Preconditions.checkNotNull(manifest, "manifest");
        Preconditions.checkNotNull(contentSessionType, "contentSessionType");
        Preconditions.checkNotNull(audioFormat, "audioFormat");
        Preconditions.checkNotNull(audioTrackIds, "audioTrackIds");
        Preconditions.checkNotNull(preferredAudioTrackIds, "preferredAudioTrackIds");
        Preconditions.checkNotNull(networkHistoryManager, "networkHistoryManager");
        Preconditions.checkNotNull(startAudioBitrateSelectionMode, "startAudioBitrateSelectionMode");
        Preconditions.checkNotNull(playableContent, "playableContent");
        Preconditions.checkNotNull(mediaQuality, "mediaQuality");
        Preconditions.checkNotNull(contentType, "contentType");

        // Both caps depend only on mediaQuality; the secondary cap and its enabled flag are used
        // only by the track-id based selector in the progressive and download branch.
        final int audioBitrateCap = mQualityConfig.getAudioBitrateCap(mediaQuality);
        final int secondaryAudioBitrateCap = mQualityConfig.getSecondaryAudioBitrateCap(mediaQuality);
        final boolean secondaryAudioTrackQualityConfigEnabled = mQualityConfig.getSecondaryAudioTrackQualityConfigEnabled();

        // The FourCC may be downgraded by filterFourCC, while the unfiltered audioFormat is still
        // passed on separately and drives getSupportedAudioStreams.
        String audioFormatFourCC = convertAudioFormatToFourCC(audioFormat);
        audioFormatFourCC = filterFourCC(audioFormatFourCC);

        // The parameter string is built and logged once, then carried into StreamSelections by
        // every branch.
        final String selectionParams = getSelectionParamString(audioBitrateCap,
            startAudioBitrateSelectionMode, contentSessionType, mediaQuality, manifest, audioLanguage);
        PlayerDLog.logf(String.format(Locale.US, "Selecting streams with following parameters: %s", selectionParams));

        // Build the primary audio track ids: default track first, then the preferred ones
        final ImmutableList.Builder<String> builder = new ImmutableList.Builder<String>();
        // The default track goes first so it wins when getAudioStreamAndQualityPairForAudioTrackId
        // looks for a match; a null default leaves only the preferred ids. For example, default
        // "a2" with preferred ["a1","a3"] gives ["a2","a1","a3"].
        if (defaultTrackId != null) {
            builder.add(defaultTrackId);

        }

        builder.addAll(preferredAudioTrackIds);

        // LinkedHashSet drops repeated ids but keeps first-seen order, so ["a1","a2","a1"] becomes
        // ["a1","a2"], and because 3 > 2 a malformed-manifest event is reported. Only the
        // deduplicated set is passed on, to the progressive and download selectors.
        Set<String> allTracksSet = new LinkedHashSet<>(audioTrackIds);
        if (audioTrackIds.size() > allTracksSet.size()) {
            mREXReportingExtensions.report(AloysiusReportingExtensions.REXType.MalformedManifest,
                    String.format("Manifest contain duplicate audioTrackIds - %s", Arrays.toString(audioTrackIds.toArray())));
        }

        // A preferred id equal to the default stays in the list; this does no harm because
        // matching stops at the first hit.
        final ImmutableList<String> primaryAudioTrackIds = builder.build();

        // Each case body returns or throws, including the nested mode switch, so no body runs on
        // into the next case label.
        switch (contentSessionType) {
            // Cache sessions ignore the start selection mode and use the format and
            // preferred-track selector with the filtered FourCC.
            case CONTENT_CACHE:
                return selectStreamsWithAudioStreamAndQualitySelectorSelector(manifest,
                        audioFormat,
                        audioLanguage,
                        primaryAudioTrackIds,
                        new AudioFormatAndPreferredTrackIdBasedStreamAndQualitySelector(audioBitrateCap,
                                audioFormatFourCC,
                                primaryAudioTrackIds),
                        selectionParams,
                        contentSessionType
                );

            // Continuous streaming and live cache share the streaming handling below.
            case STREAMING_CONTINUOUS:
            case LIVE_CACHE:
            case STREAMING:
                // Without mode-based selection, these session types use the same selector as the
                // cache case, and startAudioBitrateSelectionMode is not consulted.
                if (!isModeBasedSelection) {
                    return selectStreamsWithAudioStreamAndQualitySelectorSelector(manifest,
                        audioFormat,
                        audioLanguage,
                        primaryAudioTrackIds,
                        new AudioFormatAndPreferredTrackIdBasedStreamAndQualitySelector(audioBitrateCap,
                            audioFormatFourCC,
                            primaryAudioTrackIds),
                        selectionParams,
                        contentSessionType
                    );
                }
                switch (startAudioBitrateSelectionMode) {
                    // The fixed selector receives only the configured static bitrate, not the
                    // FourCC or primary ids; those still shape the result through
                    // getSupportedAudioStreams and the default-track choice.
                    case FIXED:
                        return selectStreamsWithAudioStreamAndQualitySelectorSelector(manifest,
                                audioFormat,
                                audioLanguage,
                                primaryAudioTrackIds,
                                new FixedAudioStreamAndQualitySelector(mSmoothStreamingPlaybackConfig.getFixedStaticAudioBitrate()),
                                selectionParams,
                                contentSessionType
                        );

                    case NETWORK_HISTORY_BASED:
                        // Network history selection needs heuristics that carry a playback config.
                        // A missing one is rejected with an unchecked
                        // UnsupportedOperationException rather than a ContentException.
                        if (heuristics == null || heuristics.getHeuristicsPlaybackConfig() == null) {
                            throw new UnsupportedOperationException("Should not use NETWORK_HISTORY_BASED without miyagi configurations");
                        }
                        return selectStreamsWithAudioStreamAndQualitySelectorSelector(manifest,
                                audioFormat,
                                audioLanguage,
                                primaryAudioTrackIds,
                                new NetworkHistoryAudioStreamAndQualitySelector(networkHistoryManager, heuristics, audioBitrateCap),
                                selectionParams,
                                contentSessionType
                        );
                    case AUDIO_FORMAT_BASED:
                        // For live content an exactly matching audio stream may be missing, so when allowed,
                        // fall back to the preferred or a lower audio format.
                        if (contentType.equals(ContentType.LiveStreaming)
                                && mShouldAllowLiveToSelectInexactAudioStreamMatch) {
                            // This selector takes the same cap, filtered FourCC and primary ids as
                            // the exact-format one, so only its matching rule differs.
                            return selectStreamsWithAudioStreamAndQualitySelectorSelector(manifest,
                                    audioFormat,
                                    audioLanguage,
                                    primaryAudioTrackIds,
                                    new PreferredOrLowerAudioFormatAndPreferredTrackIdBasedStreamAndQualitySelector(
                                            audioBitrateCap,
                                            audioFormatFourCC,
                                            primaryAudioTrackIds),
                                    selectionParams,
                                    contentSessionType
                            );
                        }
                        // Non-live content, or live content with the inexact-match flag off, uses
                        // the standard format and preferred-track selector.
                        return selectStreamsWithAudioStreamAndQualitySelectorSelector(manifest,
                                audioFormat,
                                audioLanguage,
                                primaryAudioTrackIds,
                                new AudioFormatAndPreferredTrackIdBasedStreamAndQualitySelector(audioBitrateCap,
                                        audioFormatFourCC,
                                        primaryAudioTrackIds),
                                selectionParams,
                                contentSessionType
                        );

                    // Reached only for a StartAudioBitrateSelectionMode value not listed above.
                    default:
                        throw new IllegalArgumentException("Please add more option to switch statement above");
                }
            // Both session types read from local storage, so storagePath is required; the check
            // throws a NullPointerException whose message names the session type.
            case PROGRESSIVE_PLAYBACK:
            case DOWNLOAD:

                // When enabled, select audio streams from the fragments already present on disk.
                Preconditions.checkNotNull(
                        storagePath,
                        String.format(Locale.US, "storagePath should not be null for contentSessionType %s", contentSessionType));
                // With the fragment-based option, the audio list comes from what is on disk.
                // Otherwise the track-id selector works from the deduplicated ids, the original
                // default id (possibly null), both caps and the filtered FourCC.
                if (mSmoothStreamingPlaybackConfig.enableFragmentBasedAudioStreamSelectionForProgressivePlayback()) {

                    return selectStreamsBasedOnDownloadedAudioFragments(
                            manifest,
                            contentSessionType,
                            audioFormat,
                            audioLanguage,
                            ImmutableList.copyOf(allTracksSet),
                            primaryAudioTrackIds,
                            playableContent,
                            storagePath,
                            contentKey,
                            mediaQuality,
                            selectionParams
                    );
                } else {
                    return selectStreamsWithAudioStreamAndQualitySelectorSelector(
                            manifest,
                            audioFormat,
                            audioLanguage,
                            primaryAudioTrackIds,
                            new AudioTrackIdBasedStreamAndQualitySelector(
                                ImmutableList.copyOf(allTracksSet),
                                defaultTrackId,
                                audioBitrateCap,
                                secondaryAudioBitrateCap,
                                audioFormatFourCC,
                                secondaryAudioTrackQualityConfigEnabled),
                            selectionParams,
                            contentSessionType
                    );
                }
            // Any other session type is rejected with its value in the message.
            default:
                throw new IllegalArgumentException(String.format(Locale.US, "Invalid contentSessionType: %s", contentSessionType));
        }
    }

    /**
     * Builds the readable summary that selectStreams logs and stores in StreamSelections. After
     * the scalar values, each manifest stream is appended as type-FourCC followed by its bitrates
     * joined with ";" in braces, with no separator between streams. A stream of type T with FourCC
     * F and bitrates 96000 and 192000 appends T-F{96000;192000}. A null audio language prints as
     * "null".
     */
    private String getSelectionParamString(final int audioBitrateCap, final StartAudioBitrateSelectionMode audioBitrateSelectionMode,
                                           final ContentSessionType contentSessionType, final MediaQuality mediaQuality,
                                           final Manifest manifest, final String audioLang) {
        final StringBuilder builder = new StringBuilder();
        final Joiner joiner = Joiner.on(";");
        builder.append(String.format(Locale.US,
            "Audio bitrate cap %d, %s, %s, mediaQuality %s, audioLanguage %s, ",
            audioBitrateCap, audioBitrateSelectionMode, contentSessionType, mediaQuality,
            audioLang));
        builder.append("Manifest[");
        for (final StreamIndex stream : manifest.getStreams()) {
            builder.append(String.format(Locale.US, "%s-%s", stream.getType(), stream.getFourCC()));
            builder.append("{");
            final List<Integer> bitRateList = Lists.newArrayList();
            // Bitrates appear in the order getSortedQualityLevels(0) returns them.
            for (QualityLevel qualityLevel : stream.getSortedQualityLevels(0)) {
                bitRateList.add(qualityLevel.getBitrate());
            }
            builder.append(joiner.join(bitRateList));
            builder.append("}");
        }
        builder.append("]");

        return builder.toString();
    }

    /**
     * Selects streams based on the audio fragments already downloaded to disk; used for progressive playback
     * and download sessions.
     */

    @Nonnull
    private StreamSelections selectStreamsBasedOnDownloadedAudioFragments(
            @Nonnull final Manifest manifest,
            @Nonnull final ContentSessionType contentSessionType,
            @Nonnull final AudioFormat audioFormat,
            @Nullable final String audioLanguage,
            @Nonnull final List<String> allTracks,
            @Nonnull final List<String> primaryTracks,
            @Nonnull final PlayableContent playableContent,
            @Nonnull final File storagePath,
            @Nullable final String contentKey,
            @Nonnull final MediaQuality mediaQuality,
            @Nonnull final String selectionParams) throws ContentException {

        // Collects every audio stream and quality pair whose media is already stored. A pair
        // counts if its fragment 0 is available in the content store or, for byte-range media, if
        // the download status file records a file with the expected bitrate and size. One stream
        // can contribute several pairs, one per stored quality level.
        List<AudioStreamAndQualityPair> availableAudioStreams = new ArrayList<>();

        // Sorting a copy leaves the manifest's list untouched and gives the pairs the same type
        // order as the selector path.
        final List<StreamIndex> streamIndexList = Lists.newArrayList(manifest.getStreams());
        // Sort by stream type
        Collections.sort(streamIndexList, STREAM_TYPE_COMPARATOR);

        for (final StreamIndex streamIndex: streamIndexList) {
            if (!streamIndex.isAudio()) {
                continue;
            }

            // Fragment 0 of each quality level is checked first; the byte-range check below is
            // reached only when it is missing.
            for (final QualityLevel qualityLevel : streamIndex.getSortedQualityLevels(0)) {
                final SmoothStreamingURI uri = new SmoothStreamingURI(streamIndex, qualityLevel, 0, false);

                if (mFilebackedContentStore.isFragmentAvailable(
                    contentSessionType, storagePath, playableContent, contentKey, uri)) {
                    // The cast assumes every quality level of an audio stream is an
                    // AudioQualityLevel; any other subtype throws ClassCastException.
                    availableAudioStreams.add(
                        new AudioStreamAndQualityPair(
                            streamIndex,
                            (AudioQualityLevel) qualityLevel));
                    // Skipping the byte-range check once fragment 0 is found means a level is
                    // never added twice.
                    continue;
                }

                // The code treats the last fragment as ending at the end of the single media file:
                // its headers reveal byte-range storage, and its range end gives the expected
                // size. For 120 chunks the index is 119.
                final int lastFragmentNumber = streamIndex.getNumChunks() - 1;
                final SmoothStreamingURI lastFragmentUri = new SmoothStreamingURI(streamIndex, qualityLevel, lastFragmentNumber, false);

                // Byte range downloads keep a download status file for the whole media file
                if (lastFragmentUri.getDownloadHeaders().containsKey("Range")) {
                    // Get download status file
                    final String downloadStatusFilePath = SingleFileStoreUtils.buildDownloadStatusFilePath(lastFragmentUri, storagePath);
                    // The status file covers the whole media file and is obtained through
                    // fromFileOrNew; an IOException becomes a DISK_ERROR ContentException and ends
                    // the whole selection.
                    final DownloadContentStatus downloadContentStatus;

                    try {
                        downloadContentStatus = JsonDownloadContentStatus.fromFileOrNew(downloadStatusFilePath);
                    } catch (final IOException e) {
                        throw new ContentException(
                                ContentException.ContentError.DISK_ERROR,
                                String.format(Locale.US, "Cannot load download status file because %s", e.getMessage()));
                    }
                    // Get actual media file name
                    final String fileNameWithFourCC = SingleFileStoreUtils.getFileNameWithFourCCFromSSU(lastFragmentUri);

                    // The status is looked up first under the file name that includes the FourCC,
                    // then under the plain file name, so either naming of the stored file is
                    // accepted.
                    MediaFileStatus audioMediaFileStatus = downloadContentStatus.getMediaFileStatus(fileNameWithFourCC);

                    if (audioMediaFileStatus == null) {
                        PlayerDLog.logf("Couldn't find the filename with fourCC for %s, fallback to filename without fourCC", fileNameWithFourCC);
                        final String fileName = SingleFileStoreUtils.getFileNameFromSSU(lastFragmentUri);
                        audioMediaFileStatus = downloadContentStatus.getMediaFileStatus(fileName);
                    }

                    // The +1 treats the range end as inclusive: a last range ending at byte
                    // 4,999,999 means a complete file of 5,000,000 bytes.
                    final long expectedFileSize = ((ByteRange.fromSmoothStreamingURI(lastFragmentUri)).getEnd()) + 1;

                    // Check if media file is available and whether the file's bitrate and file size match the expectation
                    if (audioMediaFileStatus != null
                            && audioMediaFileStatus.getBitrate() == lastFragmentUri.getQualityLevel().getBitrate()
                            && audioMediaFileStatus.getFileSizeBytes() == expectedFileSize) {
                        // Reached only when a status entry exists and both its bitrate and byte
                        // size match; otherwise the level is left out without a log.
                        availableAudioStreams.add(
                                new AudioStreamAndQualityPair(
                                        streamIndex,
                                        (AudioQualityLevel) qualityLevel));
                    }
                }
            }
        }

        // We have found available audio fragments!
        if (availableAudioStreams.size() > 0) {
            // It should be in the order Video Stream, Audio Stream with Quality Level, Timed Text Stream
            final StreamIndex videoStreamIndex = manifest.getVideoStream();
            // If can't find the audio anyway we pick the first available audio.
            final AudioStreamAndQualityPair defaultAudio = getAudioStreamAndQualityPairForAudioTrackId(primaryTracks, availableAudioStreams);

            // The default audio pair above was chosen by primary track id among the stored pairs,
            // falling back to the first stored pair. Video, subtitle and image streams come
            // straight from the manifest, whatever is on disk.
            final StreamIndex timedTextStreamIndex = manifest.getSubtitleStream();
            final List<StreamIndex> preprocessedTimedtextStreams = manifest.getSubtitleStreamList();
            final StreamIndex imageStreamIndex = manifest.getImageStream();

            return new StreamSelections(
                    videoStreamIndex,
                    defaultAudio,
                    availableAudioStreams,
                    timedTextStreamIndex,
                    preprocessedTimedtextStreams,
                    selectionParams,
                    imageStreamIndex,
                    contentSessionType);
        }

        // No stored audio was found, so selection falls back to the manifest-driven selectors,
        // recomputing the caps from mediaQuality.
        PlayerDLog.warnf("Cannot find any downloaded audio fragment for audioLang:%s, fallback to audio format based selection", audioLanguage);

        final int audioBitrateCap = mQualityConfig.getAudioBitrateCap(mediaQuality);
        final int secondaryAudioBitrateCap = mQualityConfig.getSecondaryAudioBitrateCap(mediaQuality);
        final boolean secondaryAudioTrackQualityConfigEnabled = mQualityConfig.getSecondaryAudioTrackQualityConfigEnabled();
        AudioStreamAndQualitySelector audioStreamAndQualitySelector;
        // This FourCC does not go through filterFourCC, unlike the one built in selectStreams.
        final String audioFormatFourCC = convertAudioFormatToFourCC(audioFormat);
        // With known track ids, the track-id selector gets the first primary id as its default:
        // the default track when one was given, or null when there are no primary ids. With no
        // track ids, the plain format selector is used.
        if (!allTracks.isEmpty()) {
            String pimaryTrackId = !primaryTracks.isEmpty() ? primaryTracks.get(0) : null;
            audioStreamAndQualitySelector = new AudioTrackIdBasedStreamAndQualitySelector(
                    allTracks,
                    pimaryTrackId,
                    audioBitrateCap,
                    secondaryAudioBitrateCap,
                    audioFormatFourCC,
                    secondaryAudioTrackQualityConfigEnabled
            );
        } else {
            audioStreamAndQualitySelector = new AudioFormatBasedStreamAndQualitySelector(
                    audioBitrateCap,
                    audioFormatFourCC);
        }

        // Primary ids are passed here too, so the default pair follows the same primary order as
        // in the on-disk path.
        return selectStreamsWithAudioStreamAndQualitySelectorSelector(manifest,
                audioFormat,
                audioLanguage,
                primaryTracks,
                audioStreamAndQualitySelector,
                selectionParams,
                contentSessionType
        );
    }

    /**
     * This method will first select audio streams based on the audioStreamAndQualitySelector, choose a default
     * stream out from the audio stream from the selector and then create StreamSelections object to wrap all the
     * things up.
     */
    @Nonnull
    private StreamSelections selectStreamsWithAudioStreamAndQualitySelectorSelector(
            @Nonnull final Manifest manifest,
            @Nonnull final AudioFormat audioFormat,
            @Nullable final String audioLanguage,
            @Nonnull final List<String> primaryAudioTrackIds,
            @Nonnull final AudioStreamAndQualitySelector audioStreamAndQualitySelector,
            @Nonnull final String selectionParams,
            @Nonnull final ContentSessionType contentSessionType) throws ContentException {
        // Throws UNKNOWN_AUDIO_TRACK when no audio stream passes the codec, language and format
        // filter, or when the first such stream has no quality levels; the levels of later streams
        // are not checked here.
        Preconditions.checkNotNull(manifest, "manifest");
        Preconditions.checkNotNull(primaryAudioTrackIds, "primaryAudioTrackIds");
        Preconditions.checkNotNull(contentSessionType, "contentSessionType");
        final List<StreamIndex> supportedAudioStreams =
                getSupportedAudioStreams(manifest, audioFormat, audioLanguage);

        //Fail if audio stream with selected language, and format is not found.
        if (supportedAudioStreams.size() == 0
                || supportedAudioStreams.get(0).getSortedQualityLevels(0).length == 0) {
            throw new ContentException(ContentException.ContentError.UNKNOWN_AUDIO_TRACK,
                    "No supported audio representation found from manifest");
        }

        // The filtered list is immutable, so it is copied before being sorted by type; the
        // selector then returns the pairs it keeps.
        final List<StreamIndex> streamIndexList = Lists.newArrayList(supportedAudioStreams);
        // Sort by stream type
        Collections.sort(streamIndexList, STREAM_TYPE_COMPARATOR);
        // An empty result from the selector makes getAudioStreamAndQualityPairForAudioTrackId
        // throw an IllegalStateException rather than a ContentException.
        final List<AudioStreamAndQualityPair> selectedAudioStreams =
                audioStreamAndQualitySelector.select(streamIndexList);

        // Prefer a default audio stream matching one of the primary audio track ids
        final AudioStreamAndQualityPair selectedDefaultAudioStream =
                getAudioStreamAndQualityPairForAudioTrackId(primaryAudioTrackIds, selectedAudioStreams);

        // The non-audio streams are read from the manifest here, just as in the on-disk path.
        final StreamIndex videoStreamIndex = manifest.getVideoStream();
        // It should be in the order Video Stream, Audio Stream with Quality Level, Timed Text Stream
        final StreamIndex timedTextStreamIndex = manifest.getSubtitleStream();
        final List<StreamIndex> preprocessedTimedtextStreams = manifest.getSubtitleStreamList();
        final StreamIndex imageStream = manifest.getImageStream();

        return new StreamSelections(
                videoStreamIndex,
                selectedDefaultAudioStream,
                selectedAudioStreams,
                timedTextStreamIndex,
                preprocessedTimedtextStreams,
                selectionParams,
                imageStream,
                contentSessionType);
    }

    /**
     * Groups the pairs by track id in list order, then walks the primary ids in order and returns
     * the first pair of the first id that has any. Pairs without a track id can be chosen only by
     * the fallback. With primary ids [B, A] and pairs A@128, A@64, B@96 the result is B@96; with
     * [C] or no primary ids it is A@128, the first pair.
     */
    @Nonnull
    private AudioStreamAndQualityPair getAudioStreamAndQualityPairForAudioTrackId(
            @Nonnull List<String> primaryAudioTrackIds,
            @Nonnull final List<AudioStreamAndQualityPair> audioStreams) {
        Preconditions.checkNotNull(primaryAudioTrackIds, "primaryAudioTrackIds");
        Preconditions.checkNotNull(audioStreams, "audioStreams");
        // An empty list is treated as a state error because the fallback needs
        // audioStreams.get(0).
        Preconditions.checkState(audioStreams.size() > 0, "audioStreams cannot be empty.");
        AudioStreamAndQualityPair defaultAudioStreamAndQualityPair = null;

        if (!primaryAudioTrackIds.isEmpty()) {
            final Map<String, List<AudioStreamAndQualityPair>> trackIdToAudioStreamAndQualityPairMap = new HashMap<>();
            for (final AudioStreamAndQualityPair audioStreamAndQualityPair: audioStreams) {
                String trackId = getAudioTrackId(audioStreamAndQualityPair.getAudioStream());
                if (trackId == null || trackId.isEmpty()) {
                    continue;
                }
                if (!trackIdToAudioStreamAndQualityPairMap.containsKey(trackId)) {
                    trackIdToAudioStreamAndQualityPairMap.put(trackId, new ArrayList<AudioStreamAndQualityPair>());
                }

                trackIdToAudioStreamAndQualityPairMap.get(trackId).add(audioStreamAndQualityPair);
            }

            // Select the first audioStream matching a primary audio track id, in order of the primary ids
            for (String primaryAudioTrackId: primaryAudioTrackIds) {
                if (trackIdToAudioStreamAndQualityPairMap.containsKey(primaryAudioTrackId)
                        && !trackIdToAudioStreamAndQualityPairMap.get(primaryAudioTrackId).isEmpty()) {
                    // Any audio pair in set will work here so we can just select the first one
                    defaultAudioStreamAndQualityPair = trackIdToAudioStreamAndQualityPairMap.get(primaryAudioTrackId).get(0);
                    break;
                }
            }
        }


        // If there isn't applicable primary or matching audio stream we can select any
        if (defaultAudioStreamAndQualityPair == null) {
            defaultAudioStreamAndQualityPair = audioStreams.get(0);
        }

        return defaultAudioStreamAndQualityPair;
    }

    /**
     * Resolves a stream's track id in order: the reference-period id when that flag is on, then
     * getAudioTrackId(0), then StreamingUtils.getFirstValidAudioTrack if the multi-period flag is
     * on. An empty string counts as missing at each step, and null is returned when every step
     * fails.
     */
    @Nullable
    private String getAudioTrackId(@Nonnull final StreamIndex audioStream) {
        String trackId = null;
        if (mShouldUseRefPeriodAudioTrackId) {
            trackId = audioStream.getRefPeriodAudioTrackId();
        }

        if (Strings.isNullOrEmpty(trackId)) {
            trackId = audioStream.getAudioTrackId(0);
        }

        if (!Strings.isNullOrEmpty(trackId)) {
            return trackId;
        }

        if (mShouldEnableMultiPeriodLookUpForAudioTrackId) {
            return StreamingUtils.getFirstValidAudioTrack(audioStream);
        }

        return null;
    }

    /**
     * @param  manifest              the manifest
     * @param  audioFormat           the chosen audio format
     * @param  audioLanguage         selected audio language. Can be null if none selected
     */
    @Nonnull
    public List<StreamIndex> getSupportedAudioStreams(@Nonnull final Manifest manifest,
                                                      @Nonnull final AudioFormat audioFormat,
                                                      @Nullable final String audioLanguage) {
        // The manifest does the codec and language filtering. This method then keeps only streams
        // whose format is in AudioFormat.getLessThanOrEqualFormats(audioFormat), in manifest
        // order, and returns an immutable list that may be empty.
        Preconditions.checkNotNull(manifest, "manifest");
        Preconditions.checkNotNull(audioFormat, "audioFormat");

        final List<String> supportedAudioCodecs = mDeviceCapabilityDetector.getSupportedAudioCodecs();

        List<StreamIndex> supportedAudioStreams;
        // The fallback variant also receives the configured live default language; how it uses
        // that language is decided by the manifest.
        if(mShouldUseDefaultAudioLanguageAsFallbackForLive){
            supportedAudioStreams = manifest.getSupportedAudioStreamsWithFallback(audioLanguage,
                    mLiveDefaultAudioLanguage,
                    supportedAudioCodecs);
        } else {
            supportedAudioStreams = manifest.getSupportedAudioStreams(audioLanguage, supportedAudioCodecs);
        }

        ImmutableSet<AudioFormat> supportedFormats = AudioFormat.getLessThanOrEqualFormats(audioFormat);
        ImmutableList.Builder<StreamIndex> builder = ImmutableList.builder();

        for (StreamIndex streamIndex : supportedAudioStreams) {
            if (supportedFormats.contains(streamIndex.getAudioFormat())) {
                builder.add(streamIndex);
            }
        }
        return builder.build();
    }

    /**
     * Looks up languages for the requested format's FourCC; when there are none, it logs and
     * retries with the audio stream FourCC from the playback config. The second result is returned
     * even if it is also empty.
     */
    public Set<String> getManifestAudioLanguages(final Manifest manifest, final AudioFormat audioFormat) throws ContentException {
        String audioFormatFourCC = convertAudioFormatToFourCC(audioFormat);
        Set<String> audioLanguages = manifest.getAvailableAudioLanguages(audioFormatFourCC);
        if (audioLanguages.isEmpty()) {
            String audioFormatFourCCDefault = mSmoothStreamingPlaybackConfig.getAudioStream();
            PlayerDLog.logf("Requested audio format %s does not exist in the manifest. Attempting to use default: %s",
                    audioFormatFourCC, audioFormatFourCCDefault);
            audioLanguages = manifest.getAvailableAudioLanguages(audioFormatFourCCDefault);
        }
        return audioLanguages;
    }

    /**
     * Returns the languages of every audio stream whatever its format, leaving all filtering to
     * the manifest.
     */
    public Set<String> getManifestAudioLanguagesAcrossAudioFormats(final Manifest manifest) throws ContentException {
        return manifest.getAvailableAudioLanguagesAcrossAudioStreams();
    }

    /**
     * Convert {@link AudioFormat} to its FourCC value.
     */
    @Nonnull
    private static String convertAudioFormatToFourCC(@Nonnull final AudioFormat audioFormat) throws ContentException {
        // Delegates to AudioTrackUtils; the ContentException in the signature comes from that
        // conversion.
        return  AudioTrackUtils.convertAudioFormatToFourCC(audioFormat);
    }

    /**
     * Downgrade audio format based on device capability. Currently we only check if
     * device supports {@link AudioStreamType#ATMOS}. If it does not, atmos will be downgraded to
     * {@link AudioStreamType#DDP}.
     *
     * @param audioFormatFourCC audio format.
     * @return audio format after downgrade.
     */
    @Nonnull
    private String filterFourCC(final String audioFormatFourCC) {
        // Only a FourCC equal, ignoring case, to the ATMOS one can change, and only when the
        // device lacks support; every other value is returned unchanged.
        if (AudioStreamType.ATMOS.getFourCC().equalsIgnoreCase(audioFormatFourCC)) {
            if (!mDeviceCapabilityDetector.isDolbyDigitalPlusWithAtmosSupported()) {
                PlayerDLog.warnf(
                    "Downgrading audio format from %s to %s because it's not supported by device",
                    audioFormatFourCC, AudioStreamType.DDP.getFourCC());
                return AudioStreamType.DDP.getFourCC();
            }
        }

        return audioFormatFourCC;
    }
}
