package com.amazon.avod.content.smoothstream.streamstate;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy.CheckpointPolicy;
import com.amazon.avod.content.smoothstream.streamstate.retentionpolicy.RetentionPolicy;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.RendererLoopingMode;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.collect.Sets;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates a block of state for a single stream type.
 *
 * Specifically, maintains the set of fragments which have been downloaded, and
 * should be retained on disk per the RetentionPolicy, as well as tracking events
 * from the playback layer to update the state of which fragments we should be downloading/have downloaded.
 *
 */
public class StreamStateImpl implements StreamDownloaderState {
    /**
     * The observer set is guarded by its own lock, not mMutex.
     */
    private final Set<StreamStateObserver> mObservers = Sets.newHashSet();
    // The following fields should only be accessed under the mutex
    private CachedContentView mDownloadedChunks; //Set of all completed chunks we've downloaded, across all quality levels
    private Set<SmoothStreamingURI> mInitFragments = Sets.newHashSet(); //Set of init fragment uris corresponding to different quality levels downloaded
    private CheckpointPolicy mCheckpointPolicy;
    private RetentionPolicy mCachePolicy;
    private StreamIndex mStreamIndex;
    private SmoothStreamingURI mRequestedUri;
    private ContentSessionContext mContext;
    private final Object mMutex = new Object();
    private RendererLoopingMode mLoopingMode = null;

    /**
     * Duration (nanoseconds) after the loop start for which fragments are retained while looping.
     */
    private long mRequiredDurationForResumeNanos;

    /* True if audio fragments are consumed at exactly the requested quality level,
       rather than at the best quality available in the store.
     */
    private boolean mShouldConsumeExactAudioFragment;

    /* Keep a write-through store of the first and last uri that we have downloaded,
       so that we can not have to go through the CachedContentView every time we want to calculate
       the stream duration.
     */
    private volatile SmoothStreamingURI mCachedEarliestExistingUri = null;
    private volatile SmoothStreamingURI mCachedLatestExistingUri = null;

    private final SmoothStreamingContentStore mFragmentStore;
    private final SmoothStreamingPlaybackConfig mConfig;
    private final SampleType mSampleType;
    private final TimeSpan mPlayheadCorrectionThreshold;
    private final boolean mIsLiveRetentionPolicyDebugLogEnabled;
    private final boolean mUseOptimizedCleaningOutOfWindowFragments;
    private final boolean mShouldCleanOutOfWindowFragmentsBeforeDownload;

    public StreamStateImpl(@Nonnull final SmoothStreamingContentStore fragmentStore, @Nonnull final SmoothStreamingPlaybackConfig config,
                           @Nonnull final SampleType sampleType) {
        mFragmentStore = Preconditions.checkNotNull(fragmentStore, "fragmentStore");
        mConfig = Preconditions.checkNotNull(config, "config");
        mSampleType = Preconditions.checkNotNull(sampleType, "sampleType");
        mPlayheadCorrectionThreshold = config.getPlayheadCorrectionThreshold();
        mIsLiveRetentionPolicyDebugLogEnabled = config.isLiveRetentionPolicyDebugLogEnabled();
        mUseOptimizedCleaningOutOfWindowFragments = config.useOptimizedCleaningOutOfWindowFragments();
        mShouldCleanOutOfWindowFragmentsBeforeDownload = config.shouldCleanOutOfWindowFragmentsBeforeDownload();
    }

    public void initialize(@Nonnull final ContentSessionContext context,
                           @Nonnull final StreamIndex streamIndex,
                           @Nonnull final RetentionPolicy cachePolicy,
                           @Nonnull final CheckpointPolicy checkpointPolicy) throws ContentException {

        mContext = context;
        mStreamIndex = streamIndex;
        mCachePolicy = cachePolicy;
        mCheckpointPolicy = checkpointPolicy;
        // These are set outside the mutex, so initialize must complete before any other method is
        // called from another thread.
        mShouldConsumeExactAudioFragment = mConfig.shouldConsumeExactAudioFragment(mContext.getSpecification().isLiveStream());
        mRequiredDurationForResumeNanos = mContext.getRequiredDurationForResume().getTotalNanoSeconds();

        synchronized (mMutex) {
            // State is restored from the checkpoint before the cached URIs are computed, because
            // those depend on the restored view.
            mDownloadedChunks = mCheckpointPolicy.rebuildFromCheckpoint(mStreamIndex.getType());
            mInitFragments = mCheckpointPolicy.rebuildInitFragmentsFromCheckpoint(mStreamIndex.getType());
            updatedUrisOnStateChanged();

            // The request position starts at the chunk under the current playhead.
            final long playhead = mContext.getState().getPlayPositionInNanos();
            // Start requesting from the chunk at the current playhead
            mRequestedUri = createUriForChunk(mStreamIndex.getChunkIndexFromNanos(playhead));
        }
    }

    @Override
    public void notifyLivePointUpdated(final long livePointNanos) {
        // Only valid for LIVE_CACHE sessions, otherwise this throws IllegalStateException.
        Preconditions.checkState(mContext.getSessionType() == ContentSessionType.LIVE_CACHE);

        // The audio stream moves the playhead to the live point
        if(mStreamIndex.isAudio()) {
            // Only the audio stream moves the shared play position, so the other streams do not
            // also write it for the same live point.
            mContext.getState().setPlayPositionInNanos(livePointNanos);
        }

        SmoothStreamingURI fragment;
        try {
            fragment = createUriForChunk(mStreamIndex.getChunkIndexFromNanos(livePointNanos));
        } catch (final IndexOutOfBoundsException e) {
            PlayerDLog.warnf("StreamStateImpl %s: failed to create the fragment uri at live point %s ns, %s", mStreamIndex, livePointNanos, e);
            return;
        }

        synchronized (mMutex) {
            mRequestedUri = fragment;
            // Delete all chunks that are no longer in the sliding window
            cleanOutOfWindowFragments();
            updatedUrisOnStateChanged();
        }

        // Observers are called after the mutex is released, and the consumption head is updated
        // only after they run.
        notifyObservers(false);
        mContext.getState().updateConsumptionHead(mStreamIndex.getIndex(), fragment.getChunkIndex());
    }

    @Override
    public void setLoopingMode(@Nonnull RendererLoopingMode mode) {
        synchronized (mMutex) {
            mLoopingMode = Preconditions.checkNotNull(mode, "loopingMode");
            PlayerDLog.devf("StreamStateImpl %s set looping mode: %s", mStreamIndex.getType().name(), mLoopingMode);
        }
    }

    @Override
    public SmoothStreamingURI getNextRequest() {
        synchronized (mMutex) {
            // mRequestedUri and mDownloadedChunks are set by initialize, which must run before
            // this.
            if (!mDownloadedChunks.contains(mRequestedUri.getChunkIndex())) {
                // If the requested one is not part of the already downloaded set, return it
                return mRequestedUri;
            } else {
                // Otherwise try the uri right after the latest downloaded one
                final SmoothStreamingURI uri = getLatestExistingUri();
                if (uri != null) {
                    final SmoothStreamingURI nextRequest = uri.getNextURI();
                    // getNextURI can return null past the last chunk. In that case, or when
                    // retention declines, nothing is requested and null is returned.
                    if (nextRequest != null && shouldDownloadUri(nextRequest)) {
                        // If the next uri we would request is reasonable to download, use that
                        return nextRequest;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean isUriDownloaded(SmoothStreamingURI uri) {
        synchronized (mMutex) {
            // Init fragments are tracked by the whole URI, so each quality level counts
            // separately. Media chunks are tracked by index only, regardless of quality.
            if (uri.isInitFragment()) {
                return mInitFragments.contains(uri);
            }
            return mDownloadedChunks.contains(uri.getChunkIndex());
        }
    }

    @Override
    public void onSuccessfulDownload(final SmoothStreamingURI uri) {
        final int chunkIndex = uri.getChunkIndex();
        synchronized (mMutex) {
            if (uri.isInitFragment()) {
                mInitFragments.add(uri);
                mCheckpointPolicy.checkpointInitFragments(mStreamIndex.getType(), mInitFragments);
            } else {
                // A chunk that is already recorded is ignored here. Observers are still notified
                // below.
                if (!mDownloadedChunks.contains(chunkIndex)) {
                    // Retention is checked again on completion, because the playhead may have
                    // moved while the download ran. A finished chunk that no longer needs keeping
                    // is released from the store instead of being recorded.
                    if (shouldDownloadUri(uri)) {
                        // Print index after download complete
                        if (mContext.getSpecification().isLiveStream() && mIsLiveRetentionPolicyDebugLogEnabled) {
                            PlayerDLog.devf("StreamStateImpl %s downloading Index %s", mStreamIndex.getType().name(), uri.getChunkIndex());
                        }
                        mDownloadedChunks.add(chunkIndex, uri.getQualityLevel());
                        // A checkpoint is written on every recorded download, which is why dispose
                        // does not checkpoint.
                        mCheckpointPolicy.checkpoint(mStreamIndex.getType(), mDownloadedChunks, uri);
                        updatedUrisOnStateChanged();
                    } else {
                        // The uri should not be retained, so release it from the store
                        deleteFragmentByChunkIndex(uri.getChunkIndex(), false);
                    }
                }
            }
        }
        notifyObservers(false);
    }

    @Override
    public boolean shouldDownloadUri(SmoothStreamingURI uri) {
        if (uri.isInitFragment()) {
            return !mInitFragments.contains(uri);
        }

        final long playhead = mContext.getState().getPlayPositionInNanos();
        return mCachePolicy.shouldRetain(uri, playhead, mContext);
    }

    private boolean isAnySampleForFragmentBufferedAtRenderer(final int chunkIndex) {
        return mContext.getRendererBufferTracker().isAnySampleForFragmentBuffered(mSampleType, chunkIndex);
    }

    private boolean shouldRetainFragmentForLooping(@Nonnull final SmoothStreamingURI smoothStreamingURI) {
        // The caller must already hold mMutex. The only caller is shouldDeleteFragment, which runs
        // during window cleaning under the lock.
        final boolean isLockedByCurrentThread = Thread.holdsLock(mMutex);
        Preconditions.checkState(isLockedByCurrentThread);

        // A null mode means no looping mode has been set, so looping retains nothing.
        // setLoopingMode rejects null, so once set, the mode cannot be cleared.
        if (mLoopingMode == null) {
            return false;
        }

        final long loopStartNanoseconds;
        if (mLoopingMode.isPartial()) {
            loopStartNanoseconds = TimeUnit.MILLISECONDS.toNanos(mLoopingMode.getStartMs());
        } else {
            loopStartNanoseconds = 0;
        }

        // Worked example: a partial loop starting at 10000 ms gives a loop start of 10 s in
        // nanoseconds. With a required resume duration of 4 s the loop end is 14 s. A fragment
        // spanning 12–16 s is retained, but one spanning 14–16 s is not, because both comparisons
        // are strict. A non-partial loop is measured from 0.
        final long loopEndNanoseconds = loopStartNanoseconds + mRequiredDurationForResumeNanos;

        final long fragmentStartNanoseconds = smoothStreamingURI.getPresentationTimeInNanos();
        final long fragmentEndNanoseconds = fragmentStartNanoseconds + smoothStreamingURI.getDurationInNanos();

        /**
         *     Loop End
         *        |
         *        v
         * [ -0-1----2-------
         *
         *
         * -------Loop Start
         *           |
         *           v
         * ------]-0-1----2
         *
         *
         *              Loop End
         *                 |
         *                 v
         * ------[---------]-0-1----2
         *
         *
         *                    Loop Start
         *                        |
         *                        v
         *           ]------[----]-0-1----2
         *
         * A fragment should be retained for looping if it is between the loop start and loop end.
         *
         * A fragment is between the loop start and end if it's start is before the loop end,
         * and it's end is after loop start.
         */

        return fragmentStartNanoseconds < loopEndNanoseconds && fragmentEndNanoseconds > loopStartNanoseconds;
    }

    @Override
    public int getHighestObtainedQualityBitrate(final SmoothStreamingURI uri) {
        synchronized (mMutex) {
            if (!mDownloadedChunks.contains(uri.getChunkIndex())) {
                // 1 is returned both when the chunk is not downloaded and when the store lookup
                // fails below.
                return 1;
            } else {
                try {
                    return mFragmentStore.getBestQualityAvailable(mContext, uri).getQualityLevel().getBitrate();
                } catch (final ContentException e) {
                    PlayerDLog.warnf("Content store and memory streamstate out of sync for fragment %s: %s", uri, e);
                }
            }
        }

        return 1;
    }

    @Override
    public void dispose() {
        synchronized (mMutex) {
            // Checkpoints happen with every download, no need to checkpoint again explicitly
            mCachePolicy.dispose();
        }
    }

    @Override
    public void registerObserver(final StreamStateObserver observer) {
        // Set.add is not thread safe, so we have to sync when registering observers
        synchronized (mObservers) {
            mObservers.add(observer);
        }
    }

    @Override
    public long getDurationAfterPositionInNanos(final long positionNanos) {
        final SmoothStreamingURI uri;
        final SmoothStreamingURI lastUri;
        synchronized (mMutex) {
            // Both URIs are read under the mutex so that they come from the same update of the
            // cached pair.
            uri = getEarliestExistingUri();
            lastUri = getLatestExistingUri();
        }

        long end = 0;
        long start = 0;

        if (uri != null && lastUri != null) {
            try {
                // If either lookup throws, start and end both stay 0, and the check below then
                // returns 0 for any non-negative position.
                start = uri.getPresentationTimeInNanos();
                end = lastUri.getPresentationTimeInNanos() + lastUri.getDurationInNanos();
            } catch (IndexOutOfBoundsException ex) {
                PlayerDLog.warnf("Cannot find chunk as the manifest refreshed. firstUri: %s lastUri: %s ex:%s",
                        uri, lastUri, ex.getLocalizedMessage());
            }
        } else {
            return 0;
        }

        // Allow a discrepancy of up to the playhead correction threshold between the first chunks
        // presentation time and the current playhead.
        long thresholdNanos = mPlayheadCorrectionThreshold.getTotalNanoSeconds();
        // Worked example: with start 10 s, end 30 s and a 0.5 s threshold, position 9.6 s returns
        // 20.4 s and position 9.4 s returns 0. A position past the end also returns 0. Because the
        // position is at most the end, the result equals end minus position.
        if (positionNanos <= end && positionNanos + thresholdNanos >= start) {
            return Math.abs(positionNanos - end);
        }

        return 0;
    }

    @Override
    public SmoothStreamingURI getEarliestExistingUri() {
        return mCachedEarliestExistingUri;
    }

    @Override
    public SmoothStreamingURI getLatestExistingUri() {
        return mCachedLatestExistingUri;
    }

    @Override
    public void onSeek(final long seekPositionNanos) {
        synchronized (mMutex) {
            mRequestedUri = createUriForChunk(mStreamIndex.getChunkIndexFromNanos(seekPositionNanos));
            cleanOutOfWindowFragments();
            updatedUrisOnStateChanged();
        }
        notifyObservers(true);
    }

    /**
     * {@inheritDoc}
     *
     * This creates a new {@link ByteBuffer} for the uri via the
     * {@link SmoothStreamingContentStore}. Caller is responsible for calling {@link #releaseFragment}
     * when finished with the result.
     */
    @Override
    @Nullable
    public FragmentStreamRequestResult getFragment(@Nonnull final SmoothStreamingURI smoothStreamingURI) throws ContentException {
        FragmentStreamRequestResult fragment = null;
        synchronized (mMutex) {
            // Depending on config, the window is cleaned before the load or after it, so cleaning
            // happens exactly once per call.
            if (mShouldCleanOutOfWindowFragmentsBeforeDownload) {
                cleanOutOfWindowFragments();
            }

            // Init fragment requests do not move the request position.
            if (!smoothStreamingURI.isInitFragment()) {
                mRequestedUri = smoothStreamingURI;
            }

            boolean isUriDownloaded;
            if (smoothStreamingURI.isInitFragment()) {
                // An init fragment counts as available if it is in the init set or its chunk index
                // is in the downloaded view.
                isUriDownloaded = mInitFragments.contains(smoothStreamingURI)
                        || mDownloadedChunks.contains(smoothStreamingURI.getChunkIndex());
            } else {
                isUriDownloaded = mDownloadedChunks.contains(smoothStreamingURI.getChunkIndex());
            }

            if (isUriDownloaded) {
                try {
                    fragment = loadFragment(smoothStreamingURI);
                } catch (final ContentException e) {
                    PlayerDLog.warnf("Couldn't read fragment %s from disk due to %s; throwing exception, callers should handle this exception " +
                            "and attempt redownload or seekover depending on connectivity", smoothStreamingURI, e);
                    // On rethrow, the cached URIs are not refreshed and observers are not notified
                    // for this call.
                    throw e;
                }
            }

            if (!mShouldCleanOutOfWindowFragmentsBeforeDownload) {
                // Delete all chunks that are no longer in the sliding window
                cleanOutOfWindowFragments();
            }
            updatedUrisOnStateChanged();
        }
        notifyObservers(false);
        return fragment;
    }

    @Override
    public void markAsErrored(final SmoothStreamingURI uri) {
        // The errored state is reset under the mutex first, then observers get an immediate
        // position-change callback outside it.
        resetErroredFragment(uri);
        notifyObservers(true);
    }

    @Override
    public void restrictToQuality(@Nonnull final QualityLevel qualityLevel, @Nonnegative final long fragmentPositionNanos) {
        Preconditions.checkNotNull(qualityLevel);
        // A negative position throws IllegalArgumentException.
        Preconditions.checkArgument(fragmentPositionNanos >= 0);

        restrictToQuality(qualityLevel, mStreamIndex.getChunkIndexFromNanos(fragmentPositionNanos));
    }

    @Override
    public int getConsumptionHead() {
        return mContext.getState().getConsumptionHead(mStreamIndex.getIndex());
    }

    /**
     * {@inheritDoc}
     *
     * Should be used on {@link ByteBuffer}s returned from {@link #getFragment} when they are done
     * being consumed.
     */
    @Override
    public void releaseFragment(final FragmentStreamRequestResult result) {
        // Releasing a buffer only touches the store and takes no lock here.
        mFragmentStore.releaseBuffer(mContext.getSessionType(), result.getByteBuffer());
    }

    void restrictToQuality(@Nonnull final QualityLevel qualityLevel, final int fragmentIndexAtNanos) {
        synchronized (mMutex) {
            // The removed ranges are inclusive on both ends, so a removed range of [5, 8] releases
            // chunks 5, 6, 7 and 8 from the store.
            Iterable<CachedContentView.EntryTuple> removed = mDownloadedChunks.restrictToQuality(qualityLevel, fragmentIndexAtNanos);
            for (CachedContentView.EntryTuple removedFragments : removed) {
                int removedStartIndex = removedFragments.getValue().lowerEndpoint();
                int removedEndIndex = removedFragments.getValue().upperEndpoint();

                for (int fragmentIndex = removedStartIndex; fragmentIndex <= removedEndIndex; fragmentIndex++) {
                    deleteFragmentByChunkIndex(fragmentIndex, false);
                }
            }

            updatedUrisOnStateChanged();
        }
        notifyObservers(true);
    }

    /**
     * The observer set's own lock is held for the whole loop, so an observer must not register
     * another observer from its callback on a different thread while waiting on this.
     */
    private void notifyObservers(final boolean isImmediate) {
        // It's expected that any observer could acquire the mutex when the callback is executed, so
        // we should assert that this method is only called when NOT holding the mutex object
        Preconditions.checkState(!Thread.holdsLock(mMutex), "Do not invoke callbacks while under the mutex, as this will lead to deadlock!");
        synchronized (mObservers) {
            for (final StreamStateObserver observer : mObservers) {
                if (isImmediate) {
                    observer.onStreamPositionChanged();
                } else {
                    observer.onStreamStateChanged();
                }
            }
        }
    }

    private void resetErroredFragment(final SmoothStreamingURI uri) {
        synchronized (mMutex) {
            if (uri.isInitFragment()) {
                mInitFragments.remove(uri);
                // An errored init fragment is deleted from the store even if its chunk index is
                // not in the downloaded view.
                mFragmentStore.deleteErroredFragment(mContext, uri);
            }
            if (mDownloadedChunks.contains(uri.getChunkIndex())) {
                deleteFragmentByChunkIndex(uri.getChunkIndex(), true);
                updatedUrisOnStateChanged();
            }
        }
    }

    private void cleanOutOfWindowFragments() {
        if (mUseOptimizedCleaningOutOfWindowFragments) {
            cleanOutOfWindowFragmentsOptimized();
        } else {
            cleanOutOfWindowFragmentsOriginal();
        }
    }

    private void cleanOutOfWindowFragmentsOptimized() {
        // Unlike the trimming variant, this checks every index of every downloaded range, so it
        // can delete chunks from the middle of the window and leave gaps. The trimming variant
        // only removes chunks from the two ends.
        CachedContentView slidingWindow = mDownloadedChunks;
        if (!slidingWindow.isEmpty()) {
            int lastChunkIndexOfSlidingWindow = mDownloadedChunks.getMax();
            int firstChunkIndexOfSlidingWindow = mDownloadedChunks.getMin();

            if (mContext.getSpecification().isLiveStream() && mIsLiveRetentionPolicyDebugLogEnabled) {
                PlayerDLog.devf("StreamStateImpl %s SlidingWindow (%d - %d)", mStreamIndex.getType().name(), firstChunkIndexOfSlidingWindow, lastChunkIndexOfSlidingWindow);
            }

            // Iterate over a copy of the ranges, since deleting chunks modifies them
            final List<CachedContentView.EntryTuple> downloadedChunksRanges = new ArrayList<>(mDownloadedChunks.getRanges());
            for (CachedContentView.EntryTuple chunkRange : downloadedChunksRanges) {
                final Range<Integer> chunkRangeIndexes = chunkRange.getValue();
                for (int chunkIndex = chunkRangeIndexes.lowerEndpoint(); chunkIndex <= chunkRangeIndexes.upperEndpoint(); chunkIndex++) {
                    boolean shouldDelete = shouldDeleteFragment(chunkIndex);

                    if (shouldDelete) {
                        // Print index before deleting
                        if (mContext.getSpecification().isLiveStream() && mIsLiveRetentionPolicyDebugLogEnabled) {
                            PlayerDLog.devf("StreamStateImpl %s deleting Index %s", mStreamIndex.getType().name(), chunkIndex);
                        }
                        // delete chunk that is no longer needed
                        deleteFragmentByChunkIndex(chunkIndex, false);
                    }
                }
            }
        }
    }

    private void cleanOutOfWindowFragmentsOriginal() {
        CachedContentView slidingWindow = mDownloadedChunks;

        // Step 1: drop chunks from the low end of the window by deleting corresponding fragments
        if (!slidingWindow.isEmpty()) {
            int lastChunkIndexOfSlidingWindow = mDownloadedChunks.getMax();
            int firstChunkIndexOfSlidingWindow = mDownloadedChunks.getMin();

            if (mContext.getSpecification().isLiveStream() && mIsLiveRetentionPolicyDebugLogEnabled) {
                PlayerDLog.devf("StreamStateImpl %s SlidingWindow (%d - %d)", mStreamIndex.getType().name(), firstChunkIndexOfSlidingWindow, lastChunkIndexOfSlidingWindow);
            }
            int chunkIndex = firstChunkIndexOfSlidingWindow;

            // Worked example: for a window of 3..10 where 3 and 4 are deletable and 5 is retained,
            // this deletes 3 and 4 and stops at 5. Step 2 then walks down from 10. Retained chunks
            // in between stop both walks, so the interior is never examined.
            while (chunkIndex <= lastChunkIndexOfSlidingWindow) {
                boolean shouldDelete = shouldDeleteFragment(chunkIndex);

                if (shouldDelete) {
                    // Print index before deleting
                    if (mContext.getSpecification().isLiveStream() && mIsLiveRetentionPolicyDebugLogEnabled) {
                        PlayerDLog.devf("StreamStateImpl %s deleting Index %s", mStreamIndex.getType().name(), chunkIndex);
                    }
                    // delete chunk that's no longer needed
                    deleteFragmentByChunkIndex(chunkIndex, false);
                    chunkIndex++;
                    continue;
                }
                // stop when first chunk which should not be deleted is found
                break;
            }
        }

        // Step2: drop chunks from the high end of the window by deleting corresponding fragments
        if (!mDownloadedChunks.isEmpty()) {
            // get a view of current slidingWindow after step 1
            slidingWindow = mDownloadedChunks;
            int firstChunkIndexOfSlidingWindow = slidingWindow.getMin();
            int lastChunkIndexOfSlidingWindow = slidingWindow.getMax();

            if (mContext.getSpecification().isLiveStream() && mIsLiveRetentionPolicyDebugLogEnabled) {
                PlayerDLog.devf("StreamStateImpl %s SlidingWindow (%d - %d)", mStreamIndex.getType().name(), firstChunkIndexOfSlidingWindow, lastChunkIndexOfSlidingWindow);
            }
            int chunkIndex = lastChunkIndexOfSlidingWindow;

            // drop from the highest previous chunks
            while (chunkIndex >= firstChunkIndexOfSlidingWindow) {
                boolean shouldDelete = shouldDeleteFragment(chunkIndex);

                if (shouldDelete) {
                    // Print index before deleting
                    if (mContext.getSpecification().isLiveStream() && mIsLiveRetentionPolicyDebugLogEnabled) {
                        PlayerDLog.devf("StreamStateImpl %s deleting Index %s", mStreamIndex.getType().name(), chunkIndex);
                    }
                    // delete chunk that's no longer needed
                    deleteFragmentByChunkIndex(chunkIndex, false);
                    chunkIndex--;
                    continue;
                }
                // stop when first chunk which should not be deleted is found
                break;
            }
        }
    }

    private boolean shouldDeleteFragment(final int chunkIndex) {
        final SmoothStreamingURI uri = createUriForChunk(chunkIndex);

        /**
         * Unfortunate naming of the cache policy.
         *
         * In this context, we can not delete a fragment per the cache policy if it should be retained.
         */
        // is disk caching policy blocking?
        final boolean isCacheRetaining = shouldDownloadUri(uri);

        final boolean isRendererRetaining = isAnySampleForFragmentBufferedAtRenderer(chunkIndex);
        final boolean isLoopingRetaining = shouldRetainFragmentForLooping(uri);

        // A chunk is deleted only when none of the three holders keeps it: the retention policy,
        // the renderer's buffered samples, or the looping window.
        return !isCacheRetaining && !isRendererRetaining && !isLoopingRetaining;
    }

    private void deleteFragmentByChunkIndex(final int chunkIndex, final boolean isFragmentErrored) {
        final SmoothStreamingURI smoothStreamingURI = createUriForChunk(chunkIndex);
        PlayerDLog.devf("deleting %s", smoothStreamingURI);

        // The chunk is removed from the view before the store call. Errored chunks go through
        // deleteErroredFragment, and all others are released.
        mDownloadedChunks.remove(chunkIndex);
        if (isFragmentErrored) {
            mFragmentStore.deleteErroredFragment(mContext, smoothStreamingURI);
        } else {
            mFragmentStore.releaseFragment(mContext, smoothStreamingURI);
        }
    }

    private SmoothStreamingURI createUriForChunk(final int chunkIndex) {
        return new SmoothStreamingURI(mStreamIndex, chunkIndex);
    }

    /**
     * Loads a fragment from the content store.
     */
    @Nonnull
    private FragmentStreamRequestResult loadFragment(@Nonnull final SmoothStreamingURI requestedURI)
            throws ContentException {
        // A chunk recorded in memory but with no copy in the store is reported as FILE_MISSING.
        if (!mFragmentStore.isAnyFragmentAvailable(mContext, requestedURI)) {
            throw new ContentException(ContentException.ContentError.FILE_MISSING,
                    String.format(Locale.US, "Content store and memory streamstate out of sync for fragment %s", requestedURI));
        }

        // The physical URI can differ from the requested one, for example at another quality
        // level. The result carries both.
        final SmoothStreamingURI physicalURI = getExistingUri(requestedURI);
        final ByteBuffer buffer = mFragmentStore.loadFragment(mContext, physicalURI);

        return new FragmentStreamRequestResult(requestedURI, physicalURI, buffer);
    }

    SmoothStreamingURI getExistingUri(final SmoothStreamingURI requestedURI) throws ContentException {
        // Play out exactly the audio that is requested when configured to do so
        if (requestedURI.isInitFragment()) {
            return requestedURI;
        } else if (requestedURI.isAudio() && mShouldConsumeExactAudioFragment) {
            Preconditions.checkNotNull(requestedURI.getQualityLevel(), "quality level cannot be null for audio");
            return requestedURI;
        } else {
            // Otherwise the best quality level present in the store is served, whatever quality
            // was requested.
            return mFragmentStore.getBestQualityAvailable(mContext, requestedURI);
        }
    }

    private void updatedUrisOnStateChanged() {
        // Every caller holds mMutex, and both cached URIs are written together under it.
        Preconditions.checkState(Thread.holdsLock(mMutex), "Every call to this should already have the mStateMutex lock.");
        Range<Integer> adjacentRange = null;
        long playheadPositionNanos = mContext.getState().getPlayPositionInNanos();
        try {
            final int chunkIndexAtCurrentPlayhead = mStreamIndex.getChunkIndexFromNanos(playheadPositionNanos);
            adjacentRange = mDownloadedChunks.getContainingRangeIgnoringQuality(chunkIndexAtCurrentPlayhead);

            // Handle the case where the playhead is currently at a gap boundary. If the next chunk
            // starts close enough to the playhead (within the playhead correction threshold)
            // then treat the range containing it as a valid adjacent range.
            if (adjacentRange == null && !mStreamIndex.isLastPlayableChunk(chunkIndexAtCurrentPlayhead)) {
                final long diff = Math.abs(playheadPositionNanos -
                        mStreamIndex.getChunkTimeInNanos(chunkIndexAtCurrentPlayhead + 1));
                if (diff <= mPlayheadCorrectionThreshold.getTotalNanoSeconds()) {
                    adjacentRange = mDownloadedChunks.getContainingRangeIgnoringQuality(chunkIndexAtCurrentPlayhead + 1);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            PlayerDLog.devf("PeriodView indexOutOfBounds, falling back to consumption head based chunk calculation, "
                    + "playhead in nanos: %d", playheadPositionNanos);
        } catch (IllegalArgumentException e) {
            PlayerDLog.errorf("Failed to update uris, exception: %s", e.getMessage());
        }

        // If the playhead lookup threw or found no range, live streams fall back to the range that
        // contains the consumption head.
        if (mContext.getSpecification().isLiveStream() && adjacentRange == null) {
            final int consumptionHeadIndex = mContext.getState().getConsumptionHead(mStreamIndex.getIndex());

            adjacentRange = mDownloadedChunks.getContainingRangeIgnoringQuality(consumptionHeadIndex);
        }

        if (adjacentRange != null) {
            mCachedEarliestExistingUri = createUriForChunk(adjacentRange.lowerEndpoint());
            mCachedLatestExistingUri = createUriForChunk(adjacentRange.upperEndpoint());
        } else {
            PlayerDLog.devf("Adjacent range is still null for %s stream", mStreamIndex.getType());
            for (CachedContentView.EntryTuple range : mDownloadedChunks.getRanges()) {
                PlayerDLog.devf("downloaded ranges: %s ", range.getValue());
            }
            // Null cached URIs make getDurationAfterPositionInNanos return 0. They also make
            // getNextRequest return null when the requested chunk is already downloaded.
            mCachedEarliestExistingUri = null;
            mCachedLatestExistingUri = null;
        }
    }
}
