/*
 * Parses a PlayReady header object once, at construction, and keeps both its raw bytes and its
 * Base64 text. The constructor walks the binary records to find the rights management header XML,
 * then pulls the key id out of that XML with a regular expression. Both factories end in the same
 * constructor, so every instance has its XML and key id resolved up front or left null. Byte
 * arrays are copied on the way in (fromBytes) and on the way out (asBytes), so callers cannot
 * change an instance.
 */
package com.amazon.avod.drm.playready;

import android.util.Base64;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A PlayReady header object (PRO): a little-endian length, a record count and records, of which
 * the rights management header record (type 1) holds the UTF-16LE WRMHEADER XML with the key id.
 */
public final class PlayReadyHeader {
    private static final int RIGHTS_MANAGEMENT_HEADER_RECORD = 1;
    /**
     * Group 1 is a VALUE attribute on a paired <KID> element, group 2 is that element's text, and
     * group 3 is a VALUE attribute on a self-closing <KID/>.
     */
    private static final Pattern KID_PATTERN = Pattern.compile("<KID[^>]*?(?:VALUE=\"([^\"]+)\"[^>]*)?>([^<]*)</KID>|<KID[^>]*VALUE=\"([^\"]+)\"[^>]*/>");
    private static final String PLAYREADY_URI_FORMAT = "playready://%s.playready";

    private final byte[] mHeaderBytes;
    private final String mBase64;
    @Nullable
    private final String mWrmHeaderXml;
    @Nullable
    private final String mKeyIdBase64;

    private PlayReadyHeader(@Nonnull final byte[] headerBytes, @Nonnull final String base64) {
        mHeaderBytes = headerBytes;
        mBase64 = base64;
        // The XML is read first because the key id is taken only from it; a header without a type
        // 1 record ends up with no key id.
        mWrmHeaderXml = readWrmHeader(headerBytes);
        mKeyIdBase64 = mWrmHeaderXml == null ? null : readKeyId(mWrmHeaderXml);
    }

    /**
     * @param base64 the Base64 encoded PlayReady header object
     * @throws IllegalArgumentException if the value is not valid Base64
     */
    @Nonnull
    public static PlayReadyHeader fromBase64(@Nonnull final String base64) {
        // An empty or null string is rejected before decoding; invalid Base64 makes Base64.decode
        // throw IllegalArgumentException.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(base64), "base64 header is empty");
        return new PlayReadyHeader(Base64.decode(base64, Base64.DEFAULT), base64);
    }

    @Nonnull
    public static PlayReadyHeader fromBytes(@Nonnull final byte[] headerBytes) {
        Preconditions.checkNotNull(headerBytes, "headerBytes");
        // The stored copy is cloned so later changes to the caller's array do not reach this
        // instance; the Base64 text is built without line wrapping.
        return new PlayReadyHeader(headerBytes.clone(), Base64.encodeToString(headerBytes, Base64.NO_WRAP));
    }

    @Nonnull
    public String asBase64() {
        return mBase64;
    }

    @Nonnull
    public byte[] asBytes() {
        // A copy is returned so callers cannot change the parsed bytes.
        return mHeaderBytes.clone();
    }

    /**
     * @return the Base64 key id from the WRMHEADER, null if the header names none
     */
    @Nullable
    public String getKeyIdBase64() {
        return mKeyIdBase64;
    }

    @Nullable
    public String getWrmHeaderXml() {
        return mWrmHeaderXml;
    }

    /**
     * @return the license store URI of the licenses bound to this header's key id, in the form
     *         the DRM framework removes rights by ("playready://{keyId}.playready").
     */
    @Nonnull
    public String getPlayreadyUriFromKeyID() {
        return String.format(Locale.US, PLAYREADY_URI_FORMAT, Strings.nullToEmpty(mKeyIdBase64));
    }

    @Nullable
    private static String readWrmHeader(@Nonnull final byte[] headerBytes) {
        // PRO layout: uint32 length, uint16 record count, then per record uint16 type, uint16 length, data.
        if (headerBytes.length < 6) {
            // Fewer than 6 bytes cannot hold the 4-byte length plus the 2-byte record count.
            return null;
        }
        final ByteBuffer buffer = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
        // The declared total length is skipped without being checked against the array size.
        buffer.getInt();
        // The mask reads the 16-bit count as unsigned, so 0xFFFF gives 65535 instead of -1.
        final int recordCount = buffer.getShort() & 0xFFFF;
        // The loop stops early once fewer than 4 bytes remain, since a record's type and length
        // need 4 bytes.
        for (int i = 0; i < recordCount && buffer.remaining() >= 4; i++) {
            final int type = buffer.getShort() & 0xFFFF;
            final int length = buffer.getShort() & 0xFFFF;
            if (length > buffer.remaining()) {
                // A record longer than the bytes left means the data is truncated, and null is
                // returned instead of reading past the end.
                return null;
            }
            if (type == RIGHTS_MANAGEMENT_HEADER_RECORD) {
                // Only the first type 1 record is decoded, starting at the current buffer
                // position.
                return new String(headerBytes, buffer.position(), length, StandardCharsets.UTF_16LE);
            }
            // Other record types are skipped by their declared length.
            buffer.position(buffer.position() + length);
        }
        return null;
    }

    @Nullable
    private static String readKeyId(@Nonnull final String wrmHeaderXml) {
        final Matcher matcher = KID_PATTERN.matcher(wrmHeaderXml);
        if (!matcher.find()) {
            return null;
        }
        // The first non-blank group wins, trimmed: for <KID VALUE="abc"></KID> that is group 1
        // ("abc"); for <KID>abc=</KID> it is group 2; only the first <KID> match is used.
        for (int group = 1; group <= matcher.groupCount(); group++) {
            final String value = matcher.group(group);
            if (!Strings.isNullOrEmpty(value) && !value.trim().isEmpty()) {
                return value.trim();
            }
        }
        return null;
    }

    @Override
    public boolean equals(final Object o) {
        // Equality and the hash follow the Base64 text, so two headers are equal only when their
        // Base64 strings match exactly.
        return this == o || (o instanceof PlayReadyHeader && mBase64.equals(((PlayReadyHeader) o).mBase64));
    }

    @Override
    public int hashCode() {
        return mBase64.hashCode();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "PlayReadyHeader[keyId=%s]", mKeyIdBase64);
    }
}
