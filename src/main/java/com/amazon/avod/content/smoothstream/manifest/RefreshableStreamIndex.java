/*
 * Wraps one replaceable StreamIndex so that every StreamIndex call goes to whichever index was
 * most recently passed to refresh. A single read-write lock coordinates the two sides: refresh and
 * release take the exclusive write lock, and each query takes the shared read lock around one call
 * to the current index. On refresh, the period view of the outgoing index is carried onto the
 * incoming one when both support periods. The lock covers only a single forwarded call, so two
 * separate queries may be answered by different indices if a refresh falls between them.
 */
package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.PeriodAwareStreamIndex;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.VideoResolution;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * A decorator over a StreamIndex that takes in updates to it through {@link #refresh(StreamIndex)}.
 */
public class RefreshableStreamIndex implements Refreshable<StreamIndex>, StreamIndex {

    /**
     * Guards every read and write of mLatestStreamIndex; created with the default non-fair policy,
     * and reentrant, so a thread already holding the write lock can also take the read lock.
     */
    private final ReadWriteLock mLock;
    /**
     * Always non-null, because the constructor and refresh both reject null; subclasses that read
     * it directly should hold mLock through readLock/unlock to match the methods here.
     */
    protected StreamIndex mLatestStreamIndex;

    /**
     * Fails with a NullPointerException carrying the message "originalStreamIndex" when given
     * null, so the wrapper never starts without a delegate.
     */
    public RefreshableStreamIndex(@Nonnull final StreamIndex originalStreamIndex) {
        mLock = new ReentrantReadWriteLock();
        mLatestStreamIndex = Preconditions.checkNotNull(originalStreamIndex, "originalStreamIndex");
    }

    /**
     * Swaps in a new delegate under the exclusive lock, which waits for all in-flight forwarded
     * calls to finish and blocks new ones until the swap is done.
     */
    @Override
    public void refresh(@Nonnull final StreamIndex streamIndex) throws ContentException {
        mLock.writeLock().lock();
        try {
            // The null check runs after the lock is taken; on null it throws, the finally block
            // still releases the lock, and the current index is left unchanged.
            Preconditions.checkNotNull(streamIndex, "streamIndex");

            // Keep the period view of the current index by re-applying it on the new StreamIndex.
            if (streamIndex instanceof PeriodAwareStreamIndex && mLatestStreamIndex instanceof PeriodAwareStreamIndex) {
                // The period view is copied only when both the old and new index are period-aware;
                // in every other combination the new index is published as given.
                final PeriodAwareStreamIndex newPeriodAwareStreamIndex = (PeriodAwareStreamIndex) streamIndex;
                final PeriodAwareStreamIndex existingPeriodAwareStreamIndex = (PeriodAwareStreamIndex) mLatestStreamIndex;
                // Applied before the new index is published, so no reader can see it without the
                // carried-over view; if this call throws, the assignment below is skipped and the
                // old index stays current.
                newPeriodAwareStreamIndex.applyPeriodView(existingPeriodAwareStreamIndex.getPeriodView());
            }

            // Written while holding the write lock, so each forwarded call sees either the whole
            // old index or the whole new one, never a mix.
            mLatestStreamIndex = streamIndex;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * @return Most recent stream index.
     */
    @Override
    public StreamIndex getCurrent() {
        // Returns the delegate itself, not this wrapper; callers who keep the result bypass mLock
        // and will not see later refreshes.
        mLock.writeLock().lock();
        try {
            return mLatestStreamIndex;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Each forwarding method here follows one pattern: take the shared read lock, call the same
     * method on the current index, and release the lock in finally, even when the delegate throws.
     */
    @Override
    public int getIndex() {
        readLock();
        try {
            return mLatestStreamIndex.getIndex();
        } finally {
            unlock();
        }
    }

    @Override
    public boolean isAudio() {
        readLock();
        try {
            return mLatestStreamIndex.isAudio();
        } finally {
            unlock();
        }
    }

    @Override
    public boolean isVideo() {
        readLock();
        try {
            return mLatestStreamIndex.isVideo();
        } finally {
            unlock();
        }
    }

    /**
     * The array comes straight from the delegate and this wrapper adds no copy; the read lock
     * covers only the lookup, not the caller's later use of the array.
     */
    @Override
    public QualityLevel[] getSortedQualityLevels(final int periodIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getSortedQualityLevels(periodIndex);
        } finally {
            unlock();
        }
    }

    @Override
    public QualityLevel[] getAllSortedQualityLevels() {
        readLock();
        try {
            return mLatestStreamIndex.getAllSortedQualityLevels();
        } finally {
            unlock();
        }
    }

    /**
     * Both ints are forwarded in the same order to the delegate's getQualityLevel(int, int), so
     * the delegate decides what each argument means.
     */
    @Override
    public QualityLevel getQualityLevel(final int streamIndex, final int maxBitrate) {
        readLock();
        try {
            return mLatestStreamIndex.getQualityLevel(streamIndex, maxBitrate);
        } finally {
            unlock();
        }
    }

    @Override
    public QualityLevel getQualityLevel(final int periodIndex, final QualityLevel qualityLevel) {
        readLock();
        try {
            return mLatestStreamIndex.getQualityLevel(periodIndex, qualityLevel);
        } finally {
            unlock();
        }
    }

    @Override
    public QualityLevel getQualityLevelLessThanEqual(final int periodIndex, final int rate) {
        readLock();
        try {
            return mLatestStreamIndex.getQualityLevelLessThanEqual(periodIndex, rate);
        } finally {
            unlock();
        }
    }

    @Override
    public QualityLevel getQualityLevelGreaterThanEqual(final int periodIndex, final int rate) {
        readLock();
        try {
            return mLatestStreamIndex.getQualityLevelGreaterThanEqual(periodIndex, rate);
        } finally {
            unlock();
        }
    }

    @Override
    public QualityLevel getClosestQualityLevel(final int periodIndex, final int targetRate) {
        readLock();
        try {
            return mLatestStreamIndex.getClosestQualityLevel(periodIndex, targetRate);
        } finally {
            unlock();
        }
    }

    /**
     * videoResolution is passed through without a null check here; any validation is left to the
     * delegate.
     */
    @Override
    public VideoQualityLevel getClosestQualityLevelWithResolutionCap(
            final int periodIndex, final int targetRate, @Nonnull final VideoResolution videoResolution) {
        readLock();
        try {
            return mLatestStreamIndex.getClosestQualityLevelWithResolutionCap(periodIndex, targetRate, videoResolution);
        } finally {
            unlock();
        }
    }

    /**
     * Chunk indices are resolved against whichever index is current at the time of the call, so an
     * index taken from one call may point to a different chunk after a refresh.
     */
    @Override
    public long getChunkTimeInNanos(final int chunkIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getChunkTimeInNanos(chunkIndex);
        } finally {
            unlock();
        }
    }

    @Override
    public long getChunkTimeOffsetInNanos(final int chunkIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getChunkTimeOffsetInNanos(chunkIndex);
        } finally {
            unlock();
        }
    }

    @Override
    public int getChunkIndexFromNanos(final long timeInNanos) {
        readLock();
        try {
            return mLatestStreamIndex.getChunkIndexFromNanos(timeInNanos);
        } finally {
            unlock();
        }
    }

    /**
     * Both chunk indices are resolved against the same delegate, because the read lock is held for
     * the whole call.
     */
    @Override
    public long getChunksDurationInNanos(final int fromChunkIndex, final int toChunkIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getChunksDurationInNanos(fromChunkIndex, toChunkIndex);
        } finally {
            unlock();
        }
    }

    @Override
    public long getChunkDurationInNanos(final int chunkIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getChunkDurationInNanos(chunkIndex);
        } finally {
            unlock();
        }
    }

    @Override
    public boolean isLastPlayableChunk(final int chunkIndex) {
        readLock();
        try {
            return mLatestStreamIndex.isLastPlayableChunk(chunkIndex);
        } finally {
            unlock();
        }
    }

    @Override
    public boolean isLastDownloadableChunk(final int chunkIndex) {
        readLock();
        try {
            return mLatestStreamIndex.isLastDownloadableChunk(chunkIndex);
        } finally {
            unlock();
        }
    }

    /**
     * The count may be stale as soon as this returns; a loop such as 0..getNumChunks()-1 is not
     * protected against a refresh that happens between iterations.
     */
    @Override
    public int getNumChunks() {
        readLock();
        try {
            return mLatestStreamIndex.getNumChunks();
        } finally {
            unlock();
        }
    }

    @Override
    public long getChunkTimestamp(final int chunkStartIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getChunkTimestamp(chunkStartIndex);
        } finally {
            unlock();
        }
    }

    @Override
    public boolean requiresInitFragments() {
        readLock();
        try {
            return mLatestStreamIndex.requiresInitFragments();
        } finally {
            unlock();
        }
    }

    /**
     * The URL is built by the current delegate from the given manifest URL, level and chunk index;
     * this wrapper adds nothing to it.
     */
    @Override
    public String getInitUrl(final String manifestUrl, final QualityLevel level, final int chunkIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getInitUrl(manifestUrl, level, chunkIndex);
        } finally {
            unlock();
        }
    }

    @Override
    public String getUrl(final String manifestUrl, final QualityLevel level, final int chunkIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getUrl(manifestUrl, level, chunkIndex);
        } finally {
            unlock();
        }
    }

    /**
     * The header map is returned as the delegate gives it, and this wrapper adds no copy.
     */
    @Nonnull
    @Override
    public Map<String, String> getInitHeaders(@Nonnull final QualityLevel level) {
        readLock();
        try {
            return mLatestStreamIndex.getInitHeaders(level);
        } finally {
            unlock();
        }
    }

    @Nonnull
    @Override
    public Map<String, String> getHeaders(@Nonnull final QualityLevel level, final int chunkIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getHeaders(level, chunkIndex);
        } finally {
            unlock();
        }
    }

    @Override
    public long getExpectedInitChunkSizeInBytes(final QualityLevel currentQualityLevel) {
        readLock();
        try {
            return mLatestStreamIndex.getExpectedInitChunkSizeInBytes(currentQualityLevel);
        } finally {
            unlock();
        }
    }

    @Override
    public long getExpectedChunkSizeInBytes(final QualityLevel currentQualityLevel, final int chunkId) {
        readLock();
        try {
            return mLatestStreamIndex.getExpectedChunkSizeInBytes(currentQualityLevel, chunkId);
        } finally {
            unlock();
        }
    }

    @Override
    public double getChunkQualityScore(@Nonnull final QualityLevel qualityLevel, final int chunkIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getChunkQualityScore(qualityLevel, chunkIndex);
        } finally {
            unlock();
        }
    }

    /**
     * StreamTypeComparator calls this during sorting, so each comparison briefly takes the read
     * lock.
     */
    @Override
    @Nonnull
    public StreamType getType() {
        readLock();
        try {
            return mLatestStreamIndex.getType();
        } finally {
            unlock();
        }
    }

    @Nonnull
    @Override
    public CacheSupplementalProperties getSupplementalProperties(final int periodIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getSupplementalProperties(periodIndex);
        } finally {
            unlock();
        }
    }

    @Override
    public long getStreamDurationInNanos() {
        readLock();
        try {
            return mLatestStreamIndex.getStreamDurationInNanos();
        } finally {
            unlock();
        }
    }

    @Override
    public String getLanguage() {
        readLock();
        try {
            return mLatestStreamIndex.getLanguage();
        } finally {
            unlock();
        }
    }

    @Nullable
    @Override
    public String getAudioTrackId(final int periodIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getAudioTrackId(periodIndex);
        } finally {
            unlock();
        }
    }

    /**
     * Forwarding reaches the delegate's own implementation, so it does not fall back to the
     * interface default of null unless the delegate itself uses that default.
     */
    @Nullable
    @Override
    public String getRefPeriodAudioTrackId() {
        readLock();
        try {
            return mLatestStreamIndex.getRefPeriodAudioTrackId();
        } finally {
            unlock();
        }
    }

    @Override
    public long getStreamHandle() {
        readLock();
        try {
            return mLatestStreamIndex.getStreamHandle();
        } finally {
            unlock();
        }
    }

    @Override
    public boolean isOutOfWindow(final int chunkIndex) {
        readLock();
        try {
            return mLatestStreamIndex.isOutOfWindow(chunkIndex);
        } finally {
            unlock();
        }
    }

    @Override
    public double getDisplayAspectRatio(final int periodIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getDisplayAspectRatio(periodIndex);
        } finally {
            unlock();
        }
    }

    @Override
    public boolean isHdr() {
        readLock();
        try {
            return mLatestStreamIndex.isHdr();
        } finally {
            unlock();
        }
    }
    
    @Nonnull
    @Override
    public AudioFormat getAudioFormat() {
        readLock();
        try {
            return mLatestStreamIndex.getAudioFormat();
        } finally {
            unlock();
        }
    }

    @Nonnull
    @Override
    public String getFourCC() {
        readLock();
        try {
            return mLatestStreamIndex.getFourCC();
        } finally {
            unlock();
        }
    }

    /**
     * The key ID bytes are returned as the delegate gives them, and this wrapper adds no copy.
     */
    @Nullable
    @Override
    public byte[] getDefaultKeyId() {
        readLock();
        try {
            return mLatestStreamIndex.getDefaultKeyId();
        } finally {
            unlock();
        }
    }

    /**
     * Takes the write lock, so release waits until no forwarded call is running on the delegate
     * and blocks new calls while it runs.
     */
    @Override
    public void release() {
        mLock.writeLock().lock();
        try {
            mLatestStreamIndex.release();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    @Override
    public long getStreamEndTimestampNanos() {
        readLock();
        try {
            return mLatestStreamIndex.getStreamEndTimestampNanos();
        } finally {
            unlock();
        }
    }

    @Override
    public long getStreamStartTimestampNanos() {
        readLock();
        try {
            return mLatestStreamIndex.getStreamStartTimestampNanos();
        } finally {
            unlock();
        }
    }
    
    @Override
    public long getEncodeTimeMillis(final long timeMillis) {
        readLock();
        try {
            return mLatestStreamIndex.getEncodeTimeMillis(timeMillis);
        } finally {
            unlock();
        }
    }
    
    @Override
    public long getMediaTimeFromEncodeTimeMillis(final long encodeTimeMillis) {
        readLock();
        try {
            return mLatestStreamIndex.getMediaTimeFromEncodeTimeMillis(encodeTimeMillis);
        } finally {
            unlock();
        }
    }
    
    /**
     * The interface default returns -1; forwarding means the current delegate's override, if it
     * has one, decides the result.
     */
    @Override
    public long getPeriodStartTimeMillis(final long timeMillis) {
        readLock();
        try {
            return mLatestStreamIndex.getPeriodStartTimeMillis(timeMillis);
        } finally {
            unlock();
        }
    }
    
    @Override
    public long getPresentationTimeOffsetMillis(final long timeMillis) {
        readLock();
        try {
            return mLatestStreamIndex.getPresentationTimeOffsetMillis(timeMillis);
        } finally {
            unlock();
        }
    }
    
    @Override
    public float getMaxFrameRate() {
        readLock();
        try {
            return mLatestStreamIndex.getMaxFrameRate();
        } finally {
            unlock();
        }
    }
    
    @Override
    public int getMaxWidth() {
        readLock();
        try {
            return mLatestStreamIndex.getMaxWidth();
        } finally {
            unlock();
        }
    }
    
    @Override
    public int getMaxHeight() {
        readLock();
        try {
            return mLatestStreamIndex.getMaxHeight();
        } finally {
            unlock();
        }
    }
    
    @Override
    public int getPeriodIndex(final int chunkIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getPeriodIndex(chunkIndex);
        } finally {
            unlock();
        }
    }

    /**
     * Serialises the current delegate only; the wrapper itself adds no fields to the JSON.
     */
    @Override
    public JSONObject toJson() {
        readLock();
        try {
            return mLatestStreamIndex.toJson();
        } finally {
            unlock();
        }
    }

    /**
     * Takes the read lock indirectly through toJson.
     */
    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Exposed for subclasses; each call must be matched by exactly one unlock on the same thread,
     * usually in a finally block.
     */
    protected void readLock() {
        mLock.readLock().lock();
    }

    /**
     * Releases only the read lock; calling it without first holding the read lock makes
     * ReentrantReadWriteLock throw IllegalMonitorStateException.
     */
    protected void unlock() {
        mLock.readLock().unlock();
    }

    /**
     * Returns null only when the delegate does, for example through the interface default.
     */
    @Nullable
    @Override
    public String getPeriodIdWithTimestampNanos(final long timestampNanos) {
        readLock();
        try {
            return mLatestStreamIndex.getPeriodIdWithTimestampNanos(timestampNanos);
        } finally {
            unlock();
        }
    }

    @Nullable
    @Override
    public String getSubtitleType(final int periodIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getSubtitleType(periodIndex);
        } finally {
            unlock();
        }
    }

    @Nullable
    @Override
    public String getLabel(final int periodIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getLabel(periodIndex);
        } finally {
            unlock();
        }
    }

    @Nullable
    @Override
    public String getRepresentationId() {
        readLock();
        try {
            return mLatestStreamIndex.getRepresentationId();
        } finally {
            unlock();
        }
    }

    @Nullable
    @Override
    public String getSubtitleSubType(final int periodIndex) {
        readLock();
        try {
            return mLatestStreamIndex.getSubtitleSubType(periodIndex);
        } finally {
            unlock();
        }
    }

    /**
     * Forwarded under the read lock in the same way as every other query.
     */
    @Override
    public boolean hasSingleTrackAudioAuxCard() {
        readLock();
        try {
            return mLatestStreamIndex.hasSingleTrackAudioAuxCard();
        } finally {
            unlock();
        }
    }
}
