/*
 * Models an error reply that holds one optional text message, and builds it from JSON. Parser
 * accepts either a parsed JsonNode tree or a streaming JsonParser. Both paths fill a mutable
 * Builder field by field and then call build(), which wraps the message in an immutable Optional.
 * Each public parse runs inside a ServiceTypesProxy trace. A field that breaks its contract is
 * reported to that proxy and skipped, so the object is still returned.
 */
package com.amazon.dv.xray.game.runtime.service.generated;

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

public class InternalServerException {
    /**
     * Never null itself: it is absent when the JSON lacked "message", had it as JSON null, or its
     * value was rejected by the string parser.
     */
    public final Optional<String> message;

    private InternalServerException(@Nonnull final Builder builder) {
        // fromNullable turns the Builder's null into Optional.absent(), so callers test
        // isPresent() rather than checking for null.
        this.message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) { return true; }
        if (!(other instanceof InternalServerException)) { return false; }

        InternalServerException rhs = (InternalServerException) other;
        // Optional equality makes two absent messages equal and compares present ones by string
        // contents.
        return Objects.equal(this.message, rhs.message);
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

    public static class Builder {
        /**
         * Public and mutable so the parse loops can assign it directly; if it is left null, the
         * message is absent.
         */
        public String message;

        public InternalServerException build() {
            return new InternalServerException(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<InternalServerException> {
        /**
         * Converts one JSON value into a String; a value it rejects surfaces as
         * JsonContractException, which both parse loops catch per field.
         */
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public InternalServerException parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends whether parseInternal returns or throws.
            final Object parseTreeTrace = proxy.beginTrace("InternalServerException:ParseTree");
            try {
                return this.parseInternal(node);
            } finally {
                proxy.endTrace(parseTreeTrace);
            }
        }

        @Nonnull
        @Override
        public InternalServerException parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = proxy.beginTrace("InternalServerException:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                proxy.endTrace(parseTrace);
            }
        }

        @Nonnull
        private InternalServerException parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // A node that is not an object, such as a bare string or an array, is rejected here
            // before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "InternalServerException");
            final InternalServerException.Builder builder = new InternalServerException.Builder();

            final Iterator<String> fieldNameItr = node.fieldNames();
            while (fieldNameItr.hasNext()) {
                final String fieldName = fieldNameItr.next();
                final JsonNode value = node.get(fieldName);
                try {
                    switch (fieldName) {
                        // Example: {"message":"boom","retry":true} sets "boom" and ignores
                        // "retry"; {"message":null} leaves null, giving an absent message. With no
                        // break, this case falls into default's continue, which also moves on to
                        // the next field.
                        case "message": builder.message =
                                value.isNull() ? null : merrorMessageParser.parse(value);
                        default: continue;
                    }
                } catch (final JsonContractException e) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing "
                            + "InternalServerException so we may drop this from the response (if "
                            + "field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private InternalServerException parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final InternalServerException.Builder builder = new InternalServerException.Builder();

            // Precondition: the caller must already have the parser on the object's START_OBJECT
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken();
                    JsonValidator.isInsideObject(token);
                    token = parser.nextToken()) {
                // Only field-name tokens drive the body; any other token reached here is passed
                // over.
                if (token != JsonToken.FIELD_NAME) { continue; }
                final String currentName = parser.getCurrentName();
                parser.nextToken();
                final JsonToken currentValue = parser.getCurrentToken();
                try {
                    switch (currentName) {
                        // A JSON null is detected by its token, so the string parser never sees
                        // it; a repeated "message" key overwrites the earlier one.
                        case "message": builder.message = currentValue == JsonToken.VALUE_NULL
                                ? null
                                : merrorMessageParser.parse(parser);
                            break;
                        // skipChildren steps over a nested object or array whole, so the next
                        // nextToken() lands on the following field name rather than inside the
                        // ignored value.
                        default: parser.skipChildren(); continue;
                    }
                } catch (final JsonContractException e) {
                    parser.skipChildren();
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, currentName + " failed to parse when parsing "
                            + "InternalServerException so we may drop this from the response (if "
                            + "field was required). Will try to continue parsing.");
                }
            }

            // An empty object {} assigns nothing, so build() yields an absent message.
            return builder.build();
        }
    }
}
