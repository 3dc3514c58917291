package com.amazon.avod.playback.sampling.mp4;

import com.amazon.avod.media.framework.error.MediaException;

import javax.annotation.Nonnull;

/**
 * Fragment parser
 *
 */
@Deprecated
public interface FragmentParser {
    /**
     * Parse the supplied fragment header+data (the moof/mdat boxes)
     */
    @Nonnull
    Fragment parse(byte[] chunk, int offset, int length) throws MediaException;

    /**
     * @return true if the given data looks like it could be a media segment for a fragmented MP4 (moof/mdat boxes).
     */
    boolean validate(byte[] chunk, int offsetInChunk, int numBytesInChunk, boolean isByteRangeRequest) throws MediaException;

    /**
     * Clean up any resources
     */
    void release();
}
