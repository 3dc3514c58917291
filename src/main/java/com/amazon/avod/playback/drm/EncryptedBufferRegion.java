package com.amazon.avod.playback.drm;

import java.util.Locale;

/**
 * Stores the encrypted buffer information.
 */
public class EncryptedBufferRegion {
    private int mOffset;
    private int mlength;

    /**
     * Constructor of EncryptedBufferRegion.
     *
     * @param offset The offset of the encrypted buffer.
     * @param length The length of the encrypted buffer.
     */
    public EncryptedBufferRegion(final int offset, final int length) {
        this.mOffset = offset;
        this.mlength = length;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLength() {
        return mlength;
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII on every device locale, e.g. "[Offset: 16 Length:
        // 4096]".
        return String.format(Locale.US, "[Offset: %d Length: %d]", getOffset(), getLength());
    }
}
