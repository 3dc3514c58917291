/*
 * Holds an optional error message for a failed dependency and builds it from JSON. Parser has a
 * tree-node entry and a streaming entry, each traced through ServiceTypesProxy and handing off to
 * its own parseInternal. Both read only the "message" field into a Builder and ignore every other
 * field. A message value that breaks the contract is reported and dropped instead of aborting the
 * parse, and a missing or null message becomes Optional.absent().
 */
package com.amazon.atv.featureconfig;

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
import javax.annotation.Nullable;

/**
 * Error returned when a dependency failed while fulfilling the request.
 */
public class DependencyException {
    /**
     * Error Message
     */
    public final Optional<String> message;

    /**
     * A message that was never set, or was JSON null, becomes Optional.absent().
     */
    private DependencyException(final Builder builder) {
        message = Optional.fromNullable(builder.message);

    }

    /**
     * Equality rests on the message alone, so two instances with no message are equal.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (o == this) { return true; }
        if (! (o instanceof DependencyException)) { return false; }
        final DependencyException that = (DependencyException) o;
        return Objects.equal(message, that.message);
    }

    @Override
    public int hashCode() {
        // Hashes only the message, matching equals.
        return Objects.hashCode(message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("message", message)
                .toString();
    }

    /**
     * The parser assigns message directly; build() may be called repeatedly, and each call returns
     * a new instance.
     */
    public static class Builder {
        public String message;

        public DependencyException build() {
            return new DependencyException(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DependencyException> {
        /**
         * The shared StringParser instance, used by both parse paths.
         */
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * @param mapper - The object mapper used for parsing.
         */
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }


        /**
         * The "ParseTree" and "Parse" trace names tell the tree path and the streaming path apart;
         * finally ends the trace even on an exception.
         */
        @Override
        @Nonnull
        public DependencyException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object psTraceTotal = proxy.beginTrace("DependencyException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(psTraceTotal);
            }
        }

        @Override
        @Nonnull
        public DependencyException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object psTraceTotal = proxy.beginTrace("DependencyException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(psTraceTotal);
            }
        }

        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonNode node) throws IOException,  JsonContractException {
            // The object check comes before the Builder is made, so a non-object node fails before
            // any field is read.
            JsonParsingUtils.throwIfNotObject(node, "DependencyException");
            final Builder builder = new Builder();
            final Iterator<String> fieldIterator = node.fieldNames();
            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {

                        case "message":
                            // A JSON null is kept as null instead of being handed to the string
                            // parser.
                            builder.message = fieldValue.isNull() ? null : merrorMessageParser.parse(fieldValue); 
                            break;

                        // Other fields are ignored and have no effect on the result.
                        default:
                            break;
                    }
                } catch (JsonContractException exception) {
                    // A contract failure on message is reported through the proxy and parsing
                    // continues, so message stays null and the result's message is absent.
                    ServiceTypesProxy.getInstance().exception(exception, fieldName 
                            + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private DependencyException parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Requires the current token to be START_OBJECT, so the caller must have advanced onto
            // the object first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Each nextToken call advances one token; the loop ends once isInsideObject reports
            // that the token is no longer inside this object.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps from the field name onto its value, so parse reads the value.
                parser.nextToken();
                final JsonToken fieldValue = parser.getCurrentToken();
                try {
                    switch (fieldName) {

                        case "message":
                            builder.message = fieldValue == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(parser); 
                            break;

                        default:
                            // Consumes the nested content of unknown fields, so their inner names
                            // are not read as this object's fields; scalar values need no
                            // skipping.
                            parser.skipChildren();
                    }
                } catch (JsonContractException exception) {
                    ServiceTypesProxy.getInstance().exception(exception, fieldName 
                            + " failed to parse when parsing DependencyException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Example: {"message": null, "code": {"x": 1}} sets message to null, which becomes
            // absent; "code" is skipped along with its nested "x", so the result's message is
            // absent.
            return builder.build();
        }

    }

}
