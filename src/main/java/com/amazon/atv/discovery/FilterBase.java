/*
 * Holds the shared fields of filters that carry an int version and no debug attribute. A subclass
 * fills a Builder's public fields and passes it to this constructor, which checks the reference
 * fields once. Equality, hashing and toString all read the same four fields. The nested Parser
 * only passes ParserConstants' FilterBase map function to PolymorphicJsonParser, which chooses the
 * concrete subclass parser from it.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Base for filters. Subclasses extend Builder and pass it to the constructor here.
 */
public abstract class FilterBase {

    public final String text;

    public final FilterType type;

    /**
     * No range is enforced, so 0, negatives and any other int are accepted as given.
     */
    public final int version;

    public final String filterKey;

    /**
     * text, type and filterKey must be non-null or this throws NullPointerException. version is a
     * primitive, so a builder that never sets it yields 0.
     */
    protected FilterBase(final Builder builder) {
        this.text =
                Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
        this.type =
                Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        // The value is copied without a check, unlike the three reference fields around it.
        this.version = builder.version;
        this.filterKey =
                Preconditions.checkNotNull(builder.filterKey, "Unexpected null field: filterKey");
    }

    /**
     * Equality covers only these four fields and accepts any FilterBase subclass.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FilterBase)) {
            return false;
        }

        // Subclass-only fields are ignored here, so two subclasses that differ only in their own
        // fields compare equal.
        final FilterBase other = (FilterBase)o;
        // @formatter:off
        return Objects.equal(this.text, other.text) &&
               Objects.equal(this.type, other.type) &&
               Objects.equal(this.version, other.version) &&
               Objects.equal(this.filterKey, other.filterKey)
               ;
        // @formatter:on
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, which keeps equal instances at equal hashes.
        // The int is boxed before hashing.
        return Objects.hashCode(this.text, this.type, this.version, this.filterKey);
    }

    @Override
    public String toString() {
        // @formatter:off
        return MoreObjects.toStringHelper(this)
                            .add("text", this.text)
                            .add("type", this.type)
                            .add("version", this.version)
                            .add("filterKey", this.filterKey)
                          .toString();
        // @formatter:on
    }

    /** Parser for {@link FilterBase}. */
    public static class Parser extends PolymorphicJsonParser<FilterBase> {

        /**
         * Picks the concrete parser for each filter through
         * ParserConstants.FILTERBASE_TYPE_PARSER_MAP_FUNCTION.
         */
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper, ParserConstants.FILTERBASE_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    /** Builder for {@link FilterBase}. */
    public abstract static class Builder {

        public String text;

        public FilterType type;

        /**
         * Read by the constructor as is. Nothing in this class validates it.
         */
        public int version;

        /**
         * Held as a plain String, not a FilterKey constant.
         */
        public String filterKey;
    }
}
