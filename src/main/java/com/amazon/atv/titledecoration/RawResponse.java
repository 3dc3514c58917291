/*
 * Wraps an optional "data" string taken from a JSON object. A nested Parser reads it either from a
 * JsonNode tree or token by token from a streaming JsonParser. Both parse entry points open a
 * ServiceTypesProxy trace, delegate to a matching parseInternal and close the trace in finally.
 * Each parseInternal collects values in a new Builder and calls build() once at the end. A
 * JsonContractException on a field is logged and skipped, so a partly bad object still yields a
 * value with that field absent.
 */
package com.amazon.atv.titledecoration;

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

public class RawResponse {

    /**
     * Never null: absent when "data" was missing, JSON null or unparseable.
     */
    public final Optional<String> data;

    private RawResponse(final Builder builder) {
        // Converts the builder's possibly null string into an Optional, so equals, hashCode and
        // callers deal only with present or absent.
        this.data = Optional.fromNullable(builder.data);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RawResponse)) {
            return false;
        }
        final RawResponse castObj = (RawResponse) obj;

        // Compares only data, so two responses with absent data are equal.
        return Objects.equal(this.data, castObj.data);
    }

    @Override
    public int hashCode() {
        // Derived solely from data, consistent with equals.
        return Objects.hashCode(this.data);
    }

    @Override
    public String toString() {
        return MoreObjects
            .toStringHelper(this)
            .add("data", this.data)

            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<RawResponse> {
        /**
         * Shared string parser instance used by both overloads.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) { super(objectMapper); }

        @Override
        @Nonnull
        public RawResponse parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The two overloads use different trace names, ParseTree for JsonNode input and Parse
            // for streaming input, so the two paths can be told apart.
            Object parseTraceToken = serviceTypesProxy.beginTrace("RawResponse:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(parseTraceToken);
            }
        }

        @Override
        @Nonnull
        public RawResponse parse(@Nonnull final JsonParser json) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTraceToken = serviceTypesProxy.beginTrace("RawResponse:Parse");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(parseTraceToken);
            }
        }
        @Nonnull
        private RawResponse parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final Builder builder = new Builder();

            // make sure we're actually looking at an object
            JsonParsingUtils.throwIfNotObject(tree, "RawResponse");

            // Walks the tree object's field names; anything but "data" falls through the switch
            // untouched.
            for (final Iterator<String> fieldIter = tree.fieldNames(); fieldIter.hasNext();) {
                final String fieldName = fieldIter.next();
                JsonNode fieldValue = tree.get(fieldName);
                try {
                    switch (fieldName) {
                    case "data":
                        // For {"data":null} this stores null, giving an instance with data absent,
                        // the same as an object with no "data" at all.
                        builder.data = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                    }
                }
                catch (JsonContractException e) {

                    // Logs the contract failure with the field name and continues with the
                    // remaining fields; the builder keeps its previous value for this field.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                        fieldName + " failed to parse when parsing RawResponse so we may drop this from the response (if field was required). Will try to continue parsing.");

                }
            }
            return builder.build();
        }

        @Nonnull
        private RawResponse parseInternal(@Nonnull final JsonParser json) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already sit on START_OBJECT when this is called; any other current
            // token is rejected before the loop starts.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, json.getCurrentToken(), json);

            for (JsonToken fieldToken; JsonValidator.isInsideObject(fieldToken = json.nextToken());) {
                // Tokens other than FIELD_NAME are passed over, which lets the loop resynchronise
                // after a value that was only partly consumed.
                if (fieldToken != JsonToken.FIELD_NAME) {
                    // Note: we can get here if we fail to parse the subfields and have moved back out to the outer loop
                    continue;
                }

                // This is safe because we know that the current token is a field name
                final String fieldName = json.getCurrentName();
                // Steps onto the value, so the string parser and skipChildren both start from the
                // value token.
                final JsonToken fieldValue = json.nextToken();
                try {
                    switch (fieldName) {
                    case "data":
                        // A repeated "data" key lets the last value win.
                        builder.data = fieldValue == JsonToken.VALUE_NULL ? null : mStringParser.parse(json);
                        break;

                    // An unknown field whose value is an object or array is skipped whole by
                    // skipChildren; a scalar value needs no skipping, since the next loop pass
                    // moves past it.
                    default:
                        // Skip over any unknown fields and their sub-fields
                        json.skipChildren();
                    }
                }
                catch (JsonContractException e) {

                    ServiceTypesProxy.getInstance().exception(
                            e,
                        fieldName + " failed to parse when parsing RawResponse so we may drop this from the response (if field was required). Will try to continue parsing.");

                }
            }
            return builder.build();
        }
    }
    
    /**
     * Mutable staging object with a public field; build() creates a new immutable RawResponse from
     * its current state.
     */
    public static class Builder {

        public String data;

        public RawResponse build() {
            return new RawResponse(this);
        }
    }

}
