/*
 * Represents an error case that carries no data and builds it from JSON without reading any
 * fields. Both Parser entry points open a named trace span, check or pass over the incoming
 * object, and return a fresh instance from an empty Builder. Because the class has no state, every
 * instance equals every other.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import java.io.IOException;

import javax.annotation.Nonnull;

public class PinNotSetException  {

    /**
     * There are no fields to copy, so the builder is not read.
     */
    private PinNotSetException(Builder builder) {
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PinNotSetException)) {
            return false;
        }
        // Any instance of this class equals any other, since there is no state to compare.
        return
            true
        ;
    }

    @Override
    public int hashCode() {
        // Every instance returns the class's hash, which keeps hashCode consistent with the
        // always-true equals.
        return this.getClass().hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .toString();
    }

    /**
     * Parser for com.amazon.atv.parentalcontrols.PinNotSetException
     */
    public static class Parser extends JacksonJsonParserBase<PinNotSetException> {

        public Parser(@Nonnull ObjectMapper parent) {
            super(parent);
        }


        @Override
        @Nonnull
        public PinNotSetException parse(@Nonnull JsonNode objectNode) throws IOException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            // The token from beginTrace is ended in finally even when throwIfNotObject throws.
            final Object token = tracer.beginTrace("PinNotSetException:ParseTree");
            try {
                return parseInternal(objectNode);
            }
            finally {
                tracer.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public PinNotSetException parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object token = tracer.beginTrace("PinNotSetException:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                tracer.endTrace(token);
            }
        }

        @Nonnull
        private PinNotSetException parseInternal(@Nonnull JsonNode objectNode) throws IOException, JsonContractException {
            // Only the tree path checks that the input is an object; its contents are never read.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(objectNode, "PinNotSetException");
            return new Builder().build();
        }

        @Nonnull
        private PinNotSetException parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Skips past the object's tokens without reading them, because the builder has nothing to fill.
            parser.skipChildren();
            // Each call returns a new instance, so callers must compare results with equals, not
            // by identity.
            return new Builder().build();
        }
    }

    /**
     * Has no fields; build wraps the private constructor, which is the only way to create an
     * instance from outside this class.
     */
    public static class Builder {


        /**
         * Builds immutable instance of <tt>PinNotSetException</tt>.
         */
        public PinNotSetException build() {
            return new PinNotSetException(this);
        }
    }
}
