package com.amazon.avod.playback.session.iva.simid.message;

import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Conforms to the SIMID spec for endCreative message arguments.
 */
public class EndCreativeArgs extends MessageArgs {
    @JsonProperty("message")
    private final String mMessage;

    @JsonProperty("code")
    private final int mExitCode;

    /**
     * Constructor for the EndCreativeArgs by code.
     * @param code An exit code from the EndCreativeCode enum.
     */
    public EndCreativeArgs(final int code) {
        // The message comes from the EndCreativeCode looked up for this code, while the raw code
        // is stored as given.
        final EndCreativeCode endCreativeCode = EndCreativeCode.get(code);
        mMessage = endCreativeCode.getDescription();
        this.mExitCode = code;
    }

    /**
     * Constructor for the EndCreativeArgs by code.
     * @param codeEnum An exit code from the EndCreativeCode enum.
     */
    public EndCreativeArgs(final @Nonnull EndCreativeCode codeEnum) {
        mMessage = codeEnum.getDescription();
        this.mExitCode = codeEnum.getCode();
    }

    /**
     * Constructor for the EndCreativeArgs by code and description.
     * @param code An exit code.
     * @param description A human readable description of the exit code.
     */
    public EndCreativeArgs(final int code, final @Nonnull String description) {
        mMessage = description;
        this.mExitCode = code;
    }

    /**
     * Boxes the primitive field, so the returned value is never null.
     */
    @Nullable public Integer getExitCode() {
        return this.mExitCode;
    }

    @Override
    @Nonnull
    public String toString() {
        // toString() returns the JSON message form. Only when serialization fails does it fall
        // back to a debug string that carries the code alone.
        final ObjectMapper mapper = new ObjectMapper();
        // Serialize the fields directly, whatever their visibility.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        try {
            return mapper.writeValueAsString(this);
        } catch (final JsonProcessingException ex) {
            PlayerDLog.warnf("EndCreativeArgs toJsonString Exception: %s", ex.getMessage());
            return MoreObjects.toStringHelper(this)
                    .add("code", this.mExitCode)
                    .toString();
        }
    }
}
