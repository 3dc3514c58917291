/*
 * Holds one media file entry of a VAST ad as an immutable value. The constructor checks the
 * required values and the size, then stores every argument unchanged, and the getters hand them
 * back. Delivery type, MIME type and URI must be non-null. Bitrates, flags, API framework, codec
 * and id may be null to mark them absent.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VastMediaFile {
    
    /**
     * The constant names are lower case, so name() yields exactly streaming or progressive.
     */
    public enum DeliveryType {
        streaming,
        progressive
    }
    
    private final @Nullable String mId;
    private final DeliveryType mDeliveryType;
    private final String mMimeType;
    /**
     * Boxed Integer lets a missing bitrate stay null instead of reading as zero, and the min and
     * max bitrates work the same way.
     */
    private final Integer mBitrate;
    private final Integer mMinBitrate;
    private final Integer mMaxBitrate;
    /**
     * Width and height are primitives, and the constructor checks that each is zero or more.
     */
    private final int mWidth;
    private final int mHeight;
    /**
     * Boxed Boolean keeps three states: true, false, or null when the value was not given.
     */
    private final Boolean mScalable;
    private final Boolean mMaintainAspectRatio;
    private final String mApiFramework;
    private final String mCodec;
    private final URI mUri;

    public VastMediaFile(final @Nullable String id,
                         final @Nonnull DeliveryType deliveryType,
                         final @Nonnull String mimeType,
                         final @Nullable Integer bitrate,
                         final @Nullable Integer minBitrate,
                         final @Nullable Integer maxBitrate,
                         final int width,
                         final int height,
                         final @Nullable Boolean scalable,
                         final @Nullable Boolean maintainAspectRatio,
                         final @Nullable String apiFramework,
                         final @Nullable String codec,
                         final @Nonnull URI uri)
    {
        // A negative width or height fails with IllegalArgumentException before any field is set.
        // Zero passes, so a 0 by 0 file is accepted.
        Preconditions.checkArgument(width >= 0);
        Preconditions.checkArgument(height >= 0);
        mId = id;
        // checkNotNull returns its argument, so the check and the assignment happen in one step. A
        // null throws NullPointerException carrying the parameter name.
        mDeliveryType = Preconditions.checkNotNull(deliveryType, "deliveryType");
        mMimeType = Preconditions.checkNotNull(mimeType, "mimeType");
        mBitrate = bitrate;
        mMinBitrate = minBitrate;
        mMaxBitrate = maxBitrate;
        mWidth = width;
        mHeight = height;
        mScalable = scalable;
        mMaintainAspectRatio = maintainAspectRatio;
        mApiFramework = apiFramework;
        mCodec = codec;
        mUri = Preconditions.checkNotNull(uri, "uri");
    }
    
    public @Nullable String getId() {
        return mId;
    }
    
    public @Nonnull DeliveryType getDeliveryType() {
        return mDeliveryType;
    }
    
    public @Nonnull String getMimeType() {
        return mMimeType;
    }
    
    public @Nullable Integer getBitrate() {
        return mBitrate;
    }
    
    public @Nullable Integer getMinBitrate() {
        return mMinBitrate;
    }
    
    public @Nullable Integer getMaxBitrate() {
        return mMaxBitrate;
    }
    
    public int getWidth() {
        return mWidth;
    }
    
    public int getHeight() {
        return mHeight;
    }
    
    public @Nullable Boolean isScalable() {
        return mScalable;
    }
    
    public @Nullable Boolean shouldMaintainAspectRatio() {
        return mMaintainAspectRatio;
    }
    
    public @Nullable String getApiFramework() {
        return mApiFramework;
    }
    
    public @Nullable String getCodec() {
        return mCodec;
    }
    
    public @Nonnull URI getUri() {
        return mUri;
    }
}
