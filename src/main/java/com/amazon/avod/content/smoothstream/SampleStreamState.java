package com.amazon.avod.content.smoothstream;

/**
 * Shared by all SampleStreams of one factory. The offset starts at 0 and goes back to 0 on reset,
 * and volatile makes each write visible to reads on other threads.
 */
public class SampleStreamState {
    /** Additional A/V sync offset in nanoseconds. */
    private volatile long mAvSyncOffsetInNanoseconds = 0;
    
    /** 
     * Increment the internal {@link #mAvSyncOffsetInNanoseconds} by the given delta.
     */
    public void adjustAvSyncOffsetByNanoseconds(final long deltaInNanoseconds) {
        mAvSyncOffsetInNanoseconds += deltaInNanoseconds;
    }
    
    /** 
     * Get the AV sync offset set to this {@link SampleStreamState}.
     * 
     * @return the adjusted A/V sync offset in nanoseconds
     */
    public long getAvSyncOffsetInNanoseconds() {
        return mAvSyncOffsetInNanoseconds;
    }

    /** 
     * Reset the AV sync offset.
     */
    public void resetAvSyncOffset() {
        mAvSyncOffsetInNanoseconds = 0;
    }
}
