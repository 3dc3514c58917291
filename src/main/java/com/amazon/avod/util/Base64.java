/*
 * Wraps java.util.Base64: encoding uses the basic encoder, decoding uses the lenient MIME decoder,
 * and decoding failures become IOException.
 */
package com.amazon.avod.util;

import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Standard (RFC 4648) Base64 encoding and decoding, with padding and without line breaks.
 */
public final class Base64 {
    private Base64() {
    }

    /**
     * @return the Base64 text of the bytes
     */
    @Nonnull
    public static String encodeBytes(@Nonnull final byte[] bytes) {
        // The basic encoder pads with '=' and never inserts line breaks; a null array fails the
        // check with NullPointerException.
        return java.util.Base64.getEncoder().encodeToString(Preconditions.checkNotNull(bytes, "bytes"));
    }

    /**
     * Decodes Base64 text; line breaks and other whitespace in it are skipped.
     *
     * @throws IllegalArgumentException when the text is no Base64
     */
    @Nonnull
    public static byte[] decode(@Nonnull final String encoded) throws IOException {
        Preconditions.checkNotNull(encoded, "encoded");
        try {
            // The MIME decoder skips line separators and any other character outside the Base64
            // alphabet.
            return java.util.Base64.getMimeDecoder().decode(encoded);
        } catch (final IllegalArgumentException e) {
            // Malformed input, such as bad padding, reaches callers as an IOException with the
            // decoder's exception as its cause.
            throw new IOException("Invalid Base64 data", e);
        }
    }
}
