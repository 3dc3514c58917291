/*
 * Holds the type, targetId, parentTargetId and version fields that action subtypes such as
 * XRayAddAction share, copied from a subclass Builder. equals, hashCode and toString cover only
 * these four, and subclasses fold them into their own results through super calls. The nested
 * Parser sends JSON to a concrete subtype parser through a shared map function.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The supertype of the X-Ray actions that change the displayed data (add, remove, update). type
 * and version select the concrete action; targetId names what it acts on and parentTargetId where
 * that sits. All but version are required.
 */
public abstract class XRayBaseAction {
    public final String type;
    public final String targetId;
    public final String parentTargetId;
    /**
     * This is a primitive, so it cannot be null and is not checked. A builder that never set it
     * yields 0.
     */
    public final int version;

    /**
     * Only subclasses construct this. A null type, targetId or parentTargetId throws
     * NullPointerException.
     */
    protected XRayBaseAction(@Nonnull final Builder builder) {
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        targetId = Preconditions.checkNotNull(builder.targetId, "Unexpected null field: targetId");
        parentTargetId = Preconditions.checkNotNull(builder.parentTargetId, "Unexpected null field: parentTargetId");
        version = builder.version;
    }

    /**
     * Compares only the fields declared in this class, and accepts any XRayBaseAction subtype.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof XRayBaseAction)) {
            return false;
        }
        final XRayBaseAction that = (XRayBaseAction) other;
        // Example: two actions alike in all four fields are equal here even when they are
        // different subtypes. XRayAddAction.equals adds its own type check before calling this.
        return Objects.equal(this.type, that.type)
                && Objects.equal(this.targetId, that.targetId)
                && Objects.equal(this.parentTargetId, that.parentTargetId)
                && Objects.equal(this.version, that.version);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(this.type, this.targetId, this.parentTargetId, this.version);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", this.type)
                .add("targetId", this.targetId)
                .add("parentTargetId", this.parentTargetId)
                .add("version", this.version)
                .toString();
    }

    /**
     * The fields are public and can be changed freely, but the constructor copies their values, so
     * later builder changes do not reach a built action.
     */
    public abstract static class Builder {
        public String type;
        public String targetId;
        public String parentTargetId;
        public int version;
    }

    /**
     * Parses any XRayBaseAction subtype; the concrete parser is chosen by "type" and "version"
     * through the map function in ParserConstants.
     */
    public static class Parser extends PolymorphicJsonParser<XRayBaseAction> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper, ParserConstants.XRAYBASEACTION_TYPE_PARSER_MAP_FUNCTION);
        }
    }
}
