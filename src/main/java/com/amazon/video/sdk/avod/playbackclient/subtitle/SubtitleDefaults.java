/*
 * Builds the default subtitle colors once at class load through toArgbColor, which swaps a color's
 * alpha for one derived from an opacity.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle;

import android.graphics.Color;

/**
 * Default subtitle colors (ARGB ints) and the color/opacity combination used by the presets:
 * white opaque text on a half-transparent gray background, with a transparent window.
 */
public final class SubtitleDefaults {
    public static final int TEXT_ARGB_COLOR = toArgbColor(Color.WHITE, 1.0f);
    public static final int BACKGROUND_ARGB_COLOR = toArgbColor(Color.GRAY, 0.5f);
    public static final int WINDOW_ARGB_COLOR = toArgbColor(Color.GRAY, 0.0f);

    private SubtitleDefaults() {
    }

    /**
     * Combines an RGB color with an opacity in [0, 1] into one ARGB int; the color's own alpha is
     * replaced. For example, white at 0.5 gives 0x80FFFFFF.
     */
    public static int toArgbColor(final int color, final float opacity) {
        // Out-of-range opacity is clamped, so 1.5 acts as 1.0 and -0.2 as 0.0.
        final float clamped = Math.max(0.0f, Math.min(1.0f, opacity));
        // Rounding rather than truncating: 0.5 gives 128 instead of 127.
        final int alpha = Math.round(clamped * 255);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
