/*
 * Holds the fields shared by every parsed widget and provides the entry point for parsing one from
 * JSON. A subclass fills its own subclass of Widget.Builder, and the protected constructor copies
 * that builder: nullable builder fields become Guava Optionals, type must be non-null, and version
 * is copied as a plain int, so a version never assigned reads as 0. Within this class, equals,
 * hashCode and toString cover the seven base fields. Widget.Parser hands parsing to
 * PolymorphicJsonParser, configured with ParserConstants.WIDGET_TYPE_PARSER_MAP_FUNCTION.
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

public abstract class Widget {

    /**
     * Copies the builder's field references when the widget is constructed, so later assignments
     * to the builder do not change this widget.
     */
    protected Widget(Builder builder) {
        this.analytics = Optional.fromNullable(builder.analytics);
        this.blueprint = Optional.fromNullable(builder.blueprint);
        this.accessibilityDetailMap = Optional.fromNullable(builder.accessibilityDetailMap);
        this.debugAttributes = Optional.fromNullable(builder.debugAttributes);
        this.version = builder.version;
        // Throws NullPointerException with this message when the builder has no type, so every
        // constructed widget has a type.
        this.type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        this.id = Optional.fromNullable(builder.id);
    }

    public final Optional<Analytics> analytics;
    public final Optional<Blueprint> blueprint;
    public final Optional<ImmutableMap<String, AccessibilityDetail>> accessibilityDetailMap;
    public final Optional<String> debugAttributes;
    public final int version;
    public final String type;
    public final Optional<String> id;

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Widget)) {
            return false;
        }
        final Widget that = (Widget) other;
        return Objects.equal(this.analytics, that.analytics) &&
                Objects.equal(this.blueprint, that.blueprint) &&
                Objects.equal(this.accessibilityDetailMap, that.accessibilityDetailMap) &&
                Objects.equal(this.debugAttributes, that.debugAttributes) &&
                Objects.equal(this.version, that.version) &&
                Objects.equal(this.type, that.type) &&
                Objects.equal(this.id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.analytics, this.blueprint, this.accessibilityDetailMap, this.debugAttributes, this.version, this.type, this.id);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
        .add("analytics", this.analytics)
        .add("blueprint", this.blueprint)
        .add("accessibilityDetailMap", this.accessibilityDetailMap)
        .add("debugAttributes", this.debugAttributes)
        .add("version", this.version)
        .add("type", this.type)
        .add("id", this.id)
        .toString();
    }

    /**
     * Which concrete parser handles a given JSON object is decided by the map function passed to
     * the superclass, not in this class.
     */
    public static class Parser extends PolymorphicJsonParser<Widget> {

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper, ParserConstants.WIDGET_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    /**
     * This holder is abstract with public mutable fields, so only a subclass builder can be
     * created; each subclass adds its own fields and a build method.
     */
    public abstract static class Builder {
        public Analytics analytics;
        public Blueprint blueprint;
        public ImmutableMap<String,AccessibilityDetail> accessibilityDetailMap;
        public String debugAttributes;
        /**
         * Left at 0 when never assigned.
         */
        public int version;
        public String type;
        public String id;
    }

}
