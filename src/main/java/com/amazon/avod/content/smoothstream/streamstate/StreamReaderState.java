package com.amazon.avod.content.smoothstream.streamstate;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.playback.RendererLoopingMode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The read side of a stream's on-disk state. getFragment may return null and may also throw
 * ContentException for a missing fragment, so callers handle both. Every fragment it returns must
 * be passed to releaseFragment when the caller is done. getEarliestExistingUri and
 * getLatestExistingUri return null when nothing is on disk, and ContentSizeEstimator then treats
 * the time as 0. A null restrictionLevel in restrictToQuality means no restriction. Audio and
 * video streams keep separate consumption heads, each moved by its own onSeek.
 */
public interface StreamReaderState {
    /**
     * Gets the most recently observed consumption head quality level index.
     * @return
     *          The most recently observed consumption head quality level index.
     */
    int getConsumptionHead();

    /**
     * Updates the alignment of the renderer's consumption head with this stream state. The
     * ConsumptionHead is used to determine which qualities of data are still needed, and when
     * which matters.
     *
     * Audio and video consumption heads should be updated independently.
     */
    void onSeek(long expectedConsumptionHeadNanos);

    /**
     * Informs the stream that downloading in progress is quite far ahead of the consumption head,
     * so it may be useable to restrict downloads down to a lower quality.
     * @param restrictionLevel
     *          The quality level to which we want to restrict downloading preceding the last
     *          observed point of downloading activity. Entering null into the struct is used
     *          to represent no restriction whatsoever.
     * @param lastGoodUsedQualityLevelIndex
     *          The last index for which values below the currentObservedQualityLevel exists
     */
    void restrictToQuality(QualityLevel restrictionLevel, long lastGoodUsedQualityLevelIndex);

    /**
     * Gets the observed duration from the given position to the end of the stream.
     *
     * @param startingPosition
     *            The starting position expressed in nanoseconds.
     * @return The duration from the given starting position in nanoseconds
     */
    long getDurationAfterPositionInNanos(long startingPosition);

    /**
     * Returns the SSURI for this stream with the lowest index available in the stream currently.
     * @return the SmoothStreamingURI object with the lowest index available in this stream. Can
     * be null if there is no such uri.
     */
    @Nullable
    SmoothStreamingURI getEarliestExistingUri();

    /**
     * Returns the SSURI for this stream with the highest index available in the stream currently.
     * @return the SmoothStreamingURI object with the highest index available in this stream. Can
     * be null if there is no such uri.
     */
    @Nullable SmoothStreamingURI getLatestExistingUri();

    /**
     * Marks the given URI as errored.
     * @param onDiskUri The SmoothStreamingURI object that is malformed on disk.
     */
    void markAsErrored(SmoothStreamingURI onDiskUri);

    /**
     * Sets the NextFragment's looping mode. This determines the behavior of this instance,
     * for example when it wraps around or indicates the end of content.
     *
     * @param fragmentLooper The new looping mode. It must not be null.
     */
    void setLoopingMode(@Nonnull RendererLoopingMode fragmentLooper);

    /**
     * Register an observer to be notified when the stream state is updated.
     * @param observer The observer.
     */
    void registerObserver(StreamStateObserver observer);

    /**
     * Gets and acquires a fragment at the index and quality specified
     * if it is available on disk. The caller can call FragmentStreamRequestResult.getFragmentMapped() on the request
     * result to obtain access to the fragment data as a ByteBuffer.
     * This method blocks until its returns. The caller must call releaseFragment with the request result when
     * the reader is finished with the fragment data.
     *
     * @param uri Requested chunk index.
     * @return A FragmentStreamRequestResult for the fragment available on disk. Otherwise returns null
     * @throws ContentException if the fragment is not available on disk.
     */
    @Nullable
    FragmentStreamRequestResult getFragment(@Nonnull SmoothStreamingURI uri) throws ContentException;

    /**
     * Releases a fragment that was previously provided by getFragment.
     *
     * @param fragment Previously acquired fragment to release.
     */
    void releaseFragment(@Nonnull FragmentStreamRequestResult fragment);

    /**
     * Notifies the stream state that the live point was updated.
     * @param lastFragmentTimeNanos time of the fragment presently being played from this
     */
    void notifyLivePointUpdated(long lastFragmentTimeNanos);
}
