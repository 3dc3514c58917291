package com.amazon.avod.playback.sampling.mp4;

import com.amazon.avod.playback.sampling.SampleEncryptionInfo;

import java.nio.ByteBuffer;

/**
 * A simplified view of the ISO BMFF structure. This is ultimately produced by parsing the sample data and
 * the moof/mdat boxes that appear as the fragment header before the sample data.
 *
 */
@Deprecated
public interface Fragment {
    /**
     * @return The number of samples in this fragment
     */
    int getSampleCount();

    /**
     * @return a buffer containing the data of the given sample
     */
    ByteBuffer getSampleData(final int sampleIndex);

    /**
     * @return info about encryption that applies to the given sample
     */
    SampleEncryptionInfo getEncryptionInfo(final int index);

    /**
     * @param sampleIndex index of the sample for which presentation duration is sought
     * @return the duration of the sample
     */
    long getSampleDuration(final int sampleIndex);

    /**
     * @param sampleIndex
     * @return true if the sample at the given index in this Fragment is a sample for decoder
     *         refresh
     */
    boolean isSampleRandomAccessPoint(final int sampleIndex);

    /**
     * @param sampleIndex
     * @return presentation time in mp4 timescale
     */
    long getPresentationTime(final int sampleIndex);

    /**
     * @param sampleIndex
     * @return size of sample in bytes
     */
    long getSampleSize(final int sampleIndex);

    /**
     * Call when you are done with the fragment so that resources may be released.
     */
    void release();
}
