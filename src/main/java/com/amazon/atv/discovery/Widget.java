package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The base Widget class, a component of UI that encompasses only text, images, and click action, etc.
 * This is unlike a `Collection`, which contains a list of items.
 *
 * The type of item that each widget contains is declared in the `type` field.
 */
public abstract class Widget {
    /**
     * The analytics tags to be used while logging impressions and clicks along with the related behaviours.
     */
    public final Optional<Analytics> analytics;

    /**
     * Contract version.
     */
    public final int version;

    /**
     * Additional information about this widget that will be useful for managing bindings and styles.
     */
    public final Optional<Blueprint> blueprint;

    /**
     * Diagnostics field.
     */
    public final Optional<String> debugAttributes;

    /**
     * The id is used for finding items when updating the page.
     */
    public final Optional<String> id;

    /**
     * The type of the child, which allows polymorphism. This acts as the discriminator field in
     * {@link Parser}.
     */
    public final String type;

    /**
     * Nullable builder fields become Optional.absent(). type is required, and a null type throws
     * NullPointerException here. version is copied as is and is 0 if never set.
     */
    protected Widget(final Builder builder) {
        analytics = Optional.fromNullable(builder.analytics);
        version = builder.version;
        blueprint = Optional.fromNullable(builder.blueprint);
        debugAttributes = Optional.fromNullable(builder.debugAttributes);
        id = Optional.fromNullable(builder.id);
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Widget)) {
            return false;
        }
        // Compares only the fields declared here. A subclass with fields of its own must override
        // this to include them.
        Widget o = (Widget)obj;
        // Objects.equal on Optional compares contents, so two absent values count as equal.
        return Objects.equal(analytics, o.analytics)
            && Objects.equal(version, o.version)
            && Objects.equal(blueprint, o.blueprint)
            && Objects.equal(debugAttributes, o.debugAttributes)
            && Objects.equal(id, o.id)
            && Objects.equal(type, o.type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(analytics, version, blueprint, debugAttributes, id, type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("analytics", analytics)
            .add("version", version)
            .add("blueprint", blueprint)
            .add("debugAttributes", debugAttributes)
            .add("id", id)
            .add("type", type)
            .toString();
    }

    /**
     * Parser to fill in fields of Widget objects of various kinds.
     */
    public static class Parser extends PolymorphicJsonParser<Widget> {

        /**
         * Creates a polymorphic parser.
         *
         * @param objectMapper Jackson object mapper
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // The concrete subclass is chosen through the type map function, keyed by the type
            // discriminator field.
            super(objectMapper, ParserConstants.WIDGET_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    public static abstract class Builder {
        public Analytics analytics;
        /**
         * As a primitive, version defaults to 0 when the builder never sets it.
         */
        public int version;
        public Blueprint blueprint;
        public String debugAttributes;
        public String id;
        public String type;
    }
}
