/*
 * Models title actions that differ by version and carry only that version number, copied from a
 * subclass Builder by the protected constructor. equals, hashCode and toString cover that one
 * field. The nested Parser hands JSON to a subtype parser picked through a shared map function.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;

/**
 * The supertype of every title actions version; version selects the concrete type.
 */
public abstract class TitleActions {
    /**
     * Set once at construction. A builder whose version was never assigned gives 0.
     */
    public final int version;

    /**
     * Only subclasses construct this.
     */
    protected TitleActions(@Nonnull final Builder builder) {
        version = builder.version;
    }

    /**
     * Compares only the fields declared in this class, and accepts any TitleActions subtype.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof TitleActions)) {
            return false;
        }
        final TitleActions that = (TitleActions) other;
        return Objects.equal(this.version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.version);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("version", this.version)
                .toString();
    }

    /**
     * Subclass builders extend this so the protected constructor can read version from them.
     */
    public abstract static class Builder {
        public int version;
    }

    /**
     * Parses any TitleActions subtype; the concrete parser is chosen by "version" through the map
     * function in ParserConstants.
     */
    public static class Parser extends PolymorphicJsonParser<TitleActions> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper, ParserConstants.TITLEACTIONS_TYPE_PARSER_MAP_FUNCTION);
        }
    }
}
