/*
 * Abstract base for the polymorphic items, holding the fields every item shares: optional
 * analytics, debug attributes and a string metadata map, plus a required type and an int version.
 * A subclass's Builder extends Item.Builder, and its build passes the filled builder up the
 * protected constructor chain, which normalises the nullable fields here. Parser hands JSON to
 * PolymorphicJsonParser together with ParserConstants.ITEM_TYPE_PARSER_MAP_FUNCTION.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

public abstract class Item {

    public final Optional<Analytics> analytics;
    public final Optional<String> debugAttributes;
    public final Optional<ImmutableMap<String, String>> metadata;
    public final ItemType type;
    public final int version;

    /**
     * Wraps each nullable builder field with Optional.fromNullable, so null becomes absent; a null
     * type throws NullPointerException, and an unset version stays 0.
     */
    protected Item(Builder builder) {
        this.analytics = Optional.fromNullable(builder.analytics);
        this.debugAttributes = Optional.fromNullable(builder.debugAttributes);
        this.metadata = Optional.fromNullable(builder.metadata);
        this.type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        this.version = builder.version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any Item subtype passes this check; only the five base fields are compared here, and
        // subclasses compare their own fields on top via super.equals.
        if (!(o instanceof Item)) {
            return false;
        }
        Item other = (Item) o;
        return Objects.equal(analytics, other.analytics) && Objects.equal(debugAttributes, other.debugAttributes)
                && Objects.equal(metadata, other.metadata) && Objects.equal(type, other.type)
                && Objects.equal(version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(analytics, debugAttributes, metadata, type, version);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("analytics", analytics).add("debugAttributes", debugAttributes)
                .add("metadata", metadata).add("type", type).add("version", version).toString();
    }

    public static class Parser extends PolymorphicJsonParser<Item> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper, ParserConstants.ITEM_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    /**
     * Mutable holder filled by subclass parsers or callers; null means absent, and version
     * defaults to 0.
     */
    public static abstract class Builder {
        public Analytics analytics;
        public String debugAttributes;
        public ImmutableMap<String, String> metadata;
        public ItemType type;
        public int version;
    }
}
