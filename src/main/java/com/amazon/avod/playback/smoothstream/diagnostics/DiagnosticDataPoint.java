/*
 * Holds the download figures of one fragment: bitrate, optional bitrate cap and its description,
 * instant and averaged download rate, buffer times, time to first byte, and the fragment and
 * stream types. All fields are final and set once in the package-private constructor, so only this
 * package creates these points.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.content.dash.quality.heuristic.FragmentType;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Data point recorded for each downloaded fragment: its bitrate, the bitrate cap in force, the download rates and
 * the buffer position.
 */
public class DiagnosticDataPoint extends DataPoint {

    private final int mBitrate;
    /**
     * Absent when no cap applied; the description is a separate Optional, and nothing checks that
     * it is present only together with the cap.
     */
    private final Optional<Integer> mBitrateCap;
    private final Optional<String> mBitrateCapDescription;
    private final long mDownloadRate;
    private final long mAverageDownloadRate;
    /**
     * Both buffer times and the time to first byte are kept in nanoseconds.
     */
    private final long mTimeFromBufferInNanos;
    private final long mTimeToBufferInNanos;
    /**
     * Fragment and stream type are stored without null checks and are not annotated Nonnull like
     * the Optionals.
     */
    private final FragmentType mFragmentType;
    private final StreamType mStreamType;
    private final long mTimeToFirstByteInNanos;

    /**
     * Order and equality come only from the time stamp, so two fragments recorded at the same
     * nanosecond, say one audio and one video, count as one in a TreeSet and the second is
     * dropped.
     */
    DiagnosticDataPoint(@Nonnull final TimeSpan timeStamp, final int bitrate, @Nonnull final Optional<Integer> bitrateCap,
            @Nonnull final Optional<String> bitrateCapDescription, final long downloadRate, final long averageDownloadRate,
            final long timeFromBufferInNanos, final long timeToBufferInNanos, final FragmentType fragmentType,
            final StreamType streamType, final long timeToFirstByteInNanos) {
        super(timeStamp);
        mBitrate = bitrate;
        mBitrateCap = bitrateCap;
        mBitrateCapDescription = bitrateCapDescription;
        mDownloadRate = downloadRate;
        mAverageDownloadRate = averageDownloadRate;
        mTimeFromBufferInNanos = timeFromBufferInNanos;
        mTimeToBufferInNanos = timeToBufferInNanos;
        mFragmentType = fragmentType;
        mStreamType = streamType;
        mTimeToFirstByteInNanos = timeToFirstByteInNanos;
    }

    public int getBitrate() {
        return mBitrate;
    }

    @Nonnull
    public Optional<Integer> getBitrateCap() {
        return mBitrateCap;
    }

    @Nonnull
    public Optional<String> getBitrateCapDescription() {
        return mBitrateCapDescription;
    }

    /**
     * @return The download rate of the fragment in bits per second.
     */
    public long getDownloadRate() {
        return mDownloadRate;
    }

    /**
     * @return The averaged download rate in bits per second.
     */
    public long getAverageDownloadRate() {
        return mAverageDownloadRate;
    }

    public long getTimeFromBufferInNanos() {
        return mTimeFromBufferInNanos;
    }

    public long getTimeToBufferInNanos() {
        return mTimeToBufferInNanos;
    }

    public FragmentType getFragmentType() {
        return mFragmentType;
    }

    public StreamType getStreamType() {
        return mStreamType;
    }

    public long getTimeToFirstByteInNanos() {
        return mTimeToFirstByteInNanos;
    }
}
