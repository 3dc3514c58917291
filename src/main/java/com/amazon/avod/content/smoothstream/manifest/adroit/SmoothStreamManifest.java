/*
 * Adapts a raw SmoothStreaming manifest to the player's Manifest interface. The constructor wraps
 * each raw stream in a SmoothStreamStreamIndex that gets this manifest and its position, so
 * mStreams lines up with the raw stream array, and video lookups index mStreams with a position
 * computed from the raw manifest. Audio selection looks at the FourCC of the first sorted quality
 * level of period 0, and a config flag switches between the first match and the lowest-bitrate
 * match. Duration and protection data come straight from the raw manifest. The multi-period, live,
 * subtitle, image and ad queries return fixed empty, zero, false or null values.
 */
package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** {@link Manifest} implementation for SmoothStreaming. */
public class SmoothStreamManifest implements Manifest {
    public static final String URL_SUFFIX =  "Manifest";

    /**
     * Holds one wrapper per raw stream in the same order, so a position in the raw stream array
     * selects the matching wrapper here.
     */
    @Nonnull
    private final StreamIndex[] mStreams;

    @Nonnull
    private final com.amazon.avod.playback.smoothstream.Manifest mManifest;

    /** Whether the highest video bitrate should be determined based on all Periods instead of just the main Period. */
    private boolean mScanAllPeriodsForHighestBitrate;

    /**
     * Wrappers are built eagerly, each given this manifest and its position i. The highest-bitrate
     * scan flag is read from MediaQualityConfig once per instance, so a config change after
     * construction does not affect this manifest.
     */
    public SmoothStreamManifest(@Nonnull final com.amazon.avod.playback.smoothstream.Manifest manifest) {
        mManifest = manifest;
        mStreams = new SmoothStreamStreamIndex[mManifest.getAvailableStreams().length];
        for (int i = 0; i < mManifest.getAvailableStreams().length; i++) {
            mStreams[i] = new SmoothStreamStreamIndex(this, mManifest.getAvailableStreams()[i], i);
        }
        mScanAllPeriodsForHighestBitrate = MediaQualityConfig.INSTANCE.getScanAllPeriodsForHighestBitrate();
    }

    @Nonnull
    public com.amazon.avod.playback.smoothstream.Manifest getRawManifest() {
        return mManifest;
    }

    @Nonnull
    @Override
    public TimeSpan getDuration() {
        // Computed from the raw manifest by ManifestUtil on every call rather than cached.
        return ManifestUtil.getDuration(mManifest);
    }

    @Override
    public int getNumStreams() {
        return mStreams.length;
    }

    @Nonnull
    @Override
    public List<StreamIndex> getStreams() {
        // Copies the array into an immutable list so callers cannot replace entries in mStreams.
        return ImmutableList.copyOf(mStreams);
    }

    @Nonnull
    @Override
    public StreamIndex getVideoStream() {
        // ManifestUtil yields a position in the raw stream array, and mStreams was filled in the
        // same order, so it indexes the matching wrapper directly.
        return mStreams[ManifestUtil.getVideoStreamIndex(mManifest)];
    }

    @Nullable
    @Override
    public StreamIndex getAudioStream(@Nonnull String audioLanguage, String engLang) {
        // When the config asks for lower audio bitrates, the lowest-bitrate search decides.
        // Otherwise the first stream in manifest order that passes the FourCC test below is
        // returned, or null if none does.
        if (SmoothStreamingPlaybackConfig.INSTANCE.shouldSelectLowerAudioBitrates()) {
            return getLowestAudioBitrateStream(audioLanguage);
        }

        for (final StreamIndex stream : mStreams) {
            if (audioLanguage.equalsIgnoreCase(stream.getSortedQualityLevels(0)[0].getFourCC())) {
                return stream;
            }
        }
        return null;
    }

    @Nullable
    private StreamIndex getLowestAudioBitrateStream(final String audioLanguage) {
        // finalIndex stays -1 until a stream matches, which signals the null return below.
        int finalIndex = -1;
        int minBitrate = Integer.MAX_VALUE;

        for (int i = 0; i < getNumStreams(); i++) {
            StreamIndex stream = mStreams[i];
            // Only the first sorted quality level of period 0 is compared. With matching streams
            // at 128000 and 64000 in that order, minBitrate drops to 128000 and then to 64000, so
            // the second stream wins; on equal bitrates the strict less-than keeps the earlier
            // stream.
            if (audioLanguage.equalsIgnoreCase(stream.getSortedQualityLevels(0)[0].getFourCC()) &&
                    stream.getSortedQualityLevels(0)[0].getBitrate() < minBitrate) {
                minBitrate = stream.getSortedQualityLevels(0)[0].getBitrate();
                finalIndex = i;
            }
        }

        if (finalIndex < 0) {
            return null;
        }

        return mStreams[finalIndex];
    }

    @Override
    public boolean isHD() {
        final StreamIndex videoStream = getVideoStream();
        if (videoStream != null) {
            // Returns true as soon as any period-0 quality level reports HD. Each level is cast to
            // VideoQualityLevel, so the video stream must hold only that type.
            for (QualityLevel ql : videoStream.getSortedQualityLevels(0)) {
                if (((VideoQualityLevel) ql).isHD()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isHdr() {
        final StreamIndex videoStream = getVideoStream();

        if (videoStream != null) {
            String codec = null;
            // Only the first sorted quality level is inspected; an empty array leaves codec null
            // and the method returns false.
            QualityLevel[] qualityLevels = videoStream.getSortedQualityLevels(0);
            if (qualityLevels.length > 0) {
                codec = qualityLevels[0].getFourCC();
            }
            // Lowercased with Locale.US so the "dvhe" substring test does not depend on the device
            // locale; "DVHE" in any case matches.
            if (codec != null && codec.toLowerCase(Locale.US).contains("dvhe")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEncrypted() {
        // Encryption is inferred only from getProtectionHeader, so a raw header with empty data
        // counts as unencrypted.
        return getProtectionHeader() != null;
    }

    @Nullable
    @Override
    public ProtectionHeader getProtectionHeader() {
        final com.amazon.avod.playback.smoothstream.ProtectionHeader header = mManifest.getProtectionHeader();

        // This emptiness check matches the precondition in the SmoothStreamProtectionHeader
        // constructor, so the wrapper built here passes it. A new wrapper is created on every
        // call.
        if (header != null && !Strings.isNullOrEmpty(header.getEncodedProtectionData())) {
            return new SmoothStreamProtectionHeader(header);
        }

        // no protection header
        return null;
    }

    /**
     * This and the following timing queries return fixed values: not dynamic, start at zero, no
     * front margin and no update period.
     */
    @Override
    public boolean isDynamic() {
        return false;
    }

    @Override
    public boolean isPatternTemplateManifest() {
        return false;
    }

    @Override
    public Set<String> getAvailableAudioLanguages(String engLang) {
        return ImmutableSet.of();
    }

    @Override
    @Nonnull
    public Set<String> getAvailableAudioLanguagesAcrossAudioStreams() {
        return ImmutableSet.of();
    }

    @Nonnull
    @Override
    public TimeSpan getManifestStartTime() {
        return TimeSpan.ZERO;
    }

    @Nonnull
    @Override
    public TimeSpan getManifestEndTime() {
        // The end equals the duration because the start is fixed at zero.
        return getDuration();
    }

    @Override
    public TimeSpan getSuggestedFrontMargin() {
        return TimeSpan.ZERO;
    }

    @Nonnull
    @Override
    public TimeSpan getMinimumUpdatePeriod() {
        return TimeSpan.ZERO;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isMultiPeriod() {
        return false;
    }

    @Nonnull
    @Override
    public List<StreamIndex> getSupportedAudioStreams(@Nullable String language, @Nonnull List<String> supportedCodecs) {
        // Keeps streams in manifest order whose first period-0 quality level has a FourCC in
        // supportedCodecs (a case-sensitive list lookup) and whose language equals the requested
        // one, ignoring case. A null language accepts every language, and streams without quality
        // levels are skipped.
        Preconditions.checkNotNull(supportedCodecs, "supportedCodecs");
        ImmutableList.Builder<StreamIndex> supportedAudioStreams = ImmutableList.builder();
        for (StreamIndex audioStream : mStreams) {
            QualityLevel[] qualityLevels = audioStream.getSortedQualityLevels(0);
            if (qualityLevels.length > 0 && supportedCodecs.contains(qualityLevels[0].getFourCC())) {
                if (language == null || language.equalsIgnoreCase(audioStream.getLanguage())) {
                    supportedAudioStreams.add(audioStream);
                }
            }
        }
        return supportedAudioStreams.build();
    }

    @Nonnull
    @Override
    public List<StreamIndex> getSupportedAudioStreamsWithFallback(@Nullable String language, @Nullable String fallbackLanguage, @Nonnull List<String> supportedCodecs) {
        Preconditions.checkNotNull(supportedCodecs, "supportedCodecs");
        // The first pass repeats the getSupportedAudioStreams filter inline with the primary
        // language.
        ImmutableList.Builder<StreamIndex> supportedAudioStreams = ImmutableList.builder();
        for (StreamIndex audioStream : mStreams) {
            QualityLevel[] qualityLevels = audioStream.getSortedQualityLevels(0);
            if (qualityLevels.length > 0 && supportedCodecs.contains(qualityLevels[0].getFourCC())) {
                if (language == null || language.equalsIgnoreCase(audioStream.getLanguage())) {
                    supportedAudioStreams.add(audioStream);
                }
            }
        }
        List<StreamIndex> streams = supportedAudioStreams.build();
        // Falls back only when a language was requested and nothing matched. For "de" with
        // fallback "en", the search reruns for "en". If the fallback equals the language ignoring
        // case, it reruns with null and takes any language. A null fallback fails the equality
        // test, so getSupportedAudioStreams(null, ...) runs and also takes any language. The
        // fallback result is returned as is, even if empty.
        if (language != null && streams.isEmpty()) {
            if (!language.equalsIgnoreCase(fallbackLanguage)) {
                PlayerDLog.logf("Live audio language %s isn't available. Fallback to %s.", language, fallbackLanguage);
                streams = getSupportedAudioStreams(fallbackLanguage, supportedCodecs);
            } else {
                streams = getSupportedAudioStreams(null, supportedCodecs);
            }
        }
        return streams;
    }

    @Nullable
    @Override
    public QualityLevel getHighestVideoQualityLevel() {
        StreamIndex videoStream = getVideoStream();
        if (videoStream == null) {
            return null;
        }

        QualityLevel[] qualityLevels;
        // The flag chooses between the quality levels of every period and those of period 0 alone.
        if (mScanAllPeriodsForHighestBitrate) {
            qualityLevels = videoStream.getAllSortedQualityLevels();
        } else {
            qualityLevels = videoStream.getSortedQualityLevels(0);
        }
        // The last entry is returned as the highest level, so the sort must place the highest
        // level last.
        return qualityLevels[qualityLevels.length - 1];
    }

    @Nonnull
    @Override
    public List<Long> getPeriodDurationsInMs() {
        // Returns a new mutable empty list on each call, consistent with getNumPeriods returning
        // zero.
        return new ArrayList<>();
    }

    @Override
    public int getNumPeriods() {
        return 0;
    }

    @Override
    public long getManifestHandle() {
        return 0;
    }

    /**
     * Image, subtitle and period-content queries return null. getSubtitleStreamList also returns
     * null rather than an empty list, so callers must check for null.
     */
    @Nullable
    @Override
    public StreamIndex getImageStream() {
        return null;
    }

    @Nullable
    @Override
    public StreamIndex getSubtitleStream() {
        return null;
    }

    @Nullable
    @Override
    public List<StreamIndex> getSubtitleStreamList() {
        return null;
    }

    @Nullable
    @Override
    public String getContentTypeForCurrentPeriod(int periodIndex) {
        return null;
    }

    @Override
    public long getAvailabilityStartTimeMillis() {
        return -1;
    }

    @Nullable
    @Override
    public TimeSpan getTimeshiftBufferDuration() {
        return null;
    }

    @Override
    public boolean hasStitchedAds() {
        return false;
    }

    @Nullable
    @Override
    public String getContentIdForCurrentPeriod(int periodIndex) {
        return null;
    }

    /**
     * Ad cache queries return null for every index, consistent with hasStitchedAds returning
     * false.
     */
    @Nullable
    @Override
    public String getCacheBreadthForCurrentPeriod(int adIndex) {
        return null;
    }

    @Nullable
    @Override
    public String getCacheDurationForCurrentPeriod(int adIndex) {
        return null;
    }
}
