/*
 * Holds optional batching settings, a period and a depth, either of which may be null. Jackson
 * builds it through Builder, and the empty prefix means the builder's method names match the JSON
 * property names.
 */
package com.amazon.avod.media.events.clientapi;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import javax.annotation.Nullable;

/**
 * Both depth and period can be optionally included
 */
@JsonDeserialize(builder = BatchConfig.Builder.class)
public class BatchConfig {

    /**
     * Left null when the JSON omits the value, and the getters then return null.
     */
    private final Long mPeriod;
    private final Integer mDepth;

    private BatchConfig(final Builder builder) {
        mPeriod = builder.mPeriod;
        mDepth = builder.mDepth;
    }

    @Nullable
    public Integer getDepth() {
        return this.mDepth;
    }

    @Nullable
    public Long getPeriod() {
        return this.mPeriod;
    }

    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        private Long mPeriod;
        private Integer mDepth;

        public Builder period(@Nullable final Long period) {
            this.mPeriod = period;
            return this;
        }

        public Builder depth(@Nullable final Integer depth) {
            this.mDepth = depth;
            return this;
        }

        /**
         * Copies the builder's current values, so later builder calls do not change an object
         * already built.
         */
        public BatchConfig build() {
            return new BatchConfig(this);
        }
    }
}
