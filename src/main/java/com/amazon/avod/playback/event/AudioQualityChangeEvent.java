/*
 * Quality change event that adds the audio format to the bitrate and timestamp held by its base
 * class; the format is stored as given, with no null check.
 */
package com.amazon.avod.playback.event;

import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;

/**
 * An event indicating audio quality has changed.
 */
public class AudioQualityChangeEvent extends QualityChangeEvent {
    private final AudioFormat mAudioFormat;

    public AudioQualityChangeEvent(final TimeSpan eventTimeStamp, final int bitrate, final AudioFormat audioFormat) {
        super(eventTimeStamp, bitrate);
        this.mAudioFormat = audioFormat;
    }

    public AudioFormat getAudioFormat() {
        return mAudioFormat;
    }
}
