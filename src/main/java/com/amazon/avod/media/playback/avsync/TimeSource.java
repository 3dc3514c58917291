package com.amazon.avod.media.playback.avsync;

/**
 * A monotonic source of time, in microseconds, that a {@link MediaClock} advances with. The audio
 * pipeline offers one backed by its audio output, so video frames follow what is heard.
 */
public interface TimeSource {
    /**
     * @return the current time of this source in microseconds; only differences between two
     * readings are meaningful.
     */
    long getCurrentTimeUs();
}
