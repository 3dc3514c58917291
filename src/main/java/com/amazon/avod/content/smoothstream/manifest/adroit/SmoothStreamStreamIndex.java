/*
 * Wraps one raw Smooth Streaming stream so callers can pick quality levels, locate chunks in time
 * and build fragment URLs through the StreamIndex interface. The constructor wraps each raw
 * quality level once in a typed level and keeps it in two arrays that share the same objects: one
 * in manifest order for lookups by index, and one sorted by ascending bitrate. It also fixes the
 * maximum frame rate and resolution and a small JSON summary at that point. Bitrate searches run
 * over the raw level array and map the resulting index back to the wrapped level. Timing and URL
 * methods read chunk timestamps and durations from the raw stream and manifest, in stream
 * time-scale units. Multi-period and init-fragment features are answered with fixed values or an
 * UnsupportedOperationException.
 */
package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.smoothstream.manifest.CacheSupplementalProperties;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.manifest.VideoQualityLevel;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.smoothstream.AudioQualityLevel;
import com.amazon.avod.playback.smoothstream.Chunk;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Implementation of interface {@link StreamIndex} for SmoothStreamManifests.
 */
public class SmoothStreamStreamIndex implements StreamIndex {
    /**
     * Stateless, so a single shared instance serves every stream index.
     */
    private static final AdroitQualityLevelComparator ADROIT_QUALITY_LEVEL_COMPARATOR = new AdroitQualityLevelComparator();
    private final SmoothStreamManifest mManifest;
    /**
     * Raw parsed stream; the source of chunks, time scale, URL template and the untyped quality
     * levels.
     */
    private final com.amazon.avod.playback.smoothstream.StreamIndex mStream;
    private final int mIndex;
    private final StreamType mType;
    /**
     * Kept in manifest order so a level's position here matches its index in the raw stream's
     * quality level array.
     */
    private final SmoothStreamQualityLevel[] mQualityLevels; // same level objects as sorted, used
                                                             // by "get()" calls
    private final SmoothStreamQualityLevel[] mSortedQualityLevels;
    private final float mMaxFrameRate;
    private final int mMaxWidth;
    private final int mMaxHeight;
    /**
     * Built once in the constructor and returned by both toJson and toString.
     */
    private final @Nonnull JSONObject mJsonRepresentation;

    SmoothStreamStreamIndex(
            @Nonnull final SmoothStreamManifest manifest,
            @Nonnull final com.amazon.avod.playback.smoothstream.StreamIndex stream,
            final int index) {
        mManifest = Preconditions.checkNotNull(manifest, "manifest");
        mStream = Preconditions.checkNotNull(stream, "stream");
        mIndex = index;
        // mType must be assigned before the loop below, because newTypedQualityLevel calls isVideo
        // and isAudio to choose which wrapper to build.
        mType = StreamType.fromString(mStream.getType());

        mQualityLevels =
                new SmoothStreamQualityLevel[stream.getQualityLevels().length];
        mSortedQualityLevels =
                new SmoothStreamQualityLevel[stream.getQualityLevels().length];

        // Initialize iteration variables
        float maxFrameRate = 0f;
        int maxWidth = 0;
        int maxHeight = 0;

        // Wrap each raw quality level in a typed SmoothStreamQualityLevel, share it with the
        // sorted array and track the maximum frame rate and resolution
        for (int i = 0; i < mQualityLevels.length; ++i) {
            mQualityLevels[i] = newTypedQualityLevel(i);
            mSortedQualityLevels[i] = mQualityLevels[i];
            maxFrameRate = Math.max(maxFrameRate, mQualityLevels[i].getFrameRate());
            maxWidth = Math.max(maxWidth, mQualityLevels[i].getMaxWidth());
            maxHeight = Math.max(maxHeight, mQualityLevels[i].getMaxHeight());
        }

        // With no quality levels, all three maxima stay at 0.
        mMaxFrameRate = maxFrameRate;
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;

        // Arrays.sort on objects is stable, so levels with equal bitrates keep their manifest
        // order. Index 0 is then the lowest bitrate.
        Arrays.sort(mSortedQualityLevels, ADROIT_QUALITY_LEVEL_COMPARATOR);

        // Build a representation for logging
        final Map<String, String> jsonMap = Maps.newHashMap();
        jsonMap.put("Type", getType().name());
        jsonMap.put("Language", getLanguage());
        String qualityLevelString =
                mSortedQualityLevels.length > 0 ? mSortedQualityLevels[0].toString()
                        : "no quality levels found";
        jsonMap.put("BaseQuality", qualityLevelString);
        mJsonRepresentation = new JSONObject(jsonMap);
    }

    @Override
    public String getLanguage() {
        return mStream.getLanguage();
    }

    @Override
    public String getAudioTrackId(int trackIndex) {
        return "unsupported";
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

    @Override
    public boolean isAudio() {
        return mType == StreamType.AUDIO;
    }

    @Override
    public boolean isVideo() {
        return mType == StreamType.VIDEO;
    }

    @Override
    public SmoothStreamQualityLevel[] getSortedQualityLevels(final int multiPeriodIndex) {
        return mSortedQualityLevels;
    }

    @Override
    public QualityLevel[] getAllSortedQualityLevels() {
        return mSortedQualityLevels;
    }

    @Override
    public SmoothStreamQualityLevel getQualityLevel(final int multiPeriodIndex, final int index) {
        // Indexes into manifest order, not bitrate order; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return mQualityLevels[index];
    }

    @Override
    public SmoothStreamQualityLevel getQualityLevelLessThanEqual(
            final int multiPeriodIndex, final int maxBitrate) {
        // The search runs on the raw levels, whose indexes line up with mQualityLevels, so the
        // wrapper at the found index is returned.
        return getQualityLevel(
                multiPeriodIndex,
                ManifestUtil.getQualityLevelIndexLessThanEqual(
                        mStream.getQualityLevels(), maxBitrate));
    }

    @Override
    public SmoothStreamQualityLevel getQualityLevelGreaterThanEqual(
            final int multiPeriodIndex, final int minBitrate) {
        return getQualityLevel(
                0,
                ManifestUtil.getQualityLevelIndexGreaterThanEqual(
                        mStream.getQualityLevels(), minBitrate));
    }

    @Override
    public SmoothStreamQualityLevel getClosestQualityLevel(
            final int multiPeriodIndex, final int bitrate) {
        return getQualityLevel(
                0, ManifestUtil.findClosestQualityIndex(mStream.getQualityLevels(), bitrate));
    }

    @Override
    public VideoQualityLevel getClosestQualityLevelWithResolutionCap(
            final int multiPeriodIndex,
            final int bitrate,
            final @Nonnull VideoResolution maxResolution) {
        Preconditions.checkNotNull(maxResolution, "maxResolution");
        Preconditions.checkState(
                mType.equals(StreamType.VIDEO),
                "getClosestQualityLevelWithResolutionCap called on non-video stream");
        final int maxWidth = maxResolution.getWidth();
        final int maxHeight = maxResolution.getHeight();

        // The starting candidate is the level whose bitrate is closest to the request, ignoring
        // resolution.
        int indexOfQualityLevel =
                ManifestUtil.findClosestQualityIndex(mStream.getQualityLevels(), bitrate);

        // Fetch the corresponding quality level
        VideoQualityLevel qualityLevel =
                (VideoQualityLevel) getQualityLevel(0, indexOfQualityLevel);
        int actualMaxWidth = qualityLevel.getMaxWidth();
        int actualMaxHeight = qualityLevel.getMaxHeight();

        // While the quality level exceeds either resolution cap, slowly scale down, but bail out
        // at bottom if no quality passes the threshold.
        while ((actualMaxWidth > maxWidth || actualMaxHeight > maxHeight)
                && indexOfQualityLevel > 0) {
            qualityLevel = (VideoQualityLevel)
                    getQualityLevel(0, --indexOfQualityLevel);
            actualMaxWidth = qualityLevel.getMaxWidth();
            actualMaxHeight = qualityLevel.getMaxHeight();
        }
        return qualityLevel;
    }

    @Override
    public long getChunkTimeInNanos(final int chunkIndex) {
        return ManifestUtil.getChunkTimeStampInNanos(
                mManifest.getRawManifest(), mStream, chunkIndex);
    }

    @Override
    public int getChunkIndexFromNanos(final long currentTimeInNanos) {
        return ManifestUtil.getChunkIndex(mManifest.getRawManifest(), mStream, currentTimeInNanos);
    }

    @Override
    public long getChunksDurationInNanos(final int chunkStartIndex, final int chunkEndIndex) {
        return ManifestUtil.getChunksDurationInNanos(
                mManifest.getRawManifest(), mStream, chunkStartIndex, chunkEndIndex);
    }

    @Override
    public long getChunkDurationInNanos(final int chunkIndex) {
        // Passes the index as both start and end to ask for a single chunk.
        return getChunksDurationInNanos(chunkIndex, chunkIndex);
    }

    @Override
    public boolean isLastPlayableChunk(final int chunkIndex) {
        return ManifestUtil.isLastChunk(mStream, chunkIndex);
    }

    @Override
    public boolean isLastDownloadableChunk(final int chunkIndex) {
        // Smooth Streaming has no separate download boundary, so the last downloadable chunk is
        // the last playable one.
        return isLastPlayableChunk(chunkIndex);
    }

    @Override
    public int getNumChunks() {
        return mStream.getChunks().length;
    }

    @Override
    public long getChunkTimestamp(final int chunkIndex) {
        // Returned in the stream's time-scale units, not nanoseconds.
        return mStream.getChunks()[chunkIndex].getTimeStamp();
    }

    @Override
    public String getInitUrl(
            final String manifestUrl, final QualityLevel qualityLevel, final int chunk) {
        throw new UnsupportedOperationException("SmoothStreaming does not use init fragments!");
    }

    @Override
    public String getUrl(
            String manifestUrl, final QualityLevel qualityLevel, final int chunk) {
        // The chunk url is built from the stream's url template, filled with bitrate and start
        // time, and appended to the manifest url stripped of its query and "Manifest" suffix.
        int argumentsStartIndex = manifestUrl.indexOf('?');
        if (argumentsStartIndex >= 0) {
            manifestUrl = manifestUrl.substring(0, argumentsStartIndex);
        }

        // The suffix check ignores case, so "manifest" and "MANIFEST" are accepted too.
        if (!manifestUrl.toLowerCase(Locale.US).endsWith("Manifest".toLowerCase(Locale.US))) {
            throw new IllegalArgumentException("Manifest URL does not end with 'Manifest");
        }

        final String streamUrlRoot = manifestUrl
                .substring(0, manifestUrl.length() - "Manifest".length());
        final int qualityBitrate = qualityLevel.getBitrate();
        // The chunk's raw timestamp goes into the URL as is, in time-scale units.
        final long chunkStartTimeForUrl = mStream.getChunks()[chunk].getTimeStamp();
        final String chunkUrl = mStream.getUrl()
                .replace("{bitrate}", Integer.toString(qualityBitrate))
                .replace("{start time}", Long.toString(chunkStartTimeForUrl));
        return streamUrlRoot + chunkUrl;
    }

    @Override
    public Map<String, String> getInitHeaders(@Nonnull final QualityLevel qualityLevel) {
        throw new UnsupportedOperationException("SmoothStreaming does not use init fragments!");
    }

    @Override
    public Map<String, String> getHeaders(
            @Nonnull final QualityLevel qualityLevel, final int chunk) {
        // Fragment requests here carry no extra headers.
        return Collections.emptyMap();
    }

    @Override
    public boolean requiresInitFragments() {
        return false;
    }

    @Override
    public StreamType getType() {
        return mType;
    }

    @Override
    @Nonnull
    public CacheSupplementalProperties getSupplementalProperties(final int multiPeriodIndex) {
        return CacheSupplementalProperties.UNAVAILABLE;
    }

    @Override
    public JSONObject toJson() {
        return mJsonRepresentation;
    }

    @Override
    public String toString() {
        return mJsonRepresentation.toString();
    }

    private SmoothStreamQualityLevel newTypedQualityLevel(final int index) {
        // Every wrapper gets the stream's time scale, so each level converts times on the same
        // timeline.
        final long timeScale = mStream.getTimeScale();
        SmoothStreamQualityLevel qualityLevel;
        if (isVideo()) {
            // The casts assume the raw levels of a video or audio stream are the matching raw
            // subtypes. Any other stream type gets the plain wrapper.
            qualityLevel =
                    new SmoothStreamVideoQualityLevel(
                            (com.amazon.avod.playback.smoothstream.VideoQualityLevel) mStream.getQualityLevels()[index],
                            index,
                            timeScale);
        } else if (isAudio()) {
            qualityLevel =
                    new SmoothStreamAudioQualityLevel(
                            (AudioQualityLevel) mStream.getQualityLevels()[index],
                            index,
                            timeScale);
        }
        else {
            qualityLevel =
                    new SmoothStreamQualityLevel(
                            mStream.getQualityLevels()[index],
                            index,
                            timeScale);
        }
        return qualityLevel;
    }

    @Override
    public long getStreamDurationInNanos() {
        Chunk[] chunks = mStream.getChunks();
        // The end of the last chunk, its timestamp plus its duration, is the stream's length. For
        // example, timestamp 9000000 plus duration 20000000 at time scale 10000000 gives 29000000
        // units, or 2.9 seconds. An empty chunk array throws ArrayIndexOutOfBoundsException.
        final Chunk lastChunk = chunks[chunks.length - 1];
        final long durationInTimeScale = lastChunk.getTimeStamp() +  lastChunk.getDuration();

        return TimeSpan.nanosecondsFromTimeScale(durationInTimeScale, mStream.getTimeScale());
    }

    @Override
    public double getDisplayAspectRatio(int multiPeriodIndex) {
        return mStream.getDisplayAspectRatio();
    }

    @Override
    public boolean isHdr() {
        return mManifest.isHdr();
    }

    @Override
    public boolean hasSingleTrackAudioAuxCard() {
        return false;
    }

    @Override
    @Nonnull
    public AudioFormat getAudioFormat() {
        // Non-audio streams report STEREO instead of failing.
        if (!isAudio()) {
            return AudioFormat.STEREO;
        }

        // The first level in manifest order stands for the whole stream. The cast relies on audio
        // streams being wrapped as SmoothStreamAudioQualityLevel, and an audio stream with no
        // levels throws here.
        com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel level =
                (com.amazon.avod.content.smoothstream.manifest.AudioQualityLevel) mQualityLevels[0];

        return level.getAudioFormat();
    }

    @Override
    public boolean isOutOfWindow(int multiPeriodIndex) {
        return false;
    }

    @Override
    @Nonnull
    public String getFourCC() {
        if (mQualityLevels.length > 0) {
            // Concatenating with an empty string turns the first level's FourCC into its string
            // form. A stream with no levels gives "".
            return mQualityLevels[0].getFourCC() + "";
        }
        return "";
    }

    @Override
    @Nullable
    public String getSubtitleSubType(int multiPeriodIndex) {
        return null;
    }

    @Override
    public long getStreamHandle() {
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public int getPeriodIndex(int multiPeriodIndex) {
        return 0;
    }

    @Override
    public long getStreamStartTimestampNanos() {
        return 0;
    }

    @Override
    public long getStreamEndTimestampNanos() {
        // The stream starts at 0, so its end timestamp equals its duration.
        return getStreamDurationInNanos();
    }

    @Override
    public long getEncodeTimeMillis(final long mediaTimeMillis) {
        throw new UnsupportedOperationException(
                "getEncodeTimeMillis is unsupported for smooth manifests");
    }

    @Override
    public long getMediaTimeFromEncodeTimeMillis(final long encodeTimeMillis) {
        throw new UnsupportedOperationException(
                "getMediaTimeFromEncodeTimeMillis is unsupported for smooth manifests");
    }

    @Override
    public float getMaxFrameRate() {
        return mMaxFrameRate;
    }

    @Override
    public int getMaxWidth() {
        return mMaxWidth;
    }

    @Override
    public int getMaxHeight() {
        return mMaxHeight;
    }

    /** For comparing levels during sorting. */
    private static class AdroitQualityLevelComparator implements Comparator<SmoothStreamQualityLevel>,
            Serializable {
        private static final long serialVersionUID = -4437524495377289245L;

        @Override
        public int compare(final SmoothStreamQualityLevel o1, final SmoothStreamQualityLevel o2) {
            // Orders by ascending bitrate. Integer.compare avoids the overflow that subtracting
            // two large bitrates could cause.
            return Integer.compare(o1.getBitrate(), o2.getBitrate());
        }

    }

    @Override
    public double getChunkQualityScore(@Nonnull QualityLevel qualityLevel, int chunkIndex) {
        // -1 stands for "no score" because this format carries no per-chunk quality data.
        return -1;
    }

    @Override
    public long getChunkTimeOffsetInNanos(int chunkIndex) {
        return 0;
    }

    @Override
    public @Nullable byte[] getDefaultKeyId() {
        return null;
    }

    @Override
    public long getExpectedChunkSizeInBytes(QualityLevel qualityLevel, int chunk) {
        // -1 means the size is not known in advance.
        return -1;
    }

    @Override
    public long getExpectedInitChunkSizeInBytes(QualityLevel qualityLevel) {
        return -1;
    }

    @Override
    public QualityLevel getQualityLevel(int multiPeriodIndex, QualityLevel qualityLevel) {
        // Quality levels are the same in every period, so the given level is returned unchanged.
        return qualityLevel;
    }

    @Override
    public @Nullable String getRepresentationId() {
        return null;
    }
}
