/*
 * Carries a playback time in seconds that serializes under the JSON key "currentTime". toString
 * renders the object as JSON and falls back to a plain field listing if serialization throws.
 */
package com.amazon.avod.playback.session.iva.simid.message;

import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

/**
 * Message arguments carrying the current playback time in seconds.
 */
public class TimeUpdateArgs extends MessageArgs {
    /**
     * The annotation fixes the JSON key, so for 12.5 seconds the output is {"currentTime":12.5}
     * and not a name based on the field.
     */
    @JsonProperty("currentTime")
    private final double mCurrentTimeInSec;

    public TimeUpdateArgs(final double currentTimeInSec) {
        mCurrentTimeInSec = currentTimeInSec;
    }

    public double getCurrentTime() {
        return mCurrentTimeInSec;
    }

    @Override
    @Nonnull
    public String toString() {
        // A new mapper is built on every call, so each toString pays the mapper's setup cost.
        ObjectMapper objectMapper = new ObjectMapper();
        // Lets the mapper read private fields, so the annotated private field is included in the
        // output.
        objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        try {
            return objectMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            PlayerDLog.warnf("TimeUpdateArgs toJsonString Exception: %s", e.getMessage());
        }
        // Reached only after serialization threw and the warning was logged.
        return MoreObjects.toStringHelper(this).add("currentTime", mCurrentTimeInSec).toString();
    }
}
