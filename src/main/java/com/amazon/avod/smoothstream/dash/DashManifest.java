/*
 * Wraps a native DASH manifest handle and answers Manifest queries through DashManifestJni calls.
 * The constructor rejects a manifest with no period, then walks the adaptation sets of period 0
 * once. It turns each image, subtitle, audio or video set into a multi-period stream index and
 * skips other types, and the resulting immutable list backs every stream lookup. The dynamic flag,
 * timescale and scan-all-periods setting are captured at construction; period count, durations,
 * margins and per-period metadata are read from the native side on each call. release() frees the
 * native manifest at most once.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A parsed DASH manifest (MPD), read through the native manifest handle. Each adaptation set of
 * the first period becomes one stream index spanning all periods (video and audio, subtitle and
 * image indexes). The native manifest is freed by {@link #release()}.
 */
public class DashManifest implements Manifest {
    /**
     * Period 0 is where stream indexes are discovered and where fourCC and bitrate comparisons
     * look; the constructor guarantees that it exists.
     */
    private static final int FIRST_PERIOD_INDEX = 0;

    private final DashManifestJni mManifestJni;
    /**
     * Native handle that release() hands back to mManifestJni. Period handles derived from it are
     * fetched on each call, not stored.
     */
    private final long mManifestHandle;
    private final DrmScheme mDrmScheme;
    private final SmoothStreamingPlaybackConfig mConfig;
    private final boolean mIsDynamic;
    /**
     * Timescale for every TimeSpan this class builds and for each stream index. It is read once,
     * through a call that takes no handle.
     */
    private final long mManifestTimescale;
    private final ImmutableList<StreamIndex> mStreams;
    private final boolean mScanAllPeriodsForHighestBitrate;
    /**
     * Written only inside the synchronized release(), so it is guarded by this object's monitor.
     */
    private boolean mIsReleased;

    /**
     * @throws ContentException if a stream index of the manifest can't be built
     */
    public DashManifest(@Nonnull final DashManifestJni manifestJni, final long manifestHandle,
            @Nonnull final DrmScheme drmScheme, @Nonnull final SmoothStreamingPlaybackConfig config) throws ContentException {
        mManifestJni = Preconditions.checkNotNull(manifestJni, "manifestJni");
        mManifestHandle = manifestHandle;
        mDrmScheme = Preconditions.checkNotNull(drmScheme, "drmScheme");
        mConfig = Preconditions.checkNotNull(config, "config");
        // Captured now because the stream indexes built below need them; isDynamic() later returns
        // this stored value.
        mIsDynamic = manifestJni.isDynamic(manifestHandle);
        mManifestTimescale = manifestJni.getManifestTimeScale();
        // Read once, so changing the media quality config afterwards does not change
        // getHighestVideoQualityLevel for this manifest.
        mScanAllPeriodsForHighestBitrate = MediaQualityConfig.INSTANCE.getScanAllPeriodsForHighestBitrate();
        // This check fails before any stream is read. If it throws, no instance exists and nothing
        // here releases manifestHandle, so that stays with the caller.
        if (manifestJni.getPeriodCount(manifestHandle) < 1) {
            throw new ContentException(ContentException.ContentError.MALFORMED_MANIFEST, "DASH manifest has no period");
        }
        final ImmutableList.Builder<StreamIndex> streams = ImmutableList.builder();
        // Only period 0's adaptation sets are enumerated. Each index factory is given the manifest
        // handle and the set's position rather than the stream handle.
        final int streamCount = manifestJni.getAvailableStreamCount(manifestHandle, FIRST_PERIOD_INDEX);
        for (int index = 0; index < streamCount; index++) {
            final long streamHandle = manifestJni.getAvailableStream(manifestHandle, FIRST_PERIOD_INDEX, index);
            final StreamType type = manifestJni.getStreamIndexType(streamHandle);
            final boolean isSegmentListBased = manifestJni.isSegmentListBased(streamHandle);
            // Image indexes take neither a period index nor the segment-list flag, and subtitle
            // indexes take no dynamic flag; only audio and video receive all of them.
            if (type == StreamType.IMAGE) {
                streams.add(ImageMultiPeriodStreamIndex.createMultiPeriodDashIndex(manifestJni, manifestHandle, index,
                        mManifestTimescale, drmScheme));
            } else if (type == StreamType.SUBTITLES) {
                streams.add(SubtitlesMultiPeriodStreamIndex.createMultiPeriodDashIndex(manifestJni, manifestHandle,
                        FIRST_PERIOD_INDEX, index, isSegmentListBased, mManifestTimescale, drmScheme));
            } else if (type == StreamType.AUDIO || type == StreamType.VIDEO) {
                streams.add(MultiPeriodStreamIndex.createMultiPeriodDashIndex(manifestJni, manifestHandle,
                        FIRST_PERIOD_INDEX, index, mIsDynamic, isSegmentListBased, mManifestTimescale, drmScheme));
            } else {
                // Skipped sets leave gaps. With sets video, X and audio, mStreams holds video and
                // audio, so audio sits at list position 1 while its native index was 2.
                PlayerDLog.warnf("Skipping DASH adaptation set %d of unsupported type %s", index, type);
            }
        }
        // The list is immutable, and getStreams hands out this same list, so callers cannot change
        // what the lookups see.
        mStreams = streams.build();
    }

    @Override
    public long getManifestHandle() {
        return mManifestHandle;
    }

    @Override
    public boolean isMultiPeriod() {
        // Asks the native side on each call: one period gives false, two or more give true.
        return getNumPeriods() > 1;
    }

    @Override
    public boolean isEncrypted() {
        return mManifestJni.isManifestEncrypted(mManifestHandle);
    }

    @Override
    public boolean isHD() {
        // Only the first video stream is examined, across the quality levels of all its periods.
        // Levels that aren't VideoQualityLevel are ignored.
        final StreamIndex videoStream = getVideoStream();
        if (videoStream != null) {
            for (final QualityLevel qualityLevel : videoStream.getAllSortedQualityLevels()) {
                if (qualityLevel instanceof VideoQualityLevel && ((VideoQualityLevel) qualityLevel).isHD()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isHdr() {
        // Same walk as isHD, but the HDR test applies only to DashQualityLevel entries.
        final StreamIndex videoStream = getVideoStream();
        if (videoStream != null) {
            for (final QualityLevel qualityLevel : videoStream.getAllSortedQualityLevels()) {
                if (qualityLevel instanceof DashQualityLevel && ((DashQualityLevel) qualityLevel).isHdr()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasStitchedAds() {
        // Each period's content type is lowercased with Locale.US and matched as a substring, so
        // AD or Ad counts. getNumPeriods is re-read on every pass.
        for (int periodIndex = 0; periodIndex < getNumPeriods(); periodIndex++) {
            final String contentType = getContentTypeForCurrentPeriod(periodIndex);
            if (contentType != null && contentType.toLowerCase(Locale.US).contains("ad")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDynamic() {
        return mIsDynamic;
    }

    @Nonnull
    @Override
    public TimeSpan getDuration() {
        // The duration is in manifest timescale units and, unlike the margins below, is not
        // clamped.
        return new TimeSpan(mManifestJni.getManifestDuration(mManifestHandle), mManifestTimescale);
    }

    @Nullable
    @Override
    public ProtectionHeader getProtectionHeader() {
        final String header = mManifestJni.getProtectionHeader(mManifestHandle, mDrmScheme);
        // A null or empty header string means the manifest has no header for mDrmScheme, and that
        // is reported as null.
        return Strings.isNullOrEmpty(header) ? null : new DashProtectionHeader(header, mDrmScheme);
    }

    @Nullable
    @Override
    public QualityLevel getHighestVideoQualityLevel() {
        final StreamIndex videoStream = getVideoStream();
        if (videoStream == null) {
            return null;
        }
        // With the flag on, levels from all periods are considered; otherwise only period 0's. The
        // last element is returned, so the arrays must be sorted ascending, and a null or empty
        // array yields null.
        final QualityLevel[] qualityLevels = mScanAllPeriodsForHighestBitrate
                ? videoStream.getAllSortedQualityLevels()
                : videoStream.getSortedQualityLevels(FIRST_PERIOD_INDEX);
        return qualityLevels == null || qualityLevels.length == 0 ? null : qualityLevels[qualityLevels.length - 1];
    }

    @Nullable
    @Override
    public StreamIndex getVideoStream() {
        return getFirstStreamOfType(StreamType.VIDEO);
    }

    @Nullable
    @Override
    public StreamIndex getImageStream() {
        return getFirstStreamOfType(StreamType.IMAGE);
    }

    /**
     * @param language the audio language wanted
     * @param audioFormat the audio format wanted (its name or a fourCC); null for any
     * @return the matching audio stream, with the lowest bitrate when the config prefers lower
     *         audio bitrates; null if none matches
     */
    @Nullable
    @Override
    public StreamIndex getAudioStream(@Nonnull final String language, @Nullable final String audioFormat) {
        StreamIndex selected = null;
        for (final StreamIndex stream : mStreams) {
            // Language is compared ignoring case. A stream without a language never matches,
            // because the requested language is non-null.
            if (stream.getType() != StreamType.AUDIO || !language.equalsIgnoreCase(stream.getLanguage())
                    || !matchesAudioFormat(stream, audioFormat)) {
                continue;
            }
            // Without the lower-bitrate preference, the first match in manifest order wins.
            if (!mConfig.shouldSelectLowerAudioBitrates()) {
                return stream;
            }
            // Compares each stream's lowest period-0 bitrate with a strict less-than, so ties keep
            // the earlier stream. For example, streams at 128000 and 96000 pick the 96000 one.
            if (selected == null || getLowestBitrate(stream) < getLowestBitrate(selected)) {
                selected = stream;
            }
        }
        return selected;
    }

    @Nullable
    @Override
    public StreamIndex getSubtitleStream() {
        return getFirstStreamOfType(StreamType.SUBTITLES);
    }

    @Nonnull
    @Override
    public List<StreamIndex> getSubtitleStreamList() {
        // Streams are kept in manifest order; the list is empty when there are no subtitle
        // indexes.
        final ImmutableList.Builder<StreamIndex> subtitles = ImmutableList.builder();
        for (final StreamIndex stream : mStreams) {
            if (stream.getType() == StreamType.SUBTITLES) {
                subtitles.add(stream);
            }
        }
        return subtitles.build();
    }

    @Nonnull
    @Override
    public List<StreamIndex> getStreams() {
        return mStreams;
    }

    @Override
    public int getNumStreams() {
        // Counts only the kept stream indexes, not skipped adaptation sets.
        return mStreams.size();
    }

    @Nonnull
    @Override
    public TimeSpan getSuggestedFrontMargin() {
        // Negative native margins are clamped, so -5 becomes 0 while 7 stays 7.
        return new TimeSpan(Math.max(0, mManifestJni.getFrontMargin(mManifestHandle)), mManifestTimescale);
    }

    @Nonnull
    @Override
    public List<Long> getPeriodDurationsInMs() {
        // Returns a fresh mutable list on each call, with one entry per period in period order.
        final List<Long> durations = new ArrayList<>();
        for (int periodIndex = 0; periodIndex < getNumPeriods(); periodIndex++) {
            // Nanoseconds are truncated to milliseconds, so 1999999 ns becomes 1 ms.
            durations.add(TimeUnit.NANOSECONDS.toMillis(mManifestJni.getPeriodDurationInNanos(mManifestHandle, periodIndex)));
        }
        return durations;
    }

    @Override
    public int getNumPeriods() {
        // Not cached: every caller, including the bounds check in getPeriodHandleOrZero, asks the
        // native side.
        return mManifestJni.getPeriodCount(mManifestHandle);
    }

    @Nonnull
    @Override
    public TimeSpan getMinimumUpdatePeriod() {
        // Clamped at zero, like the front margin.
        return new TimeSpan(Math.max(0, mManifestJni.getMinimumUpdatePeriod(mManifestHandle)), mManifestTimescale);
    }

    @Nullable
    @Override
    public TimeSpan getTimeshiftBufferDuration() {
        final long depth = mManifestJni.getTimeShiftBufferDepth(mManifestHandle);
        // A zero or negative depth means no timeshift buffer, and gives null rather than a zero
        // span.
        return depth <= 0 ? null : new TimeSpan(depth, mManifestTimescale);
    }

    @Override
    public boolean isPatternTemplateManifest() {
        return mManifestJni.isPattermTemplateManifest(mManifestHandle);
    }

    @Nonnull
    @Override
    public TimeSpan getManifestStartTime() {
        // The constructor guaranteed at least one period, so period 0 can always be requested; a
        // negative start is clamped to 0.
        final long firstPeriod = mManifestJni.getPeriodHandle(mManifestHandle, FIRST_PERIOD_INDEX);
        return new TimeSpan(Math.max(0, mManifestJni.getPeriodStartTime(firstPeriod)), mManifestTimescale);
    }

    @Nonnull
    @Override
    public TimeSpan getManifestEndTime() {
        // The end time is the clamped start plus the unclamped duration, both in manifest
        // timescale.
        return TimeSpan.add(getManifestStartTime(), getDuration());
    }

    /**
     * @param mediaType the audio fourCC to restrict to; null for every audio stream
     */
    @Nonnull
    @Override
    public Set<String> getAvailableAudioLanguages(@Nullable final String mediaType) {
        // A LinkedHashSet drops duplicates while keeping first-seen order, and ImmutableSet.copyOf
        // keeps that order. Languages are compared exactly, so en and EN both appear.
        final Set<String> languages = new LinkedHashSet<>();
        for (final StreamIndex stream : mStreams) {
            // When mediaType is given, a stream counts only if its period-0 fourCC equals it,
            // ignoring case. A stream with no quality levels has no fourCC and is left out.
            if (stream.getType() == StreamType.AUDIO && stream.getLanguage() != null
                    && (mediaType == null || mediaType.equalsIgnoreCase(getFourCC(stream)))) {
                languages.add(stream.getLanguage());
            }
        }
        return ImmutableSet.copyOf(languages);
    }

    @Nonnull
    @Override
    public Set<String> getAvailableAudioLanguagesAcrossAudioStreams() {
        return getAvailableAudioLanguages(null);
    }

    @Nonnull
    @Override
    public List<StreamIndex> getSupportedAudioStreams(@Nullable final String language, @Nonnull final List<String> supportedCodecs) {
        Preconditions.checkNotNull(supportedCodecs, "supportedCodecs");
        final ImmutableList.Builder<StreamIndex> supported = ImmutableList.builder();
        for (final StreamIndex stream : mStreams) {
            // Codec membership uses List.contains, which is case-sensitive, while the language
            // test ignores case; a null language accepts every language.
            if (stream.getType() == StreamType.AUDIO && supportedCodecs.contains(getFourCC(stream))
                    && (language == null || language.equalsIgnoreCase(stream.getLanguage()))) {
                supported.add(stream);
            }
        }
        return supported.build();
    }

    @Nonnull
    @Override
    public List<StreamIndex> getSupportedAudioStreamsWithFallback(@Nullable final String language,
            @Nullable final String fallbackLanguage, @Nonnull final List<String> supportedCodecs) {
        List<StreamIndex> streams = getSupportedAudioStreams(language, supportedCodecs);
        // Fallback happens only when a specific language was asked for and nothing matched. For
        // example, fr with fallback en retries en, while fr with fallback FR retries with no
        // language filter. A null fallback also ends up with no filter, since it is passed as
        // null. The retry's result is returned even if empty.
        if (language != null && streams.isEmpty()) {
            if (!language.equalsIgnoreCase(fallbackLanguage)) {
                PlayerDLog.logf("Audio language %s isn't available. Fallback to %s.", language, fallbackLanguage);
                streams = getSupportedAudioStreams(fallbackLanguage, supportedCodecs);
            } else {
                streams = getSupportedAudioStreams(null, supportedCodecs);
            }
        }
        return streams;
    }

    /**
     * @return the availability start time (UTC) in epoch milliseconds, -1 if the manifest gives none
     */
    @Override
    public long getAvailabilityStartTimeMillis() {
        // A missing or empty value gives -1 without parsing. OffsetDateTime.parse needs an ISO
        // date-time with an offset, and any parse failure also gives -1, so the three cases look
        // the same to callers.
        final String availabilityStartTime = mManifestJni.getAvailabilityStartTimeUTC(mManifestHandle);
        if (Strings.isNullOrEmpty(availabilityStartTime)) {
            return -1;
        }
        try {
            return java.time.OffsetDateTime.parse(availabilityStartTime).toInstant().toEpochMilli();
        } catch (final RuntimeException e) {
            PlayerDLog.warnf("Unable to parse availabilityStartTime %s", availabilityStartTime);
            return -1;
        }
    }

    @Nullable
    @Override
    public String getCacheDurationForCurrentPeriod(final int periodId) {
        // An out-of-range period index, or a native handle of 0, gives null; all four per-period
        // getters share this rule.
        final long period = getPeriodHandleOrZero(periodId);
        return period == 0 ? null : mManifestJni.getPeriodPrimeVideoCachingDuration(period).getPropertyValue();
    }

    @Nullable
    @Override
    public String getCacheBreadthForCurrentPeriod(final int periodId) {
        final long period = getPeriodHandleOrZero(periodId);
        return period == 0 ? null : mManifestJni.getPeriodPrimeVideoCachingBreadth(period).toString();
    }

    @Nullable
    @Override
    public String getContentTypeForCurrentPeriod(final int periodId) {
        final long period = getPeriodHandleOrZero(periodId);
        // The native content type is turned into text with String.valueOf, and hasStitchedAds
        // searches this text.
        return period == 0 ? null : String.valueOf(mManifestJni.getPeriodPrimeVideoContentType(period));
    }

    @Nullable
    @Override
    public String getContentIdForCurrentPeriod(final int periodId) {
        final long period = getPeriodHandleOrZero(periodId);
        return period == 0 ? null : mManifestJni.getPeriodPrimeVideoContentId(period);
    }

    @Override
    public synchronized void release() {
        // Makes release idempotent: the native manifest is freed once, and synchronized stops two
        // threads from both passing this check.
        if (mIsReleased) {
            return;
        }
        mIsReleased = true;
        mManifestJni.releaseManifest(mManifestHandle);
    }

    private long getPeriodHandleOrZero(final int periodIndex) {
        // Bounds come from the live period count: with 2 periods, indexes 0 and 1 resolve, while 2
        // or -1 give 0.
        if (periodIndex < 0 || periodIndex >= getNumPeriods()) {
            return 0;
        }
        return mManifestJni.getPeriodHandle(mManifestHandle, periodIndex);
    }

    @Nullable
    private StreamIndex getFirstStreamOfType(@Nonnull final StreamType type) {
        // Returns the first match in manifest order, so with several video sets only the first is
        // used by isHD, isHdr and getHighestVideoQualityLevel.
        for (final StreamIndex stream : mStreams) {
            if (stream.getType() == type) {
                return stream;
            }
        }
        return null;
    }

    @Nullable
    private static String getFourCC(@Nonnull final StreamIndex stream) {
        final QualityLevel[] qualityLevels = stream.getSortedQualityLevels(FIRST_PERIOD_INDEX);
        // Taken from the first sorted level of period 0 only; null when that period has no levels.
        return qualityLevels == null || qualityLevels.length == 0 ? null : qualityLevels[0].getFourCC();
    }

    private static int getLowestBitrate(@Nonnull final StreamIndex stream) {
        final QualityLevel[] qualityLevels = stream.getSortedQualityLevels(FIRST_PERIOD_INDEX);
        // A stream without levels reports Integer.MAX_VALUE, so in getAudioStream it never beats a
        // stream that has levels.
        return qualityLevels == null || qualityLevels.length == 0 ? Integer.MAX_VALUE : qualityLevels[0].getBitrate();
    }

    private static boolean matchesAudioFormat(@Nonnull final StreamIndex stream, @Nullable final String audioFormat) {
        // A null format matches every stream.
        if (audioFormat == null) {
            return true;
        }
        // Matches either the fourCC or the name of the stream's audio format enum, both ignoring
        // case.
        return audioFormat.equalsIgnoreCase(getFourCC(stream))
                || (stream.getAudioFormat() != null && audioFormat.equalsIgnoreCase(stream.getAudioFormat().name()));
    }
}
