/*
 * Represents a JSON object whose contents are ignored: instances carry no state, and the Parser
 * only checks or skips the input before building a new empty instance. Both public parse overloads
 * wrap parseInternal in a trace block that ends in a finally clause. Both parseInternal paths go
 * through Builder.build(), which calls the private constructor.
 */
package com.amazon.pv.liveexplore;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Notification data without any fields; all instances are equal.
 */
public class NotificationData {

    private NotificationData(@Nonnull final Builder builder) {
        
    }

    @Override
    public boolean equals(final Object that) {
        if (that == this) {
            return true;
        }

        if (!(that instanceof NotificationData)) {
            return false;
        }

        // Any other NotificationData counts as equal since there are no fields to compare;
        // hashCode returns the class hash, so equal instances of this class hash the same.
        return true;
    }

    @Override
    public int hashCode() {
        return this.getClass().hashCode();
    }

    @Override
    public String toString() {
        // Prints just the class name with empty braces, as the helper is given no fields.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * Builder for NotificationData.
     */
    public static class Builder {
        
        public Builder() {
            
        }

        /**
         * @return the built NotificationData.
         */
        @Nonnull
        public NotificationData build() {
            return new NotificationData(this);
        }
    }

    /**
     * Parser for NotificationData.
     */
    public static class Parser extends JacksonJsonParserBase<NotificationData> {

        /**
         * @param objectMapper Jackson ObjectMapper passed to the base parser.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            
        }

        @Override
        @Nonnull
        public NotificationData parse(@Nonnull final JsonNode tree) throws
                IOException,
                JsonContractException {
            // The trace block is closed in finally, so it ends even when the node is not an object
            // and parseInternal throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceBlock = serviceTypesProxy.beginTrace("NotificationData:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(traceBlock);
            }
        }

        @Override
        @Nonnull
        public NotificationData parse(@Nonnull final JsonParser parser) throws
                IOException,
                JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceBlock = serviceTypesProxy.beginTrace("NotificationData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceBlock);
            }
        }

        @Nonnull
        private NotificationData parseInternal(@Nonnull final JsonNode tree) throws
                IOException,
                JsonContractException {
            // Only the node's type is checked: {} and {"a":1} both give an equal instance, while
            // an array or scalar is rejected.
            JsonParsingUtils.throwIfNotObject(tree, "NotificationData");

            // there are no fields to read
            return new Builder().build();
        }

        @Nonnull
        private NotificationData parseInternal(@Nonnull final JsonParser parser) throws
                IOException,
                JsonParseException,
                JsonContractException {
            // The contents of the current object are skipped, so the parser is left on its closing
            // token on return.
            parser.skipChildren();
            return new Builder().build();
        }
    }
}
