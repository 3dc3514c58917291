/*
 * Base for X-Ray action targets, holding the type string and version shared by every concrete
 * target. Subtypes pass a subclass of the abstract Builder to the protected constructor. The
 * nested Parser hands subtype selection to a lookup function from ParserConstants.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public abstract class XRayActionTargetBase {

    public final @Nonnull String type;
    /**
     * Primitive, so it is 0 when the builder never set it.
     */
    public final int version;

    // Builders passed to concrete subtype constructors
    protected XRayActionTargetBase(@Nonnull final Builder builder) {
        // Rejects a builder without a type with NullPointerException; version has no check.
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        version = builder.version;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof XRayActionTargetBase)) {
            return false;
        }

        final XRayActionTargetBase other = (XRayActionTargetBase) obj;
        // Only type and version take part, so equal results do not depend on any fields a subtype
        // adds.
        return Objects.equal(this.type, other.type) &&
               Objects.equal(this.version, other.version);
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

    /** Polymorphic parser that can parse any of the subtypes based on "type" property. */
    public static class Parser extends PolymorphicJsonParser<XRayActionTargetBase> {
        public Parser(final @Nonnull ObjectMapper objectMapper) { super(objectMapper, ParserConstants.XRAYACTIONTARGETBASE_TYPE_PARSER_MAP_FUNCTION); }
    }

    /** Constructor builder. */
    public abstract static class Builder {
        /**
         * Public fields that subtype builders and parsers fill before calling the protected
         * constructor.
         */
        public String type;
        public int version;
    }
}
