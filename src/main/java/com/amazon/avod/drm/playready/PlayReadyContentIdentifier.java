/*
 * Bundles a title id, its PlayReady header and the key id a license for it must carry into one
 * immutable value. The key id is fixed once in the constructor: an explicit value wins, otherwise
 * the header's own key id is copied in. The Base64 constructor parses the header through
 * PlayReadyHeader.fromBase64 and always takes that fallback. Equality and hashing cover all three
 * fields, so instances can serve as map keys.
 */
package com.amazon.avod.drm.playready;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Identifies the content a PlayReady license is requested for: the title, its PlayReady header and
 * the key id the license must carry.
 */
public final class PlayReadyContentIdentifier {
    private final String mTitleId;
    private final PlayReadyHeader mHeader;
    @Nullable
    private final String mKeyId;

    /**
     * @param titleId the title the license is for
     * @param header the PlayReady header of the content
     * @param keyId the key id the license must carry (e.g. the persisted key id of an offline
     *              license); when null, the key id named by the header is used.
     */
    public PlayReadyContentIdentifier(@Nonnull final String titleId,
            @Nonnull final PlayReadyHeader header,
            @Nullable final String keyId) {
        mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        mHeader = Preconditions.checkNotNull(header, "header");
        // A null or empty keyId falls back to the header's key id, which is itself null when the
        // header names none, so mKeyId can still be null.
        mKeyId = Strings.isNullOrEmpty(keyId) ? header.getKeyIdBase64() : keyId;
    }

    public PlayReadyContentIdentifier(@Nonnull final String titleId, @Nonnull final String base64Header) {
        // No explicit key id is passed here, so the key id always comes from the parsed header.
        this(titleId, PlayReadyHeader.fromBase64(base64Header), null);
    }

    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    @Nonnull
    public PlayReadyHeader getHeader() {
        return mHeader;
    }

    @Nullable
    public String getKeyId() {
        return mKeyId;
    }

    /**
     * @return the Base64 key id that the header names, null if it names none
     */
    @Nullable
    public String getKeyIdBase64() {
        // Reads the header on every call and ignores any explicit key id given to the constructor,
        // so it can differ from getKeyId().
        return mHeader.getKeyIdBase64();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayReadyContentIdentifier)) {
            return false;
        }
        final PlayReadyContentIdentifier that = (PlayReadyContentIdentifier) o;
        // Two identifiers with the same title and header but different explicit key ids are not
        // equal.
        return mTitleId.equals(that.mTitleId) && mHeader.equals(that.mHeader) && Objects.equal(mKeyId, that.mKeyId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mTitleId, mHeader, mKeyId);
    }

    @Override
    public String toString() {
        // The header is left out of the text; only the title and the resolved key id appear.
        return String.format(Locale.US, "PlayReadyContentIdentifier[titleId=%s, keyId=%s]", mTitleId, mKeyId);
    }
}
