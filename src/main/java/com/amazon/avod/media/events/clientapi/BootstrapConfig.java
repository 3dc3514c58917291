/*
 * Immutable result of the bootstrap call, built by Jackson through the nested Builder. Because of
 * withPrefix "", the JSON keys match the builder method names appInstanceId, batching, events and
 * retry, and unknown keys are ignored. A field missing from the JSON stays null, since build
 * checks nothing.
 */
package com.amazon.avod.media.events.clientapi;

import com.amazon.avod.media.events.model.MediaEvent;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Config for Aloysius real-time bootstrapping configuration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = BootstrapConfig.Builder.class)
public class BootstrapConfig {

    private final String mAppInstanceId;
    private final BatchConfig mBatching;
    private final RetryConfig mRetry;
    /**
     * Filled from the JSON key "events" and keyed by MediaEventType; it holds the builder's own
     * map reference, not a copy.
     */
    private final Map<MediaEvent.MediaEventType, EventConfig> mEventConfig;

    private BootstrapConfig(final Builder builder) {
        mAppInstanceId = builder.mAppInstanceId;
        mBatching = builder.mBatchConfig;
        mRetry = builder.mRetryConfig;
        mEventConfig = builder.mEventConfig;
    }

    public String getAppInstanceId() {
        return mAppInstanceId;
    }

    public BatchConfig getBatching() {
        return mBatching;
    }

    public RetryConfig getRetry() {
        return mRetry;
    }

    public Map<MediaEvent.MediaEventType, EventConfig> getEventConfig() {
        return mEventConfig;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        private String mAppInstanceId;
        private BatchConfig mBatchConfig;
        private RetryConfig mRetryConfig;
        private Map<MediaEvent.MediaEventType, EventConfig> mEventConfig;

        public Builder() {}

        public Builder appInstanceId(@Nonnull final String appInstanceId) {
            // Each setter rejects null, so an explicit JSON null for any of the four keys fails
            // deserialization, while an absent key leaves the field null.
            this.mAppInstanceId = Preconditions.checkNotNull(appInstanceId, "appInstanceId");
            return this;
        }

        public Builder batching(@Nonnull final BatchConfig batchConfig) {
            this.mBatchConfig = Preconditions.checkNotNull(batchConfig, "batchConfig");
            return this;
        }

        public Builder events(@Nonnull final Map<MediaEvent.MediaEventType, EventConfig> eventConfig) {
            this.mEventConfig = Preconditions.checkNotNull(eventConfig, "eventConfig");
            return this;
        }

        public Builder retry(@Nonnull final RetryConfig retryConfig) {
            this.mRetryConfig = Preconditions.checkNotNull(retryConfig, "retryConfig");
            return this;
        }

        /**
         * There is no required-field check: a body of {} yields a config whose getters all return
         * null.
         */
        public BootstrapConfig build() {
            return new BootstrapConfig(this);
        }
    }
}
