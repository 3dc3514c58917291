/*
 * Snaps any integer percent onto the 50..200 ladder in 25-point steps, clamping before rounding.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

/**
 * Brings a stored or requested subtitle text size (font scale in percent) onto a supported size:
 * clamped to {@link #MIN_TEXT_SIZE_PERCENT}..{@link #MAX_TEXT_SIZE_PERCENT} and rounded to the
 * nearest {@link #TEXT_SIZE_STEP_PERCENT} step.
 */
class SubtitleTextSizeRationalizer {
    static final int MIN_TEXT_SIZE_PERCENT = 50;
    static final int MAX_TEXT_SIZE_PERCENT = 200;
    static final int TEXT_SIZE_STEP_PERCENT = 25;

    int rationalize(final int textSizeInPercent) {
        final int clamped = Math.max(MIN_TEXT_SIZE_PERCENT, Math.min(MAX_TEXT_SIZE_PERCENT, textSizeInPercent));
        // Both bounds are multiples of 25, so rounding after the clamp stays in range: 130 gives
        // 5.2 steps, rounds to 5 and returns 125, while 63 gives 2.52 and returns 75.
        return Math.round(clamped / (float) TEXT_SIZE_STEP_PERCENT) * TEXT_SIZE_STEP_PERCENT;
    }
}
