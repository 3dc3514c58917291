/*
 * Saves a stream's download progress as a serialized stat file in the content store and turns
 * stored stat files back into a cached content view. initialize must supply the session context
 * and stream index before checkpoint or rebuild is called, since both read those fields unchecked.
 * checkpoint works out how far the stream is contiguously downloaded from the start, throttles
 * writes with a counter and modulus, and hands each write to the executor. Rebuilding reads one
 * stat file for a single-period manifest, or one per period for a multi-period manifest, and marks
 * the recovered chunk ranges at the default quality level.
 */
package com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.DownloadStoreType;
import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.downloading.progressive.SerializableStreamStatus;
import com.amazon.avod.content.smoothstream.PeriodAwareStreamIndex;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.PeriodView;
import com.amazon.avod.content.smoothstream.manifest.RefreshableStreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.singlefile.SingleFileStoreUtils;
import com.amazon.avod.content.smoothstream.streamstate.CachedContentView;
import com.amazon.avod.media.framework.memory.ByteBufferInputStream;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.collect.Sets;
import com.google.common.io.Closeables;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Checkpoint policy that persists the stream status as stat files in the content store.
 */
public class StatFileCheckpointPolicy implements CheckpointPolicy {

    private ContentSessionContext mContext;
    private StreamIndex mStreamIndex;
    /**
     * Number of checkpoint calls per write; it starts at 1, so every call writes until it is
     * changed.
     */
    private int mCheckpointModulus;
    /**
     * Calls counted since the last scheduled write.
     */
    private int mCheckpointCounter;
    private final SmoothStreamingContentStore mContentStore; 
    private final ExecutorService mExecutor;
    private final DefaultQualityConfiguration mDefaultQualityConfiguration;
    /**
     * When true, a single-file multi-period rebuild shifts a period's range by its start chunk
     * only if the saved chunk count matches the period's span.
     */
    private final boolean mShouldEnforceFragmentCountMatching;
    

    public StatFileCheckpointPolicy(@Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final ExecutorService executor,
            @Nonnull final DefaultQualityConfiguration defaultQualityConfiguration,
            final boolean shouldEnforceFragmentCountMatching) {
        mCheckpointModulus = 1;
        mCheckpointCounter = 0;
        //content store holds the interface to load and save the status file.
        mContentStore = contentStore;
        mExecutor = executor;
        mDefaultQualityConfiguration = defaultQualityConfiguration;
        mShouldEnforceFragmentCountMatching = shouldEnforceFragmentCountMatching;
    }

    public StatFileCheckpointPolicy(@Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final ExecutorService executor,
            @Nonnull final DefaultQualityConfiguration defaultQualityConfiguration) {
        this(contentStore, executor, defaultQualityConfiguration, 
                AuxiliaryCardsConfig.getInstance().shouldEnforceStrictFragmentMatchForProgressiveDownloads());
    }

    public void setCheckpointModulus(final int checkpointModulus) {
        // Zero or a negative value throws IllegalStateException and leaves the previous modulus in
        // place.
        Preconditions.checkState(checkpointModulus > 0, "Invalid checkpoint modulus!");
        mCheckpointModulus = checkpointModulus;
    }

    public void initialize(ContentSessionContext context, StreamIndex index) {
        mContext = context;
        mStreamIndex = index;
    }

    /**
     * @see CheckpointPolicy#checkpoint(StreamType, CachedContentView, SmoothStreamingURI)
     */
    @Override
    public void checkpoint(StreamType streamType, CachedContentView contentView, SmoothStreamingURI uri) {
        Preconditions.checkNotNull(contentView);

        // An empty view has nothing to save, so the call returns without advancing the counter.
        if (contentView.isEmpty()) {
            PlayerDLog.warnf("(non-fatal) StreamState for stream %s is empty; skipping checkpoint", mStreamIndex.getType());
            return;
        }

        // Find the range that contains the chunk at timecode 0 (the first point to play from).
        final Range<Integer> containingRange =
                contentView.getContainingRangeIgnoringQuality(mStreamIndex.getChunkIndexFromNanos(0L));
        
        // Without a range covering chunk 0, progress can't be given as a count from the start, so
        // nothing is written and the counter is not advanced.
        if (containingRange == null) {
            PlayerDLog.warnf("(non-fatal) StreamState for stream %s does not contain a range with a chunk at timecode"
                    + " 0; skipping checkpoint", mStreamIndex.getType());
            return;
        }

        // Only the range starting at chunk 0 counts, so chunks downloaded after a gap are not
        // recorded.
        final SerializableStreamStatus streamStatus 
                = new SerializableStreamStatus(mStreamIndex.getNumChunks(), containingRange.upperEndpoint());
        
        // The counter is pre-incremented and the call returns until it reaches the modulus, unless
        // the last chunk is done. With modulus 5 and 100 chunks, four calls ending at chunk 40
        // return early and the fifth writes; a call ending at chunk 99 writes at once, since 99 +
        // 1 is not below 100.
        if (++mCheckpointCounter < mCheckpointModulus && streamStatus.getLastDownloaded() + 1 < streamStatus.getTotalChunks()) {
            return;
        }
        // The reset happens before the write runs, so a failed write still starts a new count.
        mCheckpointCounter = 0;

        // The write runs on the executor so the caller does not wait on storage; the already-built
        // status is captured, so later calls don't alter it.
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ByteArrayInputStream serializedStatus = null;
                try {
                    serializedStatus =
                            new ByteArrayInputStream(streamStatus.serialize());

                    final int length = serializedStatus.available();

                    // The stat file is stored under the asset id of the URI's stream and chunk
                    // index, so the URI must be non-null whenever a write is scheduled.
                    mContentStore.storeStatFile(mContext, mStreamIndex, serializedStatus, length,
                            SingleFileStoreUtils.getAssetId(uri.getStream(), uri.getChunkIndex()));

                } catch (final ContentException  e) {
                    // The failure is logged and dropped; the next write that passes the throttle
                    // tries again.
                    PlayerDLog.warnf("(non-fatal) Failed to checkpoint streamState for stream %s...", mStreamIndex.getType());
                } finally {
                    Closeables.closeQuietly(serializedStatus);
                }
            }
        });
    }

    @Override
    public CachedContentView rebuildFromCheckpoint(StreamType streamType) throws ContentException {
        // The manifest picks the layout: multi-period content has a stat file per period, while
        // single-period content has one looked up without an asset id.
        if (mContext.getManifest().isMultiPeriod()) {
            return rebuildFromCheckpointForMultiPeriod();
        } else {
            return rebuildFromCheckpointForSinglePeriod();
        }
    }

    @Nonnull private CachedContentView rebuildFromCheckpointForSinglePeriod() {
        final CachedContentView model = new CachedContentView();
        
        // With no stat file the empty view is returned, so the stream is treated as having nothing
        // downloaded.
        if (mContentStore.isStatFileAvailable(mContext, mStreamIndex, null)) {
            ByteBuffer statusBuffer = null;
            ByteBufferInputStream statusStream = null;
            try {
                statusBuffer = mContentStore.loadStatFile(mContext, mStreamIndex, null);
                statusStream = new ByteBufferInputStream(statusBuffer);
                final SerializableStreamStatus status = SerializableStreamStatus.deserialize(statusStream);
                final int lastDownloadedIndex = status.getLastDownloaded();

                // A saved last index of 41 gives the closed range [0, 41], all marked at the
                // stream's default quality level.
                final Range<Integer> bookEnd = Range.closed(0, lastDownloadedIndex);
                PlayerDLog.logf("Rebuilding stream %s from checkpointed state %s", mStreamIndex.getType(), bookEnd);
                model.initialize(bookEnd, mDefaultQualityConfiguration.getDefaultQualityLevel(mContext, mStreamIndex));
            } catch (final ContentException e) {
                PlayerDLog.warnf("(non-fatal) Failed to read checkpointed streamState for stream %s...", mStreamIndex.getType());
            } finally {
                // The buffer is handed back even on failure; it is still null if loading threw
                // first.
                mContentStore.releaseBuffer(mContext.getSessionType(), statusBuffer);
                Closeables.closeQuietly(statusStream);
            }
        }
        
        return model;
    }

    @Nonnull private CachedContentView rebuildFromCheckpointForMultiPeriod() throws ContentException {
        final PeriodAwareStreamIndex compoundStreamIndex;
        
        // A refreshable index is unwrapped to its current index, which must be period-aware or the
        // cast throws ClassCastException.
        if (mStreamIndex instanceof RefreshableStreamIndex) {
            compoundStreamIndex = (PeriodAwareStreamIndex) ((RefreshableStreamIndex) mStreamIndex).getCurrent();
        } else if (mStreamIndex instanceof PeriodAwareStreamIndex) {
            compoundStreamIndex = (PeriodAwareStreamIndex) mStreamIndex; 
        } else {
            // Any other index type can't be split into periods, so the rebuild fails with a
            // ContentException.
            throw new ContentException(ContentException.ContentError.UNKNOWN_ERROR, String.format(Locale.US,
                    "Unsupported stream index class %s for "
                    + "rebuilding multi period checkpoint!", mStreamIndex.getClass().getSimpleName()));
        }

        final CachedContentView models = new CachedContentView();
        ByteBuffer buffer = null;
        ByteBufferInputStream inputStream = null;

        //The index is multi period, so we iterate through all periods within that index.
        for (final PeriodView.Period period : compoundStreamIndex.getPeriodView().getPeriods()) {
            final StreamIndex streamIndex = period.getStreamIndex();
            // Each period's stat file is keyed by the asset id of chunk 0 of that period's own
            // stream index.
            final String assetId = SingleFileStoreUtils.getAssetId(streamIndex, 0);
            if (mContentStore.isStatFileAvailable(mContext, streamIndex, assetId)) {
                // Don't release the previous period's buffer again if loading fails.
                buffer = null;
                inputStream = null;
                try {
                    buffer = mContentStore.loadStatFile(mContext, streamIndex, assetId);
                    inputStream = new ByteBufferInputStream(buffer);
                    final SerializableStreamStatus status = SerializableStreamStatus.deserialize(inputStream);
                    final int lastDownloadedIndex = status.getLastDownloaded();
                    // Periods share one virtual chunk numbering, and a period's recovered range
                    // starts at its first virtual index.
                    final int startChunk = period.getVirtualIndexRange().lowerEndpoint();

                    int fileDownloadOffset = 0;
                    // In single-file stores the saved last index is taken as relative to the
                    // period and shifted by its start; under strict matching only when the
                    // period's virtual span equals the saved total. A period over [200, 300) with
                    // total 100 and last index 49 yields [200, 249]; without the shift the saved
                    // index is the upper end as is.
                    if ((mContext.getDownloadStoreType() == DownloadStoreType.SINGLE_FILE) && (
                            !mShouldEnforceFragmentCountMatching || Math
                                  .max(0, period.getVirtualIndexRange().upperEndpoint() - period.getVirtualIndexRange().lowerEndpoint())
                                  == Math.max(0, status.getTotalChunks()))) {
                        fileDownloadOffset = startChunk;
                    }

                    final Range<Integer> bookEnd = Range.closed(startChunk, lastDownloadedIndex + fileDownloadOffset);

                    PlayerDLog.logf("Rebuilding stream %s from checkpointed state %s", streamIndex.getType(), bookEnd);

                    final DefaultQualityConfiguration qC = mDefaultQualityConfiguration;
                    // The first period with a readable file initializes the view and later ones
                    // add to it, so periods lacking a stat file leave gaps.
                    if (models.isInitialized()) {
                        models.addRange(bookEnd, qC.getDefaultQualityLevel(mContext, streamIndex));
                    } else {
                        models.initialize(bookEnd, qC.getDefaultQualityLevel(mContext, streamIndex));
                    }
                } catch (final ContentException e) {
                    // One bad period is logged and skipped, and the remaining periods are still
                    // rebuilt.
                    PlayerDLog.warnf("(non-fatal) Failed to read checkpointed streamState for stream %s...", streamIndex.getType());
                } finally {
                    mContentStore.releaseBuffer(mContext.getSessionType(), buffer);
                    Closeables.closeQuietly(inputStream);
                }
            }
        }
        return models;
    }

    @Override
    public Set<SmoothStreamingURI> rebuildInitFragmentsFromCheckpoint(StreamType type) {
        // Init fragment references are not kept by this policy, so a new empty set is returned and
        // checkpointInitFragments discards its input.
        return Sets.newHashSet();
    }

    @Override
    public void checkpointInitFragments(StreamType streamType, Set<SmoothStreamingURI> initFragments) {
    }
}
