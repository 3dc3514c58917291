/*
 * Models an error payload with an optional message and builds it from JSON. Parser has two entry
 * points, one for a parsed JsonNode tree and one for a streaming JsonParser. Each wraps its
 * private parseInternal in a trace span, fills a mutable Builder field by field, then calls build,
 * which copies the builder's value into the immutable instance. A field that fails with
 * JsonContractException is reported through ServiceTypesProxy and skipped, so parsing carries on
 * and the message is left absent.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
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

public class PCSException  {

    /**
     * Empty when the JSON had no message key, had it as null, or its value failed to parse.
     */
    public final Optional<String> message;

    protected PCSException(Builder builder) {
        // Optional.fromNullable turns the builder's null into Optional.absent(), so the field
        // itself is never null.
        this.message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(java.lang.Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PCSException)) {
            return false;
        }
        PCSException other = ((PCSException) obj);
        // Equality and the hash both rest on this one Optional, so two instances with absent
        // messages compare equal.
        return
            Objects.equal(this.message, other.message)
        ;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("message", this.message)
            .toString();
    }

    /**
     * Parser for com.amazon.atv.parentalcontrols.PCSException
     */
    public static class Parser extends JacksonJsonParserBase<PCSException> {

        private final SimpleParsers.StringParser messageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper parent) {
            super(parent);
        }


        @Override
        @Nonnull
        public PCSException parse(@Nonnull JsonNode objectNode) throws IOException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            // The token from beginTrace is handed back to endTrace in the finally block, so the
            // span closes even when parsing throws.
            final Object token = tracer.beginTrace("PCSException:ParseTree");
            try {
                return parseInternal(objectNode);
            }
            finally {
                tracer.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public PCSException parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object token = tracer.beginTrace("PCSException:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                tracer.endTrace(token);
            }
        }

        @Nonnull
        private PCSException parseInternal(@Nonnull JsonNode objectNode) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            com.amazon.avod.util.json.JsonParsingUtils.throwIfNotObject(objectNode, "PCSException");
            final Builder builder = new Builder();
            String fieldName;
            JsonNode node;

            // Walks the object's own keys; keys other than message fall through the switch and are
            // ignored, and nothing needs skipping because the tree is already fully read.
            for (Iterator<String> keys = objectNode.fieldNames(); keys.hasNext();) {
                fieldName = keys.next();
                node = objectNode.get(fieldName);

                try {
                    switch (fieldName) {
                        case "message":
                            // An explicit JSON null stores null instead of reaching the string
                            // parser, which leaves the message absent.
                            builder.message = node.isNull() ? null : this.messageParser.parse(node);
                            break;
                    }

                } catch (com.amazon.avod.util.json.JsonContractException ex) {
                    // Logging instead of rethrowing keeps one bad field from failing the whole
                    // object; the builder keeps whatever it already held, here null.
                    ServiceTypesProxy.getInstance().exception(ex,
                        fieldName + " failed to parse when parsing PCSException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private PCSException parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            String fieldName;

            // The caller must leave the parser on the object's START_OBJECT token, and this check
            // enforces that before the first nextToken.
            com.amazon.avod.util.json.JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                // Each pass reads one token, and the loop ends the first time isInsideObject
                // returns false for it.
                JsonToken token = parser.nextToken();

                if (!com.amazon.avod.util.json.JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    fieldName = parser.getCurrentName();
                    // Moves from the field name onto its value, so the value's token can be tested
                    // for null before anything parses it.
                    parser.nextToken();
                    token = parser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "message":
                                // If the message key repeats, each value overwrites the builder
                                // field, so the last one wins.
                                builder.message = token == JsonToken.VALUE_NULL ? null : this.messageParser.parse(parser);
                                break;
                            default:
                                // For an unknown key, skipChildren consumes a nested object or
                                // array so the next nextToken lands on the following field; for a
                                // scalar value it does nothing.
                                parser.skipChildren();
                        }
                    } catch (com.amazon.avod.util.json.JsonContractException ex) {
                        ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing PCSException so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder whose public field parseInternal fills; build may be called with message
     * still null.
     */
    public static class Builder {
        public String message;


        /**
         * Builds immutable instance of <tt>PCSException</tt>.
         */
        public PCSException build() {
            return new PCSException(this);
        }
    }
}
