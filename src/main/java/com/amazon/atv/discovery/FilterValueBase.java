/*
 * Holds the shared, immutable fields of a filter value, plus the builder and parser base used by
 * its subtypes. A subtype fills the public fields of a Builder subclass, and its constructor
 * passes that builder to the base constructor. The base constructor checks the two required
 * strings and wraps the two optional objects before the subtype sets anything of its own. equals,
 * hashCode and toString all cover the same eight fields, so two values of different subtypes with
 * the same base fields compare equal under this equals. Parser gives the choice of concrete
 * subtype to a map function, so no subtype parser is named here.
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
 * Immutable base for a filter value. Subclasses pass their builder up so the shared fields are
 * validated in one place before any subclass field is set.
 */
public abstract class FilterValueBase {
    protected FilterValueBase(Builder builder) {
        // A null prefetchPolicy or analytics becomes an absent Optional, not an error. A version,
        // enabled, currentlyApplied or expectedItemCount that is never set keeps the Java default
        // of 0 or false.
        this.prefetchPolicy = Optional.fromNullable(builder.prefetchPolicy);
        // text and value are required, so a null in the builder throws here and no object is
        // created.
        this.text = Preconditions.checkNotNull(builder.text, "Unexpected null field: text");
        this.version = builder.version;
        this.value = Preconditions.checkNotNull(builder.value, "Unexpected null field: value");
        this.enabled = builder.enabled;
        this.analytics = Optional.fromNullable(builder.analytics);
        this.currentlyApplied = builder.currentlyApplied;
        this.expectedItemCount = builder.expectedItemCount;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof FilterValueBase)) {
            return false;
        }

        final FilterValueBase other = (FilterValueBase) o;
        // Compares the Optional wrappers themselves, so an absent prefetchPolicy equals only
        // another absent one. The int and boolean fields are boxed for Objects.equal, which
        // compares them by value.
        return Objects.equal(prefetchPolicy, other.prefetchPolicy) && Objects.equal(text, other.text) && Objects
                .equal(version, other.version) && Objects.equal(value, other.value) && Objects.equal(enabled,
                other.enabled) && Objects.equal(analytics, other.analytics) && Objects.equal(currentlyApplied,
                other.currentlyApplied) && Objects.equal(expectedItemCount, other.expectedItemCount);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal objects always give equal
        // hashes. Adding a field to one method needs the same change in the other.
        return Objects.hashCode(prefetchPolicy, text, version, value, enabled, analytics, currentlyApplied,
                expectedItemCount);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("prefetchPolicy", prefetchPolicy).add("text", text)
                .add("version", version).add("value", value).add("enabled", enabled).add("analytics", analytics)
                .add("currentlyApplied", currentlyApplied).add("expectedItemCount", expectedItemCount).toString();
    }

    /**
     * Fields are public and mutable. Nothing is checked until a subclass constructor calls the
     * base constructor.
     */
    public static abstract class Builder {
        public PrefetchPolicy prefetchPolicy;
        public String text;
        public int version;
        public String value;
        public boolean enabled;
        public Analytics analytics;
        public boolean currentlyApplied;
        public int expectedItemCount;
    }

    /**
     * Parser for the abstract type: FilterValueBase.
     */
    public static class Parser extends PolymorphicJsonParser<FilterValueBase> {
        public Parser(@Nonnull final ObjectMapper mapper) {
            // The map function from ParserConstants decides which subtype parser handles a given
            // input.
            super(mapper, ParserConstants.FILTERVALUEBASE_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    /**
     * The public final fields are the read interface. The two Optional fields never hold null,
     * because the constructor always wraps them with fromNullable.
     */
    public final Optional<PrefetchPolicy> prefetchPolicy;
    public final String text;
    public final int version;
    public final String value;
    public final boolean enabled;
    public final Optional<Analytics> analytics;
    public final boolean currentlyApplied;
    public final int expectedItemCount;
}
