/*
 * Retry settings deserialized by Jackson through the nested Builder, whose method names modifier,
 * max and jitter are the JSON keys.
 */
package com.amazon.avod.media.events.clientapi;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.annotation.Nullable;

/**
 * Contains the backoff and number of retries on failure.
 */
@JsonDeserialize(builder = RetryConfig.Builder.class)
public class RetryConfig {

    /**
     * All three are nullable and have no defaults: when a key is absent its getter returns null,
     * so a caller that unboxes to int must check first.
     */
    private final Integer mModifier;
    private final Integer mMax;
    private final Integer mJitter;


    private RetryConfig(final Builder builder) {
        mModifier = builder.mModifier;
        mMax = builder.mMax;
        mJitter = builder.mJitter;
    }

    public Integer getModifier() {
        return mModifier;
    }

    public Integer getMax() {
        return mMax;
    }

    public Integer getJitter() {
        return mJitter;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        private Integer mModifier;
        private Integer mMax;
        private Integer mJitter;

        public Builder() {}

        public Builder modifier(@Nullable final Integer modifier) {
            this.mModifier = modifier;
            return this;
        }

        public Builder max(@Nullable final Integer max) {
            this.mMax = max;
            return this;
        }

        public Builder jitter(@Nullable final Integer jitter) {
            this.mJitter = jitter;
            return this;
        }


        /**
         * Unlike EventConfig, nothing here replaces null with a default; build copies whatever the
         * setters received.
         */
        public RetryConfig build() {
            return new RetryConfig(this);
        }

    }
}
