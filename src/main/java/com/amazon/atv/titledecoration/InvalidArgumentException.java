/*
 * Holds an optional error message read from a JSON object and offers two ways to parse it: one
 * over a Jackson JsonNode tree and one over a streaming JsonParser. Each public parse method wraps
 * a private parseInternal in a ServiceTypesProxy trace. Each parseInternal fills a fresh Builder,
 * whose build() produces the immutable value. Only the "message" field is read. A
 * JsonContractException on a field is reported through ServiceTypesProxy and parsing goes on,
 * leaving that field unset.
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

public class InvalidArgumentException {

    /**
     * Never null: absent when the JSON had no "message", had it as null, or failed to parse it,
     * and present otherwise.
     */
    public final Optional<String> message;

    private InvalidArgumentException(final Builder builder) {
        // fromNullable turns the builder's null into Optional.absent(), so callers never have to
        // null-check this field.
        this.message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof InvalidArgumentException)) {
            return false;
        }
        final InvalidArgumentException castObj = (InvalidArgumentException) obj;

        // Equal exactly when both messages are absent or both hold equal strings.
        return Objects.equal(this.message, castObj.message);
    }

    @Override
    public int hashCode() {
        // Built only from message, matching equals, so equal instances hash alike.
        return Objects.hashCode(this.message);
    }

    @Override
    public String toString() {
        return MoreObjects
            .toStringHelper(this)
            .add("message", this.message)

            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<InvalidArgumentException> {
        /**
         * Singleton string parser used by both parseInternal overloads, reading either a JsonNode
         * or the parser's current token.
         */
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) { super(objectMapper); }

        @Override
        @Nonnull
        public InvalidArgumentException parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace must go back to endTrace; the finally block does this even
            // when parseInternal throws.
            Object parseTraceToken = serviceTypesProxy.beginTrace("InvalidArgumentException:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(parseTraceToken);
            }
        }

        @Override
        @Nonnull
        public InvalidArgumentException parse(@Nonnull final JsonParser json) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object parseTraceToken = serviceTypesProxy.beginTrace("InvalidArgumentException:Parse");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(parseTraceToken);
            }
        }
        @Nonnull
        private InvalidArgumentException parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final Builder builder = new Builder();

            // make sure we're actually looking at an object
            JsonParsingUtils.throwIfNotObject(tree, "InvalidArgumentException");

            // A field other than "message" matches no case and is passed over, so unknown fields
            // never fail the tree parse.
            for (final Iterator<String> fieldIter = tree.fieldNames(); fieldIter.hasNext();) {
                final String fieldName = fieldIter.next();
                JsonNode fieldValue = tree.get(fieldName);
                try {
                    switch (fieldName) {
                    case "message":
                        // A JSON null is kept as null rather than handed to the string parser, so
                        // {"message":null} builds the same value as {}: message absent.
                        builder.message = fieldValue.isNull() ? null : merrorMessageParser.parse(fieldValue);
                    }
                }
                catch (JsonContractException e) {

                    // Only JsonContractException is caught: the bad field is logged and the loop
                    // moves to the next field, while IOException still propagates.
                    ServiceTypesProxy.getInstance().exception(
                            e,
                        fieldName + " failed to parse when parsing InvalidArgumentException so we may drop this from the response (if field was required). Will try to continue parsing.");

                }
            }
            return builder.build();
        }

        @Nonnull
        private InvalidArgumentException parseInternal(@Nonnull final JsonParser json) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the caller must already have moved the parser onto the object's
            // START_OBJECT token, or checkEqual rejects the input before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, json.getCurrentToken(), json);

            // Each pass pulls one token and stops as soon as JsonValidator.isInsideObject returns
            // false for it.
            for (JsonToken fieldToken; JsonValidator.isInsideObject(fieldToken = json.nextToken());) {
                if (fieldToken != JsonToken.FIELD_NAME) {
                    // Note: we can get here if we fail to parse the subfields and have moved back out to the outer loop
                    continue;
                }

                // This is safe because we know that the current token is a field name
                final String fieldName = json.getCurrentName();
                // Advances from the field name onto its value, so the string parser or
                // skipChildren starts at the value token.
                final JsonToken fieldValue = json.nextToken();
                try {
                    switch (fieldName) {
                    case "message":
                        // If "message" occurs twice, the later value overwrites the earlier one.
                        builder.message = fieldValue == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(json);
                        break;

                    // skipChildren consumes a whole object or array value up to its matching end
                    // token and leaves a scalar in place. For "extra":{"a":[1,2]} the parser ends
                    // on that inner END_OBJECT, so the next nextToken reads the following field
                    // name or the outer close.
                    default:
                        // Skip over any unknown fields and their sub-fields
                        json.skipChildren();
                    }
                }
                catch (JsonContractException e) {

                    ServiceTypesProxy.getInstance().exception(
                            e,
                        fieldName + " failed to parse when parsing InvalidArgumentException so we may drop this from the response (if field was required). Will try to continue parsing.");

                }
            }
            return builder.build();
        }
    }
    
    /**
     * Mutable holder filled by the parsers, one new instance per parseInternal call. Any field
     * still null at build() time becomes absent.
     */
    public static class Builder {

        public String message;

        public InvalidArgumentException build() {
            return new InvalidArgumentException(this);
        }
    }

}
