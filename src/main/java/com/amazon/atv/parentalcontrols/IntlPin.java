/*
 * Parses a JSON object with an optional PIN value string and an optional nested usages object into
 * an immutable IntlPin. The Parser reads either a JsonNode tree or a streaming JsonParser, each
 * inside a begin/end trace pair, fills a Builder and then calls build. Both fields are optional,
 * so a missing key, a JSON null and a field whose parse throws a contract exception all end up as
 * Optional.absent(). Contract failures are logged per field, and parsing continues with the next
 * key.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Simple Java model for IntlPin.
 */
public class IntlPin {
    

    /**
     * Absent for a missing key, a JSON null or a failed parse; any non-null string the parser
     * returns is kept as present.
     */
    public final Optional<String> value;

    public final Optional<IntlPinUsages> usages;
    
    /**
     * Wraps both nullable Builder fields in Optionals, so callers test isPresent() rather than
     * comparing with null.
     */
    private IntlPin(Builder builder) {
        value = Optional.fromNullable(builder.value);
        usages = Optional.fromNullable(builder.usages);
    }
    

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IntlPin)) {
            return false;
        }
        IntlPin other = (IntlPin) obj;
        return Objects.equal(value, other.value)
                && Objects.equal(usages, other.usages);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value, usages);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("value", value)
                .add("usages", usages)
                .toString();
    }

    /**
     * Parser for deserializing IntlPin.
     */
    public static class Parser extends JacksonJsonParserBase<IntlPin> { 
    	private final IntlPinUsages.Parser mIntlPinUsagesParser;
        /**
         * Reads value; both parse paths skip it when the node or token is JSON null, so it only
         * sees non-null input.
         */
        private final SimpleParsers.StringParser mpinValueParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mIntlPinUsagesParser = new IntlPinUsages.Parser(objectMapper);
            mpinValueParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public IntlPin parse(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it even when parseInternal throws.
            Object trace = proxy.beginTrace("IntlPin:ParseTree");
            try {
                return parseInternal(json_node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public IntlPin parse(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("IntlPin:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private IntlPin parseInternal(@Nonnull final JsonNode json_node) throws IOException, JsonContractException {
        	JsonParsingUtils.throwIfNotObject(json_node, "IntlPin");
            Builder builder = new Builder();
            Iterator<String> fieldNames = json_node.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode fieldNode = json_node.get(fieldName);
                try {
                    // There is no default case: the tree is already fully built, so unrecognised
                    // keys need no skipping and are ignored.
                    switch (fieldName) {
                        case "value": {
                            String value = null;
                            // Example: {"value":null,"usages":{...}} leaves value null in the
                            // Builder and parses only usages.
                            if (!fieldNode.isNull()) {
                                value = mpinValueParser.parse(fieldNode);
                            }
                            builder.value = value;
                            break;
                        }
                        case "usages": {
                            IntlPinUsages usages = null;
                            if (!fieldNode.isNull()) {
                                usages = mIntlPinUsagesParser.parse(fieldNode);
                            }
                            builder.usages = usages;
                            break;
                        }
                    }
                } catch (JsonContractException ex) {
                    // Logs the failure for this key only and keeps the loop going; the field stays
                    // null in the Builder and becomes absent.
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing IntlPin so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private IntlPin parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
            JsonContractException {
            Builder builder = new Builder();
            // Requires the stream to sit on this object's opening brace when parse is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser .getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Steps from the key onto its value, so the cases below inspect the value's first
                // token; a repeated key overwrites the earlier value.
                jsonParser.nextToken();
                try {
                    switch (fieldName) {
                        case "value":
                        {
                            String value = null;
                            if (jsonParser .getCurrentToken() != JsonToken.VALUE_NULL) {
                                value = mpinValueParser.parse(jsonParser);
                            }   
                            builder.value = value;
                            break;
                        }
                        case "usages":
                        {
                            IntlPinUsages usages = null;
                            if (jsonParser .getCurrentToken() != JsonToken.VALUE_NULL) {
                                usages = mIntlPinUsagesParser.parse(jsonParser);
                            }   
                            builder.usages = usages;
                            break;
                        }
                        // Skipping an object or array value whole stops its inner keys from being
                        // read as keys of this object.
                        default:
                            // skip unknown values
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing IntlPin so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Neither field is required, so new Builder().build() gives an IntlPin with both Optionals
     * absent, the same result as parsing {}.
     */
    public static class Builder {
		public String value;
		public IntlPinUsages usages;

		public IntlPin build() {
			return new IntlPin(this);
		}
	}
}
