/*
 * Pairs a fragment's downloaded bytes with the URI that was requested and the URI that answered,
 * kept as separate values. All three are required to be non-null at construction.
 */
package com.amazon.avod.content.smoothstream;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;

public class FragmentStreamRequestResult {
    private final SmoothStreamingURI mRequestedURI;
    private final SmoothStreamingURI mResponsedURI;
    private final ByteBuffer mByteBuffer;

    public FragmentStreamRequestResult(@Nonnull final SmoothStreamingURI requestedURI, @Nonnull final SmoothStreamingURI responseURI,
                                       @Nonnull final ByteBuffer byteBuffer) {
        mRequestedURI = Preconditions.checkNotNull(requestedURI, "requestedURI");
        mResponsedURI = Preconditions.checkNotNull(responseURI, "responseURI");
        mByteBuffer = Preconditions.checkNotNull(byteBuffer, "byteBuffer");
    }

    public SmoothStreamingURI getRequestedURI() {
        return mRequestedURI;
    }

    public SmoothStreamingURI getResponseURI() {
        return mResponsedURI;
    }

    public ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    public int getFragmentLength() {
        // Length is the buffer's capacity, not its remaining bytes, so the buffer's position and
        // limit do not affect it.
        return mByteBuffer.capacity();
    }
}
