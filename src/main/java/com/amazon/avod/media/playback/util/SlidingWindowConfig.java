/*
 * Read-only settings pair: a non-null window length and an int event count, with no range checks
 * made at this level.
 */
package com.amazon.avod.media.playback.util;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Configuration of a {@link SlidingWindowEventTracker}: how far back events count, and how many
 * events within that window trip the threshold.
 */
public interface SlidingWindowConfig {
    @Nonnull
    TimeSpan getSlidingWindowLength();

    int getSlidingWindowThreshold();
}
