/*
 * Holds a filter's shared fields, which cannot change once set, and checks them once when a
 * subclass constructor passes up its filled Builder. The builder is only read during construction
 * and is not stored. equals, hashCode and toString all read the same five fields, so a field added
 * to one of them must be added to all three. The nested Parser adds no parsing of its own. It
 * hands ParserConstants' shared map function to PolymorphicJsonParser, which uses it to choose the
 * concrete subclass parser.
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
 * Base for version "1" filters. Subclasses extend Builder and pass it to the constructor here.
 * Here version is the wire string, and debugAttribute is optional.
 */
public abstract class Filter {

    public final String text;

    public final FilterType type;

    public final String version;

    public final String filterKey;

    public final Optional<String> debugAttribute;

    /**
     * text, type, version and filterKey must be non-null or this throws NullPointerException.
     */
    protected Filter(final Builder builder) {
        // The required fields are checked in declaration order. If both text and filterKey are
        // missing, the message names text, and the remaining checks never run.
        this.text =
                Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
        this.type =
                Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        this.version =
                Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
        this.filterKey =
                Preconditions.checkNotNull(builder.filterKey, "Unexpected null field: filterKey");
        // A null attribute becomes Optional.absent(), so a builder that never set it and one set
        // to null produce equal filters.
        this.debugAttribute = Optional.fromNullable(builder.debugAttribute);
    }

    /**
     * Equality covers only these five fields and accepts any Filter subclass.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Filter)) {
            return false;
        }

        // Fields declared only in a subclass take no part in the comparison. Two subclass
        // instances that differ only in those fields still compare equal.
        final Filter other = (Filter)o;
        // @formatter:off
        return Objects.equal(this.text, other.text) &&
               Objects.equal(this.type, other.type) &&
               Objects.equal(this.version, other.version) &&
               Objects.equal(this.filterKey, other.filterKey) &&
               Objects.equal(this.debugAttribute, other.debugAttribute)
               ;
        // @formatter:on
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal filters always share a hash.
        // Change both methods together.
        return Objects.hashCode(this.text, this.type, this.version, this.filterKey, this.debugAttribute);
    }

    @Override
    public String toString() {
        // @formatter:off
        return MoreObjects.toStringHelper(this)
                            .add("text", this.text)
                            .add("type", this.type)
                            .add("version", this.version)
                            .add("filterKey", this.filterKey)
                            .add("debugAttribute", this.debugAttribute)
                          .toString();
        // @formatter:on
    }

    /** Parser for {@link Filter}. */
    public static class Parser extends PolymorphicJsonParser<Filter> {

        /**
         * Picks the concrete parser for each filter through
         * ParserConstants.FILTER_TYPE_PARSER_MAP_FUNCTION.
         */
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper, ParserConstants.FILTER_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    /** Builder for {@link Filter}. */
    public abstract static class Builder {

        public String text;

        public FilterType type;

        public String version;

        /**
         * Held as a plain String, not a FilterKey constant.
         */
        public String filterKey;

        /**
         * May stay null. The constructor turns it into an Optional rather than rejecting it.
         */
        public String debugAttribute;
    }
}
