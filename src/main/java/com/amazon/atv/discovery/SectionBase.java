/*
 * Holds the fields shared by every section version and parses JSON into the concrete section
 * chosen for the payload. A subclass builder sets the public Builder fields and passes itself to
 * the protected constructor. That constructor wraps text, subtext and analytics in Optional and
 * demands a cache policy. Equality, hashing and the string form use only those five fields, while
 * Parser delegates the choice of subtype to a map function in ParserConstants.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The supertype of every section version. text, subtext and analytics are optional, cache is required, and version selects the concrete type.
 */
public abstract class SectionBase {
    public final Optional<String> text;
    public final Optional<String> subtext;
    public final Optional<Analytics> analytics;
    public final CacheControlPolicy cache;
    public final int version;

    /**
     * Only subclasses construct this.
     */
    protected SectionBase(@Nonnull final Builder builder) {
        // A null text, subtext or analytics becomes Optional.absent(), so none of these fields is
        // ever null after construction.
        text = Optional.fromNullable(builder.text);
        subtext = Optional.fromNullable(builder.subtext);
        analytics = Optional.fromNullable(builder.analytics);
        // Construction stops with a NullPointerException naming cache when the builder left it
        // null.
        cache = Preconditions.checkNotNull(builder.cache, "Unexpected null field: cache");
        // Copied as is; an unset builder value is the int default 0.
        version = builder.version;
    }

    /**
     * Compares only the fields declared in this class, and accepts any SectionBase subtype.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof SectionBase)) {
            return false;
        }
        final SectionBase that = (SectionBase) other;
        return Objects.equal(this.text, that.text) && Objects.equal(this.subtext, that.subtext) && Objects.equal(this.analytics, that.analytics) && Objects.equal(this.cache, that.cache) && Objects.equal(this.version, that.version);
    }

    @Override
    public int hashCode() {
        // Built from exactly the fields that equals checks, which keeps equal sections on equal
        // hash codes.
        return Objects.hashCode(this.text, this.subtext, this.analytics, this.cache, this.version);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("text", this.text)
                .add("subtext", this.subtext)
                .add("analytics", this.analytics)
                .add("cache", this.cache)
                .add("version", this.version)
                .toString();
    }

    /**
     * The fields are public and unchecked until the constructor runs, and only cache is enforced
     * there.
     */
    public abstract static class Builder {
        public String text;
        public String subtext;
        public Analytics analytics;
        public CacheControlPolicy cache;
        public int version;
    }

    /**
     * Parses any SectionBase subtype; the concrete parser is chosen by "version" through the map
     * function in ParserConstants.
     */
    public static class Parser extends PolymorphicJsonParser<SectionBase> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper, ParserConstants.SECTIONBASE_TYPE_PARSER_MAP_FUNCTION);
        }
    }
}
