package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.VideoResolution;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Interface which should be exposed by any implementation of a manifest
 */
public interface StreamIndex {

    /**
     * @return The stream index
     */
    int getIndex();

    /**
     * @return true if the stream index refers to an audio track
     */
    boolean isAudio();

    /**
     * @return true if the stream index refers to a video track
     */
    boolean isVideo();

    /**
     * Sorted by increasing bitrate
     *
     * @param periodIndex period index
     * @return quality levels for given period
     */
    QualityLevel[] getSortedQualityLevels(int periodIndex);

    /**
     * @return Quality levels across all periods sorted by bitrate.
     */
    QualityLevel[] getAllSortedQualityLevels();

    /**
     * Exact match on ql.getId().equals(id)
     *
     * @param periodIndex period index
     * @param id          quality level ID
     * @return requested quality level, if available
     */
    QualityLevel getQualityLevel(int periodIndex, int id);

    /**
     * Exact match on ql.equals(level)
     *
     * @param periodIndex  period index
     * @param qualityLevel the provided quality level
     * @return requested quality level, if available
     */
    QualityLevel getQualityLevel(int periodIndex, QualityLevel qualityLevel);

    /**
     * Rounds down the available bitrates to the next available value
     *
     * @param periodIndex period index
     * @param ql          quality level
     * @return closest available quality level less than or equal to the provided one
     */
    QualityLevel getQualityLevelLessThanEqual(int periodIndex, int ql);

    /**
     * Rounds UP the available bitrates to the next available value
     *
     * @param periodIndex period index
     * @param ql          quality level
     * @return closest available quality level greater than or equal to the provided one
     */
    QualityLevel getQualityLevelGreaterThanEqual(int periodIndex, int ql);

    /**
     * @param periodIndex period index
     * @param ql          quality level
     * @return closest available quality level, rounding up or down
     */
    QualityLevel getClosestQualityLevel(int periodIndex, int ql);

    /**
     * @param periodIndex     period index
     * @param ql              quality level
     * @param videoResolution max supported resolution
     * @return closest available quality level, subject to resolution constraint
     */
    VideoQualityLevel getClosestQualityLevelWithResolutionCap(int periodIndex, int ql, @Nonnull VideoResolution videoResolution);

    /**
     * @param chunkIndex the chunk index
     * @return the start time of a chunk in nanoseconds
     */
    long getChunkTimeInNanos(int chunkIndex);

    /**
     * @param chunkIndex the chunk index
     * @return the chunk time offset in nanoseconds
     */
    long getChunkTimeOffsetInNanos(int chunkIndex);

    /**
     * @param timeInNano the time in nanoseconds
     * @return the chunk index corresponding to the given chunk start time
     */
    int getChunkIndexFromNanos(long timeInNano);

    /**
     * @param fromChunkIndex the start chunk index for the duration
     * @param toChunkIndex the end chunk index for the duration
     * @return the duration of chunks from the fromChunkIndex to the toChunkIndex
     */
    long getChunksDurationInNanos(int fromChunkIndex, int toChunkIndex);

    /**
     * @param chunkIndex the chunk index
     * @return the duration of the specified chunk
     */
    long getChunkDurationInNanos(int chunkIndex);

    /**
     * @param chunkIndex the chunk index
     * @return true if this chunk is the last playable chunk in this stream
     */
    boolean isLastPlayableChunk(int chunkIndex);

    /**
     * @param chunkIndex the chunk index
     * @return true if this chunk is the last downloadable chunk in this stream
     */
    boolean isLastDownloadableChunk(int chunkIndex);

    /**
     * @return the total number of chunks in this stream
     */
    int getNumChunks();

    /**
     * @param index the chunk index
     * @return the start timestamp of the given chunk
     */
    long getChunkTimestamp(int index);

    /**
     * @return true if the stream index requires init fragments
     */
    boolean requiresInitFragments();

    /**
     * @return the fragment URL for the init chunk
     */
    String getInitUrl(@Nullable String manifestUrl, QualityLevel qHelper, int start);

    /**
     * @return the fragment URL for a non-init chunk
     */
    String getUrl(@Nullable String manifestUrl, QualityLevel qHelper, int start);

    /**
     * @return headers for init chunks with given quality level.
     */
    @Nonnull
    Map<String, String> getInitHeaders(@Nonnull QualityLevel currentQualityLevel);

    /**
     * @return headers for chunks with given quality level and index.
     */
    @Nonnull
    Map<String, String> getHeaders(@Nonnull QualityLevel currentQualityLevel, int chunkId);

    /**
     * @return the expected size of the init chunk based on quality level
     */
    long getExpectedInitChunkSizeInBytes(QualityLevel currentQualityLevel);

    /**
     * @return the expected size of a non-init chunk based on quality level and chunk id
     */
    long getExpectedChunkSizeInBytes(QualityLevel currentQualityLevel, int chunkId);

    /**
     * Approximate quality rating per chunk.
     * @param qualityLevel Quality level of chunk.
     * @param chunkIndex The index of the chunk.
     * @return The quality of the chunk at the given quality level.
     */
    double getChunkQualityScore(@Nonnull QualityLevel qualityLevel, int chunkIndex);

    /**
     * @return the type of stream for this index
     */
    StreamType getType();

    /**
     * @return the stream properties to be stored in the cache.
     */
    @Nonnull
    CacheSupplementalProperties getSupplementalProperties(int periodIndex);

    /**
     * @return the duration of the stream represented by this stream index in nanoseconds
     */
    long getStreamDurationInNanos();

    /**
     * @return the language code that this stream index corresponds to
     */
    String getLanguage();

    /**
     * @param periodIndex period index
     * @return audio track ID  associated with the given period (if present)
     */
    @Nullable
    String getAudioTrackId(int periodIndex);

    /**
     * @return audio track ID associated with the reference period
     */
    @Nullable
    default String getRefPeriodAudioTrackId() {
        // Implementations that have no reference period keep this default and return null.
        return null;
    }

    /**
     * @return the handle to the stream
     */
    long getStreamHandle();

    /**
     * @param chunkIndex the chunk index
     * @return true if this chunk is out of window
     */
    boolean isOutOfWindow(int chunkIndex);

    /**
     * @param periodIndex the period index
     * @return the video display aspect ratio of the given period, if defined.  Return negative value if undefined.
     */
    double getDisplayAspectRatio(int periodIndex);

    /**
     * @return true if this stream is HDR
     */
    boolean isHdr();
    
    /**
     * @return Audio Format for this index.
     */
    @Nonnull
    AudioFormat getAudioFormat();

    /**
     * @return The fourcc code of the track
     */
    @Nonnull
    String getFourCC();

    /**
     * @return Default key ID used to encrypt the CMAF segments for this given stream.
     */
    @Nullable
    byte[] getDefaultKeyId();

    /** Release any cached resources. */
    void release();

    /**
     * @return the stream end timestamp to identify the last chunk's end time
     */
    long getStreamEndTimestampNanos();

    /**
     * @return the stream start timestamp to identify the first chunk's start time
     */
    long getStreamStartTimestampNanos();
    
    /**
     * @param presentationTimeMillis the media presentation time
     * @return the encode time in milliseconds
     */
    long getEncodeTimeMillis(final long presentationTimeMillis);
    
    /**
     * @param encodeTimeMillis the encode time
     * @return the media presentation time in milliseconds
     */
    long getMediaTimeFromEncodeTimeMillis(final long encodeTimeMillis);
    
    /**
     * @param presentationTimeMillis the media presentation time
     * @return the period start time in milliseconds,
     *  or -1 if period start time corresponding to the provided media presentation time is unavailable
     */
    default long getPeriodStartTimeMillis(final long presentationTimeMillis) {
        // -1 is the "unavailable" sentinel. Callers must check for it before using the value in
        // time arithmetic, because a start of -1 cannot be told apart from it.
        return -1;
    }
    
    /**
     * @param presentationTimeMillis the media presentation time
     * @return the difference in ms between the actual presentation time and the presentation time in the segment timeline,
     *  or -1 if the offset corresponding to the provided media presentation time is unavailable
     */
    default long getPresentationTimeOffsetMillis(final long presentationTimeMillis) {
        // Uses the same -1 sentinel as getPeriodStartTimeMillis. An offset of exactly -1 therefore
        // reads as unavailable.
        return -1;
    }
    
    /**
     * @return the max frame rate
     */
    float getMaxFrameRate();
    
    /**
     * @return the max width
     */
    int getMaxWidth();
    
    /**
     * @return the max height
     */
    int getMaxHeight();
    
    /**
     * @param chunkIndex the media chunk index
     * @return the index of the period corresponding to the given media chunk index
     */
    int getPeriodIndex(int chunkIndex);

    /**
     * RefreshableStreamIndex.toString calls toString() on this result, so returning null makes
     * that call throw NullPointerException.
     */
    JSONObject toJson();

    /**
     * The default returns null, so callers must handle null from any implementation that does not
     * override this.
     */
    @Nullable
    default String getPeriodIdWithTimestampNanos(long timeNanos) {
        return null;
    }

    /**
     * @param periodIndex period index
     * @return the subtitle type corresponding to the given period, or {@code null} if it is not known.
     */
    @Nullable
    default String getSubtitleType(final int periodIndex) {
        // Null means the subtitle type is unknown. Callers must not treat it as an empty type.
        return null;
    }

    /**
     * @param periodIndex period index
     * @return the label corresponding to the given period, or {@code null} if it is not known.
     */
    @Nullable
    default String getLabel(final int periodIndex) {
        // Null means no label is known for the period.
        return null;
    }

    /**
     * May return null. Every implementation must provide this, since there is no default.
     */
    @Nullable
    String getRepresentationId();

    /**
     * Unlike getSubtitleType, this has no default, so every implementation must provide it. It may
     * still return null.
     */
    @Nullable
    String getSubtitleSubType(final int periodIndex);

    /**
     * @return true if the audio manifest has a single track and no aux cards.
     */
    boolean hasSingleTrackAudioAuxCard();
}
