/*
 * Reads a JSON object holding two boolean flags, legacyRoku and legacyWeb, into an immutable
 * value. The Parser accepts either a JsonNode tree or a streaming JsonParser, traces each call,
 * and fills a Builder whose primitive fields start at false. Because both fields are primitive, a
 * JSON null is rejected with a contract exception that is logged and then skipped. A null, missing
 * or unparseable flag therefore reads back as false.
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
 * Simple Java model for IntlPinInfoLegacyUsages.
 */
public class IntlPinInfoLegacyUsages {
    

    /**
     * False when the key is absent, null or could not be parsed; callers cannot tell these cases
     * apart from an explicit false.
     */
    public final boolean legacyRoku;

    public final boolean legacyWeb;
    
    /**
     * Copies both primitive flags from the Builder; there is nothing to wrap or null-check.
     */
    private IntlPinInfoLegacyUsages(Builder builder) {
        legacyRoku = builder.legacyRoku;
        legacyWeb = builder.legacyWeb;
    }
    

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IntlPinInfoLegacyUsages)) {
            return false;
        }
        IntlPinInfoLegacyUsages other = (IntlPinInfoLegacyUsages) obj;
        // Both flags are boxed for Objects.equal; equality therefore means the two booleans match
        // pairwise.
        return Objects.equal(legacyRoku, other.legacyRoku)
                && Objects.equal(legacyWeb, other.legacyWeb);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(legacyRoku, legacyWeb);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("legacyRoku", legacyRoku)
                .add("legacyWeb", legacyWeb)
                .toString();
    }

    /**
     * Parser for deserializing IntlPinInfoLegacyUsages.
     */
    public static class Parser extends JacksonJsonParserBase<IntlPinInfoLegacyUsages> { 
    	

        /**
         * Needs only the ObjectMapper for the base class, because both fields are read with
         * SimpleParsers' static boolean helper and there are no nested parsers to create.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public IntlPinInfoLegacyUsages parse(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace label identifies tree parsing; finally ends the trace whether the parse
            // returns or throws.
            Object trace = proxy.beginTrace("IntlPinInfoLegacyUsages:ParseTree");
            try {
                return parseInternal(json_node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public IntlPinInfoLegacyUsages parse(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("IntlPinInfoLegacyUsages:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private IntlPinInfoLegacyUsages parseInternal(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
        	JsonParsingUtils.throwIfNotObject(json_node, "IntlPinInfoLegacyUsages");
            Builder builder = new Builder();
            Iterator<String> fieldNames = json_node.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode fieldNode = json_node.get(fieldName);
                try {
                    // There is no default case: unknown keys in an already-built tree are ignored
                    // without any skipping.
                    switch (fieldName) {
                        case "legacyRoku": {
                            // A null has no primitive boolean form, so it is turned into a
                            // contract exception; after the catch logs it, legacyRoku keeps its
                            // false default.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field legacyRoku can't be null");
                            }
                            builder.legacyRoku = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        }
                        case "legacyWeb": {
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field legacyWeb can't be null");
                            }
                            builder.legacyWeb = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        }
                    }
                } catch (JsonContractException ex) {
                    // Catches per field, so a bad legacyRoku still lets legacyWeb be parsed; an
                    // IOException is not caught and ends the parse.
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing IntlPinInfoLegacyUsages so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private IntlPinInfoLegacyUsages parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
            JsonContractException {
            Builder builder = new Builder();
            // The stream must be on this object's opening brace when parse is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser .getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Moves onto the value so that the null check and parsePrimitiveBoolean both see
                // the value token, not the key; a repeated key overwrites the earlier flag.
                jsonParser.nextToken();
                try {
                    switch (fieldName) {
                        case "legacyRoku": {
                            if (jsonParser .getCurrentToken() == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field legacyRoku can't be null");
                            }
                            builder.legacyRoku = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        }
                        case "legacyWeb": {
                            if (jsonParser .getCurrentToken() == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field legacyWeb can't be null");
                            }
                            builder.legacyWeb = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        }
                        // An unknown value that is an object or array must be skipped whole, or
                        // its inner keys would be taken as keys of this object.
                        default:
                            // skip unknown values
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing IntlPinInfoLegacyUsages so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Both fields start at false, so new Builder().build() matches the result of parsing {}.
     */
    public static class Builder {
		public boolean legacyRoku;
		public boolean legacyWeb;

		public IntlPinInfoLegacyUsages build() {
			return new IntlPinInfoLegacyUsages(this);
		}
	}
}
