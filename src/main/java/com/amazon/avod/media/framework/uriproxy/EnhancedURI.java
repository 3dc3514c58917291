package com.amazon.avod.media.framework.uriproxy;

import android.text.TextUtils;

import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class to wrap a URI and additional indexing information.
 * <P>
 * Based on desired behavior, some URIs could map to the same identity. The below are examples:
 * <br>
 * Abr - two identical URI for same item at differing bitrates. Thus, bitrate is metadata about URI
 * Histo - two distinct URI, but should be considered same identity for Histo-API to work properly.
 * DrmWvClient - two different URI request through same DrmWvClient
 */
public class EnhancedURI {
    /**
     * {@link URI} the URI the represent this item.
     */
    @Nonnull
    private final URI mURI;

    /**
     * {@link String} the identifier to use for this item.
     */
    @Nonnull
    private final String mIdentifier;

    /**
     * Constructs an {@link EnhancedURI}.
     *
     * @param uri {@link URI} that represent this item.
     */
    public EnhancedURI(@Nonnull final URI uri) {
        // With no identifier, the hash code of the URI becomes the identifier.
        this(uri, null);
    }

    /**
     * Constructs an {@link EnhancedURI}.
     *
     * @param uri {@link URI} that represent this item.
     * @param identifier {@link String} the identifier to use for this item.
     */
    public EnhancedURI(@Nonnull final URI uri, @Nullable final String identifier) {
        // A null uri throws NullPointerException with the message "URI".
        mURI = Preconditions.checkNotNull(uri, "URI");
        if (TextUtils.isEmpty(identifier)) {
            // An empty or null identifier falls back to the decimal hash code of the URI. URIs
            // with equal hash codes therefore share an identifier, and so the same cached file
            // name.
            mIdentifier = Integer.toString(uri.hashCode());
        } else {
            mIdentifier = identifier;
        }
    }

    /**
     * @return Return a {@link URI} that can be used to access this item.
     */
    @Nonnull
    public URI getURI() {
        return mURI;
    }

    /**
     * @return the identifier that uniquely identifies this {@link EnhancedURI}.
     */
    @Nonnull
    public String getIdentifier() {
        return mIdentifier;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public String toString() {
        // A fixed locale keeps the "uri-identifier" text the same whatever the device locale is.
        return String.format(Locale.ENGLISH, "%s-%s", mURI, mIdentifier);
    }
}
