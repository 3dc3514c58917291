/*
 * Holds the outcome of one sample-adaption write as a mutable record that adapters fill through
 * set, which overwrites all six fields together and returns this for chaining.
 */
package com.amazon.avod.media.playback.util;

import com.amazon.avod.playback.PlaybackException;

import javax.annotation.Nullable;

/**
 * The status of an adaption (prepare for media codec) ByteBuffer operation.
 */
public class TrackAdaptionStatus {
    /**
     * Null after a successful write in the adapters here, and also before the first set.
     */
    @Nullable
    private PlaybackException.PlaybackError mPlaybackError;
    private long mBytesWritten;
    private long mFragmentBufferSize;
    private long mSrcBufferRemaining;
    private long mDstBufferRemaining;
    private long mNALSampleSize;

    @Nullable
    public PlaybackException.PlaybackError getError() {
        return mPlaybackError;
    }

    public long getFragmentBufferSize() {
        return mFragmentBufferSize;
    }

    public long getSrcBufferRemaining() {
        return mSrcBufferRemaining;
    }

    public long getDstBufferRemaining() {
        return mDstBufferRemaining;
    }

    public long getBytesWritten() {
        return mBytesWritten;
    }

    public long getNALSampleSize() {
        return mNALSampleSize;
    }

    /**
     * Fields a caller does not measure are passed as -1, as the adapters here do for the fragment
     * buffer size and the NAL sample size.
     */
    public TrackAdaptionStatus set(
            @Nullable final PlaybackException.PlaybackError error,
            final long bytesWritten,
            final long fragmentBufferSize,
            final long srcBufferRemaining,
            final long dtsBufferRemaining,
            final long nalSampleSize) {
        mPlaybackError = error;
        mBytesWritten = bytesWritten;
        mFragmentBufferSize = fragmentBufferSize;
        mSrcBufferRemaining = srcBufferRemaining;
        mDstBufferRemaining = dtsBufferRemaining;

        mNALSampleSize = nalSampleSize;

        return this;
    }
}
