/*
 * Gzip-compresses a ByteBuffer or a String into a byte array and decompresses gzip bytes back into
 * a String, all held in memory. Decompression and the UTF-8 toString helper share one private loop
 * that drains a stream in 4096-byte chunks.
 */
package com.amazon.avod.util;

import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nonnull;

/**
 * A class to contain useful helper methods for serialization/deserialization and compression.
 */
public class SerializationUtils {
    private static final int BUFFER_SIZE = 4096;

    /**
     * Compresses a {@link ByteBuffer}
     * @param data The {@link ByteBuffer} which needs to be zipped
     * @return A byte array with a zip of what's contained in data
     * @throws IOException
     */
    public static @Nonnull byte[] gzipByteBufferToBytes(@Nonnull final ByteBuffer data)
            throws IOException {
        Preconditions.checkNotNull(data, "data");
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final GZIPOutputStream gos = new GZIPOutputStream(os);
        // Only the bytes from position to limit are written, offset by arrayOffset for sliced
        // buffers, and the buffer's position is not advanced; data.array() throws for direct or
        // read-only buffers.
        gos.write(data.array(), data.arrayOffset() + data.position(), data.remaining());
        // Closing finishes deflation and writes the gzip trailer; reading os before this would
        // return incomplete output.
        gos.close();

        final byte[] gzippedData = os.toByteArray();
        os.close();

        return gzippedData;
    }

    
    public static @Nonnull byte[] gzipStringToBytes(@Nonnull final Charset charset, @Nonnull final String string) throws IOException {
    	Preconditions.checkNotNull(charset, "charset");
        Preconditions.checkNotNull(string, "data");

        // The string length is only an initial capacity hint; the stream grows as needed.
        final ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
        final GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(string.getBytes(charset));
        gos.close();

        final byte[] gzippedData = os.toByteArray();
        os.close();

        return gzippedData;
    }
    
    public static @Nonnull String ungzipBytesToString(@Nonnull final Charset charset, @Nonnull final byte[] compressed) throws IOException {
    	Preconditions.checkNotNull(charset, "charset");
        Preconditions.checkNotNull(compressed, "compressed");
        final ByteArrayInputStream is = new ByteArrayInputStream(compressed);
        // The GZIPInputStream constructor reads the gzip header at once, so input that is not gzip
        // fails here with an IOException.
        final GZIPInputStream zis = new GZIPInputStream(is);
            
        // The charset must match the one used when compressing, otherwise characters decode
        // wrongly.
        final String uncompressedData = new String(toByteArray(zis), charset);
        zis.close();
        is.close();
        return uncompressedData;
    }
    
    private static byte[] toByteArray(final InputStream in) throws IOException {
        try (final ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // read returns -1 only at end of stream; e.g. 10000 decompressed bytes are copied as
            // 4096, 4096 and 1808.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
    
    /**
     * Reads src to its end and decodes it as UTF-8; src is left open for the caller to close.
     */
    public static String toString(final InputStream src) throws IOException {
    	return new String(toByteArray(src), StandardCharsets.UTF_8);
    }
}
