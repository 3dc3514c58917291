/*
 * Marks the moment playback began buffering; it carries only its time stamp, which orders it among
 * the other points.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Data point recorded when playback starts buffering.
 */
public class BufferingDataPoint extends DataPoint {

    BufferingDataPoint(@Nonnull final TimeSpan timeStamp) {
        super(timeStamp);
    }
}
