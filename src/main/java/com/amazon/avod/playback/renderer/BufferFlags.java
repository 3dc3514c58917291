/*
 * Constants and a helper for the int flag word sent with each sample. `CODEC_CONFIG` and
 * `END_OF_STREAM` reuse the platform's values, and `HAS_METADATA` is one extra bit.
 */
package com.amazon.avod.playback.renderer;

import android.media.MediaCodec;

/**
 * Flags submitted with each sample to the native renderer: a bit set of the codec-config and
 * end-of-stream markers (the values of the matching {@link MediaCodec} buffer flags) and a bit that
 * tells the native side that crypto metadata follows the sample data.
 */
public final class BufferFlags {
    public static final int NONE = 0;
    public static final int CODEC_CONFIG = MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
    public static final int END_OF_STREAM = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
    /**
     * A single bit, so it can be OR-ed with the other flags.
     */
    public static final int HAS_METADATA = 0x10;

    private BufferFlags() {
    }

    /**
     * @param hasMetadata whether crypto metadata was appended after the sample data
     * @return the flags of an ordinary sample
     */
    public static int getFlags(final boolean hasMetadata) {
        // Only ever returns `NONE` or `HAS_METADATA`. The codec-config and end-of-stream bits are
        // never set here.
        return hasMetadata ? HAS_METADATA : NONE;
    }
}
