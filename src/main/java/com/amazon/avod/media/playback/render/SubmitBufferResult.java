package com.amazon.avod.media.playback.render;

import com.google.common.base.MoreObjects;

/**
 * Value object for the render result.
 */
public class SubmitBufferResult {
    /**
     * This stays 0 until setBytesRead is called.
     */
    private int mBytesRead = 0;
    // -3 marks a release time that is not available
    private long mAdjustedReleaseTimeNs = -3L;

    /**
     * Gets the number of bytes read for submitting the buffer.
     * @return the number of bytes read for submitting the buffer.
     */
    public int getBytesRead() {
        return mBytesRead;
    }

    /**
     * Sets the number of bytes read for submitting the buffer.
     * @param bytesRead the number of bytes read for submitting the buffer.
     */
    public void setBytesRead(final int bytesRead) {
        mBytesRead = bytesRead;
    }

    /**
     * Gets the adjusted release time of buffer before it is rendered.
     * @return the adjusted release time of buffer before it is rendered.
     */
    public long getAdjustedReleaseTimeNs() {
        return mAdjustedReleaseTimeNs;
    }

    /**
     * Sets the adjusted release time for the buffer.
     * @param adjustedReleaseTimeNs the adjusted release time for the buffer.
     */
    public void setAdjustedReleaseTimeNs(final long adjustedReleaseTimeNs) {
        // Passing -3 marks the release time as not available again.
        mAdjustedReleaseTimeNs = adjustedReleaseTimeNs;
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(this)
                .add("bytesRead", mBytesRead)
                .add("adjustedReleaseTimeNs", mAdjustedReleaseTimeNs == -3L ?
                        "NOT_AVAILABLE" : Long.valueOf(mAdjustedReleaseTimeNs))
                .toString();
    }
}
