/*
 * Jackson-bound message holding a required signal and an optional filter. Signal strings are
 * mapped through a fixed table, and any unlisted string falls back to UNKNOWN. A missing filter or
 * vcid is kept as an absent Optional rather than null.
 */
package com.amazon.avod.playback.sye.listeners;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class SyeMessage {
    private final Optional<Filter> mFilterOptional;
    private final Signal mSignal;


    @JsonCreator
    SyeMessage(@JsonProperty("signal") @Nonnull final Signal signal,
            @JsonProperty("filter") @Nullable final Filter filter) {
        // A null signal throws NullPointerException, so a message without a signal fails to
        // construct.
        mSignal = Preconditions.checkNotNull(signal, "signal");
        mFilterOptional = Optional.fromNullable(filter);
    }

    @Nonnull
    Signal getSignal() {
        return mSignal;
    }

    @Nonnull
    Optional<Filter> getFilterOptional() {
        return mFilterOptional;
    }

    enum Signal {
        CLOSE_PLAYBACK,
        UNKNOWN,
        ;

        /**
         * The only recognised string; lookups are exact and case-sensitive.
         */
        private static final Map<String, Signal> STR_SIGNAL_MAP = ImmutableMap.<String, Signal>builder()
                .put("quit", Signal.CLOSE_PLAYBACK)
                .build();

        @JsonCreator
        public static Signal forValue(final String value) {
            // For example, "quit" maps to CLOSE_PLAYBACK and "stop" maps to UNKNOWN; the result is
            // never null.
            return MoreObjects.firstNonNull(STR_SIGNAL_MAP.get(value), UNKNOWN);
        }
    }

    static class Filter {
        private final Optional<String> mVcid;

        public Filter(@JsonProperty("vcid") @Nullable final String vcid) {
            mVcid = Optional.fromNullable(vcid);
        }

        Optional<String> getVcidOptional() {
            return mVcid;
        }
    }
}
