/*
 * Holds the four fields shared by every X-Ray action and the Builder and Parser the subclasses
 * extend. Subclass Builders fill the public fields and call their own constructor, which passes
 * through the constructor here. That constructor rejects null type, targetId and parentTargetId.
 * The nested Parser gives the choice of concrete action to PolymorphicJsonParser together with a
 * map function from ParserConstants.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Base of the X-Ray actions (add, remove, update): the action type, the id of the target and of
 * its parent, and the version. The subclass is picked from "type" and "version" by
 * {@link ParserConstants#XRAYBASEACTION_TYPE_PARSER_MAP_FUNCTION}.
 */
public abstract class XRayBaseAction {
    public final String type;
    public final String targetId;
    public final String parentTargetId;
    /**
     * A primitive int that is copied straight from the Builder. A Builder whose version was never
     * set gives 0.
     */
    public final int version;

    /**
     * Each String field is checked in order type, targetId, parentTargetId. The first null one
     * throws NullPointerException with a message that names that field.
     */
    protected XRayBaseAction(@Nonnull final Builder builder) {
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        targetId = Preconditions.checkNotNull(builder.targetId, "Unexpected null field: targetId");
        parentTargetId = Preconditions.checkNotNull(builder.parentTargetId, "Unexpected null field: parentTargetId");
        version = builder.version;
    }

    /**
     * This compares only the four base fields. It uses instanceof, so instances of two different
     * subclasses with equal base fields pass this method.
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
        return Objects.equal(this.type, that.type)
                && Objects.equal(this.targetId, that.targetId)
                && Objects.equal(this.parentTargetId, that.parentTargetId)
                && this.version == that.version;
    }

    /**
     * The hash is built from the same four fields that equals compares, which keeps equal objects
     * on equal hashes.
     */
    @Override
    public int hashCode() {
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
     * This Builder is abstract and has no build method. Each subclass Builder adds its own fields
     * and build.
     */
    public abstract static class Builder {
        public String type;
        public String targetId;
        public String parentTargetId;
        public int version;
    }

    /**
     * The constructor only passes the mapper and the map function to PolymorphicJsonParser, which
     * does the choosing and parsing.
     */
    public static class Parser extends PolymorphicJsonParser<XRayBaseAction> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper, ParserConstants.XRAYBASEACTION_TYPE_PARSER_MAP_FUNCTION);
        }
    }
}
