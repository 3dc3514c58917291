/*
 * Models an invalid-arguments error payload as an immutable object with an optional message,
 * together with a JSON reader. Its Parser reads either a JsonNode tree or a streaming JsonParser,
 * and each public overload runs a private parseInternal inside a trace ended in finally. Both
 * paths collect the message into a mutable Builder and call build(), whose constructor wraps it
 * with Optional.fromNullable so null becomes absent. A contract failure on the message is logged
 * and parsing goes on, leaving the message unset rather than throwing.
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

public class InvalidArgumentsException {

    /**
     * Never null; absent when the key was missing, null in the JSON, or not parsable as a string.
     */
    public final Optional<String> message;

    private InvalidArgumentsException(final Builder builder) {
        this.message = Optional.fromNullable(builder.message);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof InvalidArgumentsException)) {
            return false;
        }
        final InvalidArgumentsException o = (InvalidArgumentsException) obj;
        // The contents of the two Optionals are compared, so two absent messages count as equal.
        return Objects.equal(message, o.message);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("message", message)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<InvalidArgumentsException> {
        /**
         * Points at the shared StringParser.INSTANCE for every Parser instance.
         */
        private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public InvalidArgumentsException parse(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesInst = ServiceTypesProxy.getInstance();
            // The finally block ends this trace on both normal return and exception.
            final Object traceId = serviceTypesInst.beginTrace("InvalidArgumentsException:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesInst.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public InvalidArgumentsException parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesInst = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesInst.beginTrace("InvalidArgumentsException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesInst.endTrace(traceId);
            }
        }

        @Nonnull
        private InvalidArgumentsException parseInternal(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            // Guards against a non-object root; since the switch has no default, keys other than
            // message are ignored.
            JsonParsingUtils.throwIfNotObject(tree, "InvalidArgumentsException");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "message":
                            // A JSON null is kept as null in the builder, so it ends up absent
                            // exactly like a missing key.
                            builder.message = fieldNode.isNull() ? null : merrorMessageParser.parse(fieldNode);
                            break;
                    }
                } catch (JsonContractException jce) {
                    // JsonContractException is logged and the loop continues to the next key,
                    // leaving message at whatever it held before; IOException still escapes.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName +
                        " failed to parse when parsing InvalidArgumentsException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private InvalidArgumentsException parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must have advanced the parser to this object's START_OBJECT before
            // calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                JsonToken token = parser.nextToken();
                // Leaves the loop on the first token isInsideObject rejects and passes over any
                // token that is not a field name.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the field's value so VALUE_TOKEN can be tested for null before the
                // string parser reads the same token.
                parser.nextToken();
                final JsonToken VALUE_TOKEN = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "message":
                            // With duplicate message keys the last one wins, and a trailing null
                            // clears an earlier value.
                            builder.message = VALUE_TOKEN == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(parser);
                            break;
                        default:
                            // For {"code":{"message":"x"},"message":"y"}, skipChildren jumps past
                            // the nested object to its end token, so only the outer "y" is read as
                            // the message; on a scalar value it does nothing.
                            parser.skipChildren();
                            break;
                    }

                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName +
                        " failed to parse when parsing InvalidArgumentsException so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

    public static class Builder {
        /**
         * Public and mutable; build() may be called more than once, each time producing a new
         * instance from the current value.
         */
        public String message;

        public InvalidArgumentsException build() {
            return new InvalidArgumentsException(this);
        }
    }
}
