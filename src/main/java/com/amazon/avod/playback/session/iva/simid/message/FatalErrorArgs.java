/*
 * Carries the error code and message of a SIMID fatalError message and renders them as JSON
 * through toString. Both values are required, and the constructor parameters carry the spec names
 * errorCode and errorMessage.
 */
package com.amazon.avod.playback.session.iva.simid.message;

import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Conforms to the SIMID spec for fatalError message arguments.
 */
public class FatalErrorArgs extends MessageArgs {
    @Nonnull
    private final Integer mErrorCode;

    @Nonnull
    private final String mErrorMessage;

    /**
     * Constructor for the FatalErrorArgs POJO.
     * @param errorCode The error code.
     * @param errorMessage The error message.
     */
    public FatalErrorArgs(@JsonProperty("errorCode") final @Nonnull Integer errorCode,
                          @JsonProperty("errorMessage") final @Nonnull String errorMessage) {
        // Throws NullPointerException on a null code or message, so the getters and toString can
        // rely on both being set.
        mErrorCode = Preconditions.checkNotNull(errorCode, "errorCode");
        mErrorMessage = Preconditions.checkNotNull(errorMessage, "errorMessage");
    }

    @Nonnull
    public Integer getErrorCode() {
        return this.mErrorCode;
    }

    @Nonnull
    public String getErrorMessage() {
        return this.mErrorMessage;
    }

    @Override
    @Nonnull
    public String toString() {
        // A fresh mapper is built on each call and allowed to see fields of any visibility as well
        // as the public getters.
        final ObjectMapper mapper = new ObjectMapper();
        // Serialize the fields directly, whatever their visibility.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        try {
            return mapper.writeValueAsString(this);
        } catch (final JsonProcessingException ex) {
            // If serialization fails, the error is logged and a plain
            // FatalErrorArgs{errorCode=..., errorMessage=...} summary is returned instead of JSON.
            PlayerDLog.warnf("FatalErrorArgs toJsonString Exception: %s", ex.getMessage());
            return MoreObjects.toStringHelper(this)
                    .add("errorCode", this.mErrorCode.toString())
                    .add("errorMessage", this.mErrorMessage)
                    .toString();
        }
    }
}
