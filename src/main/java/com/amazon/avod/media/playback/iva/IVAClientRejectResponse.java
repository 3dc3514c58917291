/*
 * Builds the reject reply that the native side sends to the web client, holding the numeric digits
 * of an error code and an optional message. toJsonString serializes the private fields with
 * Jackson. If serialization fails, it falls back to a readable, non-JSON string.
 */
package com.amazon.avod.media.playback.iva;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Used to express a failure, carrying an error code and an optional message.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class IVAClientRejectResponse extends IVAClientResponse {
    @JsonProperty("type")
    private static final String mType = "reject";

    @JsonProperty("errorCode")
    private final int mErrorCode;

    @JsonProperty("message")
    private final String mMessage;

    /**
     * @param errorCode unique code specific to each type of error.
     * @param message a more specific message pertaining to the error type
     */
    public IVAClientRejectResponse(@Nonnull final IVAErrorCode errorCode, @Nullable final String message) {
        // A null code fails here with NullPointerException instead of failing later when its
        // digits are read.
        Preconditions.checkNotNull(errorCode, "errorCode");
        mErrorCode = errorCode.getDigitsErrorCode();
        // May be null. Under NON_NULL, the message key is then omitted from the JSON.
        mMessage = message;
    }

    @Nonnull
    public String getType() {
        return mType;
    }

    @Override
    @Nonnull
    public String toJsonString() {
        ObjectMapper mapper = new ObjectMapper();
        // ANY field visibility lets Jackson read the private fields directly, because errorCode
        // and message have no getters.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        try {
            return mapper.writeValueAsString(this);
        }  catch (final JsonProcessingException e) {
            // The fallback still returns a non-null string, but in Guava's class-name-and-braces
            // form rather than JSON.
            PlayerDLog.warnf("IVAClientRejectResponse toJsonString Exception: %s", e.getMessage());
            return MoreObjects.toStringHelper(this)
                    .add("type", mType)
                    .add("errorCode", mErrorCode)
                    .add("message", mMessage)
                    .toString();
        }
    }
}
