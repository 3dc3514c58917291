package com.amazon.avod.drm.widevine;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Container for response data from Widevine license acquisition
 */
public final class WidevineLicenseResponse {
    /**
     * The builder starts with this value and keeps it until setHdcpEnforcementResolutionPixels is
     * called. Callers should compare against it rather than treat -1 as a pixel count.
     */
    public static final int UNSPECIFIED_RESOLUTION = -1;

    private final String mWidevineLicense;
    private final ImmutableList<String> mContentKeys;
    private final String mHdcpVersion;
    private final int mHdcpEnforcementResolutionPixels;
    private final String mHdcpTestKeyId;
    private final byte[] mSessionId;

    private WidevineLicenseResponse(@Nonnull final String widevineLicense,
                                    @Nonnull final ImmutableList<String> contentKeys,
                                    @Nullable final String hdcpVersion,
                                    final int hdcpEnforcementResolutionPixels,
                                    @Nullable final String hdcpTestKeyId,
                                    @Nullable final byte[] sessionId) {
        mWidevineLicense = widevineLicense;
        mContentKeys = contentKeys;
        mHdcpVersion = hdcpVersion;
        mHdcpEnforcementResolutionPixels = hdcpEnforcementResolutionPixels;
        mHdcpTestKeyId = hdcpTestKeyId;
        // The session id array is stored as passed, and getSessionId returns that same array.
        // Writes through either reference show up in both.
        mSessionId = sessionId;
    }

    /**
     * Gets the license
     *
     * @return a non-null {@link String} representing the license
     */
    @Nonnull
    public String getWidevineLicense() {
        return mWidevineLicense;
    }

    /**
     * Gets the content keys
     *
     * @return a non-null {@link ImmutableList} containing the content keys
     */
    @Nonnull
    public ImmutableList<String> getContentKeys() {
        return mContentKeys;
    }

    /**
     * Gets the HDCP version to use
     *
     * @return a nullable {@link String} representing the HDCP version
     */
    @Nullable
    public String getHdcpVersion() {
        return mHdcpVersion;
    }

    /**
     * Gets the HDCP enforcement resolution in pixels
     *
     * @return an {@code int} representing the HDCP enforcement resolution in pixels, or
     *         {@link WidevineLicenseResponse#UNSPECIFIED_RESOLUTION} if not specified
     */
    public int getHdcpEnforcementResolutionPixels() {
        return mHdcpEnforcementResolutionPixels;
    }

    /**
     * Gets the HDCP test key ID
     *
     * @return a nullable {@link String} representing the HDCP test key ID
     */
    @Nullable
    public String getHdcpTestKeyId() {
        return mHdcpTestKeyId;
    }

    /**
     * Gets the session ID
     *
     * @return a nullable {@code byte[]} array representing the session ID
     */
    @Nullable
    public byte[] getSessionId() {
        return mSessionId;
    }

    /**
     * This returns the full license string, so logging or concatenating the response exposes the
     * license itself.
     */
    @Override
    @Nonnull
    public String toString() {
        return mWidevineLicense;
    }

    /**
     * The license and content keys are checked for null when the builder is created, so a null
     * fails here, not at build(). The session id may be null.
     */
    public static Builder newBuilder(@Nonnull final String widevineLicense,
                                     @Nonnull final ImmutableList<String> contentKeys,
                                     @Nullable final byte[] sessionId) {
        return new Builder(widevineLicense, contentKeys, sessionId);
    }

    /**
     * Builder for creating a response from a successful Widevine license request
     */
    public static final class Builder {
        private final String mWidevineLicense;
        private final ImmutableList<String> mContentKeys;
        private String mHdcpVersion = null;
        private int mHdcpEnforcementResolutionPixels = UNSPECIFIED_RESOLUTION;
        private String mHdcpTestKeyId = null;
        private final byte[] mSessionId;

        private Builder(@Nonnull final String widevineLicense,
                        @Nonnull final ImmutableList<String> contentKeys,
                        @Nullable final byte[] sessionId) {
            mWidevineLicense = Preconditions.checkNotNull(widevineLicense, "widevineLicense");
            mContentKeys = Preconditions.checkNotNull(contentKeys, "contentKeys");
            mSessionId = sessionId;
        }

        /**
         * There is no range check, so any int is accepted, including negatives other than
         * UNSPECIFIED_RESOLUTION.
         */
        public Builder setHdcpEnforcementResolutionPixels(final int hdcpEnforcementResolutionPixels) {
            mHdcpEnforcementResolutionPixels = hdcpEnforcementResolutionPixels;
            return this;
        }

        /**
         * A null argument is rejected, so a version cannot be cleared once set. Leave it unset to
         * keep it null. The test key id setter, by contrast, accepts null.
         */
        public Builder setHdcpVersion(@Nonnull final String hdcpVersion) {
            mHdcpVersion = Preconditions.checkNotNull(hdcpVersion, "hdcpVersion");
            return this;
        }

        public Builder setHdcpTestKeyId(@Nullable final String hdcpTestKeyId) {
            mHdcpTestKeyId = hdcpTestKeyId;
            return this;
        }

        /**
         * Each call returns a new response. All responses from one builder share the same content
         * key list and session id array.
         */
        @Nonnull
        public WidevineLicenseResponse build() {
            return new WidevineLicenseResponse(mWidevineLicense,
                    mContentKeys,
                    mHdcpVersion,
                    mHdcpEnforcementResolutionPixels,
                    mHdcpTestKeyId,
                    mSessionId);
        }
    }
}
