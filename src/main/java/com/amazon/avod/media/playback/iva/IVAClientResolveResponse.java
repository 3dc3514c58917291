package com.amazon.avod.media.playback.iva;

import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Used to express success along with the data that should be returned to the
 * caller.
 *
 * @param <T> The type of the data that should be returned to the caller.
 * The data type should be serializable to JSON.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class IVAClientResolveResponse<T> extends IVAClientResponse {
    /**
     * The same "resolve" for every instance. It is exposed through getType().
     */
    @JsonProperty("type")
    private static final String mType = "resolve";

    /* Typed generic object sent to JS method. */
    @JsonProperty("value")
    private T mValue;

    /**
     * Used to report success with no value of type {@code T} to be sent to the caller (e.g. void
     * return type).
     */
    public IVAClientResolveResponse() {
    }

    /**
     * Used to report success with a value of type {@code T} to be sent to the caller.
     * @param value valid value that is to be sent to the caller
     */
    public IVAClientResolveResponse(@Nonnull final T value) {
        // With the no-argument constructor mValue stays null. NON_NULL then leaves "value" out, so
        // the JSON holds only the type.
        mValue = value;
    }

    @Override
    public String toJsonString() {
        final ObjectMapper mapper = new ObjectMapper();
        // Field visibility ANY lets Jackson read the private fields directly.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        try {
            return mapper.writeValueAsString(this);
        } catch (final JsonProcessingException e) {
            // The fallback is toString-style text, not JSON. The value is rendered through its own
            // toString().
            PlayerDLog.warnf("IVAClientResolveResponse toJsonString Exception: %s", e.getMessage());
            return MoreObjects.toStringHelper(this)
                    .add("type", mType)
                    .add("value", mValue)
                    .toString();
        }
    }

    @Nullable
    public T getValue() {
        return mValue;
    }

    @Nonnull
    public String getType() {
        return mType;
    }

    /**
     * Passing null removes "value" from the serialized output.
     */
    @Nullable
    public void setValue(final T value) {
        mValue = value;
    }
}
