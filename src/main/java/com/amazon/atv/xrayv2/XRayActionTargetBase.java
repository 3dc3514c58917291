/*
 * Holds the fields every action target shares, a required type string and an int version, and
 * gives them value semantics through equals, hashCode and toString. A concrete subclass fills an
 * abstract Builder and passes it to the protected constructor. The nested Parser hands JSON to a
 * polymorphic parser set up with a type-to-parser map function from ParserConstants.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public abstract class XRayActionTargetBase {
    protected XRayActionTargetBase(@Nonnull final Builder builder) {
        // A NullPointerException naming the field stops construction when the builder leaves type
        // unset; version has no check, so an unset builder gives 0.
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        version = builder.version;
    }

    public final String type;

    public final int version;

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof XRayActionTargetBase)) {
            return false;
        }
        final XRayActionTargetBase that = (XRayActionTargetBase) object;
        // Compares only type and version against any XRayActionTargetBase, even an instance of
        // another subclass; hashCode hashes the same two fields, so the two methods stay
        // consistent.
        return Objects.equal(this.type, that.type)
            && Objects.equal(this.version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type, version);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("type", type)
            .add("version", version)
            .toString();
    }

    /** Base class for a fluent builder for the abstract class. */
    public abstract static class Builder {
        public String type;

        public int version;
    }

    public static class Parser extends PolymorphicJsonParser<XRayActionTargetBase> {
        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper, ParserConstants.XRAYACTIONTARGETBASE_TYPE_PARSER_MAP_FUNCTION);
        }
    }
}
