/*
 * Configuration changes returned by a report submission, deserialized by Jackson through the
 * nested Builder from the JSON keys batching and retry; any other key is ignored.
 */
package com.amazon.avod.media.events.clientapi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Configuration updates returned when submitting a media report.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = UpdateConfig.Builder.class)
public class UpdateConfig {

    private final BatchConfig mBatching;
    private final RetryConfig mRetry;

    /**
     * Either field is null when its key is absent from the response body, so callers must check
     * before use.
     */
    private UpdateConfig(final Builder builder) {
        mBatching = builder.mBatchConfig;
        mRetry = builder.mRetryConfig;
    }

    public BatchConfig getBatching() {
        return mBatching;
    }

    public RetryConfig getRetry() {
        return mRetry;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        private BatchConfig mBatchConfig;
        private RetryConfig mRetryConfig;

        public Builder() {}

        /**
         * An explicit JSON null is rejected here by checkNotNull, unlike an absent key, which
         * simply leaves the field null.
         */
        public Builder batching(@Nonnull final BatchConfig batchConfig) {
            this.mBatchConfig = Preconditions.checkNotNull(batchConfig, "batchConfig");
            return this;
        }

        public Builder retry(@Nonnull final RetryConfig retryConfig) {
            this.mRetryConfig = Preconditions.checkNotNull(retryConfig, "retryConfig");
            return this;
        }

        public UpdateConfig build() {
            return new UpdateConfig(this);
        }
    }
}
