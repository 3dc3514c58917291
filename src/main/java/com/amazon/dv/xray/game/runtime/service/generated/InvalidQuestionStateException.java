/*
 * Holds the optional message of an invalid-question-state error reply and parses it from JSON. The
 * nested Parser has two routes: one walks a JsonNode tree, the other reads tokens from a
 * JsonParser. Both write into a Builder and finish with build(), and both run inside a
 * ServiceTypesProxy trace whose end is guaranteed by finally. Keys other than "message" are
 * ignored. A value that fails its contract is logged to the proxy instead of failing the whole
 * parse.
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

public class InvalidQuestionStateException {
    /**
     * Present only when a JSON string value for "message" was parsed successfully; otherwise
     * Optional.absent().
     */
    public final Optional<String> message;

    private InvalidQuestionStateException(@Nonnull final Builder builder) {
        // The Builder may hold null, and fromNullable maps that to absent, so this field itself is
        // never null.
        this.message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) { return true; }
        if (!(other instanceof InvalidQuestionStateException)) { return false; }

        InvalidQuestionStateException rhs = (InvalidQuestionStateException) other;
        // Identity is the message alone: two instances with the same text, or both absent, are
        // equal.
        return Objects.equal(this.message, rhs.message);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the same Optional field.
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
         * Assigned directly by the parse loops; null stands for "no message".
         */
        public String message;

        public InvalidQuestionStateException build() {
            return new InvalidQuestionStateException(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<InvalidQuestionStateException> {
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public InvalidQuestionStateException parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Trace label distinguishes tree parsing ("ParseTree") from streaming parsing
            // ("Parse") for the same type.
            final Object parseTreeTrace = proxy.beginTrace("InvalidQuestionStateException:ParseTree");
            try {
                return this.parseInternal(node);
            } finally {
                proxy.endTrace(parseTreeTrace);
            }
        }

        @Nonnull
        @Override
        public InvalidQuestionStateException parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTrace = proxy.beginTrace("InvalidQuestionStateException:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                proxy.endTrace(parseTrace);
            }
        }

        @Nonnull
        private InvalidQuestionStateException parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Guards the field loop: anything other than a JSON object is refused before a Builder
            // field is touched.
            JsonParsingUtils.throwIfNotObject(node, "InvalidQuestionStateException");
            final InvalidQuestionStateException.Builder builder =
                new InvalidQuestionStateException.Builder();

            final Iterator<String> fieldNameItr = node.fieldNames();
            while (fieldNameItr.hasNext()) {
                final String fieldName = fieldNameItr.next();
                // The name comes from the node itself, so the lookup always finds a value,
                // possibly a JSON null.
                final JsonNode value = node.get(fieldName);
                try {
                    switch (fieldName) {
                        // Example: {"message":"stale"} stores "stale"; {"message":null} stores
                        // null, which build() turns into absent. The missing break lets the case
                        // fall into continue, which has the same effect of advancing to the next
                        // key.
                        case "message": builder.message =
                                value.isNull() ? null : merrorMessageParser.parse(value);
                        default: continue;
                    }
                } catch (final JsonContractException e) {
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing "
                            + "InvalidQuestionStateException so we may drop this from the response "
                            + "(if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private InvalidQuestionStateException parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final InvalidQuestionStateException.Builder builder =
                new InvalidQuestionStateException.Builder();

            // The parser must already be positioned on START_OBJECT when this is called;
            // checkEqual compares the current token against it before reading.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken();
                    JsonValidator.isInsideObject(token);
                    token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) { continue; }
                final String currentName = parser.getCurrentName();
                // Advances from the key to its value, so currentValue and the string parser see
                // the value token.
                parser.nextToken();
                final JsonToken currentValue = parser.getCurrentToken();
                try {
                    switch (currentName) {
                        // Checking for VALUE_NULL first means a JSON null gives an absent message
                        // rather than reaching the string parser.
                        case "message": builder.message = currentValue == JsonToken.VALUE_NULL
                                ? null
                                : merrorMessageParser.parse(parser);
                            break;
                        // Unknown keys are skipped together with any nested object or array they
                        // hold, which keeps the loop aligned on field names.
                        default: parser.skipChildren(); continue;
                    }
                } catch (final JsonContractException e) {
                    // Skipping what remains of the rejected value before logging leaves the stream
                    // at a point where the next field can be read.
                    parser.skipChildren();
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, currentName + " failed to parse when parsing "
                            + "InvalidQuestionStateException so we may drop this from the response "
                            + "(if field was required). Will try to continue parsing.");
                }
            }

            // Fields that were never assigned stay null, so {} or an object with only unknown keys
            // gives an absent message.
            return builder.build();
        }
    }
}
