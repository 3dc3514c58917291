/*
 * Holds one manifest upload record, built only through the two static factories, which gzip the
 * manifest, base64-encode it and then call the private constructor. After construction, only the
 * exception message can change, through setException. toJSON turns the record into JSON through
 * the annotated getters, so the JSON carries the values as the getters return them.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition;

import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.SerializationUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Payload for a manifest upload.
 */
public class PostManifestPayload{
    /**
     * Passed through from the factory unchanged and never checked, so zero or negative values are
     * serialized as given.
     */
    private final long mMsSinceEpoch;

    /**
     * Holds base64 text of the gzipped manifest, or the empty string when compression failed in a
     * factory.
     */
    @Nonnull
    private final String mGZippedBase64MPD;

    /**
     * May be null; getConsumptionId hides that from callers and from the JSON.
     */
    @Nullable
    private final String mConsumptionId;

    @Nonnull
    private final String mDeviceId;

    // The URL which triggered this manifest download
    @Nonnull
    private final String mURL;

    // The exception which triggered this manifest download
    @Nullable
    private String mException;

    // Headers for the previous network request which downloaded the manifest
    @Nullable
    private Map<String, java.util.List<String>> mHeaders;

    /**
     * Construct payload.
     */
    private PostManifestPayload(
            final long msSinceEpoch,
            @Nonnull final String mpdAsGZippedString,
            @Nullable final String consumptionId,
            @Nonnull final String deviceId,
            @Nonnull final String url,
            @Nullable final Map<String, java.util.List<String>> headers) {
        mMsSinceEpoch = msSinceEpoch;
        // Throws NullPointerException naming the argument when any required string is null.
        mGZippedBase64MPD = Preconditions.checkNotNull(mpdAsGZippedString, "gzippedBase64MPD");
        mConsumptionId = consumptionId;
        mDeviceId = Preconditions.checkNotNull(deviceId, "deviceId");
        mURL = Preconditions.checkNotNull(url, "url");
        // Starts unset so the JSON field is null until setException is called.
        mException = null;
        // Stored by reference, so later changes to the caller's map show up in the serialized
        // output.
        mHeaders = headers;
    }

    /**
     * Return epoch time stamp.
     */
    @JsonProperty
    public long getMsSinceEpoch() {
        return mMsSinceEpoch;
    }

    /**
     * Return mpd as gzipped string.
     */
    @JsonProperty
    @Nonnull
    public String getGZippedBase64MPD() {
        return mGZippedBase64MPD;
    }

    /**
     * Return consumption id.
     */
    @JsonProperty
    @Nonnull
    public String getConsumptionId() {
        // Gives the four-character text "null" in place of a missing id, so the JSON holds a
        // string value rather than a JSON null.
        return null == mConsumptionId ? "null" : mConsumptionId;
    }

    /**
     * Return device id.
     */
    @JsonProperty
    @Nonnull
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Return manifest URL.
     */
    @JsonProperty
    @Nonnull
    public String getURL() {
        return mURL;
    }

    /**
     * Return exception message.
     */
    @JsonProperty
    @Nullable
    public String getException() {
        return mException;
    }

    /**
     * Return headers.
     */
    @JsonProperty
    @Nullable
    public Map<String, java.util.List<String>> getHeaders() {
        return mHeaders;
    }

    /**
     * Return upload payload as a JSON string.
     */
    @Nonnull
    public String toJSON() {
        // A fresh mapper is built on each call, so no mapper settings are shared between calls.
        final ObjectMapper mapper = new ObjectMapper();
        // Turning off field detection makes Jackson read only the getters, so private fields are
        // not written a second time and the getters' substitutions take effect.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.NONE);

        try {
            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            PlayerDLog.errorf("Failed to JSON serialize manifest: " + e.getMessage());
            // Serialization failure is logged and reported as an empty string, not thrown.
            return "";
        }
    }

    /**
     * Generate payload based on values provided.
     */
    @Nonnull
    public static PostManifestPayload generate(
            final long msSinceEpoch,
            @Nonnull final String mpdAsString,
            @Nullable final String consumptionId,
            @Nonnull final String deviceId,
            @Nonnull final String url,
            @Nullable final Map<String, java.util.List<String>> headers) {
        // Encode the manifest as UTF-8, gzip it and then base64 encode it
        String gzipBase64mpd;
        // The manifest text is encoded as UTF-8 bytes, gzipped, then base64-encoded so it fits in
        // a JSON string.
        try {
            final byte[] xmlBytes = SerializationUtils.gzipStringToBytes(
                    Charset.forName("UTF-8"), mpdAsString);
            gzipBase64mpd = BaseEncoding.base64().encode(xmlBytes);
        } catch (IOException e) {
            PlayerDLog.errorf("Failed to compress manifest, sending empty string instead");
            // A compression failure still yields a payload, with an empty manifest field.
            gzipBase64mpd = "";
        }
        return new PostManifestPayload(msSinceEpoch, gzipBase64mpd, consumptionId, deviceId, url, headers);
    }

    /**
     * Generate payload based on ByteBuffer.
     */
    @Nonnull
    public static PostManifestPayload generateFromByteBuffer(
            final long msSinceEpoch,
            @Nonnull final ByteBuffer mpdAsByteBuffer,
            @Nullable final String consumptionId,
            @Nonnull final String deviceId,
            @Nonnull final String url,
            @Nullable final Map<String, java.util.List<String>> headers) {
        String gzipBase64mpd;
        try {
            // Same gzip-then-base64 path as generate, starting from raw bytes instead of text, so
            // no charset step is needed.
            final byte[] xmlBytes = SerializationUtils.gzipByteBufferToBytes(mpdAsByteBuffer);
            gzipBase64mpd = BaseEncoding.base64().encode(xmlBytes);
        } catch (IOException e) {
            PlayerDLog.errorf("Failed to compress manifest, sending empty string instead");
            gzipBase64mpd = "";
        }
        return new PostManifestPayload(msSinceEpoch, gzipBase64mpd, consumptionId, deviceId, url, headers);
    }

    /**
     * Set the message of the exception which triggered the upload.
     */
    public void setException(@Nonnull final Exception exceptionTriggeringUpload) {
        Preconditions.checkNotNull(exceptionTriggeringUpload, "exceptionTriggeringUpload");
        // Only the message is kept, and getMessage can be null, so the field may stay null; a
        // later call overwrites an earlier one.
        mException = exceptionTriggeringUpload.getMessage();
    }
}
