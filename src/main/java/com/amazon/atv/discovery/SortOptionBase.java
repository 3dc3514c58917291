package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Common fields of a sort option.
 */
public abstract class SortOptionBase {
    /** Display string. */
    @Nonnull
    public final String text;

    /** Version number */
    public final int version;

    /** Sort order specifier. */
    @Nonnull
    public final SortOrder order;

    /** Prefetch policy of this option */
    @Nonnull
    public final Optional<PrefetchPolicy> prefetchPolicy;

    /** Analytics data of this option. */
    @Nonnull
    public final Optional<Analytics> analytics;

    /** Whether this option is currently applied. */
    public final boolean currentlyApplied;

    /**
     * text and order are required and fail here with a NullPointerException if unset.
     * prefetchPolicy and analytics may be null and become absent Optionals. version and
     * currentlyApplied are copied as is, so a builder that never set them yields 0 and false.
     */
    protected SortOptionBase(Builder builder) {
        text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
        version = builder.version;
        order = Preconditions.checkNotNull(builder.order, "Unexpected null field: order");
        prefetchPolicy = Optional.fromNullable(builder.prefetchPolicy);
        analytics = Optional.fromNullable(builder.analytics);
        currentlyApplied = builder.currentlyApplied;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof SortOptionBase)) {
            return false;
        }

        // Compares only the fields declared in this class; subclasses compare their own fields on
        // top of this.
        final SortOptionBase that = (SortOptionBase)other;

        return  Objects.equal(text, that.text) &&
                Objects.equal(version, that.version) &&
                Objects.equal(order, that.order) &&
                Objects.equal(prefetchPolicy, that.prefetchPolicy) &&
                Objects.equal(analytics, that.analytics) &&
                Objects.equal(currentlyApplied, that.currentlyApplied);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects hash equal.
        return Objects.hashCode(
                text,
                version,
                order,
                prefetchPolicy,
                analytics,
                currentlyApplied
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("text", text)
                .add("version", version)
                .add("order", order)
                .add("prefetchPolicy", prefetchPolicy)
                .add("analytics", analytics)
                .add("currentlyApplied", currentlyApplied)
                .toString();
    }

    /**
     * Builds a new instance of {@link SortOptionBase}
     */
    public abstract static class Builder {
        /** Display string. */
        @Nonnull
        public String text;

        /** Version number */
        public int version;

        /** Sort order specifier. */
        @Nonnull
        public SortOrder order;

        /** Prefetch policy of this option */
        @Nullable
        public PrefetchPolicy prefetchPolicy;

        /** Analytics data of this option. */
        @Nullable
        public Analytics analytics;

        /** Whether this option is currently applied. */
        public boolean currentlyApplied;
    }

    /**
     * Parses {@link SortOptionBase} from JSON input
     */
    public static class Parser extends PolymorphicJsonParser<SortOptionBase> {
        /**
         * Creates a parser able to parse JSON representation of {@link SortOptionBase}
         * @param objectMapper {@link ObjectMapper} instance used for JSON parsing.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // Which concrete parser handles a given input is decided by the mapping function from
            // ParserConstants, passed to PolymorphicJsonParser.
            super(objectMapper, ParserConstants.SORTOPTIONBASE_TYPE_PARSER_MAP_FUNCTION);
        }
    }
}
