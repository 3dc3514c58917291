/*
 * Possible outcomes of one attempt to read a sample.
 */
package com.amazon.avod.playback.sampling;

public enum SampleReadResult {
    SAMPLE_READY,
    NO_MORE_DATA,
    WAITING_FOR_IO,
    SAMPLE_LARGER_THAN_DESTINATION,
    NO_STREAM_AVAILABLE,
}
