/*
 * Holds the inputs for a PlayReady DRM license request behind the PrsV2DrmLicenseRequest
 * interface: resource params, session context, an optional response listener, the title ID and the
 * content type. Values enter only through the nested Builder. Its setters reject null for every
 * field except the listener, and build() copies the builder's current values into a new request.
 */
package com.amazon.avod.prs;

import com.amazon.avod.media.playback.ContentType;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Used when requesting PlayReady license from PRS.
 */
public class PlayReadyLicenseRequest implements PrsV2DrmLicenseRequest {
    private final ResourceParams mParams;
    private final Map<String, String> mSessionContext;
    private final PlaybackResourcesResponseListener mResponseListener;
    private final String mTitleId;
    private final ContentType mContentType;

    /**
     * Copies the fields without checking them, so a setter that was never called leaves its field
     * null. Callers must set params, sessionContext, titleId and contentType before build().
     * Changes made to the builder afterwards do not affect a request that has already been built.
     */
    private PlayReadyLicenseRequest(@Nonnull final PlayReadyLicenseRequest.Builder builder) {
        Preconditions.checkNotNull(builder, "builder");
        mParams = builder.mParams;
        mSessionContext = builder.mSessionContext;
        mResponseListener = builder.mResponseListener;
        mTitleId = builder.mTitleId;
        mContentType = builder.mContentType;
    }

    @Nonnull
    @Override
    public ResourceParams getParams() {
        return mParams;
    }

    @Nonnull
    @Override
    public Map<String, String> getSessionContext() {
        return mSessionContext;
    }

    @Nullable
    @Override
    public PlaybackResourcesResponseListener getResponseListener() {
        return mResponseListener;
    }

    @Nonnull
    @Override
    public String getTitleId() {
        return mTitleId;
    }

    @Nonnull
    @Override
    public ContentType getContentType() {
        return mContentType;
    }

    public static class Builder {
        private ResourceParams mParams;
        private Map<String, String> mSessionContext;
        @Nullable
        private PlaybackResourcesResponseListener mResponseListener;
        private String mTitleId;
        private ContentType mContentType;

        /**
         * Fails at once with NullPointerException on null, unlike responseListener, which accepts
         * null.
         */
        public Builder params(@Nonnull final ResourceParams params) {
            this.mParams = Preconditions.checkNotNull(params, "params");
            return this;
        }

        public Builder sessionContext(@Nonnull final Map<String, String> sessionContext) {
            this.mSessionContext = Preconditions.checkNotNull(sessionContext, "sessionContext");
            return this;
        }

        public Builder responseListener(@Nullable final PlaybackResourcesResponseListener responseListener) {
            this.mResponseListener = responseListener;
            return this;
        }

        public Builder titleId(@Nonnull final String titleId) {
            this.mTitleId = Preconditions.checkNotNull(titleId, "titleId");
            return this;
        }

        public Builder contentType(@Nonnull final ContentType contentType) {
            this.mContentType = Preconditions.checkNotNull(contentType, "contentType");
            return this;
        }

        /**
         * Can be called repeatedly; each call yields a separate request holding the builder's
         * values at that moment.
         */
        @Nonnull
        public PlayReadyLicenseRequest build() {
            return new PlayReadyLicenseRequest(this);
        }
    }
}
