/*
 * Marks a failed fragment download at its time stamp and keeps the fragment's bitrate, which
 * DiagnosticToastView prints in bits per second.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Data point recorded when a fragment download fails, with the bitrate of the fragment.
 */
public class ErrorDataPoint extends DataPoint {

    private final int mBitrate;

    ErrorDataPoint(@Nonnull final TimeSpan timeStamp, final int bitrate) {
        super(timeStamp);
        mBitrate = bitrate;
    }

    public int getBitrate() {
        return mBitrate;
    }
}
