/*
 * Parses a single cache lifetime in milliseconds from JSON, by tree walk or streaming token
 * parser, into a Builder whose build step copies it into an immutable Caching. A missing
 * timeToLiveMillis leaves the Builder default of 0. So does a null value, or any value whose parse
 * throws JsonContractException; those failures are reported through ServiceTypesProxy and parsing
 * continues. In all these cases callers get a Caching holding 0 rather than an exception.
 */
package com.amazon.atvplaybackoptimizationservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Caching {
    /**
     * A primitive has no absent state, so 0 stands both for an explicit zero and for a value that
     * was missing or failed to parse.
     */
    public final long timeToLiveMillis;
    
    private Caching(Builder builder) {
        timeToLiveMillis = builder.timeToLiveMillis;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Caching)) {
            return false;
        }
        Caching other = (Caching)obj;
        // Objects.equal boxes both longs, so two instances are equal exactly when their lifetimes
        // are the same number.
        return Objects.equal(timeToLiveMillis, other.timeToLiveMillis);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(timeToLiveMillis);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("timeToLiveMillis", timeToLiveMillis).toString();
    }

    public static class Builder {
        /**
         * Starts at Java's default of 0 and stays there unless a parser or caller assigns it;
         * build performs no check.
         */
        public long timeToLiveMillis;
        
        public Caching build() {
            return new Caching(this);
        }
    }

    /**
     * Two traced public entry points, each delegating to either a tree-walking or a
     * token-streaming parseInternal.
     */
    public static class Parser
        extends JacksonJsonParserBase<Caching>
    {
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public Caching parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            final ServiceTypesProxy servProxy = ServiceTypesProxy.getInstance();
            Object tracker = servProxy.beginTrace("Caching:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                servProxy.endTrace(tracker);
            }
        }

        @Override
        @Nonnull
        public Caching parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy servProxy = ServiceTypesProxy.getInstance();
            Object tracker = servProxy.beginTrace("Caching:Parse");
            try {
                return parseInternal(jp);
            } finally {
                servProxy.endTrace(tracker);
            }
        }

        @Nonnull
        private Caching parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            // A non-object node is rejected before the builder is created.
            JsonParsingUtils.throwIfNotObject(node, "Caching");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "timeToLiveMillis":
                            
                // A primitive long cannot hold null, so a JSON null becomes a
                // JsonContractException that the catch below reports. For {"timeToLiveMillis":
                // null} the result is a Caching with timeToLiveMillis 0.
                if (value.isNull()) {
                    throw new JsonContractException("primitive field " + "timeToLiveMillis" + " can't be null");
                }
                builder.timeToLiveMillis = SimpleParsers.parsePrimitiveLong(value);
                            break;
                        default:
                            // Discard unrecognized fields
                            break;
                    }
                }
                catch(JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Caching so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No required-field check here, because the long always has a value; an empty object
            // {} still builds.
            return builder.build();
        }

        @Nonnull
        private Caching parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // The caller must leave the parser on START_OBJECT; the loop below relies on the first
            // nextToken yielding a field name or the object's end.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken token;
            token = jp.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    token = jp.nextToken();
                    final JsonToken value = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "timeToLiveMillis":
                                
                // Same null rule as the tree path, tested on the VALUE_NULL token before any
                // reading, so parsePrimitiveLong never sees a null.
                if (value == JsonToken.VALUE_NULL) {
                    throw new JsonContractException("primitive field " + "timeToLiveMillis" + " can't be null");
                }
                builder.timeToLiveMillis = SimpleParsers.parsePrimitiveLong(jp);
                                break;
                            default:
                                // skipChildren steps past an unknown field's nested object or
                                // array, so the nextToken below lands on the following field name.
                                jp.skipChildren();
                                break;
                        }
                    }
                    catch(JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Caching so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
                // Advances past the handled value. A repeated key overwrites the earlier one:
                // {"timeToLiveMillis": 1000, "timeToLiveMillis": 5000} yields 5000 here.
                token = jp.nextToken();
            }
            return builder.build();
        }
    }
}
