/*
 * Kinds of media a sample can carry; SampleHolder stores one per sample.
 */
package com.amazon.avod.playback.sampling;

public enum SampleType {
    AUDIO_SAMPLE,
    VIDEO_SAMPLE,
    SUBTITLE_SAMPLE,
}
