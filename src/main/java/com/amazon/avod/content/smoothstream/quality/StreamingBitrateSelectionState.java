/*
 * Mutable holder for everything a bitrate selection component reads for one quality decision. set
 * overwrites every field at once, so a single instance can be refilled before each decision, and
 * the getters only read it back. Stream and fragment type must be non-null, while the others may
 * be zero or null; the short set overload does exactly that.
 */
package com.amazon.avod.content.smoothstream.quality;

import com.amazon.avod.content.dash.quality.heuristic.FragmentType;
import com.amazon.avod.content.smoothstream.manifest.QualityLevel;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class StreamingBitrateSelectionState {

    private StreamIndex mStream;
    private long mBufferedContentInNanoseconds;
    private int mBandwidth;
    private QualityLevel mPreviousQuality;
    private int mChunkIndex;
    private int mTryCount;
    private StreamingState mStreamState;
    private FragmentType mFragmentType;

    /**
     * Updates the state with the given input.
     */
    public void set(@Nonnull final StreamIndex stream,
                    final long bufferedContentInNanoseconds,
                    final int bandwidth,
                    @Nullable final QualityLevel previousStreamState,
                    final int chunkIndex,
                    final int tryCount,
                    @Nullable final StreamingState streamState,
                    @Nonnull final FragmentType fragmentType) {
        Preconditions.checkNotNull(stream, "stream");
        mStream = Preconditions.checkNotNull(stream, "stream");
        mBufferedContentInNanoseconds = bufferedContentInNanoseconds;
        mBandwidth = bandwidth;
        // A null previous quality means no quality has been chosen yet.
        // StabilizingBitrateSelectionComponent accepts the suggestion in that case, while
        // RetryBitrateSelectionComponent requires a previous quality for any try count above zero.
        mPreviousQuality = previousStreamState;
        mChunkIndex = chunkIndex;
        // Zero marks the first attempt at a chunk; the retry component treats any larger value as
        // a retry.
        mTryCount = tryCount;
        mStreamState = streamState;
        mFragmentType = Preconditions.checkNotNull(fragmentType, "fragmentType");

    }

    /**
     * Provides minimal information to select a quality level. Useful if you don't need buffering
     * and bandwidth information.
     */
    public void set(final StreamIndex stream, final int chunkIndex, final FragmentType fragmentType) {
        set(stream, 0, 0, null, chunkIndex, 0, null, fragmentType);
    }

    @Nonnull
    public StreamIndex getStream() {
        // Non-null only after set has been called at least once.
        return mStream;
    }

    public long getBufferedContentInNanos() {
        return mBufferedContentInNanoseconds;
    }

    public int getBandwidth() {
        return mBandwidth;
    }

    @Nullable
    public QualityLevel getPreviousQuality() {
        return mPreviousQuality;
    }

    public int getChunkIndex() {
        return mChunkIndex;
    }

    public int getTryCount() {
        return mTryCount;
    }

    @Nonnull
    public FragmentType getFragmentType() {
        return mFragmentType;
    }

    @Nullable
    public StreamingState getStreamingState() {
        return mStreamState;
    }

}
