/*
 * Per-event-type settings deserialized by Jackson through the nested Builder, whose method names
 * period, forceDispatch and enable are the JSON keys. The constructor turns absent or null flags
 * into defaults, so only period can be null afterwards.
 */
package com.amazon.avod.media.events.clientapi;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.annotation.Nullable;

/**
 * Per-event-type configuration received with the bootstrapping configuration.
 */
@JsonDeserialize(builder = EventConfig.Builder.class)
public class EventConfig {

    private final Integer mPeriod;
    private final boolean mForceDispatch;
    private final boolean mEnabled;

    private EventConfig(final Builder builder) {
        mPeriod = builder.mPeriod;
        // An absent forceDispatch becomes false and an absent enable becomes true, so {"period":
        // 5} gives period 5, not forced and enabled.
        mForceDispatch = (builder.mForceDispatch != null) ? builder.mForceDispatch : false;
        mEnabled = (builder.mEnabled != null) ? builder.mEnabled : true;
    }

    @Nullable
    public Integer getPeriod() {
        return mPeriod;
    }

    public boolean getEnabled() {
        return mEnabled;
    }

    public boolean getForceDispatch() {
        return mForceDispatch;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        private Integer mPeriod;
        private Boolean mForceDispatch;
        private Boolean mEnabled;

        public Builder() {}

        public Builder period(@Nullable final Integer period) {
            this.mPeriod = period;
            return this;
        }

        public Builder forceDispatch(@Nullable final Boolean forceDispatch) {
            this.mForceDispatch = forceDispatch;
            return this;
        }

        /**
         * The JSON key is "enable", not "enabled", even though the getter is getEnabled.
         */
        public Builder enable(@Nullable final Boolean enable) {
            this.mEnabled = enable;
            return this;
        }

        public EventConfig build() {
            return new EventConfig(this);
        }
    }
}
