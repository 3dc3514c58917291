/*
 * Holds whether a lock goes on an artwork image, and reads that flag from JSON given either as a
 * Jackson tree node or as a streaming JsonParser. Each public parse method wraps a private
 * parseInternal in a trace span. Each parseInternal fills a Builder field by field and then calls
 * build() to make the immutable value. A field that breaks its contract is logged and keeps its
 * default, so parsing carries on: an explicit null applyLock leaves the result at false.
 */
package com.amazon.atv.parentalcontrols;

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

/**
 * The treatment to apply to an artwork image for parental controls.
 */
public class ArtworkDecoration {
    /**
     * Is a lock is to be applied to the artwork.
     */
    public final boolean applyLock;

    /**
     * Copies the builder's flag, so later changes to the Builder do not affect an object already
     * built.
     */
    private ArtworkDecoration(Builder builder) {
        this.applyLock = builder.applyLock;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof ArtworkDecoration))
            return false;
        /*
         * Note: If overriding equals, the type check should be performed using getClass() instead
         * of instanceof if the class is non-final, since we want to disallow cross-type
         * comparison, as required by the equals contract.
         */
        ArtworkDecoration other = (ArtworkDecoration) obj;
        // Objects.equal boxes both booleans and compares them, so two decorations are equal
        // exactly when applyLock matches.
        return Objects.equal(this.applyLock, other.applyLock);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(applyLock);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("applyLock", applyLock).toString();
    }

    /**
     * Builder for ArtworkDecoration.
     */
    public static class Builder {
        /**
         * Starts as false, and parsing leaves it false when the field is absent, null or fails to
         * parse.
         */
        public boolean applyLock;

        public ArtworkDecoration build() {
            return new ArtworkDecoration(this);
        }
    }

    /**
     * Parser for ArtworkDecoration.
     */
    public static class Parser extends JacksonJsonParserBase<ArtworkDecoration> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public ArtworkDecoration parse(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("ArtworkDecoration:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Ending the trace in finally closes it even when parseInternal throws.
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public ArtworkDecoration parse(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("ArtworkDecoration:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private ArtworkDecoration parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // This check sits outside the per-field try, so whatever it raises for a non-object
            // node reaches the caller instead of being logged.
            JsonParsingUtils.throwIfNotObject(node, "ArtworkDecoration");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = node.get(fieldName);
                try {
                    switch(fieldName){
                        case "applyLock":
                            // A JSON null cannot fill a primitive, so it becomes a contract
                            // failure, which the catch below logs while applyLock stays false.
                            if (value.isNull()){
                                throw new JsonContractException("primitive field applyLock can't be null");
                            }
                            builder.applyLock = SimpleParsers.parsePrimitiveBoolean(value);
                            break;
                        // Unknown field names are ignored; a tree node needs no skipping because
                        // its values are already in memory.
                        default:
                    }

                } catch (final JsonContractException jce) {
                    // Logging instead of rethrowing lets any remaining fields still be read.
                    ServiceTypesProxy.getInstance().exception(jce,fieldName + " failed to parse when parsing ArtworkDecoration so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private ArtworkDecoration parseInternal(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already be on the object's opening token; this check is outside the
            // per-field try, so a failure reaches the caller.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            for (JsonToken jsonToken = jsonParser.nextToken(); JsonValidator.isInsideObject(jsonToken); jsonToken = jsonParser.nextToken()) {
                if (jsonToken != JsonToken.FIELD_NAME){
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Moves from the field name to its value, so value holds the value's first token
                // and the boolean reader starts on it.
                jsonParser.nextToken();
                final JsonToken value = jsonParser.getCurrentToken();
                try {
                    switch(fieldName){
                        case "applyLock":
                            if (value == JsonToken.VALUE_NULL){
                                throw new JsonContractException("primitive field applyLock can't be null");
                            }
                            // If the same name appears twice in the stream, the later value
                            // overwrites the earlier one.
                            builder.applyLock = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        // skipChildren moves past an unknown nested object or array, so the next
                        // loop step lands on the following field name; for a scalar there is
                        // nothing to skip.
                        default: jsonParser.skipChildren();
                    }

                } catch (final JsonContractException jce) {
                    // Skips the rest of a failed value while the parser is still on its opening
                    // token, which keeps the loop aligned with field names.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce,fieldName + " failed to parse when parsing ArtworkDecoration so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
}
