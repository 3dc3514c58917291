/*
 * Abstract base for items decoded from JSON: it holds the fields every item shares (type, version,
 * optional metadata, analytics and a debug string) and a builder that subclasses extend. Parser
 * does not decode fields itself. Instead it hands the PolymorphicJsonParser base the function from
 * ParserConstants that maps item types to parsers.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Base class for item. Items contain a type that can be used to determine the concrete implementation type.
 */

public abstract class Item {
    public final ItemType type;
    public final int version;
    public final Optional<ImmutableMap<String, String>> metadata;
    public final Optional<Analytics> analytics;
    public final Optional<String> debugAttributes;

    protected Item(@Nonnull final Builder builder) {
        // type is the only required field, so building with it unset throws NullPointerException
        // with this message, while version defaults to 0 and the other fields become absent.
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        version = builder.version;
        metadata = Optional.fromNullable(builder.metadata);
        analytics = Optional.fromNullable(builder.analytics);
        debugAttributes = Optional.fromNullable(builder.debugAttributes);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Any Item subclass passes this check, so instances of different subclasses with the same
        // shared fields compare equal unless a subclass overrides equals.
        if (!(obj instanceof Item)) {
            return false;
        }
        final Item that = (Item) obj;
        return Objects.equal(type, that.type)
                && Objects.equal(version, that.version)
                && Objects.equal(metadata, that.metadata)
                && Objects.equal(analytics, that.analytics)
                && Objects.equal(debugAttributes, that.debugAttributes);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type, version, metadata, analytics, debugAttributes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("version", version)
                .add("metadata", metadata)
                .add("analytics", analytics)
                .add("debugAttributes", debugAttributes)
                .toString();
    }

    /**
     * Abstract, so only subclass builders, which add their own fields and build method, can be
     * created.
     */
    public static abstract class Builder {
        public ItemType type;
        public int version;
        @CheckForNull
        public ImmutableMap<String, String> metadata;
        @CheckForNull
        public Analytics analytics;
        @CheckForNull
        public String debugAttributes;
    }

    public static class Parser extends PolymorphicJsonParser<Item> {

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper, ParserConstants.ITEM_TYPE_PARSER_MAP_FUNCTION);
        }
    }
}
