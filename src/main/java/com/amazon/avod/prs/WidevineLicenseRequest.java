/*
 * Immutable holder for one Widevine license request, assembled through the nested Builder. The
 * builder setters reject null for params, session context, title id and content type, but build()
 * does not check that they were called, so callers must set all four for the getters' non-null
 * contract to hold. The session-context map object is kept as passed, so later changes by the
 * caller show through getSessionContext().
 */
package com.amazon.avod.prs;

import com.amazon.avod.media.playback.ContentType;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class WidevineLicenseRequest implements PrsV2DrmLicenseRequest {
    @Nonnull private final ResourceParams mParams;
    @Nonnull private final Map<String, String> mSessionContext;
    @Nullable private final PlaybackResourcesResponseListener mResponseListener;
    @Nonnull private final String mTitleId;
    @Nonnull private final ContentType mContentType;

    /**
     * Private, so instances come only from Builder.build(). It reads the builder's values at that
     * moment, so reusing the builder afterwards leaves this instance's fields unchanged.
     */
    private WidevineLicenseRequest(@Nonnull final Builder builder) {
        Preconditions.checkNotNull(builder, "builder");
        this.mParams = builder.mParams;
        this.mSessionContext = builder.mSessionContext;
        this.mResponseListener = builder.mResponseListener;
        this.mTitleId = builder.mTitleId;
        this.mContentType = builder.mContentType;
    }

    @Override
    @Nonnull
    public ResourceParams getParams() {
        return mParams;
    }

    @Override
    @Nonnull
    public Map<String, String> getSessionContext() {
        return mSessionContext;
    }

    @Override
    @Nullable
    public PlaybackResourcesResponseListener getResponseListener() {
        return mResponseListener;
    }

    @Override
    @Nonnull
    public String getTitleId() {
        return mTitleId;
    }

    @Override
    @Nonnull
    public ContentType getContentType() {
        return mContentType;
    }

    public static class Builder {
        private ResourceParams mParams;
        private Map<String, String> mSessionContext;
        private PlaybackResourcesResponseListener mResponseListener;
        private String mTitleId;
        private ContentType mContentType;

        /**
         * Setters return the builder for chaining and may be called in any order. Calling one
         * twice keeps the last value.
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

        @Nonnull
        public WidevineLicenseRequest build() {
            return new WidevineLicenseRequest(this);
        }
    }
}
