package com.amazon.avod.drm.playready;

import com.amazon.avod.media.framework.error.DrmLicensingException;
import com.amazon.avod.util.Base64;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wraps a licensing server's response to the client PlayReady SDK.
 */
public class PlayReadyLicenseResponse {

    private final String mSoapResponse;
    private final byte[] mSessionId;
    private final Map<String, DrmLicensingException> mErrorMap;

    /**
     * @param soapResponse A Base64-encoded string containing the server's license response SOAP message,
     *     may be null.
     * @param sessionId optional DRM session ID as byte array, may be null.
     * @param errorMap map containing the error map as key-value pairs, all-valid when empty
     */
    private PlayReadyLicenseResponse(@Nullable final String soapResponse, @Nonnull final Map<String, DrmLicensingException> errorMap, @Nullable final byte[] sessionId) {
        try {
            // A null response stays null. Otherwise the Base64 is decoded with the default
            // charset, and bad Base64 makes build() throw a RuntimeException.
            mSoapResponse = (soapResponse == null) ? null : new String(Base64.decode(soapResponse));
            // The builder's own map is kept by reference. Errors added to the builder after
            // build() also show up in responses already built.
            mErrorMap = errorMap;
            this.mSessionId = sessionId;
        } catch (final IOException ex) {
            PlayerDLog.exceptionf(ex, "Base64-decoding licensing server response");
            throw new RuntimeException("Base64-decoding licensing server response", ex);
        }
    }

    /**
     * @return The PlayReady response SOAP message, as text, which is meant to be provided to
     *      the PlayReady SDK.
     */
    public String getResponseString() {
        // This is the decoded text. Builder.getResponseString() returns the still-encoded Base64
        // instead.
        return mSoapResponse;
    }

    /**
     * @return The Session id (an array of bytes)
     */
    @Nullable
    public byte[] getSessionId() {
        return mSessionId;
    }

    /**
     * @return The (possibly empty) error map, indicating whether the server could provide
     * a valid license response
     */
    public Map<String, DrmLicensingException> getErrorMap() {
        return mErrorMap;
    }

    /**
     * @return The server response, as text.
     */
    @Override
    public String toString() {
        // Returns null when no response string was set.
        return mSoapResponse;
    }

    /**
     * @return A new {@link Builder} object for creating a {@link PlayReadyLicenseResponse}.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder class for {@link PlayReadyLicenseResponse} objects.
     */
    public static final class Builder {
        private String mSoapResponse = null;
        private byte[] mSessionId;
        private final Map<String, DrmLicensingException> mErrorMap = Maps.newHashMap();

        private Builder() {
            // Private constructor, see newBuilder
        }

        /**
         * @param soapResponse A Base64-encoded string containing the server's license response SOAP message.
         * @return This object, for chaining.
         */
        public Builder setResponseString(final String soapResponse) {
            mSoapResponse = soapResponse;
            return this;
        }

        /**
         * @param key An identifier for the nature of the error
         * @param exception The {@link Exception} which occurred; only the first one per key is kept.
         *        Once an {@link Exception} is passed into the builder, there is
         *        no way to remove it.
         * @return This object, for chaining.
         */
        public Builder addToErrorMap(final String key, final DrmLicensingException exception) {
            // A key stored with a null exception counts as absent, so a later non-null exception
            // for that key replaces it.
            if (mErrorMap.get(key) == null) {
                mErrorMap.put(key, exception);
            }
            return this;
        }

        /**
         * @param sessionId A session id, may be null
         * @return This object, for chaining.
         */
        public Builder setSessionId(@Nullable final byte[] sessionId) {
            this.mSessionId = sessionId;
            return this;
        }

        /**
         * @return The server response, as text.
         */
        public String getResponseString() {
            // Returns the Base64 string exactly as set; it is only decoded in build().
            return mSoapResponse;
        }

        /**
         * @return A new {@link PlayReadyLicenseResponse} object, with the values set by this
         *         object.
         */
        public PlayReadyLicenseResponse build() {
            // Each call decodes the response again and shares the same error map with every
            // earlier result.
            return new PlayReadyLicenseResponse(mSoapResponse, mErrorMap, mSessionId);
        }
    }

}
